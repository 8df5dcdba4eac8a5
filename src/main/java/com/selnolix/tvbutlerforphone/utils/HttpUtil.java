/*
 * Fetches a URL's body as UTF-8 text with one GET and turns every failure into null.
 */
package com.selnolix.tvbutlerforphone.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	/**
	 * GET请求，返回UTF-8文本；任何失败都返回null
	 */
	public static String httpGetData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200, such as 404, yields null, so callers treat it like a
			// network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			String data = new String(URLUtils.getContentBytes(is), "UTF-8");
			is.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
