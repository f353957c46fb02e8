/*
 * Lets the user edit their personal signature and save it to the server. onCreate reads the
 * current signature from the intent extra "Signature" and pre-fills the edit box. The title bar's
 * right button checks the text and, if it changed, sends a Volley POST built by alterInfoRequest.
 * The request callbacks store any error text in reason before posting SUCCESS or FAIL to mHandler.
 * mHandler then dismisses the loading dialog and either finishes the screen with a toast or shows
 * reason.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.misavo.BaseApplication;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserSign extends Activity{
	private static final String TAG = ActivityUserSign.class
			.getSimpleName();
	private LinearLayout back;
	private TextView titleCenterTV,titleRightTV;
	private EditText signEdit;
	
	/**
	 * oldsign holds the signature passed in and is used to skip the request when nothing changed.
	 * reason is written by the request callbacks and read by mHandler on FAIL, so it is always set
	 * before the FAIL message is sent.
	 */
	private String oldsign,reason;
	private Dialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_sign);
		
		// Created once and reused: it is shown when a save starts and dismissed by mHandler on
		// either outcome.
		loadingDialog = LoadingDialog.createLoadingDialog(
				ActivityUserSign.this, "保存中...");
		InitTopOperate();
		signEdit=(EditText) findViewById(R.id.set_user_sign);
		oldsign=getIntent().getExtras().getString("Signature");
		// The prompt string is treated as having no signature, so the box starts empty instead of
		// showing it. Saving with the box still empty then hits the empty-signature toast.
		if(oldsign.equals("请点击设置个性签名！")){
			signEdit.setText("");
		}else{
			signEdit.setText(oldsign);
		}
		
	
	}


	/**
	 * 顶部
	 */
	private void InitTopOperate() {

		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUserSign.this.finish();
				
			}
		});
		
		titleCenterTV=(TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("个性签名");
		
		titleRightTV=(TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("保存");
		titleRightTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There are three outcomes. Empty text shows a toast and stays on the screen. Text
				// equal to oldsign finishes without a request. Changed text shows the loading
				// dialog and sends the update.
				if(!StringUtil.isEmpty(signEdit.getText().toString())){
					if(!oldsign.equals(signEdit.getText().toString())){
						loadingDialog.show();
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						// Falls back to -1 and the literal "null" when no stored id or token
						// exists, and the request is still sent with those values.
						int UserId = PreferenceUtils.getPrefInt(
								ActivityUserSign.this, Constants.Info.Id_key, -1);
						String Token = PreferenceUtils.getPrefString(
								ActivityUserSign.this, Constants.Info.Token_key, "null");
						
						params.put("id", UserId);
						params.put("token", Token);
						params.put("Signature", signEdit.getText().toString());
						StringRequest alterInfoRequest = alterInfoRequest(params);
						BaseApplication.getInstance()
								.addToRequestQueue(alterInfoRequest);
					}else{
						ActivityUserSign.this.finish();
					}
					
				}else{
					CommUtils.showToast(ActivityUserSign.this, "亲！签名不能为空！");
				}
			}
		});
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
	
	
	// 修改个性签名
		private StringRequest alterInfoRequest(HashMap<Object, Object> params) {

			// The params map is serialized to JSON and passed through HttpUtils.formParam. getBody
			// returns this string's bytes in the platform default charset, so the body is fixed
			// when the request is built.
			final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
			StringRequest alterRequest = new StringRequest(Request.Method.POST,
					Constants.Urls.ALTER_USER_INFO, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(TAG, response);
							try {
								JSONObject resultObj = new JSONObject(response);
								// A positive success field counts as saved; zero or a negative
								// value reads the server's reason instead. A response that is not
								// JSON, or lacks either key, lands in the catch with a generic
								// message.
								if (resultObj.getInt("success") > 0) {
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
				@Override
				public byte[] getBody() {
					return upParams.getBytes();
				}
			};
			return alterRequest;
		}
		
		// 此处为处理接口返回信息
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// Dismisses the dialog before finishing so it is not left attached to a closing
				// window.
				case Constants.HandleWhat.SUCCESS:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ActivityUserSign.this.finish();
					CommUtils.showToast(ActivityUserSign.this, "保存成功！");
					break;
				case Constants.HandleWhat.FAIL:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					CommUtils.showToast(ActivityUserSign.this, reason);
					break;
				default:
					break;
				}
			}
		};
		
}
