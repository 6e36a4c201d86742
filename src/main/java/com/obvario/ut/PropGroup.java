/*
 * Reads a sectioned key=value text file into memory, lets callers look up and change values, and
 * writes it back with comments and layout kept. parse turns each line into an emitter held in oLst
 * in file order, while oSects maps section names to the same Sect objects for lookups. saveAs
 * walks oLst and writes every line each emitter returns, so a section added to only one of the two
 * collections would be either unsaved or unfindable. Sections named with the prefix str: keep
 * their body as raw lines instead of properties.
 */
package com.obvario.ut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropGroup {

/**
 * Output order for saveAs: sections and, last, any comment after the final section.
 */
ArrayList<Emitter> oLst = new ArrayList<Emitter>();
HashMap<String, Sect> oSects = new HashMap<String, Sect>();
String sFileName;
FileWriter oW;

public PropGroup(String sFileName) { this.sFileName = sFileName; }

public String getFileName() { return sFileName; }

public static interface Emitter {
    public String[] emit() throws Exception;
}

public static class Comment implements Emitter {
    ArrayList<String> oLst = new ArrayList<String>();
    public Comment() { }
    public Comment(String[] sLines) {
        for(String sLine : sLines) {
            boolean bFix = true;
            // Blank lines and lines already starting with # or ; are kept unchanged; anything else
            // gets a comment prefix, so hello becomes # hello.
            if(sLine.trim().length() == 0) bFix = false;
            if(bFix && sLine.startsWith("#")) bFix = false;
            if(bFix && sLine.startsWith(";")) bFix = false;
            if(bFix) sLine = "# " + sLine;
            oLst.add(sLine);
        }
    }

    public String[] emit() throws Exception {
        return oLst.toArray(new String[oLst.size()]);
    }
} // class Comment end

public static class Prop implements Emitter {
    Comment oC;
    String sKey;
    String sValue;
    public Prop(String sKey, String sValue) {
        this.sKey = sKey;
        this.sValue = sValue;
    }
    public String[] emit() throws Exception {
        ArrayList<String> oLst = new ArrayList<String>();
        // A property's comment is written directly above its key=value line.
        if(oC != null) for(String sLine : oC.emit()) oLst.add(sLine);
        oLst.add(sKey + "=" + sValue);
        return oLst.toArray(new String[oLst.size()]);
    }
} // class Prop end

public static class Sect implements Emitter {
    boolean bStr = false; // str section
    Comment oC;
    Comment oEndC;
    String sName;
    ArrayList<Prop> oProps = new ArrayList<Prop>();
    /**
     * Stays null unless the section is a str: one; addStr must only be called once it is set.
     */
    ArrayList<String> oLst = null; // raw strings, for str: sections only
    public Sect(String sName) { this.sName = sName; }

    Prop getProp(String sKey) {
        for(Prop oP : oProps) if(oP.sKey.equals(sKey)) return oP;
        return null;
    }

    String[] getKeys(String sMask) {
        ArrayList<String> oLst = new ArrayList<String>();
        for(Prop oP : oProps) {
            // Plain prefix match, so an empty mask returns every key in insertion order.
            if(oP.sKey.startsWith(sMask))
                oLst.add(oP.sKey);
        }
        return oLst.toArray( new String[oLst.size()]);
    }

    private void addStr(String sStr) { oLst.add(sStr); }

    Prop addProp(Prop oP) {
        int nAt = -1;
        for(Prop oPrev : oProps) {
            nAt ++;
            // A duplicate key is replaced in place, so it keeps its position in the file and takes
            // the new property's comment.
            if(!oPrev.sKey.equals(oP.sKey)) continue;
            oProps.set(nAt, oP);
            return oPrev; // found
        }
        oProps.add(oP);
        return null; // not found
    }

    /**
     * The section is written as [name], then props or raw strings, then the end comment, then [/].
     */
    public String[] emit() throws Exception {
        ArrayList<String> oLst = new ArrayList<String>();
        if(oC != null) for(String sLine : oC.emit()) oLst.add(sLine);
        oLst.add("[" + sName + "]");
        for(Prop oP : oProps) for(String sLine : oP.emit()) oLst.add(sLine);
        // Raw lines of a str: section follow any properties; a parsed str: section has no
        // properties, since parse routes all its lines here.
        if(this.oLst != null) oLst.addAll(this.oLst);
        if( oEndC != null ) for(String sLine : oEndC.emit()) oLst.add(sLine);
        oLst.add("[/]");
        return oLst.toArray(new String[oLst.size()]);
    }
} // class Sect end ...

public String addProp(String sSect, String sKey, String sValue) {
    return addProp(sSect, sKey, sValue, null);
}

public String addProp(String sSect, String sKey, String sValue, String[] sComments) {
    Sect oS = getSect(sSect);
    // A missing section is appended to oLst after everything already there, including a trailing
    // comment, and registered in oSects so both collections agree.
    if(oS == null) {
        oS = new Sect(sSect);
        oLst.add(oS);
        oS.oC = new Comment( new String[] { "", "# dynamically created"});
        oSects.put(sSect, oS); // add new section
    } // section added
    Prop oP = new Prop(sKey, sValue);
    if (sComments != null) {
        oP.oC = new Comment(sComments);
    }
    Prop oPrev = oS.addProp(oP);
    // Returns the replaced value, or null if the key is new.
    if(oPrev != null) return oPrev.sValue;
    return null;
}

public Sect getSect(String sName) {
    return oSects.get(sName);
}

public String[] getSections(String sMask) {
    ArrayList<String> oLst = new ArrayList<String>();
    // HashMap iteration order, so the returned names come in no particular order.
    for(Iterator<Map.Entry<String, Sect>> oI = oSects.entrySet().iterator(); oI.hasNext(); ) {
        Map.Entry<String, Sect> oE =  oI.next();
        String sKey = oE.getKey();
        if(sKey.startsWith(sMask)) oLst.add(sKey);
    } //for
    return oLst.toArray(new String[oLst.size()]);
}

public String getProp(String sSect, String sKey) {
    return getProp(sSect, sKey, null);
}

public String getProp(String sSect, String sKey, String sDef) {
    Sect oS = getSect(sSect);
    if(oS == null) return sDef;
    Prop oP = oS.getProp(sKey);
    // A key present with an empty value returns the empty string, not sDef.
    if(oP == null) return sDef;
    return oP.sValue;
}

public String[] getStrings(String sSect) {
    Sect oS = getSect(sSect);
    if(oS == null) return new String[0];
    // Ordinary sections have no raw list, so they give an empty array just like a missing section.
    if(oS.oLst == null) return new String[0];
    return oS.oLst.toArray(new String[oS.oLst.size()]);
}

public String[] getKeys(String sSect, String sMask) {
    Sect oS = getSect(sSect);
    if(oS == null) return new String[0];
    return oS.getKeys(sMask);
}

/**
 * Shared matchers are reused through reset for each line, and group() must be read right after the
 * match, before the next reset. oM02 matches the terminator [/] with optional trailing spaces,
 * oM03 captures a section name, and oM04 splits at the first '=' without trimming, so a = b gives
 * key "a " and value " b".
 */
static Matcher
    oM01 = Pattern.compile("^(;|#).*" ).matcher(""),
    oM02 = Pattern.compile("^\\[/\\] *$" ).matcher(""),
    oM03 = Pattern.compile("^\\[([^]]+)\\] *$" ).matcher(""),
    oM04 = Pattern.compile("^([^=]+)=(.*)$" ).matcher("")
        ;

public static PropGroup parse(String sFileName) throws Exception {
    PropGroup oPG = new PropGroup(sFileName);
    if(!new File(sFileName).exists()) throw SBe("Missing PropGroup file:" + sFileName);
    String[] sLines = fileAsStrings(sFileName);
    Comment oC = null;
    Sect oS = null; // current section
    int nLine = 0;
    for(String sLine : sLines) {
        nLine ++;
        // Comment and whitespace-only lines are checked first, so #a=b stays a comment; they
        // collect until the next header, property or terminator claims them.
        if(oM01.reset(sLine).matches() || sLine.trim().length() == 0) {
            // add comment and continue
            if(oC == null) oC = new Comment();
            oC.oLst.add(sLine);
            continue;
        }
        // The terminator test must come before the header test, because [/] would also match oM03
        // as a section named /.
        if( oM02.reset(sLine).matches() ) {
            if(oS == null) throw SBe("Stray terminator at line " + nLine + " t=" + sLine);
            // Comments before [/] become the section's end comment; inside a str: section raw
            // lines do not claim pending comments, so comments there also end up here and are
            // saved after the raw lines.
            if(oC != null) oS.oEndC = oC;
            oS = null;
            oC = null;
            continue;
        }
        if( oM03.reset(sLine).matches() ) {
            // Sections cannot nest: a header is accepted only after the previous section's [/].
            if(oS != null) throw SBe("Nested section at line " + nLine + " sect=" + sLine);
            oS = new Sect( oM03.group(1) );
            oS.oC = oC;
            oC = null;
            Sect oPrev = oPG.oSects.put(oS.sName, oS);
            // A repeated section name aborts the whole parse.
            if(oPrev != null) throw SBe("Dupliacte section " + oS.sName + " at line " + nLine);
            oPG.oLst.add(oS);
            // handle str section
            if(oS.sName.startsWith("str:")) {
                oS.bStr = true;
                oS.oLst = new ArrayList<String>();
            }
            continue;
        }
        if( oM04.reset(sLine).matches()) {
            // property line
            if(oS == null) throw SBe("Stray property ay line=" + nLine + " prop:" + sLine);
            // In a str: section even key=value lines are kept verbatim as raw strings.
            if(oS.bStr) {
                oS.addStr(sLine);
            } else {
                Prop oP = new Prop(oM04.group(1), oM04.group(2) );
                oP.oC = oC;
                oC = null;
                // Added directly rather than through Sect.addProp, so duplicate keys in the file
                // are all kept, and getProp returns the first.
                oS.oProps.add(oP);
            }
            continue;
        }
        // try add as str section line
        if(oS != null && oS.bStr) { oS.addStr(sLine); continue; }
        // unknown
        throw SBe("Stray line at line=" + nLine + " text=" + sLine);
    } // for lines
    // Comments after the last section are saved as a final emitter. A section still open at end of
    // file is kept without error.
    if(oC != null) oPG.oLst.add(oC);
    return oPG;
}

public void save() throws Exception {
    saveAs(sFileName);
}

public void saveAs(String sFileName) throws Exception {
    oW = new FileWriter(sFileName);
    // Every line ends with CRLF whatever the source file used, and FileWriter replaces the file's
    // previous contents.
    for(Emitter oE : oLst) for(String sLine : oE.emit()) oW.write(sLine + "\r\n");
    oW.close();
}

private static Exception SBe(String sE) { return new Exception(sE); }

private static String[] fileAsStrings(String sFileName) throws Exception {
    ArrayList<String> oLst = new ArrayList<String>();
    int nBytes; // length of file
    byte[] oBs = null; // file content
    FileInputStream oFIS = new FileInputStream(sFileName);
    // The whole file is read into one array sized from the channel, looping because read may
    // return fewer bytes than asked.
    nBytes = (int) oFIS.getChannel().size(); // convert to int
    oBs = new byte[ nBytes]; // alloc memory for the file
    int nPos = 0;
    while(nPos < nBytes) {
        int nRead = oFIS.read(oBs, nPos, nBytes - nPos);
        if(nRead < 0) break;
        nPos += nRead;
    }
    oFIS.close(); // close, just buffer left
    // A short read, such as a file shrinking while it is read, is reported as an error rather than
    // parsed in part.
    if(nPos != nBytes) {
        oBs = null;
        throw SBe("Bad read of " + sFileName + " expect=" + nBytes + " have=" + nPos);
    }
    // loop by line
    int nAt = -1;
    nPos = 0;
    while(true) {
        nAt ++;
        // At the end of the array the unfinished last line is added if it has any bytes.
        if(nAt >= oBs.length) {
            int n = nAt - nPos;
            if(n > 0) {
                // Bytes are decoded with the platform default charset.
                String sStr = new String(oBs, nPos, n);
                oLst.add(sStr); 
            }
            break;
        }
        char c= (char) oBs[nAt];
        // A CR or an LF ends a line. After a CR, nPos points at the LF, which then ends an empty
        // line, so a CRLF pair ends one line.
        if(c == '\r' || c == '\n') {
            int n = nAt - nPos;
            // Empty lines are dropped here, so a\r\n\r\nb yields just a and b; only lines holding
            // spaces reach parse as blank lines.
            if(n > 0) {
                String sStr = new String(oBs, nPos, n);
                oLst.add(sStr); 
            }
            nPos = 1 + nAt; // go after 
        }
    }
    return oLst.toArray(new String[oLst.size()]);
} // fileAsString end


} // class PropGroup end
