/*
 * Shows nearby players for the user's saved city in a pull-to-refresh list, lets the user search
 * players by keyword, and opens a player's profile on tap. Both requests are Volley POSTs. Their
 * responses parse the "arrays" JSON field with Gson into mlistDataPATemp and then post a message
 * to mHandler, which appends that batch to mlistDataPA and updates the list or shows a toast.
 * Pulling down reloads the first page, while pulling up asks for the next page using the current
 * list size as the offset. isSearch turns off pull-up paging after a search, and mlistDataPA is
 * cleared in place so the adapter and click listener always read the same list.
 */
package com.misavo.basketball.UserInfoCenter;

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
import com.ralleno.refresh.library.PullToRefreshListView;
import com.misavo.BaseApplication;
import com.misavo.adapter.playerAreaAdapter;
import com.misavo.basketball.ActivityTeamsMemberInfo;
import com.misavo.basketball.R;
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

public class ActivityAddFriend extends Activity implements View.OnClickListener {
    private static final String TAG = ActivityAddFriend.class.getSimpleName();
    /**
     * Mode of the latest refresh gesture, read in onRefresh to tell a pull from the top from a
     * pull from the bottom.
     */
    private Mode CurrentMode ;
    private LinearLayout back;
    private EditText searchEt;
    private Button searchBtn;
    private PullToRefreshListView listView;
    private playerAreaAdapter mPlayerAreaAdapter;
    /**
     * Backing list of the adapter; every batch is appended here and it is only ever cleared, never
     * reassigned, so the adapter keeps seeing the same instance.
     */
    private List<PlayerAreaBean> mlistDataPA = new ArrayList<PlayerAreaBean>();
    private Dialog loadingDialog;
    /**
     * Latest batch from either request; replaced on each successful response and read by mHandler
     * when message 1 arrives.
     */
    private List<PlayerAreaBean> mlistDataPATemp;
    private int start = 0 ;
    /**
     * Page size sent with every nearby-players request; with 5, the second pull-up asks for start
     * 5 and the third for start 10.
     */
    private int limit = 5 ;
    /**
     * Error text shown by mHandler on FAIL: the server's "reason", or a fixed message on parse or
     * network errors.
     */
    private String reason;
    /**
     * City id read from preferences in onCreate, empty string when none is saved; sent as areaId
     * with every page.
     */
    private String areaId ;
    private boolean isSearch = false; // 列表显示的是搜索结果（不分页）

    /**
     * Handles what 1 (a batch waiting in mlistDataPATemp) and Constants.HandleWhat.FAIL, and
     * dismisses the loading dialog either way, so loadingDialog must exist before any request is
     * queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            if (msg.what == Constants.HandleWhat.FAIL) {
                // Ends the refresh animation on failure too, otherwise the header or footer keeps
                // spinning.
                listView.onRefreshComplete();
                CommUtils.showToast(ActivityAddFriend.this, reason);
                return;
            }
            // An empty batch means the server has no more rows, so the else branch shows the
            // all-loaded toast instead of appending.
            if(mlistDataPATemp.size() >0 ){
                mlistDataPA.addAll(mlistDataPATemp);
                // The first non-empty batch creates the adapter and the click listener once; later
                // batches only re-attach the adapter and notify it.
                if(mPlayerAreaAdapter==null) {
                    mPlayerAreaAdapter = new playerAreaAdapter(ActivityAddFriend.this,mlistDataPA);
                    listView.setAdapter(mPlayerAreaAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent i = new Intent(ActivityAddFriend.this,ActivityTeamsMemberInfo.class);
                            // Subtracts one from the clicked position before indexing, so the row
                            // at position 1 opens the first player in mlistDataPA.
                            i.putExtra("userId",mlistDataPA.get(position-1).getId());
                            startActivity(i);
                        }
                    });
                }else {
                    listView.setAdapter(mPlayerAreaAdapter);
                    mPlayerAreaAdapter.notifyDataSetChanged();
                }
                listView.onRefreshComplete();
            }else{
                listView.onRefreshComplete();
                CommUtils.showToast(ActivityAddFriend.this,"已加载所有数据!");
                // When nothing at all has been loaded, the adapter is removed so no stale rows
                // stay on screen.
                if(mlistDataPA.size() == 0) listView.setAdapter(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_friend);
        InitTopOperate();
        findViews();
        // Read before the first request because the page parameters below use it.
        areaId = PreferenceUtils.getPrefString(ActivityAddFriend.this, "currentCityId", "");
        // Created before the first request is queued, since mHandler dismisses this dialog without
        // a null check.
        loadingDialog = LoadingDialog.createLoadingDialog(ActivityAddFriend.this, "加载中...");
        loadingDialog.show();
        mlistDataPA.clear();
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // First page starts at offset 0 while the loading dialog is showing; mHandler hides the
        // dialog when the response arrives.
        params.put("start", 0);
        params.put("limit",limit);
        params.put("areaId",areaId);
        StringRequest playerAreaRequest = playerAreaRequest(params);
        BaseApplication.getInstance().addToRequestQueue(playerAreaRequest);
    }
    private void InitTopOperate(){
        back = (LinearLayout)findViewById(R.id.top_title_bar_1_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAddFriend.this.finish();
            }
        });
        TextView titleCenter = (TextView)findViewById(R.id.top_title_bar_1_center);
        titleCenter.setText("添加好友");
        TextView titleRight = (TextView)findViewById(R.id.top_title_bar_1_right);
        titleRight.setVisibility(View.INVISIBLE);
    }

    private void findViews(){

        searchEt = (EditText)findViewById(R.id.fragment_date_input_et);
        searchBtn = (Button)findViewById(R.id.fragment_date_send_btn);
        searchBtn.setOnClickListener(this);

        listView = (PullToRefreshListView)findViewById(R.id.date_listView);
        // BOTH turns on pull-down to reload and pull-up to load more.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        ActivityAddFriend.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                CurrentMode = refreshView.getCurrentMode();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull from the top: leave search mode, empty the list at once so old rows vanish,
                // then reload from offset 0.
                if(CurrentMode.compareTo(Mode.PULL_FROM_START)==0){
                    isSearch = false;
                    mlistDataPA.clear();
                    if(mPlayerAreaAdapter!=null) mPlayerAreaAdapter.notifyDataSetChanged();
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    params.put("start", 0);
                    params.put("limit",limit);
                    params.put("areaId",areaId);
                    StringRequest playerAreaRequest = playerAreaRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(playerAreaRequest);
                }else if(isSearch){
                    // 搜索结果已全部显示，不再接附近的球员
                    mlistDataPATemp = new ArrayList<PlayerAreaBean>();
                    // After a search, pull-up loads nothing: an empty batch goes to mHandler,
                    // which ends the refresh and shows the all-loaded toast.
                    mHandler.obtainMessage(1).sendToTarget();
                }else{
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    // Offset is the number of rows already shown, for example 10 after two full
                    // pages of 5.
                    params.put("start", mlistDataPA.size());
                    params.put("limit",limit);
                    params.put("areaId",areaId);
                    StringRequest playerAreaRequest = playerAreaRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(playerAreaRequest);
                }
            }
        });
    }

    @Override
    public void onClick(View v){
        int i = v.getId();
        switch (i) {
            case R.id.fragment_date_send_btn:
                HashMap<Object,Object> paramsPlayerSearch = new HashMap<Object, Object>();
                // Keyword is the raw text of the search box, an empty string when the box is
                // empty.
                paramsPlayerSearch.put("KeyWords",""+searchEt.getText().toString());
                // Search replaces the list, and isSearch is set before the request so a later
                // pull-up will not append nearby players to the results.
                isSearch = true;
                mlistDataPA.clear();
                if(mPlayerAreaAdapter!=null) mPlayerAreaAdapter.notifyDataSetChanged();
                StringRequest playerSearchRequest = playerSearchRequest(paramsPlayerSearch);
                BaseApplication.getInstance().addToRequestQueue(playerSearchRequest);
                break;
            default:
                break;
        }
    }

    private StringRequest playerAreaRequest(HashMap<Object,Object> params ){
        // Body is the form field param followed by the params map as a JSON object.
        final String upParams = "param="+ new JSONObject(params).toString();
        CommonUtils.LD(TAG, upParams);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.PLAYER_AREA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            // Any positive success counts as success; zero or negative uses the
                            // server's reason, and a missing reason field throws JSONException and
                            // falls to the fixed message in the catch.
                            if (0 < resultObj.getInt("success")) {
                                if (mlistDataPATemp == null) mlistDataPATemp = new ArrayList<PlayerAreaBean>();
                                mlistDataPATemp.clear();
                                String stringList = resultObj.getString("arrays");
                                Gson gson = new Gson();
                                Type focusType = new TypeToken<List<PlayerAreaBean>>(){}.getType();
                                // The Gson result replaces the list that was just cleared, so
                                // mlistDataPATemp points to a new list after each response.
                                mlistDataPATemp = gson.fromJson(stringList, focusType);
                                mHandler.obtainMessage(1).sendToTarget() ;
                            } else {
                                reason = resultObj.getString("reason");
                                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reason ="数据请求异常，请稍后再试";
                            mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                reason ="数据请求异常，请稍后再试";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
            }
        }) {
            @Override
            public byte[] getBody() {
                // Sends upParams as the raw body in the platform default charset instead of
                // Volley's getParams encoding.
                return upParams.getBytes();
            }
        };
        return request;
    }

    private StringRequest playerSearchRequest(HashMap<Object,Object> params ){
        // Search body is built by HttpUtils.formParam from the JSON of params, unlike the literal
        // param= prefix of the area request.
        final String upParams = HttpUtils.formParam(new JSONObject(params).toString());
        CommonUtils.LD(TAG, upParams);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.PLAYER_SEARCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            if (0 < resultObj.getInt("success")) {
                                // The search box is cleared only when the server reports success,
                                // so on failure the keyword stays for a retry.
                                searchEt.setText("");
                                if (mlistDataPATemp == null) mlistDataPATemp = new ArrayList<PlayerAreaBean>();
                                mlistDataPATemp.clear();
                                String stringList = resultObj.getString("arrays");
                                Gson gson = new Gson();
                                Type focusType = new TypeToken<List<PlayerAreaBean>>(){}.getType();
                                mlistDataPATemp = gson.fromJson(stringList, focusType);
                                mHandler.obtainMessage(1).sendToTarget() ;
                            } else {
                                reason = resultObj.getString("reason");
                                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reason ="数据请求异常，请稍后再试";
                            mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                reason ="数据请求异常，请稍后再试";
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
