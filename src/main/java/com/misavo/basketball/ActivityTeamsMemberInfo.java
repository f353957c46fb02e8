/*
 * Shows one player's profile, fetched by the user id passed in the Intent, and offers actions on
 * that player that depend on how the viewer relates to them. onCreate queues a user-info request.
 * Each request builder sends a POST whose body is "param=" followed by the JSON of its map. Its
 * listeners only store the outcome in fields and post a message code to mHandler. mHandler then
 * fills the views, picks panels and the title-bar action from values in PreferenceUtils, and wires
 * buttons for the add-friend, remove-friend, remove-from-team and invite requests. Each of those
 * requests shows a new loading dialog that the handler dismisses when the reply arrives, then
 * toasts and, on success, closes the screen.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.BaseApplication;
import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.CircleImageView;
import com.misavo.widgets.SelectModeBar;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 队员信息详情
 */
public class ActivityTeamsMemberInfo extends Activity {
	private static final String TAG = ActivityTeamsMemberInfo.class.getSimpleName();

	private TextView signatureTv;// 签名
	private TextView heightTv;// 身高
	private TextView ageTv;// 年龄
	private TextView sexTv;// 性别
	private TextView weightTv;// 体重
	private TextView positionTv;// 擅长位置
	private TextView userNameTv;// 队员姓名
	private TextView teamNameTv;// 球队名
	private LinearLayout captaimDisLL;// 管理者信息
	private LinearLayout noCaptaimDisLL;// 非管理者信息
	private TextView totalTv;// 总场次
	private TextView winTv;// 胜场
	private TextView loseTv;// 负场
	private TextView phoneTv;// 手机号
	private CircleImageView headImg;// 头像
	private CircleImageView teamImg;// 球队logo
	private LinearLayout phoneLL;
	private Button sumitBT;// 提交按钮
	private View lineView;// 分割线
	/**
	 * Raw JSON array text for the player and their team, stored by the user-info listener before
	 * it posts SUCCESS and parsed only inside the handler.
	 */
	private String userInfoJson = null; // 队员信息
	private String teamInfoJson = null; // 球队信息

	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private SelectModeBar mSelectModeBar = null;
	
	/**
	 * Replaced by a new dialog on every action click; the handler always dismisses whichever
	 * dialog this field holds when the reply arrives.
	 */
	private Dialog loadingDialog;
	/**
	 * Message for the FAIL case, written by whichever request failed last and read by the handler
	 * when it toasts; every failure path sets it before posting FAIL.
	 */
	private String reason;
	/**
	 * Id of the player being shown, taken from the Intent; compared with the logged-in id stored
	 * under Constants.Info.Id_key to tell whether the viewer is looking at their own profile.
	 */
	private int userId;
	/**
	 * Read once from the Intent's isFriend extra, false when absent; it chooses between the add
	 * and remove friend actions and is not updated from the server reply.
	 */
	private boolean isFriends;
	private int myTeamId;
	/**
	 * Team id of the viewed player from the server reply; compared with myTeamId to decide whether
	 * the phone and team-management panels show.
	 */
	private int TeamId;
	private int Number;
	/**
	 * Message codes for mHandler's switch, used alongside Constants.HandleWhat.SUCCESS and FAIL;
	 * each success code closes the screen after its toast.
	 */
	private static final int ADD_FRENDS_SUCCESS=991;//添加好友成功
	private static final int REMOVE_TEAM_SUCCESS=992;//移出球队成功
	private static final int ADD_TEAM_SUCCESS=993;//邀请入队成功
	private static final int CONFIRM_FRENDS_SUCCESS=994;//删除好友成功
	private static final int NO_CONFIRM_FRENDS_SUCCESS=995;//删除好友失败
	//头像显示
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	    /**
	     * Shared by both image views: one placeholder covers loading, an empty URI and failure,
	     * and loaded images are cached in memory and on disk.
	     */
	    private DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showStubImage(R.drawable.ic_empty)           // 设置图片下载期间显示的图片
	        .showImageForEmptyUri(R.drawable.ic_empty)       // 设置图片Uri为空或是错误的时候显示的图片
	        .showImageOnFail(R.drawable.ic_empty)              // 设置图片加载或解码过程中发生错误显示的图片   
	        .cacheInMemory(true)                            // 设置下载的图片是否缓存在内存中
	        .cacheOnDisc(true)                              // 设置下载的图片是否缓存在SD卡中
	        .build();
	    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_team_member_info);
		// getExtras() must be non-null, so the caller has to put userId in the Intent; a missing
		// key in a present Bundle yields 0.
		userId = getIntent().getExtras().getInt("userId");
		mSelectModeBar = new SelectModeBar(this);
		// Runs before the view lookups below and also reads isFriends, which the handler needs
		// later.
		InitTopOperate();
		signatureTv = (TextView) findViewById(R.id.member_info_signature_tv);
		heightTv = (TextView) findViewById(R.id.member_info_height_tv);
		ageTv = (TextView) findViewById(R.id.member_info_age_tv);
		sexTv = (TextView) findViewById(R.id.member_info_sex_tv);
		weightTv = (TextView) findViewById(R.id.member_info_weight_tv);
		positionTv = (TextView) findViewById(R.id.member_info_position_tv);
		userNameTv = (TextView) findViewById(R.id.member_info_user_name_tv);
		teamNameTv = (TextView) findViewById(R.id.member_info_team_name_tv);
		captaimDisLL = (LinearLayout) findViewById(R.id.member_info_is_captain_ll);
		noCaptaimDisLL = (LinearLayout) findViewById(R.id.member_info_no_captain_ll);
		totalTv = (TextView) findViewById(R.id.member_info_matches_total_tv);
		winTv = (TextView) findViewById(R.id.member_info_matches_win_tv);
		loseTv = (TextView) findViewById(R.id.member_info_matches_lose_tv);
		phoneTv = (TextView) findViewById(R.id.member_info_phone_tv);
		headImg = (CircleImageView) findViewById(R.id.member_info_team_head_img);
		teamImg = (CircleImageView) findViewById(R.id.member_info_team_loge_img);
		phoneLL = (LinearLayout) findViewById(R.id.member_info_phone_ll);
		sumitBT = (Button) findViewById(R.id.member_info_is_captain_bt);
		lineView=findViewById(R.id.member_info_is_line_view);
		loadingDialog = LoadingDialog.createLoadingDialog(
				ActivityTeamsMemberInfo.this, "加载中...");
		// Stays up until mHandler receives SUCCESS or FAIL for the user-info request.
		loadingDialog.show();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// The same viewed id is sent as both UserId and PlayerId.
		params.put("UserId", userId);
		params.put("PlayerId", userId);
		StringRequest userInfoRequest = userInfoRequest(params);
		BaseApplication.getInstance().addToRequestQueue(userInfoRequest);
	}

	/**
	 * Wires the title bar: back finishes the activity, and the right-hand action starts hidden
	 * until the handler knows whether a friend action applies.
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("信息详情");

		isFriends = getIntent().getBooleanExtra("isFriend", false);
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the profile request without queueing it. When success is above 0 it keeps the
	 * userInfo and teamInfo strings and posts SUCCESS. Otherwise it posts FAIL with the server
	 * reason, or with a generic message for unparsable JSON or a network error.
	 */
	private StringRequest userInfoRequest(final HashMap<Object, Object> params) {
		// 输出JSON值以查看
		String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.GET_USER_INFO,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// A success value of 1 or more counts as success. For 0 or below, a
							// missing reason key makes getString throw, and the catch then posts
							// FAIL with the generic message instead.
							if (resultObj.getInt("success") > 0) {
								userInfoJson = resultObj.getString("userInfo");
								teamInfoJson = resultObj.getString("teamInfo");
								mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
							} else {
								reason = resultObj.getString("reason");
								mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();

							}

						} catch (JSONException e) {
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();

					}

				}) {
			// Replaces Volley's default body with the text param= followed by the JSON, encoded in
			// the platform default charset; the other requests send the same format.
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}

		};
		return request;
	}
	// 加好友网络请求
	private StringRequest addUserRequest(final HashMap<Object, Object> params) {
		// 输出JSON值以查看
		String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		// Same flow as the profile request but against ADD_FRENDS; success posts
		// ADD_FRENDS_SUCCESS and brings no data back.
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.ADD_FRENDS, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							if (resultObj.getInt("success") > 0) {
								mHandler.obtainMessage(ADD_FRENDS_SUCCESS)
										.sendToTarget();
							} else {
								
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
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
						
					}

				}) {
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}

		};
		return request;
	}

	// 移出球队网络请求
	private StringRequest removeTeamRequest(final HashMap<Object, Object> params) {
		// 输出JSON值以查看
		String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG + "**removeRequest", upParams);
		// Against REMOVE_MY_TEAM; success posts REMOVE_TEAM_SUCCESS, and anything else posts FAIL
		// with reason set first.
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.REMOVE_MY_TEAM,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG + "**alertTeamNumsRequest", response);
						try {
							JSONObject resultObj = new JSONObject(response);
							if (resultObj.getInt("success") > 0) {
								mHandler.obtainMessage(REMOVE_TEAM_SUCCESS)
										.sendToTarget();
							} else {
								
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
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}

				}) {
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}

		};
		return request;
	}

	// 邀请入队网络请求
	private StringRequest addTeamRequest(final HashMap<Object, Object> params) {
		// 输出JSON值以查看
		String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG + "**addTeamRequest", upParams);
		// Against ADD_MY_TEAM; success posts ADD_TEAM_SUCCESS, and anything else posts FAIL with
		// reason set first.
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.ADD_MY_TEAM,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG + "**alertTeamNumsRequest", response);
						try {
							JSONObject resultObj = new JSONObject(response);
							if (resultObj.getInt("success") > 0) {
								mHandler.obtainMessage(ADD_TEAM_SUCCESS)
										.sendToTarget();
							} else {
								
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
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}

				}) {
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}

		};
		return request;
	}
	
	// 删除好友网络请求
	private StringRequest confirmFrendsRequest(final HashMap<Object, Object> params) {
		// 输出JSON值以查看
		String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		// Against CONFIRM_FRENDS. This request builds each Message by hand and also puts the
		// reason in msg.obj, while the handler's FAIL case reads the reason field.
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.CONFIRM_FRENDS,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG + "msg", response);
						try {
							JSONObject resultObj = new JSONObject(response);
							if (resultObj.getInt("success") > 0) {
								
								Message msg=new Message();
								msg.what=CONFIRM_FRENDS_SUCCESS;
								mHandler.sendMessage(msg);

							} else {
								
								reason = resultObj.getString("reason");
								Message msg=new Message();
								msg.what=Constants.HandleWhat.FAIL;
								msg.obj=reason;
								mHandler.sendMessage(msg);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							Message msg=new Message();
							msg.what=Constants.HandleWhat.FAIL;
							msg.obj=reason;
							mHandler.sendMessage(msg);

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						Message msg=new Message();
						msg.what=Constants.HandleWhat.FAIL;
						msg.obj=reason;
						mHandler.sendMessage(msg);
					}

				}) {
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}

		};
		return request;
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so every message,
	 * including those posted from the Volley listeners, is handled on the UI thread where views
	 * can be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case Constants.HandleWhat.SUCCESS:
				// Dismissed before parsing, so a JSONException below leaves the dialog closed and
				// the screen only partly filled; the catch only prints it.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Gives -1 when no team id is stored; any value of 0 or below counts as having no
				// team and hides the divider.
				myTeamId = PreferenceUtils.getPrefInt(
						ActivityTeamsMemberInfo.this,
						Constants.Info.MyTeamId_key, -1);
				if (myTeamId<=0) {
					lineView.setVisibility(View.GONE);
				}
				Log.i("TAG", myTeamId+"  ----->my team id");
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(userInfoJson);
					// Only the first element of the userInfo array is read.
					JSONObject objInfo = jsonArray.getJSONObject(0);
					TeamId = objInfo.getInt("TeamId");
					objInfo.getInt("isFriend");
					
					// The icon path is appended to BASE_URL; an empty icon leaves the stub image
					// in place.
					String icon=objInfo.getString("icon");
					if (!StringUtil.isEmpty(icon)) {							
						imageLoader.displayImage( Constants.Urls.BASE_URL + icon, headImg, options, new AnimateFirstDisplayListener());
					}
					String signature = objInfo.getString("Signature");
					String name = objInfo.getString("Name");
					String Sex = objInfo.getString("Sex");
					String Height = objInfo.getString("Height");
					String Weight = objInfo.getString("Weight");
					String Age = objInfo.getString("Age");
					String Position = objInfo.getString("Position");
					String phone = objInfo.getString("LoginName");
					int win = objInfo.getInt("Win");
					int lose = objInfo.getInt("Lose");

					userNameTv.setText(name);
					signatureTv.setText(signature);
					heightTv.setText(Height);
					if (!StringUtil.isEmpty(Age)) {
						ageTv.setText(Age);
					}else{
						ageTv.setText("");
					}
					sexTv.setText(Sex);
					weightTv.setText(Weight);
					positionTv.setText(Position);
					phoneTv.setText(phone + "");
					// The ints add before the string join, so win 3 and lose 2 show as 5场, not
					// 32场.
					totalTv.setText(win + lose + "场");
					winTv.setText(win + "胜");
					loseTv.setText(lose + "负");

					// Viewed player is on a different team: only the plain info panel shows, and
					// the phone row is hidden.
					if (TeamId!=myTeamId) {
						noCaptaimDisLL.setVisibility(View.VISIBLE);
						phoneLL.setVisibility(View.GONE);
						captaimDisLL.setVisibility(View.GONE);
					} else {
						phoneLL.setVisibility(View.VISIBLE);
						
						// Reads IsTeamCaptainKey with a default of true, so a same-team viewer
						// with no stored value is treated as captain.
						boolean isTeamCaptain = PreferenceUtils.getPrefBoolean(ActivityTeamsMemberInfo.this, Constants.Info.IsTeamCaptainKey, true);
						if (isTeamCaptain) {
							// A captain viewing their own profile gets the plain panel, so the
							// remove button is never offered for themselves.
							if (userId==PreferenceUtils.getPrefInt(ActivityTeamsMemberInfo.this, Constants.Info.Id_key, -1)) {
								noCaptaimDisLL.setVisibility(View.VISIBLE);
								captaimDisLL.setVisibility(View.GONE);
							} else {
								noCaptaimDisLL.setVisibility(View.GONE);
								captaimDisLL.setVisibility(View.VISIBLE);
								// The remove button sends the logged-in id and token, with Id set
								// to the viewed player and both Number and TeamId set to 0.
								sumitBT.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										loadingDialog = LoadingDialog
												.createLoadingDialog(
														ActivityTeamsMemberInfo.this,
														"移除中...");
										loadingDialog.show();
										HashMap<Object, Object> params = new HashMap<Object, Object>();
										int UserId = PreferenceUtils
												.getPrefInt(
														ActivityTeamsMemberInfo.this,
														Constants.Info.Id_key,
														-1);
										String Token = PreferenceUtils
												.getPrefString(
														ActivityTeamsMemberInfo.this,
														Constants.Info.Token_key,
														"null");
										params.put("UserId", UserId);
										params.put("Token", Token);
										params.put("Number",
												0);
										params.put(
												"Id",
												userId);
										params.put("TeamId", 0);
										StringRequest removeTeamRequest = removeTeamRequest(params);
										BaseApplication
												.getInstance()
												.addToRequestQueue(
														removeTeamRequest);

									}
								});
								
							}
						} else {
							noCaptaimDisLL.setVisibility(View.VISIBLE);
							captaimDisLL.setVisibility(View.GONE);
						}
					
					}
					// The friend action appears only when viewing someone else; on one's own
					// profile it stays GONE as set in InitTopOperate.
					if (userId != PreferenceUtils.getPrefInt(
							ActivityTeamsMemberInfo.this,
							Constants.Info.Id_key, -1)) {
						if (!isFriends) {
							titleRightTV.setVisibility(View.VISIBLE);
							titleRightTV.setText("加好友");
							titleRightTV
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											loadingDialog = LoadingDialog
													.createLoadingDialog(
															ActivityTeamsMemberInfo.this,
															"请求中...");
											loadingDialog.show();
											HashMap<Object, Object> params = new HashMap<Object, Object>();
											params.put(
													"UserId",
													PreferenceUtils
															.getPrefInt(
																	ActivityTeamsMemberInfo.this,
																	Constants.Info.Id_key,
																	-1));
											params.put(
													"Token",
													PreferenceUtils
															.getPrefString(
																	ActivityTeamsMemberInfo.this,
																	Constants.Info.Token_key,
																	null));
											params.put(
													"PlayerId",
													userId);

											StringRequest addUserRequest = addUserRequest(params);
											BaseApplication
													.getInstance()
													.addToRequestQueue(
															addUserRequest);

										}
									});
						} else {
							titleRightTV.setVisibility(View.VISIBLE);
							titleRightTV.setText("解除好友");
							titleRightTV
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											loadingDialog = LoadingDialog
													.createLoadingDialog(
															ActivityTeamsMemberInfo.this,
															"请求中...");
											loadingDialog.show();
											HashMap<Object, Object> params = new HashMap<Object, Object>();
											int UserId = PreferenceUtils
													.getPrefInt(
															ActivityTeamsMemberInfo.this,
															Constants.Info.Id_key,
															-1);
											String Token = PreferenceUtils
													.getPrefString(
															ActivityTeamsMemberInfo.this,
															Constants.Info.Token_key,
															"null");
											params.put("UserId", UserId);
											params.put("Token", Token);
											params.put("PlayerId", userId);
											params.put("Confirm", 3);

											StringRequest confirmFrendsRequest = confirmFrendsRequest(params);
											BaseApplication
													.getInstance()
													.addToRequestQueue(
															confirmFrendsRequest);

										}
									});
						}
					}
					// Only the exact text [null] takes the no-team branch. Any other text is
					// parsed as an array whose first element supplies Icon and Name.
					if (!teamInfoJson.equals("[null]")){
						JSONArray jsonArray1 = new JSONArray(teamInfoJson);
						JSONObject objInfo1 = jsonArray1.getJSONObject(0);
						String teamLogo = objInfo1.getString("Icon");
						
						if (!StringUtil.isEmpty(teamLogo)) {							
							imageLoader.displayImage( Constants.Urls.BASE_URL + teamLogo, teamImg, options, new AnimateFirstDisplayListener());
						}
						String Teamname = objInfo1.getString("Name");
						teamNameTv.setText(Teamname);

					} else {
						// Runs after the same-team checks above, so for a teamless player it
						// overrides their panel choices and replaces any remove listener on
						// sumitBT with the invite listener.
						phoneLL.setVisibility(View.GONE);
						
						// Uses TeamCaptainKey with a default of false, a different key and default
						// from the IsTeamCaptainKey check above.
						boolean isTeamCaptain = PreferenceUtils.getPrefBoolean(ActivityTeamsMemberInfo.this, Constants.Info.TeamCaptainKey, false);
						if (isTeamCaptain) {
							captaimDisLL.setVisibility(View.VISIBLE);
						} else {
							captaimDisLL.setVisibility(View.GONE);
							lineView.setVisibility(View.GONE);
						}
						
						noCaptaimDisLL.setVisibility(View.GONE);
						sumitBT.setText("邀请入队");
						sumitBT.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadingDialog = LoadingDialog
										.createLoadingDialog(
												ActivityTeamsMemberInfo.this,
												"邀请中...");
								loadingDialog.show();
								HashMap<Object, Object> params = new HashMap<Object, Object>();
								PreferenceUtils
										.getPrefInt(
												ActivityTeamsMemberInfo.this,
												Constants.Info.Id_key,
												-1);
								params.put("Token", PreferenceUtils
										.getPrefString(
												ActivityTeamsMemberInfo.this,
												Constants.Info.Token_key,
												"null"));
								// UserId here is the viewed player being invited, and TeamId is
								// the viewer's stored team id, or -1 if none is stored.
								params.put("UserId",
										userId);
								params.put("TeamId",
										PreferenceUtils.getPrefInt(
												ActivityTeamsMemberInfo.this, Constants.Info.MyTeamId_key, -1));
								StringRequest addTeamRequest = addTeamRequest(params);
								BaseApplication.getInstance()
										.addToRequestQueue(addTeamRequest);

							}
						
						});

					}
			

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Each success case dismisses the current dialog, shows its toast and finishes the
			// activity.
			case REMOVE_TEAM_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityTeamsMemberInfo.this, "移除成功！");
				finish();
				break;
			case ADD_TEAM_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityTeamsMemberInfo.this, "邀请成功！");
				finish();
				break;
			case ADD_FRENDS_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityTeamsMemberInfo.this, "添加成功,等待对方确认！");
				finish();
				break;
			case CONFIRM_FRENDS_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityTeamsMemberInfo.this, "删除好友成功！");
				finish();
				break;
			case NO_CONFIRM_FRENDS_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityTeamsMemberInfo.this, "删除失败！");
				finish();
				break;
			// Does not finish, so the screen stays open after the toast; the text is the reason
			// field as last written by any request.
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityTeamsMemberInfo.this, reason);

				break;
			default:
				break;
			}
		}

	};
	
    /**
     * Fades an image in over 500 ms the first time its URI finishes loading, and shows it directly
     * on later loads.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of shown URIs outlives this activity and is
         * shared by every listener in the process; entries are only ever added.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }
		
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips both the animation and the record, so a later successful load of
            // the same URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
