/*
 * Sends GET requests with encoded query parameters and multipart POSTs over HttpURLConnection,
 * using fixed timeouts, and reads the whole body as UTF-8. Any status other than 200 returns ""
 * instead of throwing, while connection and read errors still throw IOException.
 */
package com.selbenor.guquan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * http请求，失败时返回""
 */
public class HttpUtil {

	/** get请求，参数拼在url后 */
	public static String doGet(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		// Uses & when the url already has a query, so base?a=1 plus b=2 gives base?a=1&b=2.
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(separator).append(entry.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			separator = '&';
		}
		return read(open(sb.toString()));
	}

	/** multipart的post请求，可带文件 */
	public static String doPostWithFiles(String url, MultipartEntity multipartEntity) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// The entity's own content type carries the multipart boundary, so it must be sent
		// unchanged.
		conn.setRequestProperty("Content-Type", multipartEntity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		multipartEntity.writeTo(out);
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Only 200 counts as success, so 201 or 204 also yield "".
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
