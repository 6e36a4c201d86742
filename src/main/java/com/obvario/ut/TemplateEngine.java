/*
 * Expands "${...}" tokens in template lines and joins the expanded lines with CRLF. Each token is
 * split on dots; its first part, with the first letter upper-cased, names a nested "Tmpl" handler
 * class, which findClass resolves and caches, and the remaining parts become the handler's
 * parameters. The handler's text replaces the token, and handlers with options can drop the rest
 * of the line or the whole line. The each handler loops over collections held in the client's
 * token map and calls parseTemplate again on the client's engine for every item. With mark mode
 * on, each result is prefixed with its source position.
 */
package com.obvario.ut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateEngine {

	public static class TmplNop extends TE.TokHandler {
		public String handle(TemplateClient oTC, String[] sParms) throws Exception {
			StringBuffer oSB = new StringBuffer();
			for (int i = 0, iMax = sParms.length; i < iMax; i++) {
				oSB.append(sParms[i] + " ");
			}
			oTC.dlog("NOP executed parms=" + oSB);
			return "";
		}
	}

	public static class TmplTok extends TE.TokHandler {
		/**
		 * Looks the first parameter up in the token map; when it is absent, an optional second
		 * parameter serves as default, so "${tok.user.guest}" with no "user" entry yields "guest",
		 * and otherwise the result is "?tok.user?".
		 */
		public String handle(TemplateClient oTC, String[] sParms) throws Exception {
			String sTok = (String) oTC.getTokMap().get(sParms[0]);
			if (sTok != null)
				return sTok;
			if (sParms.length > 1)
				return sParms[1];
			if (sParms[0] == null)
				throw SB.e("caught");
			if (sParms[0].equals("null"))
				throw SB.e("caught1 " + sTok);
			return "?tok." + sParms[0] + "?";
		}
	}

	public static class TmplEach extends TE.TokHandler {

		/**
		 * The first parameter names a token map entry and the second names a template resolved
		 * through the client; with "${each.rows.row.x}" the entry is "rows", the template is "row"
		 * and loadVars receives ["x"].
		 */
		public String handle(TemplateClient oTC, String[] sParms) throws Exception {
			String[] sOptParms = null;
			// Parameters from the third onward go to loadVars; with fewer than three parameters
			// loadVars receives null.
			if (sParms.length > 2) {
				sOptParms = new String[sParms.length - 2];
				for (int i = 2, iMax = sParms.length; i < iMax; i++)
					sOptParms[i - 2] = sParms[i];
			}
			Object oEach = oTC.getTokMap().get(sParms[0]);
			if (oEach instanceof TE.EachItem) {
				// An EachItem gets the full parameter array and produces its own text.
				return ((TE.EachItem) oEach).each(oTC, sParms);
			}
			// A TreeMap is walked in key order, and every value must implement Eachable.
			if (oEach instanceof TreeMap) {
				String sTmplFile = getTemplateFile(oTC, sParms[1]);
				StringBuffer oSB = new StringBuffer();
				TreeMap oMap = (TreeMap) oEach;
				for (Iterator oI = oMap.entrySet().iterator(); oI.hasNext();) {
					Map.Entry oE = (Map.Entry) oI.next();
					TE.Eachable oItem = (TE.Eachable) oE.getValue();
					if (oItem.loadVars(oTC, sOptParms))
						oSB.append(oTC.getEngine().parseTemplate(sTmplFile));
				}
				return oSB + "";
			}
			if (oEach instanceof ArrayList) {
				String sTmplFile = getTemplateFile(oTC, sParms[1]);
				StringBuffer oSB = new StringBuffer();
				ArrayList oLst = (ArrayList) oEach;
				for (int i = 0, iMax = oLst.size(); i < iMax; i++) {
					Object oObj = oLst.get(i);
					boolean bUse = true;
					if (oObj instanceof String) {
						// String items are published under "EACHITEM" for the template to read,
						// and the entry stays in the map after the loop.
						oTC.getTokMap().put("EACHITEM", oObj);
					} else {
						TE.Eachable oItem = (TE.Eachable) oLst.get(i);
						bUse = oItem.loadVars(oTC, sOptParms);
					}
					if (bUse)
						oSB.append(oTC.getEngine().parseTemplate(sTmplFile));
				}
				return oSB + "";
			}
			// Any other type, or a missing entry, fails the whole template.
			throw SB.e("Each " + sParms[0]
					+ " for class " + (oEach != null ? oEach.getClass().getName() : "NULL") + " not implemented");
		}

		/**
		 * Text for mark mode, such as "ArrayList.3" for a three-item list.
		 */
		public String getMarkExtended(TemplateClient oTC, String[] sParms) {
			Object oEach = oTC.getTokMap().get(sParms[0]);
			if (oEach instanceof TE.EachItem) {
				return "EachItem:" + oEach.getClass().getName();
			}
			if (oEach instanceof TreeMap) {
				return "TreeMap." + ((TreeMap) oEach).size();
			}
			if (oEach instanceof ArrayList) {
				return "ArrayList." + ((ArrayList) oEach).size();
			}
			return "?each:" + (oEach != null ? oEach.getClass().getName() : "NULL") + "?";
		}
		String getTemplateFile(TemplateClient oTC, String sName) {
			return oTC.getTemplateFile(sName);
		}
	}

	/**
	 * Group 1 is the text between "${" and the first "}", so tokens cannot contain "}".
	 */
	static Pattern oPTok = Pattern.compile("[$][{]([^}]+)[}]");
	TemplateClient oTC;
	boolean bMark = false;

	public TemplateEngine(TemplateClient oTC) {
		this.oTC = oTC;
	}

	public TemplateEngine(TemplateClient oTC, Class oTmplCls) {
		this.oTC = oTC;
		this.oTmplCls = oTmplCls;
	}

	Class oTmplCls = null;

	HashMap oClsMap = new HashMap();
	public String[] handleTok(TemplateClient oTC, String sStr, String sFile, int nLine, int nCol, int nLen, String sLine)
			throws Exception {
		String[] sToks = sStr.split("\\.");
		// "each.rows" gives the key "Each", which resolves to a nested class named "TmplEach".
		String sTokKey = sToks[0].substring(0, 1).toUpperCase() + sToks[0].substring(1);
		Class oCls = findClass(sTokKey);
		// A new handler instance is made for every token.
		TE.TokHandler oTH = (TE.TokHandler) oCls.newInstance();
		int nPref = 0;
		String[] sRetStr = new String[1];
		// Handlers with options get two leading parameters: the line text after the token and the
		// token length.
		if (oTH.getHandlerOptions() != TE.koDEFAULT)
			nPref = 2;
		String[] sParms = new String[sToks.length - 1 + nPref];
		if (oTH.getHandlerOptions() != TE.koDEFAULT) {
			sParms[0] = sLine.substring(nCol + nLen);
			sParms[1] = "" + nLen;
			sRetStr = new String[2];
			// The second returned element carries the options back to tokLine as decimal text.
			sRetStr[1] = "" + oTH.getHandlerOptions();
		}
		if (sToks.length > 1)
			System.arraycopy(sToks, 1, sParms, nPref, sParms.length - nPref);
		String sMark = "";
		if (bMark) {
			String sExtended = oTH.getMarkExtended(oTC, sParms);
			if (sExtended.length() > 0)
				sExtended = "/extra=" + sExtended;
			// Line and column are shown 1-based.
			sMark = "[[" + sFile + "@" + (nLine + 1) + "." + (nCol + 1) + "/" + sStr + sExtended + "]]";
		}
		sRetStr[0] = oTH.handle(oTC, sParms);
		if (sRetStr[0] != null)
			sRetStr[0] = sMark + sRetStr[0];
		return sRetStr;
	}

	// Resolves the nested class "$Tmpl<key>" in the template class, the client class, then this engine.
	Class findClass(String sTokKey) throws Exception {
		Class oLst[] = new Class[] { oTmplCls, oTC.getClass(), this.getClass() };
		// The cache is keyed only by token name, so the first class resolved on this engine is
		// used for that name from then on.
		Class oCls = (Class) oClsMap.get(sTokKey);
		if (oCls != null)
			return oCls;
		// Search order is template class, client class, then this engine class; a null template
		// class is skipped and a failed load is logged before trying the next.
		for (int i = 0, iMax = oLst.length; i < iMax; i++) {
			String sClass = null;
			try {
				if (oLst[i] == null)
					continue;
				sClass = oLst[i].getName() + "$Tmpl" + sTokKey;
				oCls = Class.forName(sClass);
				if (oCls == null)
					continue;
				oTC.dlog("Resolved " + sTokKey + " to class " + oCls.getName());
				oClsMap.put(sTokKey, oCls);
				return oCls;
			} catch (Exception e) {
				oTC.dlog("Tried and failed: " + sTokKey + " to class " + sClass);
			}
		}
		throw SB.e("Unable to resolve class for token " + sTokKey);
	}

	public void setMark(boolean bMark) {
		this.bMark = bMark;
	}

	public String parseTemplate(String sFile) throws Exception {
		return parseTemplate(sFile, null);
	}
	public String parseTemplate(String sFile, Class oTmplCls) throws Exception {
		String[] sTmplLines = SB.fileAsStrings(sFile);
		return parseTemplate(sTmplLines, oTmplCls, sFile);
	}

	public String parseTemplateStr(String sStr, Class oTmplCls) throws Exception {
		// Only CRLF separates lines here; "String" stands as the file name in marks.
		String[] sTmplLines = sStr.split("\r\n");
		return parseTemplate(sTmplLines, oTmplCls, "String");
	}

	public String parseTemplate(String sTmplLines[], Class oTmplCls, String sFile) throws Exception {
		StringBuffer oSB = new StringBuffer();
		// The first non-null class given stays in effect for later calls on this engine.
		if (this.oTmplCls == null)
			this.oTmplCls = oTmplCls;
		if (sTmplLines.length == 0)
			throw SB.e("no lines for template " + sFile);
		for (int i = 0, iMax = sTmplLines.length; i < iMax; i++) {
			String sLine = sTmplLines[i];
			String sRepLine = tokLine(sLine, sFile, i);
			// A null line, returned when a null-drop handler yields null, is left out of the
			// output entirely.
			if (sRepLine != null)
				oSB.append(sRepLine).append("\r\n");
		}
		return oSB + "";
	}
	public String parseTemplate(Template oT) throws Exception {
		return parseTemplate(oT, null);
	}
	public String parseTemplate(Template oT, Class oTmplCls) throws Exception {
		if (this.oTmplCls == null)
			this.oTmplCls = oTmplCls;
		StringBuffer oSB = new StringBuffer();
		// Expands only the block's own lines, not its repeat range.
		String[] sTmplLines = oT.getLines();
		if (sTmplLines.length == 0)
			throw SB.e("no lines for template " + oT.sName);
		int iMax = sTmplLines.length;
		for (int i = 0; i < iMax; i++) {
			String sLine = sTmplLines[i];
			// The line number is offset by the template's marker line so marks point into the
			// source file.
			String sRepLine = tokLine(sLine, oT.sName, i + oT.nLine + 1);
			if (sRepLine != null)
				oSB.append(sRepLine).append("\r\n");
		}
		return oSB + "";
	}

	public String tokLine(String sLine, String sFile, int nLine) throws Exception {
		StringBuffer oSB = new StringBuffer();
		Matcher oMTok = oPTok.matcher("");
		oMTok.reset(sLine);
		boolean bSkipTail = false;
		while (oMTok.find()) {
			// The length adds 3 for "${" and "}": "${tok.a}" has group "tok.a" of length 5, giving
			// 8.
			String[] sStrs = handleTok(oTC, oMTok.group(1), sFile, nLine, oMTok.start(), oMTok.group(1).length() + 3,
					sLine);
			String sStr = sStrs[0];
			// An empty replacement copies the text before the token; the handler's text is then
			// appended directly, so "$" and "\" in it are not treated as group references.
			oMTok.appendReplacement(oSB, "");
			if (sStr != null)
				oSB.append(sStr);
			if (sStrs.length > 1) {
				int nOpt = Integer.parseInt(sStrs[1]);
				if ((nOpt & TE.koLineRep) == TE.koLineRep)
					bSkipTail = true;
				// A null-drop handler that returns null removes the whole line; any other null
				// result just removes the token.
				if ((nOpt & TE.koNullDrop) == TE.koNullDrop && sStr == null)
					return null;
			}
		}
		if (!bSkipTail)
			oMTok.appendTail(oSB);
		return oSB + "";
	}

}
