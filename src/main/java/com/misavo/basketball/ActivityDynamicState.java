/*
 * Lets a user write a text post with pictures and publish it in two stages. First, a background
 * thread uploads each selected image file. Then the main-thread Handler joins the returned URLs
 * and posts the text and URLs with a Volley POST. Selected images live in the shared static list
 * Constants.ScanSelectImg.imgPath, where a "noPath" placeholder entry marks an empty selection.
 * The lifecycle methods keep that list in step, and every outcome comes back as a Handler message,
 * which is where the loading dialog is dismissed.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.BaseApplication;
import com.misavo.adapter.DynamicGridAdapter;
import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.utils.UploadFileUitls;
import com.misavo.widgets.AbGridView;
import com.misavo.widgets.imagescan.ScanMainActivity;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写动态 类
 * 
 */
public class ActivityDynamicState extends Activity {
	private static final String TAG = ActivityDynamicState.class.getSimpleName();
	private AbGridView mAbGridView;
	private DynamicGridAdapter mDynamicGridAdapter;
	private Context mContext;
	private EditText contentTv;
	private TextView titleRightTV, titleCenterTV;
	private LinearLayout back, picLL;
	/**
	 * Written by the upload thread and read by the Handler's SUCCESS case: one raw upload response
	 * per image, in selection order.
	 */
	private String[] uploadResults;
	private static final int DYNAMIC_SUCCESS = 999;// 发布动态成功
	/**
	 * Text shown by the FAIL case; every path sets it before sending FAIL, whichever thread fails.
	 */
	private String reason; // 原因
	private Dialog loadingDialog;

	private boolean firstResume = false; // 第一次启动程序时，由于无此对象不能主动刷新一次，此变量标记第一次启动
	private String UrlString = "";

	private Thread Up_Pic_Thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_state);
		ImageLoader.getInstance().clearDiscCache();
		InitTopOperate();
		mContext = ActivityDynamicState.this;
		mAbGridView = (AbGridView) findViewById(R.id.dynamic_imgs);
		contentTv = (EditText) findViewById(R.id.dynamic_contents);
		// The shared list is reset so selections from an earlier visit do not carry over, and the
		// placeholder gives the grid something to show when nothing is picked.
		Constants.ScanSelectImg.imgPath.clear();
		Constants.ScanSelectImg.imgPath.add("noPath");
		loadingDialog = LoadingDialog.createLoadingDialog(ActivityDynamicState.this, "提交中...");
		firstResume = true;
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
		titleCenterTV.setText("写动态");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("发布");
		titleRightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty text, then a list holding only the placeholder;
				// upload starts only when the list has more than one entry.
				if (StringUtil.isEmpty(contentTv.getText().toString())) {
					CommUtils.showToast(ActivityDynamicState.this, "发布内容不能为空！");
				} else if (Constants.ScanSelectImg.imgPath.size() == 1
						&& Constants.ScanSelectImg.imgPath.get(0).equals("noPath")) {
					CommUtils.showToast(ActivityDynamicState.this, "请选择图片！");
				} else if (Constants.ScanSelectImg.imgPath.size() > 1) {
					// The dialog stays up through both the upload and the publish stage and is
					// dismissed only by the FAIL or DYNAMIC_SUCCESS cases.
					loadingDialog.show();
					Up_Pic_Thread = new Thread(upPicRunnable);
					Up_Pic_Thread.start();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The selection survives a pause only while viewLargeImg is true; otherwise it is emptied
		// and onResume puts the placeholder back.
		if (!Constants.ScanSelectImg.viewLargeImg) {
			Constants.ScanSelectImg.imgPath.clear();
		}
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty list gets the placeholder again; a list of exactly ten entries loses its first
		// entry, so ten becomes nine.
		if (Constants.ScanSelectImg.imgPath.size() == 0) {
			Constants.ScanSelectImg.imgPath.add("noPath");
		} else if (Constants.ScanSelectImg.imgPath.size() == 10) {
			Constants.ScanSelectImg.imgPath.remove(0);
		}
		// The adapter is created on the first resume after onCreate, once the list already holds
		// its placeholder; later resumes only refresh it, and skip even that while viewLargeImg is
		// true.
		if (firstResume) {
			mDynamicGridAdapter = new DynamicGridAdapter(this, Constants.ScanSelectImg.imgPath);
			mAbGridView.setAdapter(mDynamicGridAdapter);
			firstResume = false;
		} else if (!Constants.ScanSelectImg.viewLargeImg) {
			mDynamicGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds totalImg + 1 add-picture cells into picLL, so one cell when totalImg is 0. Each cell
	 * is a quarter of the screen width wide and 20 px taller than that, and only cells after the
	 * first get a left margin. Tapping any cell opens ScanMainActivity.
	 */
	private void DefaultImageView() {
		/** 动态生成图片 */
		for (int i = 0; i <= totalImg; i++) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setTag(i);
			LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsLL.width = Constants.Screen.width / 4;
			paramsLL.height = Constants.Screen.width / 4 + 20;
			if (i > 0)
				paramsLL.leftMargin = 10;
			ll.setGravity(Gravity.CENTER);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundResource(R.drawable.edit_input_bg);
			ll.setLayoutParams(paramsLL);

			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsImg.bottomMargin = 10;
			paramsImg.topMargin = 10;
			paramsImg.leftMargin = 10;
			paramsImg.rightMargin = 10;
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setLayoutParams(paramsImg);
			imageView.setImageResource(R.drawable.add_img);

			TextView tv = new TextView(mContext);
			LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsTV.topMargin = 40;
			tv.setTextColor(0xFF686058);
			tv.setText("上传照片");
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			tv.setLayoutParams(paramsTV);

			ll.addView(imageView);
			ll.addView(tv);
			picLL.addView(ll);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityDynamicState.this, ScanMainActivity.class);
					startActivity(intent);

				}
			});
		}
	}

	private int totalImg = 0;

	/**
	 * Created during construction on the main thread, so both the upload thread's and Volley's
	 * messages are handled there; sb is reused across SUCCESS messages and cleared first.
	 */
	private Handler mHandler = new Handler() {
		final StringBuffer sb = new StringBuffer();

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS: // 图片上传成功，等待框留到发布有结果
				Constants.DataParamsContainer.frendsCircleResume = true; // 标志朋友圈数据重新加载
				try {
					sb.setLength(0);
					// Only entries whose success is above zero contribute a URL; for example,
					// three results with urls u1, u2, u3 give "u1|u2|u3".
					for (int i = 0; i < uploadResults.length; i++) {
						JSONObject resultObj = new JSONObject(uploadResults[i]);
						int success = resultObj.getInt("success");
						if (success > 0) {
							sb.append(resultObj.getString("url"));
							if (i != uploadResults.length - 1) {
								sb.append("|");
							}
						}
					}
					// 共享连接图片
					UrlString = sb.toString();
					// 加入网络队列，请求网络数据
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					// The defaults -1 and "null" are sent when no id or token is stored.
					int UserId = PreferenceUtils.getPrefInt(ActivityDynamicState.this, Constants.Info.Id_key, -1);
					String Token = PreferenceUtils.getPrefString(ActivityDynamicState.this, Constants.Info.Token_key,
							"null");
					params.put("UserId", UserId);
					params.put("Token", Token);
					params.put("content", contentTv.getText().toString());
					params.put("pics", UrlString);
					StringRequest postRequest = dynamicRequest(params);
					BaseApplication.getInstance().addToRequestQueue(postRequest);
				} catch (Exception e) {
					reason = "数据请求异常，请稍后再试";
					obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
				break;
			case Constants.HandleWhat.FAIL: // 图片上传失败
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityDynamicState.this, reason);
				break;
			case DYNAMIC_SUCCESS: // 上传成功
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityDynamicState.this, "发布成功！");
				// The shared selection is cleared before finishing, so the next visit starts
				// empty.
				Constants.ScanSelectImg.imgPath.clear();
				finish();
				break;
			}
		}
	};

	/**
	 * Runs on Up_Pic_Thread and uploads the files one after another with blocking calls, so it
	 * must never run on the main thread.
	 */
	Runnable upPicRunnable = new Runnable() {
		@Override
		public void run() {
			StringBuffer sb = new StringBuffer(); // 字符串用于存放返回值
			try {
				int UserId = PreferenceUtils.getPrefInt(ActivityDynamicState.this, Constants.Info.Id_key, -1);
				String Token = PreferenceUtils.getPrefString(ActivityDynamicState.this, Constants.Info.Token_key,
						"null");
				JSONObject paramObj = new JSONObject();
				paramObj.put("Token", Token);
				paramObj.put("UserId", UserId);
				// 判断图片集合中的第一个元素是否为默认值，如果是就去除（在副本中去除，发布失败后选图仍在）
				List<String> imgPath = new ArrayList<String>(Constants.ScanSelectImg.imgPath);
				if (imgPath.contains("noPath")) {
					imgPath.remove(0);
				}
				for (int i = 0; i < imgPath.size(); i++) {
					Log.i("imgpsth", imgPath.get(i) + "****");
					String result = UploadFileUitls.upload(imgPath.get(i),
							Constants.Urls.UP_PIC, paramObj.toString());
					// Each result is followed by "|", so two uploads returning A and B give
					// "A|B|".
					sb.append(result);
					sb.append("|");
				}
				CommonUtils.LD(TAG, sb.toString());
				// 获取返回结果并判断，每张都须上传成功（失败的上传返回空串）
				uploadResults = sb.substring(0, sb.length() - 1).split("\\|", -1);
				JSONObject resultObj = null;
				// Stops at the first result whose success is not above zero, so resultObj then
				// holds that failure; if none fails, it holds the last result.
				for (String result : uploadResults) {
					resultObj = new JSONObject(result);
					if (resultObj.getInt("success") <= 0) {
						break;
					}
				}
				// 上传成功则发送成功消息
				if (resultObj.getInt("success") > 0) {
					mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
				} else {
					// The server-supplied reason from the failing upload is what the user sees.
					reason = resultObj.getString("reason");
					mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				reason = "数据请求异常，请稍后再试";
				mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
			}
		}
	};

	/**
	 * 动态发布请求
	 */
	private StringRequest dynamicRequest(final HashMap<Object, Object> params) {
		// The body is built once from the params map and returned unchanged by getBody, which
		// replaces Volley's own form encoding of getParams; getBytes uses the platform default
		// charset.
		final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.UP_DYNAMIC,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					// A positive success closes the flow through DYNAMIC_SUCCESS; anything else
					// shows the server's reason.
					if (resultObj.getInt("success") > 0) {
						mHandler.obtainMessage(DYNAMIC_SUCCESS).sendToTarget();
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
				// Network errors are routed through the same FAIL message, so the dialog is
				// dismissed in one place.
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
}
