/*
 * Screen with a title bar and a list filled with ten default PersonageGainsBean objects, so
 * PersonageGainsAdapter draws ten rows from beans with no fields set. The back button finishes the
 * activity, and the lifecycle overrides only call through to the superclass.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.adapter.PersonageGainsAdapter;
import com.misavo.beans.PersonageGainsBean;
import com.misavo.widgets.SelectModeBar;

import java.util.ArrayList;
import java.util.List;

public class ActivityFrendsInfo extends Activity {
	private LinearLayout back;//返回
	private TextView titleCenterTV;//titlebar中间
	private TextView titleRightTV;//titlebar右侧
	private SelectModeBar mSelectModeBar = null;
	private PersonageGainsAdapter mPersonageGainsAdapter;
	private List<PersonageGainsBean> mPersonageGainsList;
	private ListView mPersonalListView;
	private Button testBT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_frends_info);
		mSelectModeBar = new SelectModeBar(ActivityFrendsInfo.this);
		InitTopOperate();
		// The list id is activity_get_member_lv, the same id ActivityGetMembersInfo looks up in
		// its own layout.
		mPersonalListView = (ListView) findViewById(R.id.activity_get_member_lv);

		mPersonageGainsList = new ArrayList<PersonageGainsBean>();
		// Each bean comes from the no-argument constructor with nothing assigned. The row count
		// comes only from this loop's bound of 10.
		for (int i = 0; i < 10; i++) {
			PersonageGainsBean gains = new PersonageGainsBean();
			mPersonageGainsList.add(gains);
		}
		// The adapter gets the list itself, built once here. No later code changes the list.
		mPersonageGainsAdapter = new PersonageGainsAdapter(mPersonageGainsList,ActivityFrendsInfo.this);
		mPersonalListView.setAdapter(mPersonageGainsAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 初始化头部监听事件
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFrendsInfo.this.finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("灌篮高手");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		// INVISIBLE hides the right title but keeps the space it takes in the bar.
		titleRightTV.setVisibility(View.INVISIBLE);
		
	}

}
