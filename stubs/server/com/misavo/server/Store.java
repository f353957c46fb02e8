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
	public final List<JsonObject> teams = new ArrayList<JsonObject>();
	public final List<JsonObject> matches = new ArrayList<JsonObject>();
	/** Friend-circle posts. */
	public final List<JsonObject> speaks = new ArrayList<JsonObject>();
	/** Courts, their comments, and the corrections reported against them. */
	public final List<JsonObject> spaces = new ArrayList<JsonObject>();
	public final List<JsonObject> spaceComments = new ArrayList<JsonObject>();
	public final List<JsonObject> spaceReports = new ArrayList<JsonObject>();
	/** Friend requests and friendships: {From, To, State} with State 0 asked, 1 friends. */
	public final List<JsonObject> friendships = new ArrayList<JsonObject>();
	/** Team invitations: {UserId, TeamId}. */
	public final List<JsonObject> invitations = new ArrayList<JsonObject>();
	/** What the contact form sent. */
	public final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** Stand-in for the text-message gateway: the last text sent to each phone. */
	public final Map<String, String> texts = new HashMap<String, String>();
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
		// ids go on after the seed's
		for (Map.Entry<String, JsonElement> list : seed.entrySet()) {
			if (list.getValue().isJsonArray()) {
				for (JsonElement item : list.getValue().getAsJsonArray()) {
					lastId = Math.max(lastId, item.getAsJsonObject().get("Id").getAsInt());
				}
			}
		}
		// the live games are matches like the others
		for (JsonElement match : seed.getAsJsonArray("match")) {
			matches.add(match.getAsJsonObject());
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

	/** The user whose login handed out the request's token ("Token" or "token"); null for none. */
	public JsonObject caller(Req req) {
		String token = req.str("Token");
		return token.isEmpty() ? null : find(users, "Token", token);
	}

	public JsonObject team(int id) {
		return id <= 0 ? null : find(teams, "Id", String.valueOf(id));
	}

	/** A user as others see it: no password, no token. */
	static JsonObject publicUser(JsonObject user) {
		return without(user, "Password", "Token");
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
