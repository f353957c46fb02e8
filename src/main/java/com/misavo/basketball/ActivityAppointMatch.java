/*
 * Screen for proposing a basketball match against the team whose id and name arrive in the intent
 * extras "TeamId" and "TeamName". onCreate queues a venue-list request and wires the date and time
 * pickers and the drop-down popups. Picker callbacks and popup taps fill TextViews, and the save
 * button turns those texts into request parameters. Both Volley requests store any error text in
 * the shared field reason before posting a message to mHandler. On the main thread, mHandler
 * dismisses the loading dialog and shows a toast, and on success it closes the screen.
 */
package com.misavo.basketball;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.misavo.BaseApplication;
import com.misavo.adapter.CMTVAdapter;
import com.misavo.adapter.SelectAdapter;
import com.misavo.beans.Constants;
import com.misavo.beans.Date2MatchBean;
import com.misavo.beans.FieldBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.DatePicterSelect;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 发起 和 应战
 *
 */
public class ActivityAppointMatch extends FragmentActivity implements
		View.OnClickListener,TimePickerDialog.OnTimeSetListener,DatePickerDialog.OnDateSetListener{

	private static final String TAG = ActivityAppointMatch.class.getSimpleName();
	/**
	 * Fragment tags passed to show() when the date and time picker dialogs are displayed through
	 * the support fragment manager.
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;

	private TextView dateTimeTV;
	private TextView addressTV;
	private TextView personsTV;
	private TextView teamsTV;
	private TextView teamSelectTV;
	private TextView dateTimeTimesTV;

	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;

	/**
	 * Captured once in onCreate, so both pickers open at the date and time the screen was created.
	 */
	private Calendar calendar;
	// PopupWindow相关
	private PopupWindow popAddressView, popPersonView, popTeamView;
	/**
	 * Rebuilt on every venue tap from the current addresslist, so a list that arrives later is
	 * picked up the next time the popup opens.
	 */
	private CMTVAdapter mCMTVAdapter;
	private SelectAdapter mSelectAdapter;
	/**
	 * listView backs both the venue and the player-count popups; whichever adapter was set last
	 * decides what its rows hold.
	 */
	private ListView listView, teamListView;
	private List<String> addressAndPersonListData = new ArrayList<String>();
	private List<String> selectTeamListData = new ArrayList<String>();

	/**
	 * Records which popup last filled listView: true for venues (FieldBean rows), false for player
	 * counts (String rows). The item click handler relies on it to cast rows correctly.
	 */
	private boolean addressOrPer = true;

	private ArrayList<Date2MatchBean> teamsList = new ArrayList<Date2MatchBean>();


	private static final int SELECT_TEAMS_SUCCESS = 10;
	private static final int MATCHE_ADDRESS_SUCCESS = 11;

	/**
	 * Stays null until the venue request returns a non-empty "space" array, then holds the parsed
	 * FieldBean list.
	 */
	private ArrayList<FieldBean> addresslist = null;
	/**
	 * Venue id sent as "SpaceId"; keeps its default 0 when no venue was picked, because the save
	 * checks do not test the venue.
	 */
	private int SpaceId;


	private String teamName;

	/**
	 * Message shown by the FAIL branch; each network callback writes it just before posting FAIL,
	 * so the toast shows the latest error.
	 */
	private String reason;

	/**
	 * Created without a Looper, so it is bound to the thread that builds the activity, the main
	 * thread; dialog, toast and finish() therefore run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS: {
				// The venue-list request also reports failures here while no dialog is showing, so
				// dismiss is guarded by isShowing().
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityAppointMatch.this, "保存成功！");
				finish();
				break;
			}
			case Constants.HandleWhat.FAIL: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivityAppointMatch.this, reason);
				break;
			}
			default:
				break;
			}
		}
	};
	private DatePicterSelect mDatePicterSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_match);
		loadingDialog = LoadingDialog.createLoadingDialog(this, "保存中...");
		// Opponent team id, defaulting to 0 when the extra is absent; read when saving and sent as
		// "TeamTwoId".
		TeamTwoId =getIntent().getIntExtra("TeamId", 0);
		teamName = getIntent().getStringExtra("TeamName");
		InitTopOperate();
		listView = new ListView(this);
		// The adapter wraps addressAndPersonListData itself, so refilling that list and calling
		// notifyDataSetChanged updates the popup without a new adapter.
		mSelectAdapter = new SelectAdapter(this, addressAndPersonListData);
		teamListView = new ListView(this);

		// Venue query for the area stored under "currentCityId", starting at offset 0 with a limit
		// of 10000000.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("start",0);
		params.put("limit",10000000);
		String areaId = PreferenceUtils.getPrefString(
				ActivityAppointMatch.this, "currentCityId", "");
		params.put("areaId", areaId);
		StringRequest addressRequest = addressRequest(params);
		BaseApplication.getInstance().addToRequestQueue(addressRequest);

		calendar=Calendar.getInstance();
		// Months are zero-based here, matching Calendar.MONTH; onDateSet adds 1 when formatting.
		datePickerDialog=DatePickerDialog.newInstance(this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),isVibrate());
		timePickerDialog = TimePickerDialog.newInstance(this,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				false, false);

		mDatePicterSelect = new DatePicterSelect(ActivityAppointMatch.this);
		dateTimeTV = (TextView) findViewById(R.id.activity_create_match_datetime_tv);
		dateTimeTimesTV = (TextView) findViewById(R.id.activity_create_match_datetime_time_tv);
		addressTV = (TextView) findViewById(R.id.activity_create_match_address_tv);
		personsTV = (TextView) findViewById(R.id.activity_create_match_persons_tv);
		teamsTV = (TextView) findViewById(R.id.activity_create_match_team_tv);
		teamsTV.setText(teamName);
		teamSelectTV = (TextView) findViewById(R.id.activity_create_match_disteam_tv);

		teamSelectTV.setText("比赛球队");

		dateTimeTV.setOnClickListener(this);
		dateTimeTimesTV.setOnClickListener(this);
		addressTV.setOnClickListener(this);
		personsTV.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Example: after a venue tap, the row is a FieldBean whose id goes to SpaceId and
				// whose address is shown. After a player-count tap, the row is "3vs3" or "5vs5",
				// shown as is.
				if (addressOrPer) {
					FieldBean mFieldBean = (FieldBean) listView
							.getItemAtPosition(position);
					SpaceId = mFieldBean.getId();
					addressTV.setText(mFieldBean.getAddress());
					popAddressView.dismiss();
				} else {
					personsTV.setText(listView.getItemAtPosition(position).toString());
					popPersonView.dismiss();
				}
			}
		});

	}

	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("发起球赛");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("保存");
		titleRightTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first empty field (date, then time, then
				// player count), showing one toast. Only when all three are filled is the dialog
				// shown and the request queued.
				if (StringUtil.isEmpty(dateTimeTV.getText().toString())) {
					CommUtils.showToast(ActivityAppointMatch.this, "请选择日期！");
				} else if (StringUtil.isEmpty(dateTimeTimesTV.getText()
						.toString())) {
					CommUtils.showToast(ActivityAppointMatch.this, "请选择时间！");
				} else if (StringUtil.isEmpty(personsTV.getText().toString())) {
					CommUtils.showToast(ActivityAppointMatch.this, "请选择人数！");
				} else {
					loadingDialog.show();
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					// User id and TeamOneId come from preferences with -1 as the default; the
					// token defaults to an empty string.
					params.put("userid", PreferenceUtils.getPrefInt(ActivityAppointMatch.this, Constants.Info.Id_key, -1));
					params.put("Token", PreferenceUtils.getPrefString(ActivityAppointMatch.this, Constants.Info.Token_key, ""));
					params.put("TeamOneId", PreferenceUtils.getPrefInt(ActivityAppointMatch.this, Constants.Info.TeamId_key, -1));
					// Joins the two displayed texts, e.g. "Y/1/7" and "09:05 AM" give "Y/1/7 09:05
					// AM".
					params.put("Time", dateTimeTV.getText().toString()+" "+dateTimeTimesTV.getText().toString());
					params.put("SpaceId", SpaceId);
					params.put("Type", personsTV.getText().toString());
					params.put("TeamTwoId", TeamTwoId);

					StringRequest createMatchRequest = createMatchRequest(params);
					BaseApplication.getInstance().addToRequestQueue(
							createMatchRequest);
				}
			}
		});
	}

	private int TeamTwoId=0;
	private Dialog loadingDialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_create_match_datetime_tv:
			datePickerDialog.setVibrate(isVibrate());
			// Set before every show, so the range 2005 to 2036 applies on each opening.
			datePickerDialog.setYearRange(2005, 2036);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);



			break;
		case R.id.activity_create_match_datetime_time_tv:
			timePickerDialog.setVibrate(isVibrate());
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);

			break;
		case R.id.activity_create_match_address_tv:
			mCMTVAdapter = new CMTVAdapter(ActivityAppointMatch.this,
					addresslist);
			listView.setAdapter(mCMTVAdapter);
			addressOrPer = true;
			if (popAddressView == null) {
				// Created only once, so its width is addressTV's width plus 100 at the first tap.
				// Each later tap toggles between showing and dismissing.
				popAddressView = new PopupWindow(listView, addressTV
						.getWidth() + 100, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popAddressView.setFocusable(true);// 点击PopupWindow以外的地方该PopupWindow消失
				popAddressView.setOutsideTouchable(true);// 点击PopWindow以外的地方，该PopWindow也会消失
				popAddressView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.white));
			}
			mCMTVAdapter.notifyDataSetChanged();
			if (popAddressView != null) {
				if (!popAddressView.isShowing()) {
					popAddressView.showAsDropDown(addressTV);
				} else {
					popAddressView.dismiss();
				}
			}
			break;
		case R.id.activity_create_match_persons_tv:
			addressOrPer = false;
			// Cleared before refilling so repeated taps do not duplicate the two options.
			addressAndPersonListData.clear();
			addressAndPersonListData.add("3vs3");
			addressAndPersonListData.add("5vs5");
			listView.setAdapter(mSelectAdapter);
			mSelectAdapter.notifyDataSetChanged();
			if (popPersonView == null) {
				popPersonView = new PopupWindow(listView, personsTV.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popPersonView.setFocusable(true);// 点击PopupWindow以外的地方该PopupWindow消失
				popPersonView.setOutsideTouchable(true);// 点击PopWindow以外的地方，该PopWindow也会消失
				popPersonView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.white));
			}
			if (popPersonView != null) {
				if (!popPersonView.isShowing()) {
					popPersonView.showAsDropDown(personsTV);
				} else {
					popPersonView.dismiss();
				}
			}
			break;
		case R.id.activity_create_match_team_tv:
			// Lazily created like the other popups and toggled the same way; its rows come from
			// teamListView.
			if(popTeamView==null){
				popTeamView = new PopupWindow(teamListView,
						teamsTV.getWidth() + 50,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popTeamView.setFocusable(true);// 点击PopupWindow以外的地方该PopupWindow消失
				popTeamView.setOutsideTouchable(true);// 点击PopWindow以外的地方，该PopWindow也会消失
				popTeamView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.white));
			}
			if (popTeamView != null) {
				if (!popTeamView.isShowing()) {
					popTeamView.showAsDropDown(teamsTV);
				} else {
					popTeamView.dismiss();
				}
			}
			break;
		}
	}

	private boolean isVibrate() {
		// Always false, so neither picker vibrates.
		return false;
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Zero-pads both fields but keeps the 24-hour value, e.g. 9:05 gives "09:05 AM" and 14:30
		// gives "14:30 PM".
		String time=new StringBuilder().append(hourOfDay<10?"0"+hourOfDay:hourOfDay).append(":").append(minute<10?"0"+minute:minute).toString();
		if(hourOfDay>=12){
			dateTimeTimesTV.setText(time+" PM");
		}else{
			dateTimeTimesTV.setText(time+" AM");
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		// No zero padding, e.g. year Y, month 0, day 7 gives "Y/1/7".
		String date=year+"/"+(month+1)+"/"+day;
		dateTimeTV.setText(date);

	}

	private StringRequest addressRequest(final HashMap<Object, Object> params) {
		// The body is a form-style string: "param=" followed by the parameter map serialized as
		// one JSON object. getBody sends it through String.getBytes(), which uses the platform
		// default charset.
		String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);

		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.CHANGDI,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// getInt and getString throw JSONException when the key is missing or
							// has the wrong type, which lands in the catch below with the generic
							// message.
							if (resultObj.getInt("success")>0) {
								String strList = resultObj.getString("space");
								Gson gson = new Gson();
								// Anonymous TypeToken subclass keeps the generic List<FieldBean>
								// type so Gson can build the list elements.
								Type focusType = new TypeToken<List<FieldBean>>() {
								}.getType();
								// An empty "space" value is treated as no data: reason gets the
								// no-data text and FAIL is posted.
								if(!StringUtil.isEmpty(strList)){
									if(addresslist==null){
										addresslist = new ArrayList<FieldBean>();
									}
									addresslist.clear();
									// Replaces the list object with Gson's result, so any adapter
									// built earlier still holds the old list until the next venue
									// tap rebuilds it.
									addresslist = gson.fromJson(strList, focusType);
									mHandler.obtainMessage(MATCHE_ADDRESS_SUCCESS).sendToTarget();
								}else{
									reason = "暂时木有数据";
									mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
								}
							}else{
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
						// Network or HTTP failures map to the same generic retry message as
						// unparseable JSON.
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				}) {
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}
		};
		return request;
	}

	/**
	 *
	 * 以下是创建比赛相关
	 *
	 */
	private StringRequest createMatchRequest(final HashMap<Object, Object> params) {
		// Same "param=" plus JSON body format as the venue request, posted to the create-match
		// endpoint.
		String upParams = "param=" + new JSONObject(params).toString();

		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.CREATE_MATCHES,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// A positive "success" posts SUCCESS, which toasts and finishes the
							// screen. Otherwise the server's "reason" text is shown and the screen
							// stays open for another try.
							if (resultObj.getInt("success")>0) {
								mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
							}else{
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
						// Transport failure: generic message, FAIL posted, and the loading dialog
						// opened by the save button is dismissed.
						Log.e(TAG, error.getMessage(), error);
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				}) {
			@Override
			public byte[] getBody() {
				return upParams.getBytes();
			}
		};
		return request;
	}
}
