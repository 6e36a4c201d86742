/*
 * Tests TemplateEngine through a Client that logs into a list and maps template names to .tmpl
 * files in a temporary folder. The Client also carries nested TokHandler classes and methods that
 * the engine reaches by name. A token such as ${upper.who} is resolved to a handler class,
 * TmplUpper here. A template class passed to parseTemplateStr is searched before the client.
 * "each" tokens render a sub-template once per element of a list or map found in the token map.
 */
package com.obvario.ut;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateEngineTest {
	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();

	/** A caller's client, with handlers of its own */
	public static class Client implements TemplateClient {
		HashMap oToks = new HashMap();
		ArrayList<String> oLog = new ArrayList<String>();
		/**
		 * The engine is built before sDir is set; getTemplateFile reads sDir only when a template
		 * is loaded.
		 */
		TemplateEngine oEngine = new TemplateEngine(this);
		String sDir;

		public void log(String sMsg) { oLog.add(sMsg); }
		public void dlog(String sMsg) { oLog.add("d:" + sMsg); }
		public String getTemplateFile(String sName) { return sDir + "/" + sName + ".tmpl"; }
		public TemplateEngine getEngine() { return oEngine; }
		public HashMap getTokMap() { return oToks; }

		/**
		 * Reads the token named by the first parm and returns it in capitals; a missing token
		 * makes the cast value null, and toUpperCase then throws.
		 */
		public static class TmplUpper extends TE.TokHandler {
			public String handle(TemplateClient oTC, String[] sParms) throws Exception {
				return ((String) oTC.getTokMap().get(sParms[0])).toUpperCase();
			}
		}
		/**
		 * With koLINEREP the parms arrive as the text after the token, the token's length and then
		 * the token's own parm. For "${rest.p}" that is ": tail", 9 and "p".
		 */
		public static class TmplRest extends TE.TokHandler {
			public String handle(TemplateClient oTC, String[] sParms) throws Exception {
				return "<" + sParms[0] + "|" + sParms[1] + "|" + sParms[2] + ">";
			}
			public int getHandlerOptions() { return TE.koLINEREP; }
		}
		/**
		 * With koNULLDROP, a null result removes the whole output line. The token's own parm is
		 * again at index 2: "${drop.have}" looks up "have".
		 */
		public static class TmplDrop extends TE.TokHandler {
			public String handle(TemplateClient oTC, String[] sParms) throws Exception {
				return (String) oTC.getTokMap().get(sParms[2]);
			}
			public int getHandlerOptions() { return TE.koNULLDROP; }
		}
		/**
		 * hello, boom, getCount and getOther are not handlers; invokeByName calls them by name
		 * through TE.invoke and TE.invokeGet.
		 */
		public String hello(TemplateClient oTC, String[] sParms) { return "hello " + sParms[0]; }
		public String boom(TemplateClient oTC, String[] sParms) throws Exception { throw SB.e("boom"); }
		public Integer getCount() { return 5; }
		public Object getOther() { return "x".getBytes(); }
	}

	/** A template class: its handlers come before the client's */
	public static class Tmpl {
		public static class TmplUpper extends TE.TokHandler {
			public String handle(TemplateClient oTC, String[] sParms) { return "from template class"; }
		}
	}

	/**
	 * loadVars sets "row" before each rendering of row.tmpl. Returning false for a name starting
	 * with "-" makes each skip that element.
	 */
	public static class Row implements TE.Eachable {
		String sName;
		Row(String sName) { this.sName = sName; }
		public boolean loadVars(TemplateClient oTC, String[] sParms) {
			// Extra parms after the sub-template name reach loadVars and are joined with '+', for
			// example "x+y".
			oTC.getTokMap().put("row", sName + (sParms == null ? "" : "/" + SB.joinString(sParms, '+')));
			return !sName.startsWith("-");
		}
	}

	Client client() throws Exception {
		Client oC = new Client();
		oC.sDir = oTmp.getRoot().getPath();
		return oC;
	}

	/**
	 * Writes the lines into the temporary folder under the given name and returns the path.
	 */
	String file(String sName, String... sLines) throws Exception {
		return TestIO.write(new File(oTmp.getRoot(), sName), sLines);
	}

	@Test
	public void rendersFileStringAndSplitTemplate() throws Exception {
		Client oC = client();
		oC.oToks.put("who", "Ann");
		oC.oToks.put("items", new ArrayList(Arrays.asList("pen", "ink")));
		file("item.tmpl", "- ${tok.EACHITEM}");
		String sFile = file("page.tmpl", "Dear ${upper.who}${nop.a.b},", "${each.items.item}", "From ${tok.from.us}");
		// Trace: ${nop.a.b} prints nothing and only logs a debug line. The each token renders
		// item.tmpl once for "pen" and once for "ink", then adds an empty line. "from" is not in
		// the token map, so ${tok.from.us} falls back to "us".
		assertEquals("Dear ANN,\r\n- pen\r\n- ink\r\n\r\nFrom us\r\n", oC.oEngine.parseTemplate(sFile));
		assertTrue(oC.oLog.contains("d:NOP executed parms=a b "));
		// Every output line, the last one included, ends in CRLF.
		assertEquals("Hi Ann\r\nbye\r\n", oC.oEngine.parseTemplateStr("Hi ${tok.who}\r\nbye", null));

		HashMap oTs = new TemplateSplitter().split(file("master.txt", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"*----- Name=Greet", "Hello ${tok.who}", "*----- Name=Other", "x"));
		oC.oEngine.setMark(true);
		assertEquals("Hello [[Greet@11.7/tok.who]]Ann\r\n", oC.oEngine.parseTemplate(Template.getTemplate(oTs, "Greet")));
	}

	@Test
	public void tokFallsBack() throws Exception {
		Client oC = client();
		// A missing token uses its default if one is given, otherwise it renders as "?tok.user?".
		assertEquals("guest ?tok.user?\r\n", oC.oEngine.parseTemplateStr("${tok.user.guest} ${tok.user}", null));
	}

	@Test
	public void eachOverListsMapsAndItems() throws Exception {
		Client oC = client();
		file("row.tmpl", "[${tok.row}]");
		oC.oToks.put("list", new ArrayList(Arrays.asList(new Row("b"), new Row("-skip"), new Row("a"))));
		TreeMap oMap = new TreeMap();
		oMap.put("2", new Row("two"));
		oMap.put("1", new Row("one"));
		oC.oToks.put("map", oMap);
		oC.oToks.put("item", new TE.EachItem() {
			public String each(TemplateClient oTC, String[] sParms) { return SB.joinString(sParms, ','); }
		});
		// The "-skip" row is left out because its loadVars returns false. Like the list case, the
		// map case adds an empty line after the rows.
		assertEquals("[b]\r\n[a]\r\n\r\n", oC.oEngine.parseTemplateStr("${each.list.row}", null));
		// A TreeMap iterates in key order, so "one" comes before "two" even though it was put
		// second.
		assertEquals("[one/x+y]\r\n[two/x+y]\r\n\r\n", oC.oEngine.parseTemplateStr("${each.map.row.x.y}", null));
		// An EachItem gets the parms from the key name onward, and here no empty line is added
		// after its output.
		assertEquals("item,any,z\r\n", oC.oEngine.parseTemplateStr("${each.item.any.z}", null));
		// A key missing from the map is reported as class NULL.
		assertEquals("Each none for class NULL not implemented", assertThrows(Exception.class,
				() -> oC.oEngine.parseTemplateStr("${each.none.row}", null)).getMessage());
		oC.oEngine.setMark(true);
		assertEquals("[[String@1.1/each.item.t/extra=EachItem:" + oC.oToks.get("item").getClass().getName()
				+ "]]item,t\r\n", oC.oEngine.parseTemplateStr("${each.item.t}", null));
	}

	@Test
	public void handlersFoundInTemplateClassFirstThenClient() throws Exception {
		// Tmpl's TmplUpper wins even though the client has its own, and it works although "who" is
		// unset.
		assertEquals("from template class\r\n", client().oEngine.parseTemplateStr("${upper.who}", Tmpl.class));
		Client oC = client();
		oC.oToks.put("who", "bo");
		assertEquals("BO\r\n", oC.oEngine.parseTemplateStr("${upper.who}", null));
		assertEquals("Unable to resolve class for token Nosuch", assertThrows(Exception.class,
				() -> oC.oEngine.parseTemplateStr("${nosuch.x}", null)).getMessage());
	}

	@Test
	public void lineOptionsTakeOrDropTheRestOfTheLine() throws Exception {
		Client oC = client();
		oC.oToks.put("have", "kept");
		// the handler gets the rest of the line and the token length; the tail is not copied
		assertEquals("a <: tail|9|p>\r\n", oC.oEngine.parseTemplateStr("a ${rest.p}: tail", null));
		String sFile = file("drop.tmpl", "one ${drop.have} end", "two ${drop.gone} end", "three");
		// "gone" is not in the map, so TmplDrop returns null and line two is dropped; the same
		// happens inside a split template below.
		assertEquals("one kept\r\nthree\r\n", oC.oEngine.parseTemplate(sFile));
		HashMap oTs = new TemplateSplitter().split(file("m.txt", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"*----- Name=T", "two ${drop.gone} end", "three"));
		assertEquals("three\r\n", oC.oEngine.parseTemplate(Template.getTemplate(oTs, "T")));
	}

	@Test
	public void invokeByName() throws Exception {
		Client oC = client();
		// invoke calls the named method with the client and the parms, and an unknown name gives
		// "?nomethod?".
		assertEquals("hello you", TE.invoke(oC, oC, "hello", new String[] { "you" }));
		assertEquals("?nomethod?", TE.invoke(oC, oC, "nomethod", new String[0]));
		// With klLOG, a thrown exception comes back as an "EXCEPT/..." text that includes the
		// throwing frame, and the same text is logged.
		String sMsg = TE.invoke(oC, oC, "boom", new String[0], TE.klLOG);
		assertTrue(sMsg, sMsg.startsWith("EXCEPT/java.lang.Exception: boom/boom/at com.obvario.ut.TemplateEngineTest$Client.boom("));
		assertEquals(sMsg, oC.oLog.get(0));
		// invokeGet returns the result's text, "5". With the final true, a result that is not a
		// String, or a method that cannot be found, gives null instead.
		assertEquals("5", TE.invokeGet(oC, oC, "getCount", TE.klNOLOG));
		assertEquals("?nomethod?", TE.invokeGet(oC, oC, "nomethod", TE.klNOLOG));
		assertNull(TE.invokeGet(oC, oC, "getOther", TE.klNOLOG, true));
		assertNull(TE.invokeGet(oC, oC, "nomethod", TE.klNOLOG, true));
	}
}
