/* Part of the backend stand-in (see Backend): the friends' circle: posts with photos, likes, comments. */
package com.misavo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Circle {

	/** A post as the timeline reads it, with its author's current name and picture. */
	private static JsonObject view(Store store, JsonObject speak) {
		JsonObject view = Store.without(speak);
		JsonObject author = store.user(speak.get("UserId").getAsInt());
		view.add("name", author.get("Name"));
		view.add("icon", author.get("icon"));
		JsonArray zans = new JsonArray();
		for (int i = 0; i < speak.getAsJsonArray("zans").size(); i++) {
			JsonObject zan = new JsonObject();
			zan.add("Name", store.user(speak.getAsJsonArray("zans").get(i).getAsInt()).get("Name"));
			zans.add(zan);
		}
		view.add("zans", zans);
		return view;
	}

	static void register(final Backend b) {
		final Store store = b.store;

		b.on("Speaks", req -> {
			List<JsonObject> posts = new ArrayList<JsonObject>();
			for (int i = store.speaks.size() - 1; i >= 0; i--) {
				JsonObject speak = store.speaks.get(i);
				if (!req.has("playerId") || speak.get("UserId").getAsInt() == req.num("playerId", 0)) {
					posts.add(view(store, speak));
				}
			}
			return Backend.ok("speaks", Backend.page(posts, req));
		});

		b.on("picadd", req -> {
			if (store.caller(req) == null || req.files.isEmpty()) {
				return Backend.fail("上传失败，请重新登录！");
			}
			JsonObject reply = Backend.ok();
			reply.addProperty("url", req.files.get(0));
			return reply;
		});

		b.on("speakadd", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			JsonObject speak = new JsonObject();
			speak.addProperty("Id", store.nextId());
			speak.addProperty("Content", req.str("content"));
			speak.addProperty("Pics", req.str("pics"));
			speak.add("UserId", user.get("Id"));
			speak.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			speak.add("replys", new JsonArray());
			speak.add("zans", new JsonArray());
			store.speaks.add(speak);
			return Backend.ok();
		});

		b.on("zan", req -> {
			JsonObject user = store.caller(req);
			JsonObject speak = store.find(store.speaks, "Id", String.valueOf(req.num("SpeakId", 0)));
			if (user == null || speak == null) {
				return Backend.fail("动态不存在！");
			}
			if (!speak.getAsJsonArray("zans").contains(user.get("Id"))) {
				speak.getAsJsonArray("zans").add(user.get("Id"));
			}
			return Backend.ok();
		});

		b.on("ReplyAdd", req -> {
			JsonObject user = store.caller(req);
			JsonObject speak = store.find(store.speaks, "Id", String.valueOf(req.num("SpeakId", 0)));
			if (user == null || speak == null) {
				return Backend.fail("动态不存在！");
			}
			JsonObject reply = new JsonObject();
			reply.add("SpeakId", speak.get("Id"));
			reply.add("FromId", user.get("Id"));
			reply.addProperty("FromName", req.str("FromName"));
			// a comment to the post's author is a comment on the post: it names nobody
			boolean toPost = req.num("To", 0) == speak.get("UserId").getAsInt();
			reply.addProperty("ToId", toPost ? "" : req.str("To"));
			reply.addProperty("ToName", toPost ? "" : req.str("ToName"));
			reply.addProperty("Reply", req.str("reply"));
			speak.getAsJsonArray("replys").add(reply);
			return Backend.ok();
		});

		b.on("msgDelete", req -> {
			JsonObject user = store.caller(req);
			JsonObject speak = store.find(store.speaks, "Id", String.valueOf(req.num("SpeakId", 0)));
			if (user == null || speak == null || !speak.get("UserId").equals(user.get("Id"))) {
				return Backend.fail("只能删除自己的动态！");
			}
			store.speaks.remove(speak);
			return Backend.ok();
		});
	}
}
