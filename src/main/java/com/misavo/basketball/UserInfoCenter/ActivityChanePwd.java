/*
 * Lets the logged-in user change the password. The button checks the three fields locally, then
 * posts the stored user id and token with the old and new password. The response listener either
 * signals success or stores an error reason for mHandler. mHandler dismisses the loading dialog
 * and then either shows the reason or closes every activity and opens the login screen.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.misavo.BaseApplication;
import com.misavo.basketball.ActivityLogin;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.AppManager;
import com.misavo.utils.CommUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChanePwd extends Activity {
    private static final String TAG = ActivityChanePwd.class.getSimpleName();
    private LinearLayout back;
    private TextView titleCenterTV;
    private TextView titleRightTV;
    private Button changePwdBT;
    private EditText oldPwdET;
    private EditText newPwdET;
    private EditText confirmPwdET;
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;
    private Dialog loadingDialog;
    private String reason;

    /**
     * SUCCESS forces a fresh login and FAIL shows reason; both dismiss loadingDialog, which
     * onCreate creates before the button can send a request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.HandleWhat.SUCCESS:
                    // The dialog is dismissed before the activity finishes, because a dialog still
                    // showing when its activity is destroyed leaks its window.
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    // Closes every activity tracked by AppManager and then this one, so Back
                    // cannot return to a screen from the old session; the login screen starts
                    // last.
                    AppManager.getInstance().killAllActivity();
                    finish();
                    startActivity(new Intent(ActivityChanePwd.this,ActivityLogin.class));
                    break;

                case Constants.HandleWhat.FAIL:
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    CommUtils.showToast(ActivityChanePwd.this,reason);
                    break;
                default:break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        loadingDialog = LoadingDialog.createLoadingDialog(ActivityChanePwd.this, "加载中...");
        InitTopOperate();
        oldPwdET = (EditText)findViewById(R.id.change_pwd_old_et);
        newPwdET = (EditText)findViewById(R.id.change_pwd_new_et);
        confirmPwdET = (EditText)findViewById(R.id.change_pwd_new_confirm_et);
        changePwdBT = (Button)findViewById(R.id.change_pwd_bt);
        changePwdBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed, so a password made only of spaces counts as empty.
                oldPwd = oldPwdET.getText().toString().trim();
                newPwd = newPwdET.getText().toString().trim();
                confirmPwd = confirmPwdET.getText().toString().trim();
                // Checks run in this order and stop at the first failure: empty old password,
                // empty new password, empty confirmation, mismatch, then length.
                if(StringUtil.isEmpty(oldPwd)){
                    Toast.makeText(ActivityChanePwd.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                }else if(StringUtil.isEmpty(newPwd)){
                    Toast.makeText(ActivityChanePwd.this,"新密码不能为空",Toast.LENGTH_SHORT).show();
                }else if(StringUtil.isEmpty(confirmPwd)){
                    Toast.makeText(ActivityChanePwd.this,"确认密码不能为空",Toast.LENGTH_SHORT).show();
                }else if (!newPwd.equals(confirmPwd)){
                    Toast.makeText(ActivityChanePwd.this,"两次密码不一致",Toast.LENGTH_SHORT).show();
                }else if(newPwd.length()<6){
                    Toast.makeText(ActivityChanePwd.this,"新密码长度请大于6",Toast.LENGTH_SHORT).show();
                }else{
                    // The dialog is shown only after validation passes; mHandler dismisses it on
                    // either outcome.
                    loadingDialog.show();
                    HashMap<Object,Object> params = new HashMap<Object,Object>();
                    // Falls back to -1 and the string "null" when no id or token is stored, and
                    // the request is still sent with these values.
                    int UserId = PreferenceUtils.getPrefInt(ActivityChanePwd.this, Constants.Info.Id_key, -1);
                    String Token = PreferenceUtils.getPrefString(ActivityChanePwd.this,Constants.Info.Token_key,"null");
                    params.put("userid",UserId);
                    params.put("token",Token);
                    params.put("oldpassword",oldPwd);
                    params.put("newpassword",newPwd);
                    StringRequest changePwdRequest = changePwdRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(changePwdRequest);
                }
            }
        });
    }

    private void InitTopOperate(){
        back = (LinearLayout)findViewById(R.id.top_title_bar_1_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityChanePwd.this.finish();
            }
        });
        titleCenterTV = (TextView)findViewById(R.id.top_title_bar_1_center);
        titleCenterTV.setText("修改密码");
        titleRightTV = (TextView)findViewById(R.id.top_title_bar_1_right);
        // The right title slot is hidden and its click listener does nothing.
        titleRightTV.setVisibility(View.INVISIBLE);
        titleRightTV.setText(" ");
        titleRightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private StringRequest changePwdRequest(HashMap<Object,Object> params ){
        // Body is the JSON of params passed through HttpUtils.formParam; getBody below sends it as
        // bytes in the platform default charset.
        final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
        StringRequest changePwdRequest = new StringRequest(Request.Method.POST, Constants.Urls.CHANGE_PWD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            // A positive success means the password changed; otherwise the
                            // server's reason is shown, and a missing reason field lands in the
                            // catch with the fixed connection message.
                            if (0 < resultObj.getInt("success")) {
                                mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget() ;
                            } else {
                                reason = resultObj.getString("reason");
                                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors and network errors both show this same message.
                            reason ="链接服务器失败";
                            mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                reason ="链接服务器失败";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
            }
        }) {
            @Override
            public byte[] getBody() {
                return upParams.getBytes();
            }
        };
        return changePwdRequest;
    }
}
