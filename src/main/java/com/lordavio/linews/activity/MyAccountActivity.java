/*
 * Shows the current account's login id, and its name when the name is not blank, under a custom
 * title bar with a back button.
 */
package com.lordavio.linews.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.model.Account;
import com.lordavio.utils.StringUtils;

/**
 * 账号绑定：shows the account the binding is for (login id and name of the current account).
 */
public class MyAccountActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which rejects feature requests once content is
		// added; setFeatureInt afterwards installs the title layout that findViewById then
		// searches.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("账号绑定");
		title.getPaint().setFakeBoldText(true);

		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Account account = ((LiNewsAppMain) getApplication()).getAccount();
		((TextView) findViewById(R.id.loginIdTv)).setText("账号：" + account.getLoginId());
		TextView nameTv = (TextView) findViewById(R.id.nameTv);
		if (StringUtils.isNotBlank(account.getName())) {
			nameTv.setText("昵称：" + account.getName());
		} else {
			// A blank name hides the whole row rather than showing an empty label.
			nameTv.setVisibility(View.GONE);
		}
	}
}
