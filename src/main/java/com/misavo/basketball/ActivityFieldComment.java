/*
 * Shows a pageable list of comments for the court whose id comes in the "id" intent extra, and
 * lets the user post a new comment. onCreate reads the user id and token from preferences, wires
 * up the send button and the pull-to-refresh list, then sends the first list request. Volley
 * callbacks only fill commentsTemp or reason and post a SUCCESS, FAIL or UPDATE message. mHandler
 * then handles the dialog, list and toasts. A successful post empties the list, and through UPDATE
 * the list is reloaded from the first page.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.refresh.library.PullToRefreshBase;
import com.ralleno.refresh.library.PullToRefreshListView;
import com.misavo.BaseApplication;
import com.misavo.adapter.SpaceCommentAdapter;
import com.misavo.beans.Constants;
import com.misavo.beans.SpaceCommentBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFieldComment extends Activity{
	private static final String TAG = ActivityFieldComment.class.getSimpleName();
	private LinearLayout back;//返回
	private TextView titleCenterTV;//titlebar中间
	private TextView titleRightTV;//titlebar右侧
	private Dialog loadingDialog;
	private PullToRefreshListView mListView;
	private PullToRefreshBase.Mode CurrentMode;
	
	/**
	 * Comments shown so far. Each page is appended to this list, and it is cleared before a reload
	 * from the top.
	 */
	private ArrayList<SpaceCommentBean> comments = new ArrayList<SpaceCommentBean>();
	/**
	 * The last page parsed from the server, passed from the response listener to mHandler's
	 * SUCCESS case.
	 */
	private ArrayList<SpaceCommentBean> commentsTemp= new ArrayList<SpaceCommentBean>();
	private SpaceCommentAdapter commentAdapter=null;
	/**
	 * Offset for the first page. It is never reassigned in this class, so the initial load and the
	 * reload after a post both ask from 0.
	 */
	private int start=0;
	/**
	 * Page size, sent as "limit" on every list request.
	 */
	private int limit=10;
	private int id;
	/**
	 * Toast text for the FAIL case. A callback writes it just before posting FAIL, and mHandler
	 * reads it when showing the toast.
	 */
	private String reason;
	private EditText commentEt;
	private Button addBtn;
	private int userId;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_field_comment);
		loadingDialog = LoadingDialog.createLoadingDialog(ActivityFieldComment.this, "加载中...");
		InitTopOperate();
		id=getIntent().getIntExtra("id", 0);
		// -1 and the string "null" are the fallbacks when no login values are stored, and they are
		// sent to the server as they are.
		userId=PreferenceUtils.getPrefInt(ActivityFieldComment.this, Constants.Info.Id_key, -1);
		token=PreferenceUtils.getPrefString(ActivityFieldComment.this, Constants.Info.Token_key,"null");
		commentEt=(EditText)findViewById(R.id.activity_field_comments_reply_input_et);
		addBtn=(Button)findViewById(R.id.activity_field_comments_reply_send_bt);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<Object, Object> params=new HashMap<Object, Object>();
				String content=commentEt.getText().toString();
				// Empty input only shows a toast: no request is made and the loading dialog stays
				// hidden.
				if(StringUtil.isEmpty(content)){
					Toast.makeText(ActivityFieldComment.this, "请填写内容", Toast.LENGTH_SHORT).show();
				}else{
					// On failure mHandler's FAIL case dismisses this dialog. On success it stays
					// up until the reload triggered by UPDATE ends in SUCCESS or FAIL.
					loadingDialog.show();
					params.put("UserId", userId);
					params.put("Token", token);
					params.put("Common", content);
					params.put("SpaceId", id);
					StringRequest replyRequest=replyRequest(params);
					BaseApplication.getInstance().addToRequestQueue(replyRequest);
				}
				
				
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.activity_field_comment_list);
		// BOTH allows pulling down to reload from the top and pulling up to load the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(ActivityFieldComment.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pulling from the start drops every comment and asks for offset 0. Any other mode
				// continues paging from the current count.
				if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
					comments.clear();
					// The adapter is told at once, so the list does not keep drawing rows from the
					// emptied data while the request runs.
					if(commentAdapter!=null) commentAdapter.notifyDataSetChanged();
					HashMap<Object, Object> params=new HashMap<Object, Object>();
					params.put("start", 0);
					params.put("limit", limit);
					params.put("UserId", userId);
					params.put("Token", token);
					params.put("SpaceId", id);
					StringRequest commentsRequest=commentsRequest(params);
					BaseApplication.getInstance().addToRequestQueue(commentsRequest);
				}else{
					HashMap<Object, Object> params=new HashMap<Object, Object>();
					// The offset is the number of comments already held. For example, after two
					// pages of 10 this asks for start 20 with limit 10.
					params.put("start", comments.size());
					params.put("limit", limit);
					params.put("UserId", userId);
					params.put("Token", token);
					params.put("SpaceId", id);
					StringRequest commentsRequest=commentsRequest(params);
					BaseApplication.getInstance().addToRequestQueue(commentsRequest);
				}

			}
		});
		// Add an end-of-list listener
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}

		});
		// Initial load: the dialog stays up until mHandler handles SUCCESS or FAIL for this
		// request.
		loadingDialog.show();
		HashMap<Object, Object> params=new HashMap<Object, Object>();
		params.put("start", start);
		params.put("limit", limit);
		params.put("UserId", userId);
		params.put("Token", token);
		params.put("SpaceId", id);
		StringRequest commentsRequest=commentsRequest(params);
		BaseApplication.getInstance().addToRequestQueue(commentsRequest);
	}
	/**
	 * 初始化头部监听事件
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFieldComment.this.finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("球场评论");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.INVISIBLE);
		
	}
	/**
	 * 球场评论列表
	 */
	private StringRequest commentsRequest(HashMap<Object, Object> params) {
		// The body is form text: "param=" followed by all parameters as one JSON object.
		String upParams = "param=" + new JSONObject(params).toString();
		// log the request without the session token
		HashMap<Object, Object> logParams = new HashMap<Object, Object>(params);
		logParams.remove("Token");
		CommonUtils.LD(TAG, "param=" + new JSONObject(logParams).toString());
		StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.COMMENT_SPACE_LIST, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);

				try {
					JSONObject resultObj = new JSONObject(response);
					// "replys" is only read when "success" is positive. Zero or less shows the
					// server's "reason" text instead.
					if (resultObj.getInt("success") > 0) {
						String strList = resultObj.getString("replys");
						Gson gson = new Gson();
						Type focusType = new TypeToken<List<SpaceCommentBean>>() {
						}.getType();
						// An empty "replys" string is reported through FAIL as no data. An empty
						// JSON array parses to an empty list and reaches SUCCESS, which shows the
						// all-loaded toast.
						if (!StringUtil.isEmpty(strList)) {
							commentsTemp.clear();
							// The parsed list replaces commentsTemp outright, so mHandler sees
							// only this page.
							commentsTemp = gson.fromJson(strList, focusType);
							mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
						} else {
							reason = "暂时木有数据";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
						}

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

			@Override
			public byte[] getBody() {
				// Volley posts whatever getBody returns. The string is encoded with the platform
				// default charset.
				return upParams.getBytes();
			}
		};
		return request;
	}
	private StringRequest replyRequest(HashMap<Object, Object> params) {
		// Unlike the list request, this body is built by HttpUtils.formParam from the JSON text.
		String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		// log the request without the session token
		HashMap<Object, Object> logParams = new HashMap<Object, Object>(params);
		logParams.remove("Token");
		CommonUtils.LD(TAG, "param=" + new JSONObject(logParams).toString());
		StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.COMMENT_SPACE, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					if (resultObj.getInt("success") > 0) {
						// The list is emptied because the UPDATE message then requests the first
						// page again.
						comments.clear();
						if(commentAdapter!=null) commentAdapter.notifyDataSetChanged();
						// The input is cleared only after a successful post, so a failed post
						// keeps the typed text.
						commentEt.setText("");
						mHandler.obtainMessage(Constants.HandleWhat.UPDATE).sendToTarget();
						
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

			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}
		};
		return request;
	}
	/**
	 * Created during field initialization on the activity's thread, so messages are handled on
	 * that thread's looper. All list and dialog changes happen there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A non-empty page is appended, and a new adapter is set over the whole list. An
				// empty page only shows the all-loaded toast.
				if (commentsTemp.size() > 0) {
					comments.addAll(commentsTemp);
					commentAdapter = new SpaceCommentAdapter(ActivityFieldComment.this, comments);
					mListView.setAdapter(commentAdapter);
				} else {
					CommUtils.showToast(ActivityFieldComment.this, "已加载所有数据!");
				}
				// Called on both SUCCESS and FAIL so the pull-to-refresh header or footer stops
				// spinning.
				mListView.onRefreshComplete();
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityFieldComment.this, reason);
				mListView.onRefreshComplete();
				break;
			// Posted after a successful comment. It requests the first page with the same fields
			// as onCreate, and that request's SUCCESS or FAIL dismisses the dialog still showing
			// from the post.
			case Constants.HandleWhat.UPDATE:
				HashMap<Object, Object> params=new HashMap<Object, Object>();
				params.put("start", start);
				params.put("limit", limit);
				params.put("UserId", userId);
				params.put("Token", token);
				params.put("SpaceId", id);
				StringRequest commentsRequest=commentsRequest(params);
				BaseApplication.getInstance().addToRequestQueue(commentsRequest);
				break;
			}
		};
	};
}
