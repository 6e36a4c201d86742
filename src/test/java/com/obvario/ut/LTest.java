/*
 * Tests the L logger. While a log file is open, each logged line goes to both stdout and the file.
 * Turning debug logging off silences L.l, and info mode puts the thread name and a time stamp in
 * front of each line. TestIO.capture collects whatever a block prints to stdout, so the tests can
 * compare printed text with the file's lines.
 */
package com.obvario.ut;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LTest {
	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();

	@Test
	public void logsToStdoutAndFile() throws Exception {
		String sFile = oTmp.getRoot() + "/run.log";
		L.openLogFile(sFile);
		String sOut = TestIO.capture(() -> {
			L.l("plain");
			// With debug logging off, "hidden" reaches neither stdout nor the file, which is why
			// both hold only two lines.
			L.setDLog(false);
			L.l("hidden");
			L.setDLog(true);
			L.setLogInfo(true);
			L.l("stamped");
			L.setLogInfo(false);
		});
		L.closeLogFile();
		// closed: stdout only
		assertEquals("after\n", TestIO.capture(() -> L.l("after")).replace("\r", ""));
		String[] sLines = SB.fileAsStrings(sFile);
		assertEquals(2, sLines.length);
		assertEquals("plain", sLines[0]);
		// In info mode the line reads "main:", then a four-character code of the same form
		// get4DigitDate returns, then hh:mm:ss.mmm, then " :stamped".
		assertTrue(sLines[1], sLines[1].matches("main:\\d[1-9abc]\\d\\d:\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d :stamped"));
		assertEquals("plain\n" + sLines[1] + "\n", sOut.replace("\r", ""));
	}

	@Test
	public void logsStreamLineByLine() throws Exception {
		String sOut = TestIO.capture(() -> {
			try {
				L.logInputStream(new ByteArrayInputStream("one\r\ntwo\nthree".getBytes()), "> ");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		String sNL = System.lineSeparator();
		// Each input line keeps its own terminator, CRLF or LF, and a platform line separator is
		// printed after it. The last line, "three", has no terminator, so it gets only the
		// separator.
		assertEquals("> one\r\n" + sNL + "> two\n" + sNL + "> three" + sNL, sOut);
	}

	@Test
	public void stampsAndDigits() {
		assertTrue(L.get4DigitDate().matches("\\d[1-9abc]\\d\\d"));
		assertEquals(SB.getECID().toLowerCase(), L.get4DigitDate());
		assertEquals("07", L.twoDigit(7));
		assertEquals("005", L.threeDigit(5));
		assertEquals("0042", L.nDigits(42, 4));
		// A width of 0 leaves the number unpadded.
		assertEquals("42", L.nDigits(42, 0));
	}
}
