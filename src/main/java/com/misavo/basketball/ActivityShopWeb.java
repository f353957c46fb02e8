/*
 * Shows the page whose address arrives in the LinkUrl intent extra, in a JavaScript-enabled
 * WebView under a title bar with a back control and a hidden right label. The hardware back key
 * steps back through the page history first and closes the screen only when no history is left.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityShopWeb extends Activity{
	
	private String LinkUrl;
	private WebView webview;
	private TextView titleCenterTV;
	private TextView titleRightTV;
	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_my_shop);
		
		InitTopOperate();
		
		LinkUrl=this.getIntent().getStringExtra("LinkUrl");
		
		webview = (WebView)findViewById(R.id.web_shop);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.loadUrl(LinkUrl);
		
		// The override returns the default decision, and with a client set that means links keep
		// loading inside this WebView; each one is printed first.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("override: " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
	
	private void InitTopOperate() {
		back = (LinearLayout) findViewById(R.id.top_title_bar_1_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleCenterTV = (TextView) findViewById(R.id.top_title_bar_1_center);
		titleCenterTV.setText("详情");
		titleRightTV = (TextView) findViewById(R.id.top_title_bar_1_right);
		// INVISIBLE rather than GONE, so the label still takes its space and keeps the centre
		// title in place.
		titleRightTV.setVisibility(View.INVISIBLE);
		titleRightTV.setText("保存");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed only when there is history, so the activity stays open while the
			// user steps back through pages.
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			} else {
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
