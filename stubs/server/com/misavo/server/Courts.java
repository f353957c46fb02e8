/* Part of the backend stand-in (see Backend): courts, their photos and comments, reported corrections. */
package com.misavo.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class Courts {

	private static final String[][] FORM = { { "Name", "Name" }, { "Address", "Address" }, { "Tel", "Tel" }, { "num", "Num" },
			{ "btime", "bTime" }, { "price", "Price" }, { "type", "Type" }, { "ground", "Ground" }, { "lat", "Lat" }, { "lon", "Lon" } };

	/** Great-circle distance in km; -1 when a point is unknown. */
	static double distance(String lat1, String lon1, String lat2, String lon2) {
		try {
			double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
			double dLon = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
			double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLon / 2), 2);
			return 2 * 6371 * Math.asin(Math.sqrt(h));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Copies the upload form's fields that were sent onto the record, under the names the app reads. */
	private static void fill(JsonObject record, Req req) {
		for (String[] key : FORM) {
			if (req.has(key[0])) {
				record.addProperty(key[1], req.str(key[0]));
			}
		}
	}

	static void register(final Backend b) {
		final Store store = b.store;

		b.on("Space", req -> {
			List<JsonObject> courts = new ArrayList<JsonObject>();
			for (JsonObject space : store.spaces) {
				JsonObject view = Store.without(space);
				double km = distance(req.str("lat"), req.str("lon"), space.get("Lat").getAsString(), space.get("Lon").getAsString());
				view.addProperty("Distance", km < 0 ? 0 : Math.round(km * 100) / 100.0);
				int count = 0;
				for (JsonObject user : store.users) {
					double away = distance(user.has("lat") ? user.get("lat").getAsString() : "", user.has("lon") ? user.get("lon").getAsString() : "",
							space.get("Lat").getAsString(), space.get("Lon").getAsString());
					if (away >= 0 && away < 5) {
						count++;
					}
				}
				view.addProperty("Count", count);
				courts.add(view);
			}
			courts.sort(Comparator.comparingDouble((JsonObject c) -> c.get("Distance").getAsDouble()));
			return Backend.ok("space", Backend.page(courts, req));
		});

		b.on("getSpace", req -> {
			JsonObject space = store.find(store.spaces, "Id", String.valueOf(req.num("id", 0)));
			if (space == null) {
				return Backend.fail("球场不存在！");
			}
			JsonObject reply = Backend.ok();
			reply.add("space", space);
			return reply;
		});

		b.on("CreateField", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			JsonObject space = new JsonObject();
			space.addProperty("Id", store.nextId());
			for (String[] key : FORM) {
				space.addProperty(key[1], "");
			}
			fill(space, req);
			space.addProperty("PicUrl", String.join("|", req.files));
			space.add("UserId", user.get("Id"));
			store.spaces.add(space);
			return Backend.ok();
		});

		// no court id is sent: the report goes against the court of that name or, for a new name, at that address
		b.on("SpaceError", req -> {
			JsonObject user = store.caller(req);
			JsonObject space = store.find(store.spaces, "Name", req.str("Name"));
			if (space == null) {
				space = store.find(store.spaces, "Address", req.str("Address"));
			}
			if (user == null || space == null) {
				return Backend.fail(user == null ? "请重新登录！" : "球场不存在！");
			}
			JsonObject report = new JsonObject();
			report.add("SpaceId", space.get("Id"));
			report.add("UserId", user.get("Id"));
			fill(report, req);
			report.addProperty("PicUrl", String.join("|", req.files));
			store.spaceReports.add(report);
			return Backend.ok();
		});

		b.on("commoninfo", req -> {
			List<JsonObject> comments = new ArrayList<JsonObject>();
			for (int i = store.spaceComments.size() - 1; i >= 0; i--) {
				if (store.spaceComments.get(i).get("SpaceId").getAsInt() == req.num("SpaceId", 0)) {
					comments.add(store.spaceComments.get(i));
				}
			}
			return Backend.ok("replys", Backend.page(comments, req));
		});

		b.on("commonAdd", req -> {
			JsonObject user = store.caller(req);
			if (user == null || store.find(store.spaces, "Id", String.valueOf(req.num("SpaceId", 0))) == null) {
				return Backend.fail("请重新登录！");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("SpaceId", req.num("SpaceId", 0));
			comment.add("UserName", user.get("Name"));
			comment.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comment.addProperty("Common", req.str("Common"));
			store.spaceComments.add(comment);
			return Backend.ok();
		});
	}
}
