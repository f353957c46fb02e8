/*
 * Hosts the app's main screen: a five-page ViewPager (home, friends, match dates, nearby fields,
 * shop) under a row of tab buttons, with a title bar that shows the current city on the left and
 * page-specific actions on the right. A tab click sets curIndex and moves the pager. The pager's
 * page-selected callback then stores the index again and redraws the highlight and title through
 * changePressedBtn. At startup a Timer polls the saved city once a second until one exists. A
 * background version check may open a dialog whose DownloadTask saves an APK and opens it for
 * install only when its package name and signatures match this app. Back must be pressed twice
 * within three seconds to exit.
 */
package com.misavo.basketball;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;
import com.misavo.beans.Constants;
import com.misavo.utils.AppManager;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.FixedSpeedScroller;
import com.misavo.widgets.MyImgBtn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * All five are listeners of this activity, so onClick tells them apart by view id.
	 */
	private MyImgBtn mHomeBtn,mFriendBtn,mDateBtn,mFieldBtn,mShopBtn;//主界面上的几个Button
	private int curIndex = 0;//0：首页界面，1：球友圈界面，2：约赛界面，3：附近场馆界面，4：商城  默认为首页
	private ViewPager mPager;//=========================用于切换首页和球友圈等界面
	private ArrayList<Fragment> fragmentsList;
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;
	/**
	 * Only set by controlViewPagerSpeed.
	 */
	private FixedSpeedScroller mScroller = null;//=====================定义mScroller 为了控制viewpager的整切换速度
	private TextView titleCenterTV,titleRightTV;
	private FragmentManager mFragmentManager  = getSupportFragmentManager();
	private TextView selfTv;//======================上传球场
	private Button selfBtn;
	private TextView middle_title_tv,left_title_tv;//====================城市=========================currentCity
	/**
	 * Cancelled from mHandler after the first non-empty city arrives, so it never outlives one
	 * successful read.
	 */
	private Timer timer;
	private Handler mHandler;//============定时器定期刷新标题栏当前城市的信息
	private boolean isFromPush;
	public static boolean isForeground = false;
	private ProgressBar progressBar;
	private TextView totalTv,progressTv;
	private LinearLayout checkBtns;
	/**
	 * Shared by CheckVersionTask, which creates it, and DownloadTask, which dismisses it and sets
	 * it back to null.
	 */
	private AlertDialog dialog;//下载对话框。
	private int preX;
	/**
	 * Time of the last back press that showed the exit toast; 0 until then.
	 */
	private long firstTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		isFromPush=getIntent().getBooleanExtra("isFromPush", false);
		// Created on the main thread before initViews schedules the timer, so the timer task has a
		// handler to post to and handleMessage runs where touching views is allowed.
		mHandler=new Handler(){
			 @Override
		    public void handleMessage(Message msg) {
		        String city=(String) msg.obj;
		        left_title_tv.setText(city);
		        timer.cancel();
		        super.handleMessage(msg);
		    }
		};
		// The activity registers itself here so that onBackPressed can later close it through
		// killAllActivity.
		AppManager.getInstance().addActivity(this);
		initViews();//注册mHomeNBTN等
		InitViewPager();
		checkVersion();//检查版本


	}



	@Override
	protected void onResume() {
		super.onResume();
		if(curIndex==1&&Constants.DataParamsContainer.frendsCircleResume){//刷新球友圈
			Constants.DataParamsContainer.timeLiAdapterMap.clear();
			((FragmentFriend) fragmentsList.get(curIndex)).getData();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constants.DataParamsContainer.timeLiAdapterMap.clear();
	}


	private void initViews() {
		//=================主界面上的几个Button
		mHomeBtn=(MyImgBtn) findViewById(R.id.btn_home);
		mFriendBtn=(MyImgBtn) findViewById(R.id.btn_friend);
		mDateBtn=(MyImgBtn) findViewById(R.id.btn_date);
		mFieldBtn=(MyImgBtn) findViewById(R.id.btn_field);
		mShopBtn=(MyImgBtn) findViewById(R.id.btn_shop);

		middle_title_tv=(TextView) findViewById(R.id.middle_title_tv);
		left_title_tv=(TextView) findViewById(R.id.left_title_tv);
		left_title_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(MainActivity.this,ActivityCity.class);
				startActivityForResult(i, 100);
			}
		});
		// The task runs on the Timer's own thread, so it only reads the preference and hands the
		// text to mHandler instead of touching left_title_tv directly.
		timer = new Timer();
		TimerTask task = new TimerTask(){
			public void run() {
				String city = PreferenceUtils.getPrefString(getApplicationContext(), "currentCity", "");
				if(!StringUtil.isEmpty(city)){
					Message msg = mHandler.obtainMessage();
					msg.obj = city;
					mHandler.sendMessage(msg);
				}
			}
		};
		// Runs at once and then every 1000 ms, and keeps going only while the city preference is
		// still empty.
		timer.schedule(task, 0, 1000);
		// This sets the home-tab highlight directly, with the same values as the btn_home case in
		// changePressedBtn, so the first screen looks right without waiting for a page-selected
		// event.
		mHomeBtn.setImageResource(R.drawable.icon_basketball);
		mHomeBtn.setText("首页");
		mHomeBtn.setTextColor(getResources().getColor(R.color.item_blue_text_color));
		mHomeBtn.setOnClickListener(this);

		mFriendBtn.setImageResource(R.drawable.icon_tab_friend);
		mFriendBtn.setText("球友");
		mFriendBtn.setTextColor(getResources().getColor(R.color.white));
		mFriendBtn.setOnClickListener(this);
		mDateBtn.setImageResource(R.drawable.icon_tab_date);
		mDateBtn.setText("约球");
		mDateBtn.setTextColor(getResources().getColor(R.color.white));
		mDateBtn.setOnClickListener(this);

		mFieldBtn.setImageResource(R.drawable.icon_tab_field);
		mFieldBtn.setText("球场");
		mFieldBtn.setTextColor(getResources().getColor(R.color.white));
		mFieldBtn.setOnClickListener(this);

		mShopBtn.setImageResource(R.drawable.icon_tab_shop);
		mShopBtn.setText("商店");
		mShopBtn.setTextColor(getResources().getColor(R.color.white));
		mShopBtn.setOnClickListener(this);
		selfTv=(TextView) findViewById(R.id.self_tv);
		selfTv.setText("");//不为空则显示
		selfTv.setOnClickListener(this);
		selfBtn=(Button) findViewById(R.id.self_btn);
		selfBtn.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		// Tab ids only change curIndex; the final setCurrentItem moves the pager, and
		// MyOnPageChangeListener then redraws the tabs.
		int id=v.getId();
		switch (id) {
		case R.id.self_btn:
			// The right-hand button opens a screen that depends on the current page. It is
			// disabled on the date and shop pages, so only pages 0 and 1 act here.
			if(curIndex==0){
				Intent i=new Intent(this,ActivityInfoCenter.class);
				startActivity(i);
			}else if(1==curIndex){
				Intent i=new Intent(this,ActivityDynamicState.class);
				startActivity(i);
			}
			break;
		case R.id.btn_home:
			curIndex = 0;
			break;
		case R.id.btn_friend:
			curIndex = 1;
			break;
		case R.id.btn_date:
			curIndex=2;
			break;
		case R.id.btn_field:
			curIndex=3;
			break;
		case R.id.btn_shop:
			curIndex=4;
			break;
		// The right-hand text acts only on the date page (create a match) and the field page
		// (upload a field, passing isUpdate false); on other pages it is blank.
		case R.id.self_tv:
			if(2==curIndex){
				Intent i=new Intent(this,ActivityCreateMatch.class);
				startActivity(i);
			}else if(3==curIndex){
				Intent i=new Intent(this,ActivityUpField.class);
				i.putExtra("isUpdate", false);
				startActivity(i);
			}
			break;
		default:
			break;
		}
		mPager.setCurrentItem(curIndex);
	}

	/**
	 * Each case marks one tab with icon_basketball and item_blue_text_color, puts the other four
	 * back to their own icon and white, and sets the middle title and the right-hand button or
	 * text for that page. For example, btn_date shows "约球", shows "发起球赛" and disables selfBtn.
	 */
	private void changePressedBtn(int id){
		switch (id) {
		case R.id.btn_home:
			middle_title_tv.setText("");
			selfTv.setText("");
			selfBtn.setEnabled(true);
			selfBtn.setBackgroundResource(R.drawable.icon_self);
			mHomeBtn.setImageResource(R.drawable.icon_basketball);
			mHomeBtn.setTextColor(getResources().getColor(R.color.item_blue_text_color));
			mFriendBtn.setImageResource(R.drawable.icon_tab_friend);
			mFriendBtn.setTextColor(getResources().getColor(R.color.white));
			mDateBtn.setImageResource(R.drawable.icon_tab_date);
			mDateBtn.setTextColor(getResources().getColor(R.color.white));
			mFieldBtn.setImageResource(R.drawable.icon_tab_field);
			mFieldBtn.setTextColor(getResources().getColor(R.color.white));
			mShopBtn.setImageResource(R.drawable.icon_tab_shop);
			mShopBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_friend:
			middle_title_tv.setText("球友圈");
			selfBtn.setEnabled(true);
			selfTv.setText("");
			selfBtn.setBackgroundResource(R.drawable.friend_icon);
			mHomeBtn.setImageResource(R.drawable.icon_tab_home);
			mHomeBtn.setTextColor(getResources().getColor(R.color.white));
			mFriendBtn.setImageResource(R.drawable.icon_basketball);
			mFriendBtn.setTextColor(getResources().getColor(R.color.item_blue_text_color));
			mDateBtn.setImageResource(R.drawable.icon_tab_date);
			mDateBtn.setTextColor(getResources().getColor(R.color.white));
			mFieldBtn.setImageResource(R.drawable.icon_tab_field);
			mFieldBtn.setTextColor(getResources().getColor(R.color.white));
			mShopBtn.setImageResource(R.drawable.icon_tab_shop);
			mShopBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_date:
			middle_title_tv.setText("约球");
			selfBtn.setBackgroundResource(0);
			mHomeBtn.setImageResource(R.drawable.icon_tab_home);
			selfTv.setText("发起球赛");
			selfBtn.setEnabled(false);
			mHomeBtn.setTextColor(getResources().getColor(R.color.white));
			mFriendBtn.setImageResource(R.drawable.icon_tab_friend);
			mFriendBtn.setTextColor(getResources().getColor(R.color.white));
			mDateBtn.setImageResource(R.drawable.icon_basketball);
			mDateBtn.setTextColor(getResources().getColor(R.color.item_blue_text_color));
			mFieldBtn.setImageResource(R.drawable.icon_tab_field);
			mFieldBtn.setTextColor(getResources().getColor(R.color.white));
			mShopBtn.setImageResource(R.drawable.icon_tab_shop);
			mShopBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_field:
			middle_title_tv.setText("附近球场");
			selfTv.setText("上传球场");
			selfBtn.setBackgroundResource(0);
			mHomeBtn.setImageResource(R.drawable.icon_tab_home);
			mHomeBtn.setTextColor(getResources().getColor(R.color.white));
			mFriendBtn.setImageResource(R.drawable.icon_tab_friend);
			mFriendBtn.setTextColor(getResources().getColor(R.color.white));
			mDateBtn.setImageResource(R.drawable.icon_tab_date);
			mDateBtn.setTextColor(getResources().getColor(R.color.white));
			mFieldBtn.setImageResource(R.drawable.icon_basketball);
			mFieldBtn.setTextColor(getResources().getColor(R.color.item_blue_text_color));
			mShopBtn.setImageResource(R.drawable.icon_tab_shop);
			mShopBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_shop:
			middle_title_tv.setText("商城");
			selfTv.setText("");
			selfBtn.setEnabled(false);
			selfBtn.setBackgroundResource(0);
			mHomeBtn.setImageResource(R.drawable.icon_tab_home);
			mHomeBtn.setTextColor(getResources().getColor(R.color.white));
			mFriendBtn.setImageResource(R.drawable.icon_tab_friend);
			mFriendBtn.setTextColor(getResources().getColor(R.color.white));
			mDateBtn.setImageResource(R.drawable.icon_tab_date);
			mDateBtn.setTextColor(getResources().getColor(R.color.white));
			mFieldBtn.setImageResource(R.drawable.icon_tab_field);
			mFieldBtn.setTextColor(getResources().getColor(R.color.white));
			mShopBtn.setImageResource(R.drawable.icon_basketball);
			mShopBtn.setTextColor(getResources().getColor(R.color.item_blue_text_color));
			break;
		default:
			break;
		}
	}

	/**
	 * 给ViewPager设置好适配器
	 */
	private void InitViewPager() {
		// The order added below fixes the page index: 0 home, 1 friend, 2 date, 3 field, 4 shop.
		// onClick, onPageSelected and the FragmentFriend cast in onResume all rely on it.
		mPager=(ViewPager) findViewById(R.id.container);
		fragmentsList = new ArrayList<Fragment>();

		// 重建后页面已由 FragmentManager 恢复（FragmentPagerAdapter 以 "android:switcher:容器id:位置" 为 tag），沿用它们
		Fragment homeFragment = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":0");
		// FragmentPagerAdapter only calls getItem when no fragment carries this tag. Reusing the
		// restored instances keeps fragmentsList pointing at the fragments actually on screen; for
		// container id X, page 1 is tagged "android:switcher:X:1".
		Fragment friendFragment = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":1");
		Fragment dateFragment = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":2");
		Fragment fieldFragment = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":3");
		Fragment shopFragment = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":4");
		if (homeFragment == null) homeFragment = new FragmentHome();
		if (friendFragment == null) friendFragment = new FragmentFriend();
		if (dateFragment == null) dateFragment = new FragmentDate();
		if (fieldFragment == null) fieldFragment = new FragmentField();
		if (shopFragment == null) shopFragment = new FragmentShop();
		fragmentsList.add(homeFragment);
		fragmentsList.add(friendFragment);
		fragmentsList.add(dateFragment);
		fragmentsList.add(fieldFragment);
		fragmentsList.add(shopFragment);

		mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(
				mFragmentManager, fragmentsList);
		mPager.setAdapter(mMyFragmentPagerAdapter);
		// A limit of 5 is more than the four other pages, so every page stays created once built,
		// and fragmentsList entries keep their views while off screen.
		mPager.setOffscreenPageLimit(5);/******************设置预加载页数**************/
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The pager already starts at item 0, so this is not counted on to fire onPageSelected;
		// initViews set the home highlight for that reason.
		mPager.setCurrentItem(0);//===============初始化设置到第一个界面
	}
	/**
	 * This replaces the pages and jumps to index. When items is null, the current list is kept and
	 * only the adapter is rebuilt.
	 */
	public void setPagerItems(ArrayList<Fragment> items,int index){
		if(items!=null){
			for (int i = 0; i < fragmentsList.size(); i++) {
				// Each old fragment is removed in its own transaction, so the new adapter, which
				// uses the same position tags, does not find and reuse them.
				mFragmentManager.beginTransaction().remove(fragmentsList.get(i)).commit();
			}
			fragmentsList=items;
		}
		// A new adapter is used because getItemPosition keeps the default, which treats every page
		// as unchanged, so notifyDataSetChanged alone would not swap fragments.
		mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(
				mFragmentManager, fragmentsList);
		mPager.setAdapter(mMyFragmentPagerAdapter);
		mPager.setOffscreenPageLimit(5);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(index);
	}

	/**
	 * ViewPager 滑动监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			// The index is stored before the highlight is redrawn, so a swipe keeps onClick and
			// onResume in step with the visible page.
			curIndex = index;
			switch (index) {
			case 0:
				changePressedBtn(R.id.btn_home);
				break;
			case 1:
				changePressedBtn(R.id.btn_friend);
				break;
			case 2:
				changePressedBtn(R.id.btn_date);
				break;
			case 3:
				changePressedBtn(R.id.btn_field);
				break;
			case 4:
				changePressedBtn(R.id.btn_shop);
				break;
			default:
				break;
			}

		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {

		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 给ViewPager设置适配器
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The list passed in is used as-is, so later changes to it show up in getCount and
		 * getItem.
		 */
		private ArrayList<Fragment> fragmentsList;

		/**
		 * This constructor leaves fragmentsList null, and getCount and getItem need it, so only
		 * the two-argument form yields a working adapter.
		 */
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
									  ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	/**
	 * Reflection swaps ViewPager's private mScroller field for a FixedSpeedScroller with a 300 ms
	 * duration and an accelerating curve. If the field lookup or set throws, the trace is printed
	 * and the pager keeps its own scroller.
	 */
	private void controlViewPagerSpeed(){
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			mScroller = new FixedSpeedScroller(mPager.getContext(),
					new AccelerateInterpolator());
			mScroller.setmDuration(300);
			scrollerField.set(mPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void checkVersion(){
		CheckVersionTask task=new CheckVersionTask();
		task.execute();
	}

	/**
	 * Returns false when the archive cannot be parsed or has no signatures. It returns true only
	 * when the package name equals this app's and both signature arrays are equal element by
	 * element, in order.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The check runs off the main thread; onPostExecute builds the dialog on the main thread from
	 * the server's reply.
	 */
	public class CheckVersionTask extends AsyncTask<Object, Object, String>{
		@Override
		protected String doInBackground(Object... params) {
			//================向服务器获取版本信息
			JSONObject obj=new JSONObject();
			// This stays "" if building the request throws. Parsing "" in onPostExecute then
			// throws JSONException, which is caught, so no dialog appears.
			String res="";
			try {
				// The request body is {"version": <this app's version>}, sent to FIND_NEW_VERSION.
				obj.put("version",StringUtil.GetVersion2(MainActivity.this));
				Log.i("TAG", obj.toString());
				res=HttpUtils.getHttpString(Constants.Urls.FIND_NEW_VERSION, obj.toString());
				Log.i("TAG", res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				//=================json解析
				JSONObject resObj=new JSONObject(result);
				// Only success == 1 opens the dialog; the reply must then also carry "link" (the
				// APK URL) and "version" (shown as "V" plus the value).
				if(resObj.getInt("success")==1){
					final String url=resObj.getString("link");
					String mark=resObj.getString("version");
					View view=LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_download, null);
					progressBar=(ProgressBar) view.findViewById(R.id.progress_bar);
					totalTv=(TextView) view.findViewById(R.id.total_tv);
					progressTv=(TextView) view.findViewById(R.id.progress_tv);
					TextView contentTv=(TextView) view.findViewById(R.id.content_tv);
					contentTv.setText("V"+mark);
					Button okBtn=(Button) view.findViewById(R.id.accept_btn);
					okBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DownloadTask task=new DownloadTask();
							task.execute(url);
							// Hiding the buttons once the download starts keeps a second tap from
							// starting a second DownloadTask on the same file.
							checkBtns.setVisibility(View.GONE);
						}
					});
					Button noBtn=(Button) view.findViewById(R.id.refuse_btn);
					noBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// checkBtns is assigned before the dialog is shown, so it is set before okBtn
					// can be tapped.
					checkBtns=(LinearLayout) view.findViewById(R.id.check_btns);
					dialog=new AlertDialog.Builder(MainActivity.this).setView(view).create();
					dialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	public class DownloadTask extends AsyncTask<String, Integer, Object>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			String urlStr=params[0];
			try {
				//=======创建存储路径
				File root = new File(Constants.DOWNLOAD_PATH);
				if (!root.exists()) {
					root.mkdirs();
				}
				File f = new File(Constants.DOWNLOAD_PATH
						+ "basketball.apk");
				// Any earlier download is deleted first, so bytes from an older APK never remain
				// at the end of the new file.
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
				FileOutputStream out = new FileOutputStream(f);
				URL url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setDoInput(true);
				urlConn.setRequestMethod("GET");
				urlConn.setUseCaches(false);
				// The connect timeout is 5000 ms and the read timeout 50000 ms; either failure
				// lands in the IOException catch.
				urlConn.setConnectTimeout(5000);
				urlConn.setReadTimeout(50000);
				urlConn.connect();
				// This is -1 when the server sends no length, and that value goes on to
				// progressBar.setMax and the total label.
				int fileLength = urlConn.getContentLength();
				InputStream is = urlConn.getInputStream();
				int length = -1;
				byte[] buffer = new byte[1024];
				int progress = 0;
				while ((length = is.read(buffer)) != -1) {
					progress += length;
					// Progress goes out as (bytes so far, total bytes) after each read of up to
					// 1024 bytes; onProgressUpdate receives them as values[0] and values[1].
					publishProgress(progress, fileLength);
					out.write(buffer, 0, length);
				}
				out.flush();
				out.close();
				is.close();
				urlConn.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is null whether the download finished or failed, so onPostExecute always
			// runs and relies on the signature check to decide.
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress=values[0];
			int total=values[1];
			progressBar.setMax(total);
			progressBar.setProgress(progress);
			// Sizes are shown in whole KB by integer division; for example, 1536 bytes reads as
			// "1k".
			progressTv.setText("已下载 : "+progress/1024+"k");
			totalTv.setText("共: "+total/1024+"k");
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Object result) {
			
			// The dialog is dismissed and cleared whatever the outcome, which ends the progress
			// display.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			File apkFile = new File(Constants.DOWNLOAD_PATH
					+ "basketball.apk");
			// A partial or unparsable file fails isSignedLikeThisApp, so nothing is opened.
			if (isSignedLikeThisApp(apkFile)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
			
			super.onPostExecute(result);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent through onBackPressed so the double-press check applies. Every other key
		// (volume and the like) goes on to the system.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// firstTime starts at 0, so the first press always shows the toast. A second press less
		// than 3000 ms later closes the activities. For example, presses at 10000 and 12500 exit,
		// while presses at 10000 and 13500 only show the toast again.
		if(System.currentTimeMillis()-firstTime<3000){
			AppManager.getInstance().killAllActivity();
		}else{
			firstTime = System.currentTimeMillis();
			Toast.makeText(this, "在按一次退出", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The city is re-read whatever the request or result code, so returning from ActivityCity
		// (request 100) or any other started screen refreshes the title.
		String city = PreferenceUtils.getPrefString(getApplicationContext(), "currentCity", "");
		left_title_tv.setText(city);//回到主界面时刷新城市
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
