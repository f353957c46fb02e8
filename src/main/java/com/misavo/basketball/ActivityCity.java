/*
 * Lists cities fetched from the city endpoint, lets the user filter them locally and records the
 * one picked. onCreate wires the views and queues cityListRequest. Its response fills allCities
 * and foundCities, and a SUCCESS message to mHandler copies foundCities into cities, the list
 * behind a freshly built CityAdapter. The search button filters allCities into foundCities and
 * reuses the same SUCCESS path, while pull-to-refresh clears the list and reloads it. Picking an
 * item saves the city name and id in preferences, queues updateUserLocateRequest without waiting
 * for its reply, and closes the screen.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.refresh.library.PullToRefreshBase;
import com.ralleno.refresh.library.PullToRefreshBase.Mode;
import com.ralleno.refresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.ralleno.refresh.library.PullToRefreshBase.OnRefreshListener;
import com.ralleno.refresh.library.PullToRefreshListView;
import com.misavo.BaseApplication;
import com.misavo.adapter.CityAdapter;
import com.misavo.beans.CityBean;
import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市 界面
 * 
 */
public class ActivityCity extends Activity {
	private static final String TAG = ActivityCity.class.getSimpleName();
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private int userId;
	private String token;
	private PullToRefreshListView mListView;
	private PullToRefreshBase.Mode CurrentMode;
	/**
	 * Full list from the last successful load; searches always filter this list, never the
	 * displayed one.
	 */
	private ArrayList<CityBean> allCities = new ArrayList<CityBean>();
	/**
	 * Backs the adapter and is refilled from foundCities on each SUCCESS message.
	 */
	private ArrayList<CityBean> cities = new ArrayList<CityBean>();
	/**
	 * Pending result for mHandler, holding either the loaded list or the latest search matches;
	 * each load replaces it with a new list.
	 */
	private ArrayList<CityBean> foundCities = new ArrayList<CityBean>();
	private CityAdapter cityAdapter = null;
	private EditText searchEt;
	/**
	 * 开始 limit 条数
	 */
	private int start = 0;
	private int limit = 10;

	private Button addBtn;
	/**
	 * Set by the cityListRequest callbacks before FAIL is posted.
	 */
	private String reason;

	/** 弹出框 */
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉它自己的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_citys);
		loadingDialog = LoadingDialog
				.createLoadingDialog(ActivityCity.this, "加载中...");
		InitTopOperate();
		userId = PreferenceUtils.getPrefInt(this, Constants.Info.Id_key, -1);
		token = PreferenceUtils.getPrefString(this, Constants.Info.Token_key,
				"null");
		searchEt = (EditText) findViewById(R.id.activity_city_input_et);

		addBtn = (Button) findViewById(R.id.activity_city_send_bt);
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// contains is case-sensitive, and an empty query matches every city, so a blank
				// search shows the whole list again.
				foundCities.clear();
				String citySearch = searchEt.getText().toString();
				for (CityBean city : allCities) {
					if (city.getName().contains(citySearch)) {
						Log.i("TAG", city.getName() + "    " + citySearch);
						foundCities.add(city);
					}
				}
				// Uses the same message as a load success. When nothing matches, mHandler shows
				// its toast and the list keeps its previous content.
				mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.activity_city_list);
		// Only pull-from-start is enabled, so onRefresh sees only that mode.
		mListView.setMode(Mode.PULL_FROM_START);

		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				int flags = DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL;

				String label = DateUtils.formatDateTime(ActivityCity.this,
						System.currentTimeMillis(), flags);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clears the visible list first so it stays empty while the reload runs; the new
				// adapter is built in mHandler.
				if (CurrentMode.compareTo(Mode.PULL_FROM_START) == 0) {
					// 下啦刷新
					cities.clear();
					if (cityAdapter != null)
						cityAdapter.notifyDataSetChanged();
					// The map is empty, so the body sent is param={}.
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					StringRequest cityRequest = cityListRequest(params);
					BaseApplication.getInstance().addToRequestQueue(
							cityRequest);
				}
			}
		});

		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带有下拉刷新头，位置需减一
				CityBean city = cityAdapter.getItem(position - 1);
				// Name and id are stored as strings; the id is joined with "" so it can go through
				// setPrefString.
				PreferenceUtils.setPrefString(getApplicationContext(),
						"currentCity", city.getName());
				PreferenceUtils.setPrefString(getApplicationContext(),
						"currentCityId", "" + city.getId());
				Log.i("TAG", PreferenceUtils.getPrefString(ActivityCity.this, "currentCityId", "null"));
				// The request is queued and the screen finishes at once. Its response is only
				// logged, so a failed update is never shown to the user.
				StringRequest req = updateUserLocateRequest("" + city.getId());
				BaseApplication.getInstance().addToRequestQueue(req);
				ActivityCity.this.finish();
			}
		});
		// Dismissed by mHandler on either outcome of this first load.
		loadingDialog.show();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		StringRequest cityRequest = cityListRequest(params);
		BaseApplication.getInstance().addToRequestQueue(cityRequest);
	}

	/**
	 * 顶部操作事件
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCity.this.finish();
			}
		});
		// center
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("请选择城市");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.INVISIBLE);
	}

	/**
	 * A field initializer, so the handler is created with the activity, before onCreate sends the
	 * first request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS: {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// An empty foundCities shows a toast instead of replacing the list.
				if (foundCities.size() > 0) {
					cities.clear();
					cities.addAll(foundCities);
					cityAdapter = new CityAdapter(ActivityCity.this, cities);
					mListView.setAdapter(cityAdapter);
				} else {
					CommUtils.showToast(ActivityCity.this, "已加载所有数据!");
				}
				// Called on every outcome so the pull-to-refresh header does not keep spinning.
				mListView.onRefreshComplete();
				break;

			}
			case Constants.HandleWhat.FAIL: {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(ActivityCity.this, reason);
				mListView.onRefreshComplete();
				break;
			}
			}
		}
	};
	/**
	 * 城市列表
	 * 
	 * @param params
	 * @return
	 */
	private StringRequest cityListRequest(final HashMap<Object, Object> params) {
		String url = Constants.Urls.CITY;
		// 把JASON对象数据转成string 放入数据部分
		final String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		StringRequest cityRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							int success = resultObj.getInt("success");
							if (success > 0) {
								// getString returns the "city" value as text; for a JSON array
								// that is its JSON form, which Gson then parses into CityBean
								// objects.
								String strList = resultObj.getString("city");
								Gson gson = new Gson();
								java.lang.reflect.Type focusType = new TypeToken<List<CityBean>>() {
								}.getType();
								// Empty city text is treated as no data and reported through FAIL.
								if (!StringUtil.isEmpty(strList)) {
									foundCities.clear();
									// clear() above empties the old list; this assignment then
									// replaces the field with Gson's new list.
									foundCities = gson.fromJson(strList,
											focusType);
									allCities.clear();
									// allCities gets its own copy, so later searches, which clear
									// foundCities, leave it intact.
									allCities.addAll(foundCities);
									mHandler.obtainMessage(Constants.HandleWhat.SUCCESS)
											.sendToTarget();
								} else {
									reason = "暂时木有数据";
									mHandler.obtainMessage(Constants.HandleWhat.FAIL)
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
				// Same "param=<json>" body as the other requests, in the default charset.
				return upParams.getBytes();
			}
		};
		return cityRequest;
	}

	/**
	 * 更新用户位置
	 * 
	 * @return
	 */
	private StringRequest updateUserLocateRequest(String areaId) {
		// Sends the user's chosen area. Coordinates default to 0.0 and the token to the string
		// "null" when they are absent from preferences.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		int UserId = PreferenceUtils.getPrefInt(this, Constants.Info.Id_key, -1);
		String Token = PreferenceUtils.getPrefString(this, Constants.Info.Token_key,
				"null");
		float lat = PreferenceUtils.getPrefFloat(this, "currentLatitude", 0.0f);
		float lon = PreferenceUtils.getPrefFloat(this, "currentLontitude", 0.0f);
		params.put("id", UserId);
		params.put("token", Token);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("areaId", areaId);
		String url = Constants.Urls.ALTER_USER_INFO;
		// 把JASON对象数据转成string 放入数据部分
		final String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		StringRequest locateRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							int success = resultObj.getInt("success");
							// The result is only logged; nothing changes on screen because the
							// activity has already finished.
							Log.i(TAG, success+"");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged, with no retry or message to the user.
						Log.e(TAG, error.getMessage(), error);

					}
				}) {
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}
		};
		return locateRequest;
	}
}
