/*
 * Shows the current team's match messages in a pull-to-refresh list. Both getData and a pull from
 * the top read user id, token and team id from preferences and post them through
 * matchMessagesRequest. The Volley callbacks store either the parsed list or a failure reason in
 * fields, then post a code to mHandler. mHandler dismisses the loading dialog and then rebuilds
 * the adapter, shows a toast, or, for codes 90 to 92, fetches again. onCreateView must run before
 * getData because it creates loadingDialog and listView.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.refresh.library.PullToRefreshBase;
import com.ralleno.refresh.library.PullToRefreshListView;
import com.misavo.BaseApplication;
import com.misavo.adapter.MatchMessagesAdapter;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.MatchMessagesBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 队伍消息
 */
public class FragmentMatchMessages extends Fragment {

    /**
     * Serves as the log tag and as the request tag, so onDestroy can cancel exactly the requests
     * built in matchMessagesRequest.
     */
    private final static String TAG = FragmentMatchMessages.class.getSimpleName();

    private PullToRefreshListView listView;
    private MatchMessagesAdapter mMatchMessagesAdapter = null;
    private Dialog loadingDialog;
    private static final int CONFIRM_SCORE_SUCCESS = 90;
    private static final int CONFIRM_MATCH_SUCCESS = 91;
    private static final int DELETE_SUCCESS = 92;
    /**
     * Each successful response replaces this with the Gson result rather than filling it in place;
     * onCreate starts it as an empty list so the refresh listener's clear() works before any
     * response.
     */
    private List<MatchMessagesBean> mListData;
    /**
     * Set from the pull gesture; only PULL_FROM_START leads to a reload.
     */
    private PullToRefreshBase.Mode CurrentMode;
    /**
     * Written by the response callbacks just before FAIL is posted and read by the handler for the
     * toast, so only the latest failure text is kept.
     */
    private String reason;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) return; // 页面已离开它的 activity（如列表适配器的请求晚到），没有可显示的界面
            // Codes 90, 91 and 92 reload the list, and 93, 94 and 95 toast the String in msg.obj;
            // none of these is posted from within this class, which hands mHandler and
            // loadingDialog to the adapter.
            switch (msg.what) {
                case Constants.HandleWhat.SUCCESS:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // A fresh adapter is built on each success because mListData now refers to a
                    // new list from Gson; the adapter also receives this handler and the dialog.
                    mMatchMessagesAdapter = new MatchMessagesAdapter(getActivity(), mListData, mHandler, loadingDialog);
                    listView.setAdapter(mMatchMessagesAdapter);
                    // Stops the pull indicator for a user pull; the same message also ends loads
                    // started by getData.
                    listView.onRefreshComplete();
                    break;
                case Constants.HandleWhat.FAIL:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommUtils.showToast(getActivity(), reason);
                    listView.onRefreshComplete();
                    break;
                case CONFIRM_SCORE_SUCCESS:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Reloads after the action: getData shows the dialog again and issues a new
                    // request that ends in SUCCESS or FAIL.
                    getData();
                    break;
                case 93:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // msg.obj must hold a String, otherwise the cast throws.
                    CommUtils.showToast(getActivity(), (String) msg.obj);
                    break;
                case CONFIRM_MATCH_SUCCESS:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    getData();
                    break;
                case 94:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommUtils.showToast(getActivity(), (String) msg.obj);
                    break;
                case DELETE_SUCCESS:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    getData();
                    break;
                case 95:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommUtils.showToast(getActivity(), (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so the refresh listener can clear it even before the
        // first response.
        mListData = new ArrayList<MatchMessagesBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fagment_match_messages, null);

        listView = (PullToRefreshListView) view.findViewById(R.id.fragment_match_messages_listView);
        // getData and every handler branch assume this dialog already exists; that holds because
        // onCreateView runs before onResume.
        loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "加载中...");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                CurrentMode = refreshView.getCurrentMode();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Only a pull from the top reloads; for any other mode the listener only updates
                // the last-updated label.
                if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                    // The rows are emptied and the adapter notified before the request, so the
                    // list is blank until the response arrives; this path shows no loading dialog,
                    // and the pull header stands in for it.
                    mListData.clear();
                    if (mMatchMessagesAdapter != null) {
                        mMatchMessagesAdapter.notifyDataSetChanged();
                    }
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    // Missing preferences fall back to -1 for the ids and the literal string
                    // "null" for the token, and those values are sent as they are.
                    int userId = PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1);
                    String token = PreferenceUtils.getPrefString(getActivity(), Constants.Info.Token_key, "null");
                    int teamId = PreferenceUtils.getPrefInt(getActivity(), Constants.Info.TeamId_key, -1);
                    params.put("UserId", userId);
                    params.put("Token", token);
                    params.put("TeamId", teamId);
                    StringRequest matchMessagesRequest = matchMessagesRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(matchMessagesRequest);
                }
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment resumes, so returning to it always reloads the messages.
        getData();
    }

    /**
     * The dialog shown here is dismissed only by the handler, when SUCCESS, FAIL or one of the
     * other codes arrives.
     */
    public void getData() {
        loadingDialog.show();
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        int userId = PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1);
        String token = PreferenceUtils.getPrefString(getActivity(), Constants.Info.Token_key, "null");
        int teamId = PreferenceUtils.getPrefInt(getActivity(), Constants.Info.TeamId_key, -1);
        params.put("UserId", userId);
        params.put("Token", token);
        params.put("TeamId", teamId);
        StringRequest matchMessagesRequest = matchMessagesRequest(params);
        BaseApplication.getInstance().addToRequestQueue(matchMessagesRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every queued or running request tagged with TAG, so no response for this fragment
        // is delivered after it is destroyed.
        BaseApplication.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * 请求比赛消息数据
     */
    private StringRequest matchMessagesRequest(final HashMap<Object, Object> params) {
        // Builds a body such as param={"UserId":12,"Token":"abc","TeamId":3} from the map; the key
        // order follows the map and is not fixed.
        String upParams = "param=" + new JSONObject(params).toString();

        StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.TEAM_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG + "msg", response);
                        JSONObject resultObj;
                        try {
                            resultObj = new JSONObject(response);
                            // A missing success or match key throws JSONException and takes the
                            // same path as an unparsable body, with the generic reason.
                            if (resultObj.getInt("success") > 0) {
                                // 成功
                                String stringList = resultObj.getString("match");
                                Gson gson = new Gson();
                                Type focusType = new TypeToken<List<MatchMessagesBean>>() {
                                }.getType();
                                // Reassigns the field to the parsed list; the handler uses it only
                                // once the SUCCESS message is processed.
                                mListData = gson.fromJson(stringList, focusType);
                                mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
                            } else {
                                // The server's own reason text is what the FAIL branch shows.
                                reason = resultObj.getString("reason");
                                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reason = "数据请求异常，请稍后再试";
                            mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors from Volley end in the same FAIL message as a
                        // parse error.
                        Log.e(TAG, error.getMessage(), error);
                        reason = "数据请求异常，请稍后再试";
                        mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // Returns the body built once when the request was created, every time the request
                // is sent.
                return upParams.getBytes();
            }
        };
        // Tagged so that onDestroy can cancel it.
        request.setTag(TAG);
        return request;
    }
}
