package com.obvario.ut;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Static utility functions for strings, arrays, dates, files and processes.
*/
public final class SB
{
	/** N/A constant */
	public static final int knNA=-999999;

    public static final int knDAYS	= 0;
    public static final int knHOURS	= 1;
    public static final int knMINS	= 2;
    public static final int knSECS	= 3;
    public static final int knMSECS	= 4;

	/** Alphanumeric characters */
	public static final String ksAlphanumeric="abcdefghijklmnopqrstuvwxyz0123456789";

	/**
	Invoke a public method by name, with one or no parameter.
	*/
	public static void invoke( Object oGlue, String sMeth, Object oParm)
	{
		Method oMeth=null;
		Class [] oCls;
		if (oParm==null)
			{oCls=new Class[] {};}
		else
			{oCls=new Class[] { oParm.getClass()};}

		try 	{ oMeth=oGlue.getClass().getMethod(sMeth,oCls);}
		catch (Exception e) { System.out.println("E4"+e.toString());return; }

		if (oMeth==null){System.out.println("Missed "+sMeth);return;}

		Object [] oObjs;
		if (oParm==null)
			{oObjs=new Object[] {};}
		else
			{oObjs=new Object[] {oParm};}

		try { oMeth.invoke(oGlue,oObjs); }
		catch (Exception e)
		{
			if (oObjs.length==0)
				{System.out.println("M="+sMeth+" null parms class="+oGlue.getClass().toString());}
			else
				{System.out.println("M="+sMeth+" Parm C="+oParm.getClass());}
			System.out.println("E5"+e.toString());
			return;
		}
	}
	/** Common double picture format */
	private static StringBuilder oSBPic=new StringBuilder();
	/** Common double picture format */
	private static Formatter oFmtPic=new Formatter(oSBPic);
	/** Common double picture format */
	public static String pic(double dVal)
	{
		return pic(dVal,2);
	}
	/** Common double picture format with variable decimals */
	public static String pic(double dVal,int nDec)
	{
		StringBuilder oSBPic=new StringBuilder();
		Formatter oFmtPic=new Formatter(oSBPic);
		oFmtPic.format("%."+nDec+"f",dVal);					
		return oSBPic.toString();
	}
	/** Convert bytes to hex lines for viewing. */
	public static String [] asHex(byte[] oBytes)
	{
		/** number of lines in final array */
		int nLines=(oBytes.length+15)/16;
		int nLine=0;
		String [] sLines=new String[nLines];
		int nTotal=oBytes.length;
		for (int i=0; i<nTotal; i+=16)
		{
			int nLen=nTotal-i;
			if (nLen>16)nLen=16;
			{
				StringBuffer oBuf=new StringBuffer();
				oBuf.setLength(61);
				for (int j=0;j<61;j++){oBuf.setCharAt(j,' ');}
				//	marks start of text section
				oBuf.setCharAt(43,'*');
				//	marks end of text section
				oBuf.setCharAt(60,'*');
				//	write address in first positions
				String s=(asHex((byte)((i&0xFF00)>>8))+asHex((byte)(i&0xFF)));
				oBuf.setCharAt(0,s.charAt(0));
				oBuf.setCharAt(1,s.charAt(1));
				oBuf.setCharAt(2,s.charAt(2));
				oBuf.setCharAt(3,s.charAt(3));
				int nAt=5;
				int nAt2=44;
				for (int j=i;j<(i+nLen);j++)
				{
					s=asHex(oBytes[j]);
					oBuf.setCharAt(nAt++,s.charAt(0));
					oBuf.setCharAt(nAt++,s.charAt(1));
					//	add in blank every 4
					if ((j+1)%4==0)
						{nAt++;}
					char c=(char)oBytes[j];
					if (c>=32&c<=127)
						oBuf.setCharAt(nAt2++,c);
					else
						oBuf.setCharAt(nAt2++,'.');
				}
				sLines[nLine++]=oBuf.toString();
			}
		}
		return sLines;
	}
	/** Convert to hex - byte */
	public static String asHex(byte b)
	{
		/** unsigned value */
		int i=b&255;
		String s=new String(
			new char[]{"0123456789ABCDEF".charAt(i>>4),
					   "0123456789ABCDEF".charAt(i&15) } );
		return s;
	}
	/** Convert to hex - int */
	public static String asHex(int l)
	{
		String s=Integer.toHexString(l);
		if (s.length()<8)
			{s="00000000".substring(0,8-s.length())+s;}
		return s;
	}
	/** Convert to hex - last 4 digits of int */
	public static String asHex4(int n)
	{ return asHex(n).substring(4); }
	/** Convert to hex - last 6 digits of int */
	public static String asHex6(int n)
	{ return asHex(n).substring(2); }
	/** Convert to hex - long */
	public static String asHex(long l)
	{
		String s=Long.toHexString(l);
		if (s.length()<16)
			{s="0000000000000000".substring(0,16-s.length())+s;}
		return s;
	}
	/** Convert to hex string */
	public static String asHexStr(byte[] oB,int nPos,int nLen)
	{
		String s="";
		int iMax=nLen+nPos;
		for (int i=nPos;i<iMax;i++)
			{s+=asHex(oB[i]);}
		return s;
	}
	/** Convert to hex string */
	public static String asHexStr(byte[] oB)
	{
		return asHexStr(oB,0,oB.length);
	}
	/** Convert to hex for key usage */
	public static String asHex(String s) throws Exception
	{
		StringBuffer oBuff=new StringBuffer();
		byte oB[]=s.getBytes();
		int iMax=oB.length;
		for (int i=0;i<iMax;i++)
			{oBuff.append(asHex(oB[i]));}
		return oBuff.toString();
	}
	public static boolean is(int n){if(n!=0)return true;return false;}
	/** Zero for comparisons. */
	private static BigDecimal oZero=new BigDecimal("0.00");
	/** Zero test for BigDecimal */
	public static boolean isZero(BigDecimal oAmt)
	{	return oAmt!=null&&oZero.compareTo(oAmt)==0;	}
	/** get ECID that changes everyday */
	public static String getECID()
	{
		Calendar oCal=Calendar.getInstance();
		int nYr=oCal.get(Calendar.YEAR);
		int nMon=oCal.get(Calendar.MONTH);
		int nDay=oCal.get(Calendar.DATE);
		/** ID from YEAR,MONTH,DAY */
		String sECID=nYr%10+"123456789ABCD".substring(nMon,nMon+1)
							+(""+(nDay+100)).substring(1);
		return sECID;
	}
	/** Time stamp.
	*/
	public static long getTimestamp()
	{
		return Calendar.getInstance().getTime().getTime();
	}
	/**
		Weekday abbreviations
	*/
	public static HashMap ghWeekDays=new HashMap();
	static
	{
		SB.ghWeekDays.put("M","Mon");
		SB.ghWeekDays.put("T","Tue");
		SB.ghWeekDays.put("W","Wed");
		SB.ghWeekDays.put("Th","Thu");
		SB.ghWeekDays.put("F","Fri");
		SB.ghWeekDays.put("S","Sat");
		SB.ghWeekDays.put("Su","Sun");
	}
	public static String getFullWeekday(String sWD)
	{
		return (String)ghWeekDays.get(sWD);
	}
	/**
		get date in std Ustools format
	*/
	public static String getStdDate(Calendar oC)
	{
		String [] sMonths={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
		return sMonths[oC.get(Calendar.MONTH)]+"/"+
				(""+(100+oC.get(Calendar.DATE))).substring(1)+"/"+
				(""+oC.get(Calendar.YEAR)).substring(2);
	}
	/**
		Get day of week from date.
	*/
	public static String getDayOfWeek(Calendar oC)
	{
		String [] sDays={"Sunday", "Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday" };
		oC.setFirstDayOfWeek(Calendar.SUNDAY);
		return sDays[oC.get(Calendar.DAY_OF_WEEK)-1];
	}
	/**
		Get month name from date.
	*/
	public static String getFullMonthName(Calendar oC)
	{
		String [] sMonths={"January","February","March","April","May","June","July","August","September","October","November","December" };
		return sMonths[oC.get(Calendar.MONTH)];
	}
	public static String getShortMonthName(Calendar oC)
	{
		String [] sMonths={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec" };
		return sMonths[oC.get(Calendar.MONTH)];
	}
	public static int getCurrentYear()
	{
		Calendar oC=Calendar.getInstance();
		return oC.get(Calendar.YEAR);
	}
	public static String getCurrentDate()
	{
		Calendar oC=Calendar.getInstance();
		String sD=""+oC.get(Calendar.DATE);
		return padLeft(sD,2);
	}
	public static String getCurrentMonth()
	{return SB.getShortMonthName(Calendar.getInstance());}
	public static Date getDate(int nYear,int nMon,int nDay)
	{
		int [] nDays={31,28,31,30,31,30,31,31,30,31,30,31};
		Calendar oC=Calendar.getInstance();
		oC.set(Calendar.YEAR,nYear);
		oC.set(Calendar.MONTH,nMon);
		if (nDay==99)
		{
			nDay=nDays[nMon];
			//	allow for leap years
			if (nDay==28&&(nYear%4==0)){nDay=29;}
		}
		oC.set(Calendar.DATE,nDay);
		return oC.getTime();
	}
	public static int getIntMonth(String sMon)
	{
		String sMons="JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";
		sMon=sMon.toUpperCase().substring(0,3);
		int nAt=sMons.indexOf(sMon);
		//	an unknown name gives 0
		return nAt%3==0?nAt/3+1:0;
	}
	/** Get current time picture - std format */
	public static String getCurTS()
	{ return getToday("yyyy-MMM-dd HH:mm:ss"); }
	public static String getStdTS(Date oDate)
	{ return getTS(oDate,"yyyy-MMM-dd HH:mm:ss"); }
	/** Get current time picture - variable format */
	public static String getTS(Date oDate,String sPattern)
	{
		SimpleDateFormat oDF=new SimpleDateFormat(sPattern);
		return oDF.format(oDate);
	}
	/** Get current time picture - variable formats */
	public static String getToday(String sPattern)
	{
		if (sPattern==null)sPattern="dd MMM yyyy";
		SimpleDateFormat oDF=new SimpleDateFormat(sPattern);
		Calendar oCal=Calendar.getInstance();
		return oDF.format(oCal.getTime());
	}
	public static String reformatDate(String sDate,String sPattern1,String sPattern2)
	throws Exception
	{
		SimpleDateFormat oDF1=new SimpleDateFormat(sPattern1);
		SimpleDateFormat oDF2=new SimpleDateFormat(sPattern2);
		Date oD1=oDF1.parse(sDate);
		Calendar oCal=Calendar.getInstance();
		oCal.setTime(oD1);
		return oDF2.format(oCal.getTime());
	}
	public static String reformatDateAddYear(String sDate,String sPattern1,String sPattern2)
	throws Exception
	{
		SimpleDateFormat oDF1=new SimpleDateFormat(sPattern1);
		SimpleDateFormat oDF2=new SimpleDateFormat(sPattern2);
		Date oD1=oDF1.parse(sDate);
		Calendar oCal=Calendar.getInstance();
		oCal.setTime(oD1);
		int nYear=oCal.get(Calendar.YEAR);
		nYear++;
		oCal.set(Calendar.YEAR,nYear);
		return oDF2.format(oCal.getTime());
	}
	public static String formAT(String sTime,String sWhen)
	{
		String sAT="at "+sTime+" "+sWhen;
		return sAT;
	}
	public static String formATforNow(String sTime,String sPatternScreen,String sFullDate)
	throws Exception
	{
		SimpleDateFormat oDF1=new SimpleDateFormat(sPatternScreen);
		Date oD1=oDF1.parse(sFullDate);
		Calendar oCal=Calendar.getInstance();
		oCal.setTime(oD1);
		int nD=oCal.get(Calendar.DATE);
		String sNext="/next:"+nD;
		String sAT=formAT(sTime,sNext);
		return sAT;
	}
/**
		Difference between dates
		@param sD1		   First Date
		@param sD2		   Second Date
		@param sPattern    Date pattern to use
		@param nMode knXXXXX constants.
		@return long
	*/
	public static long timediff(String sD1,String sD2,String sPattern,int nMode)
		throws Exception
	{
        if (sD1==null) { throw e("First   Date is null"); }
        if (sD2==null) { throw e("Second  Date is null"); }
        if (sPattern==null) { throw e("Date Pattern is null"); }
        SimpleDateFormat oDF=new SimpleDateFormat(sPattern);
        Date oD1=oDF.parse(sD1);
        Date oD2=oDF.parse(sD2);
        long lmsec=oD2.getTime()-oD1.getTime();
        switch(nMode)
        {
            case knDAYS:
                return lmsec/1000/60/60/24;
            case knHOURS:
                return lmsec/1000/60/60;
            case knMINS:
                return lmsec/1000/60;
            case knSECS:
                return lmsec/1000;
            case knMSECS:
                return lmsec;
            default:
                throw e("Unimplemented difference mode <"+nMode+">");
        }
	}
	public static String  fmtPW(String sPW)
	{
		sPW+="mAdEuP"+sPW+"examplesalt"+sPW;
		byte oBytes[]= sPW.getBytes();
		java.util.zip.Adler32 oHashCode=new java.util.zip.Adler32();
		oHashCode.update(oBytes);
		return ""+oHashCode.getValue();
	}

	/** copy old array; sised to used length of array */
	public static String[] makeUsedArray(String[] ss)
	{ return (String[])makeUsedArray((Object[])ss);}
	/** copy old array; sised to used length of array */
	public static String[] makeUsedArray(String[] ss,int n)
	{ return (String[])makeUsedArray((Object[])ss,n);}
	/** copy old array; sised to used length of array
	NB:	Relies on good cleanup of unused cells at end
		of array.*/
	public static Object[] makeUsedArray(Object[] os)
	{
		int n=os.length;
		while (n>0&&os[n-1]==null)n--;
		return makeUsedArray(os,n);
	}
	/** get stack as strings. */
	public static String[] getStackAsStrings(Throwable e)
	{
		StringWriter oOut=new StringWriter();
		PrintWriter oPrt=new PrintWriter(oOut);
		e.printStackTrace(oPrt);
		String []sLines=SB.makeTokenArray(oOut.toString(),"\r\n");
		return sLines;
	}
	/** Show stack for unique ID */
	public static void showStack(String sID)
	{
		try
		{
			throw e("showStack "+sID);
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
	}
	/** Get stack details */
	public static String[] whereAmI() throws Exception
	{
		try
		{
			throw e("WhereAmI");
		}
		catch (Exception ee)
		{
			return SB.getStackAsStrings(ee);
		}
	}
	/** Get stack prefixed with a header */
	public static String[] getStackAsStrings(Throwable e,String[] sHdr)
	{
		return SB.joinArray(sHdr,SB.getStackAsStrings(e));
	}
	/**
		Get stack as String.
	*/
	public static String getStackAsString(Throwable e)
	{
		StringWriter oOut=new StringWriter();
		PrintWriter oPrt=new PrintWriter(oOut);
		e.printStackTrace(oPrt);
		return oOut.toString();
	}
	public static String locateException(Throwable e)
	{
		String []sLines=SB.getStackAsStrings(e);
		String sAt="unkown location";
		//	ignore throw
		int iMax=sLines.length;
		for (int i=1;i<iMax;i++)
		{
			String sLine=sLines[i];
			if (sLine.indexOf("SB.e(")>0) continue;
			sAt=sLine.trim();
			break;
		}
		return sAt;
	}
	/** Merge string array to single string.
		Ensure each string has a separator, by default \r\n.
	*/
	public static String mergeLinesToString(String[]oLines)
	{ return mergeLinesToString(oLines,"\r\n"); }
	/** Merge string array to single string.
		Ensure each string has a separator.
	*/
	public static String mergeLinesToString(String[]oLines,String sDelim)
	{
		StringBuffer oBuff=new StringBuffer();
		int iMax=oLines.length;
		for (int i=0;i<iMax;i++)
		{ oBuff.append(oLines[i]+sDelim); }
		return oBuff.toString();
	}
	/** copy old array */
	public static Object[] makeUsedArray(Object[] os,int n)
	{
		Object[]oNews=(Object[])java.lang.reflect.Array.newInstance(os.getClass().getComponentType(),n);
		System.arraycopy(os,0,oNews,0,n);
		return oNews;
	}
	/** copy old array + next item */
	public static int[] addNext(int[] nOlds,int nNew)
	{
		int[]ns=new int[nOlds.length+1];
		System.arraycopy(nOlds,0,ns,0,nOlds.length);
		ns[nOlds.length]=nNew;
		return ns;
	}
	/** Array resizing function.
		Object array new item.
	*/
	public static Object[]  extend(Object[] oOld,Object oNew)
	{ return extend(oOld,oNew,(Class)null);	}
	/** Array resizing function.
		Object array new item with component class
	*/
	public static Object[]  extend(Object[] oOld,Object oNew,Class oCompCls)
	{
		int nSize=1;
		boolean bArray=false;
		Class oCls=oCompCls;
		if (oCls==null)
			oCls=oNew.getClass();
		if (oNew.getClass().isArray())
		{
			nSize=java.lang.reflect.Array.getLength(oNew);
			bArray=true;
			if (nSize==0)return oOld;
			if (oCompCls==null)
			{	oCls=oCls.getComponentType(); }
		}
		if (oOld==null){
			Object[]oNewArr=(Object[])java.lang.reflect.Array.newInstance(oCls,nSize);
			if (bArray)
			{	System.arraycopy(oNew,0,oNewArr,0,nSize);}
			else
			{	oNewArr[0]=oNew; }
			return oNewArr;
		}

		//	make new array
		Object[]oNewArr=(Object[])java.lang.reflect.Array.newInstance(oCls,oOld.length+nSize);
		//	copy original
		System.arraycopy(oOld,0,oNewArr,0,oOld.length);
		if (bArray)
		{	System.arraycopy(oNew,0,oNewArr,oOld.length,nSize);}
		else
		{	oNewArr[oOld.length]=oNew;	}
		return oNewArr;
	}

	/**	Used for Makeing debugging strings */
	public static String extend(String sStr,String sNewStr)
	{ return extend(sStr,sNewStr,';');}
	/**	Used for Makeing debugging strings
		with parm on how to separate parts.
	*/
	public static String extend(String sStr,String sNewStr,char cSep)
	{
		if (sStr==null)return sNewStr;
		return sStr+cSep+sNewStr;
	}
	/**	Used for Makeing debugging strings */
	public static String extend(String sStr,int nVal)
	{ return extend(sStr,""+nVal);}
	/**	Used for Makeing debugging strings */
	public static String extend(String sStr,int nVal,char cSep)
	{ return extend(sStr,""+nVal,cSep);}
	/** make an integer array out of a function */
	public static int [] makeIntArray(String sToks,String sDelims)
	{
		StringTokenizer oTok=new StringTokenizer(sToks,sDelims);
		int n=0;
		while (oTok.hasMoreTokens()) { n++; oTok.nextToken(); }
		int []nAns=new int [n];
		oTok=new StringTokenizer(sToks,sDelims);
		n=0;
		while (oTok.hasMoreTokens())
		{ nAns[n++]=Integer.valueOf(oTok.nextToken()).intValue(); }
		return nAns;
	}
	/** make an integer array out of a function.
		Note int token make will not deal with exceptions on data. */
	public static int[] makeIntArray(String sToks,char cDelim)
	{
		String[]sVals=makeTokenArray(sToks,cDelim);
		//	make return array
		int[]nRets=new int[sVals.length];
		int nCount=sVals.length;
		for (int i=0;i<nCount;i++)
		{ nRets[i]=SB.atoi(sVals[i]); }
		return nRets;
	}
	/** Parse a statement into an object array. Array can contain
		only Object[] and String elements, to facilitate transfer to
		"make-Map" functions and the like. */
	public static Object[] parseStmt(String sStmt)
	{ return parseStmt(sStmt,',','[',']','\0'); }

	public static Object[] parseStmt(String sStmt,char cDelim,char cL,char cR,char cStop)
	{
		Object oR[]=new Object[100];
		//	build return object
		String sS=sStmt;
		String sRem=null;
		//	if early stop
		if (cStop!='\0')
		{
			int iStop=sStmt.indexOf(cStop);
			if (iStop>0)
			{
				//	if stop at end, or nothing follow/after
				if (iStop+2>=sStmt.length())
				{
					sRem="";
				}
				else
				{
					//	following text as is; note early support is for sep bracketed last parm only.
					sRem=sStmt.substring(iStop+1,sStmt.length()-1);
				}
				//	close passed string.
				sS=sStmt.substring(0,iStop)+"]";
			}
		}
		int nObj=0;
		for (int nAt=0;nAt<sS.length(); )
		{
			char c=sS.charAt(nAt);

			//	[ is at pos n
			if (c==cL)
			{
				int nR=findRight(sS,nAt,cL,cR);
				if (nR<0) return null;
				//	now can we expect a semi?
				if (nR<sS.length()-1&&
						sS.charAt(nR+1)!=cDelim&&
						sS.charAt(nR+1)!=cR) { return null; }
				//	recurse with inner []
				oR[nObj++]=parseStmt(sS.substring(nAt+1,nR),cDelim,cL,cR,'\0');
				//	past last rite
				if (nR<sS.length()-1&&sS.charAt(nR+1)==cDelim)
					{nAt=nR+2;}
				else
					{nAt=nR+1;}
			}
			else
			{
				//	find next delim or [ or ]
				int nR=sS.indexOf(cDelim,nAt);
				if (nR==-1)
					{	oR[nObj++]=new String(sS.substring(nAt));
						break;
					}
				else
					{	oR[nObj++]=new String(sS.substring(nAt,nR));
						nAt=nR+1; }
			}
		}
		//	add remainder after stop char
		if (sRem!=null)
			{ oR[nObj++]=new String(sRem); }
		//	reduce to needed size
		return makeUsedArray(oR,nObj);
	}
	public static int findRight(String sStmt, int nAt,char cL,char cR)
	{
		int nLev=0;
		for (int nPos=nAt;  nPos<sStmt.length(); nPos++)
		{
			char c=sStmt.charAt(nPos);
			if (c==cL) nLev++;
			if (c==cR) nLev--;
			if (nLev==0) return nPos;
		}
		return -1;
	}
	public static String[] makeTokenArray(String sToks,String sDelims)
	{
		StringTokenizer oTok=new StringTokenizer(sToks,sDelims);
		int n=0;
		while (oTok.hasMoreTokens()) { n++; oTok.nextToken(); }
		String []sAns=new String [n];
		oTok=new StringTokenizer(sToks,sDelims);
		n=0;
		while (oTok.hasMoreTokens()) { sAns[n++]=oTok.nextToken(); }
		return sAns;
	}
	public static String[] makeTokenArray(String sToks) { return makeTokenArray(sToks,','); }
	/** Make string tokens into array. Finds cDelim, and populates array with
		the string before the delims.
	*/
	public static String[] makeTokenArray(String sToks,char cDelim)
	{
		int nAt=0;
		if (sToks.length()==0){return new String[]{ };}
		int nRows=1;
		for ( ; nAt<sToks.length(); )
		{
			//	find delims for array size
			int n=sToks.indexOf(cDelim,nAt);
			if (n<0) break;
			nAt=n+1;
			nRows++;
		}
		String [] sR=new String[nRows];
		//	now fill array
		nAt=0;
		nRows=0;
		for ( ; nAt<sToks.length(); )
		{
			//	find next delim
			int n=sToks.indexOf(cDelim,nAt);
			if (n<0) break;
			sR[nRows++]=sToks.substring(nAt,n);
			nAt=n+1;
		}
		//	add last token to array
		sR[nRows]="";
		if (nAt<sToks.length())
			{sR[nRows]=sToks.substring(nAt);	}
		return sR;
	}
	/** Make string tokens into limited array. Finds cDelim, and populates array with
		the string before the delims.
	*/
	public static String[] makeTokenArray(int nFirstToks,String sToks,char cDelim)
	{
		//	process string
		String[] oAns=new String[nFirstToks];
		int nAt=0;
		int nCell=0;
		for ( ; nAt<sToks.length(); )
		{
			int n=sToks.indexOf(cDelim,nAt);
			if (n<0) { if (nCell<nFirstToks) oAns[nCell]=sToks.substring(nAt); break; }
			oAns[nCell++]=sToks.substring(nAt,n);
			//	remember char past delim
			nAt=n+1;
			//	if all findable delims dont
			//	exceed requested, build last remaining token
			if (nCell!=nFirstToks-1)continue;
			if (nAt!=sToks.length())
				{oAns[nCell]=sToks.substring(nAt); }
			break;
		}
		return oAns;
	}
	public static Object[] vectorAsArray(Vector oVec,Class oCls)
	{
		Object[] oOs=(Object[])java.lang.reflect.Array.newInstance(oCls,oVec.size());
		int iMax=oOs.length;
		for (int i=0; i<iMax;i++)
		{
			oOs[i]=oVec.elementAt(i);
		}
		return oOs;
	}
	/** Vector to string array */
	public static String []vectorAsStrings(Vector oLines)
	{
		if (oLines==null) {return new String[]{};}
		String [] ss=new String[oLines.size()];
		int iMax=ss.length;
		for (int i=0; i<iMax; i++){ss[i]=(String)oLines.elementAt(i);}
		return ss;
	}
	/** Convert array of strings into single line alternative.
		Default separator is comma "," */
	public static String joinString(String[] oLines)
	{ return joinString(oLines,","); }
	/** Convert array of strings into single line alternative.
		separator is sSep */
	public static String strArray(Object []oObjs,String sSep)
	{
		if (oObjs==null){return "NULL";}
		StringBuffer oSB=new StringBuffer();
		int iMax=oObjs.length;
		for (int i=0; i<iMax; i++)
		{
			if (i>0) { oSB.append(sSep); }
			oSB.append(""+oObjs[i]);
		}
		return ""+oSB;
	}
	/** Convert array of strings into single line alternative */
	public static String strArray(Object []oObjs)
	{ return strArray(oObjs,","); }
	/** Convert list of objects into  string alternative.
		separator is sSep */
	public static String strList(ArrayList oLst,String sSep)
	{
		if (oLst==null){return "NULL";}
		return strArray(oLst.toArray(new Object[oLst.size()]),sSep);
	}
	/** Convert list of objects into  string alternative. Default separator is ," */
	public static String strList(ArrayList oLst)
	{ return strList(oLst,","); }
	/** Convert hashmap of objects into  string alternative.
		separator is sSep */
	public static String strMap(Map oMap,String sSep)
	{
		if (oMap==null){return "NULL";}
		Object[] oObjs=new Object[oMap.size()];
		int i=0;
		//	values is the only dataset here.
		Iterator oI=oMap.entrySet().iterator();
		while(oI.hasNext()){oObjs[i++]=((Map.Entry)oI.next()).getValue();}
		return strArray(oObjs,sSep);
	}
	/** Convert hashmap of objects into  string alternative.
		separator is , */
	public static String strMap(Map oMap)
	{ return strMap(oMap,","); }
	/** Join keys */
	public static String joinMapKeys(HashMap oM)
	{
		String [] oKeys=(String[])oM.keySet().toArray(new String[oM.size()]);
		return SB.joinString(oKeys);
	}
	/**	Convert Collection back to string.
		Uses Default sep character "," */
	public static String setToString(HashSet oS)
	{ return setToString(oS,","); }
	/**	Convert Collection back to string, possibly using
		sSep plus char as separator. */
	public static String setToString(HashSet oS,String sDelim)
	{
		Object [] oKeys=oS.toArray();
		//	form string collection
		StringBuffer oB=new StringBuffer();
		int iMax=oKeys.length;
		for (int i=0;i<iMax;i++)
		{
			oB.append(sDelim+oKeys[i].toString());
		}
		String sO=oB.toString();
		if (sO.startsWith(sDelim)){sO=sO.substring(sDelim.length());}
		return sO;
	}
	/** Return the class name of an object. */
	public static String cls(Object o)
	{
		if (o==null) return "null" ;
		return  o.getClass().getName();
	}
	/** Fill string nCnt times with a given pattern */
	public static String fillString(int nCnt, String sPattern)
	{
		StringBuffer oB=new StringBuffer();
		int iMax=nCnt;
		for (int i=0; i<iMax;i++){ oB.append(sPattern); }
		return oB.toString();
	}
	/** Convert string array to single line variable for use in text area.
		Default separator is cr then newline */
	public static String joinStringsForTextArea(String [] sStrs)
	{
		StringBuffer oB=new StringBuffer();
		int nLast= sStrs.length-1;
		int iMax=sStrs.length;
		for (int i=0; i< iMax; i++)
		{
			String sVal=sStrs[i];
			int jMax=sVal.length();
			for (int j=0; j<jMax; j++)
			{
				char c=sVal.charAt(j);
				if(c<32) if (c=='\0')
					sVal=sVal.replace(c,'~');
					else
					sVal=sVal.replace(c,'?');
			}
			oB.append(sVal);
			//	add newline if not last line
			if (i!=nLast)oB.append("\r\n");
		}
		return oB.toString();
	}
	/** Convert string array to single line variable with sDelim separators */
	public static String joinString(String [] sStrs,String sDelim)
	{
		String s="";
		int nCount=sStrs.length;
		for (int i=0; i<nCount; i++)
		{
			//	allow dyna-length
			if (sStrs[i].length()>0)
				s+=sDelim+sStrs[i];
		}
		if (s.length()==0)
		{ return "";}
		return s.substring(sDelim.length());
	}

	/** Convert string array to single line variable with sDelim separators */
	public static String joinString(String [] sStrs,char cDelim)
	{
		String s="";
		int iMax=sStrs.length;
		for (int i=0; i<iMax; i++)
		{
			String sCell=sStrs[i];
			if (sCell==null){sCell="";}
			s+=cDelim+sCell;
		}
		if (s.length()<=1){return s;}
		return s.substring(1);
	}

	/** Join string nNum times returning string */
	public static String joinString(int nNum,String sPart)
	{ return joinString(nNum,sPart,""); }

	/** Join string nNum times returning string */
	public static String joinString(int nNum,String sPart,String sDelim)
	{
		StringBuffer oBuff = new StringBuffer();
		int iMax=nNum;
		for (int i=0; i<iMax; i++){ oBuff.append(sDelim+sPart); }
		String sB= oBuff.toString();
		if (sB.length()==0)return sB;
		if (sDelim.length()==0) return sB;
		return sB.substring(sDelim.length());
	}
	/** Merge string arrays */
	public static String[] joinArray(String [] s1,String [] s2)
	{
		if (s1==null) return s2;
		if (s2==null) return s1;
		//	make new array
		String []oNews=new String[s1.length+s2.length];
		//	copy original
		System.arraycopy(s1,0,oNews,0,s1.length);
		System.arraycopy(s2,0,oNews,s1.length,s2.length);
		return oNews;
	}
	/** Merge int arrays */
	public static int[] joinArray(int [] o1,int [] o2)
	{
		if (o1==null) return o2;
		if (o2==null) return o1;
		//	make new array
		int []oNews=new int[o1.length+o2.length];
		//	copy original
		System.arraycopy(o1,0,oNews,0,o1.length);
		System.arraycopy(o2,0,oNews,o1.length,o2.length);
		return oNews;
	}
	/** Merge object arrays */
	public static Object[] joinArray(Object[] o1,Object[] o2)
	{
		if (o1==null) return o2;
		if (o2==null) return o1;
		if (o1.length==0) return o2;
		if (o2.length==0) return o1;
		//	make new array
		Object[]oNews=(Object[])java.lang.reflect.Array.newInstance(o1.getClass().getComponentType(),o1.length+o2.length);
		//	copy original
		System.arraycopy(o1,0,oNews,0,o1.length);
		System.arraycopy(o2,0,oNews,o1.length,o2.length);
		return oNews;
	}
	/** Merge object and object  arrays */
	public static Object[] joinArray(Object[] o1,Object o)
	{
		if (o1==null){return o1;}
		Object []oTmp=(Object[])java.lang.reflect.Array.newInstance(o1.getClass().getComponentType(),1);
		oTmp[0]=o;
		return joinArray(o1,oTmp);
	}
	/** is integer
	@return */
	public static boolean isInteger(String s)
	{
		try{Integer.parseInt(s);return true;}
		catch(NumberFormatException n) { return false;}
	}
	/**
	(A)cs (To) Integer function.
	@return integer version of s.
	NB:	return -1 for error code.	*/
	public static int atoi(String s)
	{
		if (s==null) return -1;
		try { return Integer.valueOf(s).intValue(); }
		catch (Exception e) { return -1; }
	}
	/**
		Is Alphanumeric
	*/
	public static boolean isAlphanumeric(String s)
	{
		//	check string exists and is has content.
		if (s==null)return false;
		if (s.trim().length()==0) { return false; }

		//	check each char is alpha numeric
		String sL=s.toLowerCase();
		int iMax=sL.length();
		for (int i=0;i<iMax;i++)
		{
			char c=sL.charAt(i);
			if (SB.ksAlphanumeric.indexOf(c)==-1){ return false;}
		}
		//	made it to the end, so must be ok
		return true;
	}

	/** Make exception */
	public static Exception e(String s)
	{ return( new Exception(s) ); }
	/** Find string value from position upto. */
	public static int getCharPosition(String sSource,int nOffset,String sChars)
	{
		int nLen=sSource.length();
		while (nOffset<nLen  &&  sChars.indexOf(sSource.charAt(nOffset))<0)
		nOffset++;
		return nOffset;
	}
	/** Fmt key */
	public static String fmtKey(int mKey)
	{
		String s1 ="00000000",s2=Integer.toHexString(mKey);
		return (s1+s2).substring(s2.length());
	}
	public static String percent(int mTop,int mBot,int nDec)
	{
		long m=mTop*100;
		int iMax=nDec;
		for (int i=0; i<iMax;i++){m*=10;}
		long mAns = 0;
		if (mBot>0)mAns = m / mBot;
		String sAns=""+mAns;
		if (nDec==0) return sAns;
		if (sAns.length()<=nDec)
			{sAns="00000000".substring(0,(nDec-sAns.length()+1))+sAns;}
		int i=sAns.length()-nDec;
		sAns=sAns.substring(0,i)+"."+sAns.substring(i);
		return sAns;
	}
	/** trim cr at end. */
	public static String trimCR(String s)
	{
		if (s==null) return null;
		if (s.length()==0) { return s;}
		if (s.charAt(s.length()-1)==13)
		{
			return s.substring(0,s.length()-1);
		}
		return s;
	}
	/** trim cr at end. */
	public static String[] trimCR(String[] ss)
	{
		String []sNews=new String[ss.length];
		int nCount=ss.length;
		for (int i=0; i<nCount; i++)
		{
			sNews[i]=trimCR(ss[i]);
		}
		return sNews;
	}
	/** trim char at end. */
	public static String trimRight(String s)
	{
		return trimRight(s,' ');
	}
	/** trim char at end. */
	public static String trimRight(String s,char c)
	{
		if (s==null) return null;
		if (s.length()==0) return s;

		int i=s.length()-1;
		while ( i>=0 && s.charAt(i)==c) i--;
		return s.substring(0,i+1);
	}
	/** trim spaces at left. */
	public static String lTrim(String s)
	{
		int nPos=getFirstNonSpace(s,0);
		return s.substring(nPos);
	}
	public static int getFirstNonSpace(String s,int nPos)
	{
		int nLen=s.length();
		while (nPos<nLen&&s.charAt(nPos)==' ')
		{	nPos++;}
		return nPos;
	}
	public static int getLastNonSpace(String s,int nPos)
	{
		while (nPos>=0&&s.charAt(nPos)==' ')
		{	nPos--;}
		return nPos;
	}
	public static String getFirstWord(String s,int nPos)
	{
		if (nPos>=s.length())return "";
		return SB.getFirstWord(s.substring(nPos));
	}
	/** get first word */
	public static String getFirstWord(String s)
	{
		s=s.trim();
		if (s.length()==0) return "";
		int n=s.indexOf(' ');
		if (n>0)s=s.substring(0,n);
		return s;
	}
	/** Get Random pair of non-negative numbers as strings. */
	public static String [] getRandomPair()
	{
		Random oR=new Random();
		int nRand1=oR.nextInt();
		if (nRand1<0)nRand1=0-nRand1;
		int nRand2=oR.nextInt();
		if (nRand2<0)nRand2=0-nRand2;
		return new String []{""+nRand1 , ""+nRand2 };
	}
	/** Copy File */
	public static void filecopy(String sIn,String sOut)
	throws Exception
	{
		java.io.File oFin=new java.io.File(sIn);
		java.io.File oFout=new java.io.File(sOut);
		java.io.BufferedInputStream  oBIS=new java.io.BufferedInputStream( new java.io.FileInputStream( oFin ) );
		java.io.BufferedOutputStream oBOS=new java.io.BufferedOutputStream( new java.io.FileOutputStream( oFout ) );
		byte []oBuf=new byte[16384];
		while (true)
		{
			int nBytes =oBIS.read( oBuf, 0, oBuf.length );
			if (nBytes<=0) break;
			oBOS.write( oBuf, 0, nBytes );
		}
		oBIS.close();
		oBOS.close();
		//	keep date of original
		oFout.setLastModified(oFin.lastModified());
	}
	/**
	Read binary file into byte array
	*/
	public static byte[]  fileAsBytes(String sFile)
	throws Exception
	{
		if (!(new java.io.File(sFile)).exists() )
			throw SB.e("Lost file <"+sFile+">");
		java.io.BufferedInputStream  oBIS=new java.io.BufferedInputStream( new java.io.FileInputStream( new java.io.File( sFile ) ) );
		byte []oBuf=new byte[16384];
		byte []oOut=new byte[(int)(new java.io.File(sFile)).length()];
		int nPos=0;
		while (true)
		{
			int nBytes =oBIS.read( oBuf, 0, oBuf.length );
			if (nBytes<=0) break;
			System.arraycopy ( oBuf,0,oOut,nPos,nBytes);
			nPos+=nBytes;
		}
		oBIS.close();
		return oOut;
	}

	public static String[] fileAsStrings(String sFile)
	throws Exception
	{
		ArrayList oAL=new ArrayList(100);
		if (!(new java.io.File(sFile)).exists() )
			throw SB.e("Lost file <"+sFile+">");
		SBReadText oTxt=new SBReadText(sFile);
		while (true)
		{
			String sLine=oTxt.getLine();
			if (sLine==null)break;
			oAL.add(sLine);
		}
		oTxt.close();
		oTxt=null;
		String []sLines=(String[])oAL.toArray(new String[0]);
		return sLines;
	}

	/** get file as	string	*/
	public static String fileAsString(String sFile)
	throws Exception
	{
		StringBuffer oSB=new StringBuffer();
		if (!(new java.io.File(sFile)).exists() )
			throw SB.e("Lost file <"+sFile+">");
		SBReadText oTxt=new SBReadText(sFile);
		while (true)
		{
			String sLine=oTxt.getLine();
			if (sLine==null)break;
			oSB.append(sLine+"\r\n");
		}
		oTxt.close();
		oTxt=null;
		return ""+oSB;
	}
	/**
	 Get just class string from full class name
	 */
	public static String getClassStr(Class oCls)
	{
		return getClassStr(oCls.getName());
	}
	/**
	 Get just class string from full class name
	 */
	public static String getClassStr(String sClass)
	{
		int nIX=sClass.lastIndexOf(".");
		if (nIX<-1){return sClass;}
		return sClass.substring(nIX+1);
	}
	/** Left justify string into s */
	public static String left( String s, int nLen)
	{
		if (s==null) s="";
		//	return s as is (or part)
		if( s.length()>=nLen)
			return s.substring(0,nLen);
		//	create buffer
		StringBuffer oStr=new StringBuffer(nLen);
		//	append string
		oStr.append(s);
		//	compute remaining spaces, and pad
		int nRem=nLen-s.length();
		while (nRem>0){ oStr.append(" ");nRem--;}
		//	return it
		return oStr.toString();
	}
	/** Right justify string into s */
	public static String right(String s,int nLen,char cFill){
		if (s==null) s="";
		//	return s as is (or part)
		if( s.length()>=nLen)
			return s.substring(s.length()-nLen);
		StringBuffer oStr=new StringBuffer(nLen);
		int nRem=nLen-s.length();
		while (nRem>0){ oStr.append(cFill);nRem--;	}
		oStr.append(s);
		return oStr.toString();
	}
	/** Right justify string into nLen */
	public static String right(String s,int nLen){
		return right(s,nLen,' ');
	}
	/** Right justify n into nLen */
	public static String right(int n,int nLen){
		return right(""+n,nLen,'0');
	}
	/** get piece of string */
	public static String substr(String s,int nStart,int nEnd)
	{
		if (s.length()<nStart)return "";
		if (s.length()<nEnd)nEnd=s.length();
		return s.substring(nStart,nEnd);
	}
	/**
	Get char at position, or \0 if the position is past the end.
	*/
	public static char charAtPos( String s, int nPos)
	{
		if (nPos>=s.length())
			return '\0';
		return s.charAt(nPos);
	}
	/**
	Assume a string has multiple occurences of any/all
	of sSearchChars, return the position of the
	first occurence of any not in the search chars.
	*/
	public static int many(
						  String s,
						  int nPos,
						  String sSearchChars)
	{
		int nLen=s.length();
		while (nPos<nLen
				&& sSearchChars.indexOf(s.charAt(nPos))>=0)
			nPos++;
		return nPos;
	}
	/**
	Find first occurence of a char in passed string.
	*/
	public static int upto(
						  String s,
						  int nPos,
						  String sSearchChars)
	{ return upto(s,nPos,sSearchChars,false); }

	/**
	Find first occurence of a char in passed string.
	*/
	public static int upto(
						  String s,
						  int nPos,
						  String sSearchChars,
						  boolean bReturnNeg)
	{
		int nLen=s.length();
		while (nPos<nLen
				&& sSearchChars.indexOf(s.charAt(nPos))<0)
			nPos++;
		if (bReturnNeg)
			{if (nPos>=nLen) return -1; }
		return nPos;
	}
	/**
	Split line into pieces not longer than the right margin.
	Reads back from the margin to the first space or comma, and
	breaks the line at that point. No exception handling.
	*/
	public static String[] splitLine(String sLine,int nLine) throws Exception
	{ return splitLine(sLine,nLine,0); }

	public static String[] splitLine(String sLine,int nLine,int nExtraSpaces) throws Exception
	{ return splitLine(nExtraSpaces,sLine, nLine, 7, 72 ); }

	public static String[] splitLine(int nExtraSpaces,String sLine,int nLine,int nParaMargin,int nRMargin) throws Exception
	{
		int nSpaces=getFirstNonSpace(sLine,nParaMargin)-nParaMargin	+nExtraSpaces;
		return splitLine(sLine,nLine,nParaMargin,nRMargin,nSpaces);
	}
	/**
	Split line with special columns being preserved.
	@param sLine		line to split
	@param nLine		unused
	@param nParaMargin	column where paragraph starts (0 based)
	@param nRMargin		column where right margin starts (0 based)
	@param nSpaces		space count at beginning of normal lines
	@return	array of split lines
	*/
	public static String[] splitLine(String sLine,int nLine,int nParaMargin,int nRMargin,int nSpaces) throws Exception
	{
		ArrayList oLineList=new ArrayList();
		//	keep paragraph margin for continuation lines
		String sMargin=null;
		if (sLine.length()>nParaMargin)
			sMargin=sLine.substring(0,nParaMargin);
		while (sLine.length()>nRMargin)
		{
			int nRPos=nRMargin;
			int nPos,nCPos,nQPos;
			while (true)
			{
				//	space before comma(s)
				nPos=sLine.lastIndexOf(' ',nRPos);
				nCPos=sLine.lastIndexOf(',',nRPos);
				if (nCPos>0&&nCPos>nPos)
				{
					nPos=nCPos;
				}
				nQPos=isQuoted(sLine,0,nPos,false);
				if (nQPos>=0)
				{
					nRPos=nQPos-1;
					continue;
				}
				break;
			}
			//	line textually too long
			if (nPos<nParaMargin+nSpaces)
			{
				//	get earliest space or comma past margin
				nPos=sLine.indexOf(' ',nRMargin);
				nCPos=sLine.indexOf(',',nRMargin);
				if (nCPos>0&&nCPos<nPos)
				{	nPos=nCPos; }
			}
			//	keep everything up to space inc space
			nPos++;
			String sNewLine=sLine.substring(0,nPos);
			if (getFirstNonSpace(sNewLine,nParaMargin)>=sNewLine.length())
			{
				//	line is completely blank; find first word
				int nFirst=getFirstNonSpace(sLine,nParaMargin);
				nPos=sLine.indexOf(' ',nFirst);
				if (nPos<0) nPos=sLine.length();
				//	get first word length
				int nLen=nPos-nFirst;
				//	remove it and set at end of line;
				sNewLine= sLine.substring(0,nParaMargin)+
						  SB.repl(' ',nRMargin-nParaMargin-nLen)+
						  sLine.substring(nFirst,nPos);
			}
			oLineList.add(sNewLine);
			//	rest of line + add in spaces
			//	ensure other lines are min nSpaces below start
			sLine=sMargin+SB.repl(' ',nSpaces)+sLine.substring(nPos);
		}
		oLineList.add(sLine);
		return (String[])oLineList.toArray(new String[0]);
	}
	/**
	Remove doube-ended string is both ends present.
	*/
	public static String removeBothEnds(String sIn,String sStart,String sEnd)
	{
		if (sIn.startsWith(sStart) && sIn.endsWith(sEnd))
		{sIn=sIn.substring(sStart.length(),sIn.length()-sEnd.length());}
		return sIn;
	}
	/**
	Remove end strings if either member of pair is present.
	*/
	public static String removeEnds(String sIn,String sStart,String sEnd)
	{
		if (sIn.startsWith(sStart)) {sIn=sIn.substring(sStart.length());}
		if (sIn.endsWith(sEnd)) {sIn=sIn.substring(0,sIn.length()-sEnd.length());}
		return sIn;
	}

	/**
	Determine if a pos is inside a quoted or non-quoted
	section of a string;
	@param s			string to subset
	@param nPos			start pos  of str (typically 0)
	@param nCharPos		first char pos to check
	@param bEndPos		last parm alternative, return end pos
	@return ndx of found quote char, else -1;
	*/
	public static int isQuoted(String s,int nPos,int nCharPos,boolean bEndPos)
	{
		int nQPos=-1;	//	quote pos
		int nQEPos=-1;	//	quote end pos
		while (true)
		{
			//	find next quote type
			nQPos=SB.upto(s,nPos,"\"'");
			//	if past string that's a miss
			if (nQPos>=nCharPos)
			{
				nPos=-1;
				nQPos=-1;
				break;
			}
			char c=s.charAt(nQPos);
			//	check end of quote
			nQEPos=s.indexOf(c,nQPos+1);
			//	if end too far away or missing, then quote is open (not opnquoted)
			if (nQEPos>nCharPos||nQEPos<0)
			{
				nPos=-1;
				break;
			}
			nPos=nQEPos+1;
		}
		if (nQPos>=0 && bEndPos)
		{ nQPos=nQEPos; }
		return nQPos;
	}

	/**
	Assume a string has a char from a charset.
	*/
	public static boolean hasChar(
						  String s,
						  int nPos,
						  char c)
	{
		int nLen=s.length();
		while (nPos<nLen )
		{
			if (s.charAt(nPos)==c) return true;
			nPos++;
		}
		return false;
	}
	/**
	Assume a string has a char from a charset.
	*/
	public static boolean hasChar(
						  String s,
						  int nPos,
						  String sSearchChars)
	{
		int nLen=s.length();
		while (nPos<nLen
				&& sSearchChars.indexOf(s.charAt(nPos))<0)
			nPos++;
		if (nPos>=nLen) return false;
		return true;
	}
	/**
	Adler 32; fast.
	*/
	public static String getAdlerString(String sSrc)
	{
		byte[] oBytes= sSrc.getBytes();
		java.util.zip.Adler32 oHashCode=new java.util.zip.Adler32();
		oHashCode.update(oBytes);
		return ""+oHashCode.getValue();
	}
	/**
	CRC 32;
	*/
	public static String getCRCString(String sSrc)
	{
		byte[] oBytes= sSrc.getBytes();
		java.util.zip.CRC32 oHashCode=new java.util.zip.CRC32();
		oHashCode.update(oBytes);
		return ""+oHashCode.getValue();
	}


	/** Set to string. Default comma. */
	public static String setToString(Set oSet)
	{ return setToString(oSet,","); }
	public static String setToString(Set oSet,String sSep)
	{
		String sSet="";
		Iterator oIt=oSet.iterator();
		while (oIt.hasNext())
		{
			sSet+=(String)oIt.next();
			if (oIt.hasNext())
				{sSet+=sSep;}
		}
		return sSet;
	}
	/** Repeat a character.
		@param cChar	character to repeat
		@param nRepl	number of times to repeat
		*/
	public static String repl(char cChar,int nRepl)
	{
		String s="";
        if( nRepl >0 )
		{
			StringBuffer oSBuf=new StringBuffer(nRepl);
            for( int i=0;i<nRepl; i++ )
			{ oSBuf.append(cChar); }
            s=oSBuf.toString();
		}
        return s;
	}
	/** Pad left of string with zeros.
		@param sSrc	string to pad.
		@param nLen	length of string after padding.
		*/
	public static String padLeft(String sSrc,int nLen)
	{ return padLeft(sSrc,nLen,'0'); }
	/** Pad left of string with char.
		@param sSrc	string to pad.
		@param nLen	length of string after padding.
		@param cPad	char to pad. */
	public static String padLeft(String sSrc,int nLen,char cPad)
	{ return padString(sSrc,nLen,cPad,false); }
	/** Pad right of string with blanks to max len	*/
	public static String padRight(String sSrc,int nLen)
	{ return padRight(sSrc,nLen,' '); }
	/** Pad right of string with cPAd char to max len	*/
	public static String padRight(String sSrc,int nLen,char cPad)
	{ return padString(sSrc,nLen,cPad,true); }
	/** Pad right of string to max len with cPAd char.
		If bRight is set, then pad right, else left	*/
	public static String padString(String sSrc,int nLen,char cPad,boolean bRight)
	{
		//	is padding needed ?
		if (sSrc.length()<nLen)
		{
			String sPad=repl(cPad,nLen-sSrc.length());
			if (bRight)
				sSrc+=sPad;
			else
				sSrc=sPad+sSrc;
		}
		return sSrc;
	}
	/** Pad or Trunc left of string with blanks to max len	*/
	public static String padOrTruncLeft(String sSrc,int nLen)
	{ return padOrTruncString(sSrc,nLen,' ',false); }
	/** Pad or Trunc left of string with cPAd char to max len	*/
	public static String padOrTruncLeft(String sSrc,int nLen,char cPad)
	{ return padOrTruncString(sSrc,nLen,cPad,false); }
	/** Pad or Trunc right of string with blanks to max len	*/
	public static String padOrTruncRight(String sSrc,int nLen)
	{ return padOrTruncString(sSrc,nLen,' ',true); }
	/** Pad or Trunc right of string with cPAd char to max len	*/
	public static String padOrTruncRight(String sSrc,int nLen,char cPad)
	{ return padOrTruncString(sSrc,nLen,cPad,true); }
	/** Pad or Trunc right of string to max len with cPAd char.
		If bRight is set, then pad or Trunc right, else left	*/
	public static String padOrTruncString(String sSrc,int nLen,char cPad,boolean bRight)
	{
		//	is padding needed ?
		if (sSrc.length()==nLen){return sSrc;}
		if (sSrc.length()<nLen){return padString( sSrc, nLen, cPad, bRight); }
		if (bRight)
		{ sSrc=sSrc.substring(0,nLen); }
		else
		{ sSrc=sSrc.substring(sSrc.length()-nLen); }
		return sSrc;
	}
	/** Format int as zero padded string of nLen digits */
	public static String intToString(int nVal,int nLen)
	{
		double  nPow= Math.pow(10,nLen);
		return ("" + (long)(nPow + nVal)).substring(1);
	}
	public static byte []stringToByteBuf(String sData)
	{ return stringToByteBuf(null,sData); }
	public static byte []stringToByteBuf(byte[]oBuf,String sData)
	{
		if (oBuf==null) oBuf=new byte[sData.length()];
		int iMax=sData.length();
		for (int i=0;i<iMax;i++)
		{ oBuf[i]=(byte)sData.charAt(i);}
		return oBuf;
	}

	public static String dupQuote(String sStr)
	{ String s=dupQuote(sStr,'\''); return s; }
	/**
	Do unambiguous quotes to non-quote chars.
	@param sStr		string to quote in
	@param cQ		delimiter char to double
	@return string with escaped quotes;
	*/
	static String dupQuote(String sStr,char cQ)
	{
		int nPos=0;
		while ( nPos<sStr.length())
		{
			int nQPos=sStr.indexOf(cQ,nPos);
			//	return
			if (nQPos<0)return sStr;
			//	repeat the quote
			sStr=sStr.substring(0,nQPos)+cQ+cQ+sStr.substring(nQPos+1);
			//	step past the dupe
			nPos=nQPos+2;
		}
		return sStr;
	}

	public static String addDirSeparator(String sDir)
	{
		if (sDir==null)return sDir;
		//	make sure it ends in a dir separator
		if (sDir.charAt(sDir.length()-1)!=java.io.File.separatorChar)
			{sDir+=java.io.File.separator;}
		return sDir;
	}
	public static String getFilePath( String sFile , String [] sPaths )
	throws Exception
	{
		String sSrc=null;
		//	find a path with file
		int iMax=sPaths.length;
		for (int i=0;i<iMax;i++)
		{
			String sPath=sPaths[i];
			File oFile= new File(sPath,sFile);
			if (oFile.exists()&&oFile.isFile())
			{
				sSrc=sPath+File.separator+sFile;
				break;
			}
		}
		return sSrc;
	}
	/** Get command line argument of leading keyword */
	public static String getArg( String [] oArgs, String sKey, String sDef)
	{
		if (oArgs==null){return sDef;}
		for (int i=0;i<oArgs.length;i++)
		{
			String s=oArgs[i];
			//	arg found
			if (s.length()>=sKey.length()&&s.substring(0,sKey.length()).equals(sKey))
			{
				if (s.length()==sKey.length())
				{	return ""; }
				return s.substring(sKey.length());
			}
		}
		return sDef;
	}
	/** Get command line argument from string array */
	public static String getArg( String [] oArgs,String sKey)
	{ return SB.getArg(oArgs,sKey,null); }
	/**
	Get array of keys in string array
	@param	sLines			ini lines read in.
	@param	sSect			string representing section to look for.
	@return	string array of sect[] terms in file order,
			empty if there is no such section.
	*/
	public static String []getKeys(String []sLines,String sSect)
	{
		//	find section
		int []nSect=getSect(sLines,sSect);
		//	deal with failure
		if (nSect.length==0) return new String[]{};
		//	count keys
		int nKeys=0;
		for (int i=nSect[0];i<nSect[1]+nSect[0];i++)
		{
			int n=sLines[i].indexOf('=');
			if (n>0) nKeys++;
		}
		//	make key array
		String []sAns=new String[nKeys];
		nKeys=0;
		for (int i=nSect[0];i<nSect[1]+nSect[0];i++)
		{
			int n=sLines[i].indexOf('=');
			if (n>0)
				sAns[nKeys++]=sLines[i].substring(0,n);
		}
		return sAns;
	}
	public static String getKeyInString(String sKeys,String sKey)
	{ return getKeyInString(sKeys,sKey,";","=");}

	public static String getKeyInString(String sKeys,String sKey,String sDelim,String sEq)
	{
		if (sKeys==null){return null;}
		if (sKey==null){return null;}

		String[] oKeys=SB.makeTokenArray(sKeys,sDelim);
		int iMax=oKeys.length;
		for (int i=0; i<iMax; i++)
		{
			String s=oKeys[i];
			int n=s.indexOf(sEq);
			if (n==-1) continue;
			String sK=s.substring(0,n).toUpperCase();
			String sV=s.substring(n+1);
			//	get the one we like
			if (sK.equals(sKey.toUpperCase())){ return sV;}
		}
		return null;
	}

	public static HashSet convertToSet(Object [] oD)
	{
		HashSet oS=new HashSet();
		//	copy list to set
		int iMax=oD.length;
		for (int i=0; i<iMax;i++)
		{ oS.add(oD[i]); }
		return oS;
	}
	public static TreeSet convertToTreeSet(Object [] oD)
	{
		TreeSet oS=new TreeSet();
		//	copy list to set
		int iMax=oD.length;
		for (int i=0; i<iMax;i++)
		{ oS.add(oD[i]); }
		return oS;
	}
	/**
	Get array of keys in string array of an ini file
	@param	sLines			ini lines read in.
	@param	sSect			string representing section to look for.
	@param	sKey			key whose bby value is needed
	@return	string of value to the right of the equals :-),
			NULL there is no such section, and/or no such key.
	*/
	public static String getValue(String []sLines,String sSect,String sKey)
	{
		int []nSect=getSect(sLines,sSect);
		//	deal with failure
		if (nSect.length==0) return null;
		//	search for key
		sKey=sKey.toLowerCase();
		//	append eq now
		sKey+="=";
		int nLen=sKey.length();
		for (int i=nSect[0];i<nSect[1]+nSect[0];i++)
		{
			String s=sLines[i];
			if (s.length()>=nLen)
			{
				//	deal in lowercase
				if (sKey.equals(s.substring(0,nLen).toLowerCase()))
				{
					//	key refers to blank value
					if (s.length()==nLen)
						return "";
					return s.substring(nLen);
				}
			}
		}
		return null;
	}
	public static String getValue(String []sLines,String sSect,String sKey,String sDef)
	{
		String s=getValue(sLines,sSect,sKey);
		if (s==null) return sDef;
		return s;
	}
	/**
	Helper method for looking up stuff
	*/
	static int []getSect(String []sLines,String sSect)
	{
		//	convert to bracketed section ID
		sSect="["+sSect.toLowerCase()+"]";
		int nAt=-1;
		int nCnt=0;
		for (int i=0; i<sLines.length; i++)
		{
			nAt=i+1;
			String s=sLines[i];
			//	deal in lowercase always
			if (s.length()>0&&s.charAt(0)=='['&&sSect.equals(s.toLowerCase()))
				break;
			//	indicate not found
			nAt=-1;
		}
		//	if found, then count it up, and make substring
		if (nAt!=-1&&nAt<sLines.length)
		{
			//	count from second line to next possible section
			for (int i=nAt;i<sLines.length&&!sLines[i].startsWith("[");i++)
			{  nCnt++;}
			return new int []{nAt,nCnt};
		}
		return new int []{};
	}
	/**
	Make a string of a string array
	@param	oS				string array to stringize
	@param	sDelim			what to glue array elements with
	@return	stringized array.
	*/
	public static String makeStringOfArray(String[]oS,String sDelim)
	{
		//	form string collection
		StringBuffer oB=new StringBuffer();
		int iMax=oS.length;
		for (int i=0;i<iMax;i++)
		{
			oB.append(sDelim+oS[i]);
		}
		String sOut=oB.toString();
		if (sOut.length()>sDelim.length())
		{
			sOut=sOut.substring(sDelim.length());
		}
		return sOut;
	}
	/** Get keys from hashtable */
	public static ArrayList getTableKeys(Hashtable hT)
	{
		ArrayList vKeys=new ArrayList();
		//	copy keys
		Enumeration eKeys=hT.keys();
		while (eKeys.hasMoreElements())
		{
			//	put it in list
			Object oKey=eKeys.nextElement();
			vKeys.add(oKey);
		}
		return vKeys;
	}
	/**
	search for first instance of a leading substring
	and replace it, then return result.
	*/
	public static String REPL(String sIn,String sOld,String sNew)
	{
		//	make return init value
		int n,nL=sOld.length();
		//	search for first
		if ((n=sIn.indexOf(sOld))==-1) return sIn;
		//	if old was found,
		//	then substring up to, add repl, and rest.
		String sOut=sIn.substring(0,n) + sNew + sIn.substring(n+nL);
		return sOut;
	}
	/**
	Convert every instance of a substring
	and replace it, then return result.
	@param	sIn		string to replace substring in
	@param	sOld	string to find and replace
	@param	sNew	string to replace old with
	*/
	public static String REPLALL(String sIn,String sOld,String sNew)
	{
		//	make return init value
		int nPos;
		if ((nPos=sIn.indexOf(sOld))==-1) return sIn;
		String sOut=sIn;
		int nLen=sNew.length();
		//	next loop
		while (nPos>=0)
		{
			sOut=sOut.substring(0,nPos)+
				SB.REPL(sOut.substring(nPos),sOld,sNew);
			nPos=sOut.indexOf(sOld,nPos+nLen);
		}
		return sOut;
	}
	//	Get integer array of all instances of a string
	//	@param	sIn					string to search in
	//	@param	sWord				what to find
	//	@return	array of positions
	public static int [] getPosOfWord(String sIn,String sWord)
	{
		//	make array of positions
		ArrayList oA=new ArrayList();
		//	find first instance
		int nPos;
		if ((nPos=sIn.indexOf(sWord))==-1) return new int [] {};
		//	while a nPos is found
		int nLen=sWord.length();
		while (nPos>=0)
		{
			oA.add(new Integer(nPos));
			//	search for next instance after nLen
			nPos=sIn.indexOf(sWord,nPos+nLen);
		}
		int nArrL=oA.size();
		int [] oI=new int [nArrL];
		int iMax=nArrL;
		for (int i=0; i<iMax;i++)
		{ oI[i]=((Integer )oA.get(i)).intValue(); }
		return oI;
	}
	//	Split a string into an array of single lines,
	//	by looking for \n chars
	//	@param	sText				text to search in
	//	@return	array of at least one line
	public static String[] splitToLines(String sText)
	{
		//	make array of positions
		ArrayList oA=new ArrayList();
		String sEnd="\n";
		//	find first instance
 		int nInx=sText.indexOf(sEnd);
		if (nInx==-1) return new String [] {sText};
		//	while a nInx is found
		int nStart=0;
		while (nInx!= -1)
		{
			oA.add(sText.substring(nStart,nInx));
			nStart=nInx+1;
			//	search for next instance
			nInx=sText.indexOf(sEnd,nInx+1);
		}
		//	add end
		String sLast=sText.substring(nStart);
		if (sLast.length()!=0){oA.add(sLast);}
		String [] oI=(String[])oA.toArray(new String[0]);
		return oI;
	}
	//	Make HashMap of Object Values in named string marked class.
	//	@param	oCls		static class to interrogate
	//	@param	sPref		prefix to remove from keys
	//	@param	bKey		*true* to map keys, *false* to map values
	static HashMap makeObjectMap(Class oCls,String sPref,boolean bKey) throws Exception
	{
		HashMap oMap=new HashMap();
		//	loop thru all class fields
		Field []oFlds = oCls.getFields();
		int iMax=oFlds.length;
		for (int i=0; i<iMax;i++)
		{
			//	if object is prefixed
			Field oFld=oFlds[i];
			int nMod=oFld.getModifiers();
			if (!(java.lang.reflect.Modifier.isStatic(nMod) &&
					java.lang.reflect.Modifier.isFinal(nMod)  )) continue;
			String sName=oFld.getName();
			if (sName.startsWith(sPref))
			{
				//	map the msg taking out sPref
				String sKey=sName.substring(sPref.length());
				//	make static objects
				Object oVal=oFld.get(null);
				//	put in map
				if (bKey)
					oMap.put(sKey,oVal);
				else
					oMap.put(oVal,sKey);
			}
		}
		return oMap;
	}
	//	Make HashMap of String Values in named string marked class.
	//	@param	oCls		static class to interrogate
	//	@param	sPref		prefix to remove from keys
	//	@param	bKey		*true* to map keys, *false* to map string values to keys
	static HashMap makeMap(Class oCls,String sPref,boolean bKey) throws Exception
	{
		HashMap oMap=new HashMap();
		//	loop thru all class fields
		Field []oFlds = oCls.getFields();
		int iMax=oFlds.length;
		for (int i=0; i<iMax;i++)
		{
			//	if object is prefixed
			Field oFld=oFlds[i];
			int nMod=oFld.getModifiers();
			if (!(java.lang.reflect.Modifier.isStatic(nMod) &&
					java.lang.reflect.Modifier.isFinal(nMod)  )) continue;
			String sName=oFld.getName();
			if (sName.startsWith(sPref))
			{
				//	map the msg taking out sPref
				String sKey=sName.substring(sPref.length());
				if (bKey)
				{
					//	make static objects
					Object oVal=oFld.get(null);
					//	put object value in map
					oMap.put(sKey,oVal);
				}
				else
				{
					//	make string values
					if (oFld.getType()==String.class)
					{
						String sVal=(String)oFld.get(null);
						//	put string value in map
						oMap.put(sVal,sKey);
					}
					else
					{
						String sVal=""+oFld.getLong(null);
						//	put int value in map
						oMap.put(sVal,sKey);
					}
				}
			}
		}
		return oMap;
	}
	/** Make object value hash map */
	public static HashMap makeObjectKeyMap(Class oCls,String sPref) throws Exception
	{ return makeObjectMap(oCls,sPref,true); }
	/** Make object value hash map */
	public static HashMap makeObjectValueMap(Class oCls,String sPref) throws Exception
	{ return makeObjectMap(oCls,sPref,false); }
	/** Make integer hash map where values must be ints */
	public static HashMap makeKeyMap(Class oCls,String sPref) throws Exception
	{ return makeMap(oCls,sPref,true); }
	/** Make integer hash map where values must be ints */
	public static HashMap makeValueMap(Class oCls,String sPref) throws Exception
	{ return makeMap(oCls,sPref,false); }

	/**
	Make String to string hash map where values are split into key,val pairs
	on sDelim, in pairs.
	@param	oVals					lines to map in hashmap
	@param	sDelim					what to use to split into key,val pairs
	@return	hash map to whom it ma concern
	*/
	public static HashMap makeMap(String []oVals,String sDelim)
	{
		HashMap oMap=new HashMap();
		int iMax=oVals.length;
		for (int i=0; i<iMax;i++)
		{
			String [] oData=SB.makeTokenArray(oVals[i],sDelim);
			//	ignore lines that are not key/value pairs
			if (oData.length!=2) continue;
			//	put in string map the key/value pair
			oMap.put(oData[0],oData[1]);
		}
		return oMap;
	}
	//	Get integer value from a map
	//	@param	oMap					map of integers
	//	@param	sKey					key
	//	@return integer value
	public static int getValue(HashMap oMap,String sKey) throws Exception
	{ return getValue(oMap,sKey,true); }
	//	Get integer value from a map
	//	@param	oMap					map of integers
	//	@param	sKey					key
	//	@param	bThrowErr				determine whether nthr error is needed
	//	@return integer value or -1 if fail
	public static int getValue(HashMap oMap,String sKey,boolean bThrowErr) throws Exception
	{
		Integer oInt=(Integer)oMap.get(sKey);
		//	make return
		if (oInt==null)
		{ if (bThrowErr) throw e("No key <"+sKey+">");return -1; }
		return oInt.intValue();
	}

	public static String setImgListVals(String []oVals)
	{
		//	form string collection
		StringBuffer oBuff=new StringBuffer();
		int iMax=oVals.length;
		for (int i=0;i<iMax;i++)
		{
			String s=oVals[i];
			oBuff.append(s+"\""+s+"\";");
		}
		return oBuff.toString();
	}

	public static String setImgAlfabeticListVals(String []oVals)
	{ return setImgAlfabeticListVals(oVals,0); }

	public static String setImgAlfabeticListVals(String []oVals,int nPos)
	{
		HashMap oABC=new HashMap();
		int iMax=oVals.length;
		for (int i=0;i<iMax;i++)
		{
			String s=oVals[i].trim();
			//	skip if nth char does not exist
			if (s.length()<nPos+1) continue;
			//	make alfabetic key
			String sAlf=new String("" + s.charAt(nPos));
			TreeSet oT=(TreeSet)oABC.get(sAlf);

			if (oT!=null)
			{
				oT.add(s);
			}
			else
			{
				oT=new TreeSet();
				oT.add(s);
				oABC.put(sAlf,oT);
			}
		}
		//	now sort values into string
		TreeSet oAlfTree=new TreeSet(oABC.keySet());
		//	make array of sorted keys
		String []oAlf=(String[])oAlfTree.toArray(new String[0]);
		//	goto next key
		StringBuffer oBuff=new StringBuffer();
		iMax=oAlf.length;
		for (int i=0;i<iMax;i++)
		{
			//	get next key
			String  sAlfEntry=oAlf[i];
			TreeSet oTreeData=(TreeSet)oABC.get(sAlfEntry);
			String [] oData=(String[])oTreeData.toArray(new String[0]);
			//	if empty or only one entry
			if (oData.length==0 ) continue;
			if (oData.length==1 )
			{	oBuff.append(oData[0]+"\""+oData[0]+"\";" ); continue; }
			//	add letter
			oBuff.append( sAlfEntry+"\""+sAlfEntry+"\"(" );
			//	add the column sub-entry as well
			int jMax=oData.length;
			for (int j=0;j<jMax;j++)
			{
				String sD=oData[j];
				oBuff.append( "!"+sD+"\""+sD+"\";" );
			}
			//	close
			oBuff.append( ");" );
		}
		return oBuff.toString();
	}

	public static String setImgSubMenuVals(String sMain,String []oVals)
	{ return setImgSubMenuVals(sMain,oVals,false,""); }
	public static String setImgSubMenuVals(String sMain,String []oVals,boolean bAttach)
	{ return setImgSubMenuVals(sMain,oVals,bAttach,""); }

	public static String setImgSubMenuVals(String sMain,String []oVals,boolean bAttach,String sDelim)
	{
		sMain=sMain.trim();
		if (sMain.length()==0){ return "";}
		//	form string collection
		String sStart=sMain+"\""+sMain+"\"";
		//	deal with no children
		if (oVals.length==0)
		{return sStart+";";}
		//	default case. allow children
		StringBuffer oBuff=new StringBuffer(sStart+"(");
		int iMax=oVals.length;
		for (int i=0;i<iMax;i++)
		{
			String sV=oVals[i];
			if (bAttach) sV=sMain+sDelim+sV;
			oBuff.append( "!"+sV+"\""+sV+"\";" );
		}
		//	end submenu
		oBuff.append(");");
		return oBuff.toString();
	}

	//	functions for timing
	/**
	Clock in for timing
	*/
	public static long clockIn(){ return System.currentTimeMillis(); }
	/**
	Clock out for timing
	*/
	public static long clockOut(long mIn)
	{
		return System.currentTimeMillis()-mIn;
	}
	/**
	Picture of elapsed time
	*/
	public static String clockPic(long mVal)
	{
		if (mVal>60000)
		{
			String sMins=""+(mVal/60000);
			String sDec=""+((mVal%60000)/1000);
			if (sDec.length()==1){sDec="0"+sDec;}
			return sMins+"."+sDec+" mins";
		}
		else
		{
			String sSecs=""+(mVal/1000);
			if (sSecs.equals("")){sSecs="0";}
			String sDec=""+((mVal%1000)/100);
			if (sDec.length()==1){sDec+="0";}
			return sSecs+"."+sDec+" secs";
		}
	}
	public static String unzipTextAsString(ZipFile oLib,ZipEntry oZip)
	throws Exception
	{
		if (oZip==null) return null;
		//	get external data
		java.io.InputStream oIS = oLib.getInputStream( oZip );
		java.io.BufferedInputStream oBIS = new java.io.BufferedInputStream( oIS );
		//	load external data
		byte []oOut=new byte[(int)oZip.getSize()];
		int nLen=0;
		for (int nOff=0; nOff<oOut.length; nOff+=nLen)
		{
			nLen=oBIS.read(oOut,nOff,oOut.length-nOff);
			if (nLen<=0) break;
		}
		//	release file handle
		oBIS.close();
		String s=new String(oOut);
		return s;
	}

	public static String[] unzipText(ZipFile oLib,ZipEntry oZip)
	throws Exception
	{
		String s=unzipTextAsString(oLib,oZip);
		String []ss=SB.makeTokenArray(s,"\r\n");
		return ss;
	}

	/**
		Remove a set of characters from string.
	*/
	public static String removeChars(String sLine,String sChars)
		throws Exception
	{

		//	iterate thru tokenizer, ignoring missing chars.(backward way)
		StringTokenizer oST=new StringTokenizer(sLine,sChars);
		//	rebuild the string
		StringBuffer oSBuf=new StringBuffer(sLine.length());
		while (oST.hasMoreTokens())
			oSBuf.append(oST.nextToken());
		return oSBuf.toString();
	}
  //
  //  Method name : has
  //
  //  Description : is a part contained in a string
  //
  //  Example     : has("abcd", "cd")==true
  //
  //  Parameters  : sOwner - where search begins
  //                S Part - string that is searched in sOwner
  //
  //  Result      : true , if sPart is a substring of sOwner
  //                false, otherwise
  //

  public static boolean has(String sOwner, String sPart)
  {
    if (sOwner.indexOf(sPart) != -1)
        return true;
    else
        return false;
  }
  public static boolean isNullOrEmpty(String sW,boolean bTrim)
  {
    if (sW==null) return true;
    if (sW.length()==0) return true;
    if (bTrim)
    if (sW.trim().length()==0) return true;
    return false;
  }


    public static String []stringMapKeys(HashMap oM)
    {
        String [] oKeys=(String[])oM.keySet().toArray(new String[oM.size()]);
        return oKeys;
    }

    public static String stringMapDump(HashMap hM,String sDelim)
    {
        StringBuffer oB=new StringBuffer();
        String [] oKeys=stringMapKeys(hM);
		Object oO;
		String sV;
        int iMax=oKeys.length;
        for (int i=0;i<iMax;i++)
        {
            String sK=oKeys[i];
            oO=hM.get(sK);
            sV=(oO==null)?"null":oO.toString();
            oB.append(sK+"="+sV+sDelim);
        }
        return oB.toString();
    }

	public static Process cmdExec( String [] sCmds)
	throws Exception
	{
        java.lang.Process oProc=Runtime.getRuntime().exec(sCmds);
        return oProc;
    }

	public static String[] getProcLines(String sWhat,Process oProc)
	throws Exception
	{
		InputStream oIn=null;
		if  ("std".equals(sWhat)) {oIn=oProc.getInputStream(); }
		if  ("err".equals(sWhat)) {oIn=oProc.getErrorStream(); }
		if (oIn==null) throw SB.e("Bad parm to getProcLines");
		int c;
		String sAns="";
		while (true)
		{
			c = oIn.read();
			if (c==-1)break;
			sAns+=(char)c;
		}
		oIn.close();
		//	read before the wait, so output larger than the pipe can't block the process
		oProc.waitFor();
		String []sLines=SB.makeTokenArray(sAns,"\r\n");
		return sLines;
	}

    /* Results of running a batch process. */
    public static class BatResults
    {
        public String  sStdOut;
        public String  sErrOut;
        public int     nExitValue;
        boolean bComplete=false;
        public Process oP;

        /* Loop until all data and results will be given */
        void waitFor() throws Exception
        {
            int c;
            java.io.InputStream oIn    = oP.getInputStream();
            java.io.InputStream oErr   = oP.getErrorStream();
            StringBuffer        oInSB  = new StringBuffer();
            StringBuffer        oErrSB = new StringBuffer();

            while (true)
            {
                // Wait for process end; the reads below then take all it wrote
                try
                {   nExitValue = oP.exitValue();
                    bComplete  = true;
                }
                catch (Exception e) {}
                // std output
                while ( oIn.available() > 0 )
                {   c = oIn.read();
                    oInSB.append( ""+(char)c );
                }
                // err  output
                while ( oErr.available() > 0 )
                {   c = oErr.read();
                    oErrSB.append( ""+(char)c );
                }

                if (bComplete)
                {   // Now wait for exit
                    oP.waitFor();
                    sStdOut = ""+oInSB;
                    if ( oErrSB.length() > 0 )
                         sErrOut = ""+oErrSB;
                    return ;
                }
                Thread.sleep(100);
            }
        }
    }

    /* Execute given bat file, and wait until all output information
        is gotten.
        NB:  remember quotes in exec command!
    */
    public static BatResults execBatFile( String sCmd )  throws Exception
    {
        //  Run command
        java.lang.Process oProc = Runtime.getRuntime().exec(sCmd);
        //  Gather results
        BatResults oBR = new BatResults();
        oBR.oP=oProc;
        oBR.waitFor();
        return oBR;
    }

}
