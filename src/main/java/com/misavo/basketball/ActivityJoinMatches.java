/*
 * Collects a message, a contact name and a phone number, posts them to the join-matches URL and
 * reports the outcome. A submit click checks that all three fields are filled in, shows the
 * loading dialog, and hands a POST request built by upJoinsRequest to the application's shared
 * request queue. The request callbacks never touch the UI directly: they store a failure text in
 * reason and post SUCCESS or FAIL to mHandler. The handler then dismisses the dialog, shows a
 * toast, and on success closes the screen.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.misavo.BaseApplication;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 参与比赛联系表单
 */
public class ActivityJoinMatches extends Activity {

	private static final String TAG = ActivityJoinMatches.class.getSimpleName();
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private Button upBt;
	private EditText contentEt;
	private EditText nameEt;
	private EditText phoneEt;

	/**
	 * Created in onCreate before the submit button gets its listener, so it exists whenever a
	 * request finishes and the handler dismisses it.
	 */
	private Dialog loadingDialog;

	/**
	 * Written by the request callbacks just before a FAIL message is posted, and read by the
	 * handler as the toast text; it holds either the server's reason or the fixed network/parse
	 * error text.
	 */
	private String reason;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// Success path: dismiss the dialog only if it is still showing, so a dialog that is
			// already gone is not dismissed twice.
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityJoinMatches.this, "保存成功！");
				// Closing the screen also stops further submissions; on failure the form stays
				// open with its input so the user can retry.
				ActivityJoinMatches.this.finish();
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityJoinMatches.this, reason);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_join_matches);
		// The dialog is built once and reused for every submit, so repeated submissions show the
		// same instance.
		loadingDialog = LoadingDialog.createLoadingDialog(ActivityJoinMatches.this, "保存中...");
		InitTopOperate();
		contentEt = (EditText) findViewById(R.id.activity_join_content_et);
		nameEt = (EditText) findViewById(R.id.activity_join_name_et);
		phoneEt = (EditText) findViewById(R.id.activity_join_phone_et);
		upBt = (Button) findViewById(R.id.activity_join_submit_bt);
		upBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in a fixed order (content, then name, then phone), and only
				// the first empty one is reported; nothing is sent until all three pass.
				if (StringUtil.isEmpty(contentEt.getText().toString())) {
					CommUtils.showToast(ActivityJoinMatches.this, "请填写内容！");
				} else if (StringUtil.isEmpty(nameEt.getText().toString())) {
					CommUtils.showToast(ActivityJoinMatches.this, "请填写联系人！");
				} else if (StringUtil.isEmpty(phoneEt.getText().toString())) {
					CommUtils.showToast(ActivityJoinMatches.this, "请填写联系电话！");
				} else {
					loadingDialog.show();
					// Keys name, tel and message are the field names the server reads from the
					// posted JSON.
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					params.put("name", nameEt.getText().toString());
					params.put("tel", phoneEt.getText().toString());
					params.put("message", contentEt.getText().toString());
					StringRequest upJoinsRequest = upJoinsRequest(params);
					BaseApplication.getInstance().addToRequestQueue(upJoinsRequest);
				}
			}
		});
	}

	/**
	 * Sets up the shared top bar: back closes the screen, the centre shows this screen's title,
	 * and the right text is hidden with a click listener that does nothing.
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityJoinMatches.this.finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("联系我们");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.INVISIBLE);
		titleRightTV.setText("");
		titleRightTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 　　* 提交联系信息请求
	 * 
	 * @param params
	 * @return
	 */
	private StringRequest upJoinsRequest(HashMap<Object, Object> params) {
		// The map is turned into a JSON string and then into form parameters once, up front; the
		// final string is captured by getBody below so every send uses the same bytes.
		final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		CommonUtils.LD(TAG, upParams);

		StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.UP_JOIN_MATCHES, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					// A positive success value means the message was saved; zero, a negative
					// value, or a missing key all lead to a failure toast.
					if (resultObj.getInt("success") > 0) {

						mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();

					} else {
						// The server's own reason text is shown to the user as-is.
						reason = resultObj.getString("reason");
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not JSON or lacks the expected keys gets the same generic
					// text as a network error.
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
			/**
			 * 返回POST请求参数
			 * 
			 * @return
			 */
			@Override
			public byte[] getBody() {
				// Overriding getBody makes the POST carry the prepared form string instead of
				// Volley's default parameter encoding.
				return upParams.getBytes();
			}

		};
		return request;
	}

}
