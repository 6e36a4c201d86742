/*
 * Tests PropGroup files. Sections are bracketed names closed by "[/]" and hold key=value lines, or
 * raw lines in a "str:" section, with # and ; comments allowed. One test reads, looks up, adds and
 * saves the file back, then parses the saved file again. The other checks the message given for
 * each kind of malformed file.
 */
package com.obvario.ut;

import static org.junit.Assert.*;

import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropGroupTest {
	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();

	/**
	 * Writes the lines to a new temporary file through TestIO and returns its path.
	 */
	String file(String... sLines) throws Exception {
		return TestIO.write(oTmp.newFile(), sLines);
	}

	@Test
	public void readsAddsAndSavesBack() throws Exception {
		String sFile = file("# top", "[main]", "; about name", "name=Bob", "age=3", "[/]",
				"[str:sql]", "select a", "from t where b=1", "[/]", "# trailing");
		PropGroup oPG = PropGroup.parse(sFile);
		assertEquals("Bob", oPG.getProp("main", "name"));
		assertEquals("def", oPG.getProp("main", "none", "def"));
		assertEquals("def", oPG.getProp("nosect", "name", "def"));
		// Only "name" passes the "n" filter; "age" is left out.
		assertArrayEquals(new String[] { "name" }, oPG.getKeys("main", "n"));
		assertArrayEquals(new String[] { "select a", "from t where b=1" }, oPG.getStrings("str:sql"));
		// A key=value section holds no raw strings, so getStrings returns an empty array rather
		// than null.
		assertEquals(0, oPG.getStrings("main").length);
		String[] sSects = oPG.getSections("");
		Arrays.sort(sSects);
		assertArrayEquals(new String[] { "main", "str:sql" }, sSects);

		// Replacing an existing key returns its old value, "3". Adding to a section that does not
		// exist yet returns null, and each comment line given becomes "# " plus the text unless it
		// already starts with "#".
		assertEquals("3", oPG.addProp("main", "age", "4"));
		assertNull(oPG.addProp("new", "k", "v", new String[] { "the k", "# as is" }));
		oPG.save();
		// save writes CRLF lines and keeps the original comments and order, with the changed value
		// in place. The new section goes after a blank line and a "# dynamically created" marker.
		assertEquals("# top\r\n[main]\r\n; about name\r\nname=Bob\r\nage=4\r\n[/]\r\n"
				+ "[str:sql]\r\nselect a\r\nfrom t where b=1\r\n[/]\r\n# trailing\r\n"
				+ "\r\n# dynamically created\r\n[new]\r\n# the k\r\n# as is\r\nk=v\r\n[/]\r\n", SB.fileAsString(sFile));
		PropGroup oBack = PropGroup.parse(sFile);
		assertEquals("v", oBack.getProp("new", "k"));
		assertArrayEquals(new String[] { "select a", "from t where b=1" }, oBack.getStrings("str:sql"));
		// LF line ends read as CRLF ones do
		new FileWriter(sFile).append("[main]\nname=Bob\nage=3\n[/]\n").close();
		oBack = PropGroup.parse(sFile);
		assertEquals("Bob", oBack.getProp("main", "name"));
		assertEquals("3", oBack.getProp("main", "age"));
	}

	String fails(String... sLines) throws Exception {
		try {
			PropGroup.parse(file(sLines));
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void badFilesAreReported() throws Exception {
		assertEquals("Stray terminator at line 2 t=[/]", fails("# c", "[/]"));
		assertEquals("Nested section at line 2 sect=[b]", fails("[a]", "[b]"));
		assertEquals("Dupliacte section a at line 3", fails("[a]", "[/]", "[a]", "[/]"));
		assertEquals("Stray property ay line=1 prop:k=v", fails("k=v"));
		assertEquals("Stray line at line=2 text=junk", fails("[a]", "junk", "[/]"));
		// A missing file is reported with a fixed prefix followed by details.
		assertTrue(assertThrows(Exception.class, () -> PropGroup.parse("nofile.ini")).getMessage()
				.startsWith("Missing PropGroup file:"));
	}
}
