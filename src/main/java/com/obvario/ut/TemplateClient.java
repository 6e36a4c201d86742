/*
 * Callbacks the engine needs for logging, template lookup, its own engine and token values.
 */
package com.obvario.ut;

import java.util.HashMap;

public interface TemplateClient {
	public void log(String sMsg);
	public void dlog(String sMsg);
	public String getTemplateFile(String sName);
	public TemplateEngine getEngine() throws Exception;
	public HashMap getTokMap();
}
