/*
 * Covers the path from WelcomeActivity onward: the guide on a first run, the installer when the
 * service package is missing, the main screen's side menu, and reconnecting on a later run. Each
 * test builds WelcomeActivity with Robolectric and follows the activities it starts through
 * Start.next, then checks stored preferences and views. The side-menu test renders the decor view
 * into a bitmap between idles, so the menu's scroll runs to its end before the scroll position is
 * read.
 */
package com.selnolix.tvbutlerforphone.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolix.host.Start;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1 launch and J2 first-run guide, from WelcomeActivity as Android starts the app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends HostTest {

	@Test
	public void firstRunShowsTheGuideWhoseLastPageOpensTheMainScreen() throws Exception {
		// The isFirst preference is not set here, unlike in launch, so WelcomeActivity goes to the
		// guide.
		Activity guide = Start.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertTrue(guide instanceof Help_GuideActivity);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(4);
		Start.idle(Duration.ofMillis(100));
		android.graphics.Rect button = new android.graphics.Rect(), dots = new android.graphics.Rect();
		Start.findButton(guide.getWindow().getDecorView()).getGlobalVisibleRect(button);
		guide.findViewById(R.id.viewGroup).getGlobalVisibleRect(dots);
		// The page dots must sit wholly above the button, with no overlap.
		assertTrue(dots.bottom <= button.top);
		Start.findButton(guide.getWindow().getDecorView()).performClick();
		assertTrue(Start.next(guide) instanceof MainActivity);
		// Finishing the guide stores isFirst as false, so the next welcome goes straight to
		// MainActivity.
		assertFalse(app.getSharedPreferences("isFirst", 0).getBoolean("isFirst", true));
		assertTrue(Start.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()) instanceof MainActivity);
	}

	@Test
	public void launchWithoutTheServiceOpensTheInstallerOnTheBundledApk() throws Exception {
		// With the package removed, WelcomeActivity copies the bundled APK into the files folder
		// and starts the installer on that copy.
		shadowOf(app.getPackageManager()).removePackage("com.selnolix.service");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent[] started = new Intent[1];
		// The intent is kept in a one-slot array because a lambda can only assign into an
		// effectively final holder.
		waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		File apk = new File(started[0].getData().getPath());
		assertEquals(new File(app.getFilesDir(), "MultiScreenService.apk"), apk);
		// The copy must match the asset byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/MultiScreenService.apk")),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aTapOnTheContentClosesTheSideMenu() throws Exception {
		MainActivity main = launch();
		MenuHorizontalScrollView menu = main.findViewById(R.id.myScrollView);
		click(main, R.id.slide_menu_icon);
		settle(main);
		// menuOut is static, and a scrollX of 0 means the menu is fully shown.
		assertTrue(MenuHorizontalScrollView.menuOut);
		assertEquals(0, menu.getScrollX());
		// A tap on the content at x=300 closes the menu, which scrolls over by the menu list's
		// width.
		tap(main, 300, 300);
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertEquals(main.findViewById(R.id.slide_list_menu).getWidth(), menu.getScrollX());
		// A tap at x=5, near the left edge, opens the menu again.
		tap(main, 5, 300);
		assertTrue(MenuHorizontalScrollView.menuOut);
	}

	private static void tap(Activity activity, float x, float y) {
		View root = activity.getWindow().getDecorView();
		// Events go to the decor view so the normal dispatch reaches the scroll view's own touch
		// handling.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(activity);
	}

	/** Draws frames, as the screen does, until the menu's scroll has ended. */
	private static void settle(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the view must already be laid out with a
		// nonzero width and height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Fifty rounds of a 20 ms idle and a draw give about one second of frames.
		for (int i = 0; i < 50; i++) {
			Start.idle(Duration.ofMillis(20));
			root.draw(canvas);
		}
	}

	@Test
	public void laterRunReconnectsToTheSavedTv() throws Exception {
		// A saved IP and name make the launch reconnect to that TV on its own.
		app.getSharedPreferences("connIP", 0).edit().putString("connect_ip", "127.0.0.1")
				.putString("connect_name", "客厅电视").commit();
		MainActivity main = launch();
		// The service is already connected when launch returns; only the TV's info still has to be
		// awaited.
		assertTrue(MyApplication.multiService.isDevConnect());
		waitFor(() -> app.mTvModel.length() > 0);
		assertEquals("客厅电视", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}
}
