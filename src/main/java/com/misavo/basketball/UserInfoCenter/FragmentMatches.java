/*
 * Lists the current team's matches and opens ActivityEditScore for a tapped row. getData runs each
 * time onCreateView builds the view, and a pull from the top does the same work: both post user
 * id, token and team id from preferences through myMatchesRequest. The Volley callbacks set
 * mListData or reason and post SUCCESS or FAIL to mHandler. The handler dismisses the loading
 * dialog, then either installs a new adapter with a click listener or toasts the reason. onDestroy
 * cancels pending requests by TAG.
 */
package com.misavo.basketball.UserInfoCenter;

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
import com.misavo.adapter.MatchMatchesAdapter;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.MatchMatchesBean;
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
 * 比赛
 */
public class FragmentMatches extends Fragment {

    /**
     * Serves as both the log tag and the request tag; onDestroy cancels by it.
     */
    private final static String TAG = FragmentMatches.class.getSimpleName();

    private PullToRefreshListView listView;
    private MatchMatchesAdapter mMatchMatchesAdapter = null;
    private Dialog loadingDialog;
    /**
     * Each success replaces this with the Gson result; the click listener reads it at click time,
     * so it indexes the list the current adapter was built from.
     */
    private List<MatchMatchesBean> mListData;

    /**
     * Set from the pull gesture; only PULL_FROM_START leads to a reload.
     */
    private PullToRefreshBase.Mode CurrentMode;
    /**
     * Written by the callbacks just before FAIL is posted and read by the handler for the toast.
     */
    private String reason;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only SUCCESS and FAIL are handled here; any other code is ignored.
            switch (msg.what) {
                case Constants.HandleWhat.SUCCESS:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // A new adapter is built per success because mListData now refers to a fresh
                    // list.
                    mMatchMatchesAdapter = new MatchMatchesAdapter(getActivity(), mListData);
                    listView.setAdapter(mMatchMatchesAdapter);
                    // The listener is set again on every success, replacing the previous one.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent i = new Intent(getActivity(), ActivityEditScore.class);
                            // the list has a header row, so positions are shifted by one
                            MatchMatchesBean mMatchMatchesBean = mListData.get(position - 1);
                            // The tapped match's team icons, names and ids go in as extras; the
                            // match id is sent as a String, so id 7 becomes "7", while the team
                            // ids keep their getter types.
                            i.putExtra("logo1", mMatchMatchesBean.getTeamOneIcon());
                            i.putExtra("logo2", mMatchMatchesBean.getTeamTwoIcon());
                            i.putExtra("name1", mMatchMatchesBean.getTeamOneName());
                            i.putExtra("name2", mMatchMatchesBean.getTeamTwoName());
                            i.putExtra("id", "" + mMatchMatchesBean.getId());
                            i.putExtra("teamOneId" , mMatchMatchesBean.getTeamOneId());
                            i.putExtra("teamTwoId" , mMatchMatchesBean.getTeamTwoId());
                            startActivity(i);
                        }
                    });
                    // Stops the pull indicator; the same message also completes a load started by
                    // getData.
                    listView.onRefreshComplete();
                    break;
                case Constants.HandleWhat.FAIL:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    listView.onRefreshComplete();
                    CommUtils.showToast(getActivity(), reason);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListData = new ArrayList<MatchMatchesBean>();
        // The dialog is created in onCreate here, so it already exists when onCreateView calls
        // getData.
        loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "加载中...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_matches, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.fragment_matches_listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                CurrentMode = refreshView.getCurrentMode();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Only a pull from the top reloads, and other modes only set the label. The old
                // rows stay visible until the response replaces them, and this path shows no
                // loading dialog.
                if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    // Missing preferences fall back to -1 for the ids and the string "null" for
                    // the token, and those values are sent as they are.
                    int userId = PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1);
                    String token = PreferenceUtils.getPrefString(getActivity(), Constants.Info.Token_key, "null");
                    int teamId = PreferenceUtils.getPrefInt(getActivity(), Constants.Info.TeamId_key, -1);
                    params.put("UserId", userId);
                    params.put("Token", token);
                    params.put("TeamId", teamId);
                    StringRequest myMatchesRequest = myMatchesRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(myMatchesRequest);
                }
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        // Fetches when the view is created rather than on resume, so a return that keeps the
        // existing view keeps the old list.
        getData();
        return view;
    }

    @Override
    public void onResume() {
        // Does nothing beyond the superclass; reloading is tied to onCreateView instead.
        super.onResume();
    }

    public void getData() {
        // Shown before the request is queued; only the handler dismisses it.
        loadingDialog.show();
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        int userId = PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1);
        String token = PreferenceUtils.getPrefString(getActivity(), Constants.Info.Token_key, "null");
        int teamId = PreferenceUtils.getPrefInt(getActivity(), Constants.Info.TeamId_key, -1);
        params.put("UserId", userId);
        params.put("Token", token);
        params.put("TeamId", teamId);
        StringRequest myMatchesRequest = myMatchesRequest(params);
        BaseApplication.getInstance().addToRequestQueue(myMatchesRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending request tagged with TAG, so no response for this fragment is
        // delivered after it is destroyed.
        BaseApplication.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * 请求比赛数据
     */
    private StringRequest myMatchesRequest(final HashMap<Object, Object> params) {
        // Builds a body such as param={"UserId":12,"Token":"abc","TeamId":3}; the key order
        // follows the map and is not fixed.
        String upParams = "param=" + new JSONObject(params).toString();

        StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.MY_MATCHES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        JSONObject resultObj;
                        try {
                            resultObj = new JSONObject(response);
                            // A missing success or match key throws JSONException and ends in FAIL
                            // with the generic reason.
                            if (resultObj.getInt("success") > 0) {
                                // 成功
                                String stringList = resultObj.getString("match");
                                Gson gson = new Gson();
                                Type focusType = new TypeToken<List<MatchMatchesBean>>() {
                                }.getType();
                                // Reassigns the field; the handler and the click listener see the
                                // new list only after SUCCESS is handled.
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
                // Returns the body built once at request creation, every time the request is sent.
                return upParams.getBytes();
            }
        };
        // Tagged so that onDestroy can cancel it.
        request.setTag(TAG);
        return request;
    }
}
