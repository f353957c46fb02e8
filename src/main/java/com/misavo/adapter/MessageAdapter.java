/*
 * Shows pending friend requests and team invitations in one list and sends the user's answer. The
 * caller passes both kinds in one list with the friend requests first, and says how many friend
 * requests there are. getView uses that count to decide each row's kind, fields and buttons. Agree
 * and refuse call confirmFrends or confirmTeam, which build the parameters and queue a POST made
 * by confirmRequest. Success reaches the Handler as 90–93, while failures are shown here as toasts
 * and never reach the Handler.
 */
package com.misavo.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.BaseApplication;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表：好友请求和球队邀请
 * 前friendsCount行是好友请求 {"Id":请求人Id,"Name","icon","Signature"}，
 * 后面是球队邀请 {"Id":球队Id,"Name":队名,"Icon":队标,"Summary":简介}
 * 同意/拒绝后通知FragmentMessages：90 同意好友，91 拒绝好友，92 同意入队，93 拒绝入队
 */
public class MessageAdapter extends BaseAdapter {
	private static final String TAG = MessageAdapter.class.getSimpleName();

	/**
	 * Sent as the Handler's what. Which code is sent depends on the button pressed, not on the
	 * server's reply.
	 */
	private static final int FRENDS_AGREE = 90;
	private static final int FRENDS_REFUSE = 91;
	private static final int TEAM_AGREE = 92;
	private static final int TEAM_REFUSE = 93;

	private Context mContext;
	private LayoutInflater inflater;
	private List<JSONObject> dataSrc;
	/**
	 * The split point of dataSrc: positions below it are friend requests, the rest are team
	 * invitations. With 2 requests and 3 invitations, positions 0–1 are friends and 2–4 are teams.
	 */
	private int friendsCount;
	private Handler mHandler;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public MessageAdapter(Context context, List<JSONObject> data,
			int friendsCount, int teamsCount, Handler handler) {
		this.mContext = context;
		this.dataSrc = data;
		this.friendsCount = friendsCount;
		this.mHandler = handler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataSrc.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		ImageView headImg;
		TextView nameTV;
		TextView typeTV;
		LinearLayout summaryLL;
		TextView summaryTV;
		TextView contentTV;
		Button agreeBT;
		Button cancelBT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_message_adapter_item, null);
			holder = new Holder();
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.fragment_message_head_img);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.fragment_message_name_tv);
			holder.typeTV = (TextView) convertView
					.findViewById(R.id.fragment_message_type_tv);
			holder.summaryLL = (LinearLayout) convertView
					.findViewById(R.id.fragment_message_teamssumary_ll);
			holder.summaryTV = (TextView) convertView
					.findViewById(R.id.fragment_message_teamssumary_tv);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.fragment_message_content_tv);
			holder.agreeBT = (Button) convertView
					.findViewById(R.id.fragment_message_agree_bt);
			holder.cancelBT = (Button) convertView
					.findViewById(R.id.fragment_message_cancel_bt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		JSONObject item = dataSrc.get(position);
		// Id is the requesting user on friend rows and the inviting team on team rows; optInt
		// gives 0 when the key is missing.
		final int id = item.optInt("Id");
		holder.nameTV.setText(item.optString("Name"));

		if (position < friendsCount) {
			// 好友请求
			holder.typeTV.setText("好友请求");
			holder.contentTV.setText(item.optString("Signature"));
			// The summary block is hidden here and shown in the other branch, so a row recycled
			// from a team invitation loses it.
			holder.summaryLL.setVisibility(View.GONE);
			// Friend rows read the lowercase "icon" key and team rows read "Icon", so each key
			// must match the JSON that kind of row arrives with.
			imageLoader.displayImage(Constants.Urls.BASE_URL + item.optString("icon"),
					holder.headImg, options);
			// Both branches replace both listeners, so a recycled row never answers for the item
			// it showed before.
			holder.agreeBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmFrends(id, 1, FRENDS_AGREE);
				}
			});
			holder.cancelBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmFrends(id, 2, FRENDS_REFUSE);
				}
			});
		} else {
			// 球队邀请
			holder.typeTV.setText("球队邀请");
			holder.contentTV.setText("邀请你加入球队");
			holder.summaryLL.setVisibility(View.VISIBLE);
			holder.summaryTV.setText(item.optString("Summary"));
			imageLoader.displayImage(Constants.Urls.BASE_URL + item.optString("Icon"),
					holder.headImg, options);
			holder.agreeBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmTeam(id, 1, TEAM_AGREE);
				}
			});
			holder.cancelBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmTeam(id, 2, TEAM_REFUSE);
				}
			});
		}
		return convertView;
	}

	/**
	 * 回复好友请求
	 * @param playerId 请求人的用户Id
	 * @param confirm 1 同意，2 拒绝
	 */
	private void confirmFrends(int playerId, int confirm, int successWhat) {
		// No loading dialog is shown here; the reply arrives only as a Handler message or as a
		// toast.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("UserId", PreferenceUtils.getPrefInt(mContext, Constants.Info.Id_key, -1));
		params.put("Token", PreferenceUtils.getPrefString(mContext, Constants.Info.Token_key, "null"));
		params.put("PlayerId", playerId);
		params.put("Confirm", confirm);
		StringRequest confirmRequest = confirmRequest(Constants.Urls.CONFIRM_FRENDS,
				params, successWhat);
		BaseApplication.getInstance().addToRequestQueue(confirmRequest);
	}

	/**
	 * 回复球队邀请
	 * @param teamId 邀请的球队Id
	 * @param confirm 1 同意，2 拒绝
	 */
	private void confirmTeam(final int teamId, int confirm, int successWhat) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("UserId", PreferenceUtils.getPrefInt(mContext, Constants.Info.Id_key, -1));
		params.put("Token", PreferenceUtils.getPrefString(mContext, Constants.Info.Token_key, "null"));
		params.put("TeamId", teamId);
		params.put("Confirm", confirm);
		// Only agreeing records the team. The id is written before the request is queued, so it is
		// already set when message 92 is handled.
		if (successWhat == TEAM_AGREE) {
			// FragmentMessages收到92后把它存为我的球队
			Constants.DataParamsContainer.joinTeamId = teamId;
		}
		StringRequest confirmRequest = confirmRequest(Constants.Urls.ADD_MY_TEAM,
				params, successWhat);
		BaseApplication.getInstance().addToRequestQueue(confirmRequest);
	}

	/**
	 * 同意/拒绝的网络请求，成功后发successWhat，失败提示原因
	 */
	private StringRequest confirmRequest(String url,
			final HashMap<Object, Object> params, final int successWhat) {
		// Uses the same encoding as the match requests: one form field named param holds the
		// parameter map as JSON, and getBody sends it as the whole body.
		final String upParams = "param=" + new JSONObject(params).toString();

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// On success only the what code is sent, with no obj; for 0 or below
							// the server's reason is shown as a toast.
							if (resultObj.getInt("success") > 0) {
								mHandler.obtainMessage(successWhat).sendToTarget();
							} else {
								// Failures end here, so the Handler is never told and the list
								// keeps the row.
								CommUtils.showToast(mContext, resultObj.getString("reason"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommUtils.showToast(mContext, "数据请求异常，请稍后再试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						// Network errors and timeouts get the same generic toast.
						CommUtils.showToast(mContext, "数据请求异常，请稍后再试");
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
