/*
 * Shows a match's two teams and the scores already entered for it as read-only, and lets the user
 * either confirm those scores or force a reset through the confirm-score endpoint. The title-bar
 * confirm button and the reset button do the same work: each sets the shared confirm flag, opens a
 * loading dialog and queues the same request, with Confirm set to 1 or 0. The Volley callbacks
 * turn the JSON reply into SUCCESS or FAIL messages for mHandler. The handler dismisses the
 * dialog, picks its toast from the confirm flag and closes the screen only on success. Team logos
 * load through the image loader and fade in the first time each URL is shown.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.BaseApplication;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.widgets.CircleImageView;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfirmScore extends Activity {
	private static final String TAG = ActivityConfirmScore.class.getSimpleName();

	private LinearLayout back;
	private TextView titleCenterTV, titleRightTV;

	private CircleImageView logo1, logo2;
	private TextView name1, name2;
	private EditText score1, score2;
	
	private Button cleanScoreBt;

	/**
	 * Created anew on every button click before the request is queued, so it is non-null whenever
	 * mHandler receives a message.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Match id taken from the intent extra "id" and sent as MatchId in both the confirm and the
	 * reset request.
	 */
	private String matchId;

	private String reason;
	
	// 确认和重置标志，默认确认
	// true : 确认；false : 重置
	private boolean confirm = true;

	// 队标
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty)
			.cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * Scores passed in by the caller as strings; they are only displayed and never sent back,
	 * since the request carries just the match id and the confirm flag.
	 */
	private String scoreOne;
	private String scoreTwo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_score);
		
		InitTopOperate();
		
		// 头像
		logo1 = (CircleImageView) findViewById(R.id.edit_score_item_logo_img);
		logo2 = (CircleImageView) findViewById(R.id.edit_score_item_logo2_img);
		
		name1 = (TextView) findViewById(R.id.edit_score_item_name_tv);
		name2 = (TextView) findViewById(R.id.edit_score_item_name2_tv);
		
		score1 = (EditText) findViewById(R.id.edit_score_item_score_et);
		score2 = (EditText) findViewById(R.id.edit_score_item_score2_et);
		cleanScoreBt = (Button) findViewById(R.id.edit_score_clean_bt);
		
		// All display data comes from intent extras; a missing logo extra builds a URL ending in
		// "null" through string concatenation.
		Intent intent = getIntent();
		name1.setText(intent.getStringExtra("name1"));
		name2.setText(intent.getStringExtra("name2"));
		matchId = intent.getStringExtra("id");
		scoreOne = intent.getStringExtra("teamOneScore");
		scoreTwo = intent.getStringExtra("teamTwoScore");
		Log.i("teamOneScore", scoreOne);
		score1.setText(scoreOne);
		score2.setText(scoreTwo);
		
		// Disabled so the shown scores can only be accepted or reset here, not changed.
		score1.setEnabled(false);
		score2.setEnabled(false);
		
		//设置队标
		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ intent.getStringExtra("logo1"), logo1, options,
				new AnimateFirstDisplayListener());

		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ intent.getStringExtra("logo2"), logo2, options,
				new AnimateFirstDisplayListener());
		
		// 强制重置比分处理
		cleanScoreBt.setVisibility(View.VISIBLE);
		cleanScoreBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset path: nothing is cleared locally; the server is asked to reset with
				// Confirm=0, and on success the screen closes with a prompt to enter the score
				// again.
				confirm = false;//重置标志位
				loadingDialog = LoadingDialog.createLoadingDialog(ActivityConfirmScore.this, "重置中...");
				loadingDialog.show();
				
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				// Login data is not checked: an absent user id is sent as -1 and an absent token
				// as the literal string "null".
				int userId = PreferenceUtils.getPrefInt(ActivityConfirmScore.this, Constants.Info.Id_key, -1);
				String token = PreferenceUtils.getPrefString(ActivityConfirmScore.this, Constants.Info.Token_key, "null");
				params.put("UserId", userId);
				params.put("Token", token);
				params.put("MatchId", matchId);
				params.put("Confirm", 0);
				
				StringRequest confirmMatchScoreRequest = confirmMatchScoreRequest(params);
				BaseApplication.getInstance().addToRequestQueue(confirmMatchScoreRequest);
				
			}
		});
	}
	
	
	/**
	 * 顶部操作
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("确认比分");

		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("确认");
		titleRightTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm = true;//确认标志位
				loadingDialog = LoadingDialog.createLoadingDialog(ActivityConfirmScore.this, "确认中...");
				loadingDialog.show();
				
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				int userId = PreferenceUtils.getPrefInt(ActivityConfirmScore.this, Constants.Info.Id_key, -1);
				String token = PreferenceUtils.getPrefString(ActivityConfirmScore.this, Constants.Info.Token_key, "null");
				params.put("UserId", userId);
				params.put("Token", token);
				params.put("MatchId", matchId);
				params.put("Confirm", 1);
				
				StringRequest confirmMatchScoreRequest = confirmMatchScoreRequest(params);
				BaseApplication.getInstance().addToRequestQueue(confirmMatchScoreRequest);
			}
		});

	}
	
	
	/**
	 * Builds a POST whose body is one form field, e.g. {UserId=12, MatchId="7", Confirm=1,
	 * Token=...} becomes param={"UserId":12,...}; the key order inside the JSON follows the
	 * HashMap and is not fixed.
	 */
	private StringRequest confirmMatchScoreRequest(final HashMap<Object, Object> params) {
		String upParams = "param=" + new JSONObject(params).toString();

		StringRequest request = new StringRequest(
				Request.Method.POST, Constants.Urls.CONFIRM_SCORE,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG + "msg", response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// Any success value above zero counts as success; 0 or a negative
							// value takes the failure branch.
							if (resultObj.getInt("success") > 0) {
								Message msg = new Message();
								msg.what = Constants.HandleWhat.SUCCESS;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = Constants.HandleWhat.FAIL;
								// If the reply has no "reason" key, getString throws and the catch
								// below sends the generic error text instead; a missing "success"
								// key ends up there the same way.
								msg.obj = resultObj.getString("reason");
								mHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = Constants.HandleWhat.FAIL;
							msg.obj = "数据请求异常，请稍后再试";
							mHandler.sendMessage(msg);
						}

					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors get the same generic text as an unparseable
						// reply, so the user cannot tell the two apart.
						Log.e(TAG, error.getMessage(), error);
						Message msg = new Message();
						msg.what = Constants.HandleWhat.FAIL;
						msg.obj = "数据请求异常，请稍后再试";
						mHandler.sendMessage(msg);
					}
				}) {

			// Overriding getBody sends upParams as the raw body in place of any getParams form
			// encoding; getBytes uses the platform default charset.
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}
		};

		return request;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, and it
	 * is the one place where the UI reacts to the request outcome.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The flag is read when the reply arrives, so it reflects whichever button was
				// clicked last.
				if (confirm) {
					CommUtils.showToast(ActivityConfirmScore.this, "比分确认成功！");
				}else {
					CommUtils.showToast(ActivityConfirmScore.this, "重置成功，请重新输入比分！");
				}
				// Only success closes the screen; on failure the user stays and can try again.
				finish();//退出当前界面
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// 失败原因随消息传递
				reason = (String) msg.obj;
				CommUtils.showToast(ActivityConfirmScore.this, reason);
				break;
			}
		}
		
	};
	
	/**
	 * Static nested, so it holds no reference to the activity; its history list is static too, so
	 * it lasts across all listeners and activity instances in the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load leaves the bitmap null, so nothing is animated or recorded for it.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in only the first time it loads in this process; later loads, e.g.
				// reopening the screen for the same team, show the logo at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fade-in lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

}
