package com.obvario.ut;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a template file into named Template objects at marker lines starting "*-", e.g. "*----
 * Name=Foo". Plain lines go to the current template. Markers start, continue, repeat or skip
 * templates.
 */
public class TemplateSplitter {
	String sStr = null, sFile = null;// Either mode
	/**
	 * Keeps templates in file order across every split call on this instance, unlike the returned
	 * map.
	 */
	ArrayList oLst = new ArrayList();// For multiply templates, ordered
	boolean bLog = false;
	public static void log(String sMsg) {
		System.out.println(sMsg);
	}

	public Template[] getTemplates() {
		return (Template[]) oLst.toArray(new Template[oLst.size()]);
	}

	// ------- Indices into oHits, which holds the regex group numbers
	static int kSKIP = 0, kREPEAT = 1, kCont = 2, kName = 3, kResume = 4, kDummy = 5, kText = 6, kOptions = 7;
	/**
	 * For "*---- Name=Foo opt", group 10 is "Name=", group 13 is "Foo" and group 15 is "opt". SKIP
	 * and REPEAT are groups 4 and 5.
	 */
	static int[] oHits = { 4, 5, 9, 10, 11, 12, 13, 15 };
	/**
	 * One matcher per instance is reset for each line, so one splitter must not run split on two
	 * threads at once.
	 */
	Matcher oM = Pattern
			.compile(
					"^[*]-+ +((((SKIP )|(REPEAT )))|((((Cont=)|(Name=)|(Resume=)|(Dummy=))([^ ]+) +)))(([^ ]+) +)?$")
			.matcher("");

	/**
	 * Create an empty splitter
	 */
	public TemplateSplitter() {
		super();
	}

	/**
	 * Split a template from a single file
	 * @param sFile Template source
	 * @return HashMap of templates, indexed by name
	 * @throws Exception errors
	 */
	public HashMap split(String sFile) throws Exception {
		return split(new HashMap(), sFile);
	}
	/**
	 * Attempt to split a template from an existing collection of templates
	 * @param oTs into which templates potentially added
	 * @param sFile name of template file to split, implicitly ignores non-template
	 * constructs
	 * @return possibly augmented name/template Hashmap
	 * @throws Exception errors
	 */
	public HashMap split(HashMap oTs, String sFile) throws Exception {
		boolean bSkip = false;
		Template oT = null;
		Template oLastT = null;
		if (new File(sFile).exists() == false) {
			throw SB.e("Cannot open " + sFile);
		}
		String[] sLines = SB.fileAsStrings(sFile);
		// Files of ten lines or fewer are rejected outright.
		if (sLines.length <= 10)
			throw SB.e("Cannot be a valid TemplateMaster file:" + sFile);

		int iMax = sLines.length;
		for (int i = 0; i < iMax; i++) {
			String sLine = sLines[i];
			oM.reset(sLine + " "); // trailing blank lets the " +" terminators match
			if (oM.matches()) {
				String sOpt = oM.group(oHits[kOptions]);
				if (bLog)log(sLine + " Options=" + sOpt);
				// ----------- Disposal
				if (oM.group(oHits[kSKIP]) != null) {
					oLastT = null;
					oT = null;
					bSkip = true;
				} else if (oM.group(oHits[kREPEAT]) != null) {
					// Mark repeat, keep going
					oLastT = null;
					if (oT != null) {
						oLastT = oT;
						oLastT.nFirstRep = i + 1;// exclusive on ends
						// Each plain line read while skipping moves nLastRep forward, so the range
						// ends at the last line before the next marker.
						oLastT.nLastRep = i + 1;
						oT.bRepeat = true;
					}
					oT = null;// No longer accumulating
					bSkip = true;// Watch for skip
				} else if (oM.group(oHits[kDummy]) != null) {
					oLastT = null;// No accumulation
					// Without options, a Dummy= marker only stops accumulation and its name is not
					// looked up.
					if (sOpt != null) {// Get control modifier
						// Control modifier must follow the Dummy= tag
						String sName = oM.group(oHits[kText]);
						oT = (Template) oTs.get(sName);
						if (oT == null) {
							throw SB.e("Lost " + sName);
						}
						log(sLine + " Options=" + sOpt);
						oT.setUse(sOpt);
					}
					oT = null;
					bSkip = true;// Skip to next marker
				} else if (oM.group(oHits[kCont]) != null) {
					oLastT = null;// No repeat
					String sName = oM.group(oHits[kText]);
					oT = (Template) oTs.get(sName);
					if (oT == null)
						throw SB.e("Name " + sName + " at " + i
								+ " does not continue previously defined template");
					bSkip = false;
					int nLev = oT.nLev;
					if (i + 1 < iMax)
						nLev = getIndent(sLines[i + 1]);
					// sNext is set only when a Name= marker follows while this template is
					// current, so Cont= works only for such templates.
					if (oT.sNext == null)
						throw SB.e("Bad continuation at " + i + " " + oT);
					// Dots become '%' in the inserted reference: next "a.b" gives
					// "${sys.Next.a%b}".
					oT.addSysLine("${sys.Next."		+ oT.sNext.replace('.', '%')		+ "}");
					oT.bCont = true;

				} else if (oM.group(oHits[kResume]) != null) {
					oLastT = null;// Default no repeat
					// Resume in template, code is after text
					String sName = oM.group(oHits[kText]);
					oT = (Template) oTs.get(sName);
					if (oT == null)
						throw SB.e("Name " + sName + " at " + i
								+ " does not continue previously defined template");
					bSkip = false;
					oT.bCont = true; // Not a complete template
					if (oT.bRepeat) {
						oLastT = oT;
					}
				} else if (oM.group(oHits[kName]) != null) {
					oLastT = null;// Default no repeat
					// ----------- Now new template
					String sName = oM.group(oHits[kText]);
					// The template still accumulating records the new name as its successor, and
					// only the first is kept. SKIP, REPEAT and Dummy= clear oT, so they break this
					// link.
					if (oT != null && oT.sNext == null) {
						oT.sNext = sName;
					}
					oT = (Template) oTs.get(sName);
					if (oT != null) {
						// Names must be unique across all files split into the same map.
						throw SB.e("Name " + sName + " at " + i
								+ " previosuly used at line " + oT.nLine);
					}
					oT = new Template(sName, i, sLines);
					{
						// The line after a Name= marker sets the level, so that marker must not be
						// the last line of the file.
						oT.nLev = getIndent(sLines[i + 1]);
					}
					oTs.put(oT.sName, oT);
					oLst.add(oT);
					bSkip = false;// Scan from here
				} else {
					throw SB.e("Weird match at line " + i + " line=" + sLine);
				}
			} else {// No match -> accumulate lines
				// While skipping, every unmatched line is dropped, even one starting "*----".
				if (bSkip) {// If skipping log last repeat position
					if (oLastT != null) {
						oLastT.nLastRep = i;// inclusive
					}
				} else if (sLine.startsWith("*----")) {
					throw SB.e("Illegal TemplateSplitter command at " + i + " line="
							+ sLine);
				} else if (oT != null) {// All user-defined lines
					oT.addLine(sLine);
				}
			}
		}
		// -------------- Return templates
		return oTs;
	}
	/**
	 * Counts leading spaces only. "   x" gives 3; an empty or all-space line gives -1.
	 */
	int getIndent(String sStr) {
		int i, iMax = sStr.length();
		for (i = 0; i < iMax; i++) {
			if (sStr.charAt(i) != ' ')
				return i;
		}
		return -1;// error
	}
	/**
	 * Split a template 
	 * @param sArgs sArgs[0] template file
	 * sArgs[1] v or s for (v)erbose or (s)hort summary
	 */
	public static void main(String[] sArgs) {
		try {
			TemplateSplitter oTS = new TemplateSplitter();
			oTS.bLog = true;
			log("Splitting " + sArgs[0]);
			HashMap oTs = oTS.split(sArgs[0]);
			log("Split into " + oTs.size() + " templates");
			// '?' prints nothing beyond the template count.
			char c = '?';// Dump mode
			if (sArgs.length >= 2) {
				c = sArgs[1].charAt(0);
			}
			// -------------- Dump file, templates?
			if (c == 'v' || c == 's') {// Description from list
				int i, iMax = oTS.oLst.size();
				for (i = 0; i < iMax; i++) {
					Template oT = (Template) oTS.oLst.get(i);
					log(">> --:" + oT.sName + " at line " + oT.nLine + " Level="
							+ oT.nLev + " lines=" + oT.oLines.size() + " repeat="
							+ oT.bRepeat + " next=" + oT.sNext + " cont="
							+ oT.bCont);
					if (c == 'v') {// Verbose: dump the lines too
						String[] sLines = oT.getLines();
						int j, jMax = sLines.length;
						for (j = 0; j < jMax; j++) {
							log(sLines[j]);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
