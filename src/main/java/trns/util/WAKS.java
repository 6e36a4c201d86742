package trns.util;

import com.obvario.ut.Parm;
import com.obvario.ut.SB;
import com.rsi.gems.tool.HTTPClient;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ship and Receive files at a WAKS (key storage) server.
 * Very simple, like REST: find, read and send transactions either ship or
 * retrieve assembled file content. Simple assembly of JSONObjects to build
 * transactions.
 */
public class WAKS {
	public static void log(String sMsg) {
		System.out.println(sMsg);
	}

	// --------------------------- Structures
	public static class Response {
		/** 200 OK */
		public int nHttpResponseCode;
		/**
		 * SB.SysMessages
		 */
		public String[] sMessages;
		/** returned data */
		public byte[] oPayload;
	}
	/**
	 * Pairs a server key with the file name used for it in the work directory.
	 */
	public static class RemoteDir {
		String sRemKeyName, sLocKeyName;
	}
	/** Build a plain exception */
	static Exception e(String sMsg) {
		return new Exception(sMsg);
	}
	// ----------------------- Process Section
	boolean bV = false;
	int nRC;
	Opt oOpt;
	ArrayList<RemoteDir> oRDs = new ArrayList<RemoteDir>();
	// ----------------------- External Calls
	/**
	 * Build the remote directory, then ship or fetch the files matching the key.
	 */
	public void run(Opt oOpt) throws Exception {
		this.oOpt = oOpt;//*** not thread safe
		if (oOpt.bVerbose) {
			HTTPClient.bVerbose = true;
		}
		buildRemoteDir();
		// Three-part key: cust "abc", type "XYZ" and name "N1" give "abc/XYZ/N1".
		String sKey = oOpt.sCust + "/" + oOpt.sType + "/" + oOpt.sName;
		if (oOpt.bShip) {
			shipFiles(sKey);// sKey is a key, not a file
		} else {
			fetchFiles(sKey);
		}
	}
	void buildRemoteDir() throws Exception {
		// The directory is read once per run for the whole cust prefix. Fetch and ship both match
		// against this snapshot.
		String sKey = oOpt.sCust + "/%";
		String sReqStr = formatFindRequest(sKey);
		JSONObject oJO = sendRequest(sReqStr);
		JSONObject oRES = oJO.getJSONObject("RESULT");
		// ------- RECORD or multi RECORDS: a single RECORD object is taken as an array of one
		JSONArray oJA = oRES.optJSONArray("RECORD");
		if (oJA == null) {
			oJA = new JSONArray().put(oRES.getJSONObject("RECORD"));
		}
		// ------------ Run as though records
		int iMax = oJA.length();
		for (int i = 0; i < iMax; i++) {
			JSONObject oREC = oJA.getJSONObject(i);
			String sKeyName = oREC.getString("KeyName");
			RemoteDir oRD = new RemoteDir();
			oRD.sRemKeyName = sKeyName;
			oRD.sLocKeyName = sKeyName.replace('/', '-').replace('*', '$');
			log("Key:" + oRD.sRemKeyName + " " + oRD.sLocKeyName);
			oRDs.add(oRD);
		}
		log(oRDs.size() + " record(s) added to remote directory");
	}
	/**
	 * Fetch every remote key matching the key prefix into the work directory.
	 */
	void fetchFiles(String sKey) throws Exception {
		log("Fetching " + sKey);
		// Maps a '$' cust back to '*' so the prefix matches remote names.
		if (sKey.startsWith("$/")) {
			sKey = "*" + sKey.substring(1);
		}
		// Cuts at the first '%' and matches the rest as a prefix: "abc/XYZ/%" matches every key
		// under "abc/XYZ/". A '%' in first position is not cut.
		int nIX = sKey.indexOf("%");// cannot name file with this
		if (nIX > 0) {
			sKey = sKey.substring(0, nIX);
		}
		for (RemoteDir oRD : oRDs) {
			if (oRD.sRemKeyName.startsWith(sKey)) {
				fetchFile(oRD);// fetch all we find from here
			}
		}
	}
	void fetchFile(RemoteDir oRD) throws Exception {
		// ------ File check
		log("fetching " + oRD.sLocKeyName + " " + oRD.sRemKeyName);
		File oName = new File(oRD.sLocKeyName + ".json.txt");
		// A name that File sees as having a parent or as absolute is refused, so each write lands
		// directly in the work directory.
		if (oName.getParent() != null || oName.isAbsolute()) {
			throw SB.e("Bad key name " + oRD.sRemKeyName);
		}
		String sFile = oOpt.sFile + File.separatorChar + oRD.sLocKeyName + ".json.txt";
		String sVerb = "Create";
		if (new File(sFile).exists()) {
			// An existing file is left as it is unless -r was given.
			if (oOpt.bReplace == false) {
				log("**NOT REPLACED**, use -r " + sFile);
				return;
			}
			sVerb = "Replace";
		}
		String sReqStr = formatReadRequest(oRD.sRemKeyName);
		JSONObject oJO = sendRequest(sReqStr);
		// ----------
		JSONObject oRES = oJO.getJSONObject("RESULT");
		JSONObject oREC = oRES.getJSONObject("RECORD");
		String sDataFld = oREC.getString("DataFld");
		Object oJA = null;// an array or a json object
		// DataFld is parsed only to prove it is a JSON array or object. A parse error throws
		// before any file is written, and the raw text is what gets written.
		if (sDataFld.startsWith("[")) {
			oJA = new JSONArray(sDataFld);
		} else if (sDataFld.startsWith("{")) {
			oJA = new JSONObject(sDataFld);
		} else {
			throw SB.e("Bad json string " + sDataFld.substring(0, 1));
		}
		FileWriter oFW = new FileWriter(sFile);
		try {
			oFW.write(sDataFld);
		} finally {
			oFW.close();
		}
		log(sVerb + " " + sFile);
	}
	/**
	 * Go thru files in the work directory and ship those whose names start
	 * with the key prefix. Replace based on key.
	 */
	void shipFiles(String sKey) throws Exception {
		log("shipFromDirScan " + sKey);
		File oDir = new File(oOpt.sFile);
		// ------------------------ Build scan match
		String[] sParts = sKey.split("/");
		// Builds the file name prefix: "abc/XYZ/AB%" gives "abc-XYZ-AB" after the cut at '%'. The
		// key must split into at least three parts.
		String sMatch = sParts[0] + "-" + sParts[1] + "-" + sParts[2];
		int nIX = sMatch.indexOf("%");
		if (nIX >= 0) {
			sMatch = sMatch.substring(0, nIX);
		}
		// list() returns null when the work directory is missing or is not a directory.
		for (String sFile : oDir.list()) {
			if (sFile.startsWith(sMatch)) {
				shipFile(sFile);
			}
		}
	}
	/** Ship a single file, deriving its key from the file name */
	void shipFile(String sFile) throws Exception {
		String[] sParts = sFile.split("-");
		// Rebuilds the key from the first two '-' parts plus the rest up to ".json.txt", kept as
		// is: "abc-XYZ-my-name.json.txt" gives "abc/XYZ/my-name". A name without ".json.txt"
		// throws at substring.
		String sKey = sParts[0] + "/" + sParts[1] + "/";
		int nIX = sFile.indexOf(".json.txt");
		sKey = sKey + sFile.substring(sKey.length(), nIX);
		// Only a leading '$' maps back to '*'.
		if (sKey.startsWith("$")) {
			sKey = "*" + sKey.substring(1);
		}
		String sVerb = "shipped to";
		// Whether a key exists is judged from the directory read at the start of the run.
		for (RemoteDir oRD : oRDs) {
			if (oRD.sRemKeyName.equals(sKey)) {
				if (oOpt.bReplace == false) {
					log(sKey + " EXISTS ON SERVER, use -r option to replace");
					return;
				}
				sVerb = "REPLACED on";
			}
		}
		String sReqStr = formatSendRequest(sKey, sFile);
		sendRequest(sReqStr);// Will throw error as necessary
		log(sKey + " " + sVerb + " server");
	}
	JSONObject sendRequest(String sReqStr) throws Exception {
		// ------- And send
		String[] sStrs = sendPayload(sReqStr);
		// ------- Report result, if not verbose at least STATUS
		if (oOpt.bVerbose) {
			log("---------RESULT----------");
		}
		// The marker is stripped so that what remains parses as JSON.
		String sText = SB.REPL(sStrs[0], "**GIO.EOF.MARKER**", "");
		JSONObject oJO = new JSONObject(sText.trim());
		if (oOpt.bVerbose) {
			log("STATUS:" + oJO.getString("status"));
		}
		// ---------- A response always has a STATUS
		String sStatus = oJO.getString("status");
		// Any status other than GOOD throws with the whole reply. getString also throws when
		// status or status-message is absent.
		if (sStatus.equals("GOOD") == false) {
			String sMsg = oJO.getString("status-message");
			log("WAKS Send Request Failed:" + sStatus + " " + sMsg + "\r\n\r\n");
			throw SB.e("terminated:" + sText.trim());
		}
		return oJO;
	}
	String formatSendRequest(String sKey, String sFile) throws Exception {
		String sFileName = oOpt.sFile + File.separatorChar + sFile;
		String sFileStr = SB.fileAsString(sFileName);
		if (sFileStr == null) {
			throw SB.e("Could not load " + oOpt.sFile);
		}
		if (oOpt.bClean) {// Value no longer used
			sFileStr = SB.REPLALL(sFileStr, "\r", "");
		}
		if (oOpt.bClean) {// Value no longer used
			sFileStr = SB.REPLALL(sFileStr, "\n", "");
		}
		// An empty file is refused, as is one holding only line ends when -clean is set.
		if (sFileStr.length() == 0) {
			throw SB.e("Zero length file " + sFileName);
		}
		// Shape:
		// {"EXEC":{"auth":{cust,user,password},"ajaxMeth":...,"payload":{KeyName,DataFld}},"AjaxID":"WAKS-call"}.
		// Read and find requests use the same shape with only KeyName in the payload.
		JSONObject oAjax = new JSONObject();
		JSONObject oExec = new JSONObject();
		JSONObject oAuth = new JSONObject();
		JSONObject oPL = new JSONObject();
		Object oJA = null;// an array or a json object
		if (sFileStr.startsWith("[")) {
			oJA = new JSONArray(sFileStr);
			log("We have " + ((JSONArray) oJA).length() + " rows");
		} else if (sFileStr.startsWith("{")) {
			oJA = new JSONObject(sFileStr);
		} else {
			throw SB.e("Bad json string " + sFileStr.substring(0, 1));
		}
		// ---------- Build the payload
		oPL.put("KeyName", sKey);
		// Concatenation makes DataFld a JSON string holding the serialized data, not a nested
		// object. It also drops the file's original whitespace.
		oPL.put("DataFld", "" + oJA);// VERY IMPORTANT conversion
		// ---------- Build the metadata
		oAjax.put("EXEC", oExec);
		oExec.put("auth", oAuth);
		oExec.put("ajaxMeth", "WaksSendCitaData");
		oExec.put("payload", oPL);
		// ---------- Login data
		oAuth.put("cust", oOpt.sCust);
		oAuth.put("user", oOpt.sUser);
		oAuth.put("password", oOpt.sPW);
		oAjax.put("AjaxID", "WAKS-call");
		return "" + oAjax;
	}
	// ///////////// FORM BUILD
	String formatReadRequest(String sKey) throws Exception {
		JSONObject oAjax = new JSONObject();
		JSONObject oExec = new JSONObject();
		JSONObject oAuth = new JSONObject();
		JSONObject oPL = new JSONObject();// payload
		// ---------- Build the payload by key
		oPL.put("KeyName", sKey);
		// ---------- Build the metadata
		oAjax.put("EXEC", oExec);
		oExec.put("auth", oAuth);
		oExec.put("ajaxMeth", "WaksReadCitaData");
		oExec.put("payload", oPL);
		// ---------- Login data
		oAuth.put("cust", oOpt.sCust);
		oAuth.put("user", oOpt.sUser);
		oAuth.put("password", oOpt.sPW);
		oAjax.put("AjaxID", "WAKS-call");
		return "" + oAjax;
	}
	String formatFindRequest(String sKey) throws Exception {
		JSONObject oAjax = new JSONObject();
		JSONObject oExec = new JSONObject();
		JSONObject oAuth = new JSONObject();
		JSONObject oPL = new JSONObject();// payload
		// ---------- Build the payload by key
		oPL.put("KeyName", sKey);
		// ---------- Build the metadata
		oAjax.put("EXEC", oExec);
		oExec.put("auth", oAuth);
		oExec.put("ajaxMeth", "WaksFindCitaData");
		oExec.put("payload", oPL);
		// ---------- Login data
		oAuth.put("cust", oOpt.sCust);
		oAuth.put("user", oOpt.sUser);
		oAuth.put("password", oOpt.sPW);
		oAjax.put("AjaxID", "WAKS-call");
		return "" + oAjax;
	}

	// ///////////// HTTP section
	String[] sendPayload(String sReqStr) throws Exception {
		// The body is form-encoded as json=<url-encoded request>. Encoded text is ASCII, so
		// getBytes yields one byte per char and Content-length matches.
		String sEncStr = URLEncoder.encode(sReqStr, "UTF-8");
		byte[] oPayload = ("json=" + sEncStr).getBytes();
		HTTPClient oHC = new HTTPClient(new URL(oOpt.sUrl));
		oHC.setRequestMethod("POST");
		// Set HTTP
		if (oPayload != null) {
			oHC.setPutBuffer(oPayload);
			if (oOpt.bVerbose) {
				log("WAKS payload size=" + oPayload.length);
			}
			// Headers are appended as raw text, each ending in CRLF.
			oHC
					.appendReqHdr("Content-length:" // last \r\n for caution
							+ oPayload.length
							+ "\r\n"
							+ "Content-Type:application/x-www-form-urlencoded;charset=UTF-8\r\n");
		}
		// Any status other than 200 throws before the body is read.
		nRC = oHC.getResponseCode();
		if (nRC != 200) {
			throw e("Unexpected HTTP response:" + nRC);
		}
		if (oOpt.bVerbose) {
			log("**** headers ****");
			// The header dump stops at the first missing index or after 99 lines.
			for (int i = 0, iMax = 99; i < iMax; i++) {
				String sHdr = oHC.getHeaderField(i);
				if (sHdr == null) {
					break;
				}
				log(sHdr);
			}
		}
		// --------- Loop read the data
		boolean bChunked = true;// in WAKS we have chunked encoding
		byte[] oB = oHC.getChunkedBytes(bChunked);
		if (oOpt.bVerbose) {
			log("Read " + oB.length + " bytes");
		}
		String sStr = new String(oB, "UTF-8");
		oHC.disconnect();
		return new String[] { sStr };
	}

	public static class Opt {// Command line options
		public boolean bHelp = false, bClean = false, bShip = false, bVerbose = false,
				bReplace = false;
		public String sFile, sUrl, sCust, sUser, sPW, sType, sName;
		HashMap<String, String> oProps = new HashMap<String, String>();
		/**
		 * Takes "key=value". Text without '=' or starting with '=' is ignored, and the value keeps
		 * any later '='.
		 */
		void addProp(String sProp) {
			int nIX = sProp.indexOf("=");
			if (nIX > 0) {// need something here
				String sKey = sProp.substring(0, nIX);
				String sValue = sProp.substring(nIX + 1);
				oProps.put(sKey, sValue);
			}
		}
		public String getProp(String sKey) {
			return getProp(sKey, null);
		}
		public String getProp(String sKey, String sDef) {
			String sProp = oProps.get(sKey);
			if (sProp == null) {
				return sDef;
			}
			return sProp;
		}
		/**
		 * True only when the value starts with a lowercase 't'; a missing property counts as
		 * false.
		 */
		public boolean isTrue(String sProp) {
			return getProp(sProp, "f").startsWith("t");
		}
	}
	/**
	 * Every Parm setter below writes here, and main passes this same instance to run.
	 */
	static Opt oOPT = new Opt();
	static Parm[] oParms = { new Parm(new Parm.PS() {
		public void set(String sN) {
			oOPT.bHelp = true;
		}
	}, ".", "-h", null, "Generate this Help Information that you are now reading"),
			new Parm(new Parm.PS() {
				public void set(String sN) {
					oOPT.sFile = sN;
				}
			}, "m", "-file", "dir", "Work Directory"), new Parm(new Parm.PS() {
				public void set(String sN) {
					oOPT.sUrl = sN;
				}
			}, "m", "-url", "url", "URL of app server"), new Parm(new Parm.PS() {
				public void set(String sN) {
					oOPT.sCust = sN;
				}
			}, "m", "-cust", "cust", "Cust part of key"), new Parm(new Parm.PS() {
				public void set(String sN) {
					oOPT.sUser = sN;
				}
			}, "m", "-user", "user", "SuperUser id"), new Parm(new Parm.PS() {
				public void set(String sN) {
					oOPT.sPW = sN;
				}
			}, "m", "-pw", "password", "SuperUser password"), new Parm(new Parm.PS() {
				public void set(String sN) {
					oOPT.sType = sN;
				}
			}, "m", "-type", "type", "Type part of key (2nd part)"), new Parm(
					new Parm.PS() {
						public void set(String sN) {
							oOPT.sName = sN;
						}
					}, "m", "-name", "name", "Name part of key (3rd part)"), new Parm(
					new Parm.PS() {
						public void set(String sN) {
							oOPT.bShip = true;
						}
					}, ".", "-ship", null, "Ship mode, else read"), new Parm(new Parm.PS() {
				public void set(String sN) {
					oOPT.bVerbose = true;
				}
			}, ".", "-v", null, "Verbose mode"), new Parm(new Parm.PS() {
				public void set(String sN) {
					oOPT.bReplace = true;
				}
			}, ".", "-r", null, "Replace components. ***DANGEROUS***"), new Parm(
					new Parm.PS() {
						public void set(String sN) {
							oOPT.bClean = true;
						}
					}, ".", "-clean", null, "Remove EOLs option (obsolete)") };
	/**
	 * -url <b>http://localhost/WAKS/WAKS/wakssvrt </b>-cust
	 * <b>abc</b>-user <b>xxx</b>-pw <b>yyy</b> [-v for verbose]
	 * -file <b>c:\ </b>-type
	 * <b>XYZ</b>-name <b>ABCDE</b>[-ship] [-r (replace)]
	 */
	public static void main(String[] sArgs) {
		try {
			Parm.processArguments(sArgs, oParms);
			// Help is checked before checkParms so -h works without the required options.
			if (oOPT.bHelp) {
				Parm.printHelp(oParms, "WAKS");
				return;
			}
			WAKS oW = new WAKS();
			Parm.checkParms(oParms);
			oW.run(oOPT);
		} catch (Exception e) {
			System.out.println("ERROR:" + e);
			e.printStackTrace();
		}
	}
}
