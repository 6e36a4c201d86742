/*
 * Tests Parm against a shared two-option table: "-in" is required and takes a file value, and "-v"
 * is an optional flag that takes no value. fails runs processArguments and then checkParms, and
 * returns the first exception message or null.
 */
package com.obvario.ut;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParmTest {
	String sIn, sFlag;

	Parm[] oParms = {
		new Parm(new Parm.PS() { public void set(String sN) { sIn = sN; } }, "m", "-in", "file", "Input"),
		new Parm(new Parm.PS() { public void set(String sN) { sFlag = "set:" + sN; } }, ".", "-v", null, "Verbose"),
	};

	String fails(String... sArgs) {
		try {
			Parm.processArguments(sArgs, oParms);
			Parm.checkParms(oParms);
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void valuesFlagsAndRequiredOptions() throws Exception {
		assertNull(fails("-v", "-in", "a.txt"));
		assertEquals("a.txt", sIn);
		// A flag with no value name hands null to its setter, so the stored text becomes
		// "set:null".
		assertEquals("set:null", sFlag);
		assertEquals("Missing required option -in file", fails("-v"));
		// a required option counts only in the arguments processed last
		assertNull(fails("-in", "b"));
		assertEquals("Missing required option -in file", fails());
	}

	@Test
	public void unknownArgumentAndMissingValueAreNamed() {
		assertEquals("Unknown argument -x", fails("-in", "a", "-x"));
		assertEquals("Missing file after -in", fails("-v", "-in"));
	}
}
