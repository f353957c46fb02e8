/*
 * Screen for submitting a basketball court: a new one, or, when the intent carries isUpdate, an
 * edit of an existing one whose fields are prefilled from a serialized FieldBeanDeatil. The user
 * fills in text fields, picks type and surface from drop-down popups, gets an address and
 * coordinates back from ActivityLocationMap, and adds photos by camera or gallery. Each photo
 * result comes back through onActivityResult, which records the path in uploadImgs and redraws the
 * strip in picLL, keeping an add-photo tile at its end. The title bar's upload button checks the
 * name and address, shows the loading dialog and starts upFieldRunnable on a worker thread, which
 * posts SUCCESS or FAIL to mHandler so the UI thread closes the dialog and reports the outcome.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavo.adapter.SelectAdapter;
import com.misavo.beans.Constants;
import com.misavo.beans.FieldBeanDeatil;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUpField extends Activity {

	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private Context mContext;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * gallery pick, a camera shot and a map location apart.
	 */
	private static final int PHOTO_ALBUM = 400;
	private static final int PHOTO_CAMERA = 500;
	private static final int LOCATION_FIELD = 600;

	private LinearLayout picLL;
	private EditText fieldName;
	private TextView fieldLocation;
	private TextView fieldLocationDisplay;
	private EditText phoneEt;
	private EditText numEt;
	private EditText costEt;
	private EditText timeEt;
	private TextView typeTv;
	private TextView matlTv;

	/**
	 * Upper bound of the placeholder loop in DefaultImageView; since the loop runs i from 0
	 * through totalImg inclusive, a value of 0 yields exactly one add-photo tile.
	 */
	private int totalImg = 0;
	private Dialog loadingDialog;
	/**
	 * Path of the empty timestamped file made before each pick; the camera writes into it, and the
	 * camera result (or a gallery result with no Uri) adds this path.
	 */
	private String mImagePath = null;
	private SelectPhotoModeBarTwo mSelectPhotoModeBar = null;
	private SelectPhotoModeBarThree mSelectPhotoModeBar3 = null;
	private Thread Up_Field_Thread = null;
	private static final String TAG = ActivityUpField.class.getSimpleName();
	private String field, address, phone, number, time, cost, type, material,
			reason;
	/**
	 * Paths of the photos currently shown, in the order they were added; deleteImgs rebuilds the
	 * strip from this list and the upload sends it as the files.
	 */
	private ArrayList<String> uploadImgs = new ArrayList<String>();
	/**
	 * Set to the last added path and not cleared by deleteImgs; upFieldRunnable uses it only to
	 * decide between a multipart upload and a plain request.
	 */
	private String upImgPath;
	private String[] typeS = { "室内", "室外" };
	private String[] matlS = { "塑胶", "木地板", "水泥地" };
	private PopupWindow typeWindow, matlWindow;
	/**
	 * Stay null until a location comes back from the map, so in update mode they are left out of
	 * the request unless the user picks the place again.
	 */
	private String latitude, lontitude;

	private boolean isUpdate;
	private String replacedImg; // the photo tapped, which the next one picked replaces

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_up_field);
		isUpdate = this.getIntent().getBooleanExtra("isUpdate", false);
		loadingDialog = LoadingDialog.createLoadingDialog(this, "上传中...");

		InitTopOperate();

		picLL = (LinearLayout) findViewById(R.id.up_field_ll);
		fieldName = (EditText) findViewById(R.id.up_field_name_et);
		fieldLocation = (TextView) findViewById(R.id.up_field_location_et);
		phoneEt = (EditText) findViewById(R.id.up_field_phone_et);
		numEt = (EditText) findViewById(R.id.up_field_num);
		costEt = (EditText) findViewById(R.id.up_field_cost);
		timeEt = (EditText) findViewById(R.id.up_field_time);
		typeTv = (TextView) findViewById(R.id.up_field_type);
		matlTv = (TextView) findViewById(R.id.up_field_matetial);
		fieldLocationDisplay = (TextView) findViewById(R.id.up_field_location_display_et);
		// In update mode the address goes into the display view, which is what the upload check
		// and the request read, so an edit passes validation without reopening the map.
		if (isUpdate) {
			FieldBeanDeatil fb = (FieldBeanDeatil) this.getIntent()
					.getSerializableExtra("field");
			if (fb != null) {
				fieldName.setText(fb.getName());
				fieldLocationDisplay.setText(fb.getAddress());
				phoneEt.setText("" + fb.getTel());
				numEt.setText("" + fb.getNum());
				costEt.setText("" + fb.getPrice());
				timeEt.setText("" + fb.getbTime());
				typeTv.setText("" + fb.getType());
				matlTv.setText("" + fb.getGround());
			}
		}
		fieldLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityUpField.this,
						ActivityLocationMap.class);
				startActivityForResult(intent, LOCATION_FIELD);
			}
		});

		typeTv.setOnClickListener(new OnClickListener() {

			SelectAdapter selAdapter;
			ListView selListView;

			@Override
			public void onClick(View v) {
				selAdapter = new SelectAdapter(ActivityUpField.this, typeS);
				selListView = new ListView(ActivityUpField.this);
				selListView.setAdapter(selAdapter);
				selListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								typeTv.setText(selListView
										.getItemAtPosition(position)
										.toString());
								if (typeWindow.isShowing()) {
									typeWindow.dismiss();
								}
							}
						});
				// The popup is built only on the first tap, sized to the TextView's width at that
				// moment; later taps reuse it and toggle it shown or dismissed.
				if (typeWindow == null) {
					typeWindow = new PopupWindow(selListView,
							typeTv.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
					typeWindow.setFocusable(true);
					typeWindow.setOutsideTouchable(true);
					typeWindow.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.white));
				}
				if (typeWindow != null) {
					if (!typeWindow.isShowing()) {
						typeWindow.showAsDropDown(typeTv);
					} else {
						typeWindow.dismiss();
					}
				}
			}
		});

		matlTv.setOnClickListener(new OnClickListener() {
			SelectAdapter selAdapter;
			ListView selListView;

			@Override
			public void onClick(View v) {
				selAdapter = new SelectAdapter(ActivityUpField.this, matlS);
				selListView = new ListView(ActivityUpField.this);
				selListView.setAdapter(selAdapter);
				selListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								matlTv.setText(selListView
										.getItemAtPosition(position)
										.toString());
								if (matlWindow.isShowing()) {
									matlWindow.dismiss();
								}
							}
						});
				if (matlWindow == null) {
					matlWindow = new PopupWindow(selListView,
							matlTv.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
					matlWindow.setFocusable(true);
					matlWindow.setOutsideTouchable(true);
					matlWindow.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.white));
				}
				if (matlWindow != null) {
					if (!matlWindow.isShowing()) {
						matlWindow.showAsDropDown(matlTv);
					} else {
						matlWindow.dismiss();
					}
				}
			}
		});

		mContext = this;
		// Two picker bars: the two-choice bar opens from the add-photo tile, the three-choice bar
		// from an existing photo and also offers delete.
		mSelectPhotoModeBar = new SelectPhotoModeBarTwo(this);
		mSelectPhotoModeBar3 = new SelectPhotoModeBarThree(this);
		// 添加默认浏览的图片
		DefaultImageView();
	}

	/**
	 * 初始化标题操作栏目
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
		titleCenterTV.setText("上传球场");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setText("上传");
		titleRightTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only name and address are required; every other field may be empty and is sent
				// as entered.
				if (StringUtil.isEmpty(fieldName.getText().toString())) {
					CommUtils.showToast(ActivityUpField.this, "请填写球场名称！");
					return;
				}
				if (StringUtil.isEmpty(fieldLocationDisplay.getText()
						.toString())) {
					CommUtils.showToast(ActivityUpField.this, "请填写球场位置！");
					return;
				}
				// The dialog shown here is dismissed only by mHandler once the worker posts a
				// result.
				loadingDialog.show();
				Up_Field_Thread = new Thread(upFieldRunnable);
				Up_Field_Thread.start();
			}
		});

	}

	/**
	 * Builds the add-photo tiles and appends them after any photos already in picLL; each tile is
	 * a quarter of the screen width wide and 20 pixels taller than that, and tapping it starts a
	 * pick that appends a new photo.
	 */
	private void DefaultImageView() {

		for (int i = 0; i <= totalImg; i++) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setTag(i);
			LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsLL.width = Constants.Screen.width / 4;
			paramsLL.height = Constants.Screen.width / 4 + 20;
			if (i > 0) {
				paramsLL.leftMargin = 10;
			}
			ll.setGravity(Gravity.CENTER);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundResource(R.drawable.edit_input_bg);
			ll.setLayoutParams(paramsLL);

			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsImg.bottomMargin = 10;
			paramsImg.topMargin = 10;
			paramsImg.leftMargin = 10;
			paramsImg.rightMargin = 10;
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setLayoutParams(paramsImg);
			imageView.setImageResource(R.drawable.add_img);

			TextView tv = new TextView(mContext);
			LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsTV.topMargin = 40;
			tv.setTextColor(0xFF686058);
			tv.setText("上传球场");
			tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			tv.setLayoutParams(paramsTV);

			ll.addView(imageView);
			ll.addView(tv);
			picLL.addView(ll);

			ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					getImgFromPhone(view);
				}
			});
		}
	}

	/**
	 * 从手机中获取图片
	 */
	private void getImgFromPhone(final View v) {

		// Clearing replacedImg means the picked image is added alongside the others instead of
		// replacing one.
		replacedImg = null;
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// The name comes from the current time to the second, for example 20240102030405.jpg under
		// Constants.Path.ImageDir.
		mImagePath = Constants.Path.ImageDir + timeStamp + ".jpg";
		final File tmpCameraFile = new File(mImagePath);
		FileUtils.createNewFile(tmpCameraFile);

		// The listener is set again on every tap so the callbacks capture this call's
		// tmpCameraFile.
		mSelectPhotoModeBar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mSelectPhotoModeBar
				.setOnSelectModeBtnClickListener(new SelectPhotoModeBarTwo.onSelectModeBtnCallBack() {

					@Override
					public void onFromCameraBtnClick() {
						mSelectPhotoModeBar.dismiss();
						startActivityForResult(
								new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(tmpCameraFile)),
								PHOTO_CAMERA);
					}

					@Override
					public void onFromAlbumBtnClick() {
						mSelectPhotoModeBar.dismiss();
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

					}
				});
	}

	/**
	 * Opened by tapping a photo, whose tag is its file path; recording that path in replacedImg
	 * makes the next successful pick swap it out, while delete removes it at once.
	 */
	private void replaceOrDeleteImg(final View v) {

		replacedImg = (String) v.getTag();
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		mImagePath = Constants.Path.ImageDir + timeStamp + ".jpg";
		final File tmpCameraFile = new File(mImagePath);
		FileUtils.createNewFile(tmpCameraFile);

		mSelectPhotoModeBar3.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mSelectPhotoModeBar3
				.setOnSelectModeBtnClickListener(new SelectPhotoModeBarThree.onSelectModeBtnCallBack() {

					@Override
					public void onSelectDeleteBtnClick() {
						// Deletion rebuilds the whole strip from uploadImgs without the removed
						// path.
						deleteImgs((String) v.getTag());
					}

					@Override
					public void onSelectCancelBtnClick() {
						mSelectPhotoModeBar3.dismiss();
					}

					@Override
					public void onFromCameraBtnClick() {
						mSelectPhotoModeBar3.dismiss();
						startActivityForResult(
								new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(tmpCameraFile)),
								PHOTO_CAMERA);
					}

					@Override
					public void onFromAlbumBtnClick() {
						mSelectPhotoModeBar3.dismiss();
						startActivityForResult(
								new Intent(Intent.ACTION_GET_CONTENT)
										.setType("image/*").putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(tmpCameraFile)),
								PHOTO_ALBUM);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick only prints a line, so replacedImg and the strip stay as they
		// were.
		if (resultCode != RESULT_OK) {
			System.out.println("-----------------!RESULT_OK------------");
		} else {
			switch (requestCode) {
			case PHOTO_ALBUM:
				Uri uri = data.getData();
				if (uri != null) {
					System.out.println(uri.getPath());
					// Resolves a gallery Uri by three fallbacks in turn: an sdcard file Uri
					// rewritten to the external storage path, then a MediaStore DATA lookup, then
					// the raw Uri path.
					String retPath = getAbsolutePathFromNoStandardUri(uri);
					if (StringUtil.isEmpty(retPath))
						retPath = getAbsoluteImagePath(this, uri);
					if (StringUtil.isEmpty(retPath))
						retPath = uri.getPath();
					System.out.println("before add ===========" + retPath);
					addNew(retPath);
				} else
					addNew(mImagePath);
				break;
			case PHOTO_CAMERA:
				addNew(mImagePath);
				break;
			case LOCATION_FIELD:

				fieldLocationDisplay.setText(data.getStringExtra("address"));
				// Coordinates come back as floats and are kept as strings; a missing extra becomes
				// "0.0".
				latitude = data.getFloatExtra("latitude", 0) + "";
				lontitude = data.getFloatExtra("lontitude", 0) + "";
				CommUtils.showToast(
						this,
						data.getFloatExtra("latitude", 0)
								+ "****"
								+ data.getFloatExtra("lontitude", 0)
								+ "****"
								+ data.getStringExtra("address"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Removes the replaced photo first, so the strip is rebuilt from the remaining paths and the
	 * new photo then lands at its front.
	 */
	private void addNew(String retPath) {

		if (replacedImg != null)
			deleteImgs(replacedImg);
		upImgPath = retPath;
		uploadImgs.add(retPath);
		addImg(retPath);
	}

	/**
	 * Inserts a photo at index 0 of picLL, a third of the screen width wide, with its path as the
	 * tag so a tap can find it again.
	 */
	private void addImg(String retPath) {
		LinearLayout ll = new LinearLayout(mContext);

		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsImg.width = Constants.Screen.width / 3;
		paramsImg.height = Constants.Screen.width / 3 + 20;
		paramsImg.bottomMargin = 10;
		paramsImg.topMargin = 10;
		paramsImg.leftMargin = 10;
		paramsImg.rightMargin = 10;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setLayoutParams(paramsImg);
		imageView.setImageBitmap(ImageUtils.getSmallBitmap(retPath));
		imageView.setTag(retPath);

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				replaceOrDeleteImg(v);
			}
		});

		picLL.addView(imageView, 0);

		// Counts the photos and the add-photo tile: with two photos the size is 3 and the tile at
		// the end stays visible; the third photo makes it 4 and hides the tile, capping new
		// additions at three.
		int size = picLL.getChildCount();
		if (size < 4) {
			picLL.getChildAt(size - 1).setVisibility(View.VISIBLE);
		} else {
			picLL.getChildAt(size - 1).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clears every view and re-adds the remaining photos before DefaultImageView appends a fresh
	 * add-photo tile; rebuilding this way keeps the tile last.
	 */
	private void deleteImgs(String path) {
		uploadImgs.remove(path);
		picLL.removeAllViews();
		Log.i("TAG", "" + uploadImgs.size());
		for (int index = 0; index < uploadImgs.size(); index++) {
			String s = uploadImgs.get(index);
			addImg(s);
		}
		DefaultImageView();
	}

	private String getAbsolutePathFromNoStandardUri(Uri mUri) {
		String filePath = null;

		String mUriString = mUri.toString();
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
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		if (uri == null)
			System.out.println("uri is null");
		if (context == null)
			System.out.println("context is null");
		// Asks the content resolver for the DATA column of the Uri; an empty string is returned
		// when there is no cursor or no row.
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
	 * Created on the UI thread, so the results posted by the worker are handled there, where the
	 * dialog and the toasts can be used.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				CommUtils.showToast(ActivityUpField.this, "上传成功");
				finish();
				break;
			case Constants.HandleWhat.FAIL:
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				// reason is written by the worker before it sends FAIL, so it holds the server's
				// message or the fallback text.
				CommUtils.showToast(ActivityUpField.this, reason);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs on Up_Field_Thread; the choice between UPDATE_SPACE and UP_FIELD follows isUpdate from
	 * the starting intent.
	 */
	Runnable upFieldRunnable = new Runnable() {
		@Override
		public void run() {
			String url;
			if (isUpdate)
				url = Constants.Urls.UPDATE_SPACE;
			else
				url = Constants.Urls.UP_FIELD;
			try {
				field = fieldName.getText().toString();
				address = fieldLocationDisplay.getText().toString();
				phone = phoneEt.getText().toString();
				number = numEt.getText().toString();
				time = timeEt.getText().toString();
				cost = costEt.getText().toString();
				type = typeTv.getText().toString();
				material = matlTv.getText().toString();
				// A missing user or area id is sent as -1 and a missing token as the string
				// "null".
				int UserId = PreferenceUtils.getPrefInt(ActivityUpField.this,
						Constants.Info.Id_key, -1);
				int AreaId = PreferenceUtils.getPrefInt(ActivityUpField.this,
						Constants.Info.AreaId_key, -1);
				String Token = PreferenceUtils.getPrefString(
						ActivityUpField.this, Constants.Info.Token_key, "null");

				JSONObject paramObj = new JSONObject();
				paramObj.put("Name", field);
				paramObj.put("Address", address);
				paramObj.put("Tel", phone);
				paramObj.put("num", number);
				paramObj.put("btime", time);
				paramObj.put("price", cost);
				paramObj.put("type", type);
				paramObj.put("ground", material);
				// A null latitude or longitude removes the key from the JSONObject, so the request
				// omits it.
				paramObj.put("lat", latitude);
				paramObj.put("lon", lontitude);
				paramObj.put("UserId", UserId);
				paramObj.put("Token", Token);
				paramObj.put("AreaId", AreaId);
				// the parameters hold the session token, so only the url is logged
				CommonUtils.LD(TAG, url);
				String result;
				// Any photo added during this screen switches to the multipart upload of
				// uploadImgs, with the JSON as the text part; otherwise the JSON goes in a plain
				// HTTP request.
				if (upImgPath != null)
					result = UploadFileUitls.uploadMutils(uploadImgs, url,
							paramObj.toString());
				else
					result = HttpUtils.getHttpString(url, paramObj.toString());
				CommonUtils.LD(TAG, result);
				JSONObject resultObj = new JSONObject(result);
				// Any success value above zero counts as success; otherwise the server's reason is
				// kept for the handler.
				if (resultObj.getInt("success") > 0) {
					mHandler.obtainMessage(Constants.HandleWhat.SUCCESS)
							.sendToTarget();
				} else {
					reason = resultObj.getString("reason");
					mHandler.obtainMessage(Constants.HandleWhat.FAIL)
							.sendToTarget();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				reason = "数据请求异常，请稍后再试";
				mHandler.obtainMessage(Constants.HandleWhat.FAIL)
						.sendToTarget();
			}
		}
	};

}
