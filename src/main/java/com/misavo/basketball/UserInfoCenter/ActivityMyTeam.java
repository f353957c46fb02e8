/*
 * Shows one team's profile: on creation it fetches the team record and member list, then fills in
 * stats, the members list, match history and controls that depend on whether the user runs this
 * team. Every network callback and the logo-upload thread only store their result in a field
 * (teamInfoJson, mListDataUsers, mHistoryMatchesList or reason) and post a code to mHandler, which
 * does all view work on the main thread. The steps run in a fixed order: the team request must
 * succeed first, because its SUCCESS branch sets TeamId from the server, builds the members
 * adapter and only then requests match history. The summary is uploaded when the soft keyboard
 * closes with changed text. A logo change goes through the photo picker, then onActivityResult,
 * then addNew, then a background upload.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.BaseApplication;
import com.misavo.adapter.HistoryMatchesAdapter;
import com.misavo.adapter.MyTeamMembersAdapter;
import com.misavo.basketball.ActivityAppointMatch;
import com.misavo.basketball.ActivityTeamsMemberInfo;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.HistoryMatchesBean;
import com.misavo.beans.MyTeamMembers;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.FileUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.ImageUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.utils.UploadFileUitls;
import com.misavo.widgets.AbListView;
import com.misavo.widgets.CircleImageView;
import com.misavo.widgets.KeyboardListenRelativeLayout;
import com.misavo.widgets.KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener;
import com.misavo.widgets.SelectPhotoModeBarTwo;
import com.misavo.widgets.SelectPhotoModeBarTwo.onSelectModeBtnCallBack;
import com.misavo.widgets.progress.LoadingDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的球队
 */
public class ActivityMyTeam extends Activity implements OnClickListener{
	private static final String TAG =ActivityMyTeam.class.getSimpleName();
	private Button addPlayerBtn;
	/**
	 * teamRequest replaces this list with a new Gson-parsed list rather than filling it, so the
	 * members adapter is rebuilt in the SUCCESS case, and item clicks index it by list position.
	 */
	private List<MyTeamMembers> mListDataUsers = new ArrayList<MyTeamMembers>();
	/**
	 * Replaced wholesale by matchHistoryRequest's parse, which is why MATCHES_HISTORY builds a
	 * fresh adapter instead of notifying the old one.
	 */
	private List<HistoryMatchesBean> mHistoryMatchesList = new ArrayList<HistoryMatchesBean>();
	private CircleImageView mCircleImageView; // 队标
	private TextView numsTv; // 球队数量
	private TextView teamNametv; // 球队名称
	private TextView matchesTotalTv; // 战绩统计信息
	private TextView jifenTv; // 积分
	private TextView winTv; // 胜场数
	private TextView loseTv; // 负场数
	private EditText summaryEt; // 球队简介
	/**
	 * Reassigned to a new dialog before a disband or logo upload, so later dismiss calls act on
	 * whichever dialog was created most recently.
	 */
	private Dialog loadingDialog;
	/**
	 * UserId, Token and TeamId start from preferences in onCreate; TeamId is then overwritten with
	 * the server's "Id" once team data arrives.
	 */
	private int UserId;
	private String Token;
	private int TeamId;
	private String TeamName;
	/**
	 * Set by a callback just before it posts HandleWhat.FAIL; the FAIL case shows it as a toast.
	 */
	private String reason;
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private HistoryMatchesAdapter mHistoryMatchesAdapter;

	/**
	 * Timestamped file under Constants.Path.ImageDir, created empty in getImgFromPhone; the camera
	 * writes into it and it is the fallback when the album returns no URI.
	 */
	private String mImagePath=null; // 预定义拍照存储路径
	private SelectPhotoModeBarTwo mSelectPhotoModeBar=null; // 底部弹出选择拍照方式窗口自定义控件
	/**
	 * Set in addNew before the upload thread starts, and read by alertTeamLogoRunnable on that
	 * thread.
	 */
	private String upImgPath=null; // 所选择图片的路径
	private Thread alertTeamLogoThread=null;
	
	private KeyboardListenRelativeLayout relativeLayout;
	/**
	 * startSummary is captured when the keyboard opens and endSummary when it closes; they are
	 * compared to decide whether to upload.
	 */
	private String startSummary;
	private String endSummary;
	private boolean keyboardShown=false;
	private MyTeamMembersAdapter mTeamMembersAdapter;
	private AbListView teamMembersListView;
	private AbListView matchHistoryListView;
	/**
	 * Raw "team" value from the server; the SUCCESS case parses it as a JSON array and reads
	 * element 0.
	 */
	private String teamInfoJson;
	
	/**
	 * PHOTO_ALBUM and PHOTO_CAMERA are activity request codes; the codes below are message codes
	 * that share mHandler's switch with Constants.HandleWhat values, so each must be distinct.
	 */
	private static final int PHOTO_ALBUM = 400;
	private static final int PHOTO_CAMERA = 500;
	private static final int MATCHES_HISTORY=111;
	private static final int TEAM_ALERT_LOGO=112;
	private static final int TEAM_ALERT_SUMMARY=113;
	private static final int TEAM_DELETE=114;
	private static final int ALERT_TEAM_NUMS=115;
	private static final int ALERT_TEAM_NUMS_FAIL=1151;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The stub, empty-URI and failure images are all ic_empty, and logos are cached in memory and
	 * on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisc(true).build();
	    
	
	/**
	 * Built on the main thread with the default looper, so handleMessage runs there; messages
	 * posted from Volley callbacks or the upload thread reach views only through this switch.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MATCHES_HISTORY:
				mHistoryMatchesAdapter=new HistoryMatchesAdapter(mHistoryMatchesList, ActivityMyTeam.this);
				matchHistoryListView.setAdapter(mHistoryMatchesAdapter);
				break;
			// The members adapter receives mHandler, so ALERT_TEAM_NUMS and ALERT_TEAM_NUMS_FAIL
			// can come from it; on failure the whole team is fetched again so the list shows the
			// server's state.
			case ALERT_TEAM_NUMS_FAIL:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(ActivityMyTeam.this, (String)msg.obj);
				// 刷新球队数据
				HashMap<Object, Object> refreshParams = new HashMap<Object, Object>();
				refreshParams.put("UserId", UserId);
				refreshParams.put("Token", Token);
				refreshParams.put("TeamId", TeamId);
				StringRequest teamRequest=teamRequest(refreshParams);
				BaseApplication.getInstance().addToRequestQueue(teamRequest);
					
				break;	
				
			case TEAM_ALERT_LOGO:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(ActivityMyTeam.this, "球队Logo修改成功！");
				break;
			case TEAM_ALERT_SUMMARY:
				CommUtils.showToast(ActivityMyTeam.this, "球队简介修改成功！");
				break;
			// Clears the stored own-team id (sets it to 0) and the captain flag, so this account
			// is recorded as having no team, then closes the screen.
			case TEAM_DELETE:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				PreferenceUtils.setPrefInt(ActivityMyTeam.this, Constants.Info.MyTeamId_key, 0);
				PreferenceUtils.setPrefBoolean(ActivityMyTeam.this,Constants.Info.TeamCaptainKey, false);
				CommUtils.showToast(ActivityMyTeam.this, "解散成功！");
				finish();
				break;
			// The adapter changed its own list in place, so a notify is enough here.
			case ALERT_TEAM_NUMS:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				mTeamMembersAdapter.notifyDataSetChanged();
				CommUtils.showToast(ActivityMyTeam.this, "球号修改成功！");
				break;
			case Constants.HandleWhat.SUCCESS:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					// A JSONException anywhere below skips the remaining fields, but the adapter
					// and title controls after the catch are still set up.
					JSONObject objInfo=new JSONArray(teamInfoJson).getJSONObject(0);
					// Icon is a relative path joined to BASE_URL; an empty Icon leaves whatever
					// image the view already shows.
					if(!StringUtil.isEmpty(objInfo.getString("Icon")))
						imageLoader.displayImage(Constants.Urls.BASE_URL+objInfo.getString("Icon"), mCircleImageView, options, new AnimateFirstDisplayListener());
					// From here on every request uses the server's team id instead of the
					// TeamId_key preference.
					TeamId=objInfo.getInt("Id");
					TeamName=objInfo.getString("Name");
					PreferenceUtils.setPrefString(ActivityMyTeam.this,Constants.Info.TeamNameKey, "");
					int win=objInfo.getInt("win");
					int lose=objInfo.getInt("lose");
					teamNametv.setText(TeamName);
					// The total is win plus lose; for example 12 wins and 3 losses gives "战绩15场".
					matchesTotalTv.setText("战绩"+(win+lose)+"场");
					jifenTv.setText("积分:"+objInfo.getInt("Integral"));
					winTv.setText(win+"场");
					loseTv.setText(lose+"场");
					summaryEt.setText(objInfo.getString("Summary"));
					
					// The stored user id (default -1) is compared with the team's AdminId, and the
					// result is saved as IsTeamCaptainKey, which the check just below reads.
					int id=PreferenceUtils.getPrefInt(ActivityMyTeam.this, Constants.Info.Id_key, -1);
					int adminId=objInfo.getInt("AdminId");
					if(id==adminId){
						PreferenceUtils.setPrefBoolean(ActivityMyTeam.this,Constants.Info.IsTeamCaptainKey, true);
					}else{
						PreferenceUtils.setPrefBoolean(ActivityMyTeam.this,Constants.Info.IsTeamCaptainKey, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mTeamMembersAdapter=new MyTeamMembersAdapter(ActivityMyTeam.this, mListDataUsers,numsTv,mHandler);
				teamMembersListView.setAdapter(mTeamMembersAdapter);
				// Disband appears only when IsOtherTeamsKey is false (it defaults to true, so an
				// absent key hides it) and the user is this team's admin; only then is the summary
				// editable.
				if(!PreferenceUtils.getPrefBoolean(ActivityMyTeam.this, Constants.Info.IsOtherTeamsKey,true)&&PreferenceUtils.getPrefBoolean(ActivityMyTeam.this, Constants.Info.IsTeamCaptainKey, false)){
					titleRightTV.setText("解散");
					titleRightTV.setVisibility(View.VISIBLE);
					titleRightTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(ActivityMyTeam.this).setTitle("解散球队").setMessage("确定解散球队？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A new "解散中" dialog replaces loadingDialog so that
									// TEAM_DELETE or FAIL dismisses this one.
									loadingDialog = LoadingDialog.createLoadingDialog(ActivityMyTeam.this, "解散中...");
									loadingDialog.show();
									HashMap<Object, Object> params = new HashMap<Object, Object>();
									params.put("UserId", UserId);
									params.put("Token", Token);
									params.put("TeamId", TeamId);
									StringRequest deleteTeamRequest=deleteTeamRequest(params);
									BaseApplication.getInstance().addToRequestQueue(deleteTeamRequest);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								}
							}).show();
						}
					});
					summaryEt.setEnabled(true);
				}else{
					// For non-admins the right title's text is cleared, and the summary stays
					// read-only.
					titleRightTV.setText("");
					summaryEt.setEnabled(false);
				}
				// The team counts as the user's own only if its server id equals MyTeamId_key
				// (default -1). Only then is the add-player button shown.
				if(TeamId==PreferenceUtils.getPrefInt(ActivityMyTeam.this, Constants.Info.MyTeamId_key, -1)){
					titleCenterTV.setText("我的球队");
					addPlayerBtn.setVisibility(View.VISIBLE);
				}else{
					addPlayerBtn.setVisibility(View.GONE);
					titleCenterTV.setText("球队信息");
					// While viewing another team, a true TeamCaptainKey turns the right title into
					// a "约战" button that passes this team's name and id to ActivityAppointMatch.
					if(PreferenceUtils.getPrefBoolean(ActivityMyTeam.this, Constants.Info.TeamCaptainKey, false)){
						titleRightTV.setVisibility(View.VISIBLE);
						titleRightTV.setText("约战");
						titleRightTV.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent mIntent=new Intent(ActivityMyTeam.this, ActivityAppointMatch.class);
								mIntent.putExtra("TeamName", TeamName);
								mIntent.putExtra("TeamId", TeamId);
								startActivity(mIntent);
							}
						});
					}
				}
				
				// History is requested only after team data loads, so it always uses the
				// server-confirmed TeamId.
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("UserId", UserId);
				params.put("Token", Token);
				params.put("TeamId", TeamId);
				StringRequest matchHistoryRequest=matchHistoryRequest(params);
				BaseApplication.getInstance().addToRequestQueue(matchHistoryRequest);
				
				// The keyboard listener is attached only after data loads, so keyboard changes
				// before then are not tracked for summary edits.
				relativeLayout.setOnKeyboardStateChangedListener(new IOnKeyboardStateChangedListener() {
					
					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW: // 软键盘弹出
							keyboardShown=true;
							// Snapshot taken when editing starts; the hide branch compares against
							// it.
							startSummary=summaryEt.getText().toString();
							break;
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: // 软键盘收起
							keyboardShown=false;
							endSummary=summaryEt.getText().toString();
							// Only non-empty, changed text is sent: "A" then "A" sends nothing,
							// "A" then "B" sends "B", and clearing the box is never uploaded.
							if(!StringUtil.isEmpty(summaryEt.getText().toString())&&!endSummary.equals(startSummary)){
								// 修改简介
								HashMap<Object, Object> params = new HashMap<Object, Object>();
								// These locals hide the fields of the same name and re-read
								// preferences; this request uses lowercase "token", "id" and
								// "summary" keys, unlike the team request.
								int UserId=PreferenceUtils.getPrefInt(ActivityMyTeam.this, Constants.Info.Id_key, -1);
								String Token=PreferenceUtils.getPrefString(ActivityMyTeam.this, Constants.Info.Token_key, "null");
								params.put("UserId", UserId);
								params.put("token", Token);
								params.put("id", TeamId);
								params.put("summary", summaryEt.getText().toString());
								StringRequest alertTeamSummaryRequest=alertTeamSummaryRequest(params);
								BaseApplication.getInstance().addToRequestQueue(alertTeamSummaryRequest);
							}
							break;

						default:
							break;
						}
					}
				});
				break;
			case Constants.HandleWhat.FAIL:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(ActivityMyTeam.this, reason);
				break;
			default:
				break;
			}

		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the no-title request takes no
		// effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_team);
		// The dialog exists before the first request so every handler branch can call isShowing on
		// it.
		loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		relativeLayout=(KeyboardListenRelativeLayout)findViewById(R.id.keyboardRelativeLayout);
		InitTopOperate();
		mSelectPhotoModeBar=new SelectPhotoModeBarTwo(this); 
		mCircleImageView=(CircleImageView)findViewById(R.id.my_team_teamlogo_img);
		mCircleImageView.setOnClickListener(this);
		numsTv=(TextView)findViewById(R.id.my_team_nums_tv);
		teamNametv=(TextView)findViewById(R.id.my_team_name_tv);
		matchesTotalTv=(TextView)findViewById(R.id.my_team_matches_info_tv);
		jifenTv=(TextView)findViewById(R.id.my_team_jifen_tv);
		winTv=(TextView)findViewById(R.id.my_team_win_tv);
		loseTv=(TextView)findViewById(R.id.my_team_lose_tv);
		summaryEt=(EditText)findViewById(R.id.my_team_summary_tv);
		addPlayerBtn=(Button)findViewById(R.id.myteam_add_player);
		addPlayerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ActivityMyTeam.this, ActivityAddFriend.class);
				startActivity(i);
			}
		});
		teamMembersListView=(AbListView)findViewById(R.id.my_team_listview);
		matchHistoryListView=(AbListView)findViewById(R.id.my_team_matchHistory_listview);
		teamMembersListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(ActivityMyTeam.this, ActivityTeamsMemberInfo.class);
				i.putExtra("userId", mListDataUsers.get(position).getId());
				startActivity(i);
			}
			
		});
		// Missing preferences give -1 for the ids and the literal string "null" for the token;
		// these values are sent as they are.
		UserId = PreferenceUtils.getPrefInt(this, Constants.Info.Id_key, -1);
		Token = PreferenceUtils.getPrefString(this, Constants.Info.Token_key, "null");
		// TeamId_key picks which team to display; it is separate from MyTeamId_key, which the
		// SUCCESS case compares against to tell own team from another.
		TeamId = PreferenceUtils.getPrefInt(this, Constants.Info.TeamId_key, -1);
		loadingDialog.show();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("UserId", UserId);
		params.put("Token", Token);
		params.put("TeamId", TeamId);
		StringRequest teamRequest=teamRequest(params);
		BaseApplication.getInstance().addToRequestQueue(teamRequest);
		 
	}

    /**
     * 初始化顶部标题栏
     */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMyTeam.this.finish();
			}
		});
		titleCenterTV=(TextView)findViewById(R.id.top_title_bar_1_center);
		// Placeholder title; the SUCCESS case replaces it with "我的球队" or "球队信息".
		titleCenterTV.setText("球队详情");
		titleRightTV=(TextView)findViewById(R.id.top_title_bar_1_right);
		// Hidden until the SUCCESS case decides between disband, challenge or nothing.
		titleRightTV.setVisibility(View.GONE);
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
	 * Builds a POST to MY_TEAM whose body is "param=" followed by the params as JSON; on success>0
	 * it stores the "team" string and the parsed "users" list, then posts SUCCESS.
	 */
	private StringRequest teamRequest(final HashMap<Object, Object> params){
		// The map becomes one JSON object, for example param={"UserId":5,"Token":"t","TeamId":9};
		// HashMap order means the key order may differ.
		String upParams = "param=" + (new JSONObject(params)).toString();
		StringRequest request=new StringRequest(Method.POST, Constants.Urls.MY_TEAM, new Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            Log.d(TAG, response);
	            try {

					JSONObject resultObj=new JSONObject(response);
					if(resultObj.getInt("success")>0){
						// Kept as a string and parsed on the main thread in the SUCCESS case
						// rather than here.
						teamInfoJson=resultObj.getString("team");
						String usersList=resultObj.getString("users");
						Gson gson=new Gson();
						Type focusType = new TypeToken<List<MyTeamMembers>>(){}.getType();
						mListDataUsers=gson.fromJson(usersList, focusType);
						// obtainMessage(...).sendToTarget() hands the result to the main thread;
						// the fields were written just before, on the callback's thread.
						mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
					}
					else{
						reason=resultObj.getString("reason");
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					reason="数据请求异常，请稍后再试";
					mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	Log.e(TAG, error.getMessage(), error);
	        	reason="数据请求异常，请稍后再试";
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
	 * 历史战绩
	 * @param params
	 * @return
	 */
	private StringRequest matchHistoryRequest(final HashMap<Object, Object> params){
		String upParams = "param=" + (new JSONObject(params)).toString();
		StringRequest request=new StringRequest(Method.POST, Constants.Urls.MATCH_HISTORY, new Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            Log.d(TAG, response);
	            try {

					JSONObject resultObj=new JSONObject(response);
					if(resultObj.getInt("success")>0){
						String listString=resultObj.getString("match");
						Gson gson=new Gson();
						Type focusType = new TypeToken<List<HistoryMatchesBean>>(){}.getType();
						mHistoryMatchesList=gson.fromJson(listString, focusType);
						mHandler.obtainMessage(MATCHES_HISTORY).sendToTarget();
						
					}
					else{
						reason=resultObj.getString("reason");
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					reason="数据请求异常，请稍后再试";
					mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	Log.e(TAG, error.getMessage(), error);
	        	reason="数据请求异常，请稍后再试";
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
	 * 解散球队
	 * @param params
	 * @return
	 */
	private StringRequest deleteTeamRequest(final HashMap<Object, Object> params){
		String upParams = "param=" + (new JSONObject(params)).toString();
		StringRequest request=new StringRequest(Method.POST, Constants.Urls.DELETE_TEAM, new Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            Log.d(TAG, response);
	            try {

					JSONObject resultObj=new JSONObject(response);
					if(resultObj.getInt("success")>0){
						mHandler.obtainMessage(TEAM_DELETE).sendToTarget();
					}
					else{
						reason=resultObj.getString("reason");
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					reason="数据请求异常，请稍后再试";
					mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	Log.e(TAG, error.getMessage(), error);
	        	reason="数据请求异常，请稍后再试";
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_team_teamlogo_img:
			getImgFromPhone(v);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 从相册、相机获取图片
	 */
	private void getImgFromPhone(View v){
		// Each tap makes a new path from a 14-digit yyyyMMddHHmmss stamp plus ".jpg", so two taps
		// in the same second reuse one file.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        mImagePath=Constants.Path.ImageDir+timeStamp+".jpg";
        final File tmpCameraFile = new File(mImagePath);
	    // The file is created before the chooser opens so the camera app has a target to write
	    // into.
	    FileUtils.createNewFile(tmpCameraFile);
	    mSelectPhotoModeBar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Both callbacks capture this tap's tmpCameraFile, so a result always refers to the file
        // made for this tap.
        mSelectPhotoModeBar.setOnSelectModeBtnClickListener(new onSelectModeBtnCallBack() {
			@Override
			public void onFromCameraBtnClick() {
				mSelectPhotoModeBar.dismiss();
				// With EXTRA_OUTPUT the full-size photo is written to the file, and the result
				// intent carries no URI, which is why PHOTO_CAMERA reads mImagePath.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tmpCameraFile)), PHOTO_CAMERA);
			}
			@Override
			public void onFromAlbumBtnClick() {
				mSelectPhotoModeBar.dismiss();
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tmpCameraFile)), PHOTO_ALBUM);
			}
			@Override
			public void onSelectCancelBtnClick() {
				mSelectPhotoModeBar.dismiss();
			}
        });
	}
	
	/**
	 * Any result other than RESULT_OK returns early, so cancelling leaves the logo and upload
	 * state untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			System.out.println("-----------------!RESULT_OK------------");
			return;
		}

		switch (requestCode) {
		case PHOTO_ALBUM:
			// The album path is resolved in three tries: the plain sdcard file-URI prefix, then
			// the MediaStore DATA column, then the URI's own path, stopping at the first non-empty
			// one.
			Uri mUri = data.getData();
			if (mUri != null) {
				System.out.println(mUri.getPath());
				String myPath=getAbsolutePathFromNoStandardUri(mUri);
				if(StringUtil.isEmpty(myPath))
					myPath=getAbsoluteImagePath(this, mUri);
				if(StringUtil.isEmpty(myPath))
					myPath=mUri.getPath();
				System.out.println("before add ==========="+myPath);
				addNew(myPath);
			} else {
				// With no URI in the result, the timestamped file is used instead.
				addNew(mImagePath);
			}
			break;
		case PHOTO_CAMERA:
			addNew(mImagePath);
			break;

		}

	}

	/**
	 * add the picture to server
	 */
	private void addNew(String retPath) {
		// The chosen image is shown locally at once; the "修改中" dialog stays up until the upload
		// thread posts TEAM_ALERT_LOGO or FAIL.
		upImgPath=retPath;
		mCircleImageView.setImageBitmap(ImageUtils.getBitmap(retPath));
		loadingDialog = LoadingDialog.createLoadingDialog(this, "修改中...");
		loadingDialog.show();
		// The upload runs on its own thread because UploadFileUitls.upload returns its reply
		// string synchronously.
		alertTeamLogoThread=new Thread(alertTeamLogoRunnable);
		alertTeamLogoThread.start();

	}
	
	private String getAbsolutePathFromNoStandardUri(Uri mUri) {
        String filePath = null;
        String mUriString = mUri.toString();
        // Decoding first turns escapes such as %20 into plain characters so the prefix test and
        // the copied tail match the real path.
        mUriString = Uri.decode(mUriString);
        String pre1 = "file:///sdcard" + File.separator;
        String pre2 = "file:///mnt/sdcard" + File.separator;
        if (mUriString.startsWith(pre1)) {
            filePath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + mUriString.substring(pre1.length());
        } else if (mUriString.startsWith(pre2)) {
            filePath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + mUriString.substring(pre2.length());
        }
        return filePath;
    }
	
	private String getAbsoluteImagePath(Activity context, Uri uri) {
        // Stays "" when the query returns no cursor or no rows, which the caller treats as empty
        // and then falls back to the URI path.
        String imagePath = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        if (uri == null) {
            System.out.println("uri is null");
        }
        if (context == null) {
            System.out.println("context is null");
        }
        // managedQuery hands the cursor to the activity to manage, so it is not closed here.
        Cursor cursor = context.managedQuery(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row's DATA column is read.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                imagePath = cursor.getString(column_index);
            }
        }
        return imagePath;
    }
	
	/**
	 * 开启子线程上传图片
	 */
	Runnable alertTeamLogoRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Runs on alertTeamLogoThread; it re-reads the user id and token from preferences and
			// posts TEAM_ALERT_LOGO on success or FAIL with reason, never touching views itself.
			try {
				int UserId = PreferenceUtils.getPrefInt(ActivityMyTeam.this, Constants.Info.Id_key, -1);
				String Token = PreferenceUtils.getPrefString(ActivityMyTeam.this, Constants.Info.Token_key, "null");
				JSONObject paramObj=new JSONObject();
				paramObj.put("UserId", UserId);
				paramObj.put("token", Token);
				paramObj.put("id", TeamId);
				// The JSON parameter string is sent together with the file at upImgPath; the reply
				// must be JSON with a "success" field.
				String result=UploadFileUitls.upload(upImgPath, Constants.Urls.ALERT_TEAM_LOGO, paramObj.toString());
				CommonUtils.LD(TAG, result);
				JSONObject resultObj=new JSONObject(result);
				if(resultObj.getInt("success")>0){
					mHandler.obtainMessage(TEAM_ALERT_LOGO).sendToTarget();
				}
				else{
					reason=resultObj.getString("reason");
					mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				reason="数据请求异常，请稍后再试";
				mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
			}
		}
		
	};
	
	/**
	 * displayedImages is static, so a URI faded in once is not faded again for the life of the
	 * process, even after this screen is recreated.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI not yet in the list fades in over 500 ms and is then recorded; later loads
				// of it appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Called from the keyboard-hide branch with the edited summary; its body comes from
	 * HttpUtils.formParam instead of the "param=" prefix, and success only shows a toast, as no
	 * loading dialog is opened for it.
	 */
	private StringRequest alertTeamSummaryRequest(final HashMap<Object, Object> params){
		
		String upParams = HttpUtils.formParam((new JSONObject(params)).toString());
		StringRequest request=new StringRequest(Method.POST, Constants.Urls.ALERT_TEAM_LOGO, new Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            Log.d(TAG, response);
	          
		          try {
	
						JSONObject resultObj = new JSONObject(response);

						// As in the other requests, any success value above zero counts as
						// accepted, and anything else shows the server's reason.
						if (resultObj.getInt("success") > 0) {
							mHandler.obtainMessage(TEAM_ALERT_SUMMARY).sendToTarget();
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
	        	Log.e(TAG, error.getMessage(), error);
	        	reason="数据请求异常，请稍后再试";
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
