/* Part of the backend stand-in (see Backend): accounts. */
package com.misavo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

class Accounts {

	static void register(final Backend b) {
		final Store store = b.store;

		b.on("Register", req -> {
			String loginName = req.str("LoginName").trim();
			if (loginName.isEmpty() || req.str("Password").isEmpty()) {
				return Backend.fail("请填写手机号和密码！");
			}
			if (store.find(store.users, "LoginName", loginName) != null) {
				return Backend.fail("该手机号已注册！");
			}
			JsonObject user = new JsonObject();
			user.addProperty("Id", store.nextId());
			user.addProperty("LoginName", loginName);
			user.addProperty("Password", req.str("Password"));
			for (String key : new String[] { "Name", "Signature", "Age", "Sex", "Height", "Weight", "icon", "Position", "Number", "Token", "AreaId" }) {
				user.addProperty(key, "");
			}
			user.addProperty("TeamId", 0);
			user.addProperty("Win", 0);
			user.addProperty("Lose", 0);
			store.users.add(user);
			return Backend.ok();
		});

		b.on("Login", req -> {
			JsonObject user = store.find(store.users, "LoginName", req.str("LoginName").trim());
			if (user == null || !user.get("Password").getAsString().equals(req.str("Password"))) {
				return Backend.fail("账号或密码错误！");
			}
			user.addProperty("Token", UUID.randomUUID().toString());
			user.addProperty("AreaId", req.str("areaId"));
			JsonObject info = new JsonObject();
			for (String key : new String[] { "Token", "Id", "TeamId", "Name", "LoginName", "icon" }) {
				info.add(key, user.get(key));
			}
			JsonObject team = store.find(store.teams, "Id", user.get("TeamId").getAsString());
			info.addProperty("teamAdminId", team == null ? "" : team.get("AdminId").getAsString());
			JsonArray userInfo = new JsonArray();
			userInfo.add(info);
			JsonObject reply = Backend.ok();
			reply.add("userInfo", userInfo);
			return reply;
		});

		b.on("UserInfo", req -> {
			JsonObject user = store.user(req.num("UserId", 0));
			if (user == null) {
				return Backend.fail("用户不存在！");
			}
			JsonObject info = Store.publicUser(user);
			// the profile screen stores the token it is sent, so it goes along
			info.add("Token", user.get("Token"));
			info.addProperty("isFriend", 0);
			JsonArray userInfo = new JsonArray();
			userInfo.add(info);
			JsonArray teamInfo = new JsonArray();
			teamInfo.add(Teams.view(store.team(user.get("TeamId").getAsInt())));
			JsonObject reply = Backend.ok("userInfo", userInfo);
			reply.add("teamInfo", teamInfo);
			return reply;
		});

		b.on("EditInfo", req -> {
			JsonObject user = store.caller(req);
			if (user == null || user.get("Id").getAsInt() != req.num("id", 0)) {
				return Backend.fail("请重新登录！");
			}
			// a nickname is one player's only
			JsonObject named = store.find(store.users, "Name", req.str("Name"));
			if (!req.str("Name").isEmpty() && named != null && named != user) {
				return Backend.fail("该昵称已被使用！");
			}
			for (String key : new String[] { "Name", "Age", "Sex", "Height", "Weight", "Position", "Signature", "lat", "lon" }) {
				if (req.has(key)) {
					user.addProperty(key, req.str(key));
				}
			}
			// numbers only, whatever unit the text carries ("180cm", "75kg")
			for (String key : new String[] { "Height", "Weight" }) {
				user.addProperty(key, user.get(key).getAsString().replaceAll("[^0-9.]", ""));
			}
			if (req.has("areaId")) {
				user.addProperty("AreaId", req.str("areaId"));
			}
			if (!req.files.isEmpty()) {
				user.addProperty("icon", req.files.get(0));
			}
			return Backend.ok();
		});

		b.on("ChangePassword", req -> {
			JsonObject user = store.caller(req);
			if (user == null || user.get("Id").getAsInt() != req.num("userid", 0)) {
				return Backend.fail("请重新登录！");
			}
			if (!user.get("Password").getAsString().equals(req.str("oldpassword"))) {
				return Backend.fail("原密码错误！");
			}
			user.addProperty("Password", req.str("newpassword"));
			return Backend.ok();
		});

		final Random random = new Random();
		// without a code: text one to the phone; with it: set the new password
		b.on("FargetPwd", req -> {
			String phone = req.str("LoginName").trim();
			JsonObject user = store.find(store.users, "LoginName", phone);
			if (user == null) {
				return Backend.fail("该手机号未注册！");
			}
			if (!req.has("Code")) {
				String code = String.valueOf(100000 + random.nextInt(900000));
				store.texts.put(phone, code);
				return Backend.ok();
			}
			if (!req.str("Code").equals(store.texts.get(phone))) {
				return Backend.fail("验证码错误！");
			}
			store.texts.remove(phone);
			user.addProperty("Password", req.str("Password"));
			return Backend.ok();
		});

		b.on("city", req -> Backend.ok("city", store.seed.getAsJsonArray("city")));

		b.on("CheckVersion", req -> {
			JsonObject current = store.seed.getAsJsonObject("version");
			if (compareVersions(current.get("version").getAsString(), req.str("version")) <= 0) {
				return Backend.fail("已是最新版本");
			}
			JsonObject reply = Backend.ok();
			reply.add("version", current.get("version"));
			reply.addProperty("link", b.baseUrl() + current.get("link").getAsString());
			return reply;
		});
	}

	/** Compares dotted version names part by part, as numbers. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = part(x, i), q = part(y, i);
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length ? Integer.parseInt("0" + parts[i].replaceAll("\\D", "")) : 0;
	}
}
