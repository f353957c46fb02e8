/*
 * Shows a timeline of SpeaksBean posts from Constants.Urls.QIUYOU for the saved user id and token,
 * under a header with the user's name and icon. getData loads the first page when the view is
 * created, and pull gestures on the enclosing PullToRefreshScrollView either reload it or append
 * the next page. Every request goes through frendsRequest, which parses the "speaks" array into
 * mdataTemp and posts SUCCESS or FAIL to mHandler; the handler appends the rows and ends the
 * refresh. The handler is also passed into TimelineAdapter, and an UPDATE message from there runs
 * reloadShown, which refetches every row currently shown and afterwards scrolls to
 * Constants.DataParamsContainer.replayPosition.
 */
package com.misavo.basketball;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralleno.refresh.library.PullToRefreshBase;
import com.ralleno.refresh.library.PullToRefreshScrollView;
import com.ralleno.refresh.library.extras.AbScrollView;
import com.misavo.BaseApplication;
import com.misavo.adapter.TimelineAdapter;
import com.misavo.beans.Constants;
import com.misavo.beans.SpeaksBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.widgets.AbListView;
import com.misavo.widgets.CircleImageView;
import com.misavo.widgets.progress.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class FragmentFriend extends Fragment {
	private static final  String TAG=FragmentFriend.class.getSimpleName();
	/**
	 * Mode of the gesture behind the latest refresh: PULL_FROM_START reloads, any other mode pages
	 * forward.
	 */
	private  PullToRefreshBase.Mode CurrentMode;
	private  AbListView  listView;
	private TextView userNameTv;
	private CircleImageView userIconImg;
	private Dialog loadingDialog;
	private PullToRefreshScrollView mprs;
	/**
	 * Kept across view re-creation, so a rebuilt list reuses it instead of waiting for a new first
	 * page.
	 */
	private  TimelineAdapter adapter;
	private ArrayList<SpeaksBean> mdata=new ArrayList<SpeaksBean>();
	private ArrayList<SpeaksBean> mdataTemp=null;//本次请求加载的数据
	private String reason;
	private  Thread Friend_Thread=null;
	private int start=0;
	/**
	 * Three posts per page; start stays 0 and is used only by getData, while later pages start at
	 * mdata.size().
	 */
	private int limit=3;
	/**
	 * Set by UPDATE so that the next SUCCESS restores the scroll position; it is cleared there
	 * after a single use.
	 */
	private boolean update=false;
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_empty)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_empty)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment. It is shown only for UPDATE reloads and dismissed by both
		// SUCCESS and FAIL.
		loadingDialog=LoadingDialog.createLoadingDialog(getActivity(), "刷新中...");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_friend, container, false);
		listView=(AbListView) view.findViewById(R.id.info_list);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
		View headView=inflater.inflate(R.layout.fragment_friend_header, null);
		// The header is added before any adapter is set, as older ListView versions require. It
		// therefore stays above the posts on every re-creation.
		listView.addHeaderView(headView);
		if(adapter!=null){// 视图重建时，新的列表沿用已有的适配器
			listView.setAdapter(adapter);
		}
		userNameTv=(TextView) headView.findViewById(R.id.self_name);
		userIconImg=(CircleImageView) headView.findViewById(R.id.self_icon);
		userNameTv.setText(PreferenceUtils.getPrefString(getActivity(),Constants.Info.Name_key, "灌篮高手"));
		// The icon URL is BASE_URL followed by the saved icon path; with no saved path it is
		// BASE_URL alone, and on failure the ic_empty placeholder shows.
		imageLoader.displayImage(Constants.Urls.BASE_URL+ PreferenceUtils.getPrefString(getActivity(), Constants.Info.icon_key, ""), userIconImg, options,
				new AnimateFirstDisplayListener());
		userIconImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i =new Intent(getActivity(),FriendDetailActivity.class);
				// Opens the own profile with the saved id, which is -1 if none is stored, and the
				// saved name, which defaults to the same text as the header.
				i.putExtra("playerId", PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1));
				i.putExtra("userName",PreferenceUtils.getPrefString(getActivity(), Constants.Info.Name_key, "灌篮高手"));
				startActivity(i);
			}
		});
		mprs=(PullToRefreshScrollView) view.findViewById(R.id.info_prs);
		mprs.setMode(PullToRefreshBase.Mode.BOTH);
		mprs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AbScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<AbScrollView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();

				if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
					// The list is emptied and the image memory cache is cleared before refetching
					// from offset 0, so reloaded avatars and pictures are fetched anew.
					mdata.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					imageLoader.clearMemoryCache();
					HashMap<Object,Object> params=new HashMap<Object,Object>();
					int UserId=PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1);
					String Token=PreferenceUtils.getPrefString(getActivity(), Constants.Info.Token_key, null);
					params.put("UserId", UserId);
					params.put("Token", Token);
					params.put("start", 0);
					params.put("limit", limit);
					StringRequest frendsRequest=frendsRequest(params);
					BaseApplication.getInstance().addToRequestQueue(frendsRequest);
				}else {
					HashMap<Object,Object> params=new HashMap<Object,Object>();
					int UserId=PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1);
					String Token=PreferenceUtils.getPrefString(getActivity(), Constants.Info.Token_key, null);
					params.put("UserId", UserId);
					params.put("Token", Token);
					// With 6 posts shown, the request asks for start 6 and limit 3, that is posts
					// 6 to 8.
					params.put("start", mdata.size());
					params.put("limit", limit);
					StringRequest frendsRequest=frendsRequest(params);
					BaseApplication.getInstance().addToRequestQueue(frendsRequest);
				}
			}
		});
		
		
			// Runs on every view creation and clears mdata first, so a rebuilt view starts again
			// from the first page.
			getData();
		return view;
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return; // 页面已离开它的 activity，没有可显示的界面
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// An empty page means there are no more posts: only a toast is shown, and the
				// refresh is completed.
				if(mdataTemp.size() > 0) {
					mdata.addAll(mdataTemp);
					if( adapter == null ) {
						adapter = new TimelineAdapter(getActivity(),mdata,mHandler);
						listView.setAdapter(adapter);
					}
					else {
						adapter.notifyDataSetChanged();
					}
					mprs.onRefreshComplete();
				}else {
					CommUtils.showToast(getActivity(),"已加载所有数据!");
					mprs.onRefreshComplete();
				}
				// After an UPDATE reload, the list jumps back to the stored row, because
				// reloadShown refetched as many rows as were shown before.
				if(update){
					update=false;
					listView.setSelection(Constants.DataParamsContainer.replayPosition);
				}
				break;
			case Constants.HandleWhat.FAIL:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				CommUtils.showToast(getActivity(), msg.obj != null ? (String) msg.obj : reason); // 列表适配器的失败带着自己的原因
				mprs.onRefreshComplete();
				break;
			case Constants.HandleWhat.UPDATE:
				// The dialog covers the list while it is emptied and refilled, and update arms the
				// scroll restore for the coming SUCCESS.
				loadingDialog.show();
				update=true;
				reloadShown();
				break;
			}
		}
	};
	
	/**
	 * Loads the first page from offset start after emptying mdata. The adapter is notified so that
	 * it does not keep drawing removed rows.
	 */
	public void getData() {
		mdata.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		HashMap<Object,Object> params=new HashMap<Object,Object>();
		int UserId=PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1);
		String Token=PreferenceUtils.getPrefString(getActivity(), Constants.Info.Token_key, null);
		params.put("UserId", UserId);
		params.put("Token", Token);
		params.put("start", start);
		params.put("limit", limit);
		StringRequest frendsRequest=frendsRequest(params);
		BaseApplication.getInstance().addToRequestQueue(frendsRequest);
	}
	/**
	 * Refetches from offset 0 with limit equal to the number of rows shown; 9 rows shown gives
	 * start 0, limit 9. The adapter is used without a null check, so this must follow a successful
	 * load. With nothing shown the limit is 0.
	 */
	public void reloadShown() {
		int shownCount=mdata.size();
		mdata.clear();
		adapter.notifyDataSetChanged();
		HashMap<Object,Object> params=new HashMap<Object,Object>();
		int UserId=PreferenceUtils.getPrefInt(getActivity(), Constants.Info.Id_key, -1);
		String Token=PreferenceUtils.getPrefString(getActivity(), Constants.Info.Token_key, null);
		params.put("UserId", UserId);
		params.put("Token", Token);
		params.put("start", 0);
		params.put("limit", shownCount);
		StringRequest frendsRequest=frendsRequest(params);
		BaseApplication.getInstance().addToRequestQueue(frendsRequest);
	}
	
	private StringRequest frendsRequest(HashMap<Object,Object> params){
		
		JSONObject json=new JSONObject(params);
		final String upParams="param="+json.toString();
		// 日志中不输出Token
		HashMap<Object,Object> logParams=new HashMap<Object,Object>(params);
		// Only the logging copy loses the token; upParams was built from params beforehand and
		// still carries it.
		logParams.remove("Token");
		CommonUtils.LD(TAG, "QIUYOU*****"+new JSONObject(logParams).toString());
		
		StringRequest request=new StringRequest(Request.Method.POST, Constants.Urls.QIUYOU,
				 new Response.Listener<String>() {


					@Override
					public void onResponse(String response) {
						
						Log.d(TAG, "QIUYOU*****"+response);
						
						try {
							JSONObject  resultObj=new JSONObject(response);
							if(resultObj.getInt("success")>0){
								
								if(mdataTemp==null){
									mdataTemp=new ArrayList<SpeaksBean>();
                                }
								// mdataTemp is reused across responses, so it is emptied before
								// the new page is parsed.
								mdataTemp.clear();
								
								String strList=resultObj.getString("speaks");
								JSONArray jsonArray=new JSONArray(strList);
								for(int i=0;i<jsonArray.length();i++){
									JSONObject itemObj=jsonArray.getJSONObject(i);
														
								// Each post needs all nine keys. A missing key throws
								// JSONException, which sends FAIL, and the partly filled mdataTemp
								// is never appended.
								mdataTemp.add(new SpeaksBean(
										itemObj.getInt("Id"),
										itemObj.getString("Content"),
										itemObj.getString("Pics"),
										itemObj.getInt("UserId"),
										itemObj.getString("time"),
										itemObj.getString("name"),
										itemObj.getString("icon"),
										itemObj.getString("replys"),
										itemObj.getString("zans")));}
								mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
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
				 return upParams.getBytes();
			}	
		};
		
		return request;
		
	}
	
	/**
	 * 图片首次显示时播放淡入动画.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so one record of already displayed URIs is shared by every
		 * listener instance and thread.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only the first completed load of each URI fades in over 500 ms; later loads of that
			// URI appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
