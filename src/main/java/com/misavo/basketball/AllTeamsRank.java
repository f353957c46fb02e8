/*
 * Lists the ranking of every team in the current city and opens a team's page on tap. onCreate
 * POSTs start, limit and the stored city id to the team endpoint. The response listener parses the
 * team array into rank, or sets reason, then posts SUCCESS or FAIL to a main-thread Handler. On
 * success the handler installs the adapter and a click listener. The listener records in
 * preferences which team was chosen and whether it is the user's own team before starting
 * ActivityMyTeam.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misavo.BaseApplication;
import com.misavo.adapter.RankAdapter;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.beans.Constants;
import com.misavo.beans.TeamBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有球队排名
 *
 */
public class AllTeamsRank extends Activity {
	private static final String TAG = AllTeamsRank.class.getSimpleName();
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private ListView rankListView;
	private Dialog loadingDialog;
	private String reason;

	/**
	 * Replaced by the parsed list before SUCCESS is posted. The click listener reads it by
	 * position, so positions match adapter rows.
	 */
	private ArrayList<TeamBean> rank = new ArrayList<TeamBean>();

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				RankAdapter rankAdapter = new RankAdapter(AllTeamsRank.this, rank);
				rankListView.setAdapter(rankAdapter);
				rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						//记录点击的数据
						if (rank.get(position).getId() == PreferenceUtils.getPrefInt(AllTeamsRank.this, Constants.Info.MyTeamId_key, -1)) {
							PreferenceUtils.setPrefBoolean(AllTeamsRank.this, Constants.Info.IsOtherTeamsKey, false);
						} else {
							PreferenceUtils.setPrefBoolean(AllTeamsRank.this, Constants.Info.IsOtherTeamsKey, true);
						}
						// The chosen team is handed over only through preferences: the intent
						// below carries no extras.
						PreferenceUtils.setPrefInt(AllTeamsRank.this, Constants.Info.TeamId_key, rank.get(position).getId());
						Intent teamIntent = new Intent(AllTeamsRank.this, ActivityMyTeam.class);
						startActivity(teamIntent);
					}
				});
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(AllTeamsRank.this, reason);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_allteams_rank);

		loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

		InitTopOperate();

		rankListView = (ListView) findViewById(R.id.tems_rank_listView);

		//加载本地区所有球队
		loadingDialog.show();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// Start 0 with a very large limit asks for every team in one page instead of paging.
		params.put("start", 0);
		params.put("limit", 10000000);
		// The city id comes from the "currentCityId" preference and defaults to an empty string
		// when none is stored.
		String areaId = PreferenceUtils.getPrefString(this, "currentCityId", "");
		params.put("areaId", areaId);
		StringRequest rankRequest = rankRequest(params);
		BaseApplication.getInstance().addToRequestQueue(rankRequest);
	}

	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AllTeamsRank.this.finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("球队排名");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取所有球队排名
	 */
	private StringRequest rankRequest(final HashMap<Object, Object> params) {
		// The body is "param=" followed by the map's JSON, the same form used for the other
		// requests in these activities.
		final String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		StringRequest rankRequest = new StringRequest(Request.Method.POST,
				Constants.Urls.DUIWU,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonUtils.LD(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					if (resultObj.getInt("success") > 0) {
						String strList = resultObj.getString("team");
						Gson gson = new Gson();
						Type teamsType = new TypeToken<List<TeamBean>>(){}.getType();
						// A present but empty team string is treated as "no data" and goes down
						// the FAIL path with its own message instead of showing an empty list.
						if (!StringUtil.isEmpty(strList)) {
							rank = gson.fromJson(strList, teamsType);
							mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
						} else {
							reason = "暂时木有数据";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
						}
					} else {
						// A non-positive success value uses the server's reason. A missing success
						// or reason key throws and falls to the generic message below.
						reason = resultObj.getString("reason");
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					reason = "数据请求异常，请稍后再试";
					mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport failures share the generic error text with parse failures, so the user
				// cannot tell them apart.
				Log.e(TAG, error.getMessage(), error);
				reason = "数据请求异常，请稍后再试";
				mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
			}
		}) {
			@Override
			public byte[] getBody() {
				// Overrides Volley's default body so the prebuilt "param=" string is sent
				// unchanged.
				return upParams.getBytes();
			}
		};
		return rankRequest;
	}

}
