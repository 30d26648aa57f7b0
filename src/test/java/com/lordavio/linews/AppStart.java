package com.lordavio.linews;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordavio.linews.activity.MainActivity;

/**
 * The start: runs the app under Robolectric against the replacement server from stubs/, from the
 * manifest's launcher activity through its startup to the main screen, and prints what each
 * screen shows. Run it with the README's start command.
 */
public class AppStart {

	public static void main(String[] args) {
		// Set before JUnitCore runs, because Robolectric reads it when it starts.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Runs the one method through the Robolectric runner, so main gets the same setup as the
		// tests.
		Result result = new JUnitCore().run(Request.method(Run.class, "run"));
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		// Exits 0 only when the run passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The phone, as Robolectric runs it. */
	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() {
			System.out.println("Server: " + AppRun.server());
			Activity screen = AppRun.launch();
			print(screen);
			screen = AppRun.next("the screen after the splash");
			// A first start shows the guide before the main screen.
			if (!(screen instanceof MainActivity)) {
				print(screen);
				// The guide: a person pages to its last page and taps the start button.
				ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				((Button) screen.findViewById(R.id.startBtn)).performClick();
				screen = AppRun.next("the main screen");
			}
			// Gives the main screen's loads 3 seconds before its texts are printed.
			AppRun.idle(3000);
			print(screen);
		}

		private static void print(Activity screen) {
			AppRun.idle(500);
			System.out.println("== " + screen.getClass().getSimpleName() + " ==");
			System.out.print(AppRun.screen(screen));
		}
	}
}
