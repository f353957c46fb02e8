/* Part of the backend stand-in (see Backend): the operator's data: ads, cups, live games, products; the contact form. */
package com.misavo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Home {

	/** The seed list under this key, in the request's area when it names one, links made absolute. */
	private static List<JsonObject> seedList(Backend b, String key, Req req) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : b.store.seed.getAsJsonArray(key)) {
			JsonObject item = Store.without(e.getAsJsonObject());
			if (item.has("LinkUrl") && !item.get("LinkUrl").getAsString().isEmpty() && !item.get("LinkUrl").getAsString().startsWith("http")) {
				item.addProperty("LinkUrl", b.baseUrl() + item.get("LinkUrl").getAsString());
			}
			if (req.str("areaId").isEmpty() || !item.has("AreaId") || req.str("areaId").equals(item.get("AreaId").getAsString())) {
				list.add(item);
			}
		}
		return list;
	}

	static JsonObject cup(Store store, int id) {
		for (JsonElement e : store.seed.getAsJsonArray("cup")) {
			if (e.getAsJsonObject().get("Id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static void register(final Backend b) {
		final Store store = b.store;

		b.on("index", req -> Backend.ok("ad", Backend.page(seedList(b, "ad", req), req)));

		b.on("CupList", req -> Backend.ok("cupimg", Backend.page(seedList(b, "cup", req), req)));

		b.on("goods", req -> Backend.ok("goods", Backend.page(seedList(b, "goods", req), req)));

		b.on("CupInfo", req -> {
			JsonObject cup = cup(store, req.num("Id", 0));
			if (cup == null) {
				return Backend.fail("杯赛不存在！");
			}
			JsonArray teams = new JsonArray();
			for (String id : cup.get("TeamsId").getAsString().split(",")) {
				JsonObject team = id.isEmpty() ? null : store.team(Integer.parseInt(id));
				if (team != null) {
					teams.add(Teams.view(team));
				}
			}
			JsonArray cupList = new JsonArray();
			cupList.add(cup);
			JsonArray ads = new JsonArray();
			for (JsonObject ad : seedList(b, "ad", req)) {
				if (ad.get("Id").equals(cup.get("AdId"))) {
					// the cup screen opens the link as it is: an ad without one gets its adinfo page
					if (ad.get("LinkUrl").getAsString().isEmpty()) {
						ad.addProperty("LinkUrl", b.baseUrl() + "adinfo.aspx?id=" + ad.get("Id").getAsString());
					}
					ads.add(ad);
				}
			}
			JsonObject reply = Backend.ok("teams", teams);
			reply.add("cup", cupList);
			reply.add("ad", ads);
			return reply;
		});

		b.on("RegistrationCup", req -> {
			JsonObject team = store.team(req.num("TeamId", 0));
			JsonObject cup = cup(store, req.num("CupId", 0));
			if (!Teams.isCaptain(store.caller(req), team) || cup == null) {
				return Backend.fail("队长才可以报名！");
			}
			String ids = cup.get("TeamsId").getAsString();
			if (("," + ids + ",").contains("," + team.get("Id").getAsString() + ",")) {
				return Backend.fail("您的球队已报名！");
			}
			cup.addProperty("TeamsId", ids.isEmpty() ? team.get("Id").getAsString() : ids + "," + team.get("Id").getAsString());
			return Backend.ok();
		});

		// the page an ad without a link of its own opens: adinfo.aspx?id=<ad Id>
		b.page("adinfo.aspx", query -> {
			for (JsonElement e : store.seed.getAsJsonArray("ad")) {
				JsonObject ad = e.getAsJsonObject();
				if (("id=" + ad.get("Id").getAsString()).equals(query)) {
					return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + ad.get("Title").getAsString()
							+ "</title></head><body><h1>" + ad.get("Title").getAsString() + "</h1><img src=\"" + ad.get("PicUrl").getAsString() + "\"></body></html>";
				}
			}
			return "<!DOCTYPE html><html><body>广告不存在</body></html>";
		});

		b.on("message", req -> {
			JsonObject message = new JsonObject();
			for (String key : new String[] { "name", "tel", "message" }) {
				message.addProperty(key, req.str(key));
			}
			store.messages.add(message);
			return Backend.ok();
		});
	}
}
