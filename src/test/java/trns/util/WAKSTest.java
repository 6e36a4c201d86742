/*
 * Runs WAKS end to end against an in-memory key server started on a free port for each test. Files
 * named abc-XYZ-name.json.txt in a temporary folder are shipped as keys abc/XYZ/name, then fetched
 * back into other folders. The helpers share the URL set in startServer, and each run goes through
 * waks so the static options are reset first. The tests check that -r decides whether a server key
 * or a local file is overwritten, that a single-key reply is read, and how bad input and a
 * not-found reply are reported.
 */
package trns.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obvario.ut.SB;
import com.obvario.ut.TestIO;

public class WAKSTest {
	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();
	Object oServer;
	String sUrl;

	@Before
	public void startServer() throws Exception {
		// the stand-in lives in stubs/, in the unnamed package
		oServer = Class.forName("WaksServer").getConstructor(int.class).newInstance(0);
		// Port 0 lets the system pick a free port, read back through getPort; the server class
		// sits in the unnamed package, which a named package cannot import, so it and its methods
		// are reached by reflection.
		sUrl = "http://localhost:" + oServer.getClass().getMethod("getPort").invoke(oServer) + "/WAKS";
	}

	@After
	public void stopServer() throws Exception {
		// Each test gets its own server, so keys shipped in one test are gone in the next.
		oServer.getClass().getMethod("stop").invoke(oServer);
	}

	/**
	 * The fixed options mean each file name must begin with abc-XYZ-; sMore adds -name (where %
	 * matches any run of characters), -ship, -r and the like, and everything printed to stdout and
	 * stderr is returned.
	 */
	String waks(String sDir, String... sMore) {
		// each run of the program starts a new JVM; the tests share one
		WAKS.oOPT = new WAKS.Opt();
		String[] sArgs = SB.joinArray(new String[] { "-url", sUrl, "-file", sDir, "-cust", "abc", "-user", "u",
				"-pw", "p", "-type", "XYZ" }, sMore);
		return TestIO.capture(() -> WAKS.main(sArgs));
	}

	/**
	 * Arguments come in name, text pairs; an odd count throws at i + 1.
	 */
	File dir(String... sNameText) throws Exception {
		File oDir = oTmp.newFolder();
		for (int i = 0; i < sNameText.length; i += 2) {
			FileWriter oW = new FileWriter(new File(oDir, sNameText[i]));
			oW.write(sNameText[i + 1]);
			oW.close();
		}
		return oDir;
	}

	/**
	 * Fetches every key into a new empty folder, so no local file holds back a write, and returns
	 * the named file's text.
	 */
	String fetched(String sName) throws Exception {
		File oDir = oTmp.newFolder();
		waks(oDir.getPath(), "-name", "%");
		return SB.fileAsString(oDir + "/" + sName);
	}

	@Test
	public void shipKeepsServerCopyUnlessReplace() throws Exception {
		File oDir = dir("abc-XYZ-one.json.txt", "{\"a\": 1}", "abc-XYZ-two.json.txt", "[1, 2]", "other.txt", "x");
		String sOut = waks(oDir.getPath(), "-name", "%", "-ship");
		assertTrue(sOut.contains("abc/XYZ/one shipped to server"));
		assertTrue(sOut.contains("abc/XYZ/two shipped to server"));
		new FileWriter(new File(oDir, "abc-XYZ-one.json.txt")).append("{\"a\": 2}").close();
		assertTrue(waks(oDir.getPath(), "-name", "one", "-ship").contains("abc/XYZ/one EXISTS ON SERVER"));
		// Fetched JSON comes back compact and ending in CRLF, so {"a": 1} reads as {"a":1}\r\n;
		// the ship without -r left the first value on the server.
		assertEquals("{\"a\":1}\r\n", fetched("abc-XYZ-one.json.txt"));
		assertTrue(waks(oDir.getPath(), "-name", "one", "-ship", "-r").contains("abc/XYZ/one REPLACED on server"));
		assertEquals("{\"a\":2}\r\n", fetched("abc-XYZ-one.json.txt"));
		assertEquals("[1,2]\r\n", fetched("abc-XYZ-two.json.txt"));
	}

	@Test
	public void fetchKeepsLocalFileUnlessReplace() throws Exception {
		waks(dir("abc-XYZ-one.json.txt", "{\"a\": 1}", "abc-XYZ-two.json.txt", "[3]").getPath(), "-name", "%", "-ship");
		File oDir = dir("abc-XYZ-two.json.txt", "old");
		String sOut = waks(oDir.getPath(), "-name", "%");
		assertTrue(sOut.contains("Create " + oDir + File.separator + "abc-XYZ-one.json.txt"));
		// The local two file already exists, so without -r it keeps its old text while one is
		// created.
		assertTrue(sOut.contains("**NOT REPLACED**"));
		assertEquals("{\"a\":1}\r\n", SB.fileAsString(oDir + "/abc-XYZ-one.json.txt"));
		assertEquals("old\r\n", SB.fileAsString(oDir + "/abc-XYZ-two.json.txt"));
		waks(oDir.getPath(), "-name", "two", "-r");
		assertEquals("[3]\r\n", SB.fileAsString(oDir + "/abc-XYZ-two.json.txt"));
	}

	@Test
	public void fetchesTheOnlyKey() throws Exception {
		// the server answers a single key as one RECORD object
		waks(dir("abc-XYZ-one.json.txt", "{\"a\": 1}").getPath(), "-name", "%", "-ship");
		assertEquals("{\"a\":1}\r\n", fetched("abc-XYZ-one.json.txt"));
	}

	@Test
	public void errorsAreReported() throws Exception {
		// An empty file, and with -clean a file holding only a line break, are both refused as
		// zero length; plain text is refused as bad JSON.
		assertTrue(waks(dir("abc-XYZ-e.json.txt", "").getPath(), "-name", "e", "-ship").contains("Zero length file"));
		assertTrue(waks(dir("abc-XYZ-c.json.txt", "\r\n").getPath(), "-name", "c", "-ship", "-clean")
				.contains("Zero length file"));
		assertTrue(waks(dir("abc-XYZ-t.json.txt", "text").getPath(), "-name", "t", "-ship").contains("Bad json string t"));
		// Reset by hand because main is called directly here rather than through waks.
		WAKS.oOPT = new WAKS.Opt();
		assertTrue(TestIO.capture(() -> WAKS.main(new String[] { "-url", sUrl }))
				.contains("ERROR:java.lang.Exception: Missing required option -file"));
		// a reply whose status is not GOOD
		WAKS oW = new WAKS();
		// Takes the options that the run above parsed, which hold this server's URL.
		oW.oOpt = WAKS.oOPT;
		// The key was never shipped, so the server answers NOTFOUND and sendRequest throws with
		// the reply text after "terminated:".
		Exception oE = assertThrows(Exception.class, () -> oW.sendRequest(oW.formatReadRequest("abc/XYZ/none")));
		assertTrue(oE.getMessage().startsWith("terminated:{"));
		assertTrue(oE.getMessage().contains("\"status\":\"NOTFOUND\""));
	}
}
