/*
 * Loads a paged product list from the shop endpoint into a pull-to-refresh list, and opens
 * ActivityShopWeb with a product's link when a row is tapped. shopRequest posts a "param=" body
 * that holds start and limit through the app-wide Volley queue. Its listener parses "goods" with
 * Gson into productsTemp and stores a failure text in reason, then posts SUCCESS or FAIL to
 * mHandler. mHandler appends the page to products and builds or refreshes the adapter. Pulling
 * from the start resets start and the list. Pulling from the end sets start to the number of items
 * already loaded, so the next page follows on.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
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
import com.misavo.adapter.ShopAdapter;
import com.misavo.beans.ProductBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShop extends Fragment
{
	private static final String TAG = FragmentShop.class.getSimpleName();
	/**
	 * Mode of the latest refresh gesture; it decides between reloading from the top and appending
	 * the next page.
	 */
	private PullToRefreshBase.Mode CurrentMode;
	private PullToRefreshListView listView;
	/**
	 * Every loaded product in display order; ShopAdapter is built on this same list, so it is
	 * changed in place and never reassigned.
	 */
	private ArrayList<ProductBean> products = new ArrayList<ProductBean>();
	/**
	 * Only the most recently parsed page; it is null until the first response that carries goods.
	 */
	private ArrayList<ProductBean> productsTemp = null;
	private ShopAdapter adapter = null;
	/**
	 * Message that the FAIL branch of mHandler shows; the callbacks write it before they post
	 * FAIL.
	 */
	private String reason;
	private Thread Shop_Thread = null;
	/**
	 * Offset of the next page; with limit 5, after two full pages products.size() is 10, so
	 * pulling up requests start 10.
	 */
	private int start = 0;
	private int limit = 5;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_shop, container, false );
		listView = ( PullToRefreshListView ) view.findViewById( R.id.shop_listView );
		// BOTH enables pull from the start to reload and pull from the end to load more.
		listView.setMode( PullToRefreshBase.Mode.BOTH );
		listView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh( PullToRefreshBase<ListView> refreshView )
			{
				String label = DateUtils.formatDateTime( getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
				// Update the LastUpdatedLabel
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel( label );
				if( CurrentMode.compareTo( PullToRefreshBase.Mode.PULL_FROM_START ) == 0 )
				{// 下拉刷新
					// The rows are dropped and the adapter told at once, so the list shows no
					// stale rows while the first page reloads.
					products.clear();
					if( adapter != null ) adapter.notifyDataSetChanged();
					if( productsTemp != null ) productsTemp.clear();
					start = 0;
					shopRequest();
				}
				else
				{
					// Continues after what is already shown, so no item is requested twice while
					// the server order stays the same.
					start = products.size();
					shopRequest();
				}
			}
		} );
		listView.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
			}
		} );
		
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				Intent i = new Intent( getActivity(), ActivityShopWeb.class );
				// The click position counts a header row ahead of the first product, so position 1
				// maps to products index 0.
				i.putExtra( "LinkUrl", products.get( position - 1 ).getLinkUrl() );
				startActivity( i );
			}
			
		} );
		// a view made again loads the first page into an adapter of its own
		products.clear();
		// A fresh view has no adapter on its list, so clearing this makes the SUCCESS branch
		// create one and attach it to the new list.
		adapter = null;
		start = 0;
		shopRequest();
		return view;
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			// Messages that arrive after the fragment has left its activity are dropped, because
			// showing a toast and using the views need getActivity().
			if( getActivity() == null ) return;
			switch( msg.what )
			{
				case Constants.HandleWhat.SUCCESS:
					// productsTemp is always assigned before SUCCESS is posted, so it is not null
					// here.
					if( productsTemp.size() > 0 )
					{
						products.addAll( productsTemp );
						if( adapter == null )
						{
							adapter = new ShopAdapter( getActivity(), products );
							listView.setAdapter( adapter );
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						// An empty page means the server has nothing past start, so the user is
						// told everything is loaded.
						CommUtils.showToast( getActivity(), "已加载所有数据!" );
						listView.onRefreshComplete();
					}
					// The refresh indicator is stopped on every SUCCESS, whether or not the page
					// had items.
					listView.onRefreshComplete();
					break;
				case Constants.HandleWhat.FAIL:
					CommUtils.showToast( getActivity(), reason );
					listView.onRefreshComplete();
					break;
				
				default:
					
					break;
			}
		}
	};
	
	/**
	 * Makes the same request and parse as shopRequest, but blocks on HttpUtils, so it may only run
	 * off the main thread; it reports through the same handler messages.
	 */
	Runnable Shop_Runnable = new Runnable()
	{
		@Override
		public void run()
		{
			JSONObject paramObj = new JSONObject();
			try
			{
				paramObj.put( "start", start );
				paramObj.put( "limit", limit );
				CommonUtils.LD( TAG, paramObj.toString() );
				String result = HttpUtils.getHttpString( Constants.Urls.SHANGCHENG, paramObj.toString() );
				CommonUtils.LD( TAG, "SHANGCHENG*****" + result );
				JSONObject resultObj = new JSONObject( result );
				// The server signals success with a positive "success" value; otherwise "reason"
				// holds the text to show.
				if( resultObj.getInt( "success" ) > 0 )
				{
					String strList = resultObj.getString( "goods" );
					Gson gson = new Gson();
					Type productsType = new TypeToken<List<ProductBean>>()
					{
					}.getType();
					// An empty "goods" string is reported as a FAIL with a fixed message rather
					// than as an empty page.
					if( !StringUtil.isEmpty( strList ) )
					{
						if( productsTemp == null ) productsTemp = new ArrayList<ProductBean>();
						productsTemp.clear();
						productsTemp = gson.fromJson( strList, productsType );
						mHandler.obtainMessage( Constants.HandleWhat.SUCCESS ).sendToTarget();
					}
					else
					{
						reason = "暂时木有数据";
						mHandler.obtainMessage( Constants.HandleWhat.FAIL ).sendToTarget();
					}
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
	};
	
	/**
	 * Builds and queues one page request for the current start and limit; it returns at once, and
	 * the result reaches the UI only through mHandler.
	 */
	private void shopRequest()
	{
		try
		{
			JSONObject paramObj = new JSONObject();
			paramObj.put( "start", start );
			paramObj.put( "limit", limit );
			// The server reads the JSON from a form field named param, for example param= followed
			// by an object holding start 0 and limit 5.
			final String upParams = "param=" + paramObj.toString();
			CommonUtils.LD( TAG, upParams );
			StringRequest shopRequest = new StringRequest( Request.Method.POST, Constants.Urls.SHANGCHENG, new Response.Listener<String>()
			{
				@Override
				public void onResponse( String response )
				{
					// 調用服務器返回的json字符串
					Log.d( TAG, response );
					try
					{
						JSONObject resultObj = new JSONObject( response );
						if( resultObj.getInt( "success" ) > 0 )
						{
							String strList = resultObj.getString( "goods" );
							Gson gson = new Gson();
							Type productsType = new TypeToken<List<ProductBean>>()
							{
							}.getType();
							if( !StringUtil.isEmpty( strList ) )
							{
								if( productsTemp == null ) productsTemp = new ArrayList<ProductBean>();
								productsTemp.clear();
								// Gson's new list replaces productsTemp, and mHandler appends
								// whichever list productsTemp holds when it runs.
								productsTemp = gson.fromJson( strList, productsType );
								mHandler.obtainMessage( Constants.HandleWhat.SUCCESS ).sendToTarget();
							}
							else
							{
								reason = "暂时木有数据";
								mHandler.obtainMessage( Constants.HandleWhat.FAIL ).sendToTarget();
							}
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
			shopRequest.shouldCache();
			// Volley delivers both listeners on the main thread, so the handler messages they post
			// are also handled there.
			BaseApplication.getInstance().addToRequestQueue( shopRequest );
		}
		catch( JSONException e )
		{
			// Only the JSONObject puts can throw here; if one does, no request is queued and the
			// refresh indicator keeps spinning.
			e.printStackTrace();
		}
	}
}
