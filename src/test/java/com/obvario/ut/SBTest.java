package com.obvario.ut;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SBTest {
	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();

	String file(String sName, String sText) throws Exception {
		File oF = new File(oTmp.getRoot(), sName);
		FileWriter oW = new FileWriter(oF);
		oW.write(sText);
		oW.close();
		return oF.getPath();
	}

	// ------------------------------------------------ L5 files
	@Test
	public void readsCopiesAndFindsFiles() throws Exception {
		String sFile = file("a.txt", "one\r\ntwo\n");
		SBReadText oRT = new SBReadText(sFile);
		assertEquals("one", oRT.getLine());
		assertEquals("two", oRT.getLine());
		assertNull(oRT.getLine());
		oRT.close();
		assertFalse(new SBReadText("nofile").isOK());
		assertNull(new SBReadText("nofile").getLine());
		assertThrows(Exception.class, () -> new SBReadText("nofile", true));

		assertArrayEquals(new String[] { "one", "two" }, SB.fileAsStrings(sFile));
		assertEquals("one\r\ntwo\r\n", SB.fileAsString(sFile));
		assertArrayEquals("one\r\ntwo\n".getBytes(), SB.fileAsBytes(sFile));
		assertEquals("Lost file <nofile>", assertThrows(Exception.class, () -> SB.fileAsBytes("nofile")).getMessage());
		new File(sFile).setLastModified(1000000000000L);
		String sCopy = oTmp.getRoot() + "/b.txt";
		SB.filecopy(sFile, sCopy);
		assertArrayEquals(SB.fileAsBytes(sFile), SB.fileAsBytes(sCopy));
		assertEquals(1000000000000L, new File(sCopy).lastModified());

		String sDir = oTmp.getRoot().getPath();
		assertEquals(sDir + File.separator + "a.txt", SB.getFilePath("a.txt", new String[] { "/nodir", sDir }));
		assertNull(SB.getFilePath("c.txt", new String[] { sDir }));

		String sZip = oTmp.getRoot() + "/t.zip";
		ZipOutputStream oZ = new ZipOutputStream(new FileOutputStream(sZip));
		oZ.putNextEntry(new ZipEntry("in/x.txt"));
		oZ.write("l1\r\nl2\r\n".getBytes());
		oZ.close();
		ZipFile oZF = new ZipFile(sZip);
		assertEquals("l1\r\nl2\r\n", SB.unzipTextAsString(oZF, oZF.getEntry("in/x.txt")));
		assertArrayEquals(new String[] { "l1", "l2" }, SB.unzipText(oZF, oZF.getEntry("in/x.txt")));
		assertNull(SB.unzipTextAsString(oZF, oZF.getEntry("none")));
		oZF.close();
	}

	// ------------------------------------------------ L6 strings
	@Test
	public void padsTrimsJoinsAndSplits() throws Exception {
		assertEquals("007", SB.padLeft("7", 3));
		assertEquals("ab  |", SB.padRight("ab", 4) + "|");
		assertEquals("  ab|cdef", SB.padOrTruncLeft("ab", 4) + "|" + SB.padOrTruncLeft("abcdef", 4));
		assertEquals("abc  |  abc|00042|def", SB.left("abc", 5) + "|" + SB.right("abc", 5) + "|" + SB.right(42, 5)
				+ "|" + SB.right("abcdef", 3));
		assertEquals("ab|ab|ab", SB.trimRight("ab  ") + "|" + SB.lTrim("  ab") + "|" + SB.trimCR("ab\r"));
		assertEquals("a,b", SB.joinString(new String[] { "a", "", "b" }, ","));
		assertEquals("a;;b", SB.joinString(new String[] { "a", null, "b" }, ';'));
		assertArrayEquals(new String[] { "a", "b\r", "c" }, SB.splitToLines("a\nb\r\nc\n"));
		assertEquals("it''s", SB.dupQuote("it's"));
		assertEquals("\"x\"", SB.removeChars("-\"x\"-", "-"));
		assertEquals("a\"a\";b\"b\";", SB.setImgListVals(new String[] { "a", "b" }));
		assertEquals("a\"a\"(!apple\"apple\";!avocado\"avocado\";);banana\"banana\";",
				SB.setImgAlfabeticListVals(new String[] { "apple", "banana", "avocado" }));
		assertEquals("M\"M\"(!M.x\"M.x\";);", SB.setImgSubMenuVals("M", new String[] { "x" }, true, "."));
		assertEquals("M\"M\";", SB.setImgSubMenuVals("M", new String[0]));
	}

	@Test
	public void replaces() {
		assertEquals("a%b.c", SB.REPL("a.b.c", ".", "%"));
		assertEquals("a%b%c", SB.REPLALL("a.b.c", ".", "%"));
		assertEquals("aaaa", SB.REPLALL("aa", "a", "aa"));
		assertEquals("xx", SB.REPLALL("xaxa", "a", ""));
		assertEquals("none", SB.REPLALL("none", "z", "y"));
	}

	@Test
	public void tokenizes() {
		assertArrayEquals(new String[] { "a", "", "b", "" }, SB.makeTokenArray("a,,b,", ','));
		assertArrayEquals(new String[0], SB.makeTokenArray("", ','));
		assertArrayEquals(new String[] { "a", "b" }, SB.makeTokenArray("a,,b,", ","));
		assertArrayEquals(new String[] { "a", "b,c" }, SB.makeTokenArray(2, "a,b,c", ','));
		assertArrayEquals(new String[] { "a", "b", null }, SB.makeTokenArray(3, "a,b", ','));
		assertArrayEquals(new int[] { 1, -1, 3 }, SB.makeIntArray("1,x,3", ','));
	}

	@Test
	public void parsesStatements() {
		assertArrayEquals(new Object[] { "a", new Object[] { "b", new Object[] { "c", "e" } }, "d" },
				SB.parseStmt("a,[b,[c,e]],d"));
		assertNull(SB.parseStmt("a,[b,c"));
		assertNull(SB.parseStmt("[a]b"));
	}

	@Test(timeout = 10000)
	public void splitsLongLines() throws Exception {
		String sLine = "       CALL X " + SB.fillString(15, "word ") + "'a quoted, long string'";
		String[] sLines = SB.splitLine(sLine, 1);
		assertEquals(2, sLines.length);
		// broken after a word before the margin, not inside the quotes; the rest keeps the paragraph margin
		assertEquals(sLine, sLines[0] + sLines[1].substring(7));
		assertTrue(sLines[0].endsWith("word "));
		assertTrue(sLines[0].length() <= 73);
		assertTrue(sLines[1], sLines[1].startsWith("       word"));
		assertTrue(sLines[1].endsWith("'a quoted, long string'"));
		// a quote that is never closed is open to the end of the line
		sLine = "       CALL X it's " + SB.fillString(15, "word ") + "end";
		sLines = SB.splitLine(sLine, 1);
		assertEquals(3, sLines.length);
		assertEquals(sLine, sLines[0] + sLines[1].substring(7) + sLines[2].substring(7));
		assertEquals("       CALL X ", sLines[0]);
	}

	// ------------------------------------------------ L7 dates and timing
	@Test
	public void datesAndTiming() throws Exception {
		assertEquals("17 Dec 2026", SB.reformatDate("2026-12-17", "yyyy-MM-dd", "dd MMM yyyy"));
		assertEquals("2027/12", SB.reformatDateAddYear("2026-12-17", "yyyy-MM-dd", "yyyy/MM"));
		assertTrue(SB.getCurTS().matches("\\d{4}-\\w{3}-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(SB.getECID().matches("\\d[1-9A-C]\\d\\d"));
		assertEquals("1.50 secs", SB.clockPic(1500));
		assertEquals("2.01 mins", SB.clockPic(121000));
		assertTrue(SB.clockOut(SB.clockIn()) >= 0);
	}

	@Test
	public void isZeroIgnoresScale() {
		assertTrue(SB.isZero(BigDecimal.ZERO));
		assertTrue(SB.isZero(new BigDecimal("0.000")));
		assertFalse(SB.isZero(new BigDecimal("0.001")));
	}

	@Test
	public void timediffModes() throws Exception {
		String sP = "yyyy-MM-dd HH:mm:ss";
		String s1 = "2026-01-01 10:00:00", s2 = "2026-01-03 12:30:15";
		assertEquals(2, SB.timediff(s1, s2, sP, SB.knDAYS));
		assertEquals(50, SB.timediff(s1, s2, sP, SB.knHOURS));
		assertEquals(3030, SB.timediff(s1, s2, sP, SB.knMINS));
		assertEquals(181815, SB.timediff(s1, s2, sP, SB.knSECS));
		assertEquals(-181815000, SB.timediff(s2, s1, sP, SB.knMSECS));
		assertEquals("Unimplemented difference mode <9>",
				assertThrows(Exception.class, () -> SB.timediff(s1, s2, sP, 9)).getMessage());
		assertEquals("Second  Date is null",
				assertThrows(Exception.class, () -> SB.timediff(s1, null, sP, 0)).getMessage());
	}

	// ------------------------------------------------ L8 arrays, maps, reflection, ini lines
	public static class Glue {
		public String sGot;
		public void take(String s) { sGot = s; }
		public void ping() { sGot = "ping"; }
	}

	@Test
	public void arraysMapsAndInvoke() throws Exception {
		assertArrayEquals(new String[] { "x", "y", "z" }, SB.extend(new String[] { "x" }, new String[] { "y", "z" }));
		assertArrayEquals(new String[] { "y", "z" }, SB.extend((Object[]) null, new String[] { "y", "z" }));
		assertArrayEquals(new String[] { "x", "y" }, SB.extend(new String[] { "x" }, (Object) "y"));
		assertEquals("a;b", SB.extend("a", "b"));
		assertArrayEquals(new String[] { "a", "b" }, SB.joinArray(new String[] { "a" }, new String[] { "b" }));
		assertArrayEquals(new int[] { 1, 2 }, SB.joinArray(new int[] { 1 }, new int[] { 2 }));
		assertArrayEquals(new String[] { "a", "b" }, SB.makeUsedArray(new String[] { "a", "b", null, null }));

		HashMap oKeys = SB.makeKeyMap(TE.class, "kl");
		assertEquals(3, oKeys.size());
		assertEquals(Integer.valueOf(TE.klDLOG), oKeys.get("DLOG"));
		assertEquals("LINEREP", SB.makeValueMap(TE.class, "ko").get("3"));
		assertEquals("DLOG", SB.makeObjectValueMap(TE.class, "kl").get(2));
		assertEquals(2, SB.getValue(oKeys, "DLOG"));
		assertEquals(-1, SB.getValue(oKeys, "NONE", false));
		assertEquals("No key <NONE>", assertThrows(Exception.class, () -> SB.getValue(oKeys, "NONE")).getMessage());

		Glue oG = new Glue();
		SB.invoke(oG, "take", "v");
		assertEquals("v", oG.sGot);
		SB.invoke(oG, "ping", null);
		assertEquals("ping", oG.sGot);
	}

	@Test
	public void iniLines() throws Exception {
		String[] sIni = { "[Main]", "Name=Bob", "Empty=", "", "[Other]", "x=1" };
		assertEquals("Bob", SB.getValue(sIni, "main", "NAME"));
		assertEquals("", SB.getValue(sIni, "Main", "Empty"));
		assertNull(SB.getValue(sIni, "Main", "x"));
		assertEquals("def", SB.getValue(sIni, "None", "x", "def"));
		assertArrayEquals(new String[] { "Name", "Empty" }, SB.getKeys(sIni, "Main"));
		assertArrayEquals(new String[0], SB.getKeys(sIni, "None"));
		assertEquals("2", SB.getKeyInString("a=1;B=2", "b"));
		assertNull(SB.getKeyInString("a=1;B=2", "c"));
		HashMap oMap = SB.makeMap(new String[] { "a=1", "b=2", "c" }, "=");
		assertEquals(2, oMap.size());
		assertEquals("2", oMap.get("b"));
	}

	// ------------------------------------------------ L9 processes
	@Test(timeout = 20000)
	public void runsProcesses() throws Exception {
		assertArrayEquals(new String[] { "hi there" }, SB.getProcLines("std", SB.cmdExec(new String[] { "echo", "hi there" })));
		// more output than the pipe holds
		assertEquals(15000, SB.getProcLines("std", SB.cmdExec(new String[] { "seq", "1", "15000" })).length);
		assertEquals("Bad parm to getProcLines", assertThrows(Exception.class,
				() -> SB.getProcLines("out", SB.cmdExec(new String[] { "true" }))).getMessage());
		SB.BatResults oBR = SB.execBatFile("echo hi");
		assertEquals(0, oBR.nExitValue);
		assertEquals("hi\n", oBR.sStdOut);
		assertNull(oBR.sErrOut);
		oBR = SB.execBatFile("ls /no/such/dir");
		assertNotEquals(0, oBR.nExitValue);
		assertTrue(oBR.sErrOut.contains("/no/such/dir"));
	}

	// ------------------------------------------------ L10 hex, hash, stack
	@Test
	public void hexHashAndStack() throws Exception {
		assertArrayEquals(new String[] {
				"0000 48656C6C 6F2C2068 65782064 756D7021   *Hello, hex dump!*",
				"0010 0A01                                  *..              *" },
				SB.asHex("Hello, hex dump!\n\u0001".getBytes()));
		assertEquals("000000ff|4142|4142|0A", SB.asHex(255) + "|" + SB.asHexStr("AB".getBytes()) + "|" + SB.asHex("AB")
				+ "|" + SB.asHex((byte) 10));
		assertEquals("38600999", SB.getAdlerString("abc"));
		assertEquals("891568578", SB.getCRCString("abc"));
		assertEquals(SB.getAdlerString("pwmAdEuPpwexamplesaltpw"), SB.fmtPW("pw"));
		Exception oE = SB.e("lost");
		assertTrue(SB.getStackAsString(oE).startsWith("java.lang.Exception: lost"));
		assertEquals("java.lang.Exception: lost", SB.getStackAsStrings(oE)[0]);
		// the frame that called SB.e, not SB.e itself
		assertTrue(SB.locateException(oE).startsWith("at com.obvario.ut.SBTest.hexHashAndStack(SBTest.java:"));
		assertEquals("java.lang.Exception: WhereAmI", SB.whereAmI()[0]);
	}
}
