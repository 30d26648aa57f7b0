/*
 * Shows the About screen: a custom title bar, the app version read from the device record built at
 * startup, and a back button.
 */
package com.lordavio.linews.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.model.TerminalInfo;

/**
 * 关于栏目的Activity
 */
public class AboutActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView, and the
		// custom title layout can only be applied after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);

		final TextView title = (TextView) this.findViewById(R.id.title_text);

		final TextView versionTxt = (TextView) this.findViewById(R.id.versionTxt);
		// Goes through the application's lazy getter, so the version is the one init stored, or
		// the one loaded from the database.
		final TerminalInfo terminalInfo = ((LiNewsAppMain) this.getApplication()).getTerminalInfo();
		versionTxt.setText("版本号：" + terminalInfo.getAppVersion());

		title.setText("关于");
		title.getPaint().setFakeBoldText(true);

		final ImageButton gobackBtn = (ImageButton) this.findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back behaves like the system back key and closes this screen.
				onBackPressed();
			}
		});

	}
}
