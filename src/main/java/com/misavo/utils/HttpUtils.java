/*
 * Sends a JSON string as one URL-encoded form field in a blocking POST and returns the response
 * body as UTF-8 text. formParam builds the body, getHttpString opens and configures the
 * connection, and readString drains the stream. readString is also reused by the multipart
 * uploader.
 */
package com.misavo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步的 POST 请求，只能在子线程中调用。
 */
public class HttpUtils {

	/** 表单请求体 "param=" 加 URL 编码后的 JSON，服务器按表单解码后得到原文。 */
	public static String formParam(String json) {
		try {
			// For example, {"a":1} becomes param=%7B%22a%22%3A1%7D. UTF-8 is always supported, so
			// the catch is not expected to run.
			return "param=" + URLEncoder.encode(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 以 "param=" 加 URL 编码后的 JSON 作为请求体 POST 到 url，返回响应正文。
	 * 请求失败时返回空串，调用方解析时会进入 JSONException 分支。
	 */
	public static String getHttpString(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(formParam(json).getBytes("UTF-8"));
			out.flush();
			out.close();
			// An HTTP error status makes getInputStream throw an IOException, which ends in the
			// empty-string branch below.
			return readString(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 按 UTF-8 读出全部内容 */
	static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return new String(bos.toByteArray(), "UTF-8");
	}
}
