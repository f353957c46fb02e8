/* Part of the backend stand-in (see Backend): one request's JSON parameters and uploaded files. */
package com.misavo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Req {

	public final JsonObject param;
	/** Paths, under the server root, of the files this request uploaded. */
	public final List<String> files = new ArrayList<String>();

	private Req(JsonObject param) {
		this.param = param;
	}

	static Req parse(String contentType, byte[] body, String query, Store store) {
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			return multipart(contentType.substring(contentType.indexOf("boundary=") + 9), body, store);
		}
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.isEmpty() && query != null) {
			text = query;
		}
		return new Req(json(text));
	}

	/** "param=<url-encoded JSON>", as a form body or query is read, or bare JSON. */
	private static JsonObject json(String text) {
		boolean form = text.startsWith("param=");
		if (form) {
			text = text.substring(6);
		}
		if (form || !text.startsWith("{")) {
			try {
				text = URLDecoder.decode(text, "UTF-8");
			} catch (Exception e) {
				return new JsonObject();
			}
		}
		JsonElement parsed = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
		return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
	}

	private static Req multipart(String boundary, byte[] body, Store store) {
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		Req req = new Req(new JsonObject());
		for (String part : raw.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				req.files.add(store.saveFile(data));
			} else {
				JsonObject json = json(new String(data, StandardCharsets.UTF_8).trim());
				for (Map.Entry<String, JsonElement> e : json.entrySet()) {
					req.param.add(e.getKey(), e.getValue());
				}
			}
		}
		return req;
	}

	/** The value under this key, in any letter case; null when absent or JSON null. */
	private JsonElement get(String key) {
		for (Map.Entry<String, JsonElement> e : param.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key)) {
				return e.getValue().isJsonNull() ? null : e.getValue();
			}
		}
		return null;
	}

	public boolean has(String key) {
		return get(key) != null;
	}

	public String str(String key) {
		JsonElement value = get(key);
		return value == null ? "" : value.getAsString();
	}

	/** A number sent as a number or as numeric text; the fallback when absent or not a number. */
	public int num(String key, int fallback) {
		try {
			return Integer.parseInt(str(key).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
