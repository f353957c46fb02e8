/*
 * Shows the live page of one match. It first fills the header with the AllLiveBean passed in the
 * intent, then POSTs the match id to the live endpoint. The response listener parses four lists
 * (match, left, right, data) into fields, stores an error text in reason when needed, and posts
 * SUCCESS or FAIL to a Handler. On success the handler replaces the bean with the server's first
 * match, redraws the header and installs adapters for the two text-commentary lists and the
 * player-data list. On failure it only shows a toast.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.BaseApplication;
import com.misavo.adapter.CurrentDataTVAdapter;
import com.misavo.adapter.CurrentDetailTVAdapterLeft;
import com.misavo.adapter.CurrentDetailTVAdapterRight;
import com.misavo.beans.AllLiveBean;
import com.misavo.beans.CurrentDataTVBean;
import com.misavo.beans.CurrentDetailTVBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前比赛直播
 *
 */
public class ActivityCurrentTV extends Activity {
	private static final String TAG = ActivityCurrentTV.class.getSimpleName();
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private Dialog loadingDialog;
	/**
	 * Written by the response listeners just before they post FAIL, so the handler reads the
	 * message that belongs to the failure it is handling.
	 */
	private String reason;

	private AllLiveBean mAllLiveBean;

	private TextView nameTv;
	private TextView dateTv;
	private TextView addressTv;
	private ImageView oneLogoImg;
	private TextView oneScoreTv;
	private TextView twoScoreTv;
	private ImageView twoLogoImg;
	private TextView oneNameTv;
	private TextView twoNameTv;
	private ListView detailLeftListView;
	private ListView detailRightListView;
	private ListView dataListView;

	/**
	 * Replaced wholesale by Gson output in the response listener. The handler reads these lists
	 * only after SUCCESS has been posted.
	 */
	private List<AllLiveBean> matches = new ArrayList<AllLiveBean>();
	private List<CurrentDetailTVBean> leftList = new ArrayList<CurrentDetailTVBean>();
	private List<CurrentDetailTVBean> rightList = new ArrayList<CurrentDetailTVBean>();
	private List<CurrentDataTVBean> dataList = new ArrayList<CurrentDataTVBean>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_empty)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_empty)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	/**
	 * Created while the activity's fields are initialized on the main thread, so it is bound to
	 * the main looper and all view updates below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				// 比分等以服务器返回的最新数据为准
				mAllLiveBean = matches.get(0);
				// Overwrites the intent's bean, so the header now shows the server's score, names
				// and icons. This path requires the match list to hold at least one entry.
				showMatch();

				// New adapters are created on every success, each wrapping the lists just parsed
				// from this response.
				CurrentDetailTVAdapterLeft leftAdapter = new CurrentDetailTVAdapterLeft(leftList, ActivityCurrentTV.this);
				detailLeftListView.setAdapter(leftAdapter);
				CurrentDetailTVAdapterRight rightAdapter = new CurrentDetailTVAdapterRight(rightList, ActivityCurrentTV.this);
				detailRightListView.setAdapter(rightAdapter);

				CurrentDataTVAdapter dataAdapter = new CurrentDataTVAdapter(ActivityCurrentTV.this, dataList);
				dataListView.setAdapter(dataAdapter);
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(ActivityCurrentTV.this, reason);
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
		setContentView(R.layout.activity_current_tv);

		// The caller must put a Serializable AllLiveBean under this key; its id drives the request
		// below.
		mAllLiveBean = (AllLiveBean) getIntent().getExtras().getSerializable("AllLiveBean");
		loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

		InitTopOperate();

		nameTv = (TextView) findViewById(R.id.current_match_name_tv);
		dateTv = (TextView) findViewById(R.id.current_match_date_tv);
		addressTv = (TextView) findViewById(R.id.current_match_address_tv);
		oneLogoImg = (ImageView) findViewById(R.id.current_match_one_team_logo_img);
		oneScoreTv = (TextView) findViewById(R.id.current_match_one_secore_tv);
		twoScoreTv = (TextView) findViewById(R.id.current_match_two_secore_tv);
		twoLogoImg = (ImageView) findViewById(R.id.current_match_two_team_logo_img);
		oneNameTv = (TextView) findViewById(R.id.current_match_one_team_name_tv);
		twoNameTv = (TextView) findViewById(R.id.current_match_two_team_name_tv);
		detailLeftListView = (ListView) findViewById(R.id.current_match_detail_tv_listview_left);
		detailRightListView = (ListView) findViewById(R.id.current_match_detail_tv_listview_right);
		dataListView = (ListView) findViewById(R.id.current_metch_data_tv_listview);

		// 先显示列表页传来的比赛信息
		showMatch();

		//加载直播数据
		loadingDialog.show();
		// The server receives only the match id, serialized into the JSON sent by liveRequest.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("Id", mAllLiveBean.getId());
		StringRequest liveRequest = liveRequest(params);
		BaseApplication.getInstance().addToRequestQueue(liveRequest);
	}

	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityCurrentTV.this.finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("比赛直播");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.INVISIBLE);
	}

	/**
	 * 比赛名称、时间、地点、两队队标、队名和比分
	 */
	private void showMatch() {
		nameTv.setText(mAllLiveBean.getName());
		dateTv.setText(mAllLiveBean.getTime());
		// Address and venue name are concatenated with no separator.
		addressTv.setText(mAllLiveBean.getAddress() + mAllLiveBean.getSpaceName());
		imageLoader.displayImage(Constants.Urls.BASE_URL + mAllLiveBean.getTeamOneIcon(), oneLogoImg, options);
		imageLoader.displayImage(Constants.Urls.BASE_URL + mAllLiveBean.getTeamTwoIcon(), twoLogoImg, options);
		oneNameTv.setText(mAllLiveBean.getTeamOneName());
		twoNameTv.setText(mAllLiveBean.getTeamTwoName());
		// Appending an empty string turns the numeric scores into text, which keeps setText from
		// treating them as resource ids.
		oneScoreTv.setText(mAllLiveBean.getScoreOne() + "");
		twoScoreTv.setText(mAllLiveBean.getScoreTwo() + "");
	}

	/**
	 * 获取比赛直播数据：match 比赛信息，left/right 两队的文字直播，data 球员数据
	 */
	private StringRequest liveRequest(final HashMap<Object, Object> params) {
		// The body is the literal form field "param=" followed by the JSON of the map, for example
		// param={"Id":12} for a map holding Id 12.
		final String upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		StringRequest liveRequest = new StringRequest(Request.Method.POST,
				Constants.Urls.LIVE,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonUtils.LD(TAG, response);
				try {
					JSONObject resultObj = new JSONObject(response);
					// Any positive success value counts as success. On success, all four keys must
					// be present, or getString throws and the catch reports a generic failure.
					if (resultObj.getInt("success") > 0) {
						Gson gson = new Gson();
						Type matchType = new TypeToken<List<AllLiveBean>>(){}.getType();
						// The Type tokens keep the generic element types, so Gson builds lists of
						// the bean classes rather than of plain maps.
						matches = gson.fromJson(resultObj.getString("match"), matchType);
						Type detailType = new TypeToken<List<CurrentDetailTVBean>>(){}.getType();
						leftList = gson.fromJson(resultObj.getString("left"), detailType);
						rightList = gson.fromJson(resultObj.getString("right"), detailType);
						Type dataType = new TypeToken<List<CurrentDataTVBean>>(){}.getType();
						dataList = gson.fromJson(resultObj.getString("data"), dataType);
						mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
					} else {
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
				// Network errors and non-2xx replies end here and are shown with the same generic
				// message as a parse failure.
				Log.e(TAG, error.getMessage(), error);
				reason = "数据请求异常，请稍后再试";
				mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
			}
		}) {
			@Override
			public byte[] getBody() {
				// Replaces Volley's form encoding of getParams, so the prebuilt string is sent
				// exactly as built.
				return upParams.getBytes();
			}
		};
		return liveRequest;
	}
}
