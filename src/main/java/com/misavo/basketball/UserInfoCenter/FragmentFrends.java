/*
 * Shows the current user's friend list in a pull-to-refresh list and opens a member profile when a
 * row is tapped. onCreateView builds the list and the loading dialog, then getData posts the first
 * request. A pull from the top posts the same request without the dialog. frendsRequest's
 * callbacks either parse the friends array into mlistData or set reason, then post SUCCESS or FAIL
 * to mHandler. mHandler rebuilds the adapter, rebinds the click listener and ends the refresh
 * indicator. Requests carry TAG so onDestroy can cancel any that are still pending.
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
import com.misavo.adapter.FrendssAdapter;
import com.misavo.basketball.ActivityTeamsMemberInfo;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.FrendsBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFrends extends Fragment{
	
	private PullToRefreshListView listView;
	private	Dialog loadingDialog;
	private FrendssAdapter mFrendssBaseAdapter;
	/**
	 * Replaced wholesale by each successful response rather than appended to. The item click
	 * listener reads it by position, so taps follow the most recently loaded list.
	 */
	private List<FrendsBean> mlistData;
	/**
	 * Set from the refresh view on each pull. Only PULL_FROM_START leads to a request.
	 */
	private PullToRefreshBase.Mode CurrentMode;
	
	private String reason;
	private static final String TAG = FragmentFrends.class.getSimpleName();
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_frends, container, false);
		mlistData = new ArrayList<FrendsBean>();
		loadingDialog = LoadingDialog.createLoadingDialog(getActivity(),
				"加载中...");
		
		listView = (PullToRefreshListView) view.findViewById(R.id.fragment_frends_listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label is the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				// 数据这里请求
				if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
				
					// Builds the same UserId and Token params as getData but does not show the
					// loading dialog; the pull indicator shows progress instead.
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					int UserId = PreferenceUtils.getPrefInt(
							getActivity(), Constants.Info.Id_key, -1);
					String Token = PreferenceUtils.getPrefString(
							getActivity(), Constants.Info.Token_key, "null");
					
					params.put("UserId", UserId);
					params.put("Token", Token);
					
					StringRequest frendsRequest = frendsRequest(params);
					BaseApplication.getInstance()
					.addToRequestQueue(frendsRequest);
					
				}

			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible ()
			{
	
			}
		});
		
		
		// Runs after loadingDialog and listView are assigned, because getData shows the dialog and
		// the response handling writes to listView.
		getData();
		
		return view;
	}
	
	
	/**
	 * Initial load. Missing preferences fall back to -1 and "null", which are still sent to the
	 * server.
	 */
	public void getData() {
		loadingDialog.show();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		int UserId = PreferenceUtils.getPrefInt(
				getActivity(), Constants.Info.Id_key, -1);
		String Token = PreferenceUtils.getPrefString(
				getActivity(), Constants.Info.Token_key, "null");
		
		params.put("UserId", UserId);
		params.put("Token", Token);
		
		StringRequest frendsRequest = frendsRequest(params);
		BaseApplication.getInstance()
		.addToRequestQueue(frendsRequest);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with TAG, the tag set in frendsRequest, so no pending
		// callback posts to mHandler after the fragment is destroyed.
		BaseApplication.getInstance().getRequestQueue().cancelAll(TAG);
	}
	
	// 好友列表---------------------------------------------------------------------------------------------------
	private StringRequest frendsRequest(HashMap<Object, Object> params) {

		// The body is the form field param whose value is the JSON of params. For example, UserId
		// 5 and Token abc give param={"UserId":5,"Token":"abc"}, though key order follows the
		// HashMap.
		final String upParams = "param=" + new JSONObject(params).toString();
		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.MY_FRENDS, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// A positive success value means the friends field is present;
							// otherwise the server's reason is read. Missing keys or non-JSON text
							// go to the catch.
							if (resultObj.getInt("success") > 0) {
								// 保存信息
								
								String stringList=resultObj.getString("friends");
								Gson gson=new Gson();
								// An anonymous TypeToken subclass keeps the generic element type,
								// so Gson builds FrendsBean objects rather than untyped maps.
								Type focusType=new TypeToken<List<FrendsBean>>(){}.getType();
								mlistData=gson.fromJson(stringList, focusType);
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
				return upParams.getBytes();
			}
		};
		request.setTag(TAG);
		return request;
	}
	
	// 此处为处理接口返回信息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			
				
				// A new adapter is created on every success, so the list shows exactly the latest
				// response.
				mFrendssBaseAdapter=new FrendssAdapter(getActivity(), mlistData);
				listView.setAdapter(mFrendssBaseAdapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
					//页面跳转
						Intent i =new Intent(getActivity(), ActivityTeamsMemberInfo.class);
						// Subtracts one from the list position to index mlistData, so position 1
						// reads entry 0.
						i.putExtra("userId", mlistData.get(position-1).getId());
						i.putExtra("isFriend", true);
		            	startActivity(i); 
					}
					});
				
				// Ends the pull indicator whether the load came from a pull or from getData.
				listView.onRefreshComplete();
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Failure also ends the pull indicator before showing reason, so a failed refresh
				// does not leave the list stuck refreshing.
				listView.onRefreshComplete();
				CommUtils.showToast(getActivity(), reason);
				break;
			default:
				break;
			}
		}
	};

	
	
	
}
