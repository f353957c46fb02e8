/*
 * Shows one court's position on a Baidu map. Latitude and longitude arrive as string extras and
 * are parsed into a LatLng. The map is centred on that point at zoom 14, and a marker with the map
 * icon is placed there. Only the back button in the title bar acts, by finishing the activity.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

public class ActivityFieldDIsLocation extends Activity{
	private LinearLayout back;//返回
	private TextView titleCenterTV;//titlebar中间
	private TextView titleRightTV;//titlebar右侧
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	//创建 BitmapDescriptor 对象
	BitmapDescriptor markIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_map); 
    private Marker mMarkerB;
    private String longitude;
    private String latitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location_map_display);
		InitTopOperate();
		mMapView=(MapView)findViewById(R.id.bmapView);
		longitude=getIntent().getStringExtra("longitude");
		latitude=getIntent().getStringExtra("latitude");
		// LatLng takes latitude first. A missing or non-numeric extra makes parseDouble throw, so
		// the activity fails to start.
		LatLng llB = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		mBaiduMap = mMapView.getMap(); 
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(llB));
		// The centre and the zoom are applied as two separate status updates, centre first.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
        // zIndex 5 sets the marker's drawing order relative to other overlays on the map.
        OverlayOptions ooB = new MarkerOptions().position(llB).icon(markIcon).zIndex(5);
        mMarkerB = (Marker) (mBaiduMap.addOverlay(ooB));
	}
	/**
	 * 初始化头部监听事件
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFieldDIsLocation.this.finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("球场位置");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		// GONE takes the right title out of the layout, so its "确定" text is never seen.
		titleRightTV.setVisibility(View.GONE);
		titleRightTV.setText("确定");
	}
}
