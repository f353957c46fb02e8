/*
 * Shows a two-tab screen, the friends list and the friend messages, as pages of a ViewPager under
 * a title bar with back and add buttons. Tapping a tab TextView moves the pager. The page listener
 * then recolors both tabs and calls getData on the fragment now shown, so mFragmentList must hold
 * the fragments in tab order. Both fragments are created up front, and the offscreen limit keeps
 * each one alive while the other page is shown.
 */
package com.misavo.basketball.UserInfoCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.basketball.R;

import java.util.ArrayList;
import java.util.List;

public class MyFrendsActivity extends FragmentActivity implements View.OnClickListener{

	private TextView frendsTV;
	private TextView messageTV;
	private ViewPager mPager;
	private List<Fragment> mFragmentList; 
	//菜单item标号
	private int curIndex;
 
	private TextView frends_tv;
	private TextView message_tv;
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_activity_my_frends);
		InitTopOperate();
		
		frendsTV = (TextView) findViewById(R.id.fragment_activity_frends_frends_tv);
		frendsTV.setOnClickListener(this);
		
		messageTV = (TextView) findViewById(R.id.fragment_activity_frends_message_tv);
		messageTV.setOnClickListener(this);
		
		// Runs after both tab views are found, because it sets their colors.
		InitViewPager();
	}
	
	/**
	 * 初始化ViewPage
	 */
	private void InitViewPager() {
		
		mPager = (ViewPager) findViewById(R.id.container);
		mFragmentList = new ArrayList<Fragment>();
		// 旋转屏幕后页面已由 FragmentManager 恢复（FragmentPagerAdapter 以 "android:switcher:容器id:位置" 为 tag），沿用它们
		Fragment friendsFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
		Fragment messagesFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
		// This order is the tab order: onPageSelected casts index 0 to FragmentFrends and index 1
		// to FragmentMessages, and a different order would throw ClassCastException.
		mFragmentList.add(friendsFragment != null ? friendsFragment : new FragmentFrends());
		mFragmentList.add(messagesFragment != null ? messagesFragment : new FragmentMessages());
		
		mPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), mFragmentList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Keeps both pages created, so when onPageSelected calls getData, that fragment's onCreate
		// has already built its loading dialog.
		mPager.setOffscreenPageLimit(2);
		// The tab colors set below match this starting page.
		mPager.setCurrentItem(0);
		
		frendsTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
		frendsTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
		messageTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
		messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
	}
	
	private void InitTopOperate() {
		
		back = (LinearLayout)findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleCenterTV =(TextView)findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("我的好友");

		titleRightTV =(TextView)findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("添加");
		titleRightTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent i = new Intent(MyFrendsActivity.this, ActivityAddFriend.class);
	             startActivity(i);
			}
		});
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.fragment_activity_frends_frends_tv:
			// curIndex is written only by these taps; a swipe changes the page without updating
			// it.
			curIndex = 0;
			frendsTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
			frendsTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
			messageTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			FragmentFrends frends = (FragmentFrends) mFragmentList.get(0);
			break;
			
		case R.id.fragment_activity_frends_message_tv:
			curIndex = 1;
			messageTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
			messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
			frendsTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			frendsTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			FragmentMessages messages = (FragmentMessages) mFragmentList.get(1);
			break;
		}
        // When the page actually changes, onPageSelected repeats the recoloring and calls getData.
        // Tapping the tab that is already shown changes nothing and fetches nothing.
        mPager.setCurrentItem(curIndex);
	}
	
	// 自定义内部类
	private class MyOnPageChangeListener  implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int index) {
			// There are only two pages, so any other index does nothing.
			switch (index) {
			case 0:
				frendsTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
				frendsTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
				messageTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
				messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
				FragmentFrends mFragmentFrends = (FragmentFrends) mFragmentList.get(0);
				// Reloads on every selection, so swiping back and forth fetches again each time.
				mFragmentFrends.getData();
				break;
				
			case 1:
				messageTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
				messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
				frendsTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
				frendsTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
				FragmentMessages mFragmentMessages = (FragmentMessages) mFragmentList.get(1);
				mFragmentMessages.getData();
				break;
			}
		}
 
	};
	
	/**
	 * Serves fragments from the list passed in. FragmentPagerAdapter calls getItem only for a
	 * position that has no fragment attached under its tag, which is why InitViewPager looks up
	 * and reuses the tagged fragments.
	 */
	private class MyFragmentPageAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentsList;

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentsList) {
			super(fm);
			// The adapter keeps the activity's own list, so the pages and the casts in
			// onPageSelected refer to the same fragment objects.
			this.fragmentsList = fragmentsList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}
		
		 @Override
         public int getItemPosition(Object object) {
               // Returns PagerAdapter's default, POSITION_UNCHANGED, so notifyDataSetChanged never
               // replaces the existing pages.
               return super.getItemPosition(object);
         }
	}
}
