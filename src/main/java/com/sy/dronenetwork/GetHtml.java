package com.sy.dronenetwork;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a page of the camera's web server.
 */
public class GetHtml {

	/**
	 * GETs the url and returns the body on HTTP 200, or null on any failure.
	 */
	public static String inputHtml(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			// Each timeout caps one wait at 5 s: the connect, and every single read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status other than 200 gives null, just as any exception does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the reply declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
