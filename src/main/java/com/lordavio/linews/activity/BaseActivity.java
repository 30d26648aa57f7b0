/*
 * Base activity for the app's screens. On creation it registers itself with AppManager, installs
 * CrashHandler as the default uncaught-exception handler and applies night mode; on resume it
 * applies night mode again, and on destroy it removes the overlay and has AppManager finish it.
 * Night mode is a full-window translucent TextView added straight to the WindowManager, flagged
 * not focusable and not touchable, so it dims the content without taking input.
 */
package com.lordavio.linews.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.exception.CrashHandler;
import com.lordavio.linews.AppManager;
import com.lordavio.linews.R;

/**
 * 用户的Activity基类.
 * 
 */
public class BaseActivity extends AbstractActivity {
	
	/**
	 * Uses the runtime class name, so each subclass gets its own tag.
	 */
	protected final String TAG = getClass().getSimpleName();
	
	protected WindowManager mWindowManager;
	
	/**
	 * Night-mode overlay; stays null until night mode is first switched on, then is kept so it can
	 * be replaced or removed.
	 */
	protected TextView nightModelTv = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		AppManager.getAppManager().addActivity(this);
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        // 设置应用的夜间模式
        setNightModel();
	}

	/**
	 * 设置应用的夜间模式。
	 */
	public void setNightModel() {
		Config preferenceConfig = PreferenceConfig
				.getPreferenceConfig(getApplication());
		preferenceConfig.loadConfig();
		// Defaults to false, so no overlay is added when the preference was never set.
		boolean isNightModel = preferenceConfig.getBoolean("pref_night_model",
				false);
		if (isNightModel) {
			// 在窗口上覆盖一层半透明的遮罩
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			// With BOTTOM gravity, y is an offset of 10 pixels up from the window's bottom edge.
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.y = 10;
			
			// onCreate and onResume both call this method, so the old overlay must be removed
			// first; without this step each resume would stack another dimming layer.
			if (nightModelTv != null) {
				mWindowManager.removeViewImmediate(nightModelTv);
			}
			nightModelTv = new TextView(this);
			// ARGB black with alpha 0x99 (153 of 255), about 60% opaque.
			nightModelTv.setBackgroundColor(0x99000000);
			mWindowManager.addView(nightModelTv, layoutParams);
		} else {
			if (nightModelTv != null) {
				// When night mode is off the overlay is kept but made fully transparent, so
				// onDestroy still finds and removes it.
				nightModelTv.setBackgroundColor(0x00000000);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Runs before the rest of resume, so a night-mode change made on another screen shows as
		// soon as this one returns.
		setNightModel();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (nightModelTv != null) {
			// The overlay was added to the WindowManager directly, not to the layout, so it has to
			// be removed here by hand.
			mWindowManager.removeView(nightModelTv);
		}
		AppManager.getAppManager().finishActivity(this);
	}
}
