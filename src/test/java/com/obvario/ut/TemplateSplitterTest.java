/*
 * Exercises TemplateSplitter on temporary files built from arrays of lines. It covers the short
 * and verbose listings printed by main, what each marker kind does to the resulting templates, and
 * the messages for malformed files. The helper file writes the lines to a fresh temporary file and
 * gives its path, and fails runs a split on such a file and hands back the exception message.
 */
package com.obvario.ut;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateSplitterTest {
	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();

	String file(String... sLines) throws Exception {
		return TestIO.write(oTmp.newFile(), sLines);
	}

	/**
	 * Gives the message of whatever split throws, or null when the split succeeds.
	 */
	String fails(String... sLines) throws Exception {
		try {
			new TemplateSplitter().split(file(sLines));
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Ten filler lines put before the first marker, since badFilesAreReported shows that a file of
	 * just a marker and one line is rejected; with them the first marker sits at zero-based index
	 * 10, the number the listings and messages report.
	 */
	static final String[] ksPad = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j" };

	@Test
	public void mainListsTemplatesShortAndVerbose() throws Exception {
		String sFile = file(SB.joinArray(ksPad, new String[] {
				"*----- Name=Head", "  head line", "*----- Name=Body", "    body line" }));
		String sOut = TestIO.capture(() -> TemplateSplitter.main(new String[] { sFile, "s" }));
		assertTrue(sOut.contains("Split into 2 templates"));
		// Level follows the indent of the template's lines, two spaces here and four for Body at
		// index 12; the short listing prints no template lines, while the verbose one does.
		assertTrue(sOut.contains(">> --:Head at line 10 Level=2 lines=1 repeat=false next=Body cont=false"));
		assertFalse(sOut.contains("body line"));
		sOut = TestIO.capture(() -> TemplateSplitter.main(new String[] { sFile, "v" }));
		assertTrue(sOut.contains(">> --:Body at line 12 Level=4 lines=1 repeat=false next=null cont=false\n    body line"));
	}

	@Test
	public void markerKinds() throws Exception {
		TemplateSplitter oTS = new TemplateSplitter();
		HashMap oTs = oTS.split(file(SB.joinArray(ksPad, new String[] {
				"*----- Name=Rec", "  rec 1",
				"*----- Name=Sub", "    sub 1",
				"*----- REPEAT", "    sub 2", "    sub 3",
				"*----- Resume=Rec", "${call.Sub}",
				"*----- Name=Opt", "  opt 1",
				"*----- Dummy=Opt a=1/b=2", "  dummy line",
				"*----- Cont=Rec", "  rec 2",
				"*----- SKIP", "  skipped",
				"*----- Name=Last", "  last" })));
		// The Resume=Rec line joins Rec after its first line, followed by a ${sys.Next.Sub} line
		// the splitter adds, then the line under Cont=Rec.
		assertArrayEquals(new String[] { "  rec 1", "${call.Sub}", "${sys.Next.Sub}", "  rec 2" },
				Template.getTemplate(oTs, "Rec").getLines());
		Template oSub = Template.getTemplate(oTs, "Sub");
		// getTotLines adds the lines under REPEAT to Sub's own line.
		assertArrayEquals(new String[] { "    sub 1", "    sub 2", "    sub 3" }, oSub.getTotLines());
		assertTrue(Template.getTemplate(oTs, "Rec").getContinue());
		// Dummy=Opt stores its slash-separated name=value pairs as uses of Opt.
		assertEquals("2", Template.getTemplate(oTs, "Opt").getUse("b", null));
		assertArrayEquals(new String[] { "  last" }, Template.getTemplate(oTs, "Last").getLines());
		// no repeat range: only its own lines
		assertArrayEquals(new String[] { "  last" }, Template.getTemplate(oTs, "Last").getTotLines());
		// Only Rec, Sub, Opt and Last count; Resume, REPEAT, Dummy, Cont and SKIP markers make no
		// template of their own.
		assertEquals(4, oTS.getTemplates().length);
	}

	@Test
	public void badFilesAreReported() throws Exception {
		assertTrue(fails("*----- Name=A", "x").startsWith("Cannot be a valid TemplateMaster file:"));
		assertEquals("Cannot open nofile", assertThrows(Exception.class,
				() -> new TemplateSplitter().split("nofile")).getMessage());
		// Messages are compared word for word, and their line numbers are the zero-based indexes
		// of the markers.
		assertEquals("Name A at 12 previosuly used at line 10",
				fails(SB.joinArray(ksPad, new String[] { "*----- Name=A", "x", "*----- Name=A", "y" })));
		assertEquals("Illegal TemplateSplitter command at 12 line=*----- Bogus=A",
				fails(SB.joinArray(ksPad, new String[] { "*----- Name=A", "x", "*----- Bogus=A", "y" })));
		assertEquals("Name B at 12 does not continue previously defined template",
				fails(SB.joinArray(ksPad, new String[] { "*----- Name=A", "x", "*----- Resume=B", "y" })));
		// A Dummy naming a template that was never defined ends the split with this message.
		assertEquals("Lost B",
				fails(SB.joinArray(ksPad, new String[] { "*----- Name=A", "x", "*----- Dummy=B u=1", "y" })));
	}
}
