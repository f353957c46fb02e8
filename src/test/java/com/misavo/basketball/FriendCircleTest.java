/*
 * Tests the 球友 circle from end to end: the timeline's paging, writing a post with photos chosen
 * through the album screens, likes, comments and replies, deleting, opening players' timelines,
 * and rebuilds of the page. Players and posts are made straight through the server's endpoints,
 * then a fresh login opens the circle and the test reads rows off the laid-out ListView. Writing
 * moves through several activities, so each controller is paused before the next one is built and
 * resumed afterwards, and that resume is what brings the picked photos back into the grid. Static
 * circle state in Constants is cleared before every test.
 */
package com.misavo.basketball;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misavo.AppTestCase;
import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;
import com.misavo.beans.Constants;
import com.misavo.utils.PreferenceUtils;
import com.misavo.widgets.imagescan.ScanMainActivity;
import com.misavo.widgets.imagescan.ShowImageActivity;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendCircleTest extends AppTestCase {

	private static final String TWO_PHOTOS = "seed/team1.png|seed/cup1.png";

	@Before
	public void clearCircleStatics() {
		// These statics outlive an activity and stay set between tests in the same JVM, so a post
		// or resume flag left by an earlier test could change how this test's timeline loads.
		Constants.DataParamsContainer.timeLiAdapterMap.clear();
		Constants.DataParamsContainer.frendsDetail = false;
		Constants.DataParamsContainer.frendsCircleResume = false;
	}

	/** Registers a player named so and logs in through the server; returns its userInfo (Id, Token). */
	private static JsonObject player(String phone, String name) {
		post("Register.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}");
		// The id and token come from the first userInfo entry in the login answer and sign every
		// later request for this player.
		JsonObject info = JsonParser.parseString(post("Login.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}"))
				.getAsJsonObject().getAsJsonArray("userInfo").get(0).getAsJsonObject();
		// The Id and Token JsonElements are concatenated as they are, so the token string keeps
		// its JSON quotes in the body.
		post("EditInfo.ashx", "{\"id\":" + info.get("Id") + ",\"Token\":" + info.get("Token") + ",\"Name\":\"" + name + "\"}");
		return info;
	}

	/** The player posts; returns the new post's id. */
	private static int speak(JsonObject who, String content, String pics) {
		post("speakadd.ashx", "{\"UserId\":" + who.get("Id") + ",\"Token\":" + who.get("Token") + ",\"content\":\"" + content
				+ "\",\"pics\":\"" + pics + "\"}");
		// The new post is read as the last element of the store's speaks, which holds only while
		// no other post is added in between.
		return server.store.speaks.get(server.store.speaks.size() - 1).get("Id").getAsInt();
	}

	/** MainActivity of a fresh login, on the 球友 tab. */
	private static ActivityController<MainActivity> circle(String phone) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, login(phone)).setup();
		click(controller.get(), R.id.btn_friend);
		return controller;
	}

	/** The posts' rows of a timeline, below its header. */
	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		// Only laid-out children are counted, starting after the header, so this returns rows on
		// screen rather than every adapter item.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	protected static String text(View row, int id) {
		View view = row.findViewById(id);
		// The post text is an ExpandableTextView, which is not a TextView, so it is read through
		// its own getText.
		return view instanceof ExpandableTextView ? ((ExpandableTextView) view).getText().toString()
				: ((TextView) view).getText().toString();
	}

	/** Number of photos shown in the row's grid. */
	private static int photos(View row) {
		return ((GridView) row.findViewById(R.id.timeline_imgs)).getAdapter().getCount();
	}

	private static boolean firstRowIs(ListView list, String content) {
		List<View> rows = rows(list);
		// The check is false while the timeline has no rows, so it can be polled before the first
		// load.
		return !rows.isEmpty() && content.equals(text(rows.get(0), R.id.expand_text_view));
	}

	/** A finger's drag over the pull-to-refresh view: dy > 0 pulls down, dy < 0 pulls up. */
	private static void pull(View ptr, int dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at y = 200 whatever the view's size; dy = -300 moves the finger to y =
		// -100.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	/** Scrolls the timeline to its end (dy < 0) or its start (dy > 0) and pulls on from there. */
	private static void pull(ListView list, int dy) {
		((ScrollView) list.getParent()).scrollTo(0, dy < 0 ? Integer.MAX_VALUE : 0);
		// The timeline sits in a ScrollView whose parent is the pull-to-refresh view, so the drag
		// goes to that view once the scroll is at the right edge; Integer.MAX_VALUE is clamped to
		// the bottom.
		pull((View) list.getParent().getParent(), dy);
	}

	@Test
	public void readsTheCircleThreeAtATime() {
		JsonObject bo = player("13800006011", "阿博");
		JsonObject chuan = player("13800006012", "小川");
		int newest = 0;
		for (int i = 1; i <= 4; i++) {
			newest = speak(bo, "第" + i + "条", TWO_PHOTOS);
		}
		// The like and the reply go on the newest post, which is the first row, so only that row
		// shows a liker and a comment.
		post("zan.ashx", "{\"UserId\":" + chuan.get("Id") + ",\"Token\":" + chuan.get("Token") + ",\"SpeakId\":" + newest + "}");
		post("ReplyAdd.ashx", "{\"UserId\":" + chuan.get("Id") + ",\"Token\":" + chuan.get("Token") + ",\"SpeakId\":" + newest
				+ ",\"From\":" + chuan.get("Id") + ",\"To\":" + bo.get("Id") + ",\"FromName\":\"小川\",\"ToName\":\"阿博\",\"reply\":\"好球\"}");
		MainActivity main = circle("13800006013").get();
		ListView list = (ListView) main.findViewById(R.id.info_list);
		// A page holds three posts, so the fourth post waits for a pull up.
		waitFor(() -> rows(list).size() == 3);

		View first = rows(list).get(0);
		assertEquals("第4条", text(first, R.id.expand_text_view));
		assertEquals("阿博", text(first, R.id.timeline_user_name));
		assertEquals(server.store.speaks.get(server.store.speaks.size() - 1).get("time").getAsString(),
				text(first, R.id.timeline_comments_datatime));
		assertEquals(2, photos(first));
		assertEquals("小川", text(first, R.id.timeline_comments_replay_zan));
		ListView comments = (ListView) first.findViewById(R.id.timeline_comments);
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals("小川", text(comments.getChildAt(0), R.id.time_line_commons_user_title_1));
		assertEquals("好球", text(comments.getChildAt(0), R.id.time_line_commons_user_content_1));
		// The second post has no likes, so its liker bar stays hidden.
		assertEquals(View.GONE, rows(list).get(1).findViewById(R.id.timeline_comments_replay_zan_ll).getVisibility());
		assertEquals("第3条", text(rows(list).get(1), R.id.expand_text_view));

		// pull up for more, three at a time, till the end
		int total = server.store.speaks.size();
		while (rows(list).size() < total) {
			// Each pull adds at most three rows. Example: with total 4 and 3 rows shown, expected
			// is min(4, 6) = 4.
			int expected = Math.min(total, rows(list).size() + 3);
			pull(list, -300);
			waitFor(() -> rows(list).size() == expected);
		}
		// Rows 0 to 3 hold posts 4 down to 1, newest first.
		assertEquals("第1条", text(rows(list).get(3), R.id.expand_text_view));
		ShadowToast.reset(); // the other tabs' empty lists say the same
		pull(list, -300);
		waitForToast("已加载所有数据!");
		assertEquals(total, rows(list).size());

		// pull down: the first page again, with what came since
		speak(bo, "第5条", "seed/ad1.png");
		pull(list, 300);
		// A pull down reloads only the first page, so the count drops back to 3 and the post made
		// after the load leads it.
		waitFor(() -> rows(list).size() == 3 && firstRowIs(list, "第5条"));
		assertEquals(1, photos(rows(list).get(0)));
		assertEquals("第4条", text(rows(list).get(1), R.id.expand_text_view));
		assertEquals(2, photos(rows(list).get(1)));
	}

	/** A small picture in the app's external Camera folder, as the camera would leave it, listed in the media store. */
	private static String picture(MediaImages media, String name, int colour) {
		// The file goes into the Camera folder of the app's external files directory and is added
		// to the media store, where the album screen finds it; the colour keeps the two pictures'
		// bytes apart.
		String path = image(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera/" + name), colour).getPath();
		media.add(path);
		return path;
	}

	@Test
	public void publishesAPostWithPhotos() throws IOException {
		MediaImages media = mediaStore();
		String a = picture(media, "a.png", 0xFFFF0000), b = picture(media, "b.png", 0xFF00FF00);
		ActivityController<MainActivity> mainController = circle("13800006021");
		MainActivity main = mainController.get();
		click(main, R.id.self_btn);
		Intent write = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityDynamicState.class.getName(), write.getComponent().getClassName());
		// The main screen is paused before the next activity is built, the same order as a real
		// start, so its later resume runs the circle's reload.
		mainController.pause();
		ActivityController<ActivityDynamicState> writeController = Robolectric.buildActivity(ActivityDynamicState.class, write).setup();
		ActivityDynamicState dynamic = writeController.get();
		GridView grid = (GridView) dynamic.findViewById(R.id.dynamic_imgs);
		// Before any photo is picked the grid holds only the add tile.
		waitFor(() -> grid.getChildCount() == 1);

		// the add tile → the folders → the folder's photos → pick both → 完成
		assertTrue(((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick());
		Intent pick = shadowOf(dynamic).getNextStartedActivity();
		assertEquals(ScanMainActivity.class.getName(), pick.getComponent().getClassName());
		writeController.pause();
		ScanMainActivity scan = Robolectric.buildActivity(ScanMainActivity.class, pick).setup().get();
		GridView folders = (GridView) scan.findViewById(R.id.main_grid);
		waitFor(() -> folders.getChildCount() == 1);
		assertEquals("Camera", text(folders.getChildAt(0), R.id.group_title));
		assertEquals("2", text(folders.getChildAt(0), R.id.group_count));
		assertTrue(folders.performItemClick(folders.getChildAt(0), 0, 0));
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
		GridView photos = (GridView) show.findViewById(R.id.child_grid);
		waitFor(() -> photos.getChildCount() == 2);
		assertTrue(photos.getChildAt(0).performClick());
		assertTrue(photos.getChildAt(1).performClick());
		// The right button counts the chosen photos, and tapping it closes both album screens.
		assertEquals("完成(2)", ((TextView) show.findViewById(R.id.top_title_bar_1_right)).getText().toString());
		click(show, R.id.top_title_bar_1_right);
		assertTrue(scan.isFinishing() && show.isFinishing());
		// Resuming the write screen brings the picked photos in: two photo tiles plus the add tile
		// make three.
		writeController.resume();
		waitFor(() -> grid.getChildCount() == 3);

		// a photo opens large
		assertTrue(((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick());
		Intent large = shadowOf(dynamic).getNextStartedActivity();
		assertEquals(SpaceImageDetailActivity.class.getName(), large.getComponent().getClassName());
		// Child 1 is the second picked photo, b, and its path is the extra passed to the large
		// view.
		assertEquals(b, large.getStringExtra("images"));
		writeController.pause();
		// The large view is run through its whole lifecycle so the write screen can be resumed as
		// after a back press.
		Robolectric.buildActivity(SpaceImageDetailActivity.class, large).setup().pause().stop().destroy();
		writeController.resume();

		type(dynamic, R.id.dynamic_contents, "今晚约球");
		click(dynamic, R.id.top_title_bar_1_right);
		waitForToast("发布成功！");
		assertTrue(dynamic.isFinishing());
		JsonObject post = server.store.speaks.get(server.store.speaks.size() - 1);
		assertEquals("今晚约球", post.get("Content").getAsString());
		// The post's Pics field holds the uploaded paths joined by "|", in pick order.
		String[] pics = post.get("Pics").getAsString().split("\\|");
		assertEquals(2, pics.length);
		for (int i = 0; i < 2; i++) {
			byte[] uploaded = new URL(server.baseUrl() + pics[i]).openStream().readAllBytes();
			// Each file is fetched back from the server and compared byte for byte with what was
			// picked: a first, then b.
			assertTrue(Arrays.equals(Files.readAllBytes(new File(i == 0 ? a : b).toPath()), uploaded));
		}

		// back in the circle, the post leads it
		mainController.resume();
		ListView list = (ListView) main.findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(list, "今晚约球"));
		assertEquals(2, photos(rows(list).get(0)));
		// the screen turned: the circle, reloaded on resume, is the page the pager shows
		ListView turned = (ListView) mainController.recreate().get().findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(turned, "今晚约球"));
	}

	/** 写动态, opened from the circle, with the Camera folder's two photos picked through the album screens. */
	private static ActivityDynamicState write(String phone) {
		ActivityController<MainActivity> main = circle(phone);
		click(main.get(), R.id.self_btn);
		Intent write = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		ActivityController<ActivityDynamicState> controller = Robolectric.buildActivity(ActivityDynamicState.class, write).setup();
		GridView grid = (GridView) controller.get().findViewById(R.id.dynamic_imgs);
		// The same flow as publishesAPostWithPhotos, without its checks; pausing each screen
		// before the next one is built keeps the resume that fills the grid.
		waitFor(() -> grid.getChildCount() == 1);
		assertTrue(((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick());
		controller.pause();
		ScanMainActivity scan = Robolectric.buildActivity(ScanMainActivity.class, shadowOf(controller.get()).getNextStartedActivity())
				.setup().get();
		GridView folders = (GridView) scan.findViewById(R.id.main_grid);
		waitFor(() -> folders.getChildCount() == 1);
		assertTrue(folders.performItemClick(folders.getChildAt(0), 0, 0));
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
		GridView photos = (GridView) show.findViewById(R.id.child_grid);
		waitFor(() -> photos.getChildCount() == 2);
		assertTrue(photos.getChildAt(0).performClick() && photos.getChildAt(1).performClick());
		click(show, R.id.top_title_bar_1_right);
		controller.resume();
		waitFor(() -> grid.getChildCount() == 3);
		return controller.get();
	}

	/** The last post's photos are these files' bytes. */
	private static void assertPhotos(String... files) throws IOException {
		String[] pics = server.store.speaks.get(server.store.speaks.size() - 1).get("Pics").getAsString().split("\\|");
		assertEquals(files.length, pics.length);
		for (int i = 0; i < files.length; i++) {
			// Photos are matched in order, so the first path in Pics must hold the first file's
			// bytes.
			assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(files[i])), new URL(server.baseUrl() + pics[i]).openStream().readAllBytes()));
		}
	}

	@Test
	public void aRefusedPostGoesAgainWithItsPhotosAndText() throws Exception {
		MediaImages media = mediaStore();
		String a = picture(media, "a.png", 0xFFFF0000), b = picture(media, "b.png", 0xFF00FF00);
		ActivityDynamicState dynamic = write("13800006081");
		// The text has +, & and % so it is sent twice, and must come through both times intact.
		type(dynamic, R.id.dynamic_contents, "3+3 & 100% 斗牛");
		int speaks = server.store.speaks.size(), uploads = calls("picadd.ashx");
		// the photos go up with the login read at the click; the post after them finds it stale
		String token = PreferenceUtils.getPrefString(dynamic, Constants.Info.Token_key, null);
		ShadowToast.reset();
		click(dynamic, R.id.top_title_bar_1_right);
		// Polls every 20 ms, up to about 10 s, until a photo upload has reached the server, so the
		// photos carry the good token.
		for (int i = 0; i < 500 && calls("picadd.ashx") == uploads; i++) {
			Thread.sleep(20);
		}
		// The token is spoiled only after uploading started, so the post request that follows
		// carries "stale" and is refused with the login toast.
		PreferenceUtils.setPrefString(dynamic, Constants.Info.Token_key, "stale");
		waitForToast("请重新登录！");
		assertFalse(dynamic.isFinishing());
		// After the refusal the screen stays open and no post was stored, so the second click can
		// send everything again.
		assertEquals(speaks, server.store.speaks.size());

		// With the token back, the same screen publishes on the second try with text and both
		// photos.
		PreferenceUtils.setPrefString(dynamic, Constants.Info.Token_key, token);
		click(dynamic, R.id.top_title_bar_1_right);
		waitForToast("发布成功！");
		assertEquals("3+3 & 100% 斗牛", server.store.speaks.get(server.store.speaks.size() - 1).get("Content").getAsString());
		assertPhotos(a, b);
	}

	@Test
	public void aPhotoThatFailsToGoUpIsToldAndPostsNothing() throws Exception {
		MediaImages media = mediaStore();
		String a = picture(media, "a.png", 0xFFFF0000), b = picture(media, "b.png", 0xFF00FF00);
		ActivityDynamicState dynamic = write("13800006091");
		type(dynamic, R.id.dynamic_contents, "缺一张");
		int speaks = server.store.speaks.size();
		// a photo gone from the phone since it was picked: the earlier one, then the last
		for (String gone : new String[] { a, b }) {
			byte[] kept = Files.readAllBytes(Paths.get(gone));
			Files.delete(Paths.get(gone));
			ShadowToast.reset();
			click(dynamic, R.id.top_title_bar_1_right);
			waitForToast("数据请求异常，请稍后再试");
			assertFalse(dynamic.isFinishing());
			assertEquals(speaks, server.store.speaks.size());
			// The bytes are written back so the next pass and the last publish find both files.
			Files.write(Paths.get(gone), kept);
		}
		click(dynamic, R.id.top_title_bar_1_right);
		waitForToast("发布成功！");
		assertPhotos(a, b);
	}

	@Test
	public void publishingNeedsTextAndAPhoto() {
		MainActivity main = circle("13800006031").get();
		click(main, R.id.self_btn);
		ActivityDynamicState dynamic = Robolectric.buildActivity(ActivityDynamicState.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		int speaks = server.store.speaks.size(), uploads = calls("picadd.ashx");
		click(dynamic, R.id.top_title_bar_1_right);
		// The text check comes first: with no text and no photo the text toast shows.
		assertEquals("发布内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(dynamic, R.id.dynamic_contents, "没有图");
		click(dynamic, R.id.top_title_bar_1_right);
		assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast());
		// settle lets any background work finish, so the upload and post counts below are final.
		settle();
		assertFalse(dynamic.isFinishing());
		assertEquals(uploads, calls("picadd.ashx"));
		assertEquals(speaks, server.store.speaks.size());
	}

	@Test
	public void likeShowsTheLikersName() {
		int speak = speak(player("13800006041", "阿杰"), "看我扣篮", TWO_PHOTOS);
		JsonObject me = player("13800006042", "小米");
		ListView list = (ListView) circle("13800006042").get().findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(list, "看我扣篮"));
		View row = rows(list).get(0);
		// The action bar is hidden until the row's reply button opens it.
		assertEquals(View.GONE, row.findViewById(R.id.timeline_comment_layout).getVisibility());
		assertTrue(row.findViewById(R.id.imeline_comments_replay_img).performClick());
		assertEquals(View.VISIBLE, row.findViewById(R.id.timeline_comment_layout).getVisibility());
		assertTrue(row.findViewById(R.id.imeline_comments_replay_zan).performClick());
		waitFor(() -> firstRowIs(list, "看我扣篮") && "小米".equals(text(rows(list).get(0), R.id.timeline_comments_replay_zan)));
		assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.timeline_comments_replay_zan_ll).getVisibility());
		// The server stored the liker's id in the post's zans.
		assertTrue(server.store.find(server.store.speaks, "Id", "" + speak).getAsJsonArray("zans").contains(me.get("Id")));
	}

	/** Opens the row's comment box (from the action bar, or by tapping a comment) and sends the text. */
	private static void send(View row, String text) {
		ViewGroup box = (ViewGroup) row.findViewById(R.id.timeline_comments_reply_ll);
		// The box is checked as open before typing; child 0 is the text field and child 1 the send
		// button.
		assertEquals(View.VISIBLE, box.getVisibility());
		((EditText) box.getChildAt(0)).setText(text);
		assertTrue(box.getChildAt(1).performClick());
	}

	@Test
	public void commentsAndRepliesShowUnderThePost() {
		JsonObject bo = player("13800006051", "阿明");
		JsonObject chuan = player("13800006052", "小周");
		int speak = speak(bo, "周末打球", TWO_PHOTOS);
		post("ReplyAdd.ashx", "{\"UserId\":" + chuan.get("Id") + ",\"Token\":" + chuan.get("Token") + ",\"SpeakId\":" + speak
				+ ",\"From\":" + chuan.get("Id") + ",\"To\":" + bo.get("Id") + ",\"FromName\":\"小周\",\"ToName\":\"阿明\",\"reply\":\"算我一个\"}");
		player("13800006053", "小东");
		ListView list = (ListView) circle("13800006053").get().findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(list, "周末打球"));

		// a comment on the post
		View row = rows(list).get(0);
		assertTrue(row.findViewById(R.id.imeline_comments_replay_img).performClick());
		assertTrue(row.findViewById(R.id.imeline_comments_replay_comment).performClick());
		// The symbols check that the comment is not mangled on its way to the server.
		send(row, "几点？三分 40% & 罚球 8+2");
		waitFor(() -> firstRowIs(list, "周末打球")
				&& ((ListView) rows(list).get(0).findViewById(R.id.timeline_comments)).getChildCount() == 2);
		// 小周's seeded comment is at index 0, so the new one is at index 1.
		View comment = ((ListView) rows(list).get(0).findViewById(R.id.timeline_comments)).getChildAt(1);
		assertEquals("小东", text(comment, R.id.time_line_commons_user_title_1));
		assertEquals("几点？三分 40% & 罚球 8+2", text(comment, R.id.time_line_commons_user_content_1));
		assertEquals("几点？三分 40% & 罚球 8+2", server.store.find(server.store.speaks, "Id", "" + speak).getAsJsonArray("replys").get(1)
				.getAsJsonObject().get("Reply").getAsString());

		// a reply to 小周's comment
		ListView comments = (ListView) rows(list).get(0).findViewById(R.id.timeline_comments);
		// Tapping an existing comment opens the box aimed at that comment's author.
		assertTrue(comments.performItemClick(comments.getChildAt(0), 0, 0));
		send(rows(list).get(0), "下午三点");
		waitFor(() -> firstRowIs(list, "周末打球")
				&& ((ListView) rows(list).get(0).findViewById(R.id.timeline_comments)).getChildCount() == 3);
		View reply = ((ListView) rows(list).get(0).findViewById(R.id.timeline_comments)).getChildAt(2);
		// In a reply row the plain comment layout at child 0 is hidden and the replier-to-author
		// titles show instead.
		assertEquals(View.GONE, ((ViewGroup) reply).getChildAt(0).getVisibility());
		assertEquals("小东", text(reply, R.id.time_line_commons_user_title_2_1));
		assertEquals("小周:", text(reply, R.id.time_line_commons_user_title_2_2));
		assertEquals("下午三点", text(reply, R.id.time_line_commons_user_content_2));
		JsonObject stored = server.store.find(server.store.speaks, "Id", "" + speak).getAsJsonArray("replys").get(2).getAsJsonObject();
		// The stored reply is addressed to 小周, the comment's author.
		assertEquals(chuan.get("Id").getAsString(), stored.get("ToId").getAsString());
	}

	@Test
	public void deletesOnlyOwnPosts() {
		int others = speak(player("13800006061", "阿强"), "别人的", "seed/ad1.png");
		JsonObject me = player("13800006062", "小梅");
		int mine = speak(me, "我的", TWO_PHOTOS);
		MainActivity main = circle("13800006062").get();
		ListView list = (ListView) main.findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(list, "我的") && rows(list).size() >= 2);
		// The own post leads the list and shows a delete button; the other player's post below it
		// does not.
		assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.timeline_comments_delete).getVisibility());
		assertEquals(View.GONE, rows(list).get(1).findViewById(R.id.timeline_comments_delete).getVisibility());

		// the server refuses to delete another's post
		String token = PreferenceUtils.getPrefString(main, Constants.Info.Token_key, null);
		// The request uses this player's own current token, so the refusal comes from ownership
		// alone.
		String refused = post("msgDelete.ashx", "{\"UserId\":" + me.get("Id") + ",\"Token\":\"" + token + "\",\"SpeakId\":" + others + "}");
		assertEquals(0, JsonParser.parseString(refused).getAsJsonObject().get("success").getAsInt());
		assertTrue(server.store.find(server.store.speaks, "Id", "" + others) != null);

		assertTrue(rows(list).get(0).findViewById(R.id.timeline_comments_delete).performClick());
		// Once the own post is deleted the other player's post, which has one photo, comes first.
		waitFor(() -> firstRowIs(list, "别人的"));
		assertEquals(1, photos(rows(list).get(0)));
		assertNull(server.store.find(server.store.speaks, "Id", "" + mine));
	}

	@Test
	public void avatarsOpenAPlayersTimeline() {
		speak(player("13800006071", "阿超"), "阿超的球", "seed/ad1.png");
		speak(player("13800006072", "小乐"), "小乐的球", TWO_PHOTOS);
		MainActivity main = circle("13800006072").get();
		ListView list = (ListView) main.findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(list, "小乐的球") && rows(list).size() >= 2);

		// another player's avatar → that player's timeline
		assertTrue(rows(list).get(1).findViewById(R.id.timeline_user_icon).performClick());
		Intent theirs = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendDetailActivity.class.getName(), theirs.getComponent().getClassName());
		ActivityController<FriendDetailActivity> detail = Robolectric.buildActivity(FriendDetailActivity.class, theirs).setup();
		ListView timeline = (ListView) detail.get().findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(timeline, "阿超的球"));
		assertEquals(1, rows(timeline).size());
		assertEquals(1, photos(rows(timeline).get(0)));
		assertEquals("阿超", ((TextView) detail.get().findViewById(R.id.self_name)).getText().toString());
		// there, someone else's avatar leads nowhere
		assertTrue(rows(timeline).get(0).findViewById(R.id.timeline_user_icon).performClick());
		// On another player's timeline the avatar starts nothing.
		assertNull(shadowOf(detail.get()).getNextStartedActivity());
		detail.pause().stop().destroy();

		// one's own avatar → one's own timeline → its post's avatar → the personal centre
		assertTrue(main.findViewById(R.id.self_icon).performClick());
		ActivityController<FriendDetailActivity> own = Robolectric.buildActivity(FriendDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ListView ownTimeline = (ListView) own.get().findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(ownTimeline, "小乐的球"));
		assertEquals(1, rows(ownTimeline).size());
		assertTrue(rows(ownTimeline).get(0).findViewById(R.id.timeline_user_icon).performClick());
		// On one's own timeline, one's avatar leads to the personal centre.
		assertEquals(ActivityInfoCenter.class.getName(), shadowOf(own.get()).getNextStartedActivity().getComponent().getClassName());
		own.pause().stop().destroy();
	}

	@Test
	public void theCircleFillsItsPageWhenThePagerBuildsItAgain() {
		speak(player("13800006111", "阿辉"), "翻页回来", TWO_PHOTOS);
		MainActivity main = circle("13800006112").get();
		ListView list = (ListView) main.findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(list, "翻页回来"));
		// Rebuilding the pager's pages replaces the circle's ListView, and the new one must load
		// by itself.
		main.setPagerItems(null, 1);
		ListView rebuilt = (ListView) main.findViewById(R.id.info_list);
		assertNotSame(list, rebuilt);
		waitFor(() -> firstRowIs(rebuilt, "翻页回来"));
		// the screen turned while the pages first load: the old pages' answers are dropped
		Intent start = login("13800006113");
		final ListView turned;
		// Holding the store's lock across build and recreate keeps any server handler that locks
		// the store waiting, so the first activity's answers come after it is gone.
		synchronized (server.store) {
			turned = (ListView) Robolectric.buildActivity(MainActivity.class, start).setup().recreate().get().findViewById(R.id.info_list);
		}
		waitFor(() -> firstRowIs(turned, "翻页回来"));
		// settle lets the late answers arrive, so the test also covers their landing on the gone
		// activity.
		settle();
	}

	@Test
	public void likingAPostGoneMeanwhileSaysSo() {
		JsonObject li = player("13800006131", "阿力");
		int speak = speak(li, "一会儿就删", TWO_PHOTOS);
		ListView list = (ListView) circle("13800006132").get().findViewById(R.id.info_list);
		waitFor(() -> firstRowIs(list, "一会儿就删"));
		// The post is deleted on the server after the row has loaded, so the screen still shows it
		// when it is liked.
		post("msgDelete.ashx", "{\"UserId\":" + li.get("Id") + ",\"Token\":" + li.get("Token") + ",\"SpeakId\":" + speak + "}");
		assertTrue(rows(list).get(0).findViewById(R.id.imeline_comments_replay_img).performClick());
		assertTrue(rows(list).get(0).findViewById(R.id.imeline_comments_replay_zan).performClick());
		waitForToast("动态不存在！");
	}
}
