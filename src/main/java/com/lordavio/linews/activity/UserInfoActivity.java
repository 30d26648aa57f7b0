/*
 * Shows the logged-in account's details and avatar, links to the edit screens, changes the avatar,
 * and logs out. The account is looked up by the login id stored in preferences, in onCreate and
 * again in onResume, and initView rebuilds both tables from it. An avatar change is a chain of
 * activity results. The avatar click opens a gallery or camera chooser, onActivityResult sends
 * that image to cropHeadImage, and the crop result is written by saveCropHeadImage to
 * filePath/headImageUUIDName. startTransforPhoto then posts that file, and UploadRequestCallBack
 * stores the returned account and shows the new image.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.AccountDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.log.LogUtil;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.FileUtils;
import com.lordavio.utils.ImageUtils;
import com.lordavio.utils.StringUtils;
import com.lordavio.view.RoundedImageView;
import com.lordavio.view.tableview.model.BasicItem;
import com.lordavio.view.tableview.widget.UITableView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class UserInfoActivity extends BaseActivity {
	private UITableView tableView = null;
	private UITableView tableViewEdit = null;
	private RoundedImageView avatarIv  = null;
	/**
	 * Directory for avatar images, set in onCreate from the app's avatar cache path and always
	 * joined with headImageUUIDName.
	 */
	private String filePath = null;
	private BitmapUtils bitmapUtils = null;
	private Button logoutBtn = null;
	
	/**
	 * The three request codes let onActivityResult tell a gallery pick, a camera shot and a crop
	 * result apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * UUID with its hyphens removed plus ".png", made once per activity instance. The camera
	 * output, the saved crop and the upload all use this one name, so a second avatar change in
	 * the same instance overwrites the first file.
	 */
	private String headImageUUIDName = UUID.randomUUID().toString().replace("-", "") + ".png";
	private Config preferenceConfig = null;
	private Account account = null;
	/**
	 * Item order matters: the chooser's switch treats index 0 as gallery and 1 as camera.
	 */
	private static final String[] SHOW_PICTURE_ACTION_ITEMS = { "选择本地图片", "拍照" };
	
	/** 上传进度条 */
	private ProgressBar downloadPb = null;
	/** 上传进度 */
	private TextView progressTv = null;
	private AlertDialog alertDialog;
	/**
	 * Set by startTransforPhoto. The dialog's cancel listener calls stop on it only while
	 * isUploading is true.
	 */
	private HttpHandler<?> handler;
	private boolean isUploading = false;//true: 上传中; false: 上传结束
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and setFeatureInt for the
		// custom title after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("我的信息");
		title.getPaint().setFakeBoldText(true);
		
		filePath = LiNewsAppMain.DEFAULT_AVATAR_IMG_CACHE_PATH;
		
		// Loads the remote avatar URL, caching under the image cache path, with a placeholder
		// while loading or on failure. RGB_565 and the 200x200 cap keep the decoded bitmap small.
		bitmapUtils = new BitmapUtils(this, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(200, 200);
		
		avatarIv = (RoundedImageView) findViewById(R.id.avatarIv);
		avatarIv.setOnClickListener(new AvatarIvClickListener());
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(new LogoutBtnClickListener());
		
		
		//返回
		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivity.this.onBackPressed();
			}
		});
		
		preferenceConfig = PreferenceConfig.getPreferenceConfig(this.getApplication());
		preferenceConfig.loadConfig();
		
		// Reads the account whose login id is saved in preferences, with "" as the default when
		// none is stored.
		AccountDao accountDao = new AccountDao(DbUtils.create(getApplicationContext(), LiNewsAppMain.APP_NAME));
		String loginId = preferenceConfig.getString("pref_loinId", "");
		account= accountDao.getByLoginId(loginId);
		
		// The config object stays in the field and is reopened later by logout and onResume.
		preferenceConfig.close();
		
		// Runs last because initView needs account to be set.
		initView();
	}
	
	
	private void initView() {
		tableView = (UITableView) findViewById(R.id.tableView);
		tableViewEdit = (UITableView) findViewById(R.id.tableViewEdit);
		// Clearing first matters because onResume calls initView again after onCreate, which would
		// otherwise add duplicate rows.
		tableView.clear();
		tableViewEdit.clear();
		tableView.addBasicItem(new BasicItem("账号", account.loginId, false)); 
		tableView.addBasicItem(new BasicItem("昵称", account.name, false));
		tableView.addBasicItem(new BasicItem("手机号", account.mobilephone, false));
		tableView.addBasicItem(new BasicItem("电子邮件", account.email, false));
		
		// Click indexes follow the order rows are added below: 0 edit info, 1 change password, 2
		// account binding.
		tableViewEdit.setClickListener(new CustomClickListener());
		tableViewEdit.addBasicItem(R.drawable.updateinfo_indicatro,"修改信息","");
		tableViewEdit.addBasicItem(R.drawable.updatepwd_indicatro,"修改密码","");
		tableViewEdit.addBasicItem(R.drawable.accountbind_indicatro,"账号绑定","");
		 
		tableView.setClickListener(new ImageClickListener());//新建一个监听事件
		tableView.commit();
		tableViewEdit.commit();
		
		// With a blank headImg nothing is loaded and the view keeps the image from its layout.
		if(StringUtils.isNotBlank(account.headImg)) {
			bitmapUtils.display(avatarIv, account.headImg);
		}
	}
	
	
	
	/**
	 * 为tableViewEdit添加点击操作
	 */
	private class CustomClickListener implements UITableView.ClickListener{
		@Override
		public void onClick(int index) {
			switch (index) {
				case 0://修改信息
					Intent intent = new Intent(UserInfoActivity.this, UpdateUserInfoActivity.class);
					startActivity(intent);
					break;
					
				case 1://修改密码
					Intent passwordIntent = new Intent(UserInfoActivity.this, ChangePasswordActivity.class);
					startActivity(passwordIntent);
					break;
				case 2:// 账号绑定
					Intent bindIntent = new Intent(UserInfoActivity.this, MyAccountActivity.class);
					startActivity(bindIntent);
					break;
			}
		}
	} 
	
	 
	/*
	 *点击头像事件
	 * 
	 */
	private class AvatarIvClickListener implements View.OnClickListener {
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this, R.style.Dialog);
			builder.setTitle("设置头像").setItems(SHOW_PICTURE_ACTION_ITEMS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*");
						intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
						break;
					case 1:
						// Without external storage no EXTRA_OUTPUT is set, and onActivityResult
						// then shows a toast instead of cropping.
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 判断存储卡是否可以用，可用进行存储
						if (FileUtils.externalStorageExists()) {
							File file = new File(filePath);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file, headImageUUIDName)));
						}
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
						break;
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
	
	
	
	
	/**
	 * 处理回调结果
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Any result other than cancelled goes on, so a cancelled pick, shot or crop changes
		// nothing.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					cropHeadImage(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					// The camera wrote its photo to the same path given in EXTRA_OUTPUT, so that
					// file is cropped.
					if (FileUtils.externalStorageExists()) {
						File file = new File(filePath, headImageUUIDName);
						cropHeadImage(Uri.fromFile(file));
					} else {
						Toast.makeText(this, "未找到存储卡,无法存储照片！", Toast.LENGTH_LONG).show();
					}
				break;
				case RESULT_REQUEST_CODE:
					// The crop returns its bitmap in the result intent, so it must be saved to
					// disk before the upload, which reads the file.
					if (data != null) {
						// 保存裁截后的图片
						saveCropHeadImage(data);
						// 上传图片
						startTransforPhoto();
					}
				break;
			}
		}
		// Passed to the superclass after handling, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showProgressDialog() {
		View layout = getLayoutInflater().inflate(R.layout.download_dialog, null);
		TerminalInfo terminalInfo = ((LiNewsAppMain) getApplication())
				.getTerminalInfo();
		// Minimum width is 90% of the screen. For example, a width of 1080 gives 972.
		layout.setMinimumWidth(Double.valueOf(
				terminalInfo.getScreenWidth() * 0.9).intValue());

		downloadPb = (ProgressBar) layout.findViewById(R.id.downloadPb);
		progressTv = (TextView) layout.findViewById(R.id.progressTv);
		

		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				UserInfoActivity.this, R.style.Dialog)).create();
		alertDialog.setTitle("头像更新");
		alertDialog.setView(layout);
		// A cancel only stops the request while it is in flight; the callbacks clear isUploading
		// when it finishes.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (isUploading) {
					handler.stop();
				}
			}
		});
		alertDialog.show();
	}
	
	/**
	 * 开始上传头像
	 */
	private void startTransforPhoto() {
		showProgressDialog();
		UploadRequestCallBack requestCallBack = new UploadRequestCallBack();
		// Uses a 6000-millisecond connection timeout.
		HttpUtils httpUtils = new HttpUtils(6000);
		RequestParams params = new RequestParams();
		// The login id goes in the query string and the image goes as the multipart body part
		// "file".
		params.addQueryStringParameter("loginId", account.loginId);
		params.addBodyParameter("file", new File(this.filePath + File.separator + headImageUUIDName));
		handler = httpUtils.send(HttpRequest.HttpMethod.POST, ApiClientImpl.HEAD_IMG_UPLOAD_URL, params, requestCallBack);
		// The flag is set after send returns; the callbacks run later and clear it again.
		isUploading = true;
	}
	
	
	private class UploadRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			UIHelper.ToastMessage(UserInfoActivity.this, "开始上传...");
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
				downloadPb.setMax(Long.valueOf(total).intValue());
				downloadPb.setProgress(Long.valueOf(current).intValue());
				final int percent = Long.valueOf(current * 100 / total).intValue();
				LogUtil.d(TAG, percent + "%");
				progressTv.setText(percent + "%");
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			// Cleared so a later cancel does not try to stop a finished request.
			isUploading = false;
			alertDialog.dismiss();
			UIHelper.ToastMessage(UserInfoActivity.this, "头像更新失败，请重试！");
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			isUploading = false;
			alertDialog.dismiss();
			LogUtil.d(TAG, responseInfo.result);
			// The server's reply says success or not. On success its data string is an account,
			// which is saved locally and set on the application.
			CommonResponse commonResponse = JSON.parseObject(responseInfo.result, CommonResponse.class);
			if (commonResponse.getSuccess()) {
				UIHelper.ToastMessage(UserInfoActivity.this, commonResponse.getMessage());
				Account account = JSONArray.parseObject(commonResponse.getDataString(), Account.class);
				AccountDao accountDao = new AccountDao(DbUtils.create(getApplicationContext(), LiNewsAppMain.APP_NAME));
				accountDao.save(account);
				((LiNewsAppMain) getApplication()).setAccount(account);
				
				// Shows the uploaded local file directly instead of loading the new avatar from
				// the server.
				Bitmap bitmap = ImageUtils.getBitmapByPath(filePath + File.separator + headImageUUIDName);
				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
				avatarIv.setImageDrawable(drawable);
				avatarIv.invalidate();
			} else {
				UIHelper.ToastMessage(UserInfoActivity.this, commonResponse.getMessage());
				// On a refused upload the view goes back to the account held by the application:
				// its server avatar, or the default icon when it has none.
				Account account = ((LiNewsAppMain) getApplication()).getAccount();
				if (StringUtils.isNotBlank(account.headImg)) {
					bitmapUtils.display(avatarIv, account.headImg);
				} else {
					avatarIv.setImageResource(R.drawable.default_user_man_icon);
				}
			}
		}
	}
	
	
	
	/*
	 * 保存裁剪的头像
	 */
	private void saveCropHeadImage(Intent data) {
		// When the result has no extras, nothing is written.
		Bundle extras = data.getExtras();
		if (extras != null) {
			String path = filePath + File.separator + headImageUUIDName;
			Bitmap photo = extras.getParcelable("data");
			File file = new File(path);
			try {
				// Missing parent directories are created before the stream opens.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}
				BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
				// PNG is lossless, so the quality value 100 has no effect.
				photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/* * 裁剪图片  */
	public void cropHeadImage(Uri uri) {
		// 剪切图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks for a 1:1 crop scaled to 320x320. Because return-data is true, the bitmap comes
		// back in the result's "data" extra rather than as a file.
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 定义图片大小
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * 点击退出登录
	 *
	 */
	private class LogoutBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears the saved password preferences, deletes the local account row and sets an
			// anonymous account on the application. It then opens login and finishes this screen
			// so back does not return to it.
			preferenceConfig.loadConfig();
			preferenceConfig.remove("pref_remember_passwd");
			preferenceConfig.remove("pref_passwd");
			preferenceConfig.remove("pref_passwd");
			preferenceConfig.close();
			
			AccountDao accountDao = new AccountDao(DbUtils.create(getApplicationContext(), LiNewsAppMain.APP_NAME));
			accountDao.deleteByLoginId(account.loginId);
			
			((LiNewsAppMain) getApplication()).setAccount(Account.anonym());
			Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	

	//返回本页时刷新信息显示
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding the view here shows edits made in UpdateUserInfoActivity when the user
		// returns, so the logged-in account is read again as onCreate does.
		preferenceConfig.loadConfig();
		account = new AccountDao(DbUtils.create(getApplicationContext(), LiNewsAppMain.APP_NAME)).getByLoginId(preferenceConfig.getString("pref_loinId", ""));
		preferenceConfig.close();
		initView();
	}
	
	
	/**
	 * 为信息列表添加点击事件
	 */
	private class ImageClickListener implements UITableView.ClickListener{
		
		@Override
		public void onClick(int index) {
			// Only the first row, the login id, responds, and only with a toast. Other rows are
			// ignored.
			switch (index) {
				case 0:
					Toast.makeText(UserInfoActivity.this, "头像修改", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}
	
	
	
	
}
