/*
 * Collects a phone number and a password typed twice, checks them on the UI thread, and posts them
 * as a form-encoded JSON body to the register URL through the app's shared Volley queue. The
 * response and error listeners never touch the views themselves. Instead they store a message in
 * the reason field and post SUCCESS or FAIL to mHandler. The handler dismisses the loading dialog,
 * then either toasts and finishes the screen or toasts the stored reason.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.misavo.BaseApplication;
import com.misavo.utils.AppManager;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends Activity implements View.OnClickListener{

	private final static String TAG = ActivityRegister.class.getSimpleName();
	
	private TextView back_tv;
	private EditText countET,pwdET,confirmPwdET;
	private Button registerBT,cancelBT;
	private Dialog loadingDialog;
	
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, which is the main thread. Both cases read loadingDialog, which onCreate sets
	 * before any click can send a request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				CommUtils.showToast(ActivityRegister.this, "注册成功！");
				
				ActivityRegister.this.finish();
				
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				// The listener writes reason just before posting FAIL, so this shows the message
				// from the latest failed attempt.
				CommUtils.showToast(ActivityRegister.this, reason);
				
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
		setContentView(R.layout.activity_register);
		
		// Registers the screen with AppManager so that the cancel button's killAllActivity call
		// can reach it along with the other registered activities.
		AppManager.getInstance().addActivity(ActivityRegister.this);
		loadingDialog=LoadingDialog.createLoadingDialog(ActivityRegister.this, "注册中...");
		
		mInitView();
	}
	
	private void mInitView(){
		back_tv=(TextView)this.findViewById(R.id.activity_register_back_tv);
		countET=(EditText)this.findViewById(R.id.activity_register_count_et);
		pwdET=(EditText)this.findViewById(R.id.activity_register_pwd_et);
		confirmPwdET=(EditText)this.findViewById(R.id.activity_register_confirm_pwd_et);
		registerBT=(Button)this.findViewById(R.id.activity_register_register_bt);
		cancelBT=(Button)this.findViewById(R.id.activity_register_cancel_bt);
		
		back_tv.setOnClickListener(this);
		registerBT.setOnClickListener(this);
		cancelBT.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_back_tv:
			this.finish();
			break;
		case R.id.activity_register_register_bt:
			String countNums=countET.getText().toString();
			String pwds=pwdET.getText().toString();
			String confirm=confirmPwdET.getText().toString();
			
			// The checks run in order and return at the first failure, so only one toast shows.
			// For example, an empty number combined with mismatched passwords reports only the
			// missing number.
			if(StringUtil.isEmpty(countNums)){
				CommUtils.showToast(this, "请填写手机号！");
				return;
			}
			if(StringUtil.isEmpty(pwds)){
				CommUtils.showToast(this, "请填写密码！");
				return;
			}
			if(StringUtil.isEmpty(confirm)){
				CommUtils.showToast(this, "请填写确认密码！");
				return;
			}
			if(!StringUtil.isEqual(pwds,confirm)){
				CommUtils.showToast(this, "两次密码输入不一致！");
				return;
			}
			// Shown before the request is queued. Every listener path posts SUCCESS or FAIL, and
			// both handler cases dismiss the dialog.
			loadingDialog.show();
			
			// Only the number and the first password are sent. The confirmation field only gates
			// the request.
			HashMap<Object, Object> params=new HashMap<Object, Object>();
			params.put("LoginName", countNums);
			params.put("Password", pwds);
			StringRequest registerRequest = registerRequest(params);
			BaseApplication.getInstance().addToRequestQueue(registerRequest);
			break;
		case R.id.activity_register_cancel_bt:
			AppManager.getInstance().killAllActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared between the network listeners and mHandler. It is set before each FAIL message is
	 * posted and is not cleared after a success.
	 */
	private String reason;
	private StringRequest registerRequest(final HashMap<Object, Object> params){
		// The map becomes a JSON string holding the LoginName and Password keys.
		// HttpUtils.formParam turns that string into the body that getBody returns.
		final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		// the password is left out of the log
		CommonUtils.LD(TAG, "register LoginName=" + params.get("LoginName"));
		StringRequest registerRequest = new StringRequest(Request.Method.POST, 
				Constants.Urls.REGISTER,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj=new JSONObject(response);
							// A success value greater than zero counts as registered. Zero or a
							// negative value reads the server's reason field. A missing field or a
							// body that is not JSON falls into the catch, which sets the generic
							// message.
							if(resultObj.getInt("success")>0){
								mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
							}else{
								reason=resultObj.getString("reason");
								mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							reason="数据请求异常，请稍后再试";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						reason="数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				}) {
			// Replaces Volley's map-based body with the precomputed upParams string, encoded with
			// String.getBytes and its platform default charset.
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}
		};
		return registerRequest;
	}

}
