/*
 * Lets the user edit a basketball profile (name, age, height, weight, position, sex and head
 * image), starting from a JSON array string passed in the launching Intent under "userJson".
 * onCreate fills the fields from the first array element and wires up the position dropdown, the
 * sex switch and the image picker. The title-bar save button checks the fields, then either posts
 * them as a Volley request or, once a new image has been picked, uploads the image and the fields
 * together on a background thread. Both paths report back through mHandler, which closes the
 * loading dialog and then either finishes the activity or shows the text stored in the shared
 * reason field. upImgPath, set by the picker, decides which save path is taken.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.misavo.adapter.SelectAdapter;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.FileUtils;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.ImageUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.utils.UploadFileUitls;
import com.misavo.widgets.SelectPhotoModeBarThree;
import com.misavo.widgets.SelectPhotoModeBarTwo;
import com.misavo.widgets.progress.LoadingDialog;
import com.misavo.widgets.switchbutton.SwitchSexButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySetUserInfo extends Activity {

	private static final String TAG = ActivitySetUserInfo.class.getSimpleName();

	private static final int ALTER_INFO_SUCCESS = 10;
	private static final int ALTER_INFO_FAIL = 11;

	private EditText nameET, heightET, weightET, ageET;
	private SwitchSexButton sexB;
	/**
	 * Sex string sent as "Sex" on save. It starts from the JSON value and is then kept in step
	 * with the switch by its change listener.
	 */
	private String sexCurrentS = "男";
	private int sex;
	private TextView positionTypeET;

	private String userInfo;

	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;

	private ImageView headImg;

	private ListView positionListView;

	private PopupWindow positionP;

	private SelectAdapter positionSmAdapter;

	private Dialog loadingDialog;

	private SelectPhotoModeBarTwo mSelectPhotoModeBar = null;
	private SelectPhotoModeBarThree mSelectPhotoModeBar3 = null;
	/**
	 * Path of the timestamped file prepared before each pick. The camera writes into it, and an
	 * album result with no Uri falls back to it.
	 */
	private String mImagePath = null;
	/**
	 * Request codes that onActivityResult switches on to tell an album pick from a camera shot.
	 */
	private static final int PHOTO_ALBUM = 400;// 相册
	private static final int PHOTO_CAMERA = 500;
	private String[] positionS = { "小前锋", "大前锋", "中锋", "得分后卫", "控球后卫" };

	private Thread upInfoThread = null;
	/**
	 * Stays null until a picture is chosen. Once it is non-empty, save goes through the multipart
	 * upload thread instead of the Volley form request.
	 */
	private String upImgPath = null;
	/**
	 * Failure text shown by the FAIL branch of mHandler. It is written by the Volley callback or
	 * the upload thread just before the FAIL message is sent.
	 */
	private String reason;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	/**
	 * Created on the main thread, so handleMessage runs there. This lets the background upload
	 * thread report a result without touching views itself.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivitySetUserInfo.this, "保存成功！");
				// Closing on success returns the user to the screen that launched this one.
				ActivitySetUserInfo.this.finish();
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommUtils.showToast(ActivitySetUserInfo.this, reason);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_user_info);

		// Built once here and reused for every save attempt.
		loadingDialog = LoadingDialog.createLoadingDialog(this, "保存中...");

		positionSmAdapter = new SelectAdapter(this, positionS);
		positionListView = new ListView(this);
		positionListView.setAdapter(positionSmAdapter);
		// Copies the tapped position text into the position field, then closes the dropdown.
		positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				positionTypeET.setText(positionListView.getItemAtPosition(position).toString());
				if (positionP.isShowing()) {
					positionP.dismiss();
				}
			}
		});

		userInfo = getIntent().getStringExtra("userJson");

		InitTopOperate();

		mSelectPhotoModeBar = new SelectPhotoModeBarTwo(this);
		mSelectPhotoModeBar3 = new SelectPhotoModeBarThree(this);

		nameET = (EditText) this.findViewById(R.id.user_info_name_et);
		sexB = (SwitchSexButton) this.findViewById(R.id.select_swith_sex);
		heightET = (EditText) this.findViewById(R.id.user_info_height_et);
		weightET = (EditText) this.findViewById(R.id.user_info_weight_et);
		ageET = (EditText) this.findViewById(R.id.user_info_age_et);
		positionTypeET = (TextView) this.findViewById(R.id.user_info_position_type_et);
		headImg = (ImageView) this.findViewById(R.id.user_info_head_img);

		// Only element 0 of the array is used. getString throws when a key is missing, which skips
		// every later field and the icon load, so those keep their layout defaults.
		try {
			JSONArray userJsonArray = new JSONArray(userInfo);
			JSONObject objInfo = userJsonArray.getJSONObject(0);

			if (!StringUtil.isEmpty(objInfo.getString("Name"))) {
				nameET.setText(objInfo.getString("Name"));
			} else {
				nameET.setText("");
			}
			if (!StringUtil.isEmpty(objInfo.getString("Height"))) {
				// Units are appended for display only. Save strips them again, so "180" shows as
				// "180cm" and is sent back as "180".
				heightET.setText(objInfo.getString("Height") + "cm");
			} else {
				heightET.setText("");
			}
			if (!StringUtil.isEmpty(objInfo.getString("Weight"))) {
				weightET.setText(objInfo.getString("Weight") + "kg");
			} else {
				weightET.setText("");
			}
			positionTypeET.setText(objInfo.getString("Position"));
			if (!StringUtil.isEmpty(objInfo.getString("Age"))) {
				ageET.setText(objInfo.getString("Age"));
			} else {
				ageET.setText("");
			}
			sexCurrentS = objInfo.getString("Sex");
			Log.i("sexCurrentS", sexCurrentS + "****");
			// "男" checks the switch and any other non-empty value unchecks it.
			if (!StringUtil.isEmpty(sexCurrentS)) {
				if ("男".equals(sexCurrentS)) {
					sexB.setChecked(true);
				} else {
					sexB.setChecked(false);
				}
			} else {
				// With no stored sex, the switch's current state is adopted, so save always sends
				// a non-empty value.
				sexCurrentS = sexB.isChecked() ? "男" : "女"; // 未设置过性别时按开关所示保存
			}

			// The icon field is a path that is appended to BASE_URL.
			imageLoader.displayImage(Constants.Urls.BASE_URL + objInfo.getString("icon"), headImg, options, new AnimateFirstDisplayListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		positionTypeET.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is built on first tap rather than in onCreate, because positionTypeET
				// has no measured width before layout and the popup takes that width.
				if (positionP == null) {
					positionP = new PopupWindow(positionListView, positionTypeET.getWidth(), LayoutParams.WRAP_CONTENT, true);
					positionP.setFocusable(true);
					positionP.setOutsideTouchable(true);
					positionP.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
				}

				// A second tap while the list is open closes it instead of reopening it.
				if (positionP != null) {
					if (!positionP.isShowing()) {
						// 以下拉方式显示popupwindow
						positionP.showAsDropDown(positionTypeET);
					} else {
						positionP.dismiss();
					}
				}
			}
		});

		sexB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked means "男" and unchecked means "女". This keeps sexCurrentS in step with
				// the switch for the save request.
				if (isChecked) {
					sex = 0;
					sexCurrentS = "男";
				} else {
					sex = 1;
					sexCurrentS = "女";
				}
			}
		});

		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getImgFromPhone(v);
			}
		});
	}

	private void InitTopOperate() {
		back = (LinearLayout) this.findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitySetUserInfo.this.finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("个人信息");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("保存");
		titleRightTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameET.getText().toString();
				String age = ageET.getText().toString();
				String weight = weightET.getText().toString();
				String height = heightET.getText().toString();
				String position = positionTypeET.getText().toString();

				// Fields are checked in this order; only the first empty one gets a toast, and
				// nothing is sent.
				if (StringUtil.isEmpty(name)) {
					CommUtils.showToast(ActivitySetUserInfo.this, "请输入昵称！");
				} else if (StringUtil.isEmpty(age)) {
					CommUtils.showToast(ActivitySetUserInfo.this, "请输入年龄！");
				} else if (StringUtil.isEmpty(weight)) {
					CommUtils.showToast(ActivitySetUserInfo.this, "请输入体重！");
				} else if (StringUtil.isEmpty(height)) {
					CommUtils.showToast(ActivitySetUserInfo.this, "请输入身高！");
				} else if (StringUtil.isEmpty(position)) {
					CommUtils.showToast(ActivitySetUserInfo.this, "请选择位置！");
				} else {
					// Without a newly picked image, the fields go as a plain POST. With one, the
					// blocking upload runs on its own thread to keep it off the main thread.
					if (StringUtil.isEmpty(upImgPath)) {
						loadingDialog.show();
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						// If nothing is stored, id falls back to -1 and token to the string
						// "null".
						int UserId = PreferenceUtils.getPrefInt(ActivitySetUserInfo.this, Constants.Info.Id_key, -1);
						String Token = PreferenceUtils.getPrefString(ActivitySetUserInfo.this, Constants.Info.Token_key, "null");
						params.put("id", UserId);
						params.put("token", Token);
						params.put("name", nameET.getText().toString());
						params.put("Age", ageET.getText().toString());
						params.put("Sex", sexCurrentS);
						// Cuts the text at the first "k", so "70kg" becomes "70". Text with no "k"
						// is sent as typed.
						if (weightET.getText().toString().contains("k")) {
							params.put(
									"Weight",
									weightET.getText()
											.toString()
											.substring(
													0,
													weightET.getText().toString()
															.indexOf("k")));
						} else {
							params.put("Weight", weightET.getText().toString());
						}
						// Same trimming at the first "c": "180cm" has "c" at index 3, so "180" is
						// sent.
						if (heightET.getText().toString().contains("c")) {
							params.put(
									"Height",
									heightET.getText()
											.toString()
											.substring(
													0,
													heightET.getText().toString()
															.indexOf("c")));
						} else {
							params.put("Height", heightET.getText().toString());
						}
						params.put("Position", positionTypeET.getText().toString());
						StringRequest alterInfoRequest = alterInfoRequest(params);
						BaseApplication.getInstance().addToRequestQueue(alterInfoRequest);
					} else {
						// A fresh Thread is started on each save tap while an image is pending.
						upInfoThread = new Thread(upInfoRunnable);
						upInfoThread.start();
					}
				}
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

	private void getImgFromPhone(View v) {
		// The name has one-second resolution, so two picks in the same second reuse the same file.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		mImagePath = Constants.Path.ImageDir + timeStamp + ".jpg";
		final File tmpCameraFile = new File(mImagePath);
		// The empty target file is created in advance so the camera app can write into it through
		// EXTRA_OUTPUT.
		FileUtils.createNewFile(tmpCameraFile);
		mSelectPhotoModeBar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// The listener is replaced on every call, so the callbacks always capture this call's
		// tmpCameraFile.
		mSelectPhotoModeBar.setOnSelectModeBtnClickListener(new SelectPhotoModeBarTwo.onSelectModeBtnCallBack() {

			@Override
			public void onFromCameraBtnClick() {
				mSelectPhotoModeBar.dismiss();
				ActivitySetUserInfo.this.startActivityForResult(
						new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
								.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpCameraFile)),
						PHOTO_CAMERA);
			}

			@Override
			public void onFromAlbumBtnClick() {
				mSelectPhotoModeBar.dismiss();
				ActivitySetUserInfo.this.startActivityForResult(new Intent(
						Intent.ACTION_GET_CONTENT).setType("image/*")
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpCameraFile)),
						PHOTO_ALBUM);
			}

			@Override
			public void onSelectCancelBtnClick() {
				mSelectPhotoModeBar.dismiss();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns early, which leaves upImgPath and the shown image
		// unchanged.
		if (resultCode != RESULT_OK) {
			System.out.println("-----------------!RESULT_OK------------");
			return;
		} else {
			switch (requestCode) {
			case PHOTO_ALBUM:
				// The album Uri is resolved in three steps: sdcard file-URI mapping, then a
				// MediaStore DATA lookup, then the Uri's raw path. Each step runs only if the
				// previous one gave an empty result.
				Uri uri = data.getData();
				if (uri != null) {
					System.out.println(uri.getPath());
					String retPath = getAbsolutePathFromNoStandardUri(uri);
					if (StringUtil.isEmpty(retPath)) {
						retPath = getAbsoluteImagePath(this, uri);
					}
					if (StringUtil.isEmpty(retPath)) {
						retPath = uri.getPath();
					}
					System.out.println("before add ===========" + retPath);
					addNew(retPath);
				} else {
					// When the album result has no Uri, the prepared mImagePath is used instead.
					addNew(mImagePath);
				}
				break;
			case PHOTO_CAMERA:
				// The camera was told to write into mImagePath, so that file holds the new photo.
				addNew(mImagePath);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Records the path for the next save and shows a downscaled preview. The click listener is set
	 * again with the same picker behaviour.
	 */
	private void addNew(String retPath) {
		upImgPath = retPath;
		headImg.setImageBitmap(ImageUtils.getSmallBitmap(retPath));
		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getImgFromPhone(v);
			}
		});
	}

	private String getAbsolutePathFromNoStandardUri(Uri mUri) {
		String filePath = null;
		String mUriString = mUri.toString();
		// Percent-escapes are decoded first, so the prefix test and the copied remainder work on
		// plain characters.
		mUriString = Uri.decode(mUriString);

		String pre1 = "file://" + "/sdcard" + File.separator;
		String pre2 = "file://" + "/mnt/sdcard" + File.separator;

		if (mUriString.startsWith(pre1)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ mUriString.substring(pre1.length());
		} else if (mUriString.startsWith(pre2)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ mUriString.substring(pre2.length());
		}
		return filePath;
	}

	/**
	 * Looks up the DATA column for the Uri through the activity's managed query. It returns ""
	 * when the cursor is null or has no rows, and the caller treats that as not found.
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
			// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
			// column.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				imagePath = cursor.getString(column_index);
			}
		}

		return imagePath;
	}

	/**
	 * The parameter map is turned into JSON, passed through HttpUtils.formParam, and that string's
	 * bytes replace the request body via getBody.
	 */
	private StringRequest alterInfoRequest(HashMap<Object, Object> params) {
		String upParams = HttpUtils.formParam(new JSONObject(params).toString());
		StringRequest alterRequest = new StringRequest(
				Request.Method.POST,
				Constants.Urls.ALTER_USER_INFO,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						// 提交成功或失败
						try {
							JSONObject resultObj = new JSONObject(response);
							// Any positive "success" counts as saved. Otherwise the server's
							// "reason" text is shown.
							if (resultObj.getInt("success") > 0) {
								// 成功返回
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
						// Network or server errors also show the generic text, through the same
						// FAIL path.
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
		return alterRequest;
	}

	/**
	 * Runs on upInfoThread. It builds the same fields as the form request, including unit
	 * trimming, hands them with upImgPath to UploadFileUitls.upload, and parses the reply the same
	 * way.
	 */
	Runnable upInfoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				int UserId = PreferenceUtils.getPrefInt(ActivitySetUserInfo.this, Constants.Info.Id_key, -1);
				String Token = PreferenceUtils.getPrefString(ActivitySetUserInfo.this, Constants.Info.Token_key, "null");

				JSONObject paramObj = new JSONObject();
				paramObj.put("id", UserId);
				paramObj.put("token", Token);
				paramObj.put("name", nameET.getText().toString());
				paramObj.put("Age", ageET.getText().toString());
				paramObj.put("Sex", sexCurrentS);
				String weight = weightET.getText().toString();
				String height = heightET.getText().toString();
				paramObj.put("Weight", weight.contains("k") ? weight.substring(0, weight.indexOf("k")) : weight);
				paramObj.put("Height", height.contains("c") ? height.substring(0, height.indexOf("c")) : height);
				paramObj.put("Position", positionTypeET.getText().toString());
				String result = UploadFileUitls.upload(upImgPath, Constants.Urls.ALTER_USER_INFO, paramObj.toString());
				CommonUtils.LD(TAG, result);
				// Only JSONException is caught here, so a reply that is not valid JSON ends in the
				// generic failure message.
				JSONObject resultObj = new JSONObject(result);
				if (resultObj.getInt("success") > 0) {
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
	};
	
	/**
	 * Fades a loaded image in only the first time its URI is shown. displayedImages is static, so
	 * the record lasts across instances of this screen, and a URI already in it is shown without
	 * animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = 
				Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is ignored, which leaves the loader's fail or stub image in place.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade, after which the URI is recorded so that later loads skip the
					// animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
