/*
 * Logs messages to standard output and, once openLogFile has succeeded, also to that file, all
 * through static state shared by every caller. Two flags control it: setDLog(false) silences l
 * entirely, and setLogInfo(true) prefixes each message with the thread name and a timestamp built
 * by the date and time helpers. File output is buffered, so closeLogFile is what flushes it; the
 * other helpers pad numbers and dump system properties or an input stream through l.
 */
package com.obvario.ut;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

public class L {

/**
 * Null when no file is open or opening failed, in which case l writes to the console only.
 */
private static BufferedWriter oFW = null;

private static boolean bDLog = true;
private static boolean bInfo = false;

public static void openLogFile(String sFile) {
    try {
        // FileWriter truncates an existing file rather than appending to it.
        oFW = new BufferedWriter( new FileWriter(sFile) );
    } catch(Exception ex) {
        ex.printStackTrace();
        oFW = null;
    }
}

public static void closeLogFile() {
    if(oFW == null) return;
    try {
        oFW.close();
    } catch(Exception ex) {
        ex.printStackTrace();
    }
    oFW = null;
}

public static void setDLog(boolean bDl) {
    bDLog = bDl;
}

public static void setLogInfo(boolean bI) {
    bInfo = bI;
}

public static void l(String s) {
    if(!bDLog) return;
    String sOut = s;
    if(bInfo) {
        String sT = Thread.currentThread().getName();
        String sTime = get4digDateTimeStamp();
        sOut = sT + ":" + sTime + ":" + s;
    }
    System.out.println(sOut);
    if(oFW == null) return;
    try {
        oFW.write(sOut + "\r\n");
    } catch(Exception ex) {
        ex.printStackTrace();
    }
}

public static String get4digDateTimeStamp() {
    return get4DigitDate() + ":" + getMsgPref();
}

public static String get4DigitDate() {
    Calendar oCal = Calendar.getInstance();
    String sY = "" + oCal.get(Calendar.YEAR);
    // Only the last digit of the year is kept, and the month is written in hex so it fits one
    // character: March of a year ending in 4 starts with 4 then 3, and December gives c.
    String cY = "" + sY.charAt(sY.length()-1);
    int nM = 1 + oCal.get(Calendar.MONTH);
    String sMHex = Integer.toHexString(nM);
    String sD = SB.padLeft("" + oCal.get(Calendar.DAY_OF_MONTH), 2); // pad to two digits
    return cY + sMHex + sD;
}

public static String getMsgPref() {
    Calendar oCal = Calendar.getInstance();
    String sPref = 
        twoDigit(oCal.get(Calendar.HOUR_OF_DAY)) + ":" +
        twoDigit(oCal.get(Calendar.MINUTE)) + ":" +
        twoDigit(oCal.get(Calendar.SECOND)) + "." +
        threeDigit(oCal.get(Calendar.MILLISECOND))
        ;
        return sPref + " ";
}

public static String twoDigit(int iVal) {
    // Adding 100 and then dropping the first character pads to two digits: 7 becomes 107 and then
    // 07.
    return ("" + (iVal + 100)) . substring(1);
}

public static String threeDigit(int iVal) {
    return ("" + (iVal + 1000)) . substring(1);
}

public static String nDigits(int iVal, int nDigits) {
    if(nDigits < 1) return "" + iVal; 
    // Same trick with a chosen width: 5 with three digits gives 1005, then 005.
    int nBase = (int) Math.pow(10, nDigits);
    return ("" + (iVal + nBase)) . substring(1);
}

public void finilize() {
    if(oFW == null) return;
    try {
        oFW.close();
    } catch(Exception ex) {
        ex.printStackTrace();
    }
}

public static void listSystemProperties() {
    Properties oP = System.getProperties();
    oP.list(System.out);
}

    // log the stream content line by line, each line with the given prefix

public static void logInputStream(InputStream oInpStream, String sPfx) throws Exception {
    StringBuffer oB = new StringBuffer();
    boolean bEOL = false;
    while(true) {
        int c = oInpStream.read();
        if(c == -1) break; // EOS
        char oC = (char) c;
        // A bare CR ends its line before the next character.
        if(bEOL && oC != '\n') { l(sPfx + oB.toString()); oB = new StringBuffer(); bEOL = false; }
        // Terminator characters stay in the buffer, so each logged line still ends with its CR, LF
        // or CRLF; for a\r\nb the lines logged are a\r\n and b.
        oB.append(oC);
        if(oC == '\r') { bEOL = true; continue; }
        if(oC == '\n') bEOL = true;
        if(bEOL) {
            l(sPfx + oB.toString());
            oB = new StringBuffer();
            bEOL = false;
        }
    } // while
    // Text after the last line break is logged on its own; nothing is logged for an empty tail.
    if(oB.length() == 0) return;
    l(sPfx + oB.toString()); // EOS
}


} // class end
