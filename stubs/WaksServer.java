import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a WAKS key storage server, which can't be had here: it keeps the keys in memory and
 * answers the find, read and send requests that WAKS posts. Sign-in is not rebuilt; the auth block
 * is accepted as it comes. Start: java -cp "target/classes:target/lib/*" WaksServer PORT
 */
public class WaksServer {
	TreeMap<String, String> oKeys = new TreeMap<String, String>();
	HttpServer oServer;

	public WaksServer(int nPort) throws Exception {
		oServer = HttpServer.create(new InetSocketAddress("localhost", nPort), 0);
		oServer.createContext("/", this::handle);
		oServer.start();
	}

	public int getPort() {
		return oServer.getAddress().getPort();
	}

	public void stop() {
		oServer.stop(0);
	}

	/** Body "json=<request>", answered with chunked JSON and the end marker */
	void handle(HttpExchange oEx) {
		JSONObject oReply;
		try {
			InputStream oIn = oEx.getRequestBody();
			String sBody = new String(oIn.readAllBytes(), "UTF-8");
			if (!sBody.startsWith("json="))
				throw new Exception("No json= form field");
			JSONObject oExec = new JSONObject(URLDecoder.decode(sBody.substring(5), "UTF-8")).getJSONObject("EXEC");
			oReply = exec(oExec.getString("ajaxMeth"), oExec.getJSONObject("payload"));
		} catch (Exception e) {
			oReply = bad("ERROR", "" + e);
		}
		try {
			oEx.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
			oEx.sendResponseHeaders(200, 0); // length 0: chunked
			OutputStream oOut = oEx.getResponseBody();
			oOut.write((oReply + "**GIO.EOF.MARKER**").getBytes("UTF-8"));
			oOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	synchronized JSONObject exec(String sMeth, JSONObject oPL) throws Exception {
		String sKey = oPL.getString("KeyName");
		JSONObject oReply = new JSONObject().put("status", "GOOD");
		if (sMeth.equals("WaksFindCitaData")) {
			// '%' matches any run of characters
			Pattern oP = Pattern.compile(("\\Q" + sKey + "\\E").replace("%", "\\E.*\\Q"));
			JSONArray oRecs = new JSONArray();
			for (Map.Entry<String, String> oE : oKeys.entrySet())
				if (oP.matcher(oE.getKey()).matches())
					oRecs.put(new JSONObject().put("KeyName", oE.getKey()));
			// one record comes as a RECORD object, any other count as an array
			return oReply.put("RESULT", new JSONObject().put("RECORD", oRecs.length() == 1 ? oRecs.get(0) : oRecs));
		}
		if (sMeth.equals("WaksReadCitaData")) {
			String sData = oKeys.get(sKey);
			if (sData == null)
				return bad("NOTFOUND", "No key " + sKey);
			return oReply.put("RESULT", new JSONObject().put("RECORD",
					new JSONObject().put("KeyName", sKey).put("DataFld", sData)));
		}
		if (sMeth.equals("WaksSendCitaData")) {
			oKeys.put(sKey, oPL.getString("DataFld"));
			return oReply;
		}
		return bad("ERROR", "Unknown ajaxMeth " + sMeth);
	}

	static JSONObject bad(String sStatus, String sMsg) {
		return new JSONObject().put("status", sStatus).put("status-message", sMsg);
	}

	public static void main(String[] sArgs) throws Exception {
		WaksServer oWS = new WaksServer(Integer.parseInt(sArgs[0]));
		System.out.println("WAKS stand-in listening on http://localhost:" + oWS.getPort() + "/");
	}
}
