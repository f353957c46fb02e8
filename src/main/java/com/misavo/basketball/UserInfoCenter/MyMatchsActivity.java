/*
 * Shows the user's matches and match messages as two pages of a ViewPager, with a tab TextView for
 * each, under a title bar that offers only a back button. Tab taps move the pager. The page
 * listener recolors the tabs and calls getData on mFragmentMatches or mFragmentMatchMessages,
 * typed references kept beside the list the adapter reads. Those references must be the same
 * objects as the entries in mFragmentList, including after a recreate, or the reloads would reach
 * fragments that are not on screen.
 */
package com.misavo.basketball.UserInfoCenter;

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

/**
 * 比赛界面
 * 
 */
public class MyMatchsActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final String TAG = MyMatchsActivity.class.getSimpleName();

	private TextView matchesTV;
	private TextView messageTV;
	private ViewPager mPager;
	private List<Fragment> mFragmentList; 
	//菜单item标号
	private int curIndex;
	
 
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	
	
	private MyFragmentPageAdapter mMyFragmentPageAdapter;
	private FragmentMatches mFragmentMatches;
	private FragmentMatchMessages mFragmentMatchMessages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_activity_my_matches);
		InitTopOperate();
		
		matchesTV = (TextView) findViewById(R.id.fragment_activity_match_matches_tv);
		matchesTV.setOnClickListener(this);
		
		messageTV = (TextView) findViewById(R.id.fragment_activity_match_message_tv);
		messageTV.setOnClickListener(this);
		
		// Called last because it colors matchesTV and messageTV, which must already be found.
		InitViewPager();
	}
	
	/**
	 * 初始化ViewPage
	 */
	private void InitViewPager() {
		
		mPager = (ViewPager) findViewById(R.id.container);
		mFragmentList = new ArrayList<Fragment>();
		// 重建后页面已由 FragmentManager 恢复（FragmentPagerAdapter 以 "android:switcher:容器id:位置" 为 tag），沿用它们
		Fragment matchesFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
		Fragment messageFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
		// Null means no fragment was restored under that tag, as on a first start; only then is a
		// new one made.
		if (matchesFragment == null) matchesFragment = new FragmentMatches();
		if (messageFragment == null) messageFragment = new FragmentMatchMessages();
		
		// These casts throw ClassCastException if a different fragment type was restored under the
		// tags. Because the typed fields and the list share the same objects, getData reaches the
		// page on screen.
		mFragmentMatches = (FragmentMatches) matchesFragment;
		mFragmentMatchMessages = (FragmentMatchMessages) messageFragment;
		
		
		// Positions in this list are the tab indexes used in onClick and onPageSelected.
		mFragmentList.add(matchesFragment);
		mFragmentList.add(messageFragment);
		
		mMyFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), mFragmentList);
		mPager.setAdapter(mMyFragmentPageAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of one still keeps the other page created, so both
		// fragments exist once the pager has laid out.
		mPager.setOffscreenPageLimit(1);
		// The tab colors below are set by hand to match this starting page.
		mPager.setCurrentItem(0);
		
		matchesTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
		matchesTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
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
		titleCenterTV.setText("我的球赛");
		
		titleRightTV =(TextView)findViewById(R.id.top_title_bar_1_right);
		// The button is hidden, so its empty listener is never reached.
		titleRightTV.setVisibility(View.GONE);
		titleRightTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		
        switch (v.getId()) {
		case R.id.fragment_activity_match_matches_tv:
			// curIndex changes only on taps; a swipe leaves it at the last tapped tab.
			curIndex = 0;
			matchesTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
			matchesTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
			messageTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			
			break;
			
		case R.id.fragment_activity_match_message_tv:
			curIndex = 1;
			messageTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
			messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
			matchesTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
			matchesTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
			
			break;
		}
        // Only a real page change reaches onPageSelected, which recolors the tabs and reloads.
        // Tapping the tab already shown triggers neither.
        mPager.setCurrentItem(curIndex);
	}
	
	// 自定义内部类
	public class MyOnPageChangeListener  implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int index) {
			// Both cases reload through the typed fields rather than through mFragmentList, so
			// those fields must stay in step with the list.
			switch (index) {
			case 0:
				matchesTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
				matchesTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
				messageTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
				messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
				// Fetches again on every selection of this page.
				mFragmentMatches.getData();
				break;
				
			case 1:
				messageTV.setBackgroundColor(getResources().getColor(R.color.home_bg_white));
				messageTV.setTextColor(getResources().getColor(R.color.date_tab_text_orange));
				matchesTV.setBackgroundColor(getResources().getColor(R.color.date_tab_bg_orange));
				matchesTV.setTextColor(getResources().getColor(R.color.date_tab_text_gray));
				mFragmentMatchMessages.getData();
				break;
			}
		}
 
	};
	
	/**
	 * Returns fragments from the list passed in. FragmentPagerAdapter calls getItem only when no
	 * fragment is attached under that position's tag, which is why InitViewPager looks up and
	 * reuses the restored ones.
	 */
	private class MyFragmentPageAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private List<Fragment> fragmentsList;

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentsList) {
			super(fm);
			this.fm = fm;
			this.fragmentsList = fragmentsList;
		}

		@Override
		public Fragment getItem(int position) {
			// The position is a list index, so 0 gives the matches page and 1 gives the messages
			// page.
			return fragmentsList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}
		
		 @Override
         public int getItemPosition(Object object) {
               // Uses PagerAdapter's default, POSITION_UNCHANGED, so notifyDataSetChanged keeps
               // the current page fragments.
               return super.getItemPosition(object);
         }
	}
}
