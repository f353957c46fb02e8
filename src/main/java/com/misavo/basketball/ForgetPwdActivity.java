/*
 * Drives password recovery in two server calls to the same endpoint. The code button sends only
 * the phone number. The action button, after checking that every field is filled and both
 * passwords match, sends the phone, the code and the new password. forgetPwdRequest builds either
 * request and is told which message to post on success. The shared Handler dismisses the loading
 * dialog and then shows a toast; on a successful reset it also closes the screen. reason carries
 * the failure text from the listeners to the Handler.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
 * 忘记密码
 *
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private final static String TAG = ForgetPwdActivity.class.getSimpleName();

	/**
	 * These three message codes are private to this activity's Handler, so they only need to
	 * differ from each other.
	 */
	private static final int GET_CODE_SUCCESS = 910;// 验证码已发送
	private static final int RESET_SUCCESS = 911;// 密码重置成功
	private static final int FAIL = 912;

	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;

	private EditText phoneET, codeET, pwdET, confirmPwdET;
	private Button getCodeBT, actionBT;
	private Dialog loadingDialog;
	private String reason;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				CommUtils.showToast(ForgetPwdActivity.this, "验证码已发送，请注意查收！");

				break;
			case RESET_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				CommUtils.showToast(ForgetPwdActivity.this, "密码重置成功！");

				// Only a successful reset closes the screen. After a code is sent the user stays
				// to type it in.
				ForgetPwdActivity.this.finish();

				break;
			case FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				CommUtils.showToast(ForgetPwdActivity.this, reason);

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
		setContentView(R.layout.forget_password);

		loadingDialog = LoadingDialog.createLoadingDialog(ForgetPwdActivity.this, "加载中...");

		InitTopOperate();
		mInitView();
	}

	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("忘记密码");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.INVISIBLE);
	}

	private void mInitView() {
		phoneET = (EditText) this.findViewById(R.id.forget_phone_nums_tv);
		getCodeBT = (Button) this.findViewById(R.id.forget_validate_nums_bt);
		codeET = (EditText) this.findViewById(R.id.forget_phone_validate_nums_tv);
		pwdET = (EditText) this.findViewById(R.id.forget_pwd_nums_tv);
		confirmPwdET = (EditText) this.findViewById(R.id.forget_confirm_pwd_nums_tv);
		actionBT = (Button) this.findViewById(R.id.forget_action_bt);

		getCodeBT.setOnClickListener(this);
		actionBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch because both buttons need the phone number and both refuse to
		// continue when it is empty.
		String phone = phoneET.getText().toString();
		switch (v.getId()) {
		case R.id.forget_validate_nums_bt:
			if (StringUtil.isEmpty(phone)) {
				CommUtils.showToast(this, "请填写手机号！");
				return;
			}
			// Shown only after validation passes, so an early return never leaves the dialog open.
			loadingDialog.show();

			// 只带手机号：服务器向该手机发送验证码
			HashMap<Object, Object> codeParams = new HashMap<Object, Object>();
			codeParams.put("LoginName", phone);
			StringRequest codeRequest = forgetPwdRequest(codeParams, GET_CODE_SUCCESS);
			BaseApplication.getInstance().addToRequestQueue(codeRequest);
			break;
		case R.id.forget_action_bt:
			String code = codeET.getText().toString();
			String pwds = pwdET.getText().toString();
			String confirm = confirmPwdET.getText().toString();

			// The checks run in field order and stop at the first problem, so only one toast
			// appears per tap.
			if (StringUtil.isEmpty(phone)) {
				CommUtils.showToast(this, "请填写手机号！");
				return;
			}
			if (StringUtil.isEmpty(code)) {
				CommUtils.showToast(this, "请填写验证码！");
				return;
			}
			if (StringUtil.isEmpty(pwds)) {
				CommUtils.showToast(this, "请填写新密码！");
				return;
			}
			if (StringUtil.isEmpty(confirm)) {
				CommUtils.showToast(this, "请填写确认密码！");
				return;
			}
			// Runs only after both passwords are known to be non-empty, so this toast is about a
			// mismatch and never about a blank field.
			if (!StringUtil.isEqual(pwds, confirm)) {
				CommUtils.showToast(this, "两次密码输入不一致！");
				return;
			}
			loadingDialog.show();

			// 带验证码和新密码：服务器校验验证码后重置密码
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("LoginName", phone);
			params.put("Code", code);
			params.put("Password", pwds);
			StringRequest resetRequest = forgetPwdRequest(params, RESET_SUCCESS);
			BaseApplication.getInstance().addToRequestQueue(resetRequest);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码和重置密码都请求FargetPwd.ashx，成功时发送successWhat
	 */
	private StringRequest forgetPwdRequest(final HashMap<Object, Object> params, final int successWhat) {
		// Unlike the other screens' requests, the body is built by HttpUtils.formParam from the
		// map's JSON.
		final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		// the password is left out of the log
		CommonUtils.LD(TAG, "forget LoginName=" + params.get("LoginName"));
		StringRequest forgetRequest = new StringRequest(Request.Method.POST,
				Constants.Urls.FARGET_PWD,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// The Handler tells the two requests apart only by successWhat. The
							// server's reply is read just for success and reason.
							if (resultObj.getInt("success") > 0) {
								mHandler.obtainMessage(successWhat).sendToTarget();
							} else {
								// A missing reason key throws JSONException, and the generic
								// message below replaces it.
								reason = resultObj.getString("reason");
								mHandler.obtainMessage(FAIL).sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							mHandler.obtainMessage(FAIL).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors post the same FAIL code as a failed parse, with
						// a generic message.
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(FAIL).sendToTarget();
					}
				}) {
			@Override
			public byte[] getBody() {
				// The prepared body is sent as it is, so Volley's getParams encoding is not used.
				return upParams.getBytes();
			}
		};
		return forgetRequest;
	}

}
