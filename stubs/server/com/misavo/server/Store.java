/* Part of the backend stand-in (see Backend): the data it keeps, in memory, and the seed data file. */
package com.misavo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** Beside this file: seed.json (what only an operator creates) and the images it names. */
	static final Path SEED_DIR = Paths.get("stubs", "server");

	public final List<JsonObject> users = new ArrayList<JsonObject>();
	/** Operator data from seed.json, one array per key. */
	public final JsonObject seed;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int lastId;

	Store() {
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(SEED_DIR.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ids are unique across every kind of record. */
	int nextId() {
		return ++lastId;
	}

	public JsonObject find(List<JsonObject> records, String key, String value) {
		for (JsonObject record : records) {
			if (record.has(key) && record.get(key).getAsString().equals(value)) {
				return record;
			}
		}
		return null;
	}

	public JsonObject user(int id) {
		return find(users, "Id", String.valueOf(id));
	}

	String saveFile(byte[] data) {
		String path = "upload/" + nextId() + ".jpg";
		uploads.put(path, data);
		return path;
	}

	byte[] file(String path) {
		byte[] data = uploads.get(path);
		if (data == null && path.startsWith("seed/")) {
			try {
				data = Files.readAllBytes(SEED_DIR.resolve(path));
			} catch (IOException e) {
				return null;
			}
		}
		return data;
	}

	/** A copy of the record without the keys given. */
	static JsonObject without(JsonObject record, String... keys) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> e : record.entrySet()) {
			copy.add(e.getKey(), e.getValue());
		}
		for (String key : keys) {
			copy.remove(key);
		}
		return copy;
	}
}
