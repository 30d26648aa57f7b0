/*
 * Takes a start, a destination and a city, which can be prefilled from the launching intent. On
 * search it builds a web directions URL from them and opens it in WebViewActivity. The start and
 * destination are required; the city may be empty.
 */
package com.lordavio.linews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavio.linews.R;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 出行：a from and a to address in a city; the search opens the map's web directions page.
 */
public class RoutePlanActivity extends BaseActivity {
	private EditText fromAddrEt;
	private EditText toAddrEt;
	private EditText cityEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_route_plan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("出行");
		title.getPaint().setFakeBoldText(true);

		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		fromAddrEt = (EditText) findViewById(R.id.fromAddrEt);
		toAddrEt = (EditText) findViewById(R.id.toAddrEt);
		cityEt = (EditText) findViewById(R.id.cityEt);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Extras are read by the keys "formAddr", "toAddr" and "city"; a missing key gives
			// null, which leaves that box empty.
			fromAddrEt.setText((String) extras.getSerializable("formAddr"));
			toAddrEt.setText((String) extras.getSerializable("toAddr"));
			cityEt.setText((String) extras.getSerializable("city"));
		}

		Button searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String from = fromAddrEt.getText().toString().trim();
				String to = toAddrEt.getText().toString().trim();
				// Each failed check shows a toast, focuses the empty box and stops before any URL
				// is built; the start is checked first.
				if (StringUtils.isNullOrEmpty(from)) {
					UIHelper.ToastMessage(getBaseContext(), "请输入出发地！");
					fromAddrEt.requestFocus();
					return;
				}
				if (StringUtils.isNullOrEmpty(to)) {
					UIHelper.ToastMessage(getBaseContext(), "请输入目的地！");
					toAddrEt.requestFocus();
					return;
				}
				// Each value is URL-encoded so that spaces and non-ASCII text survive in the
				// query; the region is sent empty when no city is given.
				String url = "http://api.map.baidu.com/direction?origin=" + encode(from)
						+ "&destination=" + encode(to)
						+ "&region=" + encode(cityEt.getText().toString().trim())
						+ "&mode=driving&output=html&src=sample|demoapp";
				Intent intent = new Intent(RoutePlanActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("title", "出行");
				bundle.putSerializable("url", url);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private static String encode(String value) {
		try {
			// URLEncoder turns spaces into plus signs and other unsafe bytes of the UTF-8 form
			// into %XX, so "a b" becomes "a+b"; every Java platform must support UTF-8, so the
			// catch is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
