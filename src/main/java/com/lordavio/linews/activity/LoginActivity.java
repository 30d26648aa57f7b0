/*
 * Login screen: fills the account and password fields from preferences, checks that neither is
 * empty, and sends the login from a worker thread through ApiClientImpl. The worker reports to
 * LoginHandler with what 0 and the parsed Account, or what 1 and the server's message. On success
 * the account is stored in the application object, saved to the local database and written back to
 * preferences, and MainActivity replaces this screen. Clear icons beside each field are visible
 * only while that field has text, and two links open password recovery and registration.
 */
package com.lordavio.linews.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
 * 用户登陆界面
 */
public class LoginActivity extends BaseActivity {
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	private EditText loginIdExt = null; // 登录账号输入框
	private EditText passwdExt = null; // 登录密码输入框
	private TextView getPasswdTxt = null; // 忘记密码文本
	private ImageView usernameClearIv = null; //清除用户名输入
	private ImageView passwordClearIv = null; //清除用户密码输入
	private ProgressDialog progressDialog = null;
	/**
	 * Created on the UI thread at each login click, so handleMessage runs on the main thread while
	 * the network call runs elsewhere.
	 */
	private LoginHandler loginHandler = null; 
	private Button loginBtn = null; // 登录按钮
	private Button registerBtn = null; // 注册按钮
	Config preferenceConfig = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; the title layout is
		// then applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("登录");
		title.getPaint().setFakeBoldText(true);
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplication());
		preferenceConfig.loadConfig();
		initView();
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		loginIdExt = (EditText) findViewById(R.id.loginIdExt);
		passwdExt = (EditText) findViewById(R.id.passwdExt);
		getPasswdTxt = (TextView) findViewById(R.id.getPasswdTxt);
		usernameClearIv = (ImageView) findViewById(R.id.iv_username_clear);
		passwordClearIv = (ImageView) findViewById(R.id.iv_password_clear);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		loginBtn = (Button) findViewById(R.id.loginBtn);

		// 从参数文件中读取用户登录账号和密码，并填充到登录账号控件中
		loginIdExt.setText(preferenceConfig.getString("pref_loinId", ""));
		// The stored password is the value saved after the last successful login, not the text the
		// user typed.
		passwdExt.setText(preferenceConfig.getString("pref_passwd", ""));

		// 设置清除用户名和密码的响应事件
		setEditTextClear();

		getPasswdTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, GetPasswdActivity.class);
				startActivity(intent);
			}
		});

		registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent); // 打开注册界面
			}

		});

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					loginHandler = new LoginHandler();
					// Indeterminate and cancelable; it is dismissed in handleMessage or in
					// onPause.
					progressDialog = ProgressDialog.show(LoginActivity.this, "", "登录中...", true, true);
					final Account account = new Account();
					account.setLoginId(loginIdExt.getText().toString().trim());
					//只有当用户从新输入密码时才对密码进行加密；否则，直接将加密后的密码传送给服务器
					String inputPasswd = passwdExt.getText().toString().trim();
					String rembPasswd = preferenceConfig.getString("pref_passwd", "");
					// When the field still holds the stored value, it is sent unchanged; newly
					// typed text is first passed through MD5Encryption. For example, editing the
					// field to "abc" sends MD5Encryption("abc").
					if (inputPasswd.equals(rembPasswd)) {
						account.setPasswd(rembPasswd);
					} else {
						account.setPasswd(StringUtils.MD5Encryption(inputPasswd));
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Blocking network call, kept off the main thread.
							CommonResponse response = apiClient.login(account);
							Message message;
							if (response.getSuccess()) {
								message = loginHandler.obtainMessage(0);
								// The response's data string is parsed into an Account for the
								// handler.
								message.obj = JSONArray.parseObject(response.getDataString(), Account.class);
							} else {
								message = loginHandler.obtainMessage(1);
								message.obj = response.getMessage();
							}
							message.sendToTarget();
						}

					}).start();
				}
			}
		});

		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private class LoginHandler extends Handler {
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes on both success and failure.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				Account account = (Account) msg.obj;
				// 当前用户信息存入Application变量中
				((LiNewsAppMain) getApplication()).setAccount(account);
				// 往本地数据库中插入一条登录账户数据
				AccountDao accountDao = new AccountDao(DbUtils.create(getApplicationContext(), LiNewsAppMain.APP_NAME));
				accountDao.save(account);
				// 往参数文件中写入最新登录账号信息
				preferenceConfig.setString("pref_loinId", account.loginId);
				// Saves the password returned in the Account, which later logins compare with the
				// field text to decide whether to hash it.
				preferenceConfig.setString("pref_passwd", account.passwd);
				preferenceConfig.setBoolean("pref_remember_passwd", true);
				// Called after all three writes.
				preferenceConfig.close();

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from MainActivity does not return
				// here.
				finish();
				break;
			case 1:
				String message = (String) msg.obj;
				UIHelper.ToastMessage(getBaseContext(), message);
				break;
			}
		}
	}

	/**
	 * Only checks emptiness of the untrimmed text, so whitespace-only input passes here, although
	 * the click handler trims it before sending.
	 */
	private boolean validate() {
		boolean result = false;

		if (StringUtils.isNullOrEmpty(loginIdExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入账号！");
			loginIdExt.requestFocus();
			return result;
		}
		if (StringUtils.isNullOrEmpty(passwdExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入密码！");
			passwdExt.requestFocus();
			return result;
		}

		result = true;
		return result;
	}
	
	/**
	 * Opens MainActivity and closes this screen without calling the login API.
	 */
	public void loginBtnOnClick(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Closes any open progress dialog when the activity leaves the foreground.
	 */
	protected void onPause() {
		if(progressDialog != null)
			progressDialog.dismiss();
		super.onPause();
	}
	
	/**
	 * 设置清除用户名和密码的响应事件
	 */
	private void setEditTextClear() {
		//判断当前用户名和密码是否非空，如果非空则显示清除文本框，否则隐藏清除文本框
		if (TextUtils.isEmpty(loginIdExt.getText())) {
			usernameClearIv.setVisibility(View.INVISIBLE);
		}
		if (TextUtils.isEmpty(passwdExt.getText())) {
			passwordClearIv.setVisibility(View.INVISIBLE);
		}
		
		//设置用户名和密码文本改变响应事件，当用户名和密码的输入框文字改变时，判断当前输入文字是否为空，为空时隐藏清除按钮，否则显示清除按钮
		loginIdExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					usernameClearIv.setVisibility(View.INVISIBLE);
				} else {
					usernameClearIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwdExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					passwordClearIv.setVisibility(View.INVISIBLE);
				} else {
					passwordClearIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		//为清除文本设置响应事件，当点击“清除”按钮时清除对应输入文本框的内容
		usernameClearIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which then hides this icon.
				loginIdExt.setText("");
			}
		});
		passwordClearIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Likewise hides the password clear icon through its watcher.
				passwdExt.setText("");
			}
		});
	}
}
