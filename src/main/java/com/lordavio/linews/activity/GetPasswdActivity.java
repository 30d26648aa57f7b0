/*
 * Lets a user ask for a password by giving an account and an email address. The submit button runs
 * validate, then builds an Account from both trimmed fields and sends it to
 * ApiClientImpl.getPasswd on a background thread. The worker passes the server's message to
 * SubmitHandler as code 0 on success or 1 on failure. The handler runs on the UI thread: on
 * success it opens LoginActivity and closes this screen, and on failure it lets the user try
 * again. setEditTextClear gives each field a clear icon that shows only while the field has text.
 */
package com.lordavio.linews.activity;

import android.content.Intent;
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

import com.lordavio.linews.R;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.StringUtils;

/**
 * 
 * @function:找回密码
 */
public class GetPasswdActivity extends BaseActivity {
	
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	private EditText loginIdExt = null; // 账号文本框组件
	private EditText emailExt = null; // 邮箱地址文本框组件
	private ImageView loginIdClearIv = null; // 账号输入框中清除字段
    private ImageView emailClearIv = null; // 邮箱输入框中清除字段
	private Button submitBtn = null; // 提交按钮
	private SubmitHandler submitHandler = null; // 提交处理器
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws. The custom
		// title layout is applied only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_getpasswd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		// 设置标题字体
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText("获取密码");
		title.getPaint().setFakeBoldText(true);
		initView();
	}
	
	private void initView() {
		loginIdExt = (EditText)findViewById(R.id.loginIdExt);
		emailExt = (EditText)findViewById(R.id.emailExt);
		loginIdClearIv = (ImageView)findViewById(R.id.loginIdContentClean);
	    emailClearIv = (ImageView)findViewById(R.id.emailContentClean);
		setEditTextClear();
		submitBtn = (Button)findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交数据前先验证数据的合法性
		        if(validate()) {
		        	// The handler is created here on the UI thread, so its no-argument constructor
		        	// binds it to the main looper and handleMessage may touch views. The worker
		        	// thread reads this field when the answer arrives.
		        	submitHandler = new SubmitHandler();
		        	// The network call runs off the UI thread. The button stays disabled until a
		        	// failure answer, so repeated taps start no parallel requests.
		        	submitBtn.setEnabled(false);
		        	// Fields are read and trimmed here on the UI thread.
		        	final Account account = new Account();
		        	account.setLoginId(loginIdExt.getText().toString().trim());
		        	account.setEmail(emailExt.getText().toString().trim());
		        	new Thread(new Runnable() {
			    				
			    	    @Override
			    	    public void run() {
							// This blocking call is kept off the UI thread, which Android does not
							// allow to do network work.
							CommonResponse response = apiClient.getPasswd(account);
							Message message = null;
							// The what code is the contract with SubmitHandler: 0 means success
							// and 1 means failure. In both cases the server message travels in obj
							// and becomes the toast text.
							if(response.getSuccess()) {
								message = submitHandler.obtainMessage(0);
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
		});
		
		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
	}
	
	/**
	 * Checks the fields in order and stops at the first problem, showing one toast and focusing
	 * that field. It returns true only when all three checks pass. For example, an empty account
	 * together with a bad email shows only the account prompt. The checks run on the untrimmed
	 * text.
	 */
	private boolean validate() {
		boolean result = false;
		if (StringUtils.isNullOrEmpty(loginIdExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入账号！");
			loginIdExt.requestFocus();
		} else if (StringUtils.isNullOrEmpty(emailExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入邮件地址！");
			emailExt.requestFocus();
		} else if (!StringUtils.isEmail(emailExt.getText().toString())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入正确的邮件地址！");
			emailExt.requestFocus();
		} else {
			result =true;
			return result;
		}
		return result;
	}
	
	/**
	 * 
	 * @function:设置输入框内容清除
	 */
	private  void setEditTextClear() {
		// 首先隐藏清除按钮
		if (TextUtils.isEmpty(loginIdExt.getText())) {
			// The icons start hidden only for fields that are empty. From then on, the watchers
			// below alone decide whether each icon is visible.
			loginIdClearIv.setVisibility(View.INVISIBLE);
		}
		if (TextUtils.isEmpty(emailExt.getText())) {
			emailClearIv.setVisibility(View.INVISIBLE);
		}
		loginIdExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					loginIdClearIv.setVisibility(View.INVISIBLE);
				} else {
					loginIdClearIv.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		emailExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					emailClearIv.setVisibility(View.INVISIBLE);
				} else {
					emailClearIv.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		loginIdClearIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires this field's watcher, which hides the icon again.
				loginIdExt.setText("");
			}
		});
		emailClearIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailExt.setText("");
			}
		});
	}
	
	/**
	 * 
	 * @function:提交处理器
	 */
	private class SubmitHandler extends Handler { 
	     
		/**
		 * Only the codes 0 and 1 sent by the worker are handled; any other what value is ignored.
		 */
		public void handleMessage(Message msg) {
			String message = (String)msg.obj;
		    switch(msg.what) {
		        case 0:
		        	UIHelper.ToastMessage(getBaseContext(), message);
		        	//获取密码成功后跳转到登录界面
		        	Intent intent = new Intent();
					intent.setClass(GetPasswdActivity.this, LoginActivity.class);
					startActivity(intent);
					// Finishing takes this screen off the back stack, so pressing Back on the
					// login screen does not return here.
					GetPasswdActivity.this.finish();
		            break;
		        case 1:
		        	// Focus goes back to the account field so the user can correct the input and
		        	// resubmit.
		        	submitBtn.setEnabled(true);
		        	loginIdExt.requestFocus();
		        	UIHelper.ToastMessage(getBaseContext(), message);
		        	break;
		    }
		}
	}
}
