/*
 * Lets the signed-in user edit name, mobile number and email and sends them to the server.
 * onCreate loads preferences and initView binds the views, clear icons and buttons, then initData
 * fills the fields from the local account row for the login id stored in preferences. On submit,
 * validate checks the fields on the main thread. A worker thread then calls the API, stores the
 * returned account in the database and on the application, and SubmitHandler shows the server's
 * message.
 */
package com.lordavio.linews.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.AccountDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;

public class UpdateUserInfoActivity extends BaseActivity {
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	private EditText nameExt = null;
	private EditText moblieNumberExt = null;
	private EditText emailExt = null;

	private ImageView nameContentCleanIv = null;
	private ImageView moblieNumberContentCleanIv = null;
	private ImageView emailContentCleanIv = null;

	private Button submitBtn = null;
	private ImageButton gobackBtn = null;

	private SubmitHandler submitHandler = null;
	private Config preferenceConfig = null;

	/**
	 * Empty until initData reads it from preferences; updateUserInfo sends it as the account's
	 * login id.
	 */
	private String loginId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; setFeatureInt with the
		// title layout can only follow it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_update_user_info);
		ViewUtils.inject(this);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);
		preferenceConfig = PreferenceConfig.getPreferenceConfig(this
				.getApplication());
		preferenceConfig.loadConfig();
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.title_activity_update_user_info);
		title.getPaint().setFakeBoldText(false);

		nameExt = (EditText) findViewById(R.id.nameExt);
		moblieNumberExt = (EditText) findViewById(R.id.moblieNumberExt);
		emailExt = (EditText) findViewById(R.id.emailExt);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		nameContentCleanIv = (ImageView) findViewById(R.id.nameContentCleanIv);
		moblieNumberContentCleanIv = (ImageView) findViewById(R.id.moblieNumberContentCleanIv);
		emailContentCleanIv = (ImageView) findViewById(R.id.emailContentCleanIv);
		// setEditTextClear runs while the fields are still empty, so all three icons start hidden;
		// when initData then sets the text, the watchers show the icons of non-empty fields.
		setEditTextClear();

		gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateUserInfoActivity.this.updateUserInfo();
			}
		});
		initData();
	}

	private void updateUserInfo() {
		// When validate fails nothing is sent; validate has already shown the reason.
		if (validate()) {
			submitHandler = new SubmitHandler();
			final Account account = new Account();
			// The account is built from the field text at the moment of the click, on the main
			// thread, which alone may read the views.
			account.setLoginId(loginId);
			account.setName(nameExt.getText().toString().trim());
			account.setEmail(emailExt.getText().toString().trim());
			account.setMobilephone(moblieNumberExt.getText().toString()
					.trim());
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call runs on this worker; its result goes to SubmitHandler as
					// message 0 on success and 1 on failure, with the server's message as obj.
					CommonResponse response = apiClient
							.updateUserInfo(account);
					Message message = null;
					if (response.getSuccess()) {
						message = submitHandler.obtainMessage(0);
						// On success the returned account is parsed, saved and set on the
						// application before the message is sent, so the toast appears after local
						// state has been updated.
						Account updatedAccount = JSONArray.parseObject(
								response.getDataString(), Account.class);
						AccountDao accountDao = new AccountDao(DbUtils.create(
								getApplicationContext(),
								LiNewsAppMain.APP_NAME));
						accountDao.save(updatedAccount);
						((LiNewsAppMain) getApplication()).setAccount(updatedAccount);
						message.obj = response.getMessage();
					} else {
						message = submitHandler.obtainMessage(1);
						message.obj = response.getMessage();
					}
					message.sendToTarget();
				}
			}).start();
		}
	}

	private void initData() {
		// Empty string when the key is absent; preferences are closed right after, and this class
		// does not use them again.
		loginId = preferenceConfig
				.getString("pref_loinId", "");
		preferenceConfig.close();

		AccountDao accountDao = new AccountDao(DbUtils.create(
				getApplicationContext(), LiNewsAppMain.APP_NAME));
		// userInfo is used without a null check, so a local row for loginId is expected to exist.
		Account userInfo = accountDao.getByLoginId(loginId);

		nameExt.setText(userInfo.getName());
		moblieNumberExt.setText(userInfo.getMobilephone());
		emailExt.setText(userInfo.getEmail());
	}

	/**
	 * Both outcomes show the server message; only a failure also moves focus to the name field.
	 */
	private class SubmitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			switch (msg.what) {
			case 0:
				UIHelper.ToastMessage(getBaseContext(), message);
				break;
			case 1:
				nameExt.requestFocus();
				UIHelper.ToastMessage(getBaseContext(), message);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Checks run in order: name present, email present, email format; the first failure sets the
	 * message and focus. For example, a name with an empty email gives the empty-email message
	 * with focus on the email field. The mobile number is not checked.
	 */
	private boolean validate() {
		boolean result = false;
		String realName = nameExt.getText().toString().trim();
		String emailAddress = emailExt.getText().toString().trim();
		String message = null;
		if (StringUtils.isNullOrEmpty(realName)) {
			message = "姓名不能为空!";
			nameExt.requestFocus();
		} else if (StringUtils.isNullOrEmpty(emailAddress)) {
			message = "邮箱地址不能为空!";
			emailExt.requestFocus();
		} else if (!StringUtils.isEmail(emailAddress)) {
			message = "邮箱地址不正确!";
			emailExt.requestFocus();
		} else
			result = true;
		if (!result)
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		return result;
	}

	/**
	 * Each clear icon is shown only while its field has text; tapping it sets the text to "",
	 * which fires the watcher and hides the icon again.
	 */
	private void setEditTextClear() {

		// Sets the starting visibility, because the watchers react only to later changes.
		if (TextUtils.isEmpty(nameExt.getText())) {
			nameContentCleanIv.setVisibility(View.INVISIBLE);
		}
		if (TextUtils.isEmpty(moblieNumberExt.getText())) {
			moblieNumberContentCleanIv.setVisibility(View.INVISIBLE);
		}
		if (TextUtils.isEmpty(emailExt.getText())) {
			emailContentCleanIv.setVisibility(View.INVISIBLE);
		}

		nameExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					nameContentCleanIv.setVisibility(View.INVISIBLE);
				} else {
					nameContentCleanIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		moblieNumberExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					moblieNumberContentCleanIv.setVisibility(View.INVISIBLE);
				} else {
					moblieNumberContentCleanIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		emailExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					emailContentCleanIv.setVisibility(View.INVISIBLE);
				} else {
					emailContentCleanIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		nameContentCleanIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameExt.setText("");
			}
		});

		moblieNumberContentCleanIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moblieNumberExt.setText("");
			}
		});

		emailContentCleanIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailExt.setText("");
			}
		});
	}
}
