/*
 * Shows one of three tabs in a single pull-to-refresh list view: match venues (flushType 0), teams
 * waiting for a match (1) and a player list (2), each with search and paging. Every tab posts a
 * Volley request tagged with TAG, and its response listener parses the JSON into a per-tab temp
 * list and posts a message to mHandler. The handler appends that page to the tab's backing list,
 * creates or refreshes the adapter on the shared list view and ends the refresh or loading dialog.
 * flushType picks the tab, keyWords carries the current search into later pages, and reason
 * carries error text from a listener to the FAIL branch.
 */
package com.misavo.basketball;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.refresh.library.PullToRefreshBase;
import com.ralleno.refresh.library.PullToRefreshListView;
import com.misavo.BaseApplication;
import com.misavo.adapter.Date2MatchAdapter;
import com.misavo.adapter.DateMatchAdapter;
import com.misavo.adapter.playerAreaAdapter;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.beans.Constants;
import com.misavo.beans.Date2MatchBean;
import com.misavo.beans.DateMatchBean;
import com.misavo.beans.PlayerAreaBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//约场以及约球
public class FragmentDate extends Fragment implements View.OnClickListener {

	/**
	 * Also used as the Volley request tag on every request built here, so cancelAll(TAG) on a tab
	 * switch drops any replies still pending for the tab being left.
	 */
	private static final String TAG = FragmentDate.class.getSimpleName();
	/**
	 * Handler message codes. Constants.HandleWhat.FAIL is used separately as the error message for all requests.
	 */
	private static final int MATCH_AREA = 11;
	private static final int WAIT_AREA = 12;
	private static final int PLAYER_AREA = 10;
	private EditText searchEt;
	private TextView playerArea;
	private TextView matchArea;
	private TextView waitArea;
	private PullToRefreshListView listView;
	private List<PlayerAreaBean> mlistDataPA = new ArrayList<PlayerAreaBean>();
	/**
	 * Holds only the latest page of players; a response listener replaces it and the PLAYER_AREA
	 * branch of mHandler appends it to mlistDataPA.
	 */
	private List<PlayerAreaBean> mlistDataPATemp;
	private playerAreaAdapter playerAdapter;
	/**
	 * Recorded on each refresh so the listener can tell a pull from the start (reload) from a pull
	 * from the end (load more).
	 */
	private PullToRefreshBase.Mode CurrentMode;
	private ArrayList<DateMatchBean> matches = new ArrayList<DateMatchBean>();
	/**
	 * Latest page for tab 0, written by matchAreaRequest's listener and read by the MATCH_AREA
	 * branch.
	 */
	private ArrayList<DateMatchBean> matchesTemp;
	private Date2MatchAdapter waitAreaAdapter;
	private DateMatchAdapter matchAdapter;
	private ArrayList<Date2MatchBean> waitAreaData = new ArrayList<Date2MatchBean>();
	/**
	 * Latest page for tab 1, written by waitAreaRequest's listener and read by the WAIT_AREA
	 * branch.
	 */
	private ArrayList<Date2MatchBean> waitAreaDataTemp;
	/**
	 * Read once in onCreateView from the "currentCityId" preference, defaulting to empty, and sent
	 * with every request except the player search.
	 */
	private String areaId;
	/**
	 * Error text shown by the FAIL branch; each failing listener sets it before posting the FAIL
	 * message.
	 */
	private String reason;
	private Dialog loadingDialog;
	private Button searchBtn;
	/**
	 * Used only by the first request in onCreateView; later requests pass 0 or the current list
	 * size as the offset.
	 */
	private int start = 0;
	/**
	 * Page size. Load-more sends start = size of the tab's list, so after two full pages of 5 the
	 * next request asks for start 10, limit 5.
	 */
	private int limit = 5;
	/**
	 * Decides which request a refresh or search sends and which list and adapter are cleared.
	 */
	private int flushType = 0; //0 梦想约场， 1 球队待约， 2 球员列表
	/** The keyword of the last search; load-more pages on tab 0 or 1 ask for it too, tab 2 has no more. */
	private String keyWords = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout, reads areaId, shows the loading dialog and requests the first page
		// of tab 0, the tab selected on entry; the MATCH_AREA or FAIL branch of mHandler dismisses
		// the dialog.
		View view = inflater.inflate(R.layout.fragment_date, container, false);
		findViews(view);
		areaId = PreferenceUtils.getPrefString(getActivity(), "currentCityId",
				"");
		loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "加载中...");
		loadingDialog.show();

		// 梦想约场
		HashMap<Object, Object> params_match = new HashMap<Object, Object>();
		params_match.put("start", start);
		params_match.put("limit", limit);
		// Tabs 0 and 1 both post to Constants.Urls.MATCH with IsMatch 0; tab 0 adds confirm 1, tab
		// 1 adds teamid 0, and each parses the reply into a different bean type.
		params_match.put("IsMatch", 0);
		params_match.put("confirm", 1);
		params_match.put("areaId", areaId);
		StringRequest matchAreaRequest = matchAreaRequest(params_match);
		BaseApplication.getInstance().addToRequestQueue(matchAreaRequest);
		return view;
	}

	private void findViews(View view) {
		matchArea = (TextView) view.findViewById(R.id.date_match_area);
		matchArea.setOnClickListener(this);
		waitArea = (TextView) view.findViewById(R.id.date_wait_area);
		waitArea.setOnClickListener(this);
		playerArea = (TextView) view.findViewById(R.id.date_player_area);
		playerArea.setOnClickListener(this);

		searchEt = (EditText) view.findViewById(R.id.fragment_date_input_et);
		searchBtn = (Button) view.findViewById(R.id.fragment_date_send_btn);
		searchBtn.setOnClickListener(this);

		listView = (PullToRefreshListView) view.findViewById(R.id.date_listView);
		// BOTH enables pulling from the start to reload and pulling from the end to load the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// The last-updated label shows the current date and time in abbreviated form.
				final int flags = DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL;
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), flags);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull from start: the search is dropped, the tab's list is emptied and the
				// adapter notified so old rows vanish at once, then page one is requested without
				// a keyword.
				if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
					keyWords = "";
					if (flushType == 0) {
						matches.clear();
						// The adapter is null until the tab's first non-empty page arrives, so the
						// notify is skipped then.
						if (matchAdapter != null)
							matchAdapter.notifyDataSetChanged();
						HashMap<Object, Object> params_match = new HashMap<Object, Object>();
						params_match.put("start", 0);
						params_match.put("limit", limit);
						params_match.put("IsMatch", 0);
						params_match.put("confirm", 1);
						params_match.put("areaId", areaId);
						StringRequest matchAreaRequest = matchAreaRequest(params_match);
						BaseApplication.getInstance().addToRequestQueue(matchAreaRequest);

					} else if (flushType == 1) {
						waitAreaData.clear();
						if (waitAreaAdapter != null)
							waitAreaAdapter.notifyDataSetChanged();
						HashMap<Object, Object> params_wait = new HashMap<Object, Object>();
						params_wait.put("start", 0);
						params_wait.put("limit", limit);
						params_wait.put("IsMatch", 0);
						params_wait.put("teamid", 0);
						params_wait.put("areaId", areaId);
						StringRequest waitAreaRequest = waitAreaRequest(params_wait);
						BaseApplication.getInstance().addToRequestQueue(waitAreaRequest);

					} else if (flushType == 2) {

						mlistDataPA.clear();
						if (playerAdapter != null)
							playerAdapter.notifyDataSetChanged();
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						params.put("start", 0);
						params.put("limit", limit);
						params.put("areaId", areaId);
						StringRequest playerAreaRequest = playerAreaRequest(params);
						BaseApplication.getInstance().addToRequestQueue(playerAreaRequest);
					}
				} else {
					if (flushType == 0) {
						HashMap<Object, Object> params_match = new HashMap<Object, Object>();
						params_match.put("start", matches.size());
						params_match.put("limit", limit);
						params_match.put("IsMatch", 0);
						params_match.put("Keywords", keyWords);
						params_match.put("confirm", 1);
						params_match.put("areaId", areaId);
						StringRequest matchAreaRequest = matchAreaRequest(params_match);
						BaseApplication.getInstance().addToRequestQueue(matchAreaRequest);
					} else if (flushType == 1) {
						HashMap<Object, Object> params_wait = new HashMap<Object, Object>();
						params_wait.put("start", waitAreaData.size());
						params_wait.put("limit", limit);
						params_wait.put("IsMatch", 0);
						params_wait.put("teamid", 0);
						params_wait.put("Keywords", keyWords);
						params_wait.put("areaId", areaId);
						StringRequest waitAreaRequest = waitAreaRequest(params_wait);
						BaseApplication.getInstance().addToRequestQueue(waitAreaRequest);

					} else if (flushType == 2 && !keyWords.isEmpty()) {
						// 搜索结果已全部显示，不再接附近的球员
						mlistDataPATemp = new ArrayList<PlayerAreaBean>();
						mHandler.obtainMessage(PLAYER_AREA).sendToTarget();
					} else if (flushType == 2) {
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						params.put("start", mlistDataPA.size());
						params.put("limit", limit);
						params.put("areaId", areaId);
						StringRequest playerAreaRequest = playerAreaRequest(params);
						BaseApplication.getInstance().addToRequestQueue(playerAreaRequest);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search button searches within the current tab; the player search sends only
		// "KeyWords" to PLAYER_SEARCH, with no offset, limit or areaId, while tabs 0 and 1 send
		// "Keywords" with paging and area.
		case R.id.fragment_date_send_btn:
			if (flushType == 2) {
				HashMap<Object, Object> paramsPlayerSearch = new HashMap<Object, Object>();
				// Stored so later pull-from-end on tab 2 knows a search is active and skips
				// loading nearby players.
				keyWords = searchEt.getText().toString();
				paramsPlayerSearch.put("KeyWords", keyWords);
				// The list is emptied before the request so the handler's append starts from zero
				// and its size check can re-attach the adapter.
				mlistDataPA.clear();
				if (playerAdapter != null)
					playerAdapter.notifyDataSetChanged();
				StringRequest playerSearchRequest = playerSearchRequest(paramsPlayerSearch);
				BaseApplication.getInstance().addToRequestQueue(playerSearchRequest);
			} else if(flushType == 0){
				// 搜索梦想约场
				HashMap<Object, Object> params_match = new HashMap<Object, Object>();
				params_match.put("start", 0);
				params_match.put("limit", limit);
				params_match.put("IsMatch", 0);
				keyWords = searchEt.getText().toString();
				params_match.put("Keywords", keyWords);
				params_match.put("confirm", 1);
				params_match.put("areaId", areaId);
				matches.clear();
				if (matchAdapter != null)
					matchAdapter.notifyDataSetChanged();
				StringRequest matchAreaRequest = matchAreaRequest(params_match);
				BaseApplication.getInstance().addToRequestQueue(matchAreaRequest);
			} else if(flushType == 1) {
				// 搜索球队待约
				HashMap<Object, Object> params_wait = new HashMap<Object, Object>();
				params_wait.put("start", 0);
				params_wait.put("limit", limit);
				params_wait.put("IsMatch", 0);
				params_wait.put("teamid", 0);
				keyWords = searchEt.getText().toString();
				params_wait.put("Keywords", keyWords);
				params_wait.put("areaId", areaId);
				waitAreaData.clear();
				if (waitAreaAdapter != null)
					waitAreaAdapter.notifyDataSetChanged();
				StringRequest waitAreaRequest = waitAreaRequest(params_wait);
				BaseApplication.getInstance().addToRequestQueue(waitAreaRequest);
			}
			break;
		case R.id.date_match_area:
			flushType = 0;
			// 上一个标签还没到的应答作废，免得落进这个标签的列表
			BaseApplication.getInstance().getRequestQueue().cancelAll(TAG);
			mlistDataPA.clear();
			waitAreaData.clear();
			matches.clear();
			// A null adapter makes the handler build a new adapter for this tab and install it on
			// the shared list view; meanwhile the previous tab's adapter, whose list was just
			// emptied, is taken off it. The item click listener is cleared because the previous
			// tab's listener indexes a different list. This tab sets no new listener.
			matchAdapter = null;
			keyWords = "";
			listView.setAdapter(null);
			listView.setOnItemClickListener(null);
			loadingDialog.show();
			HashMap<Object, Object> params_match = new HashMap<Object, Object>();
			params_match.put("start", 0);
			params_match.put("limit", limit);
			params_match.put("IsMatch", 0);
			params_match.put("confirm", 1);
			params_match.put("areaId", areaId);
			StringRequest matchAreaRequest = matchAreaRequest(params_match);
			BaseApplication.getInstance().addToRequestQueue(matchAreaRequest);
			// The chosen tab is drawn white with orange text, the other two orange with gray text;
			// the other two tab cases do the same for their own tab.
			matchArea.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
			matchArea.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
			waitArea.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			waitArea.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			playerArea.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			playerArea.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			break;
		case R.id.date_wait_area:
			// Same reset as tab 0: stale replies cancelled, all three lists emptied, this tab's
			// adapter dropped and page one requested.
			flushType = 1;
			// 上一个标签还没到的应答作废，免得落进这个标签的列表
			BaseApplication.getInstance().getRequestQueue().cancelAll(TAG);
			mlistDataPA.clear();
			waitAreaData.clear();
			matches.clear();
			waitAreaAdapter = null;
			keyWords = "";
			listView.setAdapter(null);
			listView.setOnItemClickListener(null);
			loadingDialog.show();
			HashMap<Object, Object> params_wait = new HashMap<Object, Object>();
			params_wait.put("start", 0);
			params_wait.put("limit", limit);
			params_wait.put("IsMatch", 0);
			params_wait.put("teamid", 0);
			params_wait.put("areaId", areaId);
			StringRequest waitAreaRequest = waitAreaRequest(params_wait);
			BaseApplication.getInstance().addToRequestQueue(waitAreaRequest);
			waitArea.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
			waitArea.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
			matchArea.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			matchArea.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			playerArea.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			playerArea.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			break;
		case R.id.date_player_area:
			// Same reset for the player tab; its first page comes from PLAYER_AREA, not from a
			// search.
			flushType = 2;
			// 上一个标签还没到的应答作废，免得落进这个标签的列表
			BaseApplication.getInstance().getRequestQueue().cancelAll(TAG);
			mlistDataPA.clear();
			waitAreaData.clear();
			matches.clear();
			playerAdapter = null;
			keyWords = "";
			listView.setAdapter(null);
			listView.setOnItemClickListener(null);
			loadingDialog.show();
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("start", 0);
			params.put("limit", limit);
			params.put("areaId", areaId);
			StringRequest playerAreaRequest = playerAreaRequest(params);
			BaseApplication.getInstance().addToRequestQueue(playerAreaRequest);
			playerArea.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
			playerArea.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
			waitArea.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			waitArea.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			matchArea.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			matchArea.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			break;
		}
	}
	/**
	 * Builds the player-list request. The body is "param=" followed by the JSON of params, sent
	 * as-is through getBody, while the other three requests wrap the JSON with
	 * HttpUtils.formParam. On success > 0 the "arrays" value is parsed by Gson into a new
	 * PlayerAreaBean list that replaces mlistDataPATemp.
	 */
	private StringRequest playerAreaRequest(HashMap<Object, Object> params) {
		final String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.PLAYER_AREA, new Response.Listener<String>() {
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					int success = resultObj.getInt("success");
					if (success > 0) {
						if (mlistDataPATemp == null) {
							mlistDataPATemp = new ArrayList<PlayerAreaBean>();
						}
						// Only the old list object is emptied here; the Gson result assigned below
						// becomes the new temp list.
						mlistDataPATemp.clear();
						String stringList = resultObj.getString("arrays");
						Gson gson = new Gson();
						Type focusType = new TypeToken<List<PlayerAreaBean>>() {}.getType();
						mlistDataPATemp = gson.fromJson(stringList,focusType);
						mHandler.obtainMessage(PLAYER_AREA).sendToTarget();
					} else {
						reason = resultObj.getString("reason");
						// reason is a shared field written before the FAIL message is posted. The
						// handler reads it to show the toast. A missing "success", "reason" or
						// array key throws JSONException, which falls back to the generic message.
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					reason = "数据请求异常，请稍后再试";
					mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {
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
		// The tag ties the request to cancelAll(TAG) in the tab handlers.
		request.setTag(TAG);
		return request;
	}
	/**
	 * Builds the player search request. Its reply uses the same "arrays" key and the same
	 * PLAYER_AREA message as the player list, so search results fill mlistDataPA and reuse
	 * playerAdapter.
	 */
	private StringRequest playerSearchRequest(HashMap<Object, Object> params) {
		final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		CommonUtils.LD(TAG, upParams);
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.PLAYER_SEARCH, new Response.Listener<String>() {
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					int success = resultObj.getInt("success");
					if (success > 0) {
						// Only the text box is cleared on success; keyWords keeps the search so
						// later load-more on tab 2 stays disabled.
						searchEt.setText("");
						if (mlistDataPATemp == null) {
							mlistDataPATemp = new ArrayList<PlayerAreaBean>();
						}
						mlistDataPATemp.clear();
						String stringList = resultObj.getString("arrays");
						Gson gson = new Gson();
						Type focusType = new TypeToken<List<PlayerAreaBean>>() {}.getType();
						mlistDataPATemp = gson.fromJson(stringList,focusType);
						mHandler.obtainMessage(PLAYER_AREA).sendToTarget();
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
		request.setTag(TAG);
		return request;
	}
	/**
	 * Builds the request for tab 1. It posts to the same URL as matchAreaRequest but parses the
	 * "match" array into Date2MatchBean and posts WAIT_AREA.
	 */
	private StringRequest waitAreaRequest(HashMap<Object, Object> params) {
		final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		CommonUtils.LD(TAG, upParams);
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.MATCH, new Response.Listener<String>() {
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					int success = resultObj.getInt("success");
					if (success > 0) {
						searchEt.setText("");
						if (waitAreaDataTemp == null) {
							waitAreaDataTemp = new ArrayList<Date2MatchBean>();
						}
						waitAreaDataTemp.clear();
						String stringList = resultObj.getString("match");
						Gson gson = new Gson();
						Type focusType = new TypeToken<List<Date2MatchBean>>() {}.getType();
						waitAreaDataTemp = gson.fromJson(stringList,focusType);
						mHandler.obtainMessage(WAIT_AREA).sendToTarget();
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
		request.setTag(TAG);
		return request;
	}
	/**
	 * Builds the request for tab 0: it parses the "match" array into DateMatchBean, stores it in
	 * matchesTemp and posts MATCH_AREA. Failures set reason and post FAIL.
	 */
	private StringRequest matchAreaRequest(HashMap<Object, Object> params) {
		final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		CommonUtils.LD(TAG, upParams);
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.MATCH, new Response.Listener<String>() {
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					int success = resultObj.getInt("success");
					if (success > 0) {
						searchEt.setText("");
						if (matchesTemp == null) {
							matchesTemp = new ArrayList<DateMatchBean>();
						}
						matchesTemp.clear();
						String stringList = resultObj.getString("match");
						Gson gson = new Gson();
						Type focusType = new TypeToken<List<DateMatchBean>>() {}.getType();
						matchesTemp = gson.fromJson(stringList,focusType);
						mHandler.obtainMessage(MATCH_AREA).sendToTarget();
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
		request.setTag(TAG);
		return request;
	}

	/**
	 * All list and view changes happen here, on the looper the handler was created with, so
	 * listeners only fill temp lists and post a message code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return; // 页面已离开它的 activity，没有可显示的界面
			switch (msg.what) {
			case PLAYER_AREA:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// A non-empty page is appended. The first time, an adapter is created over
				// mlistDataPA and installed with a click listener that opens the tapped player's
				// details.
				if (mlistDataPATemp.size() > 0) { //有数据
					mlistDataPA.addAll(mlistDataPATemp);
					if (playerAdapter == null) {//第一次
						playerAdapter = new playerAreaAdapter(getActivity(),mlistDataPA);
						listView.setAdapter(playerAdapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
								Intent i = new Intent(getActivity(),ActivityTeamsMemberInfo.class);
								// The list view's position is one higher than the row's index in
								// mlistDataPA, so position 1 maps to element 0.
								i.putExtra("userId",mlistDataPA.get(position-1).getId());
								startActivity(i);
							}
						});
					} else {
						// Equal sizes mean the list was empty before this append, as after a
						// reload or search. The adapter may have been taken off the view by the
						// empty-page case while playerAdapter was kept. For example, an empty
						// search, then a search returning 3 rows, gives 3 == 3 and re-attaches it.
						if (mlistDataPA.size() == mlistDataPATemp.size()) //列表原为空，适配器已被移除
							listView.setAdapter(playerAdapter);
						playerAdapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
				} else { //无数据了,结束刷新
					listView.onRefreshComplete();
					CommUtils.showToast(getActivity(), "已加载所有数据!");
					if (mlistDataPA.size() == 0) {
						listView.setAdapter(null);
					}
				}
				break;
			case MATCH_AREA:
				// Tab 0 appends the page the same way but sets no item click listener, and it
				// dismisses the loading dialog only after the list is updated.
				if (matchesTemp.size() > 0) {
					matches.addAll(matchesTemp);
					if (matchAdapter == null) {
						matchAdapter = new DateMatchAdapter(getActivity(),matches);
						listView.setAdapter(matchAdapter);
					} else {
						matchAdapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
				} else { //无数据了,结束刷新
					listView.onRefreshComplete();
					CommUtils.showToast(getActivity(), "已加载所有数据!");
					if (matches.size() == 0) {
						listView.setAdapter(null);
						// Clearing the field makes the next non-empty page take the create branch
						// and install a fresh adapter.
						matchAdapter = null;
					}
				}
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			case WAIT_AREA:
				if (waitAreaDataTemp.size() > 0) {
					waitAreaData.addAll(waitAreaDataTemp);

					// The first non-empty page creates the tab 1 adapter over waitAreaData and
					// installs a click listener.
					if (waitAreaAdapter == null) {//第一次
						waitAreaAdapter = new Date2MatchAdapter(getActivity(),waitAreaData);
						listView.setAdapter(waitAreaAdapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								PreferenceUtils.setPrefBoolean(getActivity(),Constants.Info.IsOtherTeamsKey, true);
								// The tapped row's getTeamOneId is stored under TeamId_key and
								// IsOtherTeamsKey is set true before ActivityMyTeam starts; the
								// row index is position minus one, as in the player tab.
								PreferenceUtils.setPrefInt(getActivity(),Constants.Info.TeamId_key, waitAreaData.get(position-1).getTeamOneId());
								Intent intent = new Intent(getActivity(),ActivityMyTeam.class);
								startActivity(intent);
							}
						});
					} else {
						waitAreaAdapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
				} else { // 无数据了
					listView.onRefreshComplete();
					CommUtils.showToast(getActivity(), "已加载所有数据!");
					if (waitAreaData.size() == 0) {
						listView.setAdapter(null);
						// As in tab 0, the null field makes the next non-empty page build and
						// install a new adapter.
						waitAreaAdapter = null;
					}
				}
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			// Any request failure lands here: the dialog and pull indicator are stopped and the
			// reason saved by the listener is shown; the tab's list is left as it was.
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				listView.onRefreshComplete();
				CommUtils.showToast(getActivity(), reason);
				break;
			}
		}
	};
}
