/*
 * Shows the details of one basketball court, chosen by the "id" intent extra. onCreate binds the
 * views and click listeners, opens a loading dialog and queues a Volley POST. The response
 * listener parses the "space" object with Gson into fields or sets reason, then posts SUCCESS or
 * FAIL to mHandler. On SUCCESS, mHandler fills the text views and builds the image pager and its
 * dot indicator. fields and imgUrls are shared by the network callbacks, the handler and the click
 * listeners, so the update and address taps do nothing until fields is filled.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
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
import com.misavo.beans.FieldBeanDeatil;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.progress.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球场详细信息查看
 *
 */
public class ActivityDetailField extends Activity {
	/**
	 * Log tag for the outgoing parameters and the raw server response.
	 */
	private static final String TAG=ActivityDetailField.class.getSimpleName();
	private LinearLayout back;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private Button mUpdateBtn;
	/**
	 * The court id from the intent extra, or -1 when the extra is absent; it is sent unchanged as
	 * the request's "id".
	 */
	private int id;
	private ImageView displayImg;
	private TextView nameTv;
	private TextView addressTv;
	private TextView phonesTv;
	private TextView numTv;
	private TextView typeTv;
	private TextView costTv;
	private TextView timeTv;
	private TextView materialTv;
	private Button mCommentBtn;
	private String latitude;
	private String lontitude;
	private Dialog loadingDialog;
	/**
	 * Message for the FAIL toast; each request callback writes it just before posting FAIL.
	 */
	private String reason;
	private LinearLayout dotLayout;
	private ViewPager imgPager;
	
	/**
	 * Replaced as a whole by the Gson result; it holds one element because the single "space"
	 * object is wrapped in brackets, so every reader uses index 0.
	 */
	private ArrayList<FieldBeanDeatil>fields=new ArrayList<FieldBeanDeatil>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_field);

		id=getIntent().getIntExtra("id", -1);
		// Shown just before the request is queued and dismissed by both handler branches.
		loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");


		InitTopOperate();
		
		dotLayout=(LinearLayout)findViewById(R.id.home_dot);
		imgPager=(ViewPager)findViewById(R.id.home_ad);
		
		nameTv=(TextView)findViewById(R.id.detail_fild_name_tv);
		addressTv=(TextView)findViewById(R.id.detail_fild_address_tv);
		phonesTv=(TextView)findViewById(R.id.detail_fild_phone_tv);
		numTv=(TextView)findViewById(R.id.detail_fild_num);
		typeTv=(TextView)findViewById(R.id.detail_fild_type);
		costTv=(TextView)findViewById(R.id.detail_fild_cost);
		timeTv=(TextView)findViewById(R.id.detail_fild_time);
		materialTv=(TextView)findViewById(R.id.detail_fild_material);

		phonesTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		mCommentBtn=(Button)findViewById(R.id.detail_fild_comment_bt);
		mCommentBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//跳转到球场评论列表界面
				Intent i=new Intent(ActivityDetailField.this,ActivityFieldComment.class);
				i.putExtra("id", id);
				startActivity(i);
			}
		});

		mUpdateBtn=(Button)findViewById(R.id.detail_fild_update_bt);
		mUpdateBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//跳转到球场更新界面
				if(fields.isEmpty()) return;
				Intent i=new Intent(ActivityDetailField.this,ActivityUpField.class);
				Bundle b=new Bundle();
				// fields holds data only after a SUCCESS message. Until then the list is empty and the
				// tap does nothing.
				b.putSerializable("field",fields.get(0));
				b.putBoolean("isUpdate", true);
				i.putExtras(b);
				startActivity(i);

			}
		});

		addressTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//点击地址查看具体位置
				if(fields.isEmpty()) return;
				Intent i=new Intent(ActivityDetailField.this,ActivityFieldDIsLocation.class);
				i.putExtra("longitude", fields.get(0).getLon());
				i.putExtra("latitude", fields.get(0).getLat());
				startActivity(i);
			}
		});

		//加载网络数据
		loadingDialog.show();
		// Serialized by JSONObject in fieldDetailRequest, e.g. id 7 gives the body param={"id":7}.
		HashMap<Object, Object> params=new HashMap<Object, Object>();
		params.put("id", id);
		StringRequest fieldDetailRequest=fieldDetailRequest(params);
		// Queued once per onCreate; the result comes back only through mHandler.
		BaseApplication.getInstance().addToRequestQueue(fieldDetailRequest);
		

	}
	
	
	private void InitTopOperate(){
		back=(LinearLayout)findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityDetailField.this.finish();
			}
		});
		titleCenterTV=(TextView)findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("球场详情");
		
		titleRightTV=(TextView)findViewById(R.id.top_title_bar_1_right);
		titleRightTV.setVisibility(View.INVISIBLE);
		titleRightTV.setText("上传");
		titleRightTV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
	}


	/**
	 * SUCCESS fills the views from fields, and FAIL shows reason as a toast. Both branches
	 * close the loading dialog that onCreate opened.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HandleWhat.SUCCESS:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();

				// Concatenating with "" turns the non-String getters into display text before
				// setText.
				nameTv.setText(fields.get(0).getName());
				addressTv.setText(fields.get(0).getAddress());
				phonesTv.setText(""+fields.get(0).getTel());
				numTv.setText(""+fields.get(0).getNum());
				typeTv.setText(""+fields.get(0).getType());
				costTv.setText(""+fields.get(0).getPrice());
				timeTv.setText(""+fields.get(0).getbTime());
				materialTv.setText(""+fields.get(0).getGround());
				// picUrl is a "|"-separated list of relative paths, escaped because "|" is regex
				// alternation; "a.jpg|b.jpg" gives two pages. An empty picUrl yields one empty
				// entry, so one page and one dot still appear.
				String[]imgList=fields.get(0).getPicUrl().split("\\|");
				for (String s:imgList)
					imgUrls.add(s);
				
				// One dot per image in imgUrls order; dot 0 starts selected because the pager
				// opens on page 0.
				for(int i=0;i<imgUrls.size();i++){
					ImageView v=new ImageView(ActivityDetailField.this);
					v.setPadding(5, 0, 5, 0);
					if(i==0){
						v.setImageResource(R.drawable.comm_dot_sel);
					}else{
						v.setImageResource(R.drawable.comm_dot);
					}
					dotLayout.addView(v);
				}

				// Set only after imgUrls is filled, since getCount reads its size.
				imgPager.setAdapter(new MyPagerAdapter());
				imgPager.setOnPageChangeListener(new MyOnPageChangeListener());
				break;
			case Constants.HandleWhat.FAIL:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommUtils.showToast(ActivityDetailField.this, reason);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Builds the POST that loads one court's detail. Every outcome ends in a SUCCESS or FAIL message to
	 * mHandler, so all view updates happen on the main thread.
	 */
	private StringRequest fieldDetailRequest(final HashMap<Object, Object>params){
		// The body is form-style text: "param=" followed by the JSON of params.
		final String upParams="param="+new JSONObject(params).toString();
		CommonUtils.LD(TAG, upParams);
		StringRequest request=new StringRequest(Request.Method.POST, 
				Constants.Urls.GET_SPACE, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonUtils.LD(TAG, response);
				try {
					JSONObject resultObj=new JSONObject(response);
					// A positive "success" means the court data is present; otherwise the server's
					// own "reason" string becomes the toast.
					if(resultObj.getInt("success")>0){
						String strList=resultObj.getString("space");
						Gson gson = new Gson();
						Type focusType = new TypeToken<List<FieldBeanDeatil>>(){}.getType();
						if(!StringUtil.isEmpty(strList)){
							// Wrapping the object in brackets lets one List<FieldBeanDeatil> type
							// parse the single-object response.
							fields = gson.fromJson("["+strList+"]", focusType);
							mHandler.obtainMessage(Constants.HandleWhat.SUCCESS).sendToTarget();
						}else{
							// reason is assigned before the message is sent because case FAIL reads
							// it when showing the toast.
							reason="暂时木有数据";
							mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
						}
					}else{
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
		}){
			@Override
			public byte[] getBody() {
				// Overridden so Volley sends the prebuilt param string as the raw body instead of
				// encoding getParams.
				return upParams.getBytes();
			}
		};
		
		return request;
	}
	
	
	
	public class MyOnPageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			// Dot i and page i line up because both were built from imgUrls in the same order;
			// only the dot at the selected position gets the selected image.
			for(int i=0;i<imgUrls.size();i++){
				ImageView v=(ImageView)dotLayout.getChildAt(i);
				if(i==position){
					v.setImageResource(R.drawable.comm_dot_sel);
				}else{
					v.setImageResource(R.drawable.comm_dot);
				}
			}
		}

	}
	
	
	
	/**
	 * Shows one page per entry in imgUrls, loading each image from the server root plus its
	 * relative path.
	 */
	public class MyPagerAdapter extends PagerAdapter{
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// position indexes imgUrls directly, so it runs from 0 to getCount minus 1.
			String url=imgUrls.get(position);

			ImageView imgView=new ImageView(ActivityDetailField.this);
			imgView.setScaleType(ScaleType.CENTER_INSIDE);
			imgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// This later call replaces CENTER_INSIDE, so each image is stretched to fill the page.
			imgView.setScaleType(ScaleType.FIT_XY);
			container.addView(imgView);
			Log.i("TAG", Constants.Urls.BASE_URL+url);
			// Relative paths from picUrl are resolved against BASE_URL, e.g. "a.jpg" becomes
			// BASE_URL + "a.jpg".
			imageLoader.displayImage(Constants.Urls.BASE_URL+url, imgView, options,
					new AnimateFirstDisplayListener());
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityDetailField.this, ActivityMultiImages.class);
					// The image viewer gets the full relative path list and the tapped page, so it
					// can open at the same image.
					intent.putStringArrayListExtra("images", imgUrls);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			
			return imgView;
		}

		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by the ImageView that instantiateItem returns, which is also
			// the view destroyItem removes.
			return view==object;
		}
	}
	
	/**
	 * Shared singleton loader; displayImage runs the download, caching and display for each page.
	 */
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Filled only in the SUCCESS branch; the adapter, dot listener and image viewer all read this
	 * list.
	 */
	private ArrayList<String>imgUrls=new ArrayList<String>();
	/**
	 * ic_empty is shown while loading, for an empty URI and on failure; images are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_empty)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_empty)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it outlives this activity; a URI fades in only on its first display in the
		 * process and appears at once after that.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap gets no animation and is not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the loaded image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
