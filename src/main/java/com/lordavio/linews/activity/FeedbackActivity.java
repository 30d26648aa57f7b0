/*
 * Collects feedback text and a contact, then sends them with device details to the server. A
 * submit first checks that the trimmed text is non-empty and shows a cancelable progress dialog. A
 * background thread then builds a Feedback from the fields and the application's TerminalInfo and
 * calls submitFeedback. The result goes to a DataSubmitHandler on the UI thread, which closes the
 * dialog, shows a toast and clears the text on success. Pressing back asks for confirmation while
 * unsent text remains and no submit has succeeded.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Feedback;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.netstate.NetWorkUtil;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.StringUtils;

/**
 * 意见反馈的Activity
 */
public class FeedbackActivity extends BaseActivity {
    private Button submitBtn = null;//提交按钮
    private EditText feedbackContentEt = null;//反馈内容
    private EditText contactEt = null;//联系方式
    private ApiClientImpl apiClient = ApiClientImpl.getInstance();
    /**
     * Refers to the handler of the most recent submit; each click replaces it.
     */
    private DataSubmitHandler submitHandler = null;
    /**
     * Replaced on each submit; each handler keeps its own dialog reference, so an older reply
     * still closes the dialog it was made with.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Written by the submit thread and read by onBackPressed.
     */
    private boolean hasSuccessSubmit = false;//是否已经成功提交过意见反馈了
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
	    setContentView(R.layout.activity_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);  		  
	    TextView title = (TextView) findViewById(R.id.title_text);
	    title.setText("意见反馈");
	    title.getPaint().setFakeBoldText(true);
	    feedbackContentEt = (EditText) findViewById(R.id.feedbackContentEt);
	    contactEt = (EditText) findViewById(R.id.contactEt);
	    //设置联系方式的默认值
	    Account account = ((LiNewsAppMain) getApplication()).getAccount();
	    // The contact field is prefilled with the account's email unless the login id is "anonym";
	    // the user can still edit it.
	    if(!"anonym".equals(account.getLoginId())) {
	    	contactEt.setText(account.email);
	    }
	    
	    ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
	    gobackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	    submitBtn = (Button) findViewById(R.id.submitBtn);
	    submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean validateSuccess = validate();
				if(validateSuccess) {
					// The last two arguments make the dialog indeterminate and cancelable;
					// cancelling it does not stop the submit thread.
					progressDialog = ProgressDialog.show(FeedbackActivity.this, "", "反馈信息提交中...", true, true);
					// A new handler is made per submit, bound to that submit's dialog, and each
					// submit's thread replies through its own one. It is created on the UI thread,
					// so replies run there.
					final DataSubmitHandler handler = submitHandler = new DataSubmitHandler(FeedbackActivity.this, progressDialog, feedbackContentEt);
					// The network call runs off the main thread. Its result comes back only
					// through that handler as code 0 (success) or 1 (failure).
					new Thread(new Runnable() {
						@Override
						public void run() {
							Feedback feedbackInfo = new Feedback();
							feedbackInfo.setContent(feedbackContentEt.getText().toString().trim());
							feedbackInfo.setContact(contactEt.getText().toString().trim());
							String submitIp = NetWorkUtil.getIpAddress(getBaseContext());
							feedbackInfo.setSubmitIp(submitIp);
							TerminalInfo terminalInfo = ((LiNewsAppMain) getApplication()).getTerminalInfo();
							feedbackInfo.setClientVersion(terminalInfo.getAppVersion());
							feedbackInfo.setOsVersion(terminalInfo.getVersion());
							// Resolution is sent as width and height joined by "*", for example
							// 1080*1920.
							feedbackInfo.setResolution(terminalInfo.getScreenWidth() + "*" + terminalInfo.getScreenHeight());
							feedbackInfo.setClientOs(terminalInfo.getClientOs());
							feedbackInfo.setMobilephoneModel(terminalInfo.getModel());
							
							CommonResponse response = apiClient.submitFeedback(feedbackInfo);
							Message msg = null;
							if(response.getSuccess()) {
								msg = handler.obtainMessage(0);
								msg.obj = "反馈信息提交成功！谢谢您的宝贵建议。";
								// A failure resets the flag, so after a failed retry, back warns
								// again even if an earlier submit succeeded.
								hasSuccessSubmit = true;
							} else {
								msg = handler.obtainMessage(1);
								msg.obj = "反馈信息提交失败！请稍后重试。";
								hasSuccessSubmit = false;
							}
							// Delivers the message to the handler's UI-thread queue, where
							// handleMessage runs.
							msg.sendToTarget();
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * 简单的验证
	 */
	private boolean validate() {
		boolean isValidate = true;
		// The text is trimmed as the submit trims it, so whitespace-only content is rejected.
		if (StringUtils.isNullOrEmpty(feedbackContentEt.getText().toString().trim())) {
			UIHelper.ToastMessage(getBaseContext(), "请输入反馈内容！");
			feedbackContentEt.requestFocus();
			isValidate = false;
		}
		
		return isValidate;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		String feedBackContent = feedbackContentEt.getText().toString().trim();
		// The dialog appears only when the trimmed text is non-blank and no submit has succeeded;
		// after a success, back leaves at once even if new text was typed.
		if(StringUtils.isNotBlank(feedBackContent) && !hasSuccessSubmit) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this, R.style.Dialog)
			.setMessage("反馈信息还未提交，您确定要返回吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goBack();		
				}
			})
			.setNegativeButton("取消", null);
			builder.show();
		} else {
			goBack();
		}
	}
	
	/**
	 * 返回
	 */
	private void goBack() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * 数据提交的Handler
	 */
    private static class DataSubmitHandler extends Handler {
		private final Context context;
		private final ProgressDialog progressDialog;
		private final EditText feedbackContentEt;
		
		public DataSubmitHandler(Context context, ProgressDialog progressDialog, EditText feedbackContentEt) {
			this.context = context;
			this.progressDialog = progressDialog;
			this.feedbackContentEt = feedbackContentEt;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, so it closes for any message code, even
			// one that matches no case and shows no toast.
			progressDialog.dismiss();
	    	switch(msg.what) {
	    	case 0://提交成功
	    		//清空原有数据
	    		feedbackContentEt.setText("");
	    		UIHelper.ToastMessage(context, msg.obj.toString());
	    		break;
	    	case 1://提交失败
	    		UIHelper.ToastMessage(context, msg.obj.toString());
	    		break;
	    	}
	    }
	}
}
