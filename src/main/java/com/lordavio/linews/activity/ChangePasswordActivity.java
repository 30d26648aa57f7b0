/*
 * Screen for changing the logged-in user's password. It checks the three fields locally against
 * the account cached in LiNewsAppMain, then sends the login id and new password through
 * ApiClientImpl on a worker thread and passes the reply to SubmitHandler on the main thread. On
 * success the handler stores the returned Account in the local database, updates the saved
 * password preference when "remember password" is on, replaces the application's account and
 * closes the screen. On failure it shows the server message and puts focus back on the
 * old-password field. Each field has a clear button that is visible only while the field has text.
 */
package com.lordavio.linews.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

/**
 * 修改密码.
 * 
 */
public class ChangePasswordActivity extends BaseActivity {

	/** API连接客户端类. */
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();

	/** 旧密码编辑框。 */
	private EditText oldPasswordExt = null;

	/** 新密码编辑框。 */
	private EditText newsPasswordExt = null;

	/** 确认密码编辑框。 */
	private EditText reNewsPasswordExt = null;

	/** 修改密码按钮. */
	private Button submitBtn = null;

	/** 用户账户信息提交后的处理。 */
	private SubmitHandler submitHandler = null;

	/** 修改密码进度条对话框. */
	private ProgressDialog progressDialog = null;

	/**
	 * The custom title must be requested before setContentView and its layout set with
	 * setFeatureInt afterwards; Android rejects the request once content has been set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_change_password);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("修改密码");
		title.getPaint().setFakeBoldText(true);

		initView();
	}

	/**
	 * 初始化用户界面.
	 */
	private void initView() {
		oldPasswordExt = (EditText) findViewById(R.id.oldPasswordExt);
		// Focus starts on the old password, the first field validate checks.
		oldPasswordExt.requestFocus();
		newsPasswordExt = (EditText) findViewById(R.id.newsPasswordExt);
		reNewsPasswordExt = (EditText) findViewById(R.id.reNewsPasswordExt);

		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePasswd();
			}
		});

		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setEditTextClear();
	}

	/**
	 * 修改密码请求.
	 */
	private void changePasswd() {
		// Nothing is sent unless validate passes; validate shows its own toast when it fails.
		if (validate()) {
			// Indeterminate and cancelable, so the user can dismiss the dialog with back while the
			// request keeps running.
			progressDialog = ProgressDialog.show(this, "", "密码修改中...", true,
					true);
			// Built on the UI thread, so the Handler binds to the main Looper and handleMessage
			// runs where views may be touched. It is created before the worker starts, and the
			// worker uses it.
			submitHandler = new SubmitHandler();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The request carries only the login id and the new password; the old password
					// is checked only on the device.
					Account account = new Account();
					Account currentAccount = ((LiNewsAppMain) getApplication())
							.getAccount();
					account.setLoginId(currentAccount.loginId);
					// Trimmed the same way as in validate, so the checked value and the sent value
					// match.
					account.setPasswd(newsPasswordExt.getText().toString()
							.trim());

					// Blocking network call, which is why it runs off the main thread.
					CommonResponse response = apiClient.changePasswd(account);

					Message message = null;
					// what 0 means success and carries the parsed Account in a bundle plus the
					// server message; what 1 means failure and carries only the message.
					if (response.getSuccess()) {
						account = JSONArray.parseObject(
								response.getDataString(), Account.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("account", account);

						message = submitHandler.obtainMessage(0);
						message.setData(bundle);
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

	/**
	 * 校验该用户提交的密码.
	 * @return true : 输入合法, false : 输入非法
	 */
	private boolean validate() {
		Account currentAccount = ((LiNewsAppMain) getApplication())
				.getAccount();
		// The cached password is compared with the MD5 of the typed old password, so it is
		// expected to hold that hash, not plain text.
		String currentPassord = currentAccount.passwd;

		String oldPassword = oldPasswordExt.getText().toString().trim();
		String oldPasswordEncode = StringUtils.MD5Encryption(oldPassword);
		String newPassword = newsPasswordExt.getText().toString().trim();
		String reNewPassword = reNewsPasswordExt.getText().toString().trim();
		String message = null;
		boolean result = false;

		// The first failing check sets the message and focuses its field. Example: old password
		// "abc" fails the length check; a valid old password with new "abcdef" and confirm
		// "abcdeg" passes every length check and stops at the mismatch.
		if (StringUtils.isNullOrEmpty(oldPassword)) {
			message = "旧密码不能为空!";
			oldPasswordExt.requestFocus();

		} else if (oldPassword.length() < 6) {
			message = "密码位数不能少于6位!";
			oldPasswordExt.requestFocus();
		} else if (!oldPasswordEncode.equals(currentPassord)) {
			message = "旧密码输入不正确!";
			oldPasswordExt.requestFocus();
		} else if (StringUtils.isNullOrEmpty(newPassword)) {
			message = "新密码不能为空!";
			newsPasswordExt.requestFocus();
		} else if (newPassword.length() < 6) {
			message = "密码位数不能少于6位!";
			newsPasswordExt.requestFocus();
		} else if (StringUtils.isNullOrEmpty(reNewPassword)) {
			message = "确认密码不能为空!";
			reNewsPasswordExt.requestFocus();
		} else if (reNewPassword.length() < 6) {
			message = "密码位数不能少于6位!";
			reNewsPasswordExt.requestFocus();
		} else if (!newPassword.equals(reNewPassword)) {
			message = "新密码和确认密码不一致!";
			reNewsPasswordExt.requestFocus();
		} else {
			result = true;
		}

		// message is always set on the failing paths, so the toast never gets null.
		if (!result) {
			UIHelper.ToastMessage(this, message);
		}
		return result;
	}

	/**
	 * 编辑框的文字清除.
	 */
	private void setEditTextClear() {
		// Clear buttons start hidden for fields that are empty when the screen is built.
		if (TextUtils.isEmpty(oldPasswordExt.getText())) {
			findViewById(R.id.old_password_content_clean).setVisibility(
					View.INVISIBLE);
		}
		if (TextUtils.isEmpty(newsPasswordExt.getText())) {
			findViewById(R.id.new_password_content_clean).setVisibility(
					View.INVISIBLE);
		}
		if (TextUtils.isEmpty(reNewsPasswordExt.getText())) {
			findViewById(R.id.renew_password_content_clean).setVisibility(
					View.INVISIBLE);
		}

		((EditText) findViewById(R.id.oldPasswordExt))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Shows the clear button only while the field has text.
						if (TextUtils.isEmpty(s)) {
							findViewById(R.id.old_password_content_clean)
									.setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.old_password_content_clean)
									.setVisibility(View.VISIBLE);
						}
						// These callbacks only log.
						Log.i("oldPasswordTbx", "onTextChanged...");
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						Log.i("oldPasswordTbx", "beforeTextChanged...");
					}

					@Override
					public void afterTextChanged(Editable s) {
						Log.i("oldPasswordTbx", "afterTextChanged...");
					}
				});
		((EditText) findViewById(R.id.newsPasswordExt))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							findViewById(R.id.new_password_content_clean)
									.setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.new_password_content_clean)
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		((EditText) findViewById(R.id.reNewsPasswordExt))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							findViewById(R.id.renew_password_content_clean)
									.setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.renew_password_content_clean)
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

		// Setting the text to "" fires onTextChanged, which hides the button again.
		findViewById(R.id.old_password_content_clean).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((EditText) findViewById(R.id.oldPasswordExt))
								.setText("");
					}
				});
		findViewById(R.id.new_password_content_clean).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((EditText) findViewById(R.id.newsPasswordExt))
								.setText("");
					}
				});
		findViewById(R.id.renew_password_content_clean).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((EditText) findViewById(R.id.reNewsPasswordExt))
								.setText("");
					}
				});
	}

	/**
	 * 用户账户信息提交后的处理类.
	 */
	private class SubmitHandler extends Handler {
		/**
		 * Runs on the main thread; msg.obj is the server message for both outcomes.
		 */
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			// Values of what other than 0 and 1 are ignored.
			switch (msg.what) {
			case 0:
				UIHelper.ToastMessage(getBaseContext(), message);
				Account account = (Account) msg.getData().get("account");

				// 保存用户信息.
				AccountDao accountDao = new AccountDao(DbUtils.create(
						getApplicationContext(), LiNewsAppMain.APP_NAME));
				// Stores the account returned by the server, not the one built for the request.
				accountDao.save(account);

				// 校验用户是否记住密码
				Config preferenceConfig = PreferenceConfig
						.getPreferenceConfig(getApplication());
				preferenceConfig.loadConfig();
				boolean rememberPasswd = preferenceConfig.getBoolean(
						"pref_remember_passwd", false);
				// The stored password is overwritten only when the user chose to remember it;
				// close is called only on this path.
				if (rememberPasswd) {
					preferenceConfig.setString("pref_passwd",
							account.getPasswd());
					preferenceConfig.close();
				}

				((LiNewsAppMain) ChangePasswordActivity.this.getApplication())
						.setAccount(account);
				// The dialog is cancelled before finish so it does not outlive the activity.
				progressDialog.cancel();
				finish();
				break;

			case 1:
				// On failure the screen stays open so the user can retry from the old-password
				// field.
				oldPasswordExt.requestFocus();
				progressDialog.cancel();
				UIHelper.ToastMessage(getBaseContext(), message);
				break;
			}
		}
	}
}
