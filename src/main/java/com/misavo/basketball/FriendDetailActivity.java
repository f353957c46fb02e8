/*
 * Shows one player's posts as a timeline under a header that holds the user name and an icon,
 * fetched from the QIUYOU endpoint in pages of three. frendsRequest builds a Volley POST whose
 * listener turns "speaks" into SpeaksBean objects in mdataTemp, then posts SUCCESS or FAIL to
 * mHandler. mHandler appends the page to mdata, creates or refreshes the TimelineAdapter, and
 * closes the loading dialog and the refresh indicator. The adapter is given mHandler, so it can
 * post UPDATE, which reloads every shown post and then scrolls back to a stored position. A static
 * flag in Constants marks that this screen is alive between onCreate and onDestroy.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FriendDetailActivity extends Activity
{
	private static final String TAG = FriendDetailActivity.class.getSimpleName();
	private Context mContext;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private LinearLayout back;
	private AbListView listView;
	private PullToRefreshScrollView mprs;
	private PullToRefreshBase.Mode CurrentMode;
	private Dialog loadingDialog;
	/**
	 * Backing list of the TimelineAdapter; it is cleared and appended in place and never
	 * reassigned.
	 */
	private ArrayList<SpeaksBean> mdata = new ArrayList<SpeaksBean>();
	/**
	 * Holds only the page parsed by the latest successful response; it is allocated on first use
	 * and reused afterwards.
	 */
	private ArrayList<SpeaksBean> mdataTemp = null;
	private String reason;
	private TimelineAdapter adapter;
	/**
	 * Player whose posts are loaded; it is -1 when the intent has no "playerId" extra.
	 */
	private Integer playerId;
	private String userName;
	private int start = 0;
	/**
	 * Page size for first loads and pull-up loads; reloadShown overrides it with the number of
	 * posts shown.
	 */
	private int limit = 3;
	private TextView userNameTv;
	private CircleImageView userIconImg;
	/**
	 * Set by an UPDATE message and consumed by the next SUCCESS, which then restores the list
	 * position.
	 */
	private boolean update = false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.activity_friend_detail );
		// Cleared again in onDestroy, so it is true only while this activity exists.
		Constants.DataParamsContainer.frendsDetail = true;
		playerId = getIntent().getIntExtra( "playerId", -1 );
		userName = getIntent().getStringExtra( "userName" );
		mContext = this;
		InitTopOperate();
		options = new DisplayImageOptions.Builder().showStubImage( R.drawable.ic_empty ) // 设置图片下载期间显示的图片
				.showImageForEmptyUri( R.drawable.ic_empty ) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail( R.drawable.ic_empty ) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory( true ) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc( true ) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig( Bitmap.Config.RGB_565 ).build(); // 构建完成
		loadingDialog = LoadingDialog.createLoadingDialog( mContext, "加载中..." );
		listView = ( AbListView ) findViewById( R.id.info_list );
		// Image loading pauses while the user drags the list but not during a fling.
		listView.setOnScrollListener( new PauseOnScrollListener( imageLoader, true, false ) );
		View headView = LayoutInflater.from( mContext ).inflate( R.layout.fragment_friend_header, null );
		// The header is added here, before mHandler sets the adapter, so it sits above the first
		// post.
		listView.addHeaderView( headView );
		
		userNameTv = ( TextView ) headView.findViewById( R.id.self_name );
		userIconImg = ( CircleImageView ) headView.findViewById( R.id.self_icon );
		userNameTv.setText( userName );
		
		// The icon comes first from the stored preference; once the first page arrives it is
		// replaced with the first post's icon.
		imageLoader.displayImage( Constants.Urls.BASE_URL
				+ PreferenceUtils.getPrefString( mContext, Constants.Info.icon_key, "" ), userIconImg, options,
				new AnimateFirstDisplayListener() );
		mprs = ( PullToRefreshScrollView ) findViewById( R.id.info_prs );
		mprs.setMode( PullToRefreshBase.Mode.BOTH );
		mprs.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<AbScrollView>()
		{
			@Override
			public void onRefresh( PullToRefreshBase<AbScrollView> refreshView )
			{
				DateUtils.formatDateTime( mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
				CurrentMode = refreshView.getCurrentMode();
				// Pull from the start reloads from offset 0 with the literal 0, not the start
				// field.
				if( CurrentMode.compareTo( PullToRefreshBase.Mode.PULL_FROM_START ) == 0 )
				{// 下拉刷新
					mdata.clear();
					if( adapter != null ) adapter.notifyDataSetChanged();
					// Clearing the memory cache makes the reloaded images come from disk or the
					// network again.
					imageLoader.clearMemoryCache();
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					int UserId = PreferenceUtils.getPrefInt( mContext, Constants.Info.Id_key, -1 );
					String Token = PreferenceUtils.getPrefString( mContext, Constants.Info.Token_key, null );
					params.put( "UserId", UserId );
					params.put( "Token", Token );
					params.put( "playerId", playerId );
					params.put( "start", 0 );
					params.put( "limit", limit );
					StringRequest frendsRequest = frendsRequest( params );
					BaseApplication.getInstance().addToRequestQueue( frendsRequest );
				}
				else
				{
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					int UserId = PreferenceUtils.getPrefInt( mContext, Constants.Info.Id_key, -1 );
					String Token = PreferenceUtils.getPrefString( mContext, Constants.Info.Token_key, null );
					params.put( "UserId", UserId );
					params.put( "Token", Token );
					params.put( "playerId", playerId );
					// Continues after what is shown; with 3 posts loaded the request asks for
					// start 3, limit 3.
					params.put( "start", mdata.size() );
					params.put( "limit", limit );
					StringRequest frendsRequest = frendsRequest( params );
					BaseApplication.getInstance().addToRequestQueue( frendsRequest );
				}
			}
		} );
		// The dialog stays up until mHandler receives either SUCCESS or FAIL.
		loadingDialog.show();
		getData();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Constants.DataParamsContainer.frendsDetail = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		overridePendingTransition( 0, 0 );
	}
	
	private void InitTopOperate()
	{
		back = ( LinearLayout ) findViewById( R.id.top_title_bar_1_back );
		back.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				FriendDetailActivity.this.finish();
			}
		} );
		titleCenterTV = ( TextView ) findViewById( R.id.top_title_bar_1_center );
		titleCenterTV.setText( "球友圈" );
		titleRightTV = ( TextView ) findViewById( R.id.top_title_bar_1_right );
		titleRightTV.setVisibility( View.INVISIBLE );
	}
	
	public void getData()
	{
		// Only this class can change start, and it stays 0, so this always loads the first page.
		mdata.clear();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		int UserId = PreferenceUtils.getPrefInt( mContext, Constants.Info.Id_key, -1 );
		String Token = PreferenceUtils.getPrefString( mContext, Constants.Info.Token_key, null );
		params.put( "UserId", UserId );
		params.put( "Token", Token );
		params.put( "playerId", playerId );
		params.put( "start", start );
		params.put( "limit", limit );
		StringRequest frendsRequest = frendsRequest( params );
		BaseApplication.getInstance().addToRequestQueue( frendsRequest );
	}
	
	/**
	 * Re-fetches every post currently shown in one request, so that changes reach the rows that
	 * are already shown; with 6 posts shown it asks for start 0, limit 6. It dereferences adapter,
	 * so it runs only after the first page has been shown.
	 */
	public void reloadShown()
	{
		int shownCount = mdata.size();
		mdata.clear();
		adapter.notifyDataSetChanged();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		int UserId = PreferenceUtils.getPrefInt( mContext, Constants.Info.Id_key, -1 );
		String Token = PreferenceUtils.getPrefString( mContext, Constants.Info.Token_key, null );
		params.put( "UserId", UserId );
		params.put( "Token", Token );
		params.put( "playerId", playerId );
		params.put( "start", 0 );
		params.put( "limit", shownCount );
		StringRequest frendsRequest = frendsRequest( params );
		BaseApplication.getInstance().addToRequestQueue( frendsRequest );
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			switch( msg.what )
			{
				case Constants.HandleWhat.SUCCESS:
					if( loadingDialog.isShowing() )
					{
						loadingDialog.dismiss();
					}
					// mdataTemp is allocated before any SUCCESS is posted, so it is not null here.
					if( mdataTemp.size() > 0 )
					{
						mdata.addAll( mdataTemp );
						if( adapter == null )
						{
							adapter = new TimelineAdapter( mContext, mdata, mHandler );
							listView.setAdapter( adapter );
							// Only on the first successful page does the header icon switch to the
							// icon of the first post.
							imageLoader.displayImage( Constants.Urls.BASE_URL + mdata.get( 0 ).getIcon(), userIconImg, options,
									new AnimateFirstDisplayListener() );
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
						mprs.onRefreshComplete();
					}
					else
					{
						CommUtils.showToast( mContext, "已加载所有数据!" );
						mprs.onRefreshComplete();
					}
					
					// After a reload triggered by UPDATE, the list jumps to the position stored in
					// Constants.
					if( update )
					{
						update = false;
						listView.setSelection( Constants.DataParamsContainer.replayPosition );
					}
					
					break;
				case Constants.HandleWhat.FAIL:
					if( loadingDialog.isShowing() )
					{
						loadingDialog.dismiss();
					}
					CommUtils.showToast( mContext, msg.obj != null ? ( String ) msg.obj : reason ); // 列表适配器的失败带着自己的原因
					mprs.onRefreshComplete();
					break;
				// Posted by the adapter when a post has changed; the dialog covers the screen
				// while reloadShown runs.
				case Constants.HandleWhat.UPDATE:
					loadingDialog.show();
					update = true;
					reloadShown();
					break;
				
				default:
					break;
			}
		}
	};
	
	private StringRequest frendsRequest( HashMap<Object, Object> params )
	{
		// The whole parameter map is sent as JSON inside a form field named param, the same format
		// the shop request uses.
		final String upParams = "param=" + new JSONObject( params ).toString();
		CommonUtils.LD( TAG, "QIUYOU*****" + upParams );
		StringRequest request = new StringRequest( Request.Method.POST, Constants.Urls.QIUYOU,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse( String response )
					{
						// 調用服務器返回的json字符串
						Log.d( TAG, "QIUYOU*****" + response );
						try
						{
							JSONObject resultObj = new JSONObject( response );
							if( resultObj.getInt( "success" ) > 0 )
							{
								if( mdataTemp == null ) mdataTemp = new ArrayList<SpeaksBean>();
								// Clearing before parsing makes mdataTemp hold only this
								// response's page.
								mdataTemp.clear();
								String strList = resultObj.getString( "speaks" );
								JSONArray jsonArray = new JSONArray( strList );
								for( int i = 0; i < jsonArray.length(); i++ )
								{
									JSONObject itemObj = jsonArray.getJSONObject( i );
									// Every item must carry all nine keys; one missing or mistyped
									// key throws, and the whole page is reported as a FAIL with
									// the fixed message.
									mdataTemp.add( new SpeaksBean( itemObj.getInt( "Id" ), itemObj.getString( "Content" ), itemObj
											.getString( "Pics" ), itemObj.getInt( "UserId" ), itemObj.getString( "time" ), itemObj
											.getString( "name" ), itemObj.getString( "icon" ), itemObj.getString( "replys" ),
											itemObj.getString( "zans" ) ) );
								}
								mHandler.obtainMessage( Constants.HandleWhat.SUCCESS ).sendToTarget();
							}
							else
							{
								reason = resultObj.getString( "reason" );
								mHandler.obtainMessage( Constants.HandleWhat.FAIL ).sendToTarget();
							}
						}
						catch( JSONException e )
						{
							e.printStackTrace();
							reason = "数据请求异常，请稍后再试";
							mHandler.obtainMessage( Constants.HandleWhat.FAIL ).sendToTarget();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse( VolleyError error )
					{
						// 調用失敗的處理
						Log.e( TAG, error.getMessage(), error );
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage( Constants.HandleWhat.FAIL ).sendToTarget();
					}
				} )
		{
			// 此处重写Request的getBody()方法，提交参数给服务器，否则找不到参数
			@Override
			public byte[] getBody()
			{
				// The body is the raw bytes of upParams in the platform default charset.
				return upParams.getBytes();
			}
		};
		return request;
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list is shared by every instance and lasts as long as the class.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		
		static final List<String> displayedImages = Collections.synchronizedList( new LinkedList<String>() );
		
		@Override
		public void onLoadingFailed( String imageUri, View view, FailReason failReason )
		{
			super.onLoadingFailed( imageUri, view, failReason );
		}
		
		@Override
		public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
		{
			// A null bitmap is neither animated nor recorded, so a later successful load of the
			// same URI still fades in.
			if( loadedImage != null )
			{
				ImageView imageView = ( ImageView ) view;
				boolean firstDisplay = !displayedImages.contains( imageUri );
				if( firstDisplay )
				{
					FadeInBitmapDisplayer.animate( imageView, 500 );
					displayedImages.add( imageUri );
				}
			}
		}
	}
}
