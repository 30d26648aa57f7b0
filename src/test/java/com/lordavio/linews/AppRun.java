package com.lordavio.linews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.config.PreferenceConfig;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.NewsServer;

/**
 * Runs the app under Robolectric as the phone does: the replacement server from stubs/, the
 * launcher activity, the activities it starts, and the main looper idled while the app's threads
 * work. Shared by the tests and the start class.
 */
public final class AppRun {

	private AppRun() {
	}

	/** Starts the replacement server once per JVM; ApiClientImpl reads its address from linews.server. */
	public static String server() {
		return NewsServer.ensureRunning();
	}

	/**
	 * Forgets the app's singletons, as a new process would: Robolectric keeps static fields from one
	 * test to the next, while each test gets a new application and new files.
	 */
	public static void reset() {
		// The server's address is set before the app's classes load, as ApiClientImpl reads it then.
		server();
		try {
			// Nulled so each singleton is built again with the new test's application.
			for (String[] field : new String[][] { { "com.lordavio.config.PreferenceConfig", "instance" },
					{ "com.lordavio.exception.CrashHandler", "instance" }, { "com.lordavio.linews.AppManager", "instance" },
					{ "com.lordavio.linews.remote.ApiClientImpl", "instance" },
					{ "com.lordavio.linews.dao.ReadInfoDao", "instance" },
					{ "com.lordavio.linews.dao.ContentFeachTimeDao", "instance" } }) {
				Field f = Class.forName(field[0]).getDeclaredField(field[1]);
				f.setAccessible(true);
				f.set(null, null);
			}
			// These are emptied in place; a value that is neither a Map nor a Collection fails
			// with ClassCastException.
			for (String[] field : new String[][] { { "com.lordavio.linews.dao.ReadInfoDao", "cache" },
					{ "com.lordavio.netstate.NetworkStateReceiver", "observers" } }) {
				Field f = Class.forName(field[0]).getDeclaredField(field[1]);
				f.setAccessible(true);
				Object value = f.get(null);
				if (value instanceof Map) {
					((Map<?, ?>) value).clear();
				} else {
					((Collection<?>) value).clear();
				}
			}
		} catch (ReflectiveOperationException e) {
			// A renamed class or field stops the test setup rather than leaving old state behind.
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper, moving its clock along with real time, until the condition holds. */
	public static void until(String what, BooleanSupplier condition) {
		// Fails after 20 seconds, checking between 20 ms steps.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(20);
		}
	}

	/** Lets the app run for the given time: its threads in real time, the main looper in step. */
	public static void idle(long millis) {
		// Moves the looper clock, sleeps so background threads work in real time, then runs what
		// they posted meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the manifest's launcher activity as the phone's launcher does. */
	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Reaches the main screen as a later start does: the first run is over, the launcher starts. */
	public static Activity main() {
		PreferenceConfig.getPreferenceConfig(RuntimeEnvironment.getApplication()).setBoolean("pref_first_run", false);
		launch();
		return next("the main screen");
	}

	/** The first view of the type in the tree, depth first, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Creates, starts and resumes the activity the intent names. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the app to start an activity and returns its intent. */
	public static Intent started(String what) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so each started activity is returned only
		// once.
		until(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the app to start an activity and starts it. */
	public static Activity next(String what) {
		return start(started(what));
	}

	/**
	 * Drags a finger over the list towards its start (pull down) or end (pull up) until it starts
	 * loading, and waits for the load to end.
	 */
	public static void pull(Activity screen, GPullToRefreshListView view, boolean fromStart) {
		ListView list = view.getRefreshableView();
		View row = list.getAdapter().getView(fromStart ? 0 : list.getCount() - 1, null, list);
		// The load is told from this label, the first child of the first or last row.
		TextView label = (TextView) ((ViewGroup) row).getChildAt(0);
		// Up to 40 drags, 300 ms apart, so about 12 seconds before it fails.
		for (int i = 0; i < 40 && !loading(label); i++) {
			if (i > 0) {
				idle(300);
			}
			drag(screen, view, fromStart ? 0.7f : -0.7f);
		}
		if (!loading(label)) {
			throw new AssertionError("the pull did not start a load");
		}
		until("the load", () -> !loading(label));
	}

	private static boolean loading(TextView label) {
		return label.getVisibility() == View.VISIBLE && label.getText().toString().startsWith("正在加载");
	}

	/** Drags a finger over the view by the share of its height given (down when positive). */
	private static void drag(Activity screen, View view, float share) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		// Starts at 10% or 90% of the height and moves 70%: down from 0.1 to 0.8, up from 0.9 to
		// 0.2.
		float from = at[1] + view.getHeight() * (share > 0 ? 0.1f : 0.9f);
		float to = from + view.getHeight() * share;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Twelve events 16 ms apart: DOWN, ten MOVEs reaching the end point, and UP at that
			// same point.
			MotionEvent event = MotionEvent.obtain(t, t + i * 16, action, x, from + (to - from) * Math.min(i, 10) / 10, 0);
			screen.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The texts the window shows, one per line. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden view's whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
