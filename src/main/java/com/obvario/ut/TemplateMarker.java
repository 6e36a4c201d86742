/*
 * Turns a text export made of nested BEGIN/END blocks into a marked template. Each block and each
 * raw text section gets a "*----- Name=" header, and chosen values are replaced by ${tok…},
 * ${task…}, ${note}, ${rep…} or ${make} markers. "*----- Resume=" lines with ${call…} hooks return
 * to an enclosing section after a nested one. mark runs three passes over one shared line array:
 * stackObjs builds a DSObj tree and per-line indexes, applyToks rewrites lines through each
 * section type's look function, and emitStack writes headers, resumes, surviving lines and extra
 * lines in input order. The look functions share state through instance fields, and naming relies
 * on per-type counters and on the static oThis, oTM and oJob that main and mark set.
 */
package com.obvario.ut;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateMarker
{
	/**
	 * Bit flags for SectType.nType, combined with |. is() needs every requested bit, so
	 * is(ktStandard) is true for any type. ktRepeat sub-arrays emit one named header plus one
	 * REPEAT header. ktMultiple sub-arrays are numbered while stacking. ktResume owners get a
	 * Resume line after their nested blocks. ktLookAll hands every raw line, not only quoted key
	 * lines, to the look function. ktPeekAll is set on the one type that also registers a peek
	 * function.
	 */
	static final int ktStandard = 0x0000;
	static final int ktRepeat = 0x0001;
	static final int ktDupl = 0x0002;
	static final int ktMultiple = 0x0004;
	static final int ktCode = 0x0008;
	static final int ktResume = 0x0010;
	static final int ktSubRec = 0x0020;
	static final int ktLookAll = 0x0040;
	static final int ktPeekAll = 0x0080;
	/**
	 * oM70 to oM72 serve lookOrchestrateCode, oM80 to oM83 lookJobControl and oM90 to oM92
	 * lookValueCode. Each is compiled once in the constructor against an empty string and reset
	 * before every use.
	 */
	Matcher oM70;
	Matcher oM71;
	Matcher oM72;
	Matcher oM80;
	Matcher oM81;
	Matcher oM82;
	Matcher oM83;

	Matcher oM90;
	Matcher oM91;
	Matcher oM92;
	/**
	 * oM10 splits a BEGIN/END line into indent (group 1), verb (group 2) and block type (group 5).
	 * oM11 and oM30 take a key and a non-empty quoted value. oM12 is an END DSSUBRECORD line. oM13
	 * opens a raw text block (a key followed by =+=+=+=) and oM14 closes it. oM15 takes a key and
	 * a possibly empty quoted value, keeping the quotes in group 3.
	 */
	Matcher oM10;
	Matcher oM11;
	Matcher oM12;
	Matcher oM13;
	Matcher oM14;
	Matcher oM15;
	Matcher oM30;

	/**
	 * One list per input line of extra lines written right after that line; gatherVariations fills
	 * them with keys that only later repetitions of a column array have.
	 */
	ArrayList[] oExtras;
	/**
	 * Identifier of the most recently emitted object that had one; DSObj.getName appends it to
	 * RecDef names, so emitStack updates it before calling emit.
	 */
	String sLastPin;
	/**
	 * Prefix of every header line written to the output.
	 */
	static final String ktHdrMark = "*----- ";
	boolean bLog = false;
	/**
	 * Set by lookJobControl once a JobControlCode text is looked at; lookCContainerView marks
	 * stage lists only after that, unless -cust is given.
	 */
	boolean bIsJobSeqJob = false;
	/**
	 * Section names already present in the library file. emitName writes such names with a Dummy
	 * header, and Resume writes nothing for those objects.
	 */
	HashMap oLibs = new HashMap();
	/**
	 * Set by mark so the nested DSObj class can read sLastPin while naming.
	 */
	static TemplateMarker oThis = null;

	/**
	 * Inclusive range of input lines, from a child's BEGIN to its END, that the parent's applyToks
	 * pass leaves to the child. Adjoining ranges are merged, so oDSO is the first child of a
	 * merged run.
	 */
	public static class SkipBlk
	{
		DSObj oDSO;
		int nStart;
		int nEnd;

		public SkipBlk(int nStart, int nEnd, DSObj oDSO)
		{
			this.nStart = nStart;
			this.nEnd = nEnd;
			this.oDSO = oDSO;
		}
	}

	/**
	 * One node of the block tree: a DSJOB, DSRECORD, DSSUBRECORD or DSROUTINES block, or a raw
	 * text section. It holds its line range, its section type, its children and the naming state
	 * used when its header is written.
	 */
	public static class DSObj
	{
		String sHdr = ktHdrMark;
		String sType;
		String sSubType;
		String sTextType;
		/**
		 * Name most recently emitted by one of this object's children, set from emitName.
		 */
		String sPrevObjName;
		String sMultName;  // if ktMultiple then this is emitted as the Name
		String sParmData;  // optional parameter attached to the emitted Name, supplied by a Type function
		/**
		 * Cached emitted name. Resume reads it later, so a resume repeats exactly the name, count
		 * suffix included, written in the header.
		 */
		String sEmitName;
		String sLinkName;
		/**
		 * Value of the Name key of a CMetaProperty sub-record; lookValueCode reads it from a text
		 * section's parent to decide how to rewrite the code lines.
		 */
		String sValueType;
		/**
		 * Unquoted Identifier value set by lookPinsAndPartners. It is used to select linked
		 * records in emitStack and to name key fields.
		 */
		String sIdentifier;
		/**
		 * Unquoted InputPins and OutputPins values; in -only mode emitStack also writes blocks
		 * whose identifier is among them.
		 */
		ArrayList oInPins;
		ArrayList oOutPins;
		/**
		 * Column of the BEGIN keyword; stackObjs throws if the matching END has a different
		 * indent.
		 */
		int nIndent;
		/**
		 * nBegin is the BEGIN line or text start line, and nEnd the END line or text terminator.
		 * Passes over [nBegin, nEnd) therefore exclude the closing line.
		 */
		int nBegin;
		int nEnd;

		/**
		 * Child DSRECORD objects; only the DSJOB root gets entries.
		 */
		ArrayList oObjs = new ArrayList();
		HashMap oSubs; // key=sType
		ArrayList oSubLst; // the lst of keys in sub, so it can be processed in order
		/**
		 * Sub-record currently open under this record while stacking. A text section that ends
		 * while it is set resumes into that sub-record rather than into the record.
		 */
		DSObj oSubRec;
		/**
		 * Locations of every line of this object's single raw text section, start line through
		 * terminator; a second text section makes stackObjs throw.
		 */
		ArrayList oText;
		DSObj oTextObj;
		ArrayList oBlks;
		DSObj oPar;
		/**
		 * bFirstSub marks the first record of a sub-array and bSecondSub the second one. emit uses
		 * them to name only the first record and to write REPEAT once, before the second.
		 */
		boolean bFirstSub = false;
		boolean bSecondSub = false;
		boolean bTextEnd = false;
		/**
		 * Set when the emitted name is found in the library map; Resume.resume then writes nothing
		 * for this object.
		 */
		boolean bIsDummy = false;
		/**
		 * Cleared for RecDef names, which carry the pin instead of a count suffix.
		 */
		boolean bUseCount = true;
		SectType oType;
		/**
		 * nBlkBegin is the start line of the child block currently open, and nBlkEnd the END line
		 * of the last closed child; together they form the next SkipBlk.
		 */
		int nBlkBegin;
		int nBlkEnd;

		public DSObj(String sType, int nIndent, int nBegin)
		{
			this.sType = sType;
			this.nIndent = nIndent;
			this.nBegin = nBegin;
		}
		public DSObj(String sType, int nIndent, int nBegin, SectType oType)
		{
			this.sType = sType;
			this.nIndent = nIndent;
			this.nBegin = nBegin;
			this.oType = oType;
		}

		/**
		 * Indentation comes from a 42-space literal, so an indent above 42 would throw. The f=
		 * part shows the type bitmap in hex, and blks lists the skip ranges.
		 */
		public String toString()
		{
			StringBuffer oSB = new StringBuffer();
			oSB.append("                                          ".substring(0,nIndent));
			oSB.append("DSO["+sType+(sSubType==null?"":"."+sSubType)+","+nBegin+":"+nEnd+",inner="+oObjs.size()
				+(oType==null?"":",f="+SB.asHex(oType.nType)));
			if(oBlks!=null)
			{
				oSB.append(",blks=");
				for(int i=0, iMax=oBlks.size();i<iMax;i++)
				{
					if(i>0) oSB.append(",");
					SkipBlk oSkpBlk = (SkipBlk)oBlks.get(i);
					oSB.append(oSkpBlk.nStart+":"+oSkpBlk.nEnd);
				}
			}
			return oSB+"]";
		}
		/**
		 * Gives the name getName would produce, then restores the cached name, so a later emit
		 * still picks its own name and count.
		 */
		String peekName()
		{
			String sSave = sEmitName;
			String sRet = getName();
			sEmitName = sSave;
			return sRet;
		}
		/**
		 * Resolves lazily: the cached name, else sMultName, else type and subtype joined by a dot.
		 * A name containing .RecDef is rebuilt around the last pin and loses its count suffix.
		 * With sLastPin X, DSSUBRECORD.RecDef.Output becomes DSSUBRECORD.RecDef.Output.X.
		 */
		String getName()
		{
			if(sEmitName != null) return sEmitName;
			if(sMultName != null) sEmitName = sMultName;
			if(sEmitName != null) return sEmitName;
			sEmitName=sType +(sSubType==null?"":"."+sSubType);
			int nIX = sEmitName.indexOf(".RecDef");
			if(nIX > 0)
			{
				sEmitName = sEmitName.substring(0, nIX)+".RecDef.Output."+oThis.sLastPin;
				bUseCount = false;
			}
			return sEmitName;
		}

		/**
		 * First record of the i-th sub-array, in first-seen order; null when the object has no
		 * sub-arrays or i is past the end.
		 */
		DSObj getSubRec(int i)
		{
			if(oSubLst == null) return null;
			if(i>=oSubLst.size()) return null;
			return (DSObj)((ArrayList)oSubs.get(oSubLst.get(i))).get(0);
		}

		/**
		 * Finds the sub-array whose first record begins on the given line. applyToks passes a skip
		 * block's start line to learn which array just closed; no match throws.
		 */
		DSObj findSubRec(int nLine) throws Exception
		{
			for(int i=0, iMax=oSubLst.size();i<iMax;i++)
			{
				DSObj oSub = getSubRec(i);
				if(oSub.nBegin==nLine)
					return oSub;
			}
			throw SB.e("Cannot find sub for line "+nLine+" in "+this);
		}

		/**
		 * Writes this object's header before its first line. A repeat array names only its first
		 * record, bumping the type count, and writes one REPEAT header before the second. A
		 * multiple array names its first record with the number fixed in stackObjs. Any other type
		 * counts up and is named after its SectType.
		 */
		void emit(ArrayList oOut, String[] sLines) throws Exception
		{
			if(oType != null)
			{
				if(oType.is(ktRepeat))
				{
					if(bFirstSub)
					{
						oType.nCount++;
						emitName(oOut, getName(), false);
					}
					else if(bSecondSub)
						oOut.add(sHdr+"REPEAT");
				}
				else if(oType.is(ktMultiple))
				{
					if(bFirstSub)
						emitName(oOut, sMultName, true);
				}
				else
				{
					oType.nCount++;
					emitName(oOut, oType.sName, false);
				}
			}
		}

		/**
		 * The count suffix starts with the second emission. The third CTrxOutput record gets
		 * DSRECORD.CTrxOutput.3, and with -pref P it gets P.DSRECORD.CTrxOutput.3. sParmData
		 * follows after a space. The library map is read through the static oTM.
		 */
		void emitName(ArrayList oOut, String sName, boolean bCounted) throws Exception
		{
			String sCount = (oType.nCount > 1 && bUseCount ? "."+oType.nCount : "");
			sEmitName = (oJob.sOLEPref==null?"":oJob.sOLEPref+".")+sName+(bCounted?"":sCount);
			String sOrder = "Name";
			if(oTM.oLibs.get(sEmitName) != null)
			{
				sOrder = "Dummy";
				bIsDummy = true;
			}
			oOut.add(sHdr+sOrder+"="+sEmitName +(sParmData!=null?" "+sParmData:""));
			if(oPar != null)
				oPar.sPrevObjName = sEmitName;
		}
	}
	/**
	 * Registers one SectType per section name. Records are keyed DSRECORD.<OLEType>, sub-records
	 * DSSUBRECORD.<kind>, and raw text sections by the key that opens them. A name not listed here
	 * makes getSectType throw. Each anonymous class binds a look, peek or type function to this
	 * instance's methods and shared state.
	 */
	public TemplateMarker()
	{
		insert(new SectType("HEADER",ktStandard));
		insert(new SectType("DSJOB",ktStandard,	new Look(){ public String look(Line oLine)throws Exception{return lookDSJOB(oLine);}}));
		insert(new SectType("DSJOB.End",ktStandard));

		insert(new SectType("OrchestrateCode",		ktLookAll|ktResume|ktCode, new Look(){ public String look(Line oLine)throws Exception{return lookOrchestrateCode(oLine);}}));
		insert(new SectType("AnnotationText",			ktResume|ktCode));

		insert(new SectType("Value",					ktLookAll|ktResume|ktCode, new Look(){ public String look(Line oLine)throws Exception{return lookValueCode(oLine);}}));
		insert(new SectType("JobControlCode",			ktLookAll|ktResume|ktCode, new Look(){ public String look(Line oLine)throws Exception{return lookJobControl(oLine);}}));
		insert(new SectType("SchemaValue",			ktResume|ktCode));
		insert(new SectType("Source",					ktResume|ktCode));
		insert(new SectType("FullDescription",		ktLookAll|ktResume|ktCode, new Look(){ public String look(Line oLine)throws Exception{return lookFullDescription(oLine);}}));
		insert(new SectType("Derivation",				ktResume|ktCode));

		insert(new SectType("DSROUTINES",							ktResume));

		insert(new SectType("DSRECORD.CRecord",				ktResume,new Look(){ public String look(Line oLine)throws Exception{return lookCRecord(oLine);}}));
		insert(new SectType("DSRECORD.CTransformerStage",			ktResume,new Look(){ public String look(Line oLine)throws Exception{return lookCTransformerStage(oLine);}}));
		insert(new SectType("DSRECORD.CJobDefn",						ktResume,new Look(){ public String look(Line oLine)throws Exception{return lookCJobDefn(oLine);}}));
		insert(new SectType("DSRECORD.CContainerView",					ktResume,new Look(){ public String look(Line oLine)throws Exception{return lookCContainerView(oLine);}}));
		// Annotations get a type function instead of a look function. After the record closes,
		// typeAnnotation picks one of the three Annotation types below and supplies the identifier
		// as parameter data.
		insert(new SectType("DSRECORD.CAnnotation",				ktStandard, new Type(){ public String type(Locn oLocn)throws Exception{return typeAnnotation(oLocn);}}));
		insert(new SectType("DSRECORD.Annotation.History",	ktStandard, new Look(){ public String look(Line oLine)throws Exception{return lookCAnnotation(oLine);}}));
		insert(new SectType("DSRECORD.Annotation.TopDesc",	ktStandard));
		insert(new SectType("DSRECORD.Annotation.LeftDesc",	ktStandard));
		insert(new SectType("DSRECORD.CCustomStage",				ktStandard,new Look(){ public String look(Line oLine)throws Exception{return lookCCustomStage(oLine);}}));
		insert(new SectType("DSRECORD.CCustomOutput",			ktResume,new Look(){ public String look(Line oLine)throws Exception{return lookCCustomOutput(oLine);}}));
		insert(new SectType("DSRECORD.CCustomInput",			ktResume,new Look(){ public String look(Line oLine)throws Exception{return lookCCustomInput(oLine);}}));
		insert(new SectType("DSRECORD.CTrxInput",				ktResume,new Look(){ public String look(Line oLine)throws Exception{return lookCTrxInput(oLine);}}));
		insert(new SectType("DSRECORD.CTrxOutput",			ktResume,new Look(){ public String look(Line oLine)throws Exception{return lookCTrxOutput(oLine);}}));
		insert(new SectType("DSRECORD.CSeqFileStage",				ktResume, new Look(){ public String look(Line oLine)throws Exception{return lookCSeqFileStage(oLine);}}));
		insert(new SectType("DSRECORD.CSeqOutput",					ktResume, new Look(){ public String look(Line oLine)throws Exception{return lookCSeqOutput(oLine);}}));
		insert(new SectType("DSRECORD.CSeqInput",						ktResume, new Look(){ public String look(Line oLine)throws Exception{return lookCSeqInput(oLine);}}));
		insert(new SectType("DSRECORD.CRoutine",						ktResume));

		insert(new SectType("DSRECORD.CJSJobActivity",			ktDupl,  new Look(){ public String look(Line oLine)throws Exception{return lookCJSJobActivity(oLine);}}));
		insert(new SectType("DSRECORD.CJSActivityInput",		ktDupl,  new Look(){ public String look(Line oLine)throws Exception{return lookCJSActivityInput(oLine);}}));
		insert(new SectType("DSRECORD.CJSActivityOutput",		ktDupl,  new Look(){ public String look(Line oLine)throws Exception{return lookCJSActivityOutput(oLine);}}));

		insert(new SectType("DSSUBRECORD.CMetaProperty",ktMultiple, new Look(){ public String look(Line oLine)throws Exception{return lookCMetaProperty(oLine);}}));

		insert(new SectType("DSSUBRECORD.CParameters",			ktRepeat, new Look(){ public String look(Line oLine)throws Exception{return lookCParameters(oLine);}}));
		insert(new SectType("DSSUBRECORD.CCustomProperty",	ktMultiple, new Look(){ public String look(Line oLine)throws Exception{return lookCCustomProperty(oLine);}}));
		// RecDef.Output is the kind classifySUBRECORD gives COutputColumn arrays. Its first record
		// is rewritten by lookRecDefOutput, and the parent's pass peeks into it to collect key
		// fields.
		insert(new SectType("DSSUBRECORD.RecDef.Output",		ktRepeat|ktPeekAll, new Look(){ public String look(Line oLine)throws Exception{return lookRecDefOutput(oLine);}}, new Look(){ public String look(Line oLine)throws Exception{return peekRecDefOutput(oLine);}}));
		insert(new SectType("DSSUBRECORD.COutputColumn",	ktRepeat, new Look(){ public String look(Line oLine)throws Exception{return lookRecDefOutput(oLine);}}));
		insert(new SectType("DSSUBRECORD.CJobDepend",			ktRepeat, new Look(){ public String look(Line oLine)throws Exception{return lookCJobDepend(oLine);}}));
		insert(new SectType("DSSUBRECORD.CStageVar",		ktRepeat, new Look(){ public String look(Line oLine)throws Exception{return lookCStageVar(oLine);}}));
		insert(new SectType("DSSUBRECORD.CRtnArgument",			ktRepeat));
		oM10 = Pattern.compile("^( *)((BEGIN)|(END)) +([^$]+)$").matcher("");
		oM11 = Pattern.compile("^( *)([^ ]+) +\"([^\"]+)\"$").matcher("");
		oM12 = Pattern.compile("^ *END +DSSUBRECORD$").matcher("");
		oM13 = Pattern.compile("^( *)([^ ]+) +=\\+=\\+=\\+=$").matcher("");
		oM14 = Pattern.compile("^=\\+=\\+=\\+=$").matcher("");
		oM15 = Pattern.compile("^( *)([^ ]+) +(\"[^\"]*\")$").matcher("");
		oM30 = Pattern.compile("^( *)([^ ]+) +\"([^\"]+)\"$").matcher("");
		// regex's specific to Look functions
		oM70 = Pattern.compile("^(\\[ident\\(')([^']+)('\\); +jobmon_ident\\(')([^']+)('\\)\\])$").matcher("");
		oM71 = Pattern.compile("^0< +'[^']+'$").matcher("");
		oM72 = Pattern.compile("^0> +\\[\\] +'[^']+'$").matcher("");

		oM80 = Pattern.compile("^L[$](V0S[0-9][0-9])[$]START:$").matcher("");
		oM81 = Pattern.compile("^[*][*][*] Activity \"([^\"]+)\": Initialize job$").matcher("");
		oM82 = Pattern.compile("^[ ]+((Begin)|(End)) Case$").matcher("");
		oM83 = Pattern.compile(" +GoTo +L\\$(V0S[0-9][0-9])\\$((RETURN\\$1)|(START))$").matcher("");

		oM90 = Pattern.compile("^inputname 0 ([^;]+);$").matcher("");
		oM91 = Pattern.compile("^outputname 0 ([^;]+);$").matcher("");
		oM92 = Pattern.compile("^([\\s]+)([^ ]+) += +string_of_space\\(([0-9]+)\\);$").matcher("");
		// Schema code sections are numbered from 1.
		n90RepCount = 1;
	}

	/**
	 * Keyed by name, so a later insert with the same name replaces the earlier type.
	 */
	void insert(SectType oST)
	{
		oTypes.put(oST.sName, oST);
	}

	HashMap oTypes = new HashMap();
	/**
	 * Last CMetaProperty Name, read when that property's Value line follows.
	 */
	String sPrevProp;
	/**
	 * Last column field name seen by lookRecDefOutput or peekRecDefOutput; peekRecDefOutput uses
	 * it to key the key-field map.
	 */
	String sLastName;
	/**
	 * Counts back-to-back sort or AGGREGATOR stages since the last other custom stage. It indexes
	 * three-slot name tables in lookCCustomInput and lookCCustomOutput, so only values 0 to 2 are
	 * valid.
	 */
	int n60Stage;
	String s60CurProp;
	String s60CurStage;
	String s60CurStageType;
	String s60LastName;
	/**
	 * lookOrchestrateCode state: the current function (Export, Import or Transform), the section
	 * name built from it, and whether a keep list is open.
	 */
	String s70CurSect;
	String s70CurFunc;
	boolean b70InKeep;
	/**
	 * lookJobControl state: the sequence label and job id being tokenised, plus flags for a
	 * repeated start, the end section and a Case block being dropped.
	 */
	String sVSeq;
	String sVJid;
	boolean b80Repeat;
	boolean b80JobEnd;
	boolean b80SkipCase;
	int n90RepCount;

	/**
	 * A non-null result replaces the line and may hold several lines joined by CRLF. Null leaves
	 * the line as it is, and setting bRemove drops it from the output.
	 */
	public static interface Look { public String look(Line oLine)throws Exception; }
	/**
	 * Returns the SectType key to use instead of the record's own, optionally followed by ! and
	 * parameter data.
	 */
	public static interface Type { public String type(Locn oLocn)throws Exception; }

	/**
	 * Per-name section settings. nCount is shared by every object of that name across the whole
	 * file, so numbering is global, not per parent.
	 */
	public static class SectType
	{
		int nCount = 0;
		int nType;       // bitmap use ktStandard etc

		String sName;
		String sLastName = "";
		String sResumeFrom;
		SectType oResume;

		Look oLook;
		Look oPeek;
		Type oType;

		public SectType(String sName, int nType, Look oLook)
		{
			this.sName = sName;
			this.nType = nType;
			this.oLook = oLook;
		}
		public SectType(String sName, int nType, Look oLook, Look oPeek)
		{
			this.sName = sName;
			this.nType = nType;
			this.oLook = oLook;
			this.oPeek = oPeek;
		}
		public SectType(String sName, int nType, Type oType)
		{
			this.sName = sName;
			this.nType = nType;
			this.oType = oType;
		}
		public SectType(String sName, int nType, Look oLook, Type oType)
		{
			this.sName = sName;
			this.nType = nType;
			this.oLook = oLook;
			this.oType = oType;
		}
		public SectType(String sName, int nType)
		{
			this.sName = sName;
			this.nType = nType;
		}
		/**
		 * With nCount 3 this returns X.3 and keeps it in sLastName; with 0 or 1 it returns the
		 * bare name.
		 */
		public String getName()
		{
			sLastName = sName;
			if(nCount>1)
				sLastName = sName+"."+nCount;
			return sLastName;
		}

		/**
		 * True only when all requested bits are set. For ktRepeat|ktPeekAll (0x81), is(ktRepeat)
		 * computes 0x81 & 0x01 = 0x01, which equals 0x01, so it is true.
		 */
		public boolean is(int nType) // usual method to determine properties
		{
			if((this.nType&nType)==nType)
				return true;
			return false;
		}

		public String toString()
		{
			return "SectType["+sName+"."+nCount+"]";
		}
	}

	/**
	 * A position in the line array with that line cached; an index outside the array throws in the
	 * constructor.
	 */
	public static class Locn
	{
		String[] sLines;
		String sLine;
		int nAt;
		public Locn(String[] sLines, int nAt)
		{
			this.sLines = sLines;
			this.nAt = nAt;
			this.sLine = sLines[nAt];
		}

		public String toString()
		{
			return "Locn[@"+nAt+" line="+sLine+"]";
		}
	}

	/**
	 * What a look function receives: the owning object, the raw line and its index, and for quoted
	 * lines the indent, key and quoted value with quotes kept. oReps is set only for the first
	 * record of a repeat array.
	 */
	public static class Line
	{
		DSObj oDSO;
		DSObj[] oReps;
		String sPref;
		String sNoun;
		String sRest;

		String sLine;
		int nAt;
		String[] sLines;
		boolean bRemove = false;
		public Line(DSObj oDSO, int nAt, String[] sLines)
		{
			this.oDSO = oDSO;
			this.nAt= nAt;
			this.sLines = sLines;
		}
	}

	/**
	 * Written just before the line it is stored at: a Resume header naming the section being
	 * returned to, then a ${call…} line naming the nested section whose content goes there.
	 */
	public static class Resume
	{
		DSObj oDSO;  // the guy getting resumed
		DSObj oSub;  // the guy pushing it to us
		String sResumeName; // defaults to oDSO.getName
		String sInsertObj; // defaults to oSub.getName
		String sID; // identifier for debugging. not formally used
		public Resume(DSObj oDSO, DSObj oSub, String sID)
		{
			this.oDSO = oDSO;
			this.oSub = oSub;
			this.sID = sID;
		}
		public Resume(DSObj oDSO, String sInsertObj, String sID)
		{
			this.oDSO = oDSO;
			this.sInsertObj = sInsertObj;
			this.sID = sID;
		}

		/**
		 * Names are resolved here, not at construction, because they depend on counts fixed during
		 * emission. Dots become %, so inserting OrchestrateCode.2 gives ${call.OrchestrateCode%2}.
		 */
		void resume(ArrayList oOut, String[] sLines) throws Exception
		{
			if(oDSO.bIsDummy) return;
			if(sResumeName==null) sResumeName = oDSO.getName();
			if(sInsertObj==null) sInsertObj = oSub.getName();
			oOut.add(oDSO.sHdr+"Resume="+sResumeName);
			oOut.add("${call."+sInsertObj.replace('.', '%')+"}");
		}
	}

	/**
	 * Order matters. stackObjs fills oDSOs and oResumes. applyToks must run before emitStack
	 * because it sets identifiers, pins, value types and extras that emitting reads. Key fields
	 * gathered by peeking are appended last. Lines are joined with CRLF and a final CRLF is added.
	 */
	public String mark(String[] sLines) throws Exception
	{
		this.oThis = this;
		oDSOs = new DSObj[sLines.length];
		oResumes = new Resume[sLines.length];
		oExtras = new ArrayList[sLines.length];
		stackObjs(sLines);
		DSObj oRoot = oDSOs[0];
		if(oJob.bLogStack)
			printStack(oRoot,true);
		applyToks(oRoot, sLines, null);
		ArrayList oOut = new ArrayList();
		emitStack(oOut, sLines, oRoot);
		if(oKeyFlds.size() > 0)
			addKeyFldList(oOut);
		String sStr = SB.strList(oOut, "\r\n");
		return sStr+"\r\n";
	}

	/**
	 * Writes one header and then one KeyPosition line per recorded Identifier.FieldName key.
	 * Output order follows HashMap iteration, not input order, and a key recorded twice appears
	 * once.
	 */
	void addKeyFldList(ArrayList oOut) throws Exception
	{
		oOut.add(ktHdrMark+" Name=StepDefinedTemplateVariables");
		for(Iterator oI=oKeyFlds.entrySet().iterator();oI.hasNext();)
		{
			Map.Entry oE = (Map.Entry)oI.next();
			String sKey = (String)oE.getKey();
			oOut.add("  ${note.vbl}KeyPosition \""+sKey+"\"");
		}
	}
	// oReps holds the repetitions that follow the first record of a ktRepeat sub-array
	void applyToks(DSObj oDSO, String []sLines, DSObj[] oReps) throws Exception
	{
		SkipBlk oSkpBlk = null;
		int nBlkIX = -1;
		if(oDSO.oBlks != null)
		{
			oSkpBlk = (SkipBlk)oDSO.oBlks.get(0); nBlkIX = 0;
		}
		for(int i = oDSO.nBegin, iMax=oDSO.nEnd;i<iMax;i++)
		{
			if(oSkpBlk != null)
			{
				// On the END line of a child run, a resumable owner gets a Resume on the next
				// line, so its template continues after the children.
				if(i == oSkpBlk.nEnd && oDSO.oSubLst != null)
				{
					DSObj oSub = oDSO.findSubRec(oSkpBlk.nStart);
					if(oDSO.oType.is(ktResume))
					{
						oResumes[i+1]= new Resume(oDSO, oSub, "0");// pick up resume for this
					}
				}

				// Child lines are left to the child's own pass. Only a peek function, taken from
				// the first child's type, sees them here, and its return value is dropped, so
				// peeking can only gather state.
				if(i >= oSkpBlk.nStart && i <= oSkpBlk.nEnd) // inside a preplacement block
				{
					if(oSkpBlk.oDSO.oType.oPeek != null)
					{
						String sLine = sLines[i];
						oM15.reset(sLine);
						if(oM15.matches())
						{
							Line oL = new Line(oDSO, i, sLines);
							oL.sPref = oM15.group(1);
							oL.sNoun = oM15.group(2);
							oL.sRest = oM15.group(3);
							oL.sLine = sLine;
							sLine = oSkpBlk.oDSO.oType.oPeek.look(oL);
						}

					}
					continue; // dont process rules below in this case
				}
				else if(i > oSkpBlk.nEnd)
				{
					nBlkIX++;
					if(nBlkIX >= oDSO.oBlks.size())
						oSkpBlk = null;
					else
						oSkpBlk = (SkipBlk)oDSO.oBlks.get(nBlkIX);
				}

			}
			if(oDSO.oType.oLook != null)
			{
				String sLine = sLines[i];
				oM15.reset(sLine);
				Line oL=null;
				// Raw code lines have no key/value shape, so ktLookAll types get the whole line
				// with no parsed parts.
				if(oDSO.oType.is(ktLookAll))
				{
					oL = new Line(oDSO, i, sLines);
					oL.sLine = sLine;
					sLine = oDSO.oType.oLook.look(oL);
				}
				else if (oM15.matches())
				{
					oL = new Line(oDSO, i, sLines);
					oL.sPref = oM15.group(1);
					oL.sNoun = oM15.group(2);
					oL.sRest = oM15.group(3);
					oL.sLine = sLine;
					oL.oReps = oReps;
					sLine = oDSO.oType.oLook.look(oL);
				}
				if(sLine != null)
					sLines[i] = sLine;
				// bRemove wins over any returned line.
				if(oL!= null && oL.bRemove)
					sLines[i] = null;
			}
		}
		for(int i=0, iMax=oDSO.oObjs.size();i<iMax;i++)
		{
			DSObj oDSO1 = (DSObj)oDSO.oObjs.get(i);
			applyToks(oDSO1, sLines, null);
		}
		if(oDSO.oSubLst != null)
		{
			for(int i=0, iMax=oDSO.oSubLst.size();i<iMax;i++)
			{
				String sKey = (String)oDSO.oSubLst.get(i);
				ArrayList oLst = (ArrayList)oDSO.oSubs.get(sKey);
				DSObj oDSO1 = (DSObj)oLst.get(0);
				// Only the first record of a repeat array is rewritten. The others go in oReps so
				// gatherVariations can compare them, and their own lines are not passed to the
				// look function.
				if(oDSO1.oType.is(ktRepeat))
				{
					DSObj[] oRepLst = new DSObj[oLst.size()-1];
					DSObj[] oAll = (DSObj[])oLst.toArray(new DSObj[oLst.size()]);
					if(oRepLst.length > 0)
						System.arraycopy(oAll, 1, oRepLst, 0, oRepLst.length);
					applyToks(oDSO1, sLines, oRepLst);
				}
				else
					for(int j=0, jMax=oLst.size();j<jMax;j++)
					{
						oDSO1 = (DSObj)oLst.get(j);
						applyToks(oDSO1, sLines, null);
					}
			}

		}
		if(oDSO.oTextObj != null)
		{
			applyToks(oDSO.oTextObj, sLines, null);
		}
	}



	/**
	 * One forward pass. At each line it writes any pending Resume, then the header of an object
	 * beginning there, then the line unless removed, then that line's extras. With -only T it
	 * writes only DSRECORD.T blocks and later blocks whose Identifier is among their pins, each
	 * through its END line.
	 */
	void emitStack(ArrayList oOut, String[] sLines, DSObj oDSO) throws Exception
	{
		// The last line gets a synthetic DSJOB.End object, so a DSJOB.End header precedes it.
		oDSOs[sLines.length-1] = new DSObj("DSJOB.End",0, sLines.length-1, getSectType("DSJOB.End"));
		HashSet oIdents = new HashSet();
		boolean bEmit = true;
		int nEnd = 0;
		if(oJob.sOLEType != null)
			bEmit = false;
		for(int i = 0, iMax = sLines.length;i<iMax;i++)
		{
			if(oJob.sOLEType != null && oDSOs[i] != null)
			{
				DSObj oD = oDSOs[i];
				if(oD.oType.sName.equals("DSRECORD."+oJob.sOLEType))
				{
					bEmit = true;
					nEnd = oD.nEnd;
					log("Selecting only "+oD.oType.sName+" structures pref="+oJob.sOLEPref);
					if(oJob.sOLEPref == null)
						throw SB.e("pref parm needs to be specified with only");
					if(oD.oInPins != null)
						for(int j=0, jMax=oD.oInPins.size();j<jMax;j++)
							oIdents.add(oD.oInPins.get(j));
					if(oD.oOutPins != null)
						for(int j=0, jMax=oD.oOutPins.size();j<jMax;j++)
							oIdents.add(oD.oOutPins.get(j));
				}
			}

			// Past the selected block's END, writing stops until another selected or linked block
			// begins.
			if(nEnd > 0 && i > nEnd)
			{
				bEmit = false; nEnd = 0;
			}
			if(!bEmit && oDSOs[i] != null)
			{
				DSObj oD = oDSOs[i];
				if(oD.sIdentifier != null && oIdents.contains(oD.sIdentifier))
				{
					bEmit = true;
					nEnd = oD.nEnd;
				}
			}
			if(bEmit)
			{
				if(oResumes[i] != null)
				{
					oResumes[i].resume(oOut, sLines);
				}
				if(oDSOs[i] != null)
				{
					DSObj oD = oDSOs[i];
					// sLastPin is updated before emit, so a RecDef sub-record written after its
					// record is named after that record's identifier.
					if(oD.sIdentifier != null)
						sLastPin = oD.sIdentifier;
					oD.emit(oOut, sLines);
				}
				// lines removed by the look functions are not emitted
				if(sLines[i] != null)
				{
					oOut.add(sLines[i]);
					addExtra(oOut, oExtras[i]);
				}
			}
		}

	}


	static void addExtra(ArrayList oOut, ArrayList oExtras) throws Exception
	{
		if(oExtras == null) return;
		for(int i=0, iMax = oExtras.size();i<iMax;i++)
		{
			oOut.add(oExtras.get(i));
		}
	}

	/**
	 * Debug dump for -stk: each record, the sizes of its sub-arrays and text, then the same line
	 * lower-cased as a closing marker. An indent above 30 would throw in the substring.
	 */
	void printStack(DSObj oDSO, boolean bShow) throws Exception
	{
		if(bShow)
			System.out.println(oDSO);
		for(int i=0, iMax=oDSO.oObjs.size();i<iMax;i++)
		{
			DSObj oDSO2 = (DSObj)oDSO.oObjs.get(i);
			System.out.println(oDSO2);
			String sIndent = "                              ".substring(0,oDSO2.nIndent);
			if(oDSO2.oSubLst != null)
			{
				for(int j=0, jMax=oDSO2.oSubLst.size();j<jMax;j++)
				{
					String sType = (String)oDSO2.oSubLst.get(j);
					ArrayList oLst = (ArrayList)oDSO2.oSubs.get(sType);
					System.out.println(sIndent+"  Subs="+sType+" count="+oLst.size());
				}
				if(oDSO2.oText != null)
				{
					System.out.println(sIndent+"  Text="+oDSO2.sTextType+" count="+oDSO2.oText.size());
				}
			}
			printStack(oDSO2, false);
			System.out.println((oDSO2+"").toLowerCase());
		}
		if(bShow)
			System.out.println((oDSO+"").toLowerCase());
	}

	/**
	 * Innermost open block while stacking; null before DSJOB and again after its END.
	 */
	DSObj oCurObj;
	/**
	 * Object beginning on each line, at a BEGIN or text start line, and null elsewhere.
	 */
	DSObj[] oDSOs;
	/**
	 * Resume to write before each line; each line holds at most one, so a later store replaces an
	 * earlier one.
	 */
	Resume[] oResumes;
	/**
	 * BEGIN pushes a block and END pops it, with the stack kept through oCurObj and oPar; lines in
	 * between belong to the innermost block. Raw text is taken line by line until its terminator,
	 * so nothing inside it is parsed as BEGIN or END. Any unexpected nesting, indent or type
	 * throws, naming the offending object.
	 */
	void stackObjs(String[] sLines) throws Exception
	{
		SectType oPrevSubRec = null;
		for(int i = 0, iMax = sLines.length;i<iMax;i++)
		{
			String sLine = sLines[i];
			if(oCurObj != null && oCurObj.oText != null && !oCurObj.bTextEnd)
			{
				oCurObj.oText.add(new Locn(sLines, i));
				oM14.reset(sLine);
				if(oM14.matches())
				{
					oCurObj.bTextEnd = true;
					oCurObj.oTextObj.nEnd = i;
					// The Resume goes on the line after the terminator: into the open sub-record
					// if there is one, else into the record itself.
					if(oCurObj.oSubRec!=null)
						oResumes[i+1]= new Resume(oCurObj.oSubRec, oCurObj.oTextObj, "1");
					else
						oResumes[i+1]=new Resume(oCurObj, oCurObj.oTextObj, "2");
				}
				continue;
			}
			oM10.reset(sLine);
			if(oM10.matches())
			{
				int nIndent = oM10.group(1).length();
				String sOrder = oM10.group(2);
				String sType = oM10.group(5);
				if(sOrder.equals("BEGIN"))
				{
					DSObj oDSO = new DSObj(sType, nIndent, i);
					oDSOs[i] = oDSO;
					if(sType.equals("DSJOB"))
					{
						if(oCurObj != null)
							throw SB.e("Duplicate DSJOB "+oDSO);
						oDSO.oType = getSectType("DSJOB");
					}
					else if(sType.equals("DSRECORD"))
					{
						if(oCurObj == null)
							throw SB.e("Lost DSJOB "+oDSO);
						oCurObj.oObjs.add(oDSO);
						oDSO.oPar = oCurObj; // documents up link for post-processing
						oDSO.oSubs = new HashMap();
						oDSO.oSubLst = new ArrayList();
					}
					else if(sType.equals("DSSUBRECORD"))
					{
						if(oCurObj == null)
							throw SB.e("Lost DSRECORD "+oDSO);
						if(!oCurObj.sType.equals("DSRECORD"))
							throw SB.e("Unexpected sequence "+oDSO);
						// The line before the BEGIN decides the kind; oPrevSubRec carries it to
						// the following records of the same array.
						String sSubRec = classifySUBRECORD(sLines, oDSO, oPrevSubRec);
						oDSO.oType = getSectType("DSSUBRECORD."+sSubRec);
						oPrevSubRec = oDSO.oType;
						oCurObj.oSubRec = oDSO; // set for filling in text etc later
						// Multiple arrays are numbered by the global type count when their first
						// record is stacked. The second CMetaProperty array in the file is keyed
						// CMetaProperty.2 and named DSSUBRECORD.CMetaProperty.2, and its later
						// records rebuild the same key.
						if(oDSO.oType.is(ktMultiple))
						{
							if(oDSO.bFirstSub)
							{
								oDSO.oType.nCount++;
								if(oDSO.oType.nCount>1)
									sSubRec = sSubRec+"."+oDSO.oType.nCount;
							}
							else
							{
								if(oDSO.oType.nCount > 1)
									sSubRec = sSubRec+"."+oDSO.oType.nCount;
							}
							oDSO.sMultName = "DSSUBRECORD."+sSubRec;
						}
						ArrayList oLst = null;
						// we need to cluster the SUBRECORDS together within the OBJECT context
						if(oDSO.bFirstSub)
						{
							// A first record whose key already exists throws, so a record holds at
							// most one array of each key.
							oLst = (ArrayList)oCurObj.oSubs.get(sSubRec);
							if(oLst != null)
								throw SB.e("Unexpected resumption "+oDSO);
							oLst = new ArrayList();
							oCurObj.oSubs.put(sSubRec, oLst);
							oCurObj.oSubLst.add(sSubRec);
						}
						else
						{
							oLst = (ArrayList)oCurObj.oSubs.get(sSubRec);
							if(oLst == null)
								throw SB.e("Lost Sub-arrays "
									+oDSO +" this="+sSubRec+" prev="+oPrevSubRec.sName);
							// The record joining as the list's second element is flagged for the
							// REPEAT header.
							if(oLst.size() == 1)
								oDSO.bSecondSub = true;
						}

						oLst.add(oDSO);
					}
					else if(sType.equals("DSROUTINES"))
					{
						oDSO.oType = getSectType("DSROUTINES");
					}
					else
						throw SB.e("Unexpected Type "+oDSO);
					// DSJOB gets a null parent, which ends the pop chain at its END.
					oDSO.oPar = oCurObj;
					// Remembers where this child starts, for the skip block the parent builds at
					// the child's END.
					if(oCurObj != null)
						oCurObj.nBlkBegin = i;
					oCurObj = oDSO;
				}
				else
				{
					if(oCurObj == null) throw SB.e("This cannot happen");
					if(nIndent != oCurObj.nIndent)
						throw SB.e("Bad indent. have="+nIndent+" expect="+oCurObj.nIndent);
					oCurObj.nEnd = i;
					if(sType.equals("DSRECORD"))
					{
						// A record's type is known only at END, after its OLEType line is found.
						// Until then oType is null, which lets text sections open inside the
						// record.
						classifyRECORD(sLines, oCurObj);
						oCurObj.oType = getSectType("DSRECORD."+oCurObj.sSubType);
						if(oCurObj.oType.oType != null)
						{
							// If typeAnnotation returns DSRECORD.Annotation.TopDesc!Identifier=X,
							// the type becomes TopDesc and sParmData becomes Identifier=X.
							String sAltData = oCurObj.oType.oType.type(new Locn(sLines, oCurObj.nBegin));
							String[] sParts = sAltData.split("!");
							String sAltKey = sParts[0];
							if(sParts.length > 1)
								oCurObj.sParmData = sParts[1];
							oCurObj.oType = (SectType)oTypes.get(sAltKey);
							if(oCurObj.oType == null)
								throw SB.e("Lost calculated key "+sAltKey+" at line "+i);
						}
					}
					DSObj oThisObj = oCurObj;
					oCurObj = oCurObj.oPar; // pop off current object
					if(oCurObj != null)
					{
						// The closed child may have been the open sub-record, so text after it
						// belongs to this object again.
						oCurObj.oSubRec = null;
						// record the child's line range as a skip block of the parent,
						// merging it with an adjoining previous block
						if(oCurObj.oBlks == null)
							oCurObj.oBlks = new ArrayList();
						oCurObj.nBlkEnd = i;
						SkipBlk oSkpBlk = new SkipBlk(oCurObj.nBlkBegin, oCurObj.nBlkEnd, oThisObj);
						if(oCurObj.oBlks.size() > 0)
						{
							SkipBlk oPrev = (SkipBlk)oCurObj.oBlks.get(oCurObj.oBlks.size()-1);
							// Blocks 10:20 and 21:30 merge into 10:30, while 10:20 and 22:30 stay
							// apart.
							if(oPrev.nEnd+1 == oSkpBlk.nStart)
							{
								oPrev.nEnd = oSkpBlk.nEnd;
								oSkpBlk = null;
							}
						}
						if(oSkpBlk != null)
							oCurObj.oBlks.add(oSkpBlk);
					}
				}

			}
			else
			{
				if(oCurObj == null)
					throw SB.e("Bad start at "+i+" "+sLine);
				oM13.reset(sLine);
				if(oM13.matches())
				{
					log("Match "+sLine +" CurObj="+oCurObj + " Type="+oCurObj.oType);
				}
				// Text blocks are recognised only outside repeat sub-records; inside one, a
				// =+=+=+= line stays an ordinary line.
				if(oM13.matches()
					&&(oCurObj.oType == null || (oCurObj.oType!= null && !oCurObj.oType.is(ktRepeat))))
				{
					int nIndent = oM13.group(1).length();
					String sType = oM13.group(2);
					DSObj oDSO = new DSObj(sType, nIndent, i);
					oDSO.oType = getSectType(sType);
					oDSOs[i] = oDSO;
					// we need some new text
					if(oCurObj.sType.equals("DSRECORD")
						||oCurObj.sType.equals("DSSUBRECORD"))
					{
						if(oCurObj.oText != null)
							throw SB.e("Unexpected multiple texts at"
								+ i+" line="+sLine+" DSO="+oCurObj);
						oCurObj.oText = new ArrayList();
						oCurObj.oTextObj = oDSO; // mark that this is a 'Text' - to be counted once in case of rep's
						oDSO.oPar = oCurObj;
					}
					if(oCurObj.oText == null)
						throw SB.e("Unexpected sequence for raw text at "+i +" line="+sLine+" "+oCurObj);
					oCurObj.oText.add(new Locn(sLines, i));
					oCurObj.sTextType = oM13.group(2);
				}
			}
		}
		// Unbalanced BEGIN/END input leaves a block open and throws here.
		if(oCurObj != null)
			throw SB.e("Lingering Obj:"+oCurObj);
	}

	SectType getSectType(String sStr) throws Exception
	{
		SectType oType = (SectType)oTypes.get(sStr);
		if(oType == null)
			throw SB.e("Lost SectType "+sStr);
		return oType;
	}

	/**
	 * Takes the first quoted OLEType line inside the record as its subtype; a record without one
	 * throws.
	 */
	void classifyRECORD(String[] sLines, DSObj oDSO) throws Exception
	{
		for(int i = oDSO.nBegin, iMax=oDSO.nEnd;i<iMax;i++)
		{
			String sLine = sLines[i];
			oM11.reset(sLine);
			if(oM11.matches())
			{
				String sVerb = oM11.group(2);
				String sAdj= oM11.group(3);
				if(sVerb.equals("OLEType"))
				{
					oDSO.sSubType = sAdj;
					return;
				}
			}
		}
		throw SB.e("Cannot classify "+oDSO);
	}

	/**
	 * If the previous line ends another sub-record, this record continues that array and takes its
	 * kind from oPrevSubRec. Otherwise the previous line must be one of the listed keys with a
	 * quoted kind, and a new array starts. Columns "COutputColumn" yields the kind RecDef.Output.
	 */
	String classifySUBRECORD(String[] sLines, DSObj oDSO, SectType oPrevSubRec)
		throws Exception
	{
		String sPrevLine = sLines[oDSO.nBegin-1];
		String sSubRec = null;
		oM12.reset(sPrevLine);
		if(oM12.matches())
		{
			if(oPrevSubRec == null)
				throw SB.e("Lost context "+oDSO);
			sSubRec = oPrevSubRec.sName.substring("DSSUBRECORD.".length());
		}
		else
		{
			oM11.reset(sPrevLine);
			if(oM11.matches())
			{
				String sVerb = oM11.group(2);
				String sAdj= oM11.group(3);
				if(sVerb.equals("MetaBag")) sSubRec = sAdj;
				if(sVerb.equals("Parameters")) sSubRec = sAdj;
				if(sVerb.equals("Properties")) sSubRec = sAdj;
				if(sVerb.equals("Columns")) sSubRec = sAdj;
				if(sVerb.equals("Dependencies")) sSubRec = sAdj;
				if(sVerb.equals("StageVars")) sSubRec = sAdj;
				if(sVerb.equals("Arguments")) sSubRec = sAdj;
			}
			if(sSubRec == null)
				throw SB.e("Cannot classify "+oDSO+" PrevLine="+sPrevLine);
			oDSO.bFirstSub = true; // notifies we're the 1st of a 'sub-array'
			if(sSubRec.equals("COutputColumn"))
			{
				sSubRec = "RecDef.Output";
			}
		}
		oDSO.sSubType = sSubRec;
		return sSubRec;
	}

	/**
	 * Scans forward from the location for the first quoted line with this key; reaching an
	 * indented END line first throws. With bKeyPref the result is key=value, e.g. Identifier=X.
	 */
	String findValue(Locn oLocn, String sKey, boolean bKeyPref) throws Exception
	{
		for(int i=oLocn.nAt, iMax=oLocn.sLines.length;i<iMax;i++)
		{
			String sLine = oLocn.sLines[i];
			if(sLine.matches(" +END [^\r]+$"))
				throw SB.e("Did not find "+sKey+" in "+oLocn);
			oM30.reset(sLine);
			if(oM30.matches())
				if(oM30.group(2).equals(sKey))
					return (bKeyPref?sKey+"=":"")+oM30.group(3);
		}
		throw SB.e("Should not happen");
	}

	/**
	 * Only tests whether a quoted line with this key lies in the object's range; noDupAdd relies
	 * on null versus non-null. The key is used as a regular expression as given.
	 */
	String findValue(Line oL, String sKey) throws Exception
	{
		Matcher oM = Pattern.compile("^ +"+sKey+" +\"([^\"])*\"$").matcher("");
		for(int i=oL.oDSO.nBegin, iMax=oL.oDSO.nEnd;i<iMax;i++)
		{
			String sLine = oL.sLines[i];
			oM.reset(sLine);
			if(oM.matches())
				return oM.group(1);
		}
		return null;
	}

	// strips the surrounding quotes from a literal
	String delit(String sStr) throws Exception
	{
		if(sStr == null)
			return null;
		if(sStr.startsWith("\"") && sStr.endsWith("\""))
			return sStr.substring(1, sStr.length()-1);
		throw SB.e("Bad literal "+sStr);
	}

 	/**
 	 * Scans from the record's BEGIN. Whichever comes first decides the type: a raw AnnotationText
 	 * block gives History, a quoted AnnotationText gives TopDesc, and AnnotationType 1 or 2 gives
 	 * LeftDesc. The record identifier follows ! as parameter data and ends up after the emitted
 	 * header name.
 	 */
 	public String typeAnnotation(Locn oLocn) throws Exception
 	{
 		String sID = findValue(oLocn, "Identifier", true);
 		for(int i=oLocn.nAt, iMax=oLocn.sLines.length;i<iMax;i++)
 		{
 			String sLine = oLocn.sLines[i];
 			if(sLine.matches(" +END [^\r]+$"))
 				throw SB.e("Did not match Annotation Type"+oLocn+" fail="+sLine);
 			if(sLine.matches(" +AnnotationText =\\+=\\+=\\+=$"))
 				return "DSRECORD.Annotation.History!"+sID;
 			if(sLine.matches(" +AnnotationText \"[^\"]+\"$"))
 				return "DSRECORD.Annotation.TopDesc!"+sID;
 			if(sLine.matches(" +AnnotationType \"[12]\"$"))
 				return "DSRECORD.Annotation.LeftDesc!"+sID;
 		}
 		throw SB.e("Should not happen");
 	}

 	/**
 	 * Every quoted key of the first column record gets a marker in front of the key through
 	 * SB.REPL. The default is ${rep.null=skip}, derivation and source-column keys get ${make}, and
 	 * Name gets ${make} under -cust or a saveAs marker otherwise. The Name line also triggers
 	 * gatherVariations.
 	 */
 	public String lookRecDefOutput(Line oL) throws Exception
 	{
 		String sRep = "${rep.null=skip}";
 		if(oL.sNoun.equals("Name"))
 		{
 			sLastName = delit(oL.sRest); // this is the source Name FIELD and not stage !!
 			sRep = (oJob.bCustom ? "${make}" : "${rep.saveAs=ThisFldName}");
 			gatherVariations(oL);
 		}
 		if(oL.sNoun.equals("Derivation")) sRep = "${make}";
 		if(oL.sNoun.equals("ParsedDerivation")) sRep = "${make}";
 		if(oL.sNoun.equals("SourceColumn"))
 		{
 			sRep = "${make}";
 		}
 		return SB.REPL(oL.sLine, oL.sNoun,sRep+oL.sNoun);
 	}
 	void gatherVariations(Line oL) throws Exception
 	{
 		HashMap oHaves = new HashMap();
 		if(oL.oReps == null)
 			throw SB.e("Expected oReps at "+oL.sLine +" at="+oL.nAt);
 		// Every line of the first record except BEGIN must be a quoted key line, or this throws.
 		for(int i=oL.oDSO.nBegin+1, iMax = oL.oDSO.nEnd;i<iMax;i++)
 		{
 			String sLine = oL.sLines[i];
 	 		oM15.reset(sLine);
 			if(!oM15.matches())
 				throw SB.e("Bad match at="+i+" line="+sLine);
 			oHaves.put(oM15.group(2), i+"");
 		}
 		for(int j=0, jMax=oL.oReps.length;j<jMax;j++)
 		{
 			DSObj oDSO = oL.oReps[j];
 			String sLastNoun = null;
 			boolean bSkip = false;
 			for(int i=oDSO.nBegin+1, iMax=oDSO.nEnd;i<iMax;i++)
			{
 				String sLine = oL.sLines[i];
 				oM15.reset(sLine);
 				if(!oM15.matches())
 				{
 					// A raw text start line switches skipping on, so its body and terminator are
 					// tolerated until the next quoted line.
 					if(sLine.indexOf("=+=+=+=") > 0)
 						bSkip = true;
 					if(!bSkip)
 						throw SB.e("Bad match(2) at="+i+" line="+sLine);
 				}
 				else
 				{
 					bSkip = false;
 					String sNoun = oM15.group(2);
 					if(oHaves.get(sNoun) == null)
 					{
 						String sPrevLine = (String)oHaves.get(sLastNoun);
 						log("Need to add "+sNoun+" at="+i+" to "+sLastNoun+" prev="+sPrevLine);
 						// A missing key with no known key before it, such as the first key of a
 						// record, cannot be placed and throws.
 						if(sPrevLine == null)
	 						throw SB.e("Missed PrevLine for "+sNoun+" at="+i);
 						String sNewLine = SB.REPL(sLine, sNoun, "${rep.null=skip,opt=y}"+sNoun);
 						int nPrevLine = Integer.parseInt(sPrevLine);
 						int nIX = nPrevLine;
 						// negative line numbers mark nouns that were added as extras
 						if(nPrevLine > 0)
 						{
 							if(oExtras[nPrevLine] == null)
	 							oExtras[nPrevLine] = new ArrayList();
 							oExtras[nPrevLine].add(sNewLine);
 						}
 						else
 						{
	 						nIX = 0-nPrevLine;
	 						oExtras[0-nPrevLine].add(sNewLine);
 						}
 						oHaves.put(sNoun, "-"+nIX);
 					}
 					sLastNoun = sNoun;
 				}
 			}
 		}
 	}

 	/**
 	 * Shared fallback of the link and stage look functions. It tags link keys with ${note} and
 	 * stores the unquoted Identifier and pin values on the object, where emitStack selection and
 	 * key-field naming read them.
 	 */
 	public String lookPinsAndPartners(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("Partner"))
			return oL.sPref+"${note}"+oL.sNoun+" "+oL.sRest;
		else if(oL.sNoun.equals("RecordSet"))
			return oL.sPref+"${note}"+oL.sNoun+" "+oL.sRest;
		else if(oL.sNoun.equals("Identifier"))
		{
			oL.oDSO.sIdentifier = oL.sRest.substring(1,oL.sRest.length()-1);
			return oL.sPref+"${note}"+oL.sNoun+" "+oL.sRest;
		}
		else if(oL.sNoun.equals("InputPins"))
		{
			if(oL.oDSO.oInPins == null)
				oL.oDSO.oInPins = new ArrayList();
			oL.oDSO.oInPins.add(oL.sRest.substring(1,oL.sRest.length()-1));
			return oL.sPref+"${note}"+oL.sNoun+" "+oL.sRest;
		}
		else if(oL.sNoun.equals("OutputPins"))
		{
			if(oL.oDSO.oOutPins == null)
				oL.oDSO.oOutPins = new ArrayList();
			oL.oDSO.oOutPins.add(oL.sRest.substring(1,oL.sRest.length()-1));
			return oL.sPref+"${note}"+oL.sNoun+" "+oL.sRest;
		}
 		return oL.sLine;
 	}

 	/**
 	 * The job identifier becomes the STEPNAME token.
 	 */
 	public String lookDSJOB(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("Identifier"))
		{
			return oL.sPref+oL.sNoun+" \"${tok.STEPNAME}\"";
		}
		return oL.sLine;
 	}
 	/**
 	 * Job name, description and category become tokens, and the before-subroutine line is tagged
 	 * ${task}.
 	 */
 	public String lookCJobDefn(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("Name"))
			return oL.sPref+oL.sNoun+" \"${tok.STEPNAME}\"";
		else if(oL.sNoun.equals("Description"))
			return oL.sPref+oL.sNoun+" \"${tok.STEPDESC}\"";
		else if(oL.sNoun.equals("Category"))
			return oL.sPref+oL.sNoun+" \"${tok.JOBCAT}\"";
		else if(oL.sNoun.equals("BeforeSubr"))
			return oL.sPref+"${task}"+oL.sNoun+" "+oL.sRest;
		return oL.sLine;
 	}

 	/**
 	 * Keeps the stage name as sLinkName and tags it ${task.2}; other keys go through
 	 * lookPinsAndPartners.
 	 */
 	public String lookCSeqFileStage(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("Name"))
		{
			oL.oDSO.sLinkName = delit(oL.sRest);
			return oL.sPref+"${task.2}"+oL.sNoun+" "+oL.sRest;
		}
		return lookPinsAndPartners(oL);
 	}

 	public String lookCRecord(Line oL) throws Exception
 	{
		return lookPinsAndPartners(oL);
 	}
 	public String lookCTransformerStage(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("StageVars"))
			return oL.sPref+"${task.null=skip}"+oL.sNoun+" "+oL.sRest;
		return lookPinsAndPartners(oL);
 	}

 	/**
 	 * Stage-variable definition keys get ${task.1}, Description gets ${task}, and any other key is
 	 * unchanged.
 	 */
 	public String lookCStageVar(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Name"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("Expression"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("SqlType"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("ParsedExpression"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("SourceColumn"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("Precision"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("ColScale"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("Description"))
			return oL.sPref+"${task}"+oL.sNoun+" "+oL.sRest;
		return oL.sLine;
 	}

 	public String lookCTrxInput(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("Name"))
		{
			oL.oDSO.sLinkName = delit(oL.sRest);
			return oL.sPref+"${task.2}"+oL.sNoun+" "+oL.sRest;
		}
		return lookPinsAndPartners(oL);
 	}
 	/**
 	 * Besides the name, the constraint and source-column keys are tagged ${task.null=skip}.
 	 */
 	public String lookCTrxOutput(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("Name"))
		{
			oL.oDSO.sLinkName = delit(oL.sRest);
			return oL.sPref+"${task.2}"+oL.sNoun+" "+oL.sRest;
		}
 		// many properties
 		if(oL.sNoun.equals("Constraint"))
 			return oL.sPref+"${task.null=skip}"+oL.sNoun+" "+oL.sRest;
 		if(oL.sNoun.equals("ParsedConstraint"))
 			return oL.sPref+"${task.null=skip}"+oL.sNoun+" "+oL.sRest;
 		if(oL.sNoun.equals("SourceColumns"))
 			return oL.sPref+"${task.null=skip}"+oL.sNoun+" "+oL.sRest;
		return lookPinsAndPartners(oL);
 	}

 	/**
 	 * FileName is tagged ${task.1}, and the link name is kept as sLinkName and tagged ${task.2}.
 	 */
 	public String lookCSeqOutput(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("FileName"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("Name"))
		{
			oL.oDSO.sLinkName = delit(oL.sRest);
			return oL.sPref+"${task.2}"+oL.sNoun+" "+oL.sRest;
		}
		return lookPinsAndPartners(oL);
 	}

 	public String lookCSeqInput(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("FileName"))
			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
		if(oL.sNoun.equals("Name"))
		{
			oL.oDSO.sLinkName = delit(oL.sRest);
			return oL.sPref+"${task.2}"+oL.sNoun+" "+oL.sRest;
		}
		return lookPinsAndPartners(oL);
 	}

 	/**
 	 * Every parameter default is replaced by the literal $PROJDEF.
 	 */
 	public String lookCParameters(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("Default"))
		{
			return oL.sPref+oL.sNoun+" "+"\"$PROJDEF\"";
		}
		return oL.sLine;
 	}

 	/**
 	 * The Name line stores the property name both in the shared field and on the sub-record, for
 	 * lookValueCode. An IdentList Value becomes the STEPFILELIST token unless -cust is given. A
 	 * Value line relies on a Name line having come before it.
 	 */
 	public String lookCMetaProperty(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Name"))
 		{
 			sPrevProp = oL.sRest.substring(1, oL.sRest.length()-1);
 			oL.oDSO.sValueType = oL.sRest.substring(1, oL.sRest.length()-1);
 		}
 		if(oL.sNoun.equals("Value"))
 		{
 			if(sPrevProp.equals("IdentList"))
 				if(oJob.bCustom)
 	 	 			return oL.sLine;
 	 	 		else
 	 	 			return oL.sPref+oL.sNoun+" \"${tok.STEPFILELIST}\"";
 		}
 		return oL.sLine;
 	}

 	/**
 	 * Marks the stage layout lists only under -cust or after a JobControlCode text was looked at,
 	 * which depends on that text's record being visited first.
 	 */
 	public String lookCContainerView(Line oL) throws Exception
 	{
 		if(bIsJobSeqJob || oJob.bCustom)
 		{
 	 		if(oL.sNoun.equals("StageList"))
 	 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 	 		if(oL.sNoun.equals("StageXPos"))
 	 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 	 		if(oL.sNoun.equals("StageYPos"))
 	 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 	 		if(oL.sNoun.equals("StageTypes"))
 	 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 	 		if(oL.sNoun.equals("StageXSize"))
 	 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 	 		if(oL.sNoun.equals("StageYSize"))
 	 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		}
 		return oL.sLine;
 	}

 	public String lookCAnnotation(Line oL) throws Exception
 	{
		if(oL.sNoun.equals("AnnotationText"))
		{
			return oL.sPref+oL.sNoun+" \"${tok.STEPNAME}\"";
		}
		return oL.sLine;
 	}

 	/**
 	 * Activity identity keys get ${task.1}, and pin lists get ${task}.
 	 */
 	public String lookCJSJobActivity(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Identifier"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		else if(oL.sNoun.equals("Jobname"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		else if(oL.sNoun.equals("Name"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		else if(oL.sNoun.equals("InputPins"))
 			return oL.sPref+"${task}"+oL.sNoun+" "+oL.sRest;
 		else if(oL.sNoun.equals("OutputPins"))
 			return oL.sPref+"${task}"+oL.sNoun+" "+oL.sRest;
 		return oL.sLine;
 	}

 	public String lookCJSActivityInput(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Identifier"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		else if(oL.sNoun.equals("Name"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		else if(oL.sNoun.equals("Partner"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		return oL.sLine;
 	}
 	public String lookCJSActivityOutput(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Identifier"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		else if(oL.sNoun.equals("Name"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		else if(oL.sNoun.equals("Partner"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		return oL.sLine;
 	}
 	public String lookCJobDepend(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Name"))
 			return oL.sPref+"${task.1}"+oL.sNoun+" "+oL.sRest;
 		return oL.sLine;
 	}
	/**
	 * Runs from the parent record's pass over column lines. It remembers each field name, and for
	 * KeyPosition "1" it records Identifier.FieldName (e.g. X.F) against the parent. The parent's
	 * Identifier line must precede its column sub-records, or this throws.
	 */
	public String peekRecDefOutput(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Name"))
 			sLastName = delit(oL.sRest); // the RecDef.Output field name, not the stage name
		if(oL.sNoun.equals("KeyPosition"))
	 	{
	 		String sValue = delit(oL.sRest);
	 		if(sValue.equals("1"))
	 		{
	 			if(oL.oDSO.sIdentifier == null)
		 			throw SB.e("Expected Identifier to be defined "+oL.oDSO);
	 			oKeyFlds.put(oL.oDSO.sIdentifier+"."+sLastName, oL.oDSO);
	 		}
	 	}
	 	return oL.sLine;
 	}

 	HashMap oKeyFlds = new HashMap();

 	/**
 	 * Fuller rewrite of column keys: each listed key gets ${rep}, ${rep.null=skip} or ${make}. For
 	 * PxCFF stages, TableDef, ColumnReference and Usage lines are appended unless the column
 	 * already has them. The stage type comes from s60CurStageType, set by lookCCustomStage.
 	 */
 	public String lookRecDefOutputx(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Name"))
 		{
 			sLastName = delit(oL.sRest);
 			if(oJob.bCustom)
 	 			return SB.REPL(oL.sLine, oL.sNoun, "${make}"+oL.sNoun);
 	 		else
 	 			return SB.REPL(oL.sLine, oL.sNoun, "${rep.dropPref=Slsout_,saveAs=ThisFldName}"+oL.sNoun);
		}
		if(oL.sNoun.equals("Description"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep}"+oL.sNoun);
		if(oL.sNoun.equals("Precision"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep}"+oL.sNoun);
		if(oL.sNoun.equals("Scale"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep}"+oL.sNoun);
		if(oL.sNoun.equals("SortKey"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep.null=skip}"+oL.sNoun);
		if(oL.sNoun.equals("SortType"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep.null=skip}"+oL.sNoun);
		if(oL.sNoun.equals("NativeType"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep}"+oL.sNoun);
 		if(oL.sNoun.equals("DisplaySize"))
 		{
 			String sStr = SB.REPL(oL.sLine,oL.sNoun, "${rep}"+oL.sNoun);
 			if("PxCFF".equals(s60CurStageType))
			{
 					sStr += noDupAdd(oL, "TableDef", "\r\n         ${rep.null=skip,plus=y}TableDef \"PLI\\SLS_REC\\SLS_REC\"");
			}
			return sStr;
 		}
 		if(oL.sNoun.equals("PadChar"))
 		{
 			String sStr = SB.REPL(oL.sLine,oL.sNoun, "${rep}"+oL.sNoun);
 			if("PxCFF".equals(s60CurStageType))
			{
 					sStr += noDupAdd(oL, "ColumnReference", "\r\n         ${rep.null=skip,plus=y}ColumnReference \"XXXXX\"");
			}
			return sStr;
 		}
		if(oL.sNoun.equals("SignIndicator"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep.null=skip}"+oL.sNoun);
		if(oL.sNoun.equals("SortingOrder"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep.null=skip}"+oL.sNoun);
		if(oL.sNoun.equals("SyncIndicator"))
 		{
 			String sStr = SB.REPL(oL.sLine, oL.sNoun, "${rep.null=skip}"+oL.sNoun);
 			if("PxCFF".equals(s60CurStageType))
 	 			sStr += "\r\n         ${rep.showIf=(COMP)|(COMP-3),plus=y}Usage \"xxxx\"";
 			return sStr;
		}
 		if(oL.sNoun.equals("Derivation"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${make}"+oL.sNoun);
 		if(oL.sNoun.equals("ParsedDerivation"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${make}"+oL.sNoun);
		if(oL.sNoun.equals("SourceColumn"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${make}"+oL.sNoun);
 		if(oL.sNoun.equals("SqlType"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep}"+oL.sNoun);
 		if(oL.sNoun.equals("AllowCRLF"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep.null=skip}"+oL.sNoun);
 		if(oL.sNoun.equals("TableDef"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep.null=skip}"+oL.sNoun);
 		if(oL.sNoun.equals("Usage"))
 			return SB.REPL(oL.sLine, oL.sNoun, "${rep.showIf=(COMP)|(COMP-3)}"+oL.sNoun);
 		if(oL.sNoun.equals("KeyPosition"))
 		{
 			String sValue = delit(oL.sRest);
 			if(sValue.equals("1"))
 				log("KeyPosition "+oL.sLine+" "+oL.sRest+" LastName="+sLastName+" peekName="+oL.oDSO.peekName());
 			return SB.REPL(oL.sLine,oL.sNoun, "${rep}"+oL.sNoun);
 		}
		if("PxCFF".equals(s60CurStageType))
 		{
			if(oL.sNoun.equals("PadNulls"))
				return SB.REPL(oL.sLine,oL.sNoun, "${rep.null=skip}"+oL.sNoun);
			if(oL.sNoun.equals("ExtendedPrecision"))
				return SB.REPL(oL.sLine,oL.sNoun, "${rep.null=skip}"+oL.sNoun);
 		}
		// With prefix Agg, a Group line is followed by optional SourceColumn and Transform lines.
		if("Agg".equals(oJob.sOLEPref) && oL.sNoun.equals("Group"))
		{
			return oL.sPref+"${rep}"+oL.sNoun+" "+oL.sRest
				+"\r\n"+oL.sPref+"${rep.null=skip}SourceColumn \"col\""
				+"\r\n"+oL.sPref+"${rep.null=skip}Transform \"sum\"";
		}
		if(oL.sNoun.equals("Group"))
			return SB.REPL(oL.sLine,oL.sNoun, "${rep.null=skip}"+oL.sNoun);
		if(oL.sNoun.equals("APTFieldProp"))
			return SB.REPL(oL.sLine,oL.sNoun, "${rep.null=skip}"+oL.sNoun);
		if(oL.sNoun.equals("ColumnReference"))
		{
			if(!oJob.bCustom)
	 			return oL.sPref+oL.sNoun+" "+"\"${tok.ThisFldName}\"";
			else
	 			return SB.REPL(oL.sLine,oL.sNoun, "${rep.null=skip}"+oL.sNoun);
 		}
 		return oL.sLine;
 	}

 	/**
 	 * Returns the addition only when the object has no quoted line for the key, otherwise an empty
 	 * string.
 	 */
 	String noDupAdd(Line oL, String sKey, String sStr) throws Exception
 	{
 		if(findValue(oL, sKey) != null)
 			return "";
 		return sStr;
 	}

 	/**
 	 * On the stage Name it looks ahead for StageType. Sort and AGGREGATOR stages get the
 	 * SortStageName token and bump n60Stage, while any other stage resets it to 0 and keeps its
 	 * name with ${note}. The sequence other, sort, AGGREGATOR gives 0, 1, 2.
 	 */
 	public String lookCCustomStage(Line oL) throws Exception
 	{
 		if(oL.sNoun.equals("Name"))
 		{
			s60LastName = oL.sRest.substring(1, oL.sRest.length()-1);
			Locn oLocn = new Locn(oL.sLines, oL.nAt);
			String sStageType = findValue(oLocn, "StageType", false);
			s60CurStageType = sStageType;
			if(sStageType.equals("sort")
				||sStageType.equals("AGGREGATOR"))
			{
				s60CurStage = null;
				n60Stage++;
				return oL.sPref
					+ oL.sNoun+" \"${tok.SortStageName}\"";
			}
			log("Doing StageType "+sStageType+" at "+oL.nAt);
			n60Stage = 0;
			oL.oDSO.sLinkName = delit(oL.sRest);
			return oL.sPref+"${note}"+oL.sNoun+" "+oL.sRest;
 		}
 		else
 			return lookPinsAndPartners(oL);
 	}

 	/**
 	 * With n60Stage 0 the input Name is kept and tagged ${task.2}; 1 gives the SortInput token and
 	 * 2 the 2ImportDSN token. A value above 2 throws ArrayIndexOutOfBoundsException.
 	 */
 	public String lookCCustomInput(Line oL) throws Exception
 	{
 		if(s60CurStage == null)
 		{
 	 		String[] ss = {null, "SortInput", "2ImportDSN"};
 	 		String sStage = ss[n60Stage];
 	 		if(oL.sNoun.equals("Name"))
 	 		{
 	 			if(sStage == null)
 		 			return oL.sPref+"${task.2}"+oL.sNoun+" "+oL.sRest;
 	 			else
 	 				return oL.sPref+oL.sNoun+" \"${tok."+sStage+"}\"";
 	 		}
 		}
 		else
 		{
 	 		if(oL.sNoun.equals("Name"))
 	 		{
 	 			oL.oDSO.sLinkName = delit(oL.sRest);
 	 			return oL.sPref+oL.sNoun+" \"${tok."+s60CurStage+"}\"";
 	 		}
 		}
 		return lookPinsAndPartners(oL);
 	}

 	/**
 	 * Without -cust the output Name follows the same table as inputs, with SortOutput and
 	 * ImportDSN tokens; with -cust it is kept and tagged ${note}. Either way the name is stored as
 	 * sLinkName.
 	 */
 	public String lookCCustomOutput(Line oL) throws Exception
 	{
 		if(!oJob.bCustom)
 		{
			// Index 0 keeps the output name with a task prefix, as in lookCCustomInput.
			String[] ss = {null, "SortOutput", "ImportDSN"};
			String sStage = ss[n60Stage];
			if(oL.sNoun.equals("Name"))
			{
				oL.oDSO.sLinkName = delit(oL.sRest);
				if(sStage == null)
					return oL.sPref+"${task.2}"+oL.sNoun+" "+oL.sRest;
				return oL.sPref+oL.sNoun+" \"${tok."+sStage+"}\"";
			}
 		}
		else if(oL.sNoun.equals("Name"))
		{
			oL.oDSO.sLinkName = delit(oL.sRest);
			return oL.sPref+"${note}"+oL.sNoun+" "+oL.sRest;
		}
 		return lookPinsAndPartners(oL);
 	}

 	/**
 	 * Tracks the current property name and rewrites its Value. For a PxSequentialFile file value,
 	 * the text from #$DIR up to \(2) becomes a COPY token. So "#$DIR_WORK#/Cpy1File.txt\(2)"
 	 * becomes "${tok.COPY_OUT1}\(2)", keeping the opening quote and the tail.
 	 */
 	public String lookCCustomProperty(Line oL) throws Exception
 	{
 		String sLine = oL.sLine;
 		if(oL.sNoun.equals("Name"))
 		{
 			s60CurProp = oL.sRest.substring(1, oL.sRest.length()-1);
 		}

 		if(oL.sNoun.equals("Value"))
 		{
 			if("filename".equals(s60CurProp))
 			{
 				String sTok = "ImportFQN";
 				log("LastName="+s60LastName);
 				if(s60LastName != null && s60LastName.startsWith("SORTOUT"))
 					sTok = "ExportFQN";
 				return oL.sPref+oL.sNoun+" \"#$DIR_WORK#/${tok."+sTok+"}\"";
 			}
			if("byteorder".equals(s60CurProp))
				return oL.sPref+oL.sNoun+" \"little_endian\"";
			if("SORTSPEC".equals(s60CurProp))
				return oL.sPref+oL.sNoun+" \"${tok.SortSpec}\"";
			if(s60CurStageType != null
				&& s60CurStageType.equals("PxSequentialFile"))
				if("file".equals(s60CurProp.trim()))
				{
					int nIX1 = oL.sRest.indexOf("#$DIR");
					int nIX2 = oL.sRest.indexOf("\\(2)", nIX1);
					String sTok = "COPY_IN";
					if(oL.sRest.indexOf("Cpy1File") > 0)
						sTok = "COPY_OUT1";
					if(oL.sRest.indexOf("Cpy2File") > 0)
						sTok = "COPY_OUT2";
					System.out.println("VALUE:"+sLine+" rest="+oL.sRest+" nIX1="+nIX1+" nIX2="+nIX2);
					String sStr = oL.sRest.substring(0,nIX1)+"${tok."+sTok+"}"+oL.sRest.substring(nIX2);
					return oL.sPref+oL.sNoun+" "+sStr;
				}
 		}
 		return sLine;
 	}

 	/**
 	 * A line-by-line state machine over raw code. export, import or transform picks the function,
 	 * and ( opens a Replaced section. keep opens a KeepReplaced section that closes at the next
 	 * line ending with ;. ) resumes OrchestrateCode with a Records call placed before it.
 	 */
 	public String lookOrchestrateCode(Line oL) throws Exception
 	{
 		String sLine = oL.sLine;
 		if(sLine.equals("export"))
 		{
 			s70CurFunc = "Export";
 			s70CurSect = "OrchestrateCode"+s70CurFunc;
 			return sLine;
 		}
 		if(sLine.equals("import"))
 		{
 			s70CurFunc = "Import";
 			s70CurSect = "OrchestrateCode"+s70CurFunc;
 			return sLine;
 		}
 		if(sLine.equals("transform"))
 		{
 			s70CurFunc = "Transform";
 			s70CurSect = "OrchestrateCode"+s70CurFunc;
 			return sLine;
 		}
 		if(sLine.equals("("))
 		{
 			return sLine+"\r\n*----- Name="+s70CurSect+"Replaced";
 		}
 		if(sLine.equals("keep"))
 		{
 			b70InKeep = true;
 			return sLine+"\r\n*----- Name="+s70CurSect+"KeepReplaced";
 		}
 		if(b70InKeep)
 		{
 			if(sLine.endsWith(";"))
 			{
 				b70InKeep = false;
 	 			return sLine+"\r\n*----- Resume=OrchestrateCode"
 	 				+"\r\n"+"${call."+s70CurSect+"KeepRecords}";
 			}
 		}
 		if(sLine.equals(")"))
 		{
 			return "*----- Resume=OrchestrateCode"
 				+"\r\n"+"${call."+s70CurSect+"Records}\r\n"
 				+sLine;
 		}
 		// In an import section, record_length=80 becomes record_length=${tok.ImportLRECL}.
 		if(sLine.indexOf("record_length") >= 0)
 		{
 			sLine = sLine.replaceFirst("record_length=[0-9]+","record_length=\\${tok."+s70CurFunc+"LRECL}");
 		}
 		// '-file './vF/xx_out1.ds''
 		if(sLine.startsWith("-file"))
 		{
 			return "-file '${tok."+s70CurFunc+"FileName}'";
 		}
 		if(sLine.startsWith("-name"))
 		{
 			if(s70CurFunc.equals("Transform"))
 				return "-name 'V7S2_${tok.STEPNAME}_Pad'";
 		}
 		// '[ident('cpy1'); jobmon_ident('1#xx_out1')]
 		oM70.reset(sLine);
 		if(oM70.matches())
 			return oM70.group(1)+"${tok."+s70CurFunc+"ID1}"
 				+oM70.group(3)+"${tok."+s70CurFunc+"ID2}"+oM70.group(5);
		// Input dataset names use Padded tokens in export sections and Import tokens in transform
		// sections.
		oM71.reset(sLine);
		if(oM71.matches())
 		{
			String sFunc = s70CurFunc;
			if(sFunc.equals("Export")) sFunc = "Padded";
			if(sFunc.equals("Transform")) sFunc = "Import";
 			return "0< '${tok."+sFunc+"DSN1}:${tok."+sFunc+"DSN2}.v'";
 		}
		oM72.reset(sLine);
		if(oM72.matches())
			return "0> [] '${tok."+s70CurFunc+"DSN1}:${tok."+s70CurFunc+"DSN2}.v'";
 		return sLine;
 	}

	/**
	 * The FullDescription start line is kept with a token line added, and every other line of the
	 * section is removed. The terminator lies outside the looked-at range, so it stays.
	 */
	public String lookFullDescription(Line oL) throws Exception
 	{
		if(oL.sLine.indexOf("FullDescription") >= 0)
			return oL.sLine + "\r\n${tok.FullDescription}";
		oL.bRemove = true;
		return null; // returning null tells do not replace sLine
 	}

 	/**
 	 * The first START label opens JobStartSection and fixes the sequence to replace with CurVSEQ;
 	 * the first Initialize job comment after it fixes the job id for CurJOBID. A later START label
 	 * writes REPEAT, after which lines pass unchanged. L$WAITFORJOB opens JobEndSection, and from
 	 * then on each Case block keeps its Begin and End lines but its body is replaced by
 	 * JobCaseValues.
 	 */
 	public String lookJobControl(Line oL) throws Exception
 	{
		bIsJobSeqJob = true;
 		String sLine = oL.sLine;
 		if(b80JobEnd)
 		{
 			oM82.reset(sLine);
 			if(oM82.matches())
 			{
 				if(oM82.group(1).equals("Begin"))
 				{
 					b80SkipCase = true;
 					return sLine+"\r\n${tok.JobCaseValues}";
 				}
 				else
 					b80SkipCase = false;
 			}
 			if(b80SkipCase)
 			{
 				oL.bRemove = true;
				return null;
 			}
 			return sLine;
 		}
 		oM80.reset(sLine);
 		if(oM80.matches())
 		{
 			if(sVSeq != null)
 			{
 				b80Repeat = true;
 				return "*----- REPEAT\r\n"+sLine;
 			}
 			sVSeq = oM80.group(1);
 			return "*----- Name=JobStartSection\r\n"
 				+ SB.REPLALL(sLine, sVSeq, "${tok.CurVSEQ}");
 		}
 		if(sVJid == null && sVSeq != null)
 		{
 			oM81.reset(sLine);
 			if(oM81.matches())
 				sVJid = oM81.group(1);
 		}
 		if(sVSeq != null && sLine.equals("L$WAITFORJOB:"))
 		{
 			b80JobEnd = true;
 			return "*----- Name=JobEndSection\r\n"+sLine;
 		}
 		if(b80Repeat)
 			return sLine;
 		if(sVSeq != null)
 			sLine = SB.REPLALL(sLine, sVSeq, "${tok.CurVSEQ}");
 		if(sVJid != null)
 			sLine = SB.REPLALL(sLine, sVJid, "${tok.CurJOBID}");
 		// This runs after the current sequence has become a token, so only another label's number
 		// is found and replaced by NxtVSEQ.
 		oM83.reset(sLine);
 		if(oM83.find())
 			sLine = SB.REPLALL(sLine, oM83.group(1), "${tok.NxtVSEQ}");
		return sLine;
 	}

 	/**
 	 * For Schema values, ( opens a numbered section, e.g. SchemaValueCodeReplaced.1, and ) gets a
 	 * Resume calling a name built from the record, e.g. ${call.SchemaValueDSRECORD%CCustomStage}.
 	 * For TrxGenCode values, input, output and padding lines become tokens. Without a value type,
 	 * lines are unchanged.
 	 */
 	public String lookValueCode(Line oL) throws Exception
 	{
 		String sLine = oL.sLine;
 		String sValueType = oL.oDSO.oPar.sValueType;
 		if(sValueType == null)
 			return sLine;
 		if(sValueType.equals("Schema"))
 		{
 			if(sLine.equals("("))
 				return "(\r\n*----- Name=SchemaValueCodeReplaced."+(n90RepCount++);
 			if(sLine.equals(")"))
 				oResumes[oL.nAt] = new Resume(oL.oDSO, "SchemaValue"+oL.oDSO.oPar.oPar.getName(), "4");
 		}
 		if(sValueType.equals("TrxGenCode"))
 		{
 			oM90.reset(sLine);
 			if(oM90.matches())
 				return "inputname 0 ${tok.ImportDSN}_OK;";
 			oM91.reset(sLine);
 			if(oM91.matches())
 				return "outputname 0 ${tok.PaddedDSN}_OK;";
 			oM92.reset(sLine);
 			if(oM92.matches())
 				return "        ${tok.PaddedDSN}_OK.PadFILLER = string_of_space(${tok.PadLen});";
 		}
 		return sLine;
 	}

 	/**
 	 * Options from the command line, read through the static oJob by marking and naming code.
 	 */
 	static public class Job
 	{
 		String sInpFile;
 		String sOutFile;
 		String sLibFile;
 		String sOLEType;
 		String sOLEPref; // Required for working with sOLEType
 		boolean bLogStack;
 		boolean bCustom;
 	}
 	static public void log(String sMsg)
 	{
 		System.out.println(sMsg);
 	}
 	static Job oJob = new Job();
 	static boolean bHelp = false;


 	/**
 	 * Each entry binds one option to the Job field it sets, with its argument name and help text.
 	 */
 	static Parm[] oParms ={
 		new Parm(
 				new Parm.PS(){ public void set(String sN){bHelp=true;}},
 				".", "-h", null, "Generate this Help Information that you are now reading"),
 		new Parm(
 				new Parm.PS(){ public void set(String sN){oJob.sInpFile=sN;}},
 				"m", "-in", "inputfile", "DSX file to split"),
 		new Parm(
 				new Parm.PS(){ public void set(String sN){oJob.sOutFile=sN;}},
 				"m", "-out", "outputfile", "Marked output file"),
 		new Parm(
 				new Parm.PS(){ public void set(String sN){oJob.sLibFile=sN;}},
 				"m", "-lib", "outputfile", "Master Library file"),
 		new Parm(
 				new Parm.PS(){ public void set(String sN){oJob.sOLEType=sN;}},
 				".", "-only", "OLEType", "Only pull selected OLEType out"),
 		new Parm(
 				new Parm.PS(){ public void set(String sN){oJob.sOLEPref=sN;}},
 				".", "-pref", "prefix", "Required to prefix OLEType selections"),
 		new Parm(
 				new Parm.PS(){ public void set(String sN){oJob.bLogStack=true;}},
 				".", "-stk", null, "Show DSObj stack"),
 		new Parm(
 			 	new Parm.PS(){ public void set(String sN){oJob.bCustom=true;}},
 			 	".", "-cust", null, "Custom marking"),
 		};


 	/**
 	 * Instance whose library map emitName reads; set only in main.
 	 */
 	static TemplateMarker oTM;

 	/**
 	 * Prints help when there are no arguments or -h is given. Otherwise it checks that the input
 	 * and library files exist, loads library section names, marks the input lines and writes the
 	 * result. Errors are printed, not rethrown.
 	 */
 	public static void main(String[] sArgs)
 	{
 		try
 		{
 			if (sArgs.length == 0)
 				{
 					Parm.printHelp(oParms, "TemplateMarker");
 					return;
 				}
 				Parm.processArguments(sArgs, oParms);
 				if (bHelp)
 				{
 					Parm.printHelp(oParms, "TemplateMarker");
 					return;
 				}
 				Parm.checkParms(oParms);

 			oTM = new TemplateMarker();
 			oTM.bLog = true;
			log("Marking "+oJob.sInpFile+" and creating "+oJob.sOutFile);
 			if(!(new File(oJob.sInpFile)).exists())
 				throw SB.e("Cannot open "+oJob.sInpFile);
 			if(oJob.sLibFile != null)
			{
 				if(!(new File(oJob.sLibFile)).exists())
 					throw SB.e("Cannot open "+oJob.sLibFile);
 				oTM.oLibs = new TemplateSplitter().split(oJob.sLibFile);
			}
 			String[] sLines = SB.fileAsStrings(oJob.sInpFile);
 			String sMarkedText = oTM.mark(sLines);
 			FileWriter oW = new FileWriter(oJob.sOutFile);
 			oW.write(sMarkedText);
 			oW.close();
 			log("Marked file written bytes="+sMarkedText.length());
 		}
 		catch(Exception e){e.printStackTrace();}

 	}

}
