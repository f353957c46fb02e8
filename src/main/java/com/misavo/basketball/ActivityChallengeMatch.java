/*
 * Shows a match posted by another team, read from the "mDate2MatchBean" intent extra, as a
 * challenge form, and submits it to the match-creation endpoint when the title bar's right button
 * is tapped. onCreate fills the form and keeps the space and opposing team ids. The click handler
 * rebuilds the request parameters from the form and the stored login preferences, and
 * createMatchRequest posts them with Volley. Network callbacks leave their outcome in the reason
 * field and post a message to mHandler, which dismisses the loading dialog, shows a toast and, on
 * success, closes the screen.
 */
package com.misavo.basketball;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.misavo.BaseApplication;
import com.misavo.beans.Constants;
import com.misavo.beans.Date2MatchBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChallengeMatch extends FragmentActivity {
	private static final String TAG = ActivityChallengeMatch.class
			.getSimpleName();
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private LinearLayout back;
	/**
	 * Source bean from the launching intent; every value filled in onCreate is read from it, so
	 * the extra must be present or the getExtras() chain fails.
	 */
	private Date2MatchBean mDate2MatchBean;
	private TextView dateTimeTV;
	private TextView dateTimeTimesTV;
	private TextView addressTV;
	private TextView personsTV;
	private TextView teamsTV;
	/**
	 * Shown on submit and dismissed by mHandler on either outcome.
	 */
	private Dialog loadingDialog;
	private TextView disTimeTV;
	private TextView disTypeTV;
	private TextView disAddressTV;
	private TextView disTeamTV;
	/**
	 * Set by the network callbacks just before FAIL is posted; mHandler shows it as the toast
	 * text.
	 */
	private String reason;
	private int SpaceId;
	/**
	 * Opposing team id, taken from the bean's team one and sent as TeamTwoId.
	 */
	private int TeamTwoId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_match);
		mDate2MatchBean = (Date2MatchBean) getIntent().getExtras()
				.getSerializable("mDate2MatchBean");

		loadingDialog = LoadingDialog.createLoadingDialog(
				ActivityChallengeMatch.this, "提交中...");
		InitTopOperate();
		dateTimeTV = (TextView) findViewById(R.id.activity_create_match_datetime_tv);
		dateTimeTimesTV = (TextView) findViewById(R.id.activity_create_match_datetime_time_tv);
		addressTV = (TextView) findViewById(R.id.activity_create_match_address_tv);
		personsTV = (TextView) findViewById(R.id.activity_create_match_persons_tv);
		teamsTV = (TextView) findViewById(R.id.activity_create_match_team_tv);
		disTimeTV = (TextView) findViewById(R.id.activity_create_match_distime_tv);
		disTypeTV = (TextView) findViewById(R.id.activity_create_match_distype_tv);
		disAddressTV = (TextView) findViewById(R.id.activity_create_match_disaddress_tv);
		disTeamTV = (TextView) findViewById(R.id.activity_create_match_disteam_tv);
		disTimeTV.setText("挑战时间");
		disAddressTV.setText("挑战地点");
		disTypeTV.setText("挑战方式");
		disTeamTV.setText("挑战球队");

		// Time 赋值
		String[] dataTime = mDate2MatchBean.getTime().split(" ");
		dateTimeTV.setText(dataTime[0]);
		dateTimeTimesTV.setText(dataTime[1]);
		// Address 赋值
		addressTV.setText(mDate2MatchBean.getSpaceName());
		// personsTV 赋值
		personsTV.setText(mDate2MatchBean.getType());
		// teamsTV 赋值
		teamsTV.setText(mDate2MatchBean.getTeamOneName());

		// Ids are kept in fields because the form only displays names, while the submit handler
		// needs the numeric ids.
		SpaceId = mDate2MatchBean.getSpaceId();
		// The posting team becomes team two of the challenge; the user's own team is sent as
		// TeamOneId from preferences.
		TeamTwoId = mDate2MatchBean.getTeamOneId();
	}

	/**
	 * 顶部操作事件
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityChallengeMatch.this.finish();
			}
		});
		// center
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("发起挑战");
		// 挑战
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("挑战");
		titleRightTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before queuing so progress is visible until mHandler dismisses it.
				loadingDialog.show();
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				// Missing preferences fall back to -1 for ids and an empty string for the token,
				// and those values are sent as they are.
				params.put("userid", PreferenceUtils.getPrefInt(
						ActivityChallengeMatch.this, Constants.Info.Id_key, -1));
				params.put(
						"Token",
						PreferenceUtils.getPrefString(
								ActivityChallengeMatch.this,
								Constants.Info.Token_key, ""));
				params.put(
						"TeamOneId",
						PreferenceUtils.getPrefInt(
								ActivityChallengeMatch.this,
								Constants.Info.TeamId_key, -1));
				// Rejoins the two displayed parts with one space, reversing the split done in
				// onCreate.
				params.put("Time", dateTimeTV.getText().toString() + " "
						+ dateTimeTimesTV.getText().toString());
				params.put("SpaceId", SpaceId);
				params.put("Type", personsTV.getText().toString());
				params.put("TeamTwoId", TeamTwoId);
				StringRequest createMatchRequest = createMatchRequest(params);
				BaseApplication.getInstance().addToRequestQueue(
						createMatchRequest);
			}
		});
	}

	/**
	 * A field initializer, so the handler exists from construction, before any click can queue a
	 * request. It is created without a Looper and so binds to the constructing thread, the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityChallengeMatch.this, "挑战成功！");
				ActivityChallengeMatch.this.finish();
				break;
			}
			case Constants.HandleWhat.FAIL: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// reason was assigned before FAIL was posted, so the toast shows either the
				// server's message or the generic one.
				CommUtils.showToast(ActivityChallengeMatch.this, reason);
				break;
			}
			}
		}
	};

	/**
	 * 球队挑战信息
	 * 
	 * @param params
	 * @return
	 */
	private StringRequest createMatchRequest(
			final HashMap<Object, Object> params) {
		// 把JASON对象数据转成string 放入数据部分
		final String upParams = "param=" + new JSONObject(params).toString();
		// 日志中不输出 Token
		HashMap<Object, Object> logParams = new HashMap<Object, Object>(params);
		// Token is removed only from a copy used for logging; params itself still carries it into
		// upParams.
		logParams.remove("Token");
		CommonUtils.LD(TAG, "param=" + new JSONObject(logParams).toString());
		// The POST body comes from getBody below as "param=<json>", so {"SpaceId":3} is sent as
		// param={"SpaceId":3}; no parameter map is given to Volley.
		StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.CREATE_MATCHES,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// A missing "success" key throws JSONException and leads to the
							// generic failure; any positive value counts as success.
							int success = resultObj.getInt("success");
							if (success > 0) {
								mHandler.obtainMessage(Constants.HandleWhat.SUCCESS)
										.sendToTarget();
							} else {
								// Must be set before FAIL is posted, because handleMessage reads
								// the field.
								reason = resultObj.getString("reason");
								mHandler.obtainMessage(Constants.HandleWhat.FAIL)
										.sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL)
								.sendToTarget();
					}
				}) {
			@Override
			public byte[] getBody() {
				// Encoded with the platform default charset, so non-ASCII values depend on it.
				return upParams.getBytes();
			}
		};
		return request;
	}
}
