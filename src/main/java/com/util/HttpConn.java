/*
 * A single blocking GET helper. It returns the trimmed body decoded as UTF-8, or the literal
 * string "false" for any non-200 status or any exception, so callers compare the result with
 * "false" to detect failure. Connect and read each time out after TIMEOUT.
 */
package com.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConn {

	public static final int TIMEOUT = 10000; // 連線與讀取逾時(毫秒)

	/**
	 * 以 GET 取得網頁內容，失敗時回傳 "false"
	 */
	public static String get(String link) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "false";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			conn.disconnect();
			return out.toString("UTF-8").trim();
		} catch (Exception e) {
			return "false";
		}
	}
}
