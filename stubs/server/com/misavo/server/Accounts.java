/* Part of the backend stand-in (see Backend): accounts. */
package com.misavo.server;

import com.google.gson.JsonObject;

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
			for (String key : new String[] { "Name", "Signature", "Age", "Sex", "Height", "Weight", "icon", "Position", "Number", "Token" }) {
				user.addProperty(key, "");
			}
			user.addProperty("TeamId", 0);
			user.addProperty("Win", 0);
			user.addProperty("Lose", 0);
			store.users.add(user);
			return Backend.ok();
		});
	}
}
