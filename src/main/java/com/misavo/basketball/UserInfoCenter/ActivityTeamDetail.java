/*
 * Shows a team detail screen with a title bar and two lists, one of team members and one of match
 * records. onCreate inflates the layout and wires the title bar through InitTopOperate. It then
 * fills each list's backing ArrayList with six rows built from fixed literals and attaches an
 * adapter. Each adapter is constructed before its list is filled, and setAdapter runs only after
 * the loop, so the rows are in place when the list first draws.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.adapter.TeamDetailMatchCountsAdapter;
import com.misavo.adapter.TeamMembersAdapter;
import com.misavo.basketball.R;
import com.misavo.beans.TeamMatchDetailBean;
import com.misavo.beans.TeamMembersBean;

import java.util.ArrayList;
import java.util.List;

public class ActivityTeamDetail extends Activity {

	
	

	private LinearLayout back;
	private TextView titleCenterTV,titleRightTV;
	
	
	private ListView teamMembersListView;
	/**
	 * Backing rows for mTeamMembersAdapter. They are added in onCreate after the adapter is
	 * constructed and before setAdapter.
	 */
	private List<TeamMembersBean>  mListData=new ArrayList<TeamMembersBean>();
	private TeamMembersAdapter mTeamMembersAdapter;
	
	
	
	private ListView teamMatchCounts;
	/**
	 * Backing rows for the match list. They are filled the same way as mListData, between adapter
	 * construction and setAdapter.
	 */
	private List<TeamMatchDetailBean>  mListData2=new ArrayList<TeamMatchDetailBean>();
	private TeamDetailMatchCountsAdapter mTeamDetailMatchCountsAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_team_detail);
		// Runs after setContentView because it looks up title bar views in the inflated layout;
		// before that, findViewById would find nothing.
		InitTopOperate();
		
	
		teamMembersListView = (ListView) findViewById(R.id.my_team_listview);
		mTeamMembersAdapter=new TeamMembersAdapter(ActivityTeamDetail.this, mListData, null);
		
		
		// Adds six member rows whose field values are all identical.
		for (int i=0;i<6;i++)
		{
			TeamMembersBean mTeamMembersBean = new TeamMembersBean("imgpath", "灌篮高手", "后卫", "178cm", "60kg", "23");	
			mListData.add(mTeamMembersBean);
		}
		teamMembersListView.setAdapter(mTeamMembersAdapter);
		
		
		
		
		teamMatchCounts=(ListView) findViewById(R.id.my_team_match_detail_listview);
			mTeamDetailMatchCountsAdapter=new TeamDetailMatchCountsAdapter(mListData2,ActivityTeamDetail.this);
		
		
		
			// Adds six identical match rows, the same way as the member loop.
			for (int i=0;i<6;i++)
			{
				TeamMatchDetailBean  mTeamMatchDetailBean =new TeamMatchDetailBean("小火箭队", "muLogo", "53","5vs%", "深林狼队", "otherLogo", "56", "苏州独墅湖体育馆", "2014/10/02");
				mListData2.add(mTeamMatchDetailBean);
			}
		
		
		teamMatchCounts.setAdapter(mTeamDetailMatchCountsAdapter);
		
		
	
	
	}


	/**
	 * 顶部
	 */
	private void InitTopOperate() {

		// The back area finishes this activity, which returns to whatever screen started it.
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTeamDetail.this.finish();
				
			}
		});
		
		titleCenterTV=(TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("球队详情");
		
		
		
		titleRightTV=(TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("约战");
		titleRightTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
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
	
}
