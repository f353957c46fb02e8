/*
 * Loads the signed-in user's pending friend and team messages from the server and shows them in a
 * pull-to-refresh list. getData and a pull from the top both build the same POST with
 * frendsMessageRequest and queue it on the application-wide Volley queue. The response listener
 * fills listjson, frendsSize and teamsSize, then posts SUCCESS or FAIL to mHandler, which builds a
 * new MessageAdapter or shows the failure reason. The adapter is also given mHandler, and codes 90
 * to 93 that arrive there show a toast and call getData again, so every accept or reject reloads
 * the whole list.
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
import com.ralleno.refresh.library.PullToRefreshBase;
import com.ralleno.refresh.library.PullToRefreshListView;
import com.misavo.BaseApplication;
import com.misavo.adapter.MessageAdapter;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息控制类
 * 
 */
public class FragmentMessages extends Fragment {

	private static final String TAG = FragmentMessages.class.getSimpleName();
	
	private MessageAdapter mMessageAdapter;
	private PullToRefreshListView listView; 
	/**
	 * Holds friend messages first and team messages after them. With 2 friend and 3 team messages,
	 * positions 0 and 1 are friends and positions 2 to 4 are teams; the adapter receives
	 * frendsSize and teamsSize to tell them apart.
	 */
	private List<JSONObject> listjson = new ArrayList<JSONObject>();
	private int frendsSize; //好友消息条数
	private int teamsSize; //球队消息条数
	private PullToRefreshBase.Mode CurrentMode;
	private Dialog loadingDialog;
	private String reason;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getData shows this dialog and is called from onCreateView and from the activity's page
		// listener, so the dialog is created here, before any view exists.
		loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "加载中...");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.fragment_messages_listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Only a pull from the top reloads; a pull from the end sends no request.
				if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
					listjson.clear();
					if (mMessageAdapter != null) mMessageAdapter.notifyDataSetChanged();
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					// Missing preferences fall back to -1 and the literal string "null", and the
					// request is sent either way.
					int UserId = PreferenceUtils.getPrefInt(getActivity(),Constants.Info.Id_key, -1);
					String Token = PreferenceUtils.getPrefString(getActivity(),Constants.Info.Token_key, "null");
					params.put("UserId", UserId);
					params.put("Token", Token);
					StringRequest frendsMessageRequest = frendsMessageRequest(params);
					BaseApplication.getInstance().addToRequestQueue(frendsMessageRequest);
				}
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			
			}
		});
		getData();
		return view;
	}
	
	/**
	 * 给适配器绑定数据
	 */
	public void getData(){
		
		loadingDialog.show();
		listjson.clear();
		if (mMessageAdapter != null) mMessageAdapter.notifyDataSetChanged();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		int UserId = PreferenceUtils.getPrefInt(getActivity(),Constants.Info.Id_key, -1);
		String Token = PreferenceUtils.getPrefString(getActivity(),Constants.Info.Token_key, "null");
		params.put("UserId", UserId);
		params.put("Token", Token);
		StringRequest frendsMessageRequest = frendsMessageRequest(params);
		BaseApplication.getInstance().addToRequestQueue(frendsMessageRequest);
		
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, normally the main thread.
	 * The response listeners post here, so every UI change happens in one place.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return; // 页面已离开它的 activity（如列表适配器的请求晚到），没有可显示的界面
			switch(msg.what){
			case Constants.HandleWhat.SUCCESS:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// Rebuilt on each success because the response listener replaces listjson with a
				// new list.
				mMessageAdapter = new MessageAdapter(getActivity(), listjson, frendsSize, teamsSize,mHandler);
				listView.setAdapter(mMessageAdapter);
				listView.onRefreshComplete();
				break;
			case Constants.HandleWhat.FAIL:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				listView.onRefreshComplete();
				CommUtils.showToast(getActivity(), reason);
				break;
			// These codes arrive through this handler, which MessageAdapter received above; each
			// case reloads the whole list afterwards.
			case 90:
				//好友请求---同意
				CommUtils.showToast(getActivity(), "同意加入好友！");
				getData();
				break;
			case 91:
				//好友请求---拒绝
				CommUtils.showToast(getActivity(), "拒绝加入好友！");
				getData();
				break;
			case 92:
				//同意加入球队---同意
				CommUtils.showToast(getActivity(), "同意加入球队！");
				// Takes the team id from Constants.DataParamsContainer.joinTeamId, so that field
				// must be set before code 92 is sent.
				PreferenceUtils.setPrefInt(getActivity(), Constants.Info.MyTeamId_key, Constants.DataParamsContainer.joinTeamId);
				Log.i("joinId", Constants.DataParamsContainer.joinTeamId+"******");
				getData();
				break;
			case 93:
				//加入球队---拒绝
				CommUtils.showToast(getActivity(), "拒绝加入球队！");
				getData();
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Cancels the requests tagged with TAG, as set in frendsMessageRequest, so no response is
		// delivered after the fragment is destroyed.
		BaseApplication.getInstance().getRequestQueue().cancelAll(TAG);
	}
	
	
	
	
	/**
	 * 获得好友邀请
	 */
	private StringRequest frendsMessageRequest(final HashMap<Object, Object> params) {
		
		// For example param={"UserId":5,"Token":"t"}; the key order follows the HashMap.
		final String upParams = "param=" + new JSONObject(params).toString();

		// 不记录令牌
		CommonUtils.LD(TAG, "param UserId=" + params.get("UserId"));
		StringRequest request = new StringRequest(Request.Method.POST, Constants.Urls.MY_FRENDS_MESSAGE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							
							JSONObject resultObj = new JSONObject(response);
							int success = resultObj.getInt("success");

							// Any positive value counts as success. Zero or below reads the reason
							// field, and a missing field throws into the catch, which uses the
							// generic message.
							if (success > 0) {
								// 每次应答换一个新列表，先后两次加载不会叠加
								listjson = new ArrayList<JSONObject>();
								// The two keys differ in case. Each value is read as text and then
								// parsed, so a missing key, or a value that is not a JSON array,
								// fails the whole load.
								String friendsMsgString =  resultObj.getString("friends");
								String teamsMsgString =  resultObj.getString("Teams");
								JSONArray frendsJsonArray = new JSONArray(friendsMsgString); //好友消息
								JSONArray teamsJsonArray = new JSONArray(teamsMsgString);//球队消息
								
								Log.i("frendsJsonArray.length", frendsJsonArray.length()+"");
								Log.i("teamsJsonArray.length", teamsJsonArray.length()+"");
								
								if(frendsJsonArray.length() > 0){
									for(int i=0; i<frendsJsonArray.length(); i++){
										listjson.add(frendsJsonArray.getJSONObject(i));
									}
								}
								
								if(teamsJsonArray.length() > 0){
									for(int i=0; i<teamsJsonArray.length(); i++){
										listjson.add(teamsJsonArray.getJSONObject(i));
									}
								}
								
								// Set after both loops, so the counts always match the list that
								// SUCCESS hands to the adapter.
								frendsSize = frendsJsonArray.length();
								teamsSize = teamsJsonArray.length();
								
								mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();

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
	Log.e(TAG, error.getMessage(), error);
	reason = "数据请求异常，请稍后再试";
	mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
}
}) {

	@Override
	public byte[] getBody() {
		// Sends upParams as raw bytes in the platform default charset, in place of Volley's form
		// encoding of getParams.
		return upParams.getBytes();
	}
};
		request.setTag(TAG);
		return request;
	}
	
	

}
