/*
 * Tests TemplateMarker, which reads a job export and a library file and writes a master file of
 * templates. Each template starts at a "*----- Name=" marker, and values become tokens. run resets
 * the program's static state and returns what it printed to stdout. mark runs with the fixed
 * input, output and library files plus any extra arguments, and returns the written master.
 * Several tests then split that master with TemplateSplitter to check the templates it holds.
 */
package com.obvario.ut;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateMarkerTest {
	static final String ksDSX = "src/test/resources/job.dsx";
	static final String ksLib = "src/test/resources/lib.txt";

	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();

	static String run(String... sArgs) {
		// each run of the program starts a new JVM; the tests share one
		TemplateMarker.oJob = new TemplateMarker.Job();
		TemplateMarker.bHelp = false;
		return TestIO.capture(() -> TemplateMarker.main(sArgs));
	}

	String mark(String... sMore) throws Exception {
		String sOut = oTmp.getRoot() + "/master.txt";
		String[] sArgs = SB.joinArray(new String[] { "-in", ksDSX, "-out", sOut, "-lib", ksLib }, sMore);
		run(sArgs);
		return SB.fileAsString(sOut);
	}

	@Test
	public void marksJobIntoMasterThatSplits() throws Exception {
		String sMaster = mark();
		assertTrue(sMaster.startsWith("*----- Name=DSJOB\r\nBEGIN DSJOB\r\n   Identifier \"${tok.STEPNAME}\""));
		// the library holds CContainerView
		assertTrue(sMaster.contains("*----- Dummy=DSRECORD.CContainerView\r\n"));
		assertTrue(sMaster.contains("*----- Name=DSRECORD.CSeqFileStage.2\r\n"));
		// A nested block becomes a template of its own. The enclosing record then goes on at a
		// Resume marker, and a ${call...} line stands where the block was.
		assertTrue(sMaster.contains("*----- Name=FullDescription\r\n      FullDescription =+=+=+=\r\n"
				+ "${tok.FullDescription}\r\n=+=+=+=\r\n*----- Resume=DSRECORD.CJobDefn\r\n${call.FullDescription}\r\n"));
		// the column array: first member marked, a noun only a later member has is added, then REPEAT
		assertTrue(sMaster.contains("*----- Name=DSSUBRECORD.RecDef.Output.V0S1P1\r\n      BEGIN DSSUBRECORD\r\n"
				+ "         ${rep.saveAs=ThisFldName}Name \"CUST_ID\"\r\n         ${rep.null=skip}SqlType \"4\"\r\n"
				+ "         ${rep.null=skip,opt=y}Description \"Full name\"\r\n"));
		// In call names, % stands in place of each dot of the template name.
		assertTrue(sMaster.contains("*----- Resume=DSRECORD.CSeqOutput\r\n${call.DSSUBRECORD%RecDef%Output%V0S1P1}\r\n"));
		assertTrue(sMaster.endsWith("*-----  Name=StepDefinedTemplateVariables\r\n  ${note.vbl}KeyPosition \"V0S1P1.CUST_ID\"\r\n"));

		TemplateSplitter oTS = new TemplateSplitter();
		HashMap oTs = oTS.split(oTmp.getRoot() + "/master.txt");
		// The master splits into 12 templates; the Dummy section is not one of them.
		assertEquals(12, oTs.size());
		assertNull(oTs.get("DSRECORD.CContainerView"));
		Template oCols = Template.getTemplate(oTs, "DSSUBRECORD.RecDef.Output.V0S1P1");
		// The column array's template repeats. It holds 17 lines in all, counting the nouns that
		// later members add.
		assertTrue(oCols.getRepeat());
		assertEquals(17, oCols.getTotLines().length);
		String[] sRoot = Template.getTemplate(oTs, "DSRECORD.CJobDefn").getLines();
		// The parent's lines keep the ${call...} at the spot where the nested block was cut out.
		assertEquals("${call.FullDescription}", sRoot[5]);
		assertEquals("${call.DSSUBRECORD%CMetaProperty}", sRoot[sRoot.length - 3]);
	}

	@Test
	public void onlyPullsRecordTypeAndWhatItsPinsReach() throws Exception {
		// -only keeps the chosen record type and what its pins reach. Every name gets the -pref
		// value and a dot, and calls carry "Seq%".
		String sMaster = mark("-only", "CSeqFileStage", "-pref", "Seq");
		assertTrue(sMaster.startsWith("*----- Name=Seq.DSRECORD.CSeqFileStage\r\n"));
		assertTrue(sMaster.contains("*----- Name=Seq.DSRECORD.CSeqOutput\r\n"));
		assertTrue(sMaster.contains("${call.Seq%DSSUBRECORD%RecDef%Output%V0S1P1}"));
		assertFalse(sMaster.contains("CJobDefn"));
		assertFalse(sMaster.contains("CContainerView"));
		assertFalse(sMaster.contains("DSJOB.End"));
	}

	@Test
	public void onlyWithoutPrefIsReported() throws Exception {
		// -only without -pref prints a message, and no output file is written.
		String sOut = run("-in", ksDSX, "-out", oTmp.getRoot() + "/x.txt", "-lib", ksLib, "-only", "CSeqFileStage");
		assertTrue(sOut.contains("pref parm needs to be specified with only"));
		assertFalse(new File(oTmp.getRoot() + "/x.txt").exists());
	}

	@Test
	public void customMarkingKeepsValuesAndMakesFields() throws Exception {
		// -cust keeps the original values and marks fields with ${make} and ${task...}. -stk
		// prints the parsed record stack, which the test reads from stdout.
		String sStack = run("-in", ksDSX, "-out", oTmp.getRoot() + "/master.txt", "-lib", ksLib, "-cust", "-stk");
		assertTrue(sStack.contains("\n   DSO[DSRECORD.CSeqOutput,41:64,inner=0,f=00000010,blks=47:62]"));
		assertTrue(sStack.contains("\n     Subs=RecDef.Output count=3"));
		String sMaster = SB.fileAsString(oTmp.getRoot() + "/master.txt");
		assertTrue(sMaster.contains("         Value \"V0S1|V0S2\"\r\n"));
		assertTrue(sMaster.contains("${make}Name \"CUST_ID\""));
		assertTrue(sMaster.contains("${task.1}StageList"));
	}

	@Test
	public void plainCustomStageOutputKeepsItsName() throws Exception {
		// A small job with one custom stage and its output link. The link's Name line is marked
		// ${task.2} but keeps its value.
		String sIn = TestIO.write(oTmp.newFile(), "BEGIN DSJOB", "   Identifier \"J\"", "   BEGIN DSRECORD",
				"      Identifier \"V0S1\"", "      OLEType \"CCustomStage\"", "      Name \"Peek\"",
				"      StageType \"PxPeek\"", "   END DSRECORD", "   BEGIN DSRECORD", "      Identifier \"V0S1P1\"",
				"      OLEType \"CCustomOutput\"", "      Name \"lnk_Peek\"", "   END DSRECORD", "END DSJOB");
		String sOut = oTmp.getRoot() + "/custom.txt";
		run("-in", sIn, "-out", sOut, "-lib", ksLib);
		assertTrue(SB.fileAsString(sOut).contains("      ${task.2}Name \"lnk_Peek\"\r\n"));
	}

	@Test
	public void helpAndBadArgumentsAreReported() throws Exception {
		// With no arguments the help table is printed; each flag is padded to 8 characters and
		// each value name to 12.
		assertTrue(run().contains("-only   OLEType     Only pull selected OLEType out"));
		assertTrue(run("-h").startsWith("TemplateMarker options"));
		assertTrue(run("-in", ksDSX).contains("Missing required option -out"));
		// An input file that cannot be opened is reported by name instead of aborting the test.
		assertTrue(run("-in", "nofile.dsx", "-out", "x", "-lib", ksLib).contains("Cannot open nofile.dsx"));
		assertTrue(run("-in", ksDSX, "-x").contains("Unknown argument -x"));
	}
}
