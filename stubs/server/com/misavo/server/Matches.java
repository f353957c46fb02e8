/* Part of the backend stand-in (see Backend): matches between teams, their challenges and scores; live games. */
package com.misavo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A match made by the app is open (TeamTwoId 0), a challenge (Confirm 0, the second team answers
 * 1 yes or 2 no), confirmed (Confirm 1), scored (ConfirmTeamId: the team that entered the score,
 * waiting for the other one) and ended (State 2). Cup and live games (IsMatch 1) come from the seed.
 */
class Matches {

	/** The match with its teams', and its court's, names and pictures. */
	static JsonObject view(Store store, JsonObject match) {
		JsonObject view = Store.without(match);
		String[] sides = { "TeamOne", "TeamTwo" };
		for (String side : sides) {
			JsonObject team = store.team(match.get(side + "Id").getAsInt());
			if (team != null) {
				view.add(side + "Name", team.get("Name"));
				view.add(side + "Icon", team.get("Icon"));
			}
		}
		JsonObject space = store.find(store.spaces, "Id", match.get("SpaceId").getAsString());
		if (space != null) {
			view.add("SpaceName", space.get("Name"));
			view.add("Address", space.get("Address"));
			view.add("Lat", space.get("Lat"));
			view.add("Lon", space.get("Lon"));
		}
		return view;
	}

	/** A Time's date and clock words: the app's form adds " AM"/" PM", which its challenge screen leaves out. */
	private static String dateAndClock(String time) {
		String[] words = time.trim().split(" ");
		return words.length > 1 ? words[0] + " " + words[1] : words[0];
	}

	static boolean plays(JsonObject match, int teamId) {
		return teamId > 0 && (match.get("TeamOneId").getAsInt() == teamId || match.get("TeamTwoId").getAsInt() == teamId);
	}

	/** The caller's team's match named by MatchId; null when either is missing. */
	private static JsonObject ownMatch(Store store, Req req) {
		JsonObject user = store.caller(req);
		JsonObject match = store.find(store.matches, "Id", String.valueOf(req.num("MatchId", 0)));
		return user != null && match != null && plays(match, user.get("TeamId").getAsInt()) ? match : null;
	}

	private static JsonArray views(Store store, List<JsonObject> matches) {
		JsonArray list = new JsonArray();
		for (JsonObject match : matches) {
			list.add(view(store, match));
		}
		return list;
	}

	/** Adds a game's result to a team's record and to its players'. */
	private static void record(Store store, int teamId, int own, int other) {
		String key = own > other ? "Win" : own < other ? "Lose" : null;
		JsonObject team = store.team(teamId);
		if (team == null) {
			return;
		}
		team.addProperty("Integral", team.get("Integral").getAsInt() + (own > other ? 3 : own == other ? 1 : 0));
		if (key != null) {
			team.addProperty(key, team.get(key).getAsInt() + 1);
			for (JsonObject player : Teams.members(store, teamId)) {
				player.addProperty(key, player.get(key).getAsInt() + 1);
			}
		}
	}

	static void register(final Backend b) {
		final Store store = b.store;

		b.on("Match", req -> {
			int isMatch = req.num("IsMatch", 0), cupId = req.num("CupId", 0);
			String area = req.str("areaId"), words = req.str("Keywords").trim();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (int i = store.matches.size() - 1; i >= 0; i--) {
				JsonObject view = view(store, store.matches.get(i));
				boolean wanted = view.get("IsMatch").getAsInt() == isMatch
						&& (cupId == 0 || view.get("CupId").getAsInt() == cupId)
						&& (!req.has("confirm") || view.get("Confirm").getAsInt() == req.num("confirm", 0) && view.get("TeamTwoId").getAsInt() > 0)
						&& (!req.has("teamid") || view.get("TeamTwoId").getAsInt() == req.num("teamid", 0))
						&& (area.isEmpty() || area.equals(view.get("AreaId").getAsString()))
						&& (words.isEmpty() || (view.get("TeamOneName") + " " + view.get("TeamTwoName") + " " + view.get("SpaceName")).contains(words));
				if (wanted) {
					found.add(view);
				}
			}
			return Backend.ok("match", Backend.page(found, req));
		});

		b.on("CreateMatch", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			JsonObject team = store.team(user.get("TeamId").getAsInt());
			int other = req.num("TeamTwoId", 0);
			if (team == null) {
				return Backend.fail("您未建立球队！");
			}
			if (other == team.get("Id").getAsInt() || other > 0 && store.team(other) == null) {
				return Backend.fail("请选择其他球队！");
			}
			// taking up a waiting team's match: it no longer waits
			for (JsonObject open : new ArrayList<JsonObject>(store.matches)) {
				if (other > 0 && open.get("TeamOneId").getAsInt() == other && open.get("TeamTwoId").getAsInt() == 0
						&& dateAndClock(open.get("Time").getAsString()).equals(dateAndClock(req.str("Time"))) && open.get("SpaceId").getAsInt() == req.num("SpaceId", 0)) {
					store.matches.remove(open);
				}
			}
			JsonObject match = new JsonObject();
			match.addProperty("Id", store.nextId());
			match.addProperty("Name", "");
			match.addProperty("Time", req.str("Time"));
			match.addProperty("Type", req.str("Type"));
			match.addProperty("SpaceId", req.num("SpaceId", 0));
			match.add("TeamOneId", team.get("Id"));
			match.addProperty("TeamTwoId", other);
			for (String key : new String[] { "ScoreOne", "ScoreTwo", "State", "CupId", "RefereeId", "ConfirmTeamId", "Confirm", "IsMatch" }) {
				match.addProperty(key, 0);
			}
			match.add("AreaId", team.get("AreaId"));
			store.matches.add(match);
			return Backend.ok();
		});

		b.on("MyMatch", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject match : store.matches) {
				if (plays(match, user.get("TeamId").getAsInt()) && match.get("Confirm").getAsInt() == 1 && match.get("State").getAsInt() != 2) {
					mine.add(match);
				}
			}
			return Backend.ok("match", views(store, mine));
		});

		b.on("TeamMessage", req -> {
			JsonObject user = store.caller(req);
			if (user == null) {
				return Backend.fail("请重新登录！");
			}
			List<JsonObject> messages = new ArrayList<JsonObject>();
			for (JsonObject match : store.matches) {
				if (plays(match, user.get("TeamId").getAsInt()) && match.get("TeamTwoId").getAsInt() > 0 && match.get("State").getAsInt() != 2) {
					messages.add(match);
				}
			}
			return Backend.ok("match", views(store, messages));
		});

		b.on("ConfirmMatch", req -> {
			JsonObject match = ownMatch(store, req);
			if (match == null || match.get("Confirm").getAsInt() != 0
					|| !match.get("TeamTwoId").equals(store.caller(req).get("TeamId"))) {
				return Backend.fail("没有待确认的挑战！");
			}
			match.addProperty("Confirm", req.num("Confirm", 0) == 1 ? 1 : 2);
			return Backend.ok();
		});

		b.on("SaveScore", req -> {
			JsonObject match = ownMatch(store, req);
			if (match == null || match.get("Confirm").getAsInt() != 1 || match.get("State").getAsInt() == 2) {
				return Backend.fail("比赛还不能录入比分！");
			}
			match.addProperty("ScoreOne", req.num("ScoreOne", 0));
			match.addProperty("ScoreTwo", req.num("ScoreTwo", 0));
			match.add("ConfirmTeamId", store.caller(req).get("TeamId"));
			return Backend.ok();
		});

		// Confirm 1: the other team agrees and the match ends; 0: the score is cleared
		b.on("ConfirmScore", req -> {
			JsonObject match = ownMatch(store, req);
			if (match == null || match.get("ConfirmTeamId").getAsInt() == 0
					|| match.get("ConfirmTeamId").equals(store.caller(req).get("TeamId"))) {
				return Backend.fail("没有待确认的比分！");
			}
			int one = match.get("ScoreOne").getAsInt(), two = match.get("ScoreTwo").getAsInt();
			if (req.num("Confirm", 0) == 1) {
				match.addProperty("State", 2);
				record(store, match.get("TeamOneId").getAsInt(), one, two);
				record(store, match.get("TeamTwoId").getAsInt(), two, one);
			} else {
				match.addProperty("ScoreOne", 0);
				match.addProperty("ScoreTwo", 0);
				match.addProperty("ConfirmTeamId", 0);
			}
			return Backend.ok();
		});

		b.on("DelMatch", req -> {
			JsonObject match = ownMatch(store, req);
			if (match == null) {
				return Backend.fail("比赛不存在！");
			}
			store.matches.remove(match);
			return Backend.ok();
		});

		// a live game with each team's plays (left: team one) and the players' numbers
		b.on("Live", req -> {
			JsonObject match = store.find(store.matches, "Id", String.valueOf(req.num("Id", 0)));
			if (match == null) {
				return Backend.fail("比赛不存在！");
			}
			JsonArray one = new JsonArray();
			one.add(Store.without(view(store, match), "left", "right", "data"));
			JsonObject reply = Backend.ok("match", one);
			for (String key : new String[] { "left", "right", "data" }) {
				reply.add(key, match.has(key) ? match.get(key) : new JsonArray());
			}
			return reply;
		});

		b.on("MatchHistory", req -> {
			List<JsonObject> ended = new ArrayList<JsonObject>();
			for (JsonObject match : store.matches) {
				if (plays(match, req.num("TeamId", 0)) && match.get("State").getAsInt() == 2) {
					ended.add(match);
				}
			}
			return Backend.ok("match", views(store, ended));
		});
	}
}
