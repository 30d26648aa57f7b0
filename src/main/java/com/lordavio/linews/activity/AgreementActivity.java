/*
 * Shows the user agreement under a custom title bar with a back button, rendering a bundled HTML
 * asset in a WebView.
 */
package com.lordavio.linews.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavio.linews.R;

/**
 * 协议Activity
 */
public class AgreementActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The feature request must come before setContentView, and setFeatureInt after it, for the
		// custom title to appear.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_agreement);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		final TextView title = (TextView) this.findViewById(R.id.title_text);
		title.setText("用户协议");
		title.getPaint().setFakeBoldText(true);

		final ImageButton gobackBtn = (ImageButton) this.findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		final WebView webView = (WebView) this.findViewById(R.id.contentWebview);
		// Fixes UTF-8 as the default text encoding for the asset page.
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(Boolean.TRUE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The WebView skips its cache on every load of this page.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.setFocusable(true);
		webView.loadUrl("file:///android_asset/agreement.html");

	}
}
