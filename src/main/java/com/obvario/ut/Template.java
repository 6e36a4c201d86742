/*
 * Stores one named template block: its own lines, the position of its marker line, an optional
 * repeat range of lines in the whole source file, and a map of "use" settings. The source file's
 * lines are held as a shared array, so a block can point back into the file when producing its
 * full line list or marks.
 */
package com.obvario.ut;

import java.util.ArrayList;
import java.util.HashMap;

public class Template {

	public String sName;
	int nLine;
	/**
	 * -1 in both range fields means there is no repeat range.
	 */
	int nFirstRep = -1;
	int nLastRep = -1;

	ArrayList oLines = new ArrayList();
	boolean bRepeat = false;
	boolean bCont = false;
	String sNext = null;
	HashMap oUses = null;
	public boolean getRepeat() {
		return bRepeat;
	}
	public boolean getContinue() {
		return bCont;
	}
	int nLev;
	public int getFirstLine() {
		return nLine;
	}

	public int getFirstRep() {
		return nFirstRep;
	}
	public int getLastRep() {
		return nLastRep;
	}
	/**
	 * The full line array of the source file, not just this block's lines.
	 */
	String[] sFileLines = null;
	public String getFileLine(int nLine) {
		return sFileLines[nLine];
	}
	public String[] getFileLines() {
		return sFileLines;
	}

	public Template(String sName, int nLine, String sFileLines[]) {
		this.sName = sName;
		this.nLine = nLine;
		this.sFileLines = sFileLines;
	}
	void addLine(String sLine) {
		oLines.add(sLine);
	}

	void addSysLine(String sLine) {
		oLines.add(sLine);
	}

	public int getLineCount() {
		return oLines.size();
	}

	/**
	 * Only the block's own lines; the repeat range is added by getTotLines.
	 */
	public String[] getLines() {
		return (String[])oLines.toArray(new String[oLines.size()]);
	}

	/**
	 * Own lines first, then the file lines from getFirstRep() to getLastRep() inclusive. For
	 * example, 3 and 5 append file lines 3, 4 and 5; with no repeat range (-1) none are appended.
	 */
	public String[] getTotLines() {
		ArrayList oLst = new ArrayList();
		int iMax = oLines.size();
		for ( int i = 0 ; i < iMax; i++) {
			oLst.add(oLines.get(i));
		}
		for ( int i = getFirstRep(), iMax1 = getLastRep() + 1 ; i >= 0 && i < iMax1; i++) {
			oLst.add(sFileLines[i]);
		}

		return (String[])oLst.toArray(new String[oLst.size()]);
	}

	public static Template getTemplate(HashMap oMap, String sTemplate) throws Exception {
		Template oT = (Template)oMap.get(sTemplate);
		if(oT == null)
			throw SB.e("Template " + sTemplate + " not defined");
		return oT;
	}

	/**
	 * Reads slash-separated key=value pairs; "a=b/c=d" stores a→b and c→d, and a repeated key
	 * keeps its last value.
	 */
	public void setUse(String sStrUse) throws Exception {
		String[] sFlds = sStrUse.split("/");
		int iMax = sFlds.length;
		for(int i = 0; i < iMax; i++) {
			addUse(sFlds[i]);
		}
	}

	public void addUses(String[] sUses) {
		int iMax = sUses.length;
		for(int i = 0; i < iMax; i++) {
			addUse(sUses[i]);
		}
	}

	public void addUse(String sStr) {
		if(oUses == null)
			oUses = new HashMap();
		String[] sParts = sStr.split("=");
		// Each field needs an '='; for "k=v=w" only k→v is stored.
		oUses.put(sParts[0], sParts[1]);
	}

	/**
	 * Gives sDef both when no use was ever added and when the key is absent.
	 */
	public String getUse(String sKey, String sDef) {
		if(oUses == null)
			return sDef;
		String sTok = (String)oUses.get(sKey);
		if(sTok == null)
			return sDef;
		return sTok;
	}


}
