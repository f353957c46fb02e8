/*
 * Home screen fragment that fills four sections: an auto-rotating ad banner, a short cup list, a
 * short live-match list and a team ranking. Each time onCreateView runs it starts four background
 * threads. Each thread posts a JSON request through HttpUtils, parses the reply with Gson into its
 * own list field, and sends a message with its own code to mHandler. The handler, bound to the
 * looper of the thread that built the fragment, attaches adapters and click listeners to the
 * views. On failure a thread writes the shared reason field and sends FAIL. TimeCount flips the
 * banner every two seconds between onResume and onPause.
 */
package com.misavo.basketball;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.BaseApplication;
import com.misavo.adapter.MatchAdapter;
import com.misavo.adapter.RankAdapter;
import com.misavo.adapter.TvAdapter;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.beans.AdBean;
import com.misavo.beans.AllLiveBean;
import com.misavo.beans.Constants;
import com.misavo.beans.CupListBean;
import com.misavo.beans.TeamBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.CommonUtils;
import com.misavo.utils.DisplayUtil;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.AbListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {


    /**
     * Each loader sends its own code when it finishes; the switch in mHandler will not compile
     * unless these differ from each other and from Constants.HandleWhat.FAIL.
     */
    private static final int AD_WHAT = 0x391;
    private static final int BEISAI_WHAT = 0x392;
    private static final int SAISHI_WHAT = 0x393;
    private static final int DUIWU_WHAT = 0x394;

    private static final String TAG = FragmentHome.class.getSimpleName();

    /**
     * Kept across onCreateView calls so the layout is inflated and findViews runs only while it is
     * null; onDestroyView clears it.
     */
    private View view;

    /**
     * Text shown by the FAIL case; any loader thread may overwrite it just before sending FAIL, so
     * the toast shows whatever was written last.
     */
    private String reason;
    
    private ViewPager adPager;
    private LinearLayout dotLayout;
    private MyPagerAdapter adAdapter;//广告轮播
    
    private LinearLayout matchLayout;
    private AbListView matchListView;
    private TextView matchesMoreTV;
    
    private LinearLayout liveLayout;
    private AbListView tvListView;

	private TextView matchDuringTV;

    private AbListView rankListView;

	private TextView temsRankMore;

	
    /**
     * Each loader replaces these lists wholesale with a new Gson result instead of adding to them;
     * adapters and click listeners then read them by position.
     */
    private ArrayList<AdBean> adList = new ArrayList<AdBean>(); // 滚动图片集合
    private ArrayList<AllLiveBean> allLives = new ArrayList<AllLiveBean>(); 
    private ArrayList<CupListBean> cupList = new ArrayList<CupListBean>(); 
    private ArrayList<TeamBean> rank = new ArrayList<TeamBean>(); 
    
    /**
     * A new instance is made in each onResume, so its page counter restarts at 0 after every
     * pause.
     */
    private TimeCount mTimeCount;
    
	private TvAdapter tvAdapter;

    // 广告栏线程
    private Thread AD_Thread = null;
    private Thread BEISAI_Thread = null;
    private Thread SAISHI_Thread = null;
    private Thread DUIWU_Thread = null;
    
    /**
     * Process-wide loader instance; the options built in onCreate control placeholders and caching
     * for every banner image it shows.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // Built once per fragment instance. The same drawable serves as the loading, empty-URI and
        // failure placeholder, and images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_empty)				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty)		// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_empty)			// 设置图片加载或解码过程中发生错误显示的图片	
				.cacheInMemory(true)							// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)								// 设置下载的图片是否缓存在SD卡中
				.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	Log.i("TAG", "home begin "+System.currentTimeMillis());
    
    	// A reused view skips inflation and findViews, so the "more" listeners and container
    	// sizing are set only once per inflated layout.
    	if(view == null){
	        view = inflater.inflate(R.layout.fragment_home, container, false);
	        findViews(view);
	        Log.i("TAG", "Init view!!!");
    	}
        
        Log.i("TAG", "home init end  "+System.currentTimeMillis());
        
        
        
        // 开启轮播图线程
        AD_Thread = new Thread(AD_Runnable);
        // Loaders start on every onCreateView, including when the view is reused, so data is
        // fetched again each time. The four run in parallel and their messages can arrive in any
        // order.
        AD_Thread.start();
        
        // 开启赛事线程
        BEISAI_Thread = new Thread(PEISAI_Runnable);
        BEISAI_Thread.start();
        
        SAISHI_Thread = new Thread(SAISHI_Runnable);
        SAISHI_Thread.start();
        
        //开启球队排名线程
        DUIWU_Thread = new Thread(DUIWU_Runnable);
        DUIWU_Thread.start();
        
        
        return view;
    }

    @Override
    public void onResume() {
    	
        Log.i("TAG", "home resume  "+System.currentTimeMillis());

        super.onResume();
        
        // Total span 60,000,000 ms (about 16.7 hours) with a tick every 2,000 ms, giving up to
        // 30,000 page changes before the timer runs out.
        mTimeCount = new TimeCount(60000000, 2000);  
        mTimeCount.start();
    }

	@Override
    public void onPause() {
        super.onPause();
        //停止广告轮播计时
        
        if(mTimeCount != null){
        	mTimeCount.cancel(); 
        }
    }

    
    
	@Override
	public void onDestroyView() {
		
		// Dropping the reference makes the next onCreateView inflate a fresh layout and wire its
		// widgets again.
		view = null;
		Log.i("TAG", "VIEW desctoyed!");
		
		super.onDestroyView();

		
	}

	/**
	 * Looks up every widget the handler later fills. It sizes the banner container to full screen
	 * width by 170 dp, and makes each "more" label open its list activity.
	 */
	private void findViews(View view){
		/** 初始化视图 */
		adPager = (ViewPager) view.findViewById(R.id.home_ad);
		RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.home_ad_container);
		int height = DisplayUtil.dip2px(getActivity(), 170);
		// Width comes from Constants.Screen.width, not from the parent, so the banner spans that
		// stored screen width.
		adContainer.setLayoutParams(new LinearLayout.LayoutParams(Constants.Screen.width, height));
		dotLayout = (LinearLayout) view.findViewById(R.id.home_dot);

		matchLayout = (LinearLayout) view.findViewById(R.id.match_layout);
		liveLayout = (LinearLayout) view.findViewById(R.id.live_layout);
		matchListView = (AbListView) view.findViewById(R.id.home_match_list);
		matchesMoreTV = (TextView) view.findViewById(R.id.home_match_more);
		matchesMoreTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityMatchesMore.class);
                startActivity(intent);
			}
		});
		
		tvListView = (AbListView) view.findViewById(R.id.home_tv_list);
		matchDuringTV = (TextView) view.findViewById(R.id.home_tv_more);
		matchDuringTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityMatchDuringTV.class);
                startActivity(intent);
			}
		});
		
		rankListView = (AbListView) view.findViewById(R.id.home_rank_list);
		temsRankMore = (TextView) view.findViewById(R.id.home_rank_more);
		temsRankMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllTeamsRank.class);
                startActivity(intent);
			}
		});
		
	}
	

	/**
	 * Uses CountDownTimer ticks purely as a carousel clock; onFinish does nothing, so rotation
	 * stops once the total span runs out.
	 */
	class TimeCount extends CountDownTimer {

		int i = 0;
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

		}

		@Override
		public void onTick(long millisUntilFinished) {// 每次计时切换广告页
			// Counter i both picks the page and wraps. With 3 ads, the ticks select 0, 1, 2; after
			// the third, i reaches 3 and is reset, so the next tick selects 0 again.
			adPager.setCurrentItem(i++);
			if(i == adList.size()){
				i = 0;
			}
		}

	}
	
	/** 广告轮播 **/
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * The object is the ImageView returned by instantiateItem, so removing it undoes the
         * addView done there.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /** 每次滑动的时候生成的组件 */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            
            // Builds a fresh full-size ImageView for each page, adds it to the container and
            // returns it as the page key; isViewFromObject matches it by identity.
            final AdBean ad = adList.get(position);
            final ImageView imgView = new ImageView(getActivity());
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imgView);

            // The image address is BASE_URL joined with the ad's relative picture path; the
            // listener fades an image in only the first time its URI is shown.
            imageLoader.displayImage(Constants.Urls.BASE_URL+ad.getPicUrl(), imgView, options, new AnimateFirstDisplayListener());

            imgView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	String linkUri = ad.getLinkUrl();
                	int id = ad.getId();
                	Intent i = new Intent(getActivity(), ActivityShopWeb.class);
                	// A non-empty link is used as is. Otherwise the address is built from the ad
                	// id, e.g. id 7 gives BASE_URL + "adinfo.aspx?id=7". Either way it travels in
                	// the "LinkUrl" extra.
                	if(!StringUtil.isEmpty(linkUri)){
	                    i.putExtra("LinkUrl",linkUri);
                	}else{
	                    i.putExtra("LinkUrl",Constants.Urls.BASE_URL + "adinfo.aspx?id="+id);
                	}
                    startActivity(i);
                }
            });
            return imgView;
        }

        /** 获得广告栏图片数目 */
        @Override
        public int getCount() {
            // The adapter is only created in the AD_WHAT case, after adList has been replaced with
            // the parsed list.
            return adList.size();
        }

        /** 判断是否由对象生成界面 */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key object.
            return view == object;
        }
    }

    /**
     * Keeps the dot row in step with the banner: the dot at the selected index gets the selected
     * drawable and every other dot gets the plain one.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /** 滑动中 */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /** 滑动后 */
        @Override
        public void onPageSelected(int index) {
            for (int i = 0; i < adList.size(); i++) {
                // Relies on AD_WHAT having added one dot per ad to dotLayout, so child i exists
                // for each index below adList.size().
                ImageView v = ((ImageView) dotLayout.getChildAt(i));
                if (i == index) {
                    v.setImageResource(R.drawable.comm_dot_sel);
                } else {
                    v.setImageResource(R.drawable.comm_dot);
                }
            }
        }

        /** 滑动状态改变 */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    // 广告栏消息处理器
    private Handler mHandler = new Handler() {

        // Runs on the handler's looper, so all widget updates from the loader threads happen here
        // rather than on the worker threads.
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Once the fragment has left its activity there is no screen to show the result on.
            if (getActivity() == null) {
                return;
            }

            switch (msg.what) {
            
            // FAIL is the shared code for showing the current value of reason as a toast. Every
            // loader sets reason just before sending it.
            case Constants.HandleWhat.FAIL:
                CommUtils.showToast(getActivity(), reason);
                break;
                
            // Adds one dot per ad with the first one selected to match page 0, then installs the
            // adapter and the page listener that moves the highlight.
            case AD_WHAT:
            	
                // 把轮播小圆点加到线性布局内
                for (int i = 0; i < adList.size(); i++) {
                    ImageView dotView = new ImageView(getActivity());
                    // Padding values are in pixels: 5 on the left and right, none above or below.
                    dotView.setPadding(5, 0, 5, 0);
                    if (i == 0) {
                        dotView.setImageResource(R.drawable.comm_dot_sel);
                    } else {
                        dotView.setImageResource(R.drawable.comm_dot);
                    }
                    dotLayout.addView(dotView);
                }
                
                adAdapter = new MyPagerAdapter();
                adPager.setAdapter(adAdapter);
                
                MyOnPageChangeListener listener = new MyOnPageChangeListener();
                adPager.setOnPageChangeListener(listener);
                
                break;
                
            case BEISAI_WHAT:
            	
            	// A null or empty list hides the whole cup section rather than showing an empty
            	// list.
            	if(cupList == null || cupList.size()==0){
            		matchLayout.setVisibility(View.GONE);
            		break;
            	}
            	
            	final MatchAdapter matchAdapter = new MatchAdapter(getActivity(), cupList);
            	matchListView.setAdapter(matchAdapter);
            	
            	matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				Intent currentTVIntent = new Intent(getActivity(),ActivityMatchDetailTV.class);
        				Bundle bundle = new Bundle();
        				// The position indexes the same cupList the adapter shows, and the tapped
        				// bean goes to the detail screen as a Serializable under "CupListBean".
        				bundle.putSerializable("CupListBean", cupList.get(position));
        				currentTVIntent.putExtras(bundle);
        				startActivity(currentTVIntent);
        			}
        		});
            	break;
                
            case SAISHI_WHAT:
            	
            	// Same rule as the cup section: with no live matches, the whole live section is
            	// hidden.
            	if(allLives == null || allLives.size()==0){
            		liveLayout.setVisibility(View.GONE);
            		break;
            	}
            	
            	final TvAdapter tvAdapter = new TvAdapter(getActivity(), allLives);
            	tvListView.setAdapter(tvAdapter);
        		tvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				
        				Intent intent = new Intent(getActivity(),ActivityCurrentTV.class);
        				Bundle bundle = new Bundle();
        				// The tapped match is passed whole as a Serializable extra named
        				// "AllLiveBean".
        				bundle.putSerializable("AllLiveBean", allLives.get(position));
        				intent.putExtras(bundle);
        				startActivity(intent);
        			}
        		});
                break;
                
            case DUIWU_WHAT:

            	// The ranking section is filled with whatever list the loader parsed; this case
            	// has no hide-on-empty branch.
            	final RankAdapter rankAdapter = new RankAdapter(getActivity(), rank);
            	rankListView.setAdapter(rankAdapter);
        		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				//记录点击的数据
        				if(rank.get(position).getId() == PreferenceUtils.getPrefInt(getActivity(), Constants.Info.MyTeamId_key, -1)){
        					PreferenceUtils.setPrefBoolean(getActivity(), Constants.Info.IsOtherTeamsKey, false);
        				}else{
        					PreferenceUtils.setPrefBoolean(getActivity(), Constants.Info.IsOtherTeamsKey, true);
        				}
        				PreferenceUtils.setPrefInt(getActivity(), Constants.Info.TeamId_key, rank.get(position).getId());
        				// The intent carries no extras, so the chosen team reaches the next screen
        				// only through the preferences written above.
        				Intent teamIntent = new Intent(getActivity(),ActivityMyTeam.class);
        				startActivity(teamIntent);
        			}
        		});
                break;
                
            default:
                break;
            }
        }
    };

    // 滚动图片加载线程
    Runnable AD_Runnable = new Runnable() {

        // Requests up to 100 ads from FIRST_AD. A success value above 0 with a non-empty "ad"
        // field leads to AD_WHAT; every other outcome sets reason and sends FAIL.
        public void run() {

            JSONObject paramObj = new JSONObject();

            try {
            	
            	// The body sent is {"start":0,"limit":100}, serialized as text.
            	paramObj.put("start", 0);
            	paramObj.put("limit", 100);
            	CommonUtils.LD(TAG, paramObj.toString());
                
                String result = HttpUtils.getHttpString(Constants.Urls.FIRST_AD, paramObj.toString());
                
                CommonUtils.LD(TAG, "AD*****"+result);
                
                JSONObject resultObj = new JSONObject(result);

                // getInt throws JSONException if "success" is missing or not numeric, which falls
                // into the catch below.
                if (resultObj.getInt("success") > 0) {
                	
	                // getString returns the array's JSON text, which Gson then parses into the
	                // typed list.
	                String strList = resultObj.getString("ad");
	                Gson gson = new Gson();
	                Type adsType = new TypeToken<List<AdBean>>(){}.getType();
	
	                if (!StringUtil.isEmpty(strList)) {
	                    // The field is replaced before the message is sent, so the handler reads
	                    // the new list.
	                    adList =  gson.fromJson(strList, adsType);
	                    mHandler.obtainMessage(AD_WHAT).sendToTarget();
	                } else {
	                    // A server reply with an empty list is treated as a failure and shown as a
	                    // no-data toast.
	                    reason = "暂时木有数据";
	                    mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
	                }
                } else {
                    reason = resultObj.getString("reason");
                    mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed replies become a generic try-later toast; only JSONException is caught
                // here.
                reason = "数据请求异常，请稍后再试";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
            }
        }
    };

    // 培赛加载线程
    Runnable PEISAI_Runnable = new Runnable() {

        // Asks PEISAI for at most 2 cups, filtered by isMatch 1 and by the saved city id, which
        // defaults to an empty string when none is stored.
        public void run() {

            JSONObject paramObj = new JSONObject();

            try {
            	
            	paramObj.put("start", 0);
            	paramObj.put("limit", 2);
            	paramObj.put("isMatch", 1);
            	String areaId = PreferenceUtils.getPrefString(BaseApplication.getInstance(), "currentCityId", "");
            	paramObj.put("areaId", areaId);
                
                String result = HttpUtils.getHttpString(Constants.Urls.PEISAI, paramObj.toString());
                
                CommonUtils.LD(TAG, "PEISAI*****"+result);
                
                JSONObject resultObj = new JSONObject(result);

                if (resultObj.getInt("success") > 0) {
                	
	                // The cups arrive under the "cupimg" key of the reply.
	                String strList = resultObj.getString("cupimg");
	                Gson gson = new Gson();
	                Type cupsType = new TypeToken<List<CupListBean>>(){}.getType();
	
	                if (!StringUtil.isEmpty(strList)) {
	                    cupList =  gson.fromJson(strList, cupsType);
	                    mHandler.obtainMessage(BEISAI_WHAT).sendToTarget();
	                } else {
	                    reason = "暂时木有数据";
	                    mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
	                }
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

    // 正在直播加载线程
    Runnable SAISHI_Runnable = new Runnable() {

        // Asks MATCH for at most 2 live matches with IsMatch 1, CupId 0 and the saved city id. The
        // key names are sent exactly as written, including their capitalisation.
        public void run() {

            JSONObject paramObj = new JSONObject();

            try {
            	
            	paramObj.put("start", 0);
            	paramObj.put("limit", 2);
            	paramObj.put("IsMatch", 1);
            	paramObj.put("CupId", 0);
            	
            	String areaId = PreferenceUtils.getPrefString(BaseApplication.getInstance(), "currentCityId", "");
            	paramObj.put("areaId", areaId);
            	
            	CommonUtils.LD(TAG, "SAISHI*****"+paramObj.toString());
                
                String result = HttpUtils.getHttpString(Constants.Urls.MATCH, paramObj.toString());
                
                CommonUtils.LD(TAG, "SAISHI*****"+result);
                
                JSONObject resultObj = new JSONObject(result);

                if (resultObj.getInt("success") > 0) {
                	
	                // Matches arrive under the "match" key; a non-empty value leads to
	                // SAISHI_WHAT.
	                String strList = resultObj.getString("match");
	                Gson gson = new Gson();
	                Type livesType = new TypeToken<List<AllLiveBean>>(){}.getType();
	
	                if (!StringUtil.isEmpty(strList)) {
	                    allLives =  gson.fromJson(strList, livesType);
	                    mHandler.obtainMessage(SAISHI_WHAT).sendToTarget();
	                } else {
	                    reason = "暂时木有数据";
	                    mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
	                }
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

    // 球队排名加载线程
    Runnable DUIWU_Runnable = new Runnable() {

        // Asks DUIWU for the top 6 teams in the saved city; the reply lists them under "team".
        public void run() {

            JSONObject paramObj = new JSONObject();

            try {
            	
            	paramObj.put("start", 0);
            	paramObj.put("limit", 6);
            	String areaId = PreferenceUtils.getPrefString(BaseApplication.getInstance(), "currentCityId", "");
            	paramObj.put("areaId", areaId);
                
                String result = HttpUtils.getHttpString(Constants.Urls.DUIWU, paramObj.toString());
                
                CommonUtils.LD(TAG, "DUIWU*****"+result);
                
                JSONObject resultObj = new JSONObject(result);

                if (resultObj.getInt("success") > 0) {
                	
	                String strList = resultObj.getString("team");
	                Gson gson = new Gson();
	                Type teamsType = new TypeToken<List<TeamBean>>(){}.getType();
	
	                if (!StringUtil.isEmpty(strList)) {
	                    // Replacing rank here means a later tap reads this list, whose order
	                    // matches what RankAdapter was given.
	                    rank =  gson.fromJson(strList, teamsType);
	                    mHandler.obtainMessage(DUIWU_WHAT).sendToTarget();
	                } else {
	                    reason = "暂时木有数据";
	                    mHandler.obtainMessage(Constants.HandleWhat.FAIL).sendToTarget();
	                }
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
     * A new listener is created for every banner page, but the URI list is static, so the fade
     * plays only once per image URI for the life of the process, across fragment instances.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The synchronized wrapper makes each contains and add call atomic on its own.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms; repeat displays of a URI already in the list appear
                    // without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
        
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        	// Adds nothing to the default handling, so on failure the view shows the
        	// showImageOnFail placeholder set in onCreate.
        	super.onLoadingFailed(imageUri, view, failReason);
        }
   }
   
}
