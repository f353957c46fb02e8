/* Part of the backend stand-in (see Backend): teams, their members and invitations, friends, players. */
package com.misavo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Teams {

	/** A team as the app reads it (MyTeam reads win/lose, the beans Win/Lose); JSON null for none. */
	static JsonElement view(JsonObject team) {
		if (team == null) {
			return JsonNull.INSTANCE;
		}
		JsonObject view = Store.without(team);
		view.add("icon", team.get("Icon"));
		view.add("win", team.get("Win"));
		view.add("lose", team.get("Lose"));
		return view;
	}

	static List<JsonObject> members(Store store, int teamId) {
		List<JsonObject> members = new ArrayList<JsonObject>();
		for (JsonObject user : store.users) {
			if (user.get("TeamId").getAsInt() == teamId) {
				members.add(user);
			}
		}
		return members;
	}

	static JsonArray publicUsers(List<JsonObject> users) {
		JsonArray list = new JsonArray();
		for (JsonObject user : users) {
			list.add(Store.publicUser(user));
		}
		return list;
	}

	static boolean isCaptain(JsonObject user, JsonObject team) {
		return user != null && team != null && team.get("AdminId").getAsInt() == user.get("Id").getAsInt();
	}

	/** The request's friendship between the two users, in either direction; null for none. */
	static JsonObject friendship(Store store, int a, int b) {
		for (JsonObject f : store.friendships) {
			int from = f.get("From").getAsInt(), to = f.get("To").getAsInt();
			if (from == a && to == b || from == b && to == a) {
				return f;
			}
		}
		return null;
	}

	static void register(final Backend b) {
		final Store store = b.store;

		b.on("CreateTeam", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			if (user.get("TeamId").getAsInt() > 0) {
				return Backend.fail("您已加入球队！");
			}
			JsonObject team = new JsonObject();
			team.addProperty("Id", store.nextId());
			team.addProperty("Name", req.str("Name"));
			team.addProperty("Summary", req.str("Summary"));
			team.addProperty("Icon", req.files.isEmpty() ? "" : req.files.get(0));
			team.add("AdminId", user.get("Id"));
			team.addProperty("Integral", 0);
			team.addProperty("Win", 0);
			team.addProperty("Lose", 0);
			team.add("AreaId", user.get("AreaId"));
			store.teams.add(team);
			user.add("TeamId", team.get("Id"));
			return Backend.ok();
		});

		b.on("MyTeam", req -> {
			JsonObject team = store.team(req.num("TeamId", 0));
			if (team == null) {
				return Backend.fail("球队不存在！");
			}
			JsonArray teamList = new JsonArray();
			teamList.add(view(team));
			JsonArray users = new JsonArray();
			for (JsonObject member : members(store, team.get("Id").getAsInt())) {
				JsonObject row = Store.publicUser(member);
				row.add("Icon", member.get("icon"));
				users.add(row);
			}
			JsonObject reply = Backend.ok("team", teamList);
			reply.add("users", users);
			return reply;
		});

		b.on("Team", req -> {
			List<JsonObject> teams = new ArrayList<JsonObject>();
			for (JsonObject team : store.teams) {
				if (req.str("areaId").isEmpty() || req.str("areaId").equals(team.get("AreaId").getAsString())) {
					teams.add(view(team).getAsJsonObject());
				}
			}
			teams.sort(Comparator.comparingInt((JsonObject t) -> t.get("Integral").getAsInt()).reversed());
			return Backend.ok("team", Backend.page(teams, req));
		});

		b.on("TeamDelete", req -> {
			JsonObject team = store.team(req.num("TeamId", 0));
			if (!isCaptain(store.caller(req), team)) {
				return Backend.fail("只有队长才能解散球队！");
			}
			for (JsonObject member : members(store, team.get("Id").getAsInt())) {
				member.addProperty("TeamId", 0);
				member.addProperty("Number", "");
			}
			store.teams.remove(team);
			// its invitations go with it
			for (JsonObject i : new ArrayList<JsonObject>(store.invitations)) {
				if (i.get("TeamId").equals(team.get("Id"))) {
					store.invitations.remove(i);
				}
			}
			return Backend.ok();
		});

		b.on("TeaminfoEdit", req -> {
			JsonObject team = store.team(req.num("id", 0));
			if (!isCaptain(store.caller(req), team)) {
				return Backend.fail("只有队长才能修改球队信息！");
			}
			if (!req.files.isEmpty()) {
				team.addProperty("Icon", req.files.get(0));
			}
			if (req.has("summary")) {
				team.addProperty("Summary", req.str("summary"));
			}
			return Backend.ok();
		});

		// Playernum.ashx sets a member's number; PlayerNum.ashx with a TeamId also moves the member (0: out)
		b.on("PlayerNum", req -> {
			JsonObject member = store.user(req.num("Id", 0));
			if (member == null || !isCaptain(store.caller(req), store.team(member.get("TeamId").getAsInt()))) {
				return Backend.fail("只有队长才能修改队员！");
			}
			int number = req.num("Number", 0);
			member.addProperty("Number", number > 0 ? String.valueOf(number) : "");
			if (req.has("TeamId")) {
				member.addProperty("TeamId", req.num("TeamId", 0));
			}
			return Backend.ok();
		});

		// without Confirm: invite the player; with it, the player answers (1 join, 2 refuse)
		b.on("TeamPlayerAdd", req -> {
			JsonObject team = store.team(req.num("TeamId", 0));
			if (team == null) {
				return Backend.fail("球队不存在！");
			}
			if (!req.has("Confirm")) {
				if (!isCaptain(store.caller(req), team)) {
					return Backend.fail("只有队长才能邀请队员！");
				}
				JsonObject player = store.user(req.num("UserId", 0));
				if (player == null || player.get("TeamId").getAsInt() > 0) {
					return Backend.fail("该球员已有球队！");
				}
				for (JsonObject i : store.invitations) {
					if (i.get("UserId").equals(player.get("Id")) && i.get("TeamId").equals(team.get("Id"))) {
						return Backend.fail("已邀请过该球员！");
					}
				}
				JsonObject invitation = new JsonObject();
				invitation.add("UserId", player.get("Id"));
				invitation.add("TeamId", team.get("Id"));
				store.invitations.add(invitation);
				return Backend.ok();
			}
			JsonObject user = store.caller(req);
			JsonObject invitation = null;
			for (JsonObject i : store.invitations) {
				if (user != null && i.get("UserId").equals(user.get("Id")) && i.get("TeamId").equals(team.get("Id"))) {
					invitation = i;
				}
			}
			if (invitation == null) {
				return Backend.fail("邀请不存在！");
			}
			if (req.num("Confirm", 0) == 1 && user.get("TeamId").getAsInt() > 0) {
				return Backend.fail("您已加入球队！");
			}
			store.invitations.remove(invitation);
			if (req.num("Confirm", 0) == 1) {
				user.add("TeamId", team.get("Id"));
			}
			return Backend.ok();
		});

		b.on("FriendsAdd", req -> {
			JsonObject user = store.caller(req);
			JsonObject player = store.user(req.num("PlayerId", 0));
			if (user == null || player == null) {
				return Backend.fail("请重新登录！");
			}
			if (friendship(store, user.get("Id").getAsInt(), player.get("Id").getAsInt()) != null) {
				return Backend.fail("已经是好友或已发出请求！");
			}
			JsonObject f = new JsonObject();
			f.add("From", user.get("Id"));
			f.add("To", player.get("Id"));
			f.addProperty("State", 0);
			store.friendships.add(f);
			return Backend.ok();
		});

		// Confirm 1 accepts the player's request, 2 refuses it, 3 ends the friendship
		b.on("FriendsConfirm", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			int me = user.get("Id").getAsInt(), other = req.num("PlayerId", 0);
			JsonObject f = friendship(store, me, other);
			int confirm = req.num("Confirm", 0);
			boolean asked = f != null && f.get("State").getAsInt() == 0 && f.get("To").getAsInt() == me;
			if (confirm == 3 ? f == null || f.get("State").getAsInt() != 1 : !asked) {
				return Backend.fail(confirm == 3 ? "你们还不是好友！" : "好友请求不存在！");
			}
			if (confirm == 1) {
				f.addProperty("State", 1);
			} else {
				store.friendships.remove(f);
			}
			return Backend.ok();
		});

		b.on("FriendsList", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			List<JsonObject> friends = new ArrayList<JsonObject>();
			int me = user.get("Id").getAsInt();
			for (JsonObject f : store.friendships) {
				int from = f.get("From").getAsInt(), to = f.get("To").getAsInt();
				if (f.get("State").getAsInt() == 1 && (from == me || to == me)) {
					friends.add(store.user(from == me ? to : from));
				}
			}
			return Backend.ok("friends", publicUsers(friends));
		});

		b.on("FrinedsMessage", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			JsonArray asking = new JsonArray();
			for (JsonObject f : store.friendships) {
				if (f.get("State").getAsInt() == 0 && f.get("To").equals(user.get("Id"))) {
					asking.add(Store.publicUser(store.user(f.get("From").getAsInt())));
				}
			}
			JsonArray inviting = new JsonArray();
			for (JsonObject i : store.invitations) {
				if (i.get("UserId").equals(user.get("Id"))) {
					inviting.add(view(store.team(i.get("TeamId").getAsInt())));
				}
			}
			JsonObject reply = Backend.ok("friends", asking);
			reply.add("Teams", inviting);
			return reply;
		});

		b.on("FreePlayers", req -> {
			List<JsonObject> players = new ArrayList<JsonObject>();
			for (JsonObject user : store.users) {
				if (user.get("TeamId").getAsInt() == 0
						&& (req.str("areaId").isEmpty() || req.str("areaId").equals(user.get("AreaId").getAsString()))) {
					players.add(Store.publicUser(user));
				}
			}
			return Backend.ok("arrays", Backend.page(players, req));
		});

		b.on("UserSearch", req -> {
			String words = req.str("KeyWords").trim();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject user : store.users) {
				if (!words.isEmpty() && (user.get("Name").getAsString().contains(words) || user.get("LoginName").getAsString().contains(words))) {
					found.add(user);
				}
			}
			return Backend.ok("arrays", publicUsers(found));
		});
	}
}
