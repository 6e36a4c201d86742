import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.obvario.ut.TE;
import com.obvario.ut.Template;
import com.obvario.ut.TemplateClient;
import com.obvario.ut.TemplateEngine;
import com.obvario.ut.TemplateSplitter;

/**
 * A caller of the template engine: splits report.tmpl and renders its Report template and one
 * string. Run from the project folder after the build.
 */
public class ReportExample implements TemplateClient {
	static final String ksDir = "src/test/resources/";
	HashMap oToks = new HashMap();
	TemplateEngine oEngine = new TemplateEngine(this);

	public void log(String sMsg) { System.out.println(sMsg); }
	public void dlog(String sMsg) { }
	public String getTemplateFile(String sName) { return ksDir + sName + ".tmpl"; }
	public TemplateEngine getEngine() { return oEngine; }
	public HashMap getTokMap() { return oToks; }

	/** ${upper.name} gives the token in capitals */
	public static class TmplUpper extends TE.TokHandler {
		public String handle(TemplateClient oTC, String[] sParms) throws Exception {
			return ((String) oTC.getTokMap().get(sParms[0])).toUpperCase();
		}
	}

	public static void main(String[] sArgs) throws Exception {
		ReportExample oRE = new ReportExample();
		oRE.oToks.put("customer", "Acme Ltd");
		oRE.oToks.put("items", new ArrayList(Arrays.asList("apples", "pears")));
		HashMap oTs = new TemplateSplitter().split(ksDir + "report.tmpl");
		System.out.print(oRE.oEngine.parseTemplate(Template.getTemplate(oTs, "Report")));
		System.out.print(oRE.oEngine.parseTemplateStr("Thanks, ${upper.customer}\r\n${tok.signature.The shop}", null));
	}
}
