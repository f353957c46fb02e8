/*
 * Backs a list of team members. Each row shows an avatar, name, position, height, weight and shirt
 * number, with a background chosen by sex. When the stored preference marks the user as team
 * captain, tapping a row's number opens a popup built from one NumberPicker view; that view is
 * inflated once in the constructor and shared by all rows. Confirming writes the chosen value into
 * the row and the list, then queues a Volley POST built by alertTeamNumsRequest. The server's
 * answer reaches the caller only as messages on mHandler: ALERT_TEAM_NUMS on success, or
 * ALERT_TEAM_NUMS_FAIL with a reason string.
 */
package com.misavo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.BaseApplication;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.MyTeamMembers;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamMembersAdapter extends BaseAdapter {

	private static final String TAG = MyTeamMembersAdapter.class
			.getSimpleName();

	private LayoutInflater inflater;
	private List<MyTeamMembers> mListData;
	/**
	 * Reassigned on every number tap; the submit and cancel listeners dismiss whatever popup this
	 * field holds at the moment they run.
	 */
	private PopupWindow numsPop;
	/**
	 * Scratch field overwritten at the start of every getView, so it describes only the row being
	 * bound during that call.
	 */
	private MyTeamMembers mTeamMembers;
	private Context mContext;
	/**
	 * Inflated once and reused for every popup, so the picker keeps its last value between taps,
	 * and the button listeners are replaced on each tap to target the most recently tapped row.
	 */
	private View numsView;
	/**
	 * Supplied by the caller; the popup drops down below it and takes its width.
	 */
	private TextView numsTv;
	/**
	 * Receives the outcome of each number change as messages with the codes ALERT_TEAM_NUMS and
	 * ALERT_TEAM_NUMS_FAIL.
	 */
	private Handler mHandler;

	public MyTeamMembersAdapter(Context mContext,
			List<MyTeamMembers> mListData, TextView numsTv, Handler mHandler) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.mListData = mListData;
		numsView = inflater.inflate(R.layout.numbers_select, null);
		this.numsTv = numsTv;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		mTeamMembers = mListData.get(position);
		final Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.my_team_apdapter_item, null);
			mHolder.headImg = (ImageView) convertView
					.findViewById(R.id.team_member_item_img);
			mHolder.nickName = (TextView) convertView
					.findViewById(R.id.team_member_item_nick_name_tv);
			mHolder.type = (TextView) convertView
					.findViewById(R.id.team_member_item_type_tv);
			mHolder.height = (TextView) convertView
					.findViewById(R.id.team_member_item_height_tv);
			mHolder.weight = (TextView) convertView
					.findViewById(R.id.team_member_item_weight_tv);
			mHolder.numbers = (TextView) convertView
					.findViewById(R.id.team_member_item_numbers_tv);
			mHolder.typeBg = (LinearLayout) convertView
					.findViewById(R.id.team_member_item_type_bg_ll);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// The icon is a path relative to Constants.Urls.BASE_URL; an empty one falls through to
		// the default-image branch.
		if (!StringUtil.isEmpty(mTeamMembers.getIcon())) {
			imageLoader.displayImage(Constants.Urls.BASE_URL
			 		+ mTeamMembers.getIcon(), mHolder.headImg, options,
			 		new AnimateFirstDisplayListener());
		} else {
			// 复用的行不留上一个队员的头像：显示默认图并取消它未完成的加载
			imageLoader.displayImage(null, mHolder.headImg, options);
		}

		// Only the exact string "女" selects team_member_nv; any other value gets team_member_nan,
		// and a null sex throws a NullPointerException here.
		if (mTeamMembers.getSex().equals("女")) {
			mHolder.typeBg
					.setBackgroundResource(R.drawable.team_member_nv);
		} else {
			mHolder.typeBg
					.setBackgroundResource(R.drawable.team_member_nan);
		}
		mHolder.nickName.setText(mTeamMembers.getName());
		mHolder.type.setText(mTeamMembers.getPosition());
		mHolder.height.setText(mTeamMembers.getHeight());
		mHolder.weight.setText(mTeamMembers.getWeight());
		// An empty number shows the "未设置" placeholder instead of a blank cell.
		if (!StringUtil.isEmpty(mTeamMembers.getNumber())) {
			mHolder.numbers.setText(mTeamMembers.getNumber());
		}else{
			mHolder.numbers.setText("未设置");
		}
		
		// The captain flag is read from preferences on each bind and defaults to false, so rows
		// get no tap handler when it was never stored.
		if (PreferenceUtils.getPrefBoolean(mContext,
				Constants.Info.IsTeamCaptainKey, false)) {
			
			mHolder.numbers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Red marks the number being edited until submit or cancel sets it back to
					// black.
					mHolder.numbers.setTextColor(Color.RED);
					final NumberPicker np = (NumberPicker) numsView
							.findViewById(R.id.numberPicker);
					// Both bounds are inclusive, so 0 through 120 can be chosen.
					np.setMaxValue(120);
					np.setMinValue(0);
					np.setFocusable(true);
					np.setFocusableInTouchMode(true);
					// Passing focusable true lets the popup take key input and lets a touch
					// outside it close it.
					numsPop = new PopupWindow(numsView, numsTv.getWidth(),
							ViewGroup.LayoutParams.WRAP_CONTENT, true);

					numsPop.setFocusable(true);
					numsPop.setOutsideTouchable(true);

					if (numsPop != null) {
						if (!numsPop.isShowing()) {
							numsPop.showAsDropDown(numsTv);
						} else {
							numsPop.dismiss();
						}
					}
					Button selectBt = (Button) numsView
							.findViewById(R.id.numberPicker_submit_bt);
					// Captures this row's position and holder, so the chosen value lands on the
					// row that was tapped last.
					selectBt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							numsPop.dismiss();
							mHolder.numbers.setTextColor(Color.BLACK);
							// The row and the list entry change before the server replies, and the
							// failure messages do not undo this.
							mHolder.numbers.setText(np.getValue() +"");
							mListData.get(position).setNumber(np.getValue()
									+"");
							HashMap<Object, Object> params = new HashMap<Object, Object>();
							// Missing preferences fall back to UserId -1 and the literal string
							// "null" as Token, and these values are still sent.
							int UserId = PreferenceUtils.getPrefInt(mContext,
									Constants.Info.Id_key, -1);
							String Token = PreferenceUtils.getPrefString(
									mContext, Constants.Info.Token_key, "null");
							params.put("UserId", UserId);
							params.put("Token", Token);
							params.put("Number", np.getValue());
							params.put("Id", mListData.get(position).getId());
							StringRequest alertTeamNumsRequest = alertTeamNumsRequest(params);
							BaseApplication.getInstance().addToRequestQueue(
									alertTeamNumsRequest);
						}
					});
					Button cancletBt = (Button) numsView
							.findViewById(R.id.numberPicker_cancle_bt);
					cancletBt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							numsPop.dismiss();
							mHolder.numbers.setTextColor(Color.BLACK);
						}
					});
				};
			});
		}

		return convertView;
	}

	/**
	 * Message codes posted to mHandler; the receiving handler must match on these values.
	 */
	private static final int ALERT_TEAM_NUMS = 115;
	private static final int ALERT_TEAM_NUMS_FAIL = 1151;

	/**
	 * 修改球队队员的号码
	 * 
	 * @param params
	 * @return
	 */
	private StringRequest alertTeamNumsRequest(HashMap<Object, Object> params) {
		// The whole map is sent as one form field. For example, {UserId=7, Token=t, Number=23,
		// Id=5} becomes param={"UserId":7,"Token":"t","Number":23,"Id":5}, with the key order left
		// to the map.
		final String upParams = "param=" + new JSONObject(params).toString();
		// 日志中不输出Token
		CommonUtils.LD(TAG + "**alertTeamNumsRequest", "Number="
				+ params.get("Number") + ", Id=" + params.get("Id"));

		StringRequest request = new StringRequest(Request.Method.POST,
				Constants.Urls.PLAYER_NUMS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 修改号码接口执行成功，提取返回的JSON数据
						try {
							Log.d(TAG + "**alertTeamNumsRequest", response);
							JSONObject resultObj = new JSONObject(response);
							// Any success value above zero counts as accepted; zero or below
							// forwards the server's "reason" text.
							int resultStatus = resultObj.getInt("success");
							if (resultStatus > 0) {
								mHandler.obtainMessage(ALERT_TEAM_NUMS)
										.sendToTarget();
							} else {
								// 提示信息
								Message msg = new Message();
								msg.what = ALERT_TEAM_NUMS_FAIL;
								msg.obj = resultObj.getString("reason");
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// Reached for an unparsable body and also when "success" or "reason"
							// is absent, because getInt and getString throw on missing keys.
							e.printStackTrace();
							// 修改号码接口返回数据解析异常，提示信息
							String reason = "数据请求异常，请稍后再试";
							Message msg = new Message();
							msg.what = ALERT_TEAM_NUMS_FAIL;
							msg.obj = reason;
							mHandler.sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures and error HTTP statuses arrive here instead of in
						// onResponse, and get the same generic message as a parse failure.
						Log.e(TAG, error.getMessage(), error);
						// 修改号码接口执行失败，提示信息
						String reason = "数据请求异常，请稍后再试";
						Message msg = new Message();
						msg.what = ALERT_TEAM_NUMS_FAIL;
						msg.obj = reason;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			public byte[] getBody() {
				// 重写getBody方法，返回参数字节数组
				return upParams.getBytes();
			}
		};
		return request;
	}

	/**
	 * Caches a row's child views in the view tag, so recycled rows skip findViewById.
	 */
	private class Holder {
		ImageView headImg;
		TextView nickName;
		TextView type;
		TextView height;
		TextView weight;
		TextView numbers;
		LinearLayout typeBg;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * ic_empty stands in while loading, for a null or empty URI, and on failure; loaded images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	/**
	 * 监听器，渐入显示图像
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and shared by every listener instance in this adapter, it remembers URIs that
		 * have already faded in, so each image fades only on its first display; entries are never
		 * removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the animation and leaves the URI unrecorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
