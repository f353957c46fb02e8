/*
 * Shows a grid of image paths taken from the launching intent and lets the user pick some of them
 * for a shared static selection list. onResume resets that list, and the adapter tracks which grid
 * indices are selected. Tapping the title bar's right text appends the chosen paths, then closes
 * this screen and ScanMainActivity through AppManager. The title bar's back button closes only
 * this screen and copies nothing.
 */
package com.misavo.widgets.imagescan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.AppManager;

import java.util.List;

public class ShowImageActivity extends Activity {

    private GridView mGridView;
    private ChildAdapter adapter;

    private List<String> list;

	//头部操作
	private LinearLayout back;//返回键
	private TextView titleCenterTV;//标题
	private TextView titleRightTV;//完成
    
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_image_activity);
        AppManager.getInstance().addActivity(this);
        
        // Must run before the adapter is built, since titleRightTV is handed to ChildAdapter and
        // would still be null otherwise.
        InitTopOperate();
        
        mGridView = (GridView) findViewById(R.id.child_grid);
        list = getIntent().getStringArrayListExtra("data");
        position = getIntent().getExtras().getInt("position");
        adapter = new ChildAdapter(this, list, mGridView,titleRightTV,position);
        mGridView.setAdapter(adapter);
        // Image loading pauses while the grid is dragged, but not during a fling.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
    }
    
  //头部操作
  	private void  InitTopOperate(){
  		back=(LinearLayout) findViewById(R.id.top_title_bar_1_back);
  		back.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				AppManager.getInstance().killActivity(ShowImageActivity.class);
  			}
  		});
  		titleCenterTV=(TextView) findViewById(R.id.top_title_bar_1_center);
  		titleCenterTV.setText("选取图片");
  		titleRightTV=(TextView) findViewById(R.id.top_title_bar_1_right);
  		titleRightTV.setText("完成");
  		titleRightTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Indices are looked up in the same list given to the adapter, and the paths are
				// appended after the entry set in onResume.
				for (int i : adapter.getSelectItems()) {
					Constants.ScanSelectImg.imgPath.add(list.get(i));
				}
				AppManager.getInstance().killActivity(ScanMainActivity.class);
				AppManager.getInstance().killActivity(ShowImageActivity.class);
			}
		});
  	}

    @Override
    protected void onResume() {
        super.onResume();
      //初始化
		Constants.ScanSelectImg.imgPath.clear();
		// Each return to this screen empties the shared list, so "noPath" always comes first.
		Constants.ScanSelectImg.imgPath.add("noPath");
    }

    @Override
    public void onBackPressed() {
        // The system back key only reports the count and copies no paths.
        Toast.makeText(this, "选中 " + adapter.getSelectItems().size() + " item", Toast.LENGTH_LONG).show();
        super.onBackPressed();
    }

}
