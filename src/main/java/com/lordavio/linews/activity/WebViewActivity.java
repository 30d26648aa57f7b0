/*
 * Shows one web page inside a WebView under a custom title bar. It loads a default URL and shows
 * the app name unless the launching intent carries "title" and "url" extras. While a page loads,
 * the chrome client shows a loading message in the title bar and puts the stored title back when
 * progress reaches 100. The view client keeps clicked links inside the same WebView. onDestroy
 * detaches the WebView and then destroys it.
 */
package com.lordavio.linews.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.linews.R;

/**
 * @Title: WebViewActivity.java
 * @Package com.lordavio.linews.activity
 * @Description WebView容器活动
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * Set to the app name in onCreate, possibly replaced by the intent extra, and shown again by
	 * the progress callback when loading ends.
	 */
	private String title = "";
	/**
	 * Used only when the intent has no extras.
	 */
	private String url = "http://m.weizhang8.cn/";
	private WebView webview = null;
	private LinearLayout webViewContainer = null;
	private TextView titleTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, or the framework
		// throws; setFeatureInt then installs common_title once the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_webview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);

		titleTv = (TextView) findViewById(R.id.title_text);
		title = getString(R.string.app_name);

		webViewContainer = (LinearLayout) findViewById(R.id.webViewContainer);
		webview = (WebView) findViewById(R.id.webview);

		Intent intent = getIntent();
		// If the extras bundle has any entries, both fields are overwritten, so a missing key
		// leaves that field null.
		if (intent != null && null != intent.getExtras()
				&& !intent.getExtras().isEmpty()) {
			title = (String) intent.getExtras().getSerializable("title");
			url = (String) intent.getExtras().getSerializable("url");
		}
		titleTv.setText(title);
		titleTv.getPaint().setFakeBoldText(true);

		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Options
		WebSettings webSettings = webview.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(Boolean.TRUE);
		webSettings.setSupportZoom(Boolean.TRUE);
		webSettings.supportMultipleWindows();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webview.setScrollbarFadingEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setBackgroundColor(getResources().getColor(R.color.white));
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.setFocusable(true);

		final Activity activity = WebViewActivity.this;
		/*
		 * Sets the chrome handler, an interface that handles JavaScript
		 * dialogs, favicons, titles, and the progress. This will replace the
		 * current handler.
		 */
		webview.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				titleTv.setText("加载中...");
				// Window progress runs from 0 to 10000, so the 0 to 100 page progress is scaled;
				// for example, 45 becomes 4500.
				activity.setProgress(progress * 100);
				// The title shown before loading comes back once loading completes.
				if (progress == 100) {
					titleTv.setText(title);
				}
			}
		});

		/*
		 * 设置WebViewClient类.类型:进行处理各种通知&请求事件的类.
		 * 它将影响页面:页面是否需要临时停止加载;
		 */
		webview.setWebViewClient(new WebViewClient() {

			/*
			 * 获得点击事件的URL;返回给true,不在WebView中显示超连接;返回false,在WebView中显示超连接
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// Load the URL
		webview.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is removed from its parent before destroy so it is no longer in the view
		// hierarchy when torn down.
		webViewContainer.removeView(webview);
		webview.removeAllViews();
		webview.destroy();
	}
}
