/*
 * Shows a paged list of cups fetched from the server, with pull-to-refresh at both ends. onCreate
 * shows the loading dialog and queues a POST for the first page. Pulling down clears the list and
 * fetches from offset 0. Pulling up requests the next page, starting at the number of cups already
 * shown. matchesRequest parses each reply into matchesTemp, or sets reason, then posts SUCCESS or
 * FAIL to mHandler, which appends the page, rebuilds the adapter and ends the refresh; tapping a
 * row opens ActivityMatchDetailTV with that cup.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.refresh.library.PullToRefreshBase;
import com.ralleno.refresh.library.PullToRefreshListView;
import com.misavo.BaseApplication;
import com.misavo.adapter.MatchAdapter;
import com.misavo.beans.CupListBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有赛事List
 *
 */
public class ActivityMatchesMore extends Activity {
    private static final String TAG = ActivityMatchesMore.class.getSimpleName();
    private Dialog loadingDialog;

    private PullToRefreshListView mListView;
    private PullToRefreshBase.Mode CurrentMode;

    private LinearLayout back;
    private TextView titleCenterTV;
    private TextView titleRightTV;

    /**
     * Every cup shown so far, in server order; its size is the offset for loading more.
     */
    private ArrayList<CupListBean> matches = new ArrayList<CupListBean>();
    /**
     * Holds only the latest parsed page until mHandler appends it to matches; replaced by a new
     * list on each non-empty reply.
     */
    private ArrayList<CupListBean> matchesTemp = new ArrayList<CupListBean>();

    private MatchAdapter matchAdapter = null;
    /**
     * start is read only by the first request in onCreate; reloads send 0 and load-more sends
     * matches.size(), while limit fixes every page at 10 rows.
     */
    private int start = 0, limit = 10;

    /**
     * Failure text set by the request callbacks right before a FAIL message, then shown as a toast
     * by mHandler.
     */
    private String reason;

    /**
     * Message SUCCESS means a page was parsed into matchesTemp. FAIL means the request failed
     * and reason holds the text to show.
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

                    // No rows in the page means nothing lies past the requested offset, so the
                    // list is left as it is and the user is told all data is loaded.
                    if (matchesTemp.size() > 0) {
                        matches.addAll(matchesTemp);
                        // A new adapter over the full matches list replaces the old one on each
                        // page, and the click listener is set again.
                        matchAdapter = new MatchAdapter(ActivityMatchesMore.this, matches);
                        mListView.setAdapter(matchAdapter);

                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent currentCupIntent = new Intent(ActivityMatchesMore.this, ActivityMatchDetailTV.class);
                                Bundle bundle = new Bundle();
                                // Positions from this list run one ahead of matches, so position 1
                                // opens matches.get(0).
                                bundle.putSerializable("CupListBean", matches.get(position-1));
                                currentCupIntent.putExtras(bundle);
                                startActivity(currentCupIntent);
                            }
                        });
                    } else {//没有请求到数据
                        CommUtils.showToast(ActivityMatchesMore.this, "已加载所有数据!");
                    }
                    // Ends the pull animation whether the page had rows or not, so the list leaves
                    // its refreshing state.
                    mListView.onRefreshComplete();

                    break;
                case Constants.HandleWhat.FAIL:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // On failure matches keeps its rows; the reason set by the callback is shown
                    // and the refresh is ended.
                    CommUtils.showToast(ActivityMatchesMore.this, reason);
                    mListView.onRefreshComplete();

                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        setContentView(R.layout.activity_matches_more);

        loadingDialog = LoadingDialog.createLoadingDialog(ActivityMatchesMore.this, "加载中...");

        InitTopOperate();

        mListView = (PullToRefreshListView) findViewById(R.id.activity_matches_more_match_list);
        // BOTH enables reload from the top and load-more from the bottom; the current mode picks
        // which request onRefresh sends.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Current time, abbreviated, becomes the last-updated label in the pull header.
                String label = DateUtils.formatDateTime(ActivityMatchesMore.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |  //显示时间和日期
                                DateUtils.FORMAT_ABBREV_ALL);                       //强制使用缩写格式
                //更新显示的label
                CurrentMode = refreshView.getCurrentMode();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // compareTo equal to 0 means the pull came from the start, so the list is reloaded
                // from offset 0; any other mode loads more.
                if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                    // Emptying the list and notifying the adapter before the request clears the
                    // screen at once; the reply fills matches from scratch.
                    matches.clear();
                    if (matchAdapter != null) matchAdapter.notifyDataSetChanged();
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    params.put("start", 0);
                    params.put("limit", limit);
                    // The area is read from the currentCityId preference, or sent as an empty
                    // string if it was never stored.
                    String areaId = PreferenceUtils.getPrefString(
                            ActivityMatchesMore.this, "currentCityId", "");
                    params.put("areaId", areaId);
                    StringRequest matchesRequest = matchesRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(matchesRequest);

                } else {
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    // Loading more continues after the rows already held: with 10 cups shown, this
                    // asks for rows starting at 10.
                    params.put("start", matches.size());
                    params.put("limit", limit);
                    String areaId = PreferenceUtils.getPrefString(
                            ActivityMatchesMore.this, "currentCityId", "");
                    params.put("areaId", areaId);
                    StringRequest matchesRequest = matchesRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(matchesRequest);
                }
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        //获取所有赛事
        loadingDialog.show();
        // The first page is sent with start 0 and limit 10 while the loading dialog is shown;
        // mHandler dismisses it on either outcome.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("start", start);
        params.put("limit", limit);
        String areaId = PreferenceUtils.getPrefString(this, "currentCityId", "");
        params.put("areaId", areaId);
        StringRequest matchesRequest = matchesRequest(params);
        BaseApplication.getInstance().addToRequestQueue(matchesRequest);
    }

    /**
     * Sets up the title bar: back finishes the activity, the center shows the title, and the right
     * text is made invisible while keeping its layout space.
     */
    private void InitTopOperate() {
        back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
        titleCenterTV.setText("所有杯赛");
        titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
        titleRightTV.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取通用的杯赛列表
     */
    private StringRequest matchesRequest(HashMap<Object, Object> params) {
        // The whole parameter map is sent as JSON in one form field named param.
        String upParams = "param=" + new JSONObject(params).toString();
        CommonUtils.LD(TAG, upParams);
        StringRequest matchesRequest = new StringRequest(StringRequest.Method.POST, Constants.Urls.PEISAI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            // A positive success value means the cup list is under cupimg;
                            // otherwise the server's reason text is shown.
                            int success = resultObj.getInt("success");
                            if (success > 0) {

                                String strList = resultObj.getString("cupimg");
                                Gson gson = new Gson();
                                Type cupsType = new TypeToken<List<CupListBean>>() {
                                }.getType();
                                // An empty cupimg string is treated as a failure with a no-data
                                // message rather than as an empty page.
                                if (!StringUtil.isEmpty(strList)) {
                                    matchesTemp.clear();
                                    // Gson builds a new list of CupListBean from the JSON array
                                    // text, replacing the temporary list after it is cleared.
                                    matchesTemp = gson.fromJson(strList, cupsType);
                                    mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
                                } else {
                                    reason = "暂时木有数据";
                                    mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                                }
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
                // Volley network or HTTP errors follow the same FAIL path as an unusable reply.
                Log.e(TAG, error.getMessage(), error);
                reason = "数据请求异常，请稍后再试";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
            }
        }) {
            @Override
            public byte[] getBody() {
                // Sends the prebuilt param string as the raw POST body, encoded with the platform
                // default charset.
                return upParams.getBytes();
            }
        };
        return matchesRequest;
    }
}
