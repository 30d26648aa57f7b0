/*
 * Drives the account sign-up screen, where the user fills in a login id, email, phone and two
 * password fields, and submitting sends the account to the remote API client. Each network call
 * runs on a new background thread and reports back through a Message to a Handler created on the
 * UI thread; what code 0 takes the success branch and 1 the failure branch. Leaving the login
 * field starts a separate existence check in the same way. Each text field has a clear icon that
 * is shown only while the field holds text. After a successful sign-up the new account is stored
 * in the application object, the local database and the preferences, and the user info screen
 * opens.
 */
package com.lordavio.linews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.DbUtils;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.AccountDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.StringUtils;

public class RegisterActivity extends BaseActivity {	

	/**
	 * Singleton client shared by both worker threads below; its calls block, which is why they
	 * never run on the UI thread here.
	 */
	private ApiClientImpl	apiClient = ApiClientImpl.getInstance();
	private EditText		loginIdExt = null;
	private EditText		emailExt = null;
	private EditText		phoneNoExt = null;
	private EditText		passwdExt = null;
	private EditText		passwdConfirmExt = null;
	
	private ImageView		loginIdContentCleanIv = null;
	private ImageView		emailContentCleanIv = null;
	private ImageView		phoneContentCleanIv = null;
	private ImageView		passwdCleanIv = null;
	private ImageView		passwdConfirmCleanIv = null;
	private Button	  		submitBtn = null;
	
	/**
	 * Both handlers are created inside UI listeners, so the no-argument Handler constructor binds
	 * them to the main looper. The worker threads read these fields only when they post, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private ValidateHandler validateHandler = null;
	private SubmitHandler	submitHandler = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  	
		// Android requires window features to be requested before any content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register);
		// The custom title layout can only be applied after the content view exists; title_text is
		// looked up inside that title layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);		
		TextView title=(TextView) findViewById(R.id.title_text);
		title.setText("注册");
		title.getPaint().setFakeBoldText(true);		
		initView();
	}

	/**
	 * Finds the views and wires their listeners; it must run after setContentView, because every
	 * findViewById here depends on activity_register and common_title.
	 */
	private void initView(){		

		loginIdExt = (EditText) findViewById(R.id.loginIdExt);
		loginIdExt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// A request is sent only when focus leaves the field and the field holds text;
					// gaining focus, or leaving an empty field, sends nothing.
					if (!hasFocus) {
						if (!StringUtils.isNullOrEmpty(loginIdExt.getText().toString())) {
							validateHandler = new ValidateHandler();
							final Account account = new Account();
							account.setLoginId(loginIdExt.getText().toString().trim());
							new Thread(new Runnable() {					
								@Override
								public void run() {
									CommonResponse result = apiClient.isExist(account);
									Message msg = null;		    		    	
									// Maps the response onto the handler protocol: success becomes
									// what 0 and failure becomes what 1, with the server message
									// in obj in both cases.
									if (result.getSuccess()) {
										msg = validateHandler.obtainMessage(0);
										msg.obj = result.getMessage();
									} else {
										msg = validateHandler.obtainMessage(1);
										msg.obj = result.getMessage();
									}
									msg.sendToTarget();
								}
							}).start();
						}
					}
				}
			});
					
		emailExt = (EditText) findViewById(R.id.emailExt);
		phoneNoExt = (EditText) findViewById(R.id.phoneNoExt);
		passwdExt = (EditText) findViewById(R.id.passwdExt); 
		passwdConfirmExt = (EditText) findViewById(R.id.passwd_confirmExt);
		submitBtn = (Button) findViewById(R.id.submitBtn);		
		submitBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// When validate() fails it has already shown a toast and moved focus, so no
				// request is sent.
				if (validate()) {
					submitHandler = new SubmitHandler();
					final Account account = new Account();
					// The login id, email, phone and password are all trimmed before they are
					// sent, as validate() trims the passwords for their length checks.
					account.setLoginId(loginIdExt.getText().toString().trim());
					account.setEmail(emailExt.getText().toString().trim());
					account.setMobilephone(phoneNoExt.getText().toString().trim());
					account.setPasswd(passwdExt.getText().toString().trim());
					new Thread(new Runnable() {					
						@Override
						public void run() {
			    		    	// Runs on the worker thread; only the Message built below crosses
			    		    	// back to the UI thread.
			    		    	CommonResponse result = apiClient.register(account);
			    		    	Message msg = null;		    		    	
			    		    	if (result.getSuccess()) {
			    		    		// The response data string is parsed as a single Account and
			    		    		// carried in the message Bundle under "account", the key
			    		    		// SubmitHandler reads back. putSerializable requires Account
			    		    		// to be Serializable.
			    		    		Account regAccount = JSONArray.parseObject(result.getDataString(), Account.class);
			    		    		msg = submitHandler.obtainMessage(0);
			    		    		Bundle data = new Bundle();
			    		    		data.putSerializable("account", regAccount);
			    		    		msg.setData(data);
			    		    		msg.obj = result.getMessage();
			    		    	} else {
			    		    		msg = submitHandler.obtainMessage(1);
			    		    		msg.obj = result.getMessage();
			    		    	}
			    		    	msg.sendToTarget();							
						}
					}).start();
				}
			}
		});
		
		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Delegates to the system back behaviour, so the header button and the device back
				// key act the same.
				RegisterActivity.this.onBackPressed();
			}
		});
		
		loginIdContentCleanIv = (ImageView) findViewById(R.id.loginIdContentCleanIv);
		emailContentCleanIv = (ImageView) findViewById(R.id.emailContentCleanIv);
		phoneContentCleanIv = (ImageView) findViewById(R.id.phoneContentCleanIv);
		passwdCleanIv = (ImageView) findViewById(R.id.passwdCleanIv);
		passwdConfirmCleanIv = (ImageView) findViewById(R.id.passwd_confirmCleanIv);
		
		TextView agreementTv = (TextView) findViewById(R.id.agreementTv);
		agreementTv.setText(Html.fromHtml("请点击阅读<font color='blue'>《用户服务协议》</font>"));
		agreementTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});	
		// Must come last, because it dereferences every edit field and clear icon assigned above.
		setEditTextClear();
	}
	
	/**
	 * The checks run in a fixed order, and only the first failing one is reported, with focus
	 * moved to its field. The phone number is never checked, so an empty phone passes. The
	 * password and its confirmation must each be at least 6 characters without surrounding spaces,
	 * as they are sent, and must match exactly.
	 * Returns true only when every check passes.
	 */
	private boolean validate() {
		// Stays false unless control reaches the final else, so any failed check returns false.
		boolean ret = false;
		if (StringUtils.isNullOrEmpty(loginIdExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入账号！");
			loginIdExt.requestFocus();
		} else if (StringUtils.isNullOrEmpty(emailExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入邮箱地址！");
			emailExt.requestFocus();						
		} else if (!StringUtils.isEmail(emailExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入正确的邮箱地址！");
			emailExt.requestFocus();					
		} else if (!StringUtils.isEmail(emailExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入正确的邮箱地址！");
			emailExt.requestFocus();
		} else if (StringUtils.isNullOrEmpty(passwdExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入密码！");
			passwdExt.requestFocus();
		} else if (passwdExt.getText().toString().trim().length() < 6) {
			UIHelper.ToastMessage(getBaseContext(), "密码位数不能少于6位!");
			passwdExt.requestFocus();
		} else if (StringUtils.isNullOrEmpty(passwdConfirmExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入确认密码！");
			passwdConfirmExt.requestFocus();
		} else if (passwdConfirmExt.getText().toString().trim().length() < 6) {
			UIHelper.ToastMessage(getBaseContext(), "确认密码位数不能少于6位!");
			passwdConfirmExt.requestFocus();
		} else if (!(passwdExt.getText().toString().equals(passwdConfirmExt.getText().toString()))){
			UIHelper.ToastMessage(getBaseContext(), "两次输入的密码不一致!");
			passwdConfirmExt.requestFocus();
		} else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Handles the outcome of a registration. What 0 stores the new account where the app reads the
	 * logged-in one (local row and login id), opens the user info screen and shows the server
	 * message as a long toast. What 1
	 * moves focus back to the login field and shows the message. Any other what value is ignored.
	 */
	private class SubmitHandler extends Handler {
		public void handleMessage(Message msg) {
			// Both worker branches put getMessage() into obj, so this cast matches what they send.
			String responseMsg = (String) msg.obj;
			switch (msg.what) {
				case 0:
					// Reads the account stored under "account" by the submit thread. It is present
					// only for what 0, which is why it is read only in this case.
					Account account = (Account) msg.getData().get("account");
					LiNewsAppMain appMain = (LiNewsAppMain) RegisterActivity.this.getApplication();
					appMain.setAccount(account);
					// Opens the app database named by APP_NAME and saves the new account row
					// through AccountDao.
					new AccountDao(DbUtils.create(getApplicationContext(), LiNewsAppMain.APP_NAME)).save(account);
					// Saves the login id under the key "pref_loinId" as written; anything that
					// reads the stored login id must use this exact key.
					PreferenceConfig.getPreferenceConfig(getApplication()).setString("pref_loinId", account.loginId);
					Intent intent = new Intent(RegisterActivity.this.getBaseContext(), UserInfoActivity.class);
					RegisterActivity.this.startActivity(intent);
					UIHelper.ToastMessage(RegisterActivity.this.getBaseContext(), responseMsg, Toast.LENGTH_LONG);
					break;
				case 1:
					RegisterActivity.this.loginIdExt.requestFocus();
					UIHelper.ToastMessage(RegisterActivity.this.getBaseContext(), responseMsg);
					break;
			}			
		}	
	}
	
	/**
	 * Receives the existence-check results for the login id. What 0 only shows the server message.
	 * What 1 also pulls focus back to the login field with FOCUS_UP, so the user returns to the id
	 * first. Any other what value is ignored.
	 */
	private class ValidateHandler extends Handler {
		public void handleMessage(Message msg) {
			String responseMsg = (String) msg.obj;
			switch (msg.what) {
			case 0:
				UIHelper.ToastMessage(getBaseContext(), responseMsg);
				break;
			case 1:
				loginIdExt.requestFocus(View.FOCUS_UP);
				UIHelper.ToastMessage(RegisterActivity.this.getBaseContext(), responseMsg);
				break;
			}
		}	
	}
	
	/**
	 * Binds each clear icon to its field: the icon is visible only while its field holds text, and
	 * clicking it empties the field.
	 */
	private void setEditTextClear() {
		// Sets the starting state, since the watchers below fire only on later edits; a field that
		// already holds text keeps its icon at its layout visibility.
		if (TextUtils.isEmpty(loginIdExt.getText()))
            loginIdContentCleanIv.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(emailExt.getText()))
			emailContentCleanIv.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(phoneNoExt.getText()))
			phoneContentCleanIv.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(passwdExt.getText()))
			passwdCleanIv.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(passwdConfirmExt.getText()))
			passwdConfirmCleanIv.setVisibility(View.INVISIBLE);

		loginIdExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Follows the whole current text, not the change: deleting the last character
				// makes s empty and hides the icon, and typing one character shows it again.
				if (TextUtils.isEmpty(s))
					loginIdContentCleanIv.setVisibility(View.INVISIBLE);
				else
					loginIdContentCleanIv.setVisibility(View.VISIBLE);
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
				if (TextUtils.isEmpty(s))
					emailContentCleanIv.setVisibility(View.INVISIBLE);
				else
					emailContentCleanIv.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		phoneNoExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s))
					phoneContentCleanIv.setVisibility(View.INVISIBLE);
				else
					phoneContentCleanIv.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwdExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s))
					passwdCleanIv.setVisibility(View.INVISIBLE);
				else
					passwdCleanIv.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		passwdConfirmExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s))
					passwdConfirmCleanIv.setVisibility(View.INVISIBLE);
				else
					passwdConfirmCleanIv.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		loginIdContentCleanIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires this field's onTextChanged with an empty sequence, so
				// the watcher above hides this icon; no separate hide call is needed.
				loginIdExt.setText("");
			}
		});
		
		emailContentCleanIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing the email likewise hides its icon through the email watcher.
				emailExt.setText("");
			}
		});
		
		phoneContentCleanIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				phoneNoExt.setText("");
			}
		});
		
		passwdCleanIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				passwdExt.setText("");
			}
		});
		
		passwdConfirmCleanIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empties the confirmation field only; the password field and its icon keep their
				// state.
				passwdConfirmExt.setText("");
			}
		});
	}
}
