/*
 * Feeds a list with rows of the current_detail_tv_item layout, one per CurrentDetailTVBean,
 * filling only the A half of each row (icon, name, number, action, time) and hiding the B half.
 * getView looks up a new row's child views once into a Holder stored as the view's tag, then
 * rebinds that Holder on every call, whether the row is new or recycled. Icons load asynchronously
 * through the ImageLoader singleton, and AnimateFirstDisplayListener fades an icon in only the
 * first time its URI finishes loading.
 */
package com.misavo.adapter;

import com.misavo.beans.Constants;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.basketball.R;
import com.misavo.beans.CurrentDetailTVBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CurrentDetailTVAdapterLeft extends BaseAdapter {
    
    private LayoutInflater inflater;
    private Context mContext;
    private List<CurrentDetailTVBean> mListData;
    /**
     * Set to the bean for the position being bound at the start of each getView call, and read
     * only within that same call.
     */
    private CurrentDetailTVBean mCurrentDetailTVBean;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used for every icon request: ic_empty is shown while loading, for an empty URI and on
	 * failure, and loaded bitmaps are cached in memory and on disk so recycled rows can show them
	 * again without another download.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(R.drawable.ic_empty)//加载时显示的图像
    .showImageForEmptyUri(R.drawable.ic_empty)//url为空时显示的图片
    .showImageOnFail(R.drawable.ic_empty)//加载失败时显示的图片
    .cacheInMemory(true)//是否缓存到内存
    .cacheOnDisc(true)//是否缓存到SD卡?
    .build();
    
    /**
     * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged
     * before getCount and getView reflect the new contents.
     */
    public CurrentDetailTVAdapterLeft(List<CurrentDetailTVBean> listData, Context context) {
        mListData = listData;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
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
        // The id is the position itself, so an id names the same bean only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder mHolder = null;
        mCurrentDetailTVBean = mListData.get(position);
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout attributes are not resolved
            // against the list at this point.
            convertView = inflater.inflate(R.layout.current_detail_tv_item, null);
            mHolder = new Holder();

            mHolder.headA = (ImageView) convertView.findViewById(R.id.current_match_detail_head_img_a);
            mHolder.nameA = (TextView) convertView.findViewById(R.id.current_match_detail_name_tv_a);
            mHolder.numsA = (TextView) convertView.findViewById(R.id.current_match_detail_nums_tv_a);
            mHolder.scoreA = (TextView) convertView.findViewById(R.id.current_match_detail_score_tv_a);
            mHolder.timeA = (TextView) convertView.findViewById(R.id.current_match_detail_time_tv_a);
            
            mHolder.headB = (ImageView) convertView.findViewById(R.id.current_match_detail_head_img_b);
            mHolder.nameB = (TextView) convertView.findViewById(R.id.current_match_detail_name_tv_b);
            mHolder.numsB = (TextView) convertView.findViewById(R.id.current_match_detail_nums_tv_b);
            mHolder.scoreB = (TextView) convertView.findViewById(R.id.current_match_detail_score_tv_b);
            mHolder.timeB = (TextView) convertView.findViewById(R.id.current_match_detail_time_tv_b);
            
            mHolder.item_ll = (LinearLayout) convertView.findViewById(R.id.current_match_detail_ll);
            
            mHolder.left_ll = (LinearLayout) convertView.findViewById(R.id.current_match_detail_left_ll_a);  
            mHolder.right_ll = (LinearLayout) convertView.findViewById(R.id.current_match_detail_right_ll_b); 
            
            // When the list hands this view back as convertView, the else branch reuses the tagged
            // Holder instead of calling findViewById again.
            convertView.setTag(mHolder);
            
        } else {
            mHolder = (Holder) convertView.getTag();
        }       
        // The URL is BASE_URL followed by the bean's icon path, drawn into headA; a new listener
        // is made per call, but the first-display record is static and so shared by all of them.
        imageLoader.displayImage(Constants.Urls.BASE_URL + mCurrentDetailTVBean.getIcon(), mHolder.headA, options,new AnimateFirstDisplayListener());
        mHolder.nameA.setText(mCurrentDetailTVBean.getName());
        // The number gets a 号 suffix: a num of 23 is shown as 23号.
        mHolder.numsA.setText(mCurrentDetailTVBean.getNum() + "号");
        mHolder.scoreA.setText(mCurrentDetailTVBean.getAction());
        mHolder.timeA.setText(mCurrentDetailTVBean.getTime());
        
        mHolder.item_ll.setPadding(0, 0, 0, 0); 

        // Position 0 gets a top padding of 0, and every later position, such as 1 or 7, gets 50
        // pixels. Both branches set it because a recycled view may still carry the other value.
        if(position > 0){
        	 mHolder.item_ll.setPadding(0, 50, 0, 0); 
        }else{
             mHolder.item_ll.setPadding(0, 0, 0, 0); 
        }

        // INVISIBLE, unlike GONE, keeps the B half's space in the layout, so the A half stays
        // where it sits in the two-sided row.
        mHolder.right_ll.setVisibility(View.INVISIBLE); 
        
        return convertView;
    }
    /**
     * displayedImages is static, so every row and every instance of this adapter checks one shared
     * record of URIs already shown.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A URI fades in over 500 ms only on its first completed load; later loads of
					// the same URI, such as a recycled row hitting the memory cache, skip this
					// fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

    /**
     * Only the fields looked up in getView are set. passage is never looked up in this adapter and
     * stays null, and the B fields are filled in but never written to.
     */
    private class Holder {   
        
        ImageView headA;
        TextView nameA;
        TextView numsA;
        TextView scoreA;
        TextView timeA;
        
        ImageView headB;
        TextView nameB;
        TextView numsB;
        TextView scoreB;
        TextView timeB;
        
        TextView passage;
        
        LinearLayout left_ll;
        LinearLayout right_ll;
        
        LinearLayout item_ll;

    }

}
