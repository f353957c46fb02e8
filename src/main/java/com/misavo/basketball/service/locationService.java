/*
 * Keeps location tracking running in a service: onCreate configures the application's shared
 * LocationClient, attaches the shared listener and starts it, then registers a receiver for the
 * application's location broadcast. Each broadcast stores the latest longitude, latitude and
 * address in fields and posts monitorStatus to the main handler one second later. That runnable
 * writes the values to preferences. When the process is in the background it also sets the
 * "uplocation" flag true and sends IS_BACKGROUND, which makes the handler set the flag false.
 * onDestroy undoes the registrations made in onCreate, so onCreate must have completed first.
 */
package com.misavo.basketball.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.misavo.BaseApplication;
import com.misavo.utils.PreferenceUtils;

import java.util.List;

public class locationService extends Service {

	/**
	 * Message code handled by mMainHandler; it only has to differ from any other what value sent
	 * to this handler.
	 */
	private static final int IS_BACKGROUND = 999;
	public LocationClient mLocationClient;
	public BaseApplication.MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private float lontitude,latitude;//经度，纬度
	private String address;//地址
	private LocationReceiver mLocationReceiver;
	private IntentFilter locationFilter;
	private String coorType="gcj02";
	private int scanSpan=5000;
	/**
	 * Created in the field initializer, so it binds to the looper of the thread that constructs
	 * the service. The delayed monitorStatus runs and the IS_BACKGROUND message both arrive here,
	 * in queue order.
	 */
	private Handler mMainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IS_BACKGROUND:
				// Runs after monitorStatus has returned, because the message is queued behind the
				// callback that sent it, so a background pass ends with the flag false.
				PreferenceUtils.setPrefBoolean(getApplication(), "uplocation", false);
				Log.i("后台", "收到进入后台的消息");
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returns null, so clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The client and listener belong to BaseApplication; this service only configures,
		// registers and unregisters them.
		mLocationClient = BaseApplication.getInstance().mLocationClient;
		mMyLocationListener =BaseApplication.getInstance().mMyLocationListener;
		// Options must be set before start() below so that the first scan uses them.
		InitLocation();
		mLocationReceiver=new LocationReceiver();
		locationFilter=new IntentFilter(BaseApplication.getInstance().locationAction);
		registerReceiver(mLocationReceiver, locationFilter);
		mLocationClient.registerLocationListener(mMyLocationListener);
		mLocationClient.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// never read here, so a null redelivered intent is not dereferenced.
		return START_STICKY;
	}
	
	
	/**
	 * 销毁服务 取消注册接收对象
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("TAG", "onDestroy");
		// Releases things in reverse of onCreate's setup; unregisterReceiver throws if the
		// receiver was never registered.
		unregisterReceiver(mLocationReceiver);
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
	}
	
	/**
	 * 判断应用进程是否处于后台
	 * @param context
	 * @return
	 */
	private static boolean isBackground(Context context) {
		boolean isBackground = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> ls = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : ls) {
			// Only the process named after the package is checked, and the loop stops at the first
			// match; if nothing matches, the result stays false.
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					isBackground = true;
					Log.i("后台", appProcess.processName);
				}else{
					Log.i("前台", appProcess.processName);
				}
				break;
			}
		}
		return isBackground;
	}
	/**
	 * Runs one second after each broadcast; several broadcasts within a second each post their own
	 * run.
	 */
	Runnable monitorStatus = new Runnable(){

		@Override
		public void run() {
			try {
				if (isBackground(locationService.this)) {
					PreferenceUtils.setPrefBoolean(getApplication(), "uplocation", true);
					PreferenceUtils.setPrefFloat(getApplicationContext(), "currentLontitude", lontitude);
					PreferenceUtils.setPrefFloat(getApplicationContext(), "currentLatitude", latitude);
					PreferenceUtils.setPrefString(getApplicationContext(), "currentAddress", address);
					mMainHandler.obtainMessage(IS_BACKGROUND).sendToTarget();
				}else{
					// The flag defaults to true when the key is absent, so the first foreground
					// pass writes. After a background pass has cleared it, foreground passes skip
					// the write for as long as it stays false.
					if (PreferenceUtils.getPrefBoolean(getApplicationContext(), "uplocation", true)) {
						PreferenceUtils.setPrefFloat(getApplicationContext(), "currentLontitude", lontitude);
						PreferenceUtils.setPrefFloat(getApplicationContext(), "currentLatitude", latitude);
						PreferenceUtils.setPrefString(getApplicationContext(), "currentAddress", address);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);//设置定位模式
		option.setCoorType(coorType);//设置返回的坐标类型
		option.setScanSpan(scanSpan);//设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	
	private class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras arrive as doubles and are narrowed to float; a missing extra yields 0.
			lontitude=(float) intent.getDoubleExtra("lontitude", 0);
			latitude=(float) intent.getDoubleExtra("latitude", 0);
			
			String cityName=intent.getStringExtra("city");
			String cityCode=intent.getStringExtra("cityCode");
			
			Log.i("TAG", cityName+"   "+cityCode);
			address=intent.getStringExtra("address");
			Log.i("locationServiceReceiver",intent.getDoubleExtra("latitude", 0)+"**"+intent.getDoubleExtra("lontitude", 0)+"**"+intent.getStringExtra("address"));
			// Delays the preference write by 1000 ms. A later broadcast may overwrite the fields
			// before it runs, and the run uses whatever they hold at that moment.
			mMainHandler.postDelayed(monitorStatus, 1000);
		}
		
	}
	
}
