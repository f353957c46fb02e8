/*
 * Shows a paged list of live matches fetched from the server, with pull-to-refresh at both ends of
 * the list. onCreate shows the loading dialog and queues a POST for the first ten rows. Pulling
 * down clears the list and fetches again from offset 0. Pulling up asks for the next ten rows,
 * starting at the current list size. allLivesRequest parses each reply into allLivesTemp, or puts
 * a failure text in reason, then posts SUCCESS or FAIL to mHandler, which appends the page,
 * rebuilds the adapter and ends the refresh; tapping a row opens ActivityCurrentTV with that
 * match.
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
import com.misavo.adapter.MatchDuringAdapter;
import com.misavo.beans.AllLiveBean;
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
 * 正在直播的比赛
 *
 */
public class ActivityMatchDuringTV extends Activity {

    private static final String TAG = ActivityMatchDuringTV.class.getSimpleName();
    private Dialog loadingDialog;
    private LinearLayout back;
    private TextView titleCenterTV;
    private TextView titleRightTV;
    private PullToRefreshListView mListView;
    private PullToRefreshBase.Mode CurrentMode;
    /**
     * Every match shown so far, in the order the server returned them; its size is the offset sent
     * when loading the next page.
     */
    private ArrayList<AllLiveBean> allLives = new ArrayList<AllLiveBean>();
    /**
     * Holds only the latest parsed page until mHandler appends it to allLives; it is replaced by a
     * new list on each non-empty reply.
     */
    private ArrayList<AllLiveBean> allLivesTemp = new ArrayList<AllLiveBean>();
    private MatchDuringAdapter tvAdapter;

    /**
     * Failure text written by the request callbacks just before a FAIL message is sent; mHandler
     * shows it as a toast.
     */
    private String reason;

    /**
     * Message SUCCESS means a page was parsed into allLivesTemp. FAIL means the request failed
     * and reason holds the text to show. Both cases close the dialog and end the refresh.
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

                    // An empty page means the server returned nothing past the requested offset,
                    // so nothing is appended and the user is told all data is loaded.
                    if (allLivesTemp.size() > 0) {
                        allLives.addAll(allLivesTemp);
                        // The adapter is rebuilt over the whole allLives list on every page
                        // instead of being notified, and the click listener is attached again with
                        // it.
                        tvAdapter = new MatchDuringAdapter(ActivityMatchDuringTV.this, allLives);
                        mListView.setAdapter(tvAdapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Intent intent = new Intent(ActivityMatchDuringTV.this, ActivityCurrentTV.class);
                                Bundle bundle = new Bundle();
                                // Row positions from this list run one ahead of allLives, so
                                // tapping position 1 opens allLives.get(0).
                                bundle.putSerializable("AllLiveBean", allLives.get(position - 1));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    } else {//没有请求到数据
                        CommUtils.showToast(ActivityMatchDuringTV.this, "已加载所有数据!");
                    }
                    // Ends the pull animation after a page arrives, whether or not it had rows;
                    // without this the list stays in its refreshing state.
                    mListView.onRefreshComplete();
                    break;
                case Constants.HandleWhat.FAIL:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // A failed page leaves allLives unchanged; only the refresh state is ended and
                    // reason is shown.
                    mListView.onRefreshComplete();

                    CommUtils.showToast(ActivityMatchDuringTV.this, reason);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        setContentView(R.layout.activity_match_during_tv);

        loadingDialog = LoadingDialog.createLoadingDialog(ActivityMatchDuringTV.this, "加载中...");

        InitTopOperate();

        mListView = (PullToRefreshListView) findViewById(R.id.activity_during_tv_list);
        // BOTH allows pulling from the top to reload and from the bottom to load more; onRefresh
        // tells the two apart by the current mode.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formats the current time as an abbreviated date and time, shown as the
                // last-updated label of the pull header.
                String label = DateUtils.formatDateTime(ActivityMatchDuringTV.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |  //显示时间和日期
                                DateUtils.FORMAT_ABBREV_ALL);                       //强制使用缩写格式
                //更新显示的label
                CurrentMode = refreshView.getCurrentMode();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // compareTo returning 0 means the mode is exactly PULL_FROM_START, the reload
                // case; any other mode is treated as loading more.
                if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                    // Clears and notifies before the request is sent so old rows vanish at once
                    // and the reply refills allLives from empty.
                    allLives.clear();
                    if (tvAdapter != null) tvAdapter.notifyDataSetChanged();
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                        params.put("start", 0);

                    params.put("limit", 10);

                    params.put("IsMatch", 1);

                    params.put("CupId", 0);

                    // The area comes from the stored preference currentCityId and is sent as an
                    // empty string when none is saved.
                    String areaId = PreferenceUtils.getPrefString(
                            ActivityMatchDuringTV.this, "currentCityId", "");
                    params.put("areaId", areaId);
                    StringRequest allLivesRequest = allLivesRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(allLivesRequest);
                } else {
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                        // The offset is the number of rows already shown: with 20 rows loaded, the
                        // request asks for the 10 rows starting at 20.
                        params.put("start", allLives.size());

                    params.put("limit", 10);

                    params.put("IsMatch", 1);

                    params.put("CupId", 0);

                    String areaId = PreferenceUtils.getPrefString(
                            ActivityMatchDuringTV.this, "currentCityId", "");
                    params.put("areaId", areaId);
                    StringRequest allLivesRequest = allLivesRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(allLivesRequest);
                }
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        //获取直播中的赛事
        loadingDialog.show();
        // First page uses the same fields as a reload, with offset 0 and page size 10, sent while
        // the loading dialog covers the screen.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("start", 0);

        params.put("limit", 10);

        params.put("IsMatch", 1);

        params.put("CupId", 0);

        String areaId = PreferenceUtils.getPrefString(this, "currentCityId", "");
        params.put("areaId", areaId);
        StringRequest allLivesRequest = allLivesRequest(params);
        BaseApplication.getInstance().addToRequestQueue(allLivesRequest);
    }

    /**
     * Wires the title bar: the back area finishes this activity, the center shows the screen
     * title, and the right text is hidden but keeps its space.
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
        titleCenterTV.setText("赛事直播");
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
     * 获取所有的直播中的赛事列表
     */
    private StringRequest allLivesRequest(HashMap<Object, Object> params) {
        // The body is a single form field named param whose value is the parameter map written as
        // JSON text.
        String upParams = "param=" + new JSONObject(params).toString();
        CommonUtils.LD(TAG, upParams);
        StringRequest allLivesRequest = new StringRequest(StringRequest.Method.POST, Constants.Urls.MATCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            // A positive success flag means the list is under match; otherwise the
                            // server's reason field becomes the toast text.
                            int success = resultObj.getInt("success");
                            if (success > 0) {
                                String strList = resultObj.getString("match");
                                Gson gson = new Gson();
                                Type livesType = new TypeToken<List<AllLiveBean>>() {
                                }.getType();
                                // An empty match string is reported as a failure with a no-data
                                // message, not as an empty page.
                                if (!StringUtil.isEmpty(strList)) {
                                    allLivesTemp.clear();
                                    // Gson turns the JSON array text into a new list of
                                    // AllLiveBean; the previous temporary list is cleared and then
                                    // replaced by it.
                                    allLivesTemp = gson.fromJson(strList, livesType);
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
                // Network and HTTP errors reported by Volley take the same FAIL path as a bad
                // reply.
                Log.e(TAG, error.getMessage(), error);
                reason = "数据请求异常，请稍后再试";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
            }
        }) {
            @Override
            public byte[] getBody() {
                // Overrides Volley's body so the prebuilt param string is sent unchanged, encoded
                // with the platform default charset.
                return upParams.getBytes();
            }
        };
        return allLivesRequest;
    }

}
