/*
 * Shows a pull-to-refresh list of FieldBean records fetched page by page from
 * Constants.Urls.CHANGDI, filtered by the saved city id and coordinates. onCreateView reads those
 * values from preferences, wires the refresh and click listeners and queues the first page through
 * fieldRequest. fieldRequest builds a Volley POST whose response listener parses the "space" array
 * into fieldsTemp, sets reason on failure and posts SUCCESS or FAIL to mHandler. mHandler then
 * appends fieldsTemp to fields, creates or refreshes the adapter and ends the refresh animation.
 * fieldsTemp and reason are written by the response callbacks before the message is sent, and read
 * only by the handler.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
import android.annotation.SuppressLint;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.refresh.library.PullToRefreshBase;
import com.ralleno.refresh.library.PullToRefreshListView;
import com.misavo.BaseApplication;
import com.misavo.adapter.FieldAdapter;
import com.misavo.beans.FieldBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public  class FragmentField extends Fragment {
	private static final  String TAG=FragmentField.class.getSimpleName();
	/**
	 * Mode of the gesture behind the latest refresh; it decides between reloading from the top and
	 * appending the next page.
	 */
	private PullToRefreshBase.Mode CurrentMode;
	private PullToRefreshListView listView;
	/**
	 * cityId, lat and lon are read once per view creation; when unset they hold the defaults ""
	 * and 0, and those are sent to the server unchanged.
	 */
	private String cityId;
	private float lon,lat;
	private ArrayList<FieldBean> fields=new ArrayList<FieldBean>();
	/**
	 * The page parsed from the latest reply. Each response replaces it, and mHandler reads it when
	 * it gets SUCCESS.
	 */
	private ArrayList<FieldBean> fieldsTemp=null;
	private FieldAdapter fieldAdapter=null;
	private Thread Field_Thread=null;
	private String reason;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * start is the offset of the first page only and is never changed here; later pages use
	 * fields.size() instead.
	 */
	private int start=0;
	/**
	 * Page size for every request. Five rows per page means the fourth pull-up after the first
	 * page asks for rows 20 to 24.
	 */
	private int limit=5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		//返回的View
		View view = inflater.inflate(R.layout.fragment_field, container, false);
		cityId=PreferenceUtils.getPrefString(getActivity(), "currentCityId", "");
		lat=PreferenceUtils.getPrefFloat(getActivity(), "currentLatitude", 0f);
		lon=PreferenceUtils.getPrefFloat(getActivity(), "currentLontitude", 0f);
		listView= (PullToRefreshListView) view.findViewById(R.id.field_listView);
		/*为ImageView设置加载图片*/
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_empty)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// BOTH lets a pull down reload from the start and a pull up load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Any mode other than PULL_FROM_START, that is a pull from the end, falls to the
				// else branch and pages forward.
				CurrentMode = refreshView.getCurrentMode();
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
					// Clearing before the request, and notifying the adapter built over fields,
					// keeps the list from showing stale rows while the fresh first page loads.
					fields.clear();
					if( fieldAdapter != null ) fieldAdapter.notifyDataSetChanged();
					HashMap<Object,Object> params=new HashMap<Object,Object>();
					params.put("start", 0);
					params.put("limit", limit);
					params.put("areaId", cityId);
					params.put("lat", lat);
					params.put("lon", lon);
					StringRequest fieldRequest=fieldRequest(params);
					BaseApplication.getInstance().addToRequestQueue(fieldRequest);
				} else {
					HashMap<Object,Object> params=new HashMap<Object,Object>();
					// The offset is the number of rows already held. With 10 rows loaded, start is
					// 10 and limit is 5, so the server is asked for rows 10 to 14.
					params.put("start", fields.size());
					params.put("limit", limit);
					params.put("areaId", cityId);
					params.put("lat", lat);
					params.put("lon", lon);
					StringRequest fieldRequest=fieldRequest(params);
					BaseApplication.getInstance().addToRequestQueue(fieldRequest);
				}
				
			}
		});
		
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		// a view made again loads the first page into an adapter of its own
		fields.clear();
		// With the adapter nulled, the first SUCCESS builds a new FieldAdapter and sets it on this
		// freshly inflated listView.
		fieldAdapter=null;
		HashMap<Object,Object> params=new HashMap<Object,Object>();
		params.put("start", start);
		params.put("limit", limit);
		params.put("areaId", cityId);
		params.put("lat", lat);
		params.put("lon", lon);
		StringRequest fieldRequest=fieldRequest(params);
		BaseApplication.getInstance().addToRequestQueue(fieldRequest);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i=new Intent(getActivity(),ActivityDetailField.class);
				// List positions are shifted by one relative to fields, so position 1 opens
				// fields.get(0); the record's id goes to ActivityDetailField under the key "id".
				i.putExtra("id", fields.get(position-1).getId());
				startActivity(i);
			}
		});
		return view;
	}
	
	/**
	 * Makes a blocking HttpUtils call with only start and limit, so it has to run off the main
	 * thread. It parses the reply the same way as the Volley listener and reports through
	 * mHandler.
	 */
	Runnable Field_Runnable =new Runnable() {
		
		@Override
		public void run() {
			JSONObject paramObj=new JSONObject();
			try {
				paramObj.put("start", start);
				paramObj.put("limit", limit);
				CommonUtils.LD(TAG, paramObj.toString());
				String result=HttpUtils.getHttpString(Constants.Urls.CHANGDI, paramObj.toString());
				CommonUtils.LD(TAG, "CHANGDI*****"+result);
				JSONObject  resultObj=new JSONObject(result);
				if(resultObj.getInt("success")>0){
					String strList=resultObj.getString("space");
					Gson gson=new Gson();
					Type focusType=new TypeToken<List<FieldBean>>(){}.getType();
					
					if(!StringUtil.isEmpty(strList)){
						if( fieldsTemp==null){
							fieldsTemp=new ArrayList<FieldBean>();
						}
						fieldsTemp.clear();
						// Gson returns a new list that replaces fieldsTemp; the clear above acts
						// only on the previous list.
						fieldsTemp=gson.fromJson(strList,focusType);
						mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
					}else{
						reason="暂时木有数据";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				}else{
					reason=resultObj.getString("reason");
					mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				reason = "数据请求异常，请稍后再试";
				mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
			}
		}
	};
	
	
/**
 * Builds a POST to CHANGDI whose body is "param=" followed by the JSON of params. The caller must
 * add the request to the queue itself.
 */
private StringRequest fieldRequest(HashMap<Object,Object> params){
		
		JSONObject json=new JSONObject(params);
		final String upParams="param="+json.toString();
		CommonUtils.LD(TAG, upParams);
		
		StringRequest request=new StringRequest(Request.Method.POST, Constants.Urls.CHANGDI,
				 new Response.Listener<String>() {


					@Override
					public void onResponse(String response) {
			
						CommonUtils.LD(TAG, "CHANGDI*****"+response);
						
						try {
							JSONObject  resultObj=new JSONObject(response);
							// A positive "success" means the page sits under "space" as a JSON
							// array. Otherwise the server's "reason" string is shown.
							if(resultObj.getInt("success")>0){
								String strList=resultObj.getString("space");
								Gson gson=new Gson();
								Type focusType=new TypeToken<List<FieldBean>>(){}.getType();
								
								// An empty "space" string is reported as FAIL with a no-data
								// message. An empty array parses to an empty list and takes the
								// SUCCESS path.
								if(!StringUtil.isEmpty(strList)){
									if( fieldsTemp==null){
										fieldsTemp=new ArrayList<FieldBean>();
									}
									fieldsTemp.clear();
									fieldsTemp=gson.fromJson(strList,focusType);
									mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
								}else{
									reason="暂时木有数据";
									mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
								}
							}else{
								reason=resultObj.getString("reason");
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
				reason="数据请求异常，请稍后再试";
				mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				
			}
		}){
			@Override
			public byte[] getBody() {
				 // String.getBytes() encodes the body in the platform default charset.
				 return upParams.getBytes();
			}	
		};
		
		return request;
		
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the fragment has left its activity are dropped, because
			// showing a toast or building an adapter needs a context.
			if (getActivity() == null) return;
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				// A page with no rows means the end has been reached: only a toast is shown, and
				// the spinner is stopped.
				if(fieldsTemp.size() > 0) {
					
					fields.addAll(fieldsTemp);
					// The adapter is created lazily on the first non-empty page. Later pages just
					// notify it, because the new rows were added to fields.
					if( fieldAdapter == null ) {
						fieldAdapter = new FieldAdapter(getActivity(),fields);
						listView.setAdapter(fieldAdapter);
					}
					else {
						fieldAdapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
				}else {
					CommUtils.showToast(getActivity(),"已加载所有数据!");
					listView.onRefreshComplete();
				}
				break;
			case Constants.HandleWhat.FAIL:
				CommUtils.showToast(getActivity(), reason);
				listView.onRefreshComplete();
				break;
			}
		}
	};
}
