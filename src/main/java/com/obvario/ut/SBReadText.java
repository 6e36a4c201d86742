/*
 * Reads a text file one line at a time through a BufferedReader. The one-argument constructor
 * swallows a failure to open, leaving isOK false and getLine returning null, while the
 * two-argument constructor lets the exception propagate whatever bThrow holds.
 */
package com.obvario.ut;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

// reads a text file line by line

public class SBReadText {

String sFile;
FileInputStream oFin = null;
BufferedReader oBin = null;

public String getName() { return sFile; }

public SBReadText(String sFile) {
    this.sFile = sFile;
    try { oFin = new FileInputStream(sFile); }
    catch (IOException e) { return; }
    oBin = new BufferedReader(new InputStreamReader( oFin ));
}

public boolean isOK() { if(oFin == null) return false; return true; }

public SBReadText(String sFile, boolean bThrow) throws Exception {
    this.sFile = sFile;
    oFin = new FileInputStream(sFile);
    oBin = new BufferedReader(new InputStreamReader( oFin ));
}

public String getLine() {
    if(oFin == null) return null;
    try {
        String sLine = oBin.readLine();
        return sLine;
    } catch (IOException e) { oFin = null; return null; }
}

@Override
protected void finalize() {
    if(oFin != null) {
        try { oFin.close(); }
        catch (IOException e) {}
        oFin = null;
    }
}

public void close() {
    if(oFin != null) {
        try { oFin.close(); }
        catch (IOException e) {}
    }
}

} // class end
