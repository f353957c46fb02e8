/*
 * Lists a team's match messages and lets the user answer them from the row. getView compares each
 * match with the stored team id to choose which opponent to show and which of three layouts to
 * use. Button clicks call confirmMatch or deleteMatch, which show the shared loading dialog and
 * queue a POST built by matchRequest. The outcome never changes dataSrc here; it is reported only
 * to the caller's Handler as message 91/94 or 92/95, and failure messages carry a reason string in
 * obj.
 */
package com.misavo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.BaseApplication;
import com.misavo.basketball.R;
import com.misavo.basketball.UserInfoCenter.ActivityConfirmScore;
import com.misavo.beans.Constants;
import com.misavo.beans.MatchMessagesBean;
import com.misavo.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球队的比赛消息
 * 每条消息显示对方球队的队标和队名，按状态显示内容和按钮：
 * Confirm 0 且我方是TeamTwo：收到挑战，“接受”/“拒绝”（ConfirmMatch.ashx，91/94）
 * Confirm 1、ConfirmTeamId是对方、State不是2：对方录入了比分，“确认比分”打开ActivityConfirmScore
 * 其余没有要回应的：只有“删除”（DelMatch.ashx，92/95）
 */
public class MatchMessagesAdapter extends BaseAdapter {
	private static final String TAG = MatchMessagesAdapter.class.getSimpleName();

	/**
	 * These are the Handler what codes. One handler receives both success and failure, and failure
	 * messages carry the text to show in obj.
	 */
	private static final int CONFIRM_MATCH_SUCCESS = 91;
	private static final int DELETE_SUCCESS = 92;
	private static final int CONFIRM_MATCH_FAIL = 94;
	private static final int DELETE_FAIL = 95;

	// 比赛状态：2 比分已确认，比赛结束
	private static final int STATE_END = 2;

	private Context mContext;
	private LayoutInflater inflater;
	private List<MatchMessagesBean> dataSrc;
	private Handler mHandler;
	/**
	 * Shared with the caller and shown whenever a request starts.
	 */
	private Dialog loadingDialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public MatchMessagesAdapter(Context context, List<MatchMessagesBean> data,
			Handler handler, Dialog loadingDialog) {
		this.mContext = context;
		this.dataSrc = data;
		this.mHandler = handler;
		this.loadingDialog = loadingDialog;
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
		// Returns the match id, so item-click callbacks receive it directly.
		return dataSrc.get(position).getId();
	}

	class Holder {
		ImageView logoImg;
		TextView nameTV;
		TextView contentTV;
		Button agreeBT;
		Button cancelBT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_match_nessage_adapter_item, null);
			holder = new Holder();
			holder.logoImg = (ImageView) convertView
					.findViewById(R.id.fragment_matche_messages_logo_img);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.fragment_matche_messages_name_tv);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.fragment_matche_messages_content_tv);
			holder.agreeBT = (Button) convertView
					.findViewById(R.id.fragment_matche_messages_agree_bt);
			holder.cancelBT = (Button) convertView
					.findViewById(R.id.fragment_matche_messages_cancel_bt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final MatchMessagesBean match = dataSrc.get(position);
		// Read on every bind. It is -1 when no team is stored, which matches neither side, so team
		// one is then shown as the opponent.
		int myTeamId = PreferenceUtils.getPrefInt(mContext, Constants.Info.MyTeamId_key, -1);
		boolean iAmTeamOne = match.getTeamOneId() == myTeamId;
		String matchInfo = match.getTime() + " " + match.getSpaceName() + " " + match.getType();
		String score = match.getScoreOne() + " : " + match.getScoreTwo();

		// 对方球队
		if (iAmTeamOne) {
			holder.nameTV.setText(match.getTeamTwoName());
			imageLoader.displayImage(Constants.Urls.BASE_URL + match.getTeamTwoIcon(),
					holder.logoImg, options);
		} else {
			holder.nameTV.setText(match.getTeamOneName());
			imageLoader.displayImage(Constants.Urls.BASE_URL + match.getTeamOneIcon(),
					holder.logoImg, options);
		}

		// Only the challenged side answers. Example: teamOne 7 challenges teamTwo 3 with Confirm
		// 0. Team 3 sees accept and reject, while team 7 falls through to the waiting text with
		// only a delete button.
		if (match.getConfirm() == 0 && match.getTeamTwoId() == myTeamId) {
			// 收到挑战，等我回应
			holder.contentTV.setText("向你的球队发起挑战：" + matchInfo);
			holder.agreeBT.setVisibility(View.VISIBLE);
			holder.agreeBT.setText("接受");
			// Listeners are replaced on every bind because rows are recycled; the final match
			// captured here is the one shown in this row.
			holder.agreeBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmMatch(match.getId(), 1);
				}
			});
			holder.cancelBT.setVisibility(View.VISIBLE);
			holder.cancelBT.setText("拒绝");
			holder.cancelBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmMatch(match.getId(), 2);
				}
			});
			// The early return keeps the fall-through text and the delete listener from
			// overwriting what was just set.
			return convertView;
		}

		// This branch needs an accepted match whose score was entered by the other team
		// (ConfirmTeamId is nonzero and not mine) and that has not ended. Example: teams 7 and 3,
		// Confirm 1, ConfirmTeamId 3, State 1. Team 7 gets the confirm-score button, and team 3
		// falls through to the waiting-for-confirmation text.
		if (match.getConfirm() == 1 && match.getConfirmTeamId() != 0
				&& match.getConfirmTeamId() != myTeamId
				&& match.getState() != STATE_END) {
			// 对方录入了比分，等我确认
			holder.contentTV.setText("对方录入了比分 " + score + "，请确认");
			holder.agreeBT.setVisibility(View.VISIBLE);
			holder.agreeBT.setText("确认比分");
			holder.agreeBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ids and scores are handed over as text and logos as relative icon paths,
					// under these exact keys.
					Intent intent = new Intent(mContext, ActivityConfirmScore.class);
					intent.putExtra("name1", match.getTeamOneName());
					intent.putExtra("name2", match.getTeamTwoName());
					intent.putExtra("id", "" + match.getId());
					intent.putExtra("teamOneScore", "" + match.getScoreOne());
					intent.putExtra("teamTwoScore", "" + match.getScoreTwo());
					intent.putExtra("logo1", match.getTeamOneIcon());
					intent.putExtra("logo2", match.getTeamTwoIcon());
					mContext.startActivity(intent);
				}
			});
			// Hidden so a recycled row does not keep a delete or reject button from an earlier
			// binding.
			holder.cancelBT.setVisibility(View.GONE);
			return convertView;
		}

		// 没有要回应的，只能删除
		if (match.getConfirm() == 0) {
			holder.contentTV.setText("已发起挑战，等待对方回应：" + matchInfo);
		} else if (match.getConfirm() == 2) {
			if (iAmTeamOne) {
				holder.contentTV.setText("对方拒绝了挑战：" + matchInfo);
			} else {
				holder.contentTV.setText("已拒绝挑战：" + matchInfo);
			}
		} else if (match.getState() == STATE_END) {
			holder.contentTV.setText("比赛结束，比分 " + score);
		} else if (match.getConfirmTeamId() == myTeamId) {
			holder.contentTV.setText("已录入比分 " + score + "，等待对方确认");
		} else {
			holder.contentTV.setText("挑战已接受：" + matchInfo);
		}
		// Both buttons' visibility is set on every path through getView, so a recycled row always
		// matches its own state.
		holder.agreeBT.setVisibility(View.GONE);
		holder.cancelBT.setVisibility(View.VISIBLE);
		holder.cancelBT.setText("删除");
		holder.cancelBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteMatch(match.getId());
			}
		});
		return convertView;
	}

	/**
	 * 回应挑战
	 * @param confirm 1 接受，2 拒绝
	 */
	private void confirmMatch(int matchId, int confirm) {
		// Shown before queuing; the request then runs asynchronously on Volley's queue and this
		// method returns at once.
		loadingDialog.show();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// UserId and Token come from preferences, falling back to -1 and "null" when nothing is
		// stored.
		params.put("UserId", PreferenceUtils.getPrefInt(mContext, Constants.Info.Id_key, -1));
		params.put("Token", PreferenceUtils.getPrefString(mContext, Constants.Info.Token_key, "null"));
		params.put("MatchId", matchId);
		params.put("Confirm", confirm);
		StringRequest confirmMatchRequest = matchRequest(Constants.Urls.CHALLENGE_STATUES,
				params, CONFIRM_MATCH_SUCCESS, CONFIRM_MATCH_FAIL);
		BaseApplication.getInstance().addToRequestQueue(confirmMatchRequest);
	}

	/**
	 * 删除比赛消息
	 */
	private void deleteMatch(int matchId) {
		loadingDialog.show();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("UserId", PreferenceUtils.getPrefInt(mContext, Constants.Info.Id_key, -1));
		params.put("Token", PreferenceUtils.getPrefString(mContext, Constants.Info.Token_key, "null"));
		params.put("MatchId", matchId);
		StringRequest deleteMatchRequest = matchRequest(Constants.Urls.DELETE_MACHES_MSG,
				params, DELETE_SUCCESS, DELETE_FAIL);
		BaseApplication.getInstance().addToRequestQueue(deleteMatchRequest);
	}

	/**
	 * 网络请求，成功发successWhat，失败发failWhat并带上原因
	 */
	private StringRequest matchRequest(String url,
			final HashMap<Object, Object> params, final int successWhat,
			final int failWhat) {
		// The map is serialized once into a single form field named param, for example
		// param={"MatchId":12,"Confirm":1,...}; key order is whatever the HashMap yields.
		final String upParams = "param=" + new JSONObject(params).toString();

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							// A success value above 0 counts as success; 0 or a negative value
							// sends failWhat with the server's reason. A missing success or reason
							// key throws JSONException and sends the generic message instead.
							if (resultObj.getInt("success") > 0) {
								mHandler.obtainMessage(successWhat).sendToTarget();
							} else {
								Message msg = mHandler.obtainMessage(failWhat);
								msg.obj = resultObj.getString("reason");
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = mHandler.obtainMessage(failWhat);
							msg.obj = "数据请求异常，请稍后再试";
							mHandler.sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						Message msg = mHandler.obtainMessage(failWhat);
						msg.obj = "数据请求异常，请稍后再试";
						mHandler.sendMessage(msg);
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
