/*
 * Shows one cup's detail screen. onCreate reads the CupListBean passed in the launching Intent and
 * queues two POST requests on the application's Volley queue: one for the cup with its ad and
 * teams, and one for the cup's matches. Each response listener parses the JSON, stores the results
 * in fields (mData, mTeamsListData, allLives, reason) and posts a what code to mHandler, which
 * fills the views, images and click handlers. The register button queues a third request. Every
 * failure path sets reason before posting FAIL, because the handler builds its toast from that
 * field.
 */
package com.misavo.basketball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.BaseApplication;
import com.misavo.adapter.MatchDetailTeamsGridAdapter;
import com.misavo.adapter.TvAdapter;
import com.misavo.beans.AllLiveBean;
import com.misavo.beans.Constants;
import com.misavo.beans.CupListBean;
import com.misavo.beans.MatchDetailTeamsBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.AbGridView;
import com.misavo.widgets.AbListView;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObjectAnimator and the "alpha" property animated in the handler need API 11; these annotations
 * keep lint from flagging them.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityMatchDetailTV extends Activity {

	private TextView titleCenterTV, titleRightTV;
	private TextView cupSummary;
	private LinearLayout back;

	private String adlinkUrl;
	private AbGridView mTeamsGridView;
	private AbListView tvListView;
	/**
	 * Replaced by the parsed match list before ALLMATCHES is posted. The item click listener
	 * indexes this field by the clicked position.
	 */
	private ArrayList<AllLiveBean> allLives = new ArrayList<AllLiveBean>();
	private CupListBean mCupListBean;
	private ExpandableTextView expTv1;
	private Dialog loadingDialog;
	private ImageView topImg, adImg, bottomImg;
	private MatchDetailTeamsGridAdapter mMatchDetailTeamsGridAdapter;
	/**
	 * Both are filled in the SUCCESS case from mData. CupId is sent by the register button and
	 * holds 0 until that case has run.
	 */
	private int Cuptype,CupId;
	private static final String TAG = ActivityMatchDetailTV.class
			.getSimpleName();
	/**
	 * Holds two keys, "cup" and "ad". Each maps to a field map copied from element 0 of the
	 * matching response array. Numeric fields are stored through getInt, so they come back as
	 * Integer.
	 */
	private Map<String, Map<String, Object>> mData = new HashMap<String, Map<String, Object>>();
	/**
	 * Replaced by the Gson parse of "teams" before SUCCESS is posted. The grid adapter is built
	 * over this list in that case.
	 */
	private ArrayList<MatchDetailTeamsBean> mTeamsListData = new ArrayList<MatchDetailTeamsBean>();

	/**
	 * Created while the activity is constructed, so messages run on the main thread. Every
	 * listener changes fields, then calls sendToTarget, and all view work happens here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// cup info loaded
			case Constants.HandleWhat.SUCCESS:
				// Kept in a field so that the ad image's click listener can pass it to
				// ActivityShopWeb.
				adlinkUrl = mData.get("ad").get("LinkUrl").toString();

				// The Integer casts hold because matchDetailRequest stored Id and Cuptype with
				// getInt, which autoboxes.
				CupId= (Integer) mData.get("cup").get("Id");

				Cuptype = (Integer) mData.get("cup").get("Cuptype");

				// A Cuptype of 1 hides the registration layout. A Cuptype of 0 fades out the
				// display layout and the match list, then fades in the register button. Any other
				// value leaves all three untouched.
				if (Cuptype == 1) {
					baomingLL.setVisibility(View.GONE);
				} else if (Cuptype == 0) {

					// Chained fade: disPlayLL goes from alpha 1 to 0 over 1000 ms. Its end
					// listener removes it from layout and only then starts the button fade, so the
					// whole change takes 2000 ms.
					ObjectAnimator oa = ObjectAnimator.ofFloat(disPlayLL,
							"alpha", 1f, 0f);
					oa.setDuration(1000);
					oa.addListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							disPlayLL.setVisibility(View.GONE);
							// The button starts at alpha 0 so that it appears only after disPlayLL
							// is GONE.
							ObjectAnimator oa1 = ObjectAnimator.ofFloat(
									baomingBt, "alpha", 0f, 1f);
							oa1.setDuration(1000);
							oa1.addListener(new AnimatorListenerAdapter() {
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
								}
							});
							oa1.start();
						}
					});
					oa.start();
					// Runs alongside the first fade rather than after it. After 1000 ms the list
					// is GONE, whether or not ALLMATCHES has already given it an adapter.
					ObjectAnimator oa1 = ObjectAnimator.ofFloat(tvListView,
							"alpha", 1f, 0f);
					oa1.setDuration(1000);
					oa1.addListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							tvListView.setVisibility(View.GONE);
						}
					});
					oa1.start();
				}
				// The adapter is built here, after the parse, so the grid shows the teams from
				// this response.
				mMatchDetailTeamsGridAdapter = new MatchDetailTeamsGridAdapter(ActivityMatchDetailTV.this, mTeamsListData);
				mTeamsGridView.setAdapter(mMatchDetailTeamsGridAdapter);

				expTv1.setText(mData.get("cup").get("summary").toString());

				// The three image paths are relative and get BASE_URL prepended. They share the
				// same options and listener, so each URI fades in only the first time it is shown.
				imageLoader.displayImage(Constants.Urls.BASE_URL
						+ mData.get("cup").get("Path").toString(), topImg,
						options, new AnimateFirstDisplayListener());

				imageLoader.displayImage(Constants.Urls.BASE_URL
						+ mData.get("cup").get("PicUrl").toString(), bottomImg,
						options, new AnimateFirstDisplayListener());

				imageLoader.displayImage(Constants.Urls.BASE_URL
						+ mData.get("ad").get("PicUrl").toString(), adImg,
						options, new AnimateFirstDisplayListener());

				// The listener reads adlinkUrl when clicked, not when set, so it uses the value
				// assigned at the top of this case.
				adImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(ActivityMatchDetailTV.this,
								ActivityShopWeb.class);
						i.putExtra("LinkUrl", adlinkUrl);
						startActivity(i);
					}

				});

				// The dialog closes only after the views are filled. ALLMATCHES never dismisses
				// it, so the detail response alone decides when it closes.
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;

			// request failed, reason holds the message
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(ActivityMatchDetailTV.this, reason);
				break;
			// Posted by cupMatchRequest after allLives has been replaced. The adapter gets that
			// list, and item clicks open the chosen live item.
			case ALLMATCHES:
				TvAdapter tvAdapter = new TvAdapter(ActivityMatchDetailTV.this,
						allLives);
				tvListView.setAdapter(tvAdapter);
				tvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(ActivityMatchDetailTV.this,
								ActivityCurrentTV.class);
						Bundle bundle = new Bundle();
						// The clicked AllLiveBean goes to ActivityCurrentTV as a Serializable
						// extra under the key "AllLiveBean".
						bundle.putSerializable("AllLiveBean",
								allLives.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				break;
			case REGISTER_CUP_SUCCESS:
				// Closes the registration dialog that the button handler stored in loadingDialog.
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(ActivityMatchDetailTV.this, "报名成功！");

				break;
			}
		}
	};

	/**
	 * Shared between all three response listeners and the FAIL case. Each listener assigns it just
	 * before posting FAIL.
	 */
	private String reason;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, which throws if the order is
		// reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_matches);

		// Needs the content view already set, because it looks up the title bar views.
		InitTopOperate();
		loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		expTv1 = (ExpandableTextView) findViewById(R.id.expand_text_view);
		disPlayLL = (LinearLayout) findViewById(R.id.match_detail_display_ll);
		baomingLL = (LinearLayout) findViewById(R.id.match_detail_baoming_ll);
		topImg = (ImageView) findViewById(R.id.detail_cup_top_img);
		adImg = (ImageView) findViewById(R.id.detail_cup_ad_img);
		bottomImg = (ImageView) findViewById(R.id.match_detail_during_bottom_img);
		tvListView = (AbListView) findViewById(R.id.match_detail_during_list);

		baomingBt = (Button) findViewById(R.id.match_detail_baoming_bt);
		baomingBt.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				// Defaults of -1 and false mean a missing preference fails the check below. A
				// stored team id above zero and the captain flag are both required.
				int TeamId = PreferenceUtils.getPrefInt(
						ActivityMatchDetailTV.this, Constants.Info.MyTeamId_key,
						-1);
				boolean isCaptain = PreferenceUtils.getPrefBoolean(
						ActivityMatchDetailTV.this,
						Constants.Info.TeamCaptainKey, false);
				if (TeamId > 0 && isCaptain) {
					// Replaces the field with a new dialog, so the dismiss in REGISTER_CUP_SUCCESS
					// or FAIL closes this dialog rather than the loading one.
					loadingDialog = LoadingDialog.createLoadingDialog(
							ActivityMatchDetailTV.this, "报名中...");
					loadingDialog.show();
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					// If the preferences are missing, the defaults -1 and "null" are sent
					// unchanged.
					int UserId = PreferenceUtils.getPrefInt(
							ActivityMatchDetailTV.this, Constants.Info.Id_key,
							-1);
					String Token = PreferenceUtils.getPrefString(
							ActivityMatchDetailTV.this,
							Constants.Info.Token_key, "null");
					params.put("UserId", UserId);
					params.put("Token", Token);
					params.put("TeamId", TeamId);
					params.put("CupId", CupId);
					StringRequest registerCupRequest = registerCupRequest(params);
					BaseApplication.getInstance().addToRequestQueue(
							registerCupRequest);

				} else {
					CommUtils.showToast(ActivityMatchDetailTV.this, "队长才可以报名！");
				}
			}
		});

		// The activity expects a Serializable "CupListBean" extra. Its id is sent as "Id" to the
		// detail request and as "CupId" to the match request.
		mCupListBean = (CupListBean) getIntent().getExtras().getSerializable(
				"CupListBean");

		mTeamsGridView = (AbGridView) findViewById(R.id.match_detail_during_grid_view);
		// Shown before either request is queued. It is dismissed by SUCCESS or FAIL.
		loadingDialog.show();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("Id", mCupListBean.getId());

		StringRequest matchDetailRequest = matchDetailRequest(params);
		BaseApplication.getInstance().addToRequestQueue(matchDetailRequest);

		// Match query: offset 0, limit 2, IsMatch 1, filtered by this cup's id.
		HashMap<Object, Object> params2 = new HashMap<Object, Object>();
		params2.put("start", 0);
		params2.put("limit", 2);
		params2.put("IsMatch", 1);
		params2.put("CupId", mCupListBean.getId());

		// The two requests are independent, and their responses may arrive in either order. Each
		// handler case touches its own views, except that SUCCESS with Cuptype 0 also hides
		// tvListView.
		StringRequest cupMatchRequest = cupMatchRequest(params2);
		BaseApplication.getInstance().addToRequestQueue(cupMatchRequest);

	}

	/**
	 * Wires the shared title bar: back finishes the activity, and the right-hand text opens
	 * ActivityJoinMatches.
	 */
	private void InitTopOperate() {
		back = (LinearLayout)findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("杯赛详情");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("合作杯赛");
		titleRightTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityMatchDetailTV.this,
						ActivityJoinMatches.class);
				startActivity(i);
			}

		});
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The stub, empty-URI and failure images are all ic_empty. RGB_565 uses 2 bytes per pixel
	 * instead of the 4 of ARGB_8888, so a 400x300 bitmap takes 240,000 bytes rather than 480,000.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private LinearLayout disPlayLL;

	/**
	 * Applies a fade-in only the first time a URI is displayed. The URI list is static, so it is
	 * shared by every listener instance and every activity instance for the life of the process.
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
			// A null bitmap is neither faded nor recorded, so that URI can still fade in when a
			// later load succeeds.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade. Later displays of the same URI, such as cache hits, appear at
					// once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private Button baomingBt;
	private LinearLayout baomingLL;

	/**
	 * The body is "param=" followed by the params as JSON; for example, {Id=5} becomes
	 * param={"Id":5}. getBody is overridden to return these bytes, which are built once when the
	 * request is created.
	 */
	private StringRequest matchDetailRequest(final HashMap<Object, Object> params) {
		String upParams = "param=" + new JSONObject(params).toString();

		CommonUtils.LD(TAG, upParams);
		StringRequest matchDetailRequest = new StringRequest(Request.Method.POST,
				Constants.Urls.PEISAI_DETAIL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							int statusCode = resultObj.getInt("success");
							// A positive "success" value means the payload is usable. Otherwise
							// the server's "reason" text becomes the toast.
							if (statusCode > 0) {
								String teamList = resultObj.getString("teams");
								Gson gson = new Gson();
								Type teamsType = new TypeToken<List<MatchDetailTeamsBean>>() {}.getType();
								JSONArray jsonArrayCup = resultObj
										.getJSONArray("cup");
								JSONArray jsonArrayAd = resultObj
										.getJSONArray("ad");

								// An empty teams string or an empty cup array is treated as no
								// data. An empty ad array is not checked here: getJSONObject(0)
								// then throws, and the catch block posts the generic message.
								if (StringUtil.isEmpty(teamList)
										|| jsonArrayCup.length() <= 0) {
									reason = "暂时木有数据";
									mHandler.obtainMessage(Constants.HandleWhat.FAIL)
											.sendToTarget();
								} else {
									mTeamsListData = gson.fromJson(teamList, teamsType);
									JSONObject cupJsonObject = jsonArrayCup
											.getJSONObject(0);
									JSONObject adJsonObject = jsonArrayAd
											.getJSONObject(0);
									// Only these fields are copied. A missing key, or a
									// non-numeric value read with getInt, throws JSONException and
									// goes to the catch below.
									Map<String, Object> mapCup = new HashMap<String, Object>();
									mapCup.put("Id", cupJsonObject.getInt("Id"));
									mapCup.put("Name",
											cupJsonObject.getString("Name"));
									mapCup.put("summary",
											cupJsonObject.getString("summary"));
									mapCup.put("TeamsId",
											cupJsonObject.getString("TeamsId"));
									mapCup.put("PicUrl",
											cupJsonObject.getString("PicUrl"));
									mapCup.put("Path",
											cupJsonObject.getString("Path"));
									mapCup.put("icon",
											cupJsonObject.getString("icon"));
									mapCup.put("AdId",
											cupJsonObject.getInt("AdId"));
									mapCup.put("AreaId",
											cupJsonObject.getString("AreaId"));
									mapCup.put("Cuptype",
											cupJsonObject.getInt("Cuptype"));
									Log.i("Cuptype",
											cupJsonObject.getInt("Cuptype")
													+ "******");
									Map<String, Object> mapAd = new HashMap<String, Object>();
									mapAd.put("Id", adJsonObject.getInt("Id"));
									mapAd.put("Title",
											adJsonObject.getString("Title"));
									mapAd.put("PicUrl",
											adJsonObject.getString("PicUrl"));
									mapAd.put("LinkUrl",
											adJsonObject.getString("LinkUrl"));
									mapAd.put("Type",
											adJsonObject.getInt("Type"));
									mapAd.put("AreaId",
											adJsonObject.getInt("AreaId"));
									mapAd.put("time",
											adJsonObject.getString("time"));
									// Both maps are stored before SUCCESS is posted, so the
									// handler finds both keys.
									mData.put("cup", mapCup);
									mData.put("ad", mapAd);
									mHandler.obtainMessage(Constants.HandleWhat.SUCCESS)
											.sendToTarget();

								}

							} else {
								reason = resultObj.getString("reason");
								mHandler.obtainMessage(Constants.HandleWhat.FAIL)
										.sendToTarget();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL)
								.sendToTarget();
					}
				}) {

			 // Sends the prebuilt "param=" string as the raw POST body instead of Volley's encoded
			 // form parameters.
			 @Override
			 public byte[] getBody() {
			 return upParams.getBytes();
			 }
		
		};

		return matchDetailRequest;
	}

	/**
	 * Follows the same body and listener pattern as matchDetailRequest. The "match" string is
	 * parsed with Gson into a List<AllLiveBean> and announced with ALLMATCHES.
	 */
	private StringRequest cupMatchRequest(final HashMap<Object, Object> params) {
		String upParams = "param=" + new JSONObject(params).toString();

		CommonUtils.LD(TAG, upParams);
		StringRequest cupMatchRequest = new StringRequest(Request.Method.POST,
				Constants.Urls.MATCH, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							int statusCode = resultObj.getInt("success");
							if (statusCode > 0) {
								String strList = resultObj.getString("match");
								Gson gson = new Gson();
								Type livesType = new TypeToken<List<AllLiveBean>>() {
								}.getType();
								// An empty match string gives the same no-data reason as the
								// detail request.
								if (StringUtil.isEmpty(strList)) {
									reason = "暂时木有数据";
									mHandler.obtainMessage(Constants.HandleWhat.FAIL)
											.sendToTarget();
								} else {
									// Replaces the list that ALLMATCHES will bind, so the adapter
									// and the click handler see the same instance.
									allLives = gson.fromJson(strList, livesType);
									mHandler.obtainMessage(ALLMATCHES)
											.sendToTarget();
								}

							} else {
								reason = resultObj.getString("reason");
								mHandler.obtainMessage(Constants.HandleWhat.FAIL)
										.sendToTarget();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL)
								.sendToTarget();
					}
				}) {

			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}
		};

		return cupMatchRequest;
	}

	/**
	 * Local what codes. Because the switch also uses the HandleWhat constants as case labels, a
	 * duplicate value would not compile.
	 */
	private static final int REGISTER_CUP_SUCCESS = 990;
	private static final int ALLMATCHES = 999;

	/**
	 * Only the "success" flag is inspected; nothing else in the response is read. A positive value
	 * posts REGISTER_CUP_SUCCESS, and anything else posts FAIL with the server's reason.
	 */
	private StringRequest registerCupRequest(final HashMap<Object, Object> params) {
		String upParams = "param=" + new JSONObject(params).toString();

		// the body carries the user token, so it is not logged
		CommonUtils.LD(TAG, "RegistrationCup request");
		StringRequest registerRequest = new StringRequest(Request.Method.POST,
				Constants.Urls.REGISTER_CUP,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							int statusCode = resultObj.getInt("success");
							if (statusCode > 0) {
								mHandler.obtainMessage(REGISTER_CUP_SUCCESS)
										.sendToTarget();
							} else {
								reason = resultObj.getString("reason");
								mHandler.obtainMessage(Constants.HandleWhat.FAIL)
										.sendToTarget();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL)
								.sendToTarget();
					}
				}) {

			@Override
			public byte[] getBody() {
				// The body holds UserId, Token, TeamId and CupId as JSON after "param=".
				return upParams.getBytes();
			}
		};

		return registerRequest;
	}

}
