/*
 * Checks a court's comment list. One comment is posted straight to the server under another
 * account, and the list must show it with its author's name, its content and a time. A comment
 * typed in the screen is then sent, shown at the top and stored with the court's id. A second test
 * checks that an empty comment is refused without a request.
 */
package com.misavo.basketball;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFieldCommentTest extends CourtTestCase {

	/** Registers, logs in and names an account straight on the server; the keys its requests carry. */
	private static String account(String phone, String name) {
		String form = "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}";
		post("Register.ashx", form);
		JsonObject user = JsonParser.parseString(post("Login.ashx", form)).getAsJsonObject().getAsJsonArray("userInfo").get(0).getAsJsonObject();
		String token = "\"Token\":\"" + user.get("Token").getAsString() + "\"";
		post("EditInfo.ashx", "{\"id\":" + user.get("Id") + "," + token + ",\"Name\":\"" + name + "\"}");
		return "\"UserId\":" + user.get("Id") + "," + token;
	}

	@Test
	public void listsTheCommentsAndAddsOne() throws Exception {
		String other = account("13800008021", "老王");
		account("13800008022", "小李");
		// Only the second account is logged into the app, so the comment typed later is credited
		// to it.
		login("13800008022");
		int id = court("翠湖球场", 25.05, 102.70);
		// Posted as the other account, so the list must show that author's name rather than the
		// app user's.
		post("commonAdd.ashx", "{" + other + ",\"Common\":\"地面很平\",\"SpaceId\":" + id + "}");
		ActivityDetailField detail = Robolectric.buildActivity(ActivityDetailField.class,
				new Intent(app(), ActivityDetailField.class).putExtra("id", id)).setup().get();
		click(detail, R.id.detail_fild_comment_bt);
		ActivityFieldComment comments = Robolectric.buildActivity(ActivityFieldComment.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) comments.findViewById(R.id.activity_field_comment_list).findViewById(android.R.id.list);
		// The count is one more than the number of comments, so the single comment sits at
		// position 1.
		waitFor(() -> rows.getCount() == 1 + 1);
		View old = rows.getAdapter().getView(1, null, rows);
		assertEquals("老王", text(old, R.id.space_comment_user_name));
		assertEquals("地面很平", text(old, R.id.space_comment_content));
		assertFalse(text(old, R.id.space_comment_time).isEmpty());

		// The text holds &, %, + and a comma, so the stored copy proves they get through the
		// request unchanged.
		type(comments, R.id.activity_field_comments_reply_input_et, "周末人多 & 灯亮, 100% + 免费");
		click(comments, R.id.activity_field_comments_reply_send_bt);
		waitFor(() -> rows.getCount() == 1 + 2);
		// The new comment now takes position 1, ahead of the older one.
		View added = rows.getAdapter().getView(1, null, rows);
		assertEquals("小李", text(added, R.id.space_comment_user_name));
		assertEquals("周末人多 & 灯亮, 100% + 免费", text(added, R.id.space_comment_content));
		// A successful send clears the input box.
		assertEquals("", ((TextView) comments.findViewById(R.id.activity_field_comments_reply_input_et)).getText().toString());
		JsonObject stored = server.store.find(server.store.spaceComments, "Common", "周末人多 & 灯亮, 100% + 免费");
		assertEquals(id, stored.get("SpaceId").getAsInt());
	}

	@Test
	public void refusesAnEmptyComment() {
		ActivityFieldComment comments = Robolectric.buildActivity(ActivityFieldComment.class,
				new Intent(app(), ActivityFieldComment.class).putExtra("id", 1)).setup().get();
		int sent = calls("commonadd.ashx");
		click(comments, R.id.activity_field_comments_reply_send_bt);
		assertEquals("请填写内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Lets any queued request reach the server, so an unwanted send would show in the count.
		settle();
		assertEquals(sent, calls("commonadd.ashx"));
	}
}
