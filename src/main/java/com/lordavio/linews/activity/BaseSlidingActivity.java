package com.lordavio.linews.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lordavio.linews.AppManager;
import com.lordavio.view.slidingmenu.SlidingMenu;

/**
 * Activity base with a sliding menu: the content view set with setContentView sits above a left
 * menu (setBehindContentView, or getSlidingMenu().setMenu) and a right one.
 */
public class BaseSlidingActivity extends SherlockFragmentActivity {

	protected final String TAG = getClass().getSimpleName();

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the view is made here; it goes into the window with setContentView, so subclasses
		// can still request window features after this.
		slidingMenu = new SlidingMenu(this);
		// Registered here and removed in onDestroy, so AppExit reaches every open screen.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the layout_* attributes on the layout's root.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	/** The view becomes the sliding menu's content; the sliding menu fills the window. */
	@Override
	public void setContentView(View view, LayoutParams params) {
		// params is not used.
		slidingMenu.setContent(view);
		// Must call super; calling this class's own two-argument setContentView would recurse.
		super.setContentView(slidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** Sets the left menu. */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID, SlidingMenu.LEFT);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	/** BACK closes an open menu before anything else. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes BACK, so the activity is not closed while a menu is open.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and takes the activity off the AppManager stack.
		AppManager.getAppManager().finishActivity(this);
	}
}
