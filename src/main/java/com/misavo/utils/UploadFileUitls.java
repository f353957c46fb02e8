/*
 * Builds a multipart body by hand and POSTs it. upload and uploadMutils only choose the list of
 * paths and the naming mode; post writes a "param" text part, one part per file and the closing
 * line, then reads the reply with HttpUtils.readString. Any IOException ends the call with an
 * empty string.
 */
package com.misavo.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传文件，同步调用，只能在子线程中使用。
 * 文本段 "param" 放 JSON 参数，每个文件一段。
 */
public class UploadFileUitls {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/** 上传一个文件，返回服务器响应正文，失败返回空串 */
	public static String upload(String filePath, String url, String json) {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(filePath);
		// With numbered set to false, the single file part gets the field name file.
		return post(paths, url, json, false);
	}

	/** 上传多个文件，字段名依次为 file0、file1…… */
	public static String uploadMutils(ArrayList<String> paths, String url, String json) {
		return post(paths, url, json, true);
	}

	private static String post(ArrayList<String> paths, String url, String json, boolean numbered) {
		// A random UUID as the boundary makes it unlikely to appear inside the file bytes, where
		// it would end a part early.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// 文本参数
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"param\"").append(LINE_END);
			sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
			sb.append(LINE_END);
			sb.append(json).append(LINE_END);
			dos.write(sb.toString().getBytes("UTF-8"));

			// 文件
			for (int i = 0; i < paths.size(); i++) {
				File file = new File(paths.get(i));
				// With numbered set to true, the paths [a, b] produce parts named file0 and file1,
				// in list order.
				String name = numbered ? "file" + i : "file";
				sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"" + name
						+ "\"; filename=\"" + file.getName() + "\"").append(LINE_END);
				sb.append("Content-Type: application/octet-stream").append(LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes("UTF-8"));
				InputStream is = new FileInputStream(file);
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					dos.write(buf, 0, len);
				}
				is.close();
				// Each part's body ends with CRLF, so the next boundary line starts on its own
				// line.
				dos.write(LINE_END.getBytes("UTF-8"));
			}
			// The closing delimiter is the boundary followed by two dashes; without it the body is
			// not a complete multipart message.
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			dos.flush();
			dos.close();
			return HttpUtils.readString(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
