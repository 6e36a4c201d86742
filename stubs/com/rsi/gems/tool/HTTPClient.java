package com.rsi.gems.tool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the outside HTTPClient that WAKS uses, which can't be had here. It does the real
 * exchange through java.net and holds only the members WAKS calls.
 */
public class HTTPClient {
	public static boolean bVerbose = false;

	HttpURLConnection oConn;
	byte[] oPutBuffer = null;
	String sReqHdr = "";

	public HTTPClient(URL oURL) throws Exception {
		oConn = (HttpURLConnection) oURL.openConnection();
	}

	public void setRequestMethod(String sMethod) throws Exception {
		oConn.setRequestMethod(sMethod);
	}

	/** The request body */
	public void setPutBuffer(byte[] oBuf) {
		oPutBuffer = oBuf;
	}

	/** Raw "Name:Value" header lines, each ending CRLF */
	public void appendReqHdr(String sHdr) {
		sReqHdr += sHdr;
	}

	/** Sends the request, then gives the status of the reply */
	public int getResponseCode() throws Exception {
		for (String sLine : sReqHdr.split("\r\n")) {
			int nIX = sLine.indexOf(':');
			// java.net sets Content-Length itself from the body and ignores the one given
			if (nIX > 0)
				oConn.setRequestProperty(sLine.substring(0, nIX).trim(), sLine.substring(nIX + 1).trim());
		}
		if (bVerbose)
			System.out.println("HTTPClient " + oConn.getRequestMethod() + " " + oConn.getURL());
		if (oPutBuffer != null) {
			oConn.setDoOutput(true);
			OutputStream oOut = oConn.getOutputStream();
			oOut.write(oPutBuffer);
			oOut.close();
		}
		return oConn.getResponseCode();
	}

	/** Header line n of the reply, the status line first; null past the last */
	public String getHeaderField(int n) {
		String sKey = oConn.getHeaderFieldKey(n);
		String sValue = oConn.getHeaderField(n);
		if (sValue == null)
			return null;
		return sKey == null ? sValue : sKey + ": " + sValue;
	}

	/** The whole body of the reply; java.net decodes a chunked transfer encoding */
	public byte[] getChunkedBytes(boolean bChunked) throws Exception {
		InputStream oIn = oConn.getInputStream();
		byte[] oBytes = oIn.readAllBytes();
		oIn.close();
		return oBytes;
	}

	public void disconnect() {
		oConn.disconnect();
	}
}
