/*
 * Lets the user enter a match's final score and submit it to the add-match-score endpoint, after
 * which the other side has to confirm it. Team names, logos and the match id come from the intent.
 * The title-bar save button checks that both score fields are filled, shows a loading dialog
 * created once in onCreate and queues a POST. The Volley callbacks store any failure text in the
 * reason field and post SUCCESS or FAIL to mHandler. The handler dismisses the dialog, shows a
 * toast and finishes the activity only on success.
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
import com.misavo.utils.StringUtil;
import com.misavo.widgets.CircleImageView;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditScore extends Activity {
	private static final String TAG = ActivityEditScore.class.getSimpleName();

	private LinearLayout back;
	private TextView titleCenterTV, titleRightTV;

	private CircleImageView logo1, logo2;
	private TextView name1, name2;
	private EditText score1, score2;

	/**
	 * Built once in onCreate and reused for every save, so mHandler can call isShowing on it
	 * without a null check.
	 */
	private Dialog loadingDialog;

	private String matchId;
	/**
	 * Written by the request callbacks just before FAIL is posted and read by mHandler to build
	 * the toast; it is not carried in the message itself.
	 */
	private String reason;
	// 队标
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty)
			.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_score);

		InitTopOperate();
		
		// Must come after setContentView, since the dialog needs the activity context it is built
		// from.
		loadingDialog = LoadingDialog.createLoadingDialog(this, "保存中...");
		
		// 头像
		logo1 = (CircleImageView) findViewById(R.id.edit_score_item_logo_img);
		logo2 = (CircleImageView) findViewById(R.id.edit_score_item_logo2_img);

		name1 = (TextView) findViewById(R.id.edit_score_item_name_tv);
		name2 = (TextView) findViewById(R.id.edit_score_item_name2_tv);

		score1 = (EditText) findViewById(R.id.edit_score_item_score_et);
		score2 = (EditText) findViewById(R.id.edit_score_item_score2_et);
		

		Intent intent = getIntent();
		name1.setText(intent.getStringExtra("name1"));
		name2.setText(intent.getStringExtra("name2"));
		// Match id from the intent extra "id"; it is not checked, so a missing extra sends a null
		// MatchId.
		matchId = intent.getStringExtra("id");
		// 设置队标
		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ intent.getStringExtra("logo1"), logo1, options,
				new AnimateFirstDisplayListener());

		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ intent.getStringExtra("logo2"), logo2, options,
				new AnimateFirstDisplayListener());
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
		titleCenterTV.setText("比赛结果");

		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("保存");
		titleRightTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked: the score texts are sent as typed, without being
				// parsed into numbers here.
				if (!StringUtil.isEmpty(score1.getText().toString())&&!StringUtil.isEmpty(score2.getText().toString())) {
					loadingDialog.show();

					HashMap<Object, Object> params = new HashMap<Object, Object>();
					int userId = PreferenceUtils.getPrefInt(
							ActivityEditScore.this, Constants.Info.Id_key, -1);
					String token = PreferenceUtils.getPrefString(
							ActivityEditScore.this, Constants.Info.Token_key,
							"null");
					// Team id read from preferences; as with the user id, -1 is sent when none is
					// stored.
					int teamId = PreferenceUtils.getPrefInt(
							ActivityEditScore.this,
							Constants.Info.TeamId_key, -1);
					params.put("UserId", userId);
					params.put("Token", token);
					params.put("TeamId", teamId);
					params.put("MatchId", matchId);
					params.put("ScoreOne", score1.getText().toString());
					params.put("ScoreTwo", score2.getText().toString());

					StringRequest addMatchesScoreRequest = addMatchesScoreRequest(params);
					BaseApplication.getInstance().addToRequestQueue(
							addMatchesScoreRequest);
				}else {
					CommUtils.showToast(ActivityEditScore.this, "请输入比赛比分！");
				}
			}
		});
	}
	
	/**
	 * Same body format as the confirm request: one form field,
	 * param={"UserId":..,"TeamId":..,"MatchId":..,"ScoreOne":"98","ScoreTwo":"87",...}, with both
	 * scores as JSON strings.
	 */
	private StringRequest addMatchesScoreRequest(final HashMap<Object, Object> params) {
		String upParams = "param=" + new JSONObject(params).toString();

		StringRequest request = new StringRequest(
				Request.Method.POST, Constants.Urls.ADD_MATCHE_SCORE,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// obtainMessage takes a pooled Message already bound to mHandler, so
							// sendToTarget needs no separate handler reference.
							if (resultObj.getInt("success") > 0) {
								mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
							} else {
								// The reason must be assigned before the FAIL message goes out,
								// because the handler reads this field rather than msg.obj.
								reason = resultObj.getString("reason");
								mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
							}

						} catch (JSONException e) {
							// A reply that is not JSON, or that has no "success" or "reason" key,
							// ends up here with the generic error text.
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
						}

					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						// Network failures share the same generic text as bad replies.
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				}) {

			// Sends upParams as the raw request body in the platform default charset, in place of
			// any getParams encoding.
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}
		};

		return request;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				// The toast tells the user the score now waits for the other side's confirmation;
				// the screen then closes.
				CommUtils.showToast(ActivityEditScore.this, "保存成功，等待对方确认！");
				finish();
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// On failure the screen stays open with the entered scores kept, so the user can
				// save again.
				CommUtils.showToast(ActivityEditScore.this, reason);
				break;
			}
		}

	};

	/**
	 * Its static list belongs to this nested class alone, so images already faded in on the
	 * confirm screen still fade in once here.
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
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A logo URI fades in for 500 ms only on its first successful load in the process;
				// a null bitmap is neither animated nor recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}
}
