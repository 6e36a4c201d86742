/*
 * Holds the option flags, callback interfaces and handler base class used by template token
 * handlers, plus reflection helpers that call a named method on an object and return its result as
 * text. invoke looks up a public method taking (TemplateClient, String[]), and invokeGet looks up
 * a public no-argument method; both lookups go through one static cache shared by every caller.
 * When a call throws, the exception is turned into an "EXCEPT/..." message that is returned
 * instead of rethrown, and it is logged only if the log level asks for it.
 */
package com.obvario.ut;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class TE {

	private TE() {
	}

	/**
	 * Log levels for invoke and invokeGet; any value other than klLOG or klDLOG logs nothing, but
	 * the message is still returned.
	 */
	public static final int klNOLOG = 0;
	public static final int klLOG = 1;
	public static final int klDLOG = 2;

	/**
	 * Bit flags a handler reports from getHandlerOptions; the engine gives a handler with any
	 * value other than koDEFAULT the rest of its line and the token length as its first two
	 * parameters.
	 */
	public static final int koDEFAULT   = 0x00;
	public static final int koLinePass  = 0x01;
	public static final int koLineRep   = 0x02;
	public static final int koNullDrop = 0x04;
	/**
	 * Combined masks: koLINEREP is 0x03 and koNULLDROP is 0x07.
	 */
	public static final int koLINEREP = koDEFAULT | koLinePass | koLineRep;
	public static final int koNULLDROP = koNullDrop | koLINEREP;

	public interface Eachable {
		/**
		 * Returning false makes the each handler skip expanding the template for this item.
		 */
		public boolean loadVars(TemplateClient oTC, String[] sParms) throws Exception;
	}

	public interface EachItem {
		public String each(TemplateClient oTC, String[] sParms) throws Exception;
	}

	public static abstract class TokHandler {
		public abstract String handle(TemplateClient oTC, String[] sParms) throws Exception;

		public String getMarkExtended(TemplateClient oTC, String[] sParms) {
			return "";
		}
		public int getHandlerOptions() {
			return koDEFAULT;
		}
		/**
		 * True only when every bit of nOpt is set; with options 0x03, is(koLineRep) is true but
		 * is(koNULLDROP) is false, because 0x03 & 0x07 gives 0x03, not 0x07.
		 */
		public boolean is(int nOpt) {
			if((getHandlerOptions() & nOpt) == nOpt)
				return true;
			return false;
		}
	}
	public static String invoke(TemplateClient oTC, Object oObj, String sMeth, String[] sParms) {
		return invoke(oTC, oObj, sMeth, sParms, klNOLOG);
	}

	/**
	 * A method that cannot be found yields "?name?" rather than an exception.
	 */
	public static String invoke(TemplateClient oTC, Object oObj, String sMeth, String[] sParms, int nLog) {
		Method oM = findMethod(oObj.getClass(), sMeth);
		if(oM == null) {
			return "?" + sMeth + "?";
		}
		try {
			return (String)oM.invoke(oObj,  oTC, sParms);
		} catch (Exception e) {
			// Unwraps the exception thrown inside the called method so the message and stack show
			// the real cause, not the reflection wrapper.
			Throwable oE = e;
			if(e instanceof InvocationTargetException)
				oE = ((InvocationTargetException) e).getTargetException();
			String sMsg = "EXCEPT/" + oE + "/" + sMeth + "/" + SB.locateException(oE);
			switch(nLog) {
			case klLOG:
				oTC.log(sMsg);
				oTC.log(SB.getStackAsString(oE));
				break;
			case klDLOG:
				oTC.dlog(sMsg);
				oTC.dlog(SB.getStackAsString(oE));
				break;
			}
			return sMsg;
		}
	}

	public static String invokeGet(TemplateClient oTC, Object oObj, String sMeth, int nLog) {
		return invokeGet(oTC, oObj, sMeth, nLog,false);
	}
	/**
	 * A String result is returned as it is and an Integer as decimal text; any other result,
	 * including null, gives "?value?", or null when bNull is set.
	 */
	public static String invokeGet(TemplateClient oTC, Object oObj, String sMeth, int nLog, boolean bNull) {
		Method oM = findGetMethod(oObj.getClass(), sMeth);
		if(oM == null) {
			return bNull ? null :"?" + sMeth + "?";
		}
		try {
			Object oRet = oM.invoke(oObj);
			if(oRet instanceof String)
				return (String)oRet;
			if(oRet instanceof Integer)
				return "" + oRet;
			return bNull ? null :"?" + oRet + "?";
		} catch (Exception e) {
			Throwable oE = e;
			if(e instanceof InvocationTargetException)
				oE = ((InvocationTargetException) e).getTargetException();
			String sMsg = "EXCEPT/" + oE + "/" + sMeth + "/" + SB.locateException(oE);
			switch(nLog) {
			case klLOG:
				oTC.log(sMsg);
				oTC.log(SB.getStackAsString(oE));
				break;
			case klDLOG:
				oTC.dlog(sMsg);
				oTC.dlog(SB.getStackAsString(oE));
				break;
			}
			return bNull ? null :sMsg;
		}
	}

	/**
	 * Keyed by "class:method"; failed lookups are stored as null so later calls skip the
	 * reflection search, which is why containsKey is tested rather than get.
	 */
	static HashMap oMeths = new HashMap();
	static Method findMethod(Class oCls, String sMeth) {
		String sKey = oCls.getName() + ":" + sMeth;
		if(oMeths.containsKey(sKey))
			return (Method) oMeths.get(sKey);

		try {
			Class oParms[] = new Class[] {TemplateClient.class, String[].class};
			Method oM = oCls.getMethod(sMeth, oParms);
			oMeths.put(sKey, oM);
			return oM;
		} catch (Exception e) {
			oMeths.put(sKey, null);
			return null;
		}
	}

	static Method findGetMethod(Class oCls, String sMeth) {
		// The ":Get" prefix keeps no-argument lookups apart from two-argument lookups of the same
		// name in the shared cache.
		String sKey = oCls.getName() + ":Get" + sMeth;
		if(oMeths.containsKey(sKey))
			return (Method) oMeths.get(sKey);

		try {
			Class oParms[] = new Class[] {};
			Method oM = oCls.getMethod(sMeth, oParms);
			oMeths.put(sKey, oM);
			return oM;
		} catch (Exception e) {
			oMeths.put(sKey, null);
			return null;
		}
	}
	

}
