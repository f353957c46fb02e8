package com.misavo.basketball;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCreateMatchTest extends MatchTestCase {

	/** 约球 tab → 发起球赛, with a court made once the main screen is up. */
	private ActivityCreateMatch open(String phone, String court) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		if (court != null) {
			court(phone, court);
		}
		click(main, R.id.btn_date);
		click(main, R.id.self_tv);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityCreateMatch.class, intent).setup().get();
	}

	@Test
	public void createsAnOpenMatchThatWaitsForATeam() {
		int team = player("13800007001", "创建队7001");
		ActivityCreateMatch activity = open("13800007001", "创建场7001");
		pickDateTime(activity, 2031, 4, 9, 19, 5);
		choose(activity, R.id.activity_create_match_address_tv, "创建场7001");
		choose(activity, R.id.activity_create_match_persons_tv, "5vs5");
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("保存成功！");
		assertTrue(activity.isFinishing());
		JsonObject match = server.store.matches.get(server.store.matches.size() - 1);
		assertEquals(team, num(match, "TeamOneId"));
		assertEquals(0, num(match, "TeamTwoId"));
		assertEquals(id(courts.get(0)), num(match, "SpaceId"));
		assertEquals("2031/5/9 19:05 PM", match.get("Time").getAsString());
		assertEquals("5vs5", match.get("Type").getAsString());
	}
}
