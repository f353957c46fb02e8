/*
 * Creates a team from a name, a description and a logo image, uploading all three to the
 * create-team endpoint in one request. The logo image or its surrounding layout opens a bottom
 * picker for camera or gallery, and onActivityResult turns the result into a file path that addNew
 * stores and previews. Save checks the inputs, then starts at most one worker thread at a time.
 * The worker sends the JSON parameters with the image and posts SUCCESS or FAIL to mHandler, which
 * runs on the UI thread, marks the user as captain and closes, or clears the thread so the user
 * can retry.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavo.beans.Constants;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.FileUtils;
import com.misavo.utils.ImageUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.utils.UploadFileUitls;
import com.misavo.widgets.SelectPhotoModeBarThree;
import com.misavo.widgets.SelectPhotoModeBarTwo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加球队页面
 */
public class ActivityCreateTeam extends Activity
{
    /**
     * Tag for the debug logs of the masked parameters and the server reply.
     */
    private static final String TAG = ActivityCreateTeam.class.getSimpleName();
    
    /**
     * Request codes that onActivityResult switches on to tell gallery results from camera results.
     */
    private static final int PHOTO_ALBUM = 400;// 图库
    private static final int PHOTO_CAMERA = 500;// 相机
    
    private LinearLayout back;
    private TextView titleCenterTV, titleRightTV;
    private EditText teamName, teamDetail;
    private ImageView teamLogo;
    private RelativeLayout logoRL;

    private SelectPhotoModeBarTwo mSelectPhotoModeBar = null;
    private SelectPhotoModeBarThree mSelectPhotoModeBar3 = null;
    /**
     * Recreated on each picker open as a fresh timestamped file; the camera writes there, and a
     * gallery result without a Uri falls back to it.
     */
    private String mImagePath = null;
    /**
     * Empty until an image is chosen, and save stops while it is empty.
     */
    private String upImgPath = null; // 所选择图片的路径
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_team);
        // The title bar is wired before the form fields are looked up; its save handler reads
        // those fields only when tapped.
        InitTopOperate();
        teamName = (EditText)findViewById(R.id.activity_create_team_name_et);
        teamDetail = (EditText)findViewById(R.id.activity_create_team_detail_et);
        teamLogo = (ImageView)findViewById(R.id.activity_create_team_logo_img);
        logoRL = (RelativeLayout)findViewById(R.id.activity_create_team_logo_rl);
        mSelectPhotoModeBar = new SelectPhotoModeBarTwo(this);
        mSelectPhotoModeBar3 = new SelectPhotoModeBarThree(this);
        // Both the logo image and its surrounding layout open the same picker, so either can be
        // tapped.
        teamLogo.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                getImgFromPhone(v);
            }
        });
        logoRL.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                getImgFromPhone(v);
                
            }
        });
    }
    
    private void InitTopOperate()
    {
        back = (LinearLayout)findViewById(R.id.top_title_bar_1_back);
        back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        
        titleCenterTV = (TextView)findViewById(R.id.top_title_bar_1_center);
        titleCenterTV.setText("创建球队");
        
        titleRightTV = (TextView)findViewById(R.id.top_title_bar_1_right);
        titleRightTV.setText("保存");
        titleRightTV.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Inputs are checked in order (name, description, logo); only the first missing
                // one is reported.
                if(StringUtil.isEmpty(teamName.getText().toString()))
                {
                    CommUtils.showToast(ActivityCreateTeam.this, "请填写球队名称！");
                    return ;
                }
                if(StringUtil.isEmpty(teamDetail.getText().toString()))
                {
                    CommUtils.showToast(ActivityCreateTeam.this, "请填写球队简介！");
                    return ;
                }
                if(StringUtil.isEmpty(upImgPath))
                {
                    CommUtils.showToast(ActivityCreateTeam.this, "请上传球队标志！");
                    return ;
                }
                // A non-null thread means an upload is running or has already succeeded, so
                // repeated taps do nothing.
                if(upTeamThread != null) return; // 正在创建或已创建成功
                upTeamThread = new Thread(upTeamRunnable);
                upTeamThread.start();

            }
        });
    }
    
    /**
     * Set when an upload starts, cleared only on FAIL, and left set after SUCCESS while the
     * activity finishes.
     */
    private Thread upTeamThread = null;
    /**
     * Written by the worker before it posts FAIL and shown by the handler.
     */
    private String reason ;
    /**
     * Built during field initialisation on the main thread, so its messages are handled on the UI
     * thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case Constants.HandleWhat.SUCCESS:
                    // The captain flag is stored before the activity closes.
                    PreferenceUtils.setPrefBoolean(ActivityCreateTeam.this, Constants.Info.TeamCaptainKey, true);
                    CommUtils.showToast(ActivityCreateTeam.this, "创建成功！");
                    finish();
                    break;
                case Constants.HandleWhat.FAIL:
                    // Clearing the thread reference re-enables save so the user can try again
                    // after a failure.
                    upTeamThread = null;
                    CommUtils.showToast(ActivityCreateTeam.this, reason);
                    break;
                default:
                    break;
            }
        }
    };
    
    //创建球队
    Runnable upTeamRunnable = new Runnable()
    {
        public void run()
        {
            try
            {
                //创建参数对象
                JSONObject paramObj = new JSONObject();
                // Without stored login data, UserId is -1 and Token is the literal text null; both
                // are sent unchanged.
                int UserId = PreferenceUtils.getPrefInt(ActivityCreateTeam.this, Constants.Info.Id_key, -1);
                String Token = PreferenceUtils.getPrefString(ActivityCreateTeam.this, Constants.Info.Token_key, "null");
                paramObj.put("UserId", UserId);
                paramObj.put("Token", Token);
                paramObj.put("Name", teamName.getText().toString());
                paramObj.put("Summary", teamDetail.getText().toString());
                
                //日志中不输出Token
                JSONObject logObj = new JSONObject(paramObj.toString());
                // The log copy is a separate object parsed from paramObj's text, so the real token
                // is still uploaded while the log shows a mask.
                logObj.put("Token", "***");
                CommonUtils.LD(TAG, logObj.toString());
                
                //开始上传
                String result = UploadFileUitls.upload(upImgPath, Constants.Urls.CREATE_TEAM,paramObj.toString());
                // The raw reply is logged before parsing so a malformed reply can still be seen in
                // the debug output.
                CommonUtils.LD(TAG, result);
                JSONObject resultObj = new JSONObject(result);
                // A missing or non-numeric success field throws JSONException and leads to the
                // generic failure message.
                int r = resultObj.getInt("success");
                
                // Positive means the team was created; any other value reports the server's
                // reason.
                if(r > 0)
                {
                    mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
                }
                else
                {
                    reason = resultObj.getString("reason");
                    mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                }
                
            }
            catch (JSONException e)
            {
                // JSON errors from building the request or reading the reply all end here, and
                // FAIL still releases upTeamThread.
                e.printStackTrace();
                reason = "数据请求异常，请稍后再试";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
            }
        }
    };
    //---------------------------------------------------------------------
    /** 提供选择模式选择框 */
    private void getImgFromPhone(View v){
        // The second-resolution timestamp names the file, so two opens within the same second
        // share one path.
        String timeStamp = (new SimpleDateFormat("yyyyMMddHHmmss"))
            .format(new Date());
        mImagePath = Constants.Path.ImageDir + timeStamp + ".jpg";
        
        final File tmpCameraFile=new File(mImagePath);
        // The file exists before the camera is launched, and it stays empty if no photo is taken.
        FileUtils.createNewFile(tmpCameraFile);
        
        mSelectPhotoModeBar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Registering the listener on every open binds the callbacks to this call's tmpCameraFile.
        mSelectPhotoModeBar.setOnSelectModeBtnClickListener(new SelectPhotoModeBarTwo.onSelectModeBtnCallBack() {
            @Override
            public void onFromCameraBtnClick() {
                mSelectPhotoModeBar.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera save into the prepared file instead of returning
                // the image in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(tmpCameraFile));
                startActivityForResult(intent, PHOTO_CAMERA);
            }
            
            @Override
            public void onFromAlbumBtnClick() {
                mSelectPhotoModeBar.dismiss();
                //打开相册
                Intent intent=new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // For a gallery pick the path comes from the returned Uri, so this extra does not
                // decide the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpCameraFile));
                
                startActivityForResult(intent, PHOTO_ALBUM);
            }
            
            @Override
            public void onSelectCancelBtnClick() {
                mSelectPhotoModeBar.dismiss();
            }
        });
    }
    
    
    /** 图库或者拍照返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK keeps the earlier selection and preview as they were.
        if(resultCode != RESULT_OK) {
            System.out.println("-----------------!RESULT_OK------------");
        }
        else{
            switch (requestCode) {
            case PHOTO_ALBUM:// 图库
                // The data intent is read without a null check once the result is OK.
                Uri uri = data.getData();
                if(uri!=null){
                    //首先按getAbsolutePathFromNoStandardUri取
                    System.out.println(uri.getPath());
                    // The path is tried through the sdcard prefix, then the MediaStore DATA
                    // column, then uri.getPath(), moving on only while it is empty.
                    String retPath=getAbsolutePathFromNoStandardUri(uri);
                    if(StringUtil.isEmpty(retPath)){
                        //按getAbsoluteImagePath取
                        retPath=getAbsoluteImagePath(this,uri);
                    }
                    if(StringUtil.isEmpty(retPath)){
                        //按uri.getPath()方式取
                        retPath=uri.getPath();
                    }
                    //向外传递
                    System.out.println("before add ===========" + retPath);
                    addNew(retPath);
                }
                else{
                    //取不到时使用相机路径
                    addNew(mImagePath);
                }
                break;
                
            // The photo was written to mImagePath, which the picker set just before launching the
            // camera.
            case PHOTO_CAMERA:// 拍摄
                //向外传递
                addNew(mImagePath);
                break;
            }
        }
    }
    
    private void addNew(String retPath) {
        //上传实际选中的图片
        upImgPath = retPath;
        // The preview is decoded with getSmallBitmap, but the upload reads the original file at
        // upImgPath.
        Bitmap bm = ImageUtils.getSmallBitmap(retPath);
        teamLogo.setImageBitmap(bm);
        // This sets the same picker listener onCreate already gave the logo, so tapping it again
        // opens a new pick.
        teamLogo.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                getImgFromPhone(v);
                
            }
        });
    }
    
    //-------------------------------------------------------------------------
    private String getAbsolutePathFromNoStandardUri(Uri mUri) {
        String filePath = null;
        String mUriString = mUri.toString();
        // Decoding turns escapes such as %20 into plain characters before the prefix comparison.
        mUriString = Uri.decode(mUriString);
        
        String pre1 = "file:///sdcard" + File.separator;
        String pre2 = "file:///mnt/sdcard" + File.separator;
        if (mUriString.startsWith(pre1)) {
            filePath = Environment.getExternalStorageDirectory().getPath()
            + File.separator
            + mUriString.substring(pre1.length());
        } else if (mUriString.startsWith(pre2)) {
            filePath = Environment.getExternalStorageDirectory().getPath()
            + File.separator
            + mUriString.substring(pre2.length());
        }
        // Returns null for any other form, such as a content Uri, so the MediaStore lookup is
        // tried next.
        return filePath;
    }
    
	/**
	 * Reads the DATA column for the Uri and returns its first row, or an empty string when there
	 * is no cursor or no row.
	 */
	private String getAbsoluteImagePath(Activity context, Uri uri) {
        String imagePath = "";
        String[] proj = { MediaStore.Images.Media.DATA };
        if(uri==null)System.out.println("uri is null");
        if(context==null)System.out.println("context is null");
        // A managed cursor is owned by the activity, which handles its lifecycle, so it is not
        // closed here.
        Cursor cursor = context.managedQuery(uri, proj, null, null, null);
        //Problem when uri is null
        
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The count check avoids reading from an empty result; the empty string then sends the
            // caller to uri.getPath().
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                imagePath = cursor.getString(column_index);
            }
        }
        return imagePath;
    }
    
    
}
