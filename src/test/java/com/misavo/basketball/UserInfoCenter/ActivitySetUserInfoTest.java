/*
 * Tests the profile editor reached from the info centre. It covers filling name, age, height,
 * weight, sex and position, saving to the server, and the centre showing the result after a
 * resume. Values typed with units, such as 183cm, are stored as bare numbers, and symbols in a
 * nickname survive. An avatar picked in the editor is stored with the save. Each missing field is
 * refused on the phone before any request, while a nickname already taken is refused by the
 * server.
 */
package com.misavo.basketball.UserInfoCenter;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.misavo.AccountTestCase;
import com.misavo.basketball.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitySetUserInfoTest extends AccountTestCase {

	private static ActivitySetUserInfo open(ActivityInfoCenter centre) {
		click(centre, R.id.user_info_centet_maninfo_ll);
		return next(centre, ActivitySetUserInfo.class);
	}

	private static void fill(ActivitySetUserInfo activity, String name, String age, String height, String weight) {
		type(activity, R.id.user_info_name_et, name);
		type(activity, R.id.user_info_age_et, age);
		type(activity, R.id.user_info_height_et, height);
		type(activity, R.id.user_info_weight_et, weight);
	}

	/** Opens the position list under its field and picks the row. */
	private static void position(ActivitySetUserInfo activity, int row) {
		// The position field opens a popup list rather than a keyboard. The latest popup's content
		// view is that list, and the row index serves as both position and id.
		click(activity, R.id.user_info_position_type_et);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, row, row);
	}

	/**
	 * JsonObject.get returns null for a missing key, so an absent field fails here with a
	 * NullPointerException rather than an assertion message.
	 */
	private static String field(JsonObject user, String key) {
		return user.get(key).getAsString();
	}

	@Test
	public void editsTheProfile() {
		String phone = "13800000431";
		ActivityController<ActivityInfoCenter> controller = centre(phone);
		ActivitySetUserInfo activity = open(controller.get());
		fill(activity, "阿飞", "24", "183cm", "76kg");
		// One click on the untouched switch sets it to the value expected below, 男.
		activity.findViewById(R.id.select_swith_sex).performClick();
		// Row 3 of the position list must read 得分后卫, as the next line asserts.
		position(activity, 3);
		assertEquals("得分后卫", text(activity, R.id.user_info_position_type_et));
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("保存成功！");
		assertTrue(activity.isFinishing());
		JsonObject user = user(phone);
		// Holds key and expected-value pairs, read two at a time. The cm and kg typed above are
		// dropped before storing.
		String[] expected = { "Name", "阿飞", "Age", "24", "Sex", "男", "Height", "183", "Weight", "76", "Position", "得分后卫" };
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i + 1], field(user, expected[i]));
		}
		controller.pause().resume();
		waitFor(() -> text(controller.get(), R.id.user_info_centet_userName_tv).equals("阿飞"));
		assertEquals("85%", text(controller.get(), R.id.user_info_percent_tv));
	}

	@Test
	public void keepsSymbolsInTheNickname() {
		String phone = "13800000435";
		ActivitySetUserInfo activity = open(centre(phone).get());
		fill(activity, "R&B+1%", "24", "180", "70");
		position(activity, 2);
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("保存成功！");
		assertEquals("R&B+1%", field(user(phone), "Name"));
		// a sex never set is saved as the untouched switch shows it
		assertEquals(text(activity, R.id.select_swith_sex), field(user(phone), "Sex"));
	}

	@Test
	public void editsTheProfileWithANewAvatar() {
		String phone = "13800000432";
		ActivityController<ActivityInfoCenter> controller = centre(phone);
		JsonObject user = user(phone);
		// The profile is first set on the server, so the editor must open prefilled with it.
		// Height comes back with cm appended.
		post("EditInfo.ashx", "{\"id\":" + user.get("Id") + ",\"token\":\"" + field(user, "Token")
				+ "\",\"Name\":\"大鹏\",\"Age\":\"30\",\"Sex\":\"女\",\"Height\":\"190\",\"Weight\":\"88\",\"Position\":\"中锋\"}");
		controller.pause().resume();
		waitFor(() -> text(controller.get(), R.id.user_info_centet_userName_tv).equals("大鹏"));
		ActivitySetUserInfo activity = open(controller.get());
		assertEquals("190cm", text(activity, R.id.user_info_height_et));
		assertEquals("女", text(activity, R.id.select_swith_sex));
		// The avatar is picked inside the editor, and after the save the stored icon path must
		// start with upload/.
		pickFromAlbum(activity, R.id.user_info_head_img, image(new File(activity.getExternalFilesDir(null), "me.png"), 0xFFFF8800));
		// Only age changes, so the saved record must keep the prefilled height, weight and sex.
		type(activity, R.id.user_info_age_et, "31");
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("保存成功！");
		assertTrue(field(user, "icon").startsWith("upload/"));
		assertEquals("31", field(user, "Age"));
		assertEquals("190", field(user, "Height"));
		assertEquals("88", field(user, "Weight"));
		assertEquals("女", field(user, "Sex"));
		controller.pause().resume();
		// With every field and an avatar set, the centre's percentage reaches 100%.
		waitFor(() -> text(controller.get(), R.id.user_info_percent_tv).equals("100%"));
	}

	@Test
	public void refusesMistakes() {
		String phone = "13800000433";
		ActivitySetUserInfo activity = open(centre(phone).get());
		// Each case blanks exactly one field and names the toast expected for it. The fifth case
		// clears position by typing an empty string into its field.
		String[][] cases = { { "", "24", "180", "70", "中锋", "请输入昵称！" }, { "阿飞", "", "180", "70", "中锋", "请输入年龄！" },
				{ "阿飞", "24", "180", "", "中锋", "请输入体重！" }, { "阿飞", "24", "", "70", "中锋", "请输入身高！" },
				{ "阿飞", "24", "180", "70", "", "请选择位置！" } };
		// The call count does not change, so none of these cases reached the server.
		int before = calls("editinfo.ashx");
		for (String[] c : cases) {
			ShadowToast.reset();
			fill(activity, c[0], c[1], c[2], c[3]);
			type(activity, R.id.user_info_position_type_et, c[4]);
			click(activity, R.id.top_title_bar_1_right);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(before, calls("editinfo.ashx"));

		// the server keeps a nickname to one player
		post("Register.ashx", "{\"LoginName\":\"13800000434\",\"Password\":\"secret1\"}");
		user("13800000434").addProperty("Name", "阿龙");
		fill(activity, "阿龙", "24", "180", "70");
		position(activity, 2);
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("该昵称已被使用！");
		assertFalse(activity.isFinishing());
		// The first account's name is still empty because the refused save stored nothing.
		assertEquals("", field(user(phone), "Name"));
	}
}
