/*
 * Shows the signed-in user's profile center and lets the user change the avatar and check for
 * updates. On every resume, unless an avatar pick or upload is under way, it posts the stored user
 * id to the user-info endpoint through Volley. mHandler then parses the reply, fills the profile,
 * team and win/loss views, and writes ids, token and the captain flag into preferences. Tapping
 * the avatar opens a photo bar; the camera or album image is resolved to a file, previewed and
 * uploaded on a worker thread. The shared upUserLogo flag stops onResume from reloading over that
 * preview. Version checking runs CheckVersionTask, whose dialog downloads the package and installs
 * it only when its signatures match this app.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.BaseApplication;
import com.misavo.basketball.ActivityCreateMyTeam;
import com.misavo.basketball.ActivityJoinMatches;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.AppManager;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.FileUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.ImageUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.utils.UploadFileUitls;
import com.misavo.widgets.CircleImageView;
import com.misavo.widgets.SelectPhotoModeBarThree;
import com.misavo.widgets.SelectPhotoModeBarTwo;
import com.misavo.widgets.progress.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that all menu rows and the logout button share one onClick, which
 * dispatches on the view id.
 */
public class ActivityInfoCenter extends Activity implements OnClickListener {
	private LinearLayout back = null;
	private TextView titleCenterTV, titleRightTV = null;

	private LinearLayout manInfo, myTeam, myFrends, myMatches, changePwd,
			feedback, checkVersion;
	private Button logOutBt;
	private TextView percentTv, teamNameTv, userNameTv, matchesTotalTv, winTv,
			lostTv, versionTv, signatureTv;
	private CircleImageView teamLogo, userLogo;

	/**
	 * Raw JSON array strings from the last successful user-info reply. Both are parsed in
	 * mHandler's SUCCESS case, and userInfoJson is also passed as-is to ActivitySetUserInfo.
	 */
	private String userInfoJson = null;
	private String teamInfoJson = null;
	/**
	 * Stays 0 until the first successful load. A value above 0 means the user has a team, which
	 * selects ActivityMyTeam over ActivityCreateMyTeam and allows the captain flag to be set.
	 */
	private int TeamId = 0;
	private static final String TAG = ActivityInfoCenter.class.getSimpleName();

	private String Sex;
	private String Height;
	private String Weight;
	private String Age;
	private String Position;
	private String name;
	private LinearLayout checkBtns;
	private TextView totalTv;
	private TextView progressTv;
	private ProgressBar progressBar;
	private AlertDialog dialog;
	private PackageInfo info = null;
	private String currentVersionNums = null;
	private String newVersionNums = null;
	private String newVersionDload = null;

	/**
	 * Message code sent by checkVersionmRequest on success; mHandler only dismisses the loading
	 * dialog for it.
	 */
	private static final int FIND_NEW_VERSION = 444;
	private Dialog loadingDialog;
	/**
	 * AdminId of the user's team, compared with the user's own Id to decide the captain
	 * preference.
	 */
	private int teamAdminId;
	private SelectPhotoModeBarTwo mSelectPhotoModeBar = null;
	private SelectPhotoModeBarThree mSelectPhotoModeBar3 = null;
	/**
	 * Request codes that onActivityResult uses to tell an album pick from a camera capture.
	 */
	private static final int PHOTO_ALBUM = 400;
	private static final int PHOTO_CAMERA = 500;

	/**
	 * Message code posted by upInfoRunnable when the server accepts the new avatar.
	 */
	private static final int UP_USER_LOGO_SUCCESS = 990;
	/**
	 * Timestamped target file for the camera's EXTRA_OUTPUT; it is also the fallback path when the
	 * album returns no uri.
	 */
	private String mImagePath = null;
	/**
	 * Path of the image that upInfoRunnable uploads; addNew sets it before starting the thread.
	 */
	private String upImgPath = null;

	/**
	 * Error text written by the network callbacks or the upload thread just before they post FAIL;
	 * mHandler shows it as a toast.
	 */
	private String reason;
	private Thread upInfoThread = null;
	/**
	 * True while the photo picker or an upload is active so that onResume skips reloading. It is
	 * cleared on cancel, dismiss, a non-OK result, FAIL, upload success and back.
	 */
	private boolean upUserLogo = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows ic_empty while loading, for empty uris and on failure, and caches loaded images in
	 * memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_center);

		// The photo bar is created once here; getImgFromPhone re-attaches its listeners each time
		// it is shown.
		mSelectPhotoModeBar = new SelectPhotoModeBarTwo(this);
		// Registers with AppManager so that logout's killAllActivity also finishes this screen.
		AppManager.getInstance().addActivity(this);
		InitTopOperate();
		try {
			// The package info supplies versionName, which is shown here and later sent by
			// CheckVersionTask as the current version.
			info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionTv = (TextView) findViewById(R.id.user_info_centet_version_nums_tv);

		currentVersionNums = info.versionName;
		versionTv.setText("当前版本 " + currentVersionNums);

		percentTv = (TextView) findViewById(R.id.user_info_percent_tv);
		teamNameTv = (TextView) findViewById(R.id.user_info_name_tv);
		matchesTotalTv = (TextView) findViewById(R.id.user_info_matches_total_tv);
		winTv = (TextView) findViewById(R.id.user_info_matches_win_tv);
		lostTv = (TextView) findViewById(R.id.user_info_matches_lose_tv);
		teamLogo = (CircleImageView) findViewById(R.id.user_info_teamLogo_img);
		signatureTv = (TextView) findViewById(R.id.user_info_centet_signature_tv);
		userNameTv = (TextView) findViewById(R.id.user_info_centet_userName_tv);
		userLogo = (CircleImageView) findViewById(R.id.user_info_userLogo_img);

		manInfo = (LinearLayout) findViewById(R.id.user_info_centet_maninfo_ll);
		manInfo.setOnClickListener(this);
		myTeam = (LinearLayout) findViewById(R.id.user_info_centet_my_team_ll);
		myTeam.setOnClickListener(this);
		myFrends = (LinearLayout) findViewById(R.id.user_info_centet_my_frends_ll);
		myFrends.setOnClickListener(this);
		myMatches = (LinearLayout) findViewById(R.id.user_info_centet_my_matches_ll);
		myMatches.setOnClickListener(this);
		changePwd = (LinearLayout) findViewById(R.id.user_info_centet_change_pwd_ll);
		changePwd.setOnClickListener(this);

		logOutBt = (Button) findViewById(R.id.user_info_centet_logout_bt);
		logOutBt.setOnClickListener(this);
		
		feedback = (LinearLayout) findViewById(R.id.user_info_centet_feedback_ll);
		feedback.setOnClickListener(this);
		checkVersion = (LinearLayout) findViewById(R.id.user_info_centet_check_version_ll);
		checkVersion.setOnClickListener(this);
		

		// Sets the flag before the picker opens, so the resume that follows the camera or album
		// does not reload and overwrite the new preview.
		userLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upUserLogo = true;
				getImgFromPhone(v);
			}
		});

	}

	/**
	 * Builds a 14-digit timestamp file name under Constants.Path.ImageDir and creates the file in
	 * advance so that the camera app has a target. It then shows the photo bar at the bottom of
	 * the screen.
	 */
	private void getImgFromPhone(View v) {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		mImagePath = Constants.Path.ImageDir + timeStamp + ".jpg";
		final File tmpCameraFile = new File(mImagePath);
		FileUtils.createNewFile(tmpCameraFile);
		mSelectPhotoModeBar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// 弹窗被返回键或点在外面关掉时也不再跳过刷新；选好图片后 addNew 再置上
		mSelectPhotoModeBar.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				upUserLogo = false;
			}
		});
		// Dismissing the bar fires onDismiss and clears the flag while the camera or album runs.
		// That does no harm because onActivityResult, which calls addNew, runs before onResume and
		// sets the flag again.
		mSelectPhotoModeBar
				.setOnSelectModeBtnClickListener(new SelectPhotoModeBarTwo.onSelectModeBtnCallBack() {

					@Override
					public void onFromCameraBtnClick() {
						mSelectPhotoModeBar.dismiss();
						startActivityForResult(
								new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
										.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(tmpCameraFile)),
								PHOTO_CAMERA);
					}

					@Override
					public void onFromAlbumBtnClick() {
						mSelectPhotoModeBar.dismiss();
						// The album intent also carries EXTRA_OUTPUT, but the picked image is read
						// from data.getData() in onActivityResult.
						startActivityForResult(
								new Intent(Intent.ACTION_GET_CONTENT)
										.setType("image/*").putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(tmpCameraFile)),
								PHOTO_ALBUM);
					}

					@Override
					public void onSelectCancelBtnClick() {
						mSelectPhotoModeBar.dismiss();
						upUserLogo = false;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick clears the flag so that the next onResume reloads the profile
		// as usual.
		if (resultCode != RESULT_OK) {
			System.out.println("-----------------!RESULT_OK------------");
			upUserLogo = false;
			return;
		}
		switch (requestCode) {
		case PHOTO_ALBUM:
			Uri uri;
			uri = data.getData();
			if (uri != null) {
				System.out.println(uri.getPath());
				String retPath = getAbsolutePathFromNoStandardUri(uri);
				if (StringUtil.isEmpty(retPath))
					retPath = getAbsoluteImagePath(this, uri);
				if (StringUtil.isEmpty(retPath))
					retPath = uri.getPath();
				System.out.println("before add ===========" + retPath);
				addNew(retPath);
				break;
			}
			// An album result without a uri falls back to the pre-created camera file.
			addNew(mImagePath);
			break;
		case PHOTO_CAMERA:
			addNew(mImagePath);
			break;
		default:
			break;
		}
	}

	/**
	 * Previews the image and starts the upload. The flag, the preview and the loading dialog are
	 * all set up before the thread starts, and mHandler dismisses that dialog on
	 * UP_USER_LOGO_SUCCESS or FAIL.
	 */
	private void addNew(String retPath) {
		upUserLogo = true; // 上传期间回到本页不重新加载
		upImgPath = retPath;
		// The preview uses the scaled-down bitmap from ImageUtils rather than the full file.
		Bitmap bmp = ImageUtils.getSmallBitmap(retPath);
		userLogo.setImageBitmap(bmp);
		userLogo.setOnClickListener(new OnClickListener()  {
			
			@Override
			public void onClick(View v) {
				upUserLogo = true;
				getImgFromPhone(v);
			}
		});
		loadingDialog = LoadingDialog.createLoadingDialog(this, "上传中...");
		loadingDialog.show();
		// The upload runs off the main thread, and its result returns only through mHandler
		// messages.
		upInfoThread = new Thread(upInfoRunnable);
		upInfoThread.start();
	}

	private String getAbsolutePathFromNoStandardUri(Uri mUri) {
		String filePath = null;

		String mUriString = mUri.toString();
		mUriString = Uri.decode(mUriString);

		String pre1 = "file:///sdcard" + File.separator;
		String pre2 = "file:///mnt/sdcard" + File.separator;

		if (mUriString.startsWith(pre1)) {
			filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + 
					mUriString.substring(pre1.length());
		} else if (mUriString.startsWith(pre2)) {
			filePath = Environment.getExternalStorageDirectory().getPath() + File.separator +
					mUriString.substring(pre2.length());
		}
		return filePath;
	}

	/**
	 * Queries the MediaStore DATA column and returns the first row's value. It returns an empty
	 * string when the query yields no cursor or no rows. The cursor comes from managedQuery, so
	 * the activity manages its lifecycle.
	 */
	private String getAbsoluteImagePath(Activity context, Uri uri) {
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };

		if (uri == null) {
			System.out.println("uri is null");
		}
		if (context == null) {
			System.out.println("context is null");
		}
		Cursor cursor = context.managedQuery(uri, proj, null, null, null);

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				imagePath = cursor.getString(column_index);
			}
		}

		return imagePath;
	}

	/**
	 * Wires the shared title bar: back finishes this screen, and the right-hand text is hidden
	 * while still keeping its space.
	 */
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from the screens opened here, unless an
		// avatar pick or upload is active. The stored id, or -1 if none, is sent as both UserId
		// and PlayerId.
		if (!upUserLogo) {
			loadingDialog = LoadingDialog.createLoadingDialog(this, "获取中...");
			loadingDialog.show();
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			int UserId = PreferenceUtils.getPrefInt(this, Constants.Info.Id_key,
					-1);
			params.put("UserId", UserId);
			params.put("PlayerId", UserId);
			StringRequest userInfoRequest = userInfoRequest(params);
			// The request goes on the application-wide Volley queue, and mHandler dismisses the
			// dialog on SUCCESS or FAIL.
			BaseApplication.getInstance().addToRequestQueue(userInfoRequest);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_centet_maninfo_ll:
			Intent i = new Intent(ActivityInfoCenter.this,
					ActivitySetUserInfo.class);
			// Passes the raw userInfo string, which is still null if no load has succeeded yet.
			i.putExtra("userJson", userInfoJson);
			startActivity(i);
			break;
		case R.id.user_info_centet_my_team_ll:
			// With a team, this clears IsOtherTeamsKey before opening ActivityMyTeam; otherwise it
			// opens the create-team screen.
			if (TeamId > 0) {
				PreferenceUtils.setPrefBoolean(this,
						Constants.Info.IsOtherTeamsKey, false);
				i = new Intent(ActivityInfoCenter.this, ActivityMyTeam.class);
			} else {
				i = new Intent(ActivityInfoCenter.this,
						ActivityCreateMyTeam.class);
			}
			startActivity(i);
			break;
		case R.id.user_info_centet_my_frends_ll:

			i = new Intent(ActivityInfoCenter.this, MyFrendsActivity.class);
			startActivity(i);

			break;
		case R.id.user_info_centet_my_matches_ll:

			i = new Intent(ActivityInfoCenter.this, MyMatchsActivity.class);
			startActivity(i);

			break;
		case R.id.user_info_centet_change_pwd_ll:

			i = new Intent(ActivityInfoCenter.this, ActivityChanePwd.class);
			startActivity(i);

			break;
		case R.id.user_info_centet_feedback_ll:

			i = new Intent(ActivityInfoCenter.this, ActivityJoinMatches.class);
			startActivity(i);

			break;
		case R.id.user_info_centet_check_version_ll:
			// The loading dialog is dismissed in CheckVersionTask.onPostExecute.
			loadingDialog = LoadingDialog.createLoadingDialog(this, "检查中...");
			loadingDialog.show();
			checkVersion();

			break;
		case R.id.user_info_centet_logout_bt:
			// Disables auto-login and then finishes every activity registered with AppManager.
			PreferenceUtils.setPrefBoolean(this, Constants.Info.AutoLoginKey,
					false);
			AppManager.getInstance().killAllActivity();

			break;
		default:
			break;
		}
	}

	/**
	 * Builds a POST whose body is the text param= followed by the JSON of params, for example
	 * param={"UserId":5,"PlayerId":5}. getBody is overridden to send that string as bytes in the
	 * platform default charset. A success value above 0 stores both JSON strings and posts
	 * SUCCESS. A refusal, a parse error or a network error sets reason and posts FAIL.
	 */
	private StringRequest userInfoRequest(final HashMap<Object, Object> params) {
		String  upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		StringRequest userInfoRequest = new StringRequest(Method.POST,
				Constants.Urls.GET_USER_INFO, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						
						try {
							JSONObject resultObj = new JSONObject(response);
							if (resultObj.getInt("success") > 0) {
								userInfoJson = resultObj
										.getString("userInfo");
								teamInfoJson = resultObj
										.getString("teamInfo");
								mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
							} else {
								reason = resultObj
										.getString("reason");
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
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				}) {
			@Override
			public byte[] getBody() {
				return upParams
						.getBytes();
			}
		};
		return userInfoRequest;
	}

	/**
	 * Has the same body format and error handling as userInfoRequest. On success it stores the
	 * version and link and posts FIND_NEW_VERSION.
	 */
	private StringRequest checkVersionmRequest(
			final HashMap<Object, Object> params) {
		String  upParams = "param=" + new JSONObject(params).toString();
		CommonUtils.LD(TAG + "**checkVersionmRequest", upParams);
		StringRequest versionRequest = new StringRequest(Method.POST,
				Constants.Urls.FIND_NEW_VERSION, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject resultObj = new JSONObject(response);
							if (resultObj.getInt("success") > 0) {

								newVersionNums = resultObj
										.getString("version");
								newVersionDload = resultObj
										.getString("link");
								mHandler.obtainMessage(FIND_NEW_VERSION)
										.sendToTarget();
							} else {
								reason = resultObj
										.getString("reason");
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
						reason = "数据请求异常，请稍后再试";
						mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
					}
				}) {
			@Override
			public byte[] getBody() {
				return upParams
						.getBytes();
			}
		};
		return versionRequest;
	}

	/**
	 * Created on the main thread, so every message from Volley, the upload thread and the
	 * AsyncTasks is handled there, where views can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					// userInfo is a JSON array, and only its first element is read. A missing key
					// throws JSONException, which skips the rest of this case.
					JSONObject objInfo = new JSONArray(userInfoJson)
							.getJSONObject(0);
					TeamId = objInfo.getInt("TeamId");
					int UserId = objInfo.getInt("Id");
					String icon = objInfo.getString("icon");

					name = objInfo.getString("Name");
					Sex = objInfo.getString("Sex");
					Height = objInfo.getString("Height");
					Weight = objInfo.getString("Weight");
					Age = objInfo.getString("Age");
					Position = objInfo.getString("Position");
					ArrayList<String> listInfo = new ArrayList<String>();

					listInfo.add(name);
					listInfo.add(icon);
					listInfo.add(Sex);
					listInfo.add(Height);
					listInfo.add(Weight);
					listInfo.add(Age);
					listInfo.add(Position);

					// Counts the non-empty fields among the seven. For example, 5 filled fields
					// give 500 / 7 = 71 with integer division, so the label shows 71%.
					int total = 0;

					for (int index = 0; index < listInfo.size(); index++)
						if (!StringUtil.isEmpty(listInfo.get(index)))
							total++;

					// These preferences feed other screens and upInfoRunnable, which reads the Id
					// and Token back for the upload.
					PreferenceUtils.setPrefString(ActivityInfoCenter.this,
							Constants.Info.Name_key, name);
					PreferenceUtils.setPrefInt(ActivityInfoCenter.this,
							Constants.Info.MyTeamId_key, TeamId);
					PreferenceUtils.setPrefString(ActivityInfoCenter.this,
							Constants.Info.icon_key, icon);
					PreferenceUtils.setPrefInt(ActivityInfoCenter.this,
							Constants.Info.Id_key, UserId);
					PreferenceUtils.setPrefString(ActivityInfoCenter.this,
							Constants.Info.Token_key, objInfo
									.getString("Token"));

					// TeamId_key first gets the user's TeamId, and is overwritten further down
					// with the team's own Id when teamInfo is present.
					PreferenceUtils.setPrefInt(ActivityInfoCenter.this,
							Constants.Info.TeamId_key,
							objInfo.getInt("TeamId"));
					PreferenceUtils.setPrefString(ActivityInfoCenter.this,
							Constants.Info.LoginName_key,
							objInfo.getString("LoginName"));
					PreferenceUtils.setPrefString(ActivityInfoCenter.this,
							Constants.Info.Name_key,
							objInfo.getString("Name"));
					// share of the 7 profile fields that are filled in
					percentTv.setText(total * 100 / 7 + "%");
					// Without a team, the team logo is hidden and the team name slot shows the
					// create-team prompt.
					if (TeamId <= 0) {
						teamLogo.setVisibility(View.GONE);
						teamNameTv.setText("创建球队");
					}
					int win = objInfo.getInt("Win");
					int lose = objInfo.getInt("Lose");
					// win + lose is added as integers before the text is appended, so 3 wins and 2
					// losses show 5 followed by 场.
					matchesTotalTv.setText(win + lose + "场");
					winTv.setText(win + "胜");
					lostTv.setText(lose + "负");
					userNameTv.setText(objInfo.getString("Name"));
					// An empty signature shows the prompt text instead. Tapping passes the current
					// label text, which may be that prompt, to ActivityUserSign.
					if(!StringUtil.isEmpty(objInfo.getString("Signature"))){
						signatureTv.setText(objInfo.getString("Signature"));
					}else{
						signatureTv.setText("请点击设置个性签名！");
					}
					signatureTv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(ActivityInfoCenter.this, ActivityUserSign.class);
							i.putExtra("Signature", signatureTv.getText().toString());
							startActivity(i);
						}
					});

					if (!StringUtil.isEmpty(objInfo
							.getString("icon"))) {
						// The icon field holds a path relative to BASE_URL; the first successful
						// display fades in through AnimateFirstDisplayListener.
						imageLoader.displayImage(Constants.Urls.BASE_URL
								+ objInfo.getString("icon"),
								userLogo, options,
								new AnimateFirstDisplayListener());
					}
					// The team block runs only when teamInfo is non-empty, and it reads the first
					// element of that array too.
					if (!StringUtil.isEmpty(teamInfoJson)) {
						JSONObject teamObj = new JSONArray(teamInfoJson)
								.getJSONObject(0);
						teamNameTv.setText(teamObj
								.getString("Name"));
						teamAdminId = teamObj.getInt("AdminId");
						if (!StringUtil.isEmpty(teamObj
								.getString("Icon"))) {
							teamLogo.setVisibility(View.VISIBLE);
							imageLoader
									.displayImage(Constants.Urls.BASE_URL
											+ teamObj.getString("Icon"),
											teamLogo, options,
											new AnimateFirstDisplayListener());

						}
						PreferenceUtils.setPrefInt(ActivityInfoCenter.this,
								Constants.Info.TeamId_key,
								teamObj.getInt("Id"));
						PreferenceUtils.setPrefString(ActivityInfoCenter.this,
								Constants.Info.TeamAdminId_key,
								teamObj.getString("AdminId"));
						// The captain flag is true only when the user has a team and their Id
						// equals the team's AdminId.
						if (TeamId > 0) {
							if (UserId == teamAdminId) {
								PreferenceUtils.setPrefBoolean(
										ActivityInfoCenter.this,
										Constants.Info.TeamCaptainKey, true);
							} else {
								PreferenceUtils.setPrefBoolean(
										ActivityInfoCenter.this,
										Constants.Info.TeamCaptainKey, false);
							}
						} else {
							PreferenceUtils.setPrefBoolean(
									ActivityInfoCenter.this,
									Constants.Info.TeamCaptainKey, false);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Clearing the flag here means a failed upload or load no longer blocks the reload
				// on the next resume.
				upUserLogo = false;
				CommUtils.showToast(ActivityInfoCenter.this, reason);
				break;
			case UP_USER_LOGO_SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				upUserLogo = false;
				CommUtils.showToast(ActivityInfoCenter.this, "头像修改成功！");
				break;

			// This message only closes the loading dialog.
			case FIND_NEW_VERSION:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Runs on upInfoThread. It reads the stored id and token (defaults -1 and the text "null"),
	 * sends them as a JSON parameter along with upImgPath to ALTER_USER_INFO, and posts a message
	 * depending on the success field. Only JSONException is caught here.
	 */
	Runnable upInfoRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				int UserId = PreferenceUtils.getPrefInt(ActivityInfoCenter.this,
						Constants.Info.Id_key, -1);
				String Token = PreferenceUtils.getPrefString(ActivityInfoCenter.this,
						Constants.Info.Token_key, "null");
				JSONObject paramObj = new JSONObject();
				paramObj.put("id", UserId);
				paramObj.put("token", Token);
				CommonUtils.LD(TAG, "id=" + UserId);
				String result = UploadFileUitls.upload(upImgPath, Constants.Urls.ALTER_USER_INFO,  paramObj.toString());
				CommonUtils.LD(TAG, result);
				JSONObject resultObj = new JSONObject(result);
				if (resultObj.getInt("success") > 0) {
					mHandler.obtainMessage(UP_USER_LOGO_SUCCESS).sendToTarget();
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
	};

	/**
	 * doInBackground posts {"version": current} through HttpUtils and returns an empty string if
	 * building the JSON fails. onPostExecute runs on the main thread. An empty or unparsable
	 * result throws JSONException, which is only printed, so no dialog appears. Unlike the Volley
	 * callbacks, this accepts only a success value of exactly 1.
	 */
	public class CheckVersionTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject obj = new JSONObject();
			String res = "";
			try {
				obj.put("version", currentVersionNums);
				String param = obj.toString();
				Log.i("TAG", param);
				res = HttpUtils.getHttpString(Constants.Urls.FIND_NEW_VERSION,
						obj.toString());
				Log.i("TAG", res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			try {
				JSONObject resObj = new JSONObject(result);
				if (resObj.getInt("success") == 1) {
					String url = resObj.getString("link");
					String mark = resObj.getString("version");
					View view = LayoutInflater.from(
							ActivityInfoCenter.this).inflate(
							R.layout.dialog_download, null);
					progressBar = (ProgressBar) view
							.findViewById(R.id.progress_bar);
					totalTv = (TextView) view.findViewById(R.id.total_tv);
					progressTv = (TextView) view
							.findViewById(R.id.progress_tv);
					TextView contentTv = (TextView) view
							.findViewById(R.id.content_tv);
					contentTv.setText("V" + mark);
					Button okBtn = (Button) view
							.findViewById(R.id.accept_btn);
					// Accept starts the download and hides the button row. checkBtns is assigned a
					// few lines below, before the dialog is shown, so it is set before any click
					// can arrive.
					okBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							DownloadTask task = new DownloadTask();
							task.execute(new String[] { url });
							checkBtns
									.setVisibility(View.GONE);
						}
					});
					Button noBtn = (Button) view
							.findViewById(R.id.refuse_btn);
					noBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					checkBtns = (LinearLayout) view
							.findViewById(R.id.check_btns);
					// Kept in a field so that DownloadTask.onPostExecute can dismiss it and noBtn
					// can close it.
					dialog = new AlertDialog.Builder(
							ActivityInfoCenter.this).setView(
							view).create();
					dialog.show();
				} else {
					reason = resObj.getString("reason");
					mHandler.obtainMessage(Constants.HandleWhat.FAIL)
							.sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	public class DownloadTask extends AsyncTask<String, Integer, Object> { // String,
																			// 输入参数,即doInBackgroud参数

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			// Replaces any earlier basketball.apk under DOWNLOAD_PATH and streams the URL into it
			// in 1 KB chunks. It publishes the running byte count with the content length, which
			// HttpURLConnection reports as -1 when unknown. All exceptions are caught and printed,
			// so onPostExecute runs even after a failed download.
			String urlStr = params[0];
			try {
				File root = new File(Constants.DOWNLOAD_PATH);
				if (!root.exists()) {
					root.mkdirs();
				}
				File f = new File(Constants.DOWNLOAD_PATH + "basketball.apk");
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
				FileOutputStream out = new FileOutputStream(f);
				URL url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setDoInput(true);
				urlConn.setRequestMethod("GET");
				urlConn.setUseCaches(false);
				urlConn.setConnectTimeout(5000);
				urlConn.setReadTimeout(50000);
				urlConn.connect();
				int fileLength = urlConn.getContentLength();
				InputStream is = urlConn.getInputStream();
				int progress = 0;
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = is.read(buffer)) != -1) {
					progress = progress + length;
					// Progress is published before each chunk is written, so the value shown can
					// include bytes that are not yet on disk.
					publishProgress(progress, fileLength);
					out.write(buffer, 0, length);
				}
				out.flush();
				out.close();
				is.close();
				urlConn.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Sizes are shown in whole kilobytes by integer division; for example, 150000 bytes
			// show as 146k.
			int progress = values[0];
			int total = values[1];
			progressBar.setMax(total);
			progressBar.setProgress(progress);
			progressTv.setText("已下载 : " + progress / 1024 + "k");
			totalTv.setText("共: " + total / 1024 + "k");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			File apkFile = new File(Constants.DOWNLOAD_PATH + "basketball.apk");
			// A partial, missing or foreign file fails this check; the file is deleted and a toast
			// is shown instead of starting the install.
			if (!isSignedLikeThisApp(apkFile)) {
				apkFile.delete();
				CommUtils.showToast(ActivityInfoCenter.this, "安装包校验失败，请稍后再试");
				super.onPostExecute(result);
				return;
			}
			// Hands the file uri to the system package installer through ACTION_VIEW with the APK
			// MIME type.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			startActivity(intent);
			super.onPostExecute(result);
		}

	};

	private void checkVersion() {
		CheckVersionTask task = new CheckVersionTask();
		task.execute();

	}

	/**
	 * Accepts the file only if it parses as a package, has this app's package name, and has a
	 * non-empty signature array equal, element by element and in order, to the installed app's
	 * signatures. Failing to parse the file or to look up the installed package gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return archive.signatures != null && installed.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its uri loads in this process. The static
	 * synchronized list of shown uris is shared by every listener instance.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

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

	@Override
	public void onBackPressed() {
		// Clears the flag before finishing, so that an unfinished pick state does not carry over.
		upUserLogo = false;
		finish();
	}

}
