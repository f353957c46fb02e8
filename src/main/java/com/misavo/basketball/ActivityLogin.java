/*
 * Logs a user in and opens MainActivity. On start it registers with AppManager and goes straight
 * to MainActivity if the auto-login flag is stored as true. A login click checks the account and
 * password, then posts them with the stored area id. A successful reply writes the token, ids,
 * names, icon and a team-captain flag to preferences before posting SUCCESS. The handler then
 * stores the auto-login flag and starts MainActivity. Failures set reason and post FAIL, which
 * shows it as a toast.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.misavo.BaseApplication;
import com.misavo.beans.Constants.Info;
import com.misavo.utils.AppManager;
import com.misavo.utils.CommUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 登陆
 * 
 */
public class ActivityLogin extends Activity implements OnClickListener {

	private static final String TAG = ActivityLogin.class.getSimpleName();
	private Button loginBT, cancelBT;
	private TextView registerTV;
	private TextView forgetPwdTV;
	private EditText countNameET;
	private EditText pwdET;
	/**
	 * Created as the last step of onCreate; the login click is the only thing that shows it, and
	 * the handler dismisses it.
	 */
	private Dialog loadingDialog;

	/**
	 * Holds either the server's reason or the fixed network/parse error text, written just before
	 * a FAIL message is posted.
	 */
	private String reason;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				// 保存登陆态true为已登录，false为登出
				PreferenceUtils.setPrefBoolean(ActivityLogin.this, Info.AutoLoginKey, true);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Starts MainActivity without finishing this one, so the login screen stays on the
				// back stack.
				startActivity(new Intent(ActivityLogin.this, MainActivity.class));
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityLogin.this, reason);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		AppManager.getInstance().addActivity(this);
		// When the stored flag is true, MainActivity is started straight away, but the rest of
		// onCreate still runs and sets up this screen.
		if (PreferenceUtils.getPrefBoolean(this, Info.AutoLoginKey, false)) {
			startActivity(new Intent(this,MainActivity.class));
		}
		loginBT = (Button) findViewById(R.id.activity_login_login_bt);
		registerTV = (TextView) findViewById(R.id.activity_login_register_tv);
		cancelBT = (Button) findViewById(R.id.activity_login_cancel_bt);
		countNameET = (EditText) findViewById(R.id.activity_login_count_et);
		pwdET = (EditText) findViewById(R.id.activity_login_pwd_et);
		forgetPwdTV = (TextView) findViewById(R.id.activity_login_forgetpwd_tv);
		forgetPwdTV.setOnClickListener(this);
		registerTV.setOnClickListener(this);
		loginBT.setOnClickListener(this);
		cancelBT.setOnClickListener(this);
		loadingDialog = LoadingDialog.createLoadingDialog(ActivityLogin.this, "登陆中...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_forgetpwd_tv:
			startActivity(new Intent(ActivityLogin.this, ForgetPwdActivity.class));
			break;
		case R.id.activity_login_login_bt:
			// Account is checked before password, and only the first empty field is reported.
			String count = countNameET.getText().toString();
			String pwd = pwdET.getText().toString();
			if (StringUtil.isEmpty(count)) {
				CommUtils.showToast(ActivityLogin.this, "请输入账号！");
			} else if (StringUtil.isEmpty(pwd)) {
				CommUtils.showToast(ActivityLogin.this, "请输入密码！");
			} else {
				loadingDialog.show();
				// With no stored city id, the request sends "104" as areaId.
				String areaId=PreferenceUtils.getPrefString(getApplicationContext(), "currentCityId", "104");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("LoginName", count);
				params.put("Password", pwd);
				params.put("areaId", areaId);

				StringRequest loginRequest = loginRequest(params);
				BaseApplication.getInstance().addToRequestQueue(loginRequest);
			}
			break;
		case R.id.activity_login_register_tv:
			startActivity(new Intent(ActivityLogin.this, ActivityRegister.class));
			break;
		case R.id.activity_login_cancel_bt:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The password field is cleared every time the screen comes back into view, whether
		// returning from MainActivity, the register screen or the password-reset screen.
		pwdET.setText("");
	}

	/**
	 * 　　* 登陆请求
	 * 
	 * @param params
	 * @return
	 */
	private StringRequest loginRequest(HashMap<Object, Object> params) {
		// The JSON is encoded once into form parameters and captured for getBody, so a resend
		// posts the same body.
		final String upParams = HttpUtils.formParam(new JSONObject(params).toString());

		StringRequest loginRequest = new StringRequest(Request.Method.POST, Constants.Urls.LOGIN, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject resultObj = new JSONObject(response);
					// A positive success value means the login was accepted; a missing key throws
					// JSONException and ends in the generic failure text.
					if (resultObj.getInt("success") > 0) {
						// Reads only the first element of userInfo; an empty array throws
						// JSONException and is reported as the generic failure.
						JSONObject userInfo = (JSONObject) resultObj.getJSONArray("userInfo").get(0);
						PreferenceUtils.setPrefString(ActivityLogin.this, Info.Token_key, userInfo.getString("Token"));
						PreferenceUtils.setPrefInt(ActivityLogin.this, Info.Id_key, userInfo.getInt("Id"));
						PreferenceUtils.setPrefInt(ActivityLogin.this, Info.TeamId_key, userInfo.getInt("TeamId"));
						// The same server TeamId value is stored under both TeamId_key and
						// MyTeamId_key.
						PreferenceUtils.setPrefInt(ActivityLogin.this, Info.MyTeamId_key, userInfo.getInt("TeamId"));
						PreferenceUtils.setPrefString(ActivityLogin.this, Info.TeamAdminId_key, userInfo.getString("teamAdminId"));
						PreferenceUtils.setPrefString(ActivityLogin.this, Info.Name_key, userInfo.getString("Name"));
						PreferenceUtils.setPrefString(ActivityLogin.this, Info.LoginName_key, userInfo.getString("LoginName"));
						PreferenceUtils.setPrefString(ActivityLogin.this, Info.icon_key, userInfo.getString("icon"));
						
						if (!StringUtil.isEmpty(userInfo.getString("teamAdminId"))) {
							// The user is captain when their numeric Id equals teamAdminId read as
							// an integer, e.g. Id 12 with "12" gives true and with "7" gives
							// false; teamAdminId must hold decimal digits.
							if (userInfo.getInt("Id")==Integer.parseInt(userInfo.getString("teamAdminId"))) {
								PreferenceUtils.setPrefBoolean(ActivityLogin.this, Info.TeamCaptainKey, true);
							} else {
								PreferenceUtils.setPrefBoolean(ActivityLogin.this, Info.TeamCaptainKey, false);
							}
						} else {
							// An empty teamAdminId always means not captain, so the parse above
							// never sees an empty string.
							PreferenceUtils.setPrefBoolean(ActivityLogin.this, Info.TeamCaptainKey, false);
						}

						// SUCCESS is posted only after every preference write above has finished,
						// so MainActivity starts with the stored user data in place.
						mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();

					} else {
						reason = resultObj.getString("reason");
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Bad JSON and network errors show the same text to the user.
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
		return loginRequest;
	}

}
