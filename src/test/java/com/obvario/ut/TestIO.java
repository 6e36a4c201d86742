package com.obvario.ut;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

/** Test input and output */
public class TestIO {
	/** Writes the lines, each ending CRLF, and gives the path */
	public static String write(File oFile, String... sLines) throws Exception {
		FileWriter oW = new FileWriter(oFile);
		for (String sLine : sLines)
			oW.write(sLine + "\r\n");
		oW.close();
		return oFile.getPath();
	}

	/** What the code run printed to stdout and stderr */
	public static String capture(Runnable oRun) {
		PrintStream oOut = System.out, oErr = System.err;
		ByteArrayOutputStream oBuf = new ByteArrayOutputStream();
		PrintStream oPS = new PrintStream(oBuf, true);
		System.setOut(oPS);
		System.setErr(oPS);
		try {
			oRun.run();
		} finally {
			System.setOut(oOut);
			System.setErr(oErr);
		}
		return oBuf.toString();
	}
}
