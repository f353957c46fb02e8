/*
 * Lets the user enter a field's address, find it on a Baidu map and send the chosen coordinates
 * back to the screen that opened this one. The map starts at the last stored position, and the
 * geocoding search is limited to the city stored in preferences. A geocode result stores the
 * coordinates in latitude and lontitude and places a draggable marker there, and dragging the
 * marker overwrites those values. The top bar's confirm action returns the coordinates and the
 * typed address with RESULT_OK, but only while fieldLocated is true.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.misavo.utils.CommUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;

/**
 * @description 定位球场
 *
 */
public class ActivityLocationMap extends Activity implements OnGetGeoCoderResultListener{
	
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private EditText addressET;
	private Button addressBT;
	
	//地图
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker mMarkerD;
	/**
	 * The marker icon is loaded once when the activity is created and reused for every marker
	 * placed by initOverlay.
	 */
	BitmapDescriptor bdD = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_map);
	private String address,city;
	/**
	 * Always hold the coordinates that confirm will return: first the stored current position,
	 * then the latest geocode result or the point where the marker was dropped.
	 */
	private float lontitude,latitude;
	/**
	 * Created at the end of onCreate, after the address button's listener is set; it is only used
	 * on a click, which happens after onCreate returns.
	 */
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	/**
	 * Gates the confirm action: set when a geocode request is sent, and cleared again if the
	 * result is empty or has an error.
	 */
	private boolean fieldLocated=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location_map);
	    // With nothing stored, both coordinates are 0, so the map opens centred at latitude 0,
	    // longitude 0.
	    lontitude=PreferenceUtils.getPrefFloat(getApplicationContext(), "currentLontitude", 0F);
	    latitude=PreferenceUtils.getPrefFloat(getApplicationContext(), "currentLatitude", 0F);
	    address=PreferenceUtils.getPrefString(getApplicationContext(), "currentAddress", "昆明市");
	    // The stored city limits the geocode search, so a typed address is looked up within that
	    // city.
	    city=PreferenceUtils.getPrefString(getApplicationContext(), "currentCity","昆明市");
		addressET=(EditText) findViewById(R.id.activity_location_map_address_et);
		addressBT=(Button) findViewById(R.id.activity_location_map_address_bt);
		addressBT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty address is rejected with a toast and no request is made.
				if (!StringUtil.isEmpty(addressET.getText().toString())) {
					// 发起地理编码请求(地址->经纬度)
				mSearch.geocode(new GeoCodeOption()
						.city(city)
						.address(addressET.getText().toString()));
				
				// Set as soon as the request is sent, before the asynchronous result comes back;
				// onGetGeoCodeResult sets it back to false on failure.
				fieldLocated=true;
				}else {
					CommUtils.showToast(ActivityLocationMap.this, "亲！请填写球场详细地址！");
				}
			}
		});
		
		InitTopOperate();
		mMapView = (MapView) findViewById(R.id.bmapView);
		//获取地图控件引用  
		mBaiduMap = mMapView.getMap();
		//设置地图中心点
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(new LatLng(latitude, lontitude)));
		// Registering this activity as the listener sends geocode results to onGetGeoCodeResult.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLocationMap.this.finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("定位球场");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("确定");
		titleRightTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm only returns a result after a successful geocode; otherwise it shows a
				// toast and stays open.
				if (fieldLocated) {
					Intent intent=new Intent();
					intent.putExtra("latitude", latitude);
					intent.putExtra("lontitude", lontitude);
					// Returns the text now in the address field, so text edited after geocoding is
					// returned with the earlier coordinates.
					intent.putExtra("address", addressET.getText().toString());
					setResult(RESULT_OK, intent);
					ActivityLocationMap.this.finish();
				}else {
					CommUtils.showToast(ActivityLocationMap.this, "亲！未定位球场地址！");
				}
				
			}
		});
	}

	/**
     * 创建marker
     */
    public void initOverlay(LatLng llD) {
      	//定义Maker坐标点  
        OverlayOptions ooD = new MarkerOptions().position(llD).icon(bdD)
        		.perspective(false).zIndex(7).draggable(true);
        // Kept so the marker can be reached later; the drag listener below reads positions from
        // the marker it is handed.
        mMarkerD = (Marker) (mBaiduMap.addOverlay(ooD));
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		// The map is centred on the point first and then zoomed to level 14, so the new marker
		// appears in the middle at street-level zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(llD));
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {  
            public void onMarkerDrag(Marker marker) {  
            	
            }  
            // Only the end of a drag updates the coordinates, so confirm returns where the marker
            // was dropped.
            public void onMarkerDragEnd(Marker marker) {
            	latitude=(float) marker.getPosition().latitude;
            	lontitude=(float) marker.getPosition().longitude;
            }  
            public void onMarkerDragStart(Marker marker) {  
            }  
        }); 
    }

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code counts as not found, and confirm stays blocked.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址有误或者找不到
			Toast.makeText(ActivityLocationMap.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
				.show();
			
			fieldLocated=false;
		} else {
			String strInfo = String.format("纬度：%f 经度：%f",
					result.getLocation().latitude, result.getLocation().longitude);
			
			Toast.makeText(ActivityLocationMap.this, strInfo, Toast.LENGTH_LONG).show();
			// Clearing the map first removes the previous marker, so only one marker is ever
			// shown.
			mBaiduMap.clear();
			// The doubles are narrowed to floats to match the fields, the stored preferences and
			// the float extras sent back on confirm.
			latitude=(float) result.getLocation().latitude;
			lontitude=(float) result.getLocation().longitude;
			initOverlay(new LatLng(result.getLocation().latitude,result.getLocation().longitude));
			
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
	}

}
