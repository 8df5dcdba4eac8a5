package com.selnolix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.ui.Help_GuideActivity;
import com.selnolix.tvbutlerforphone.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the stand-ins, registers the service and launches WelcomeActivity as
 * Android would. It lets the splash's 2 s pass and follows the started activities; on a first run
 * it pages through the guide like its user. It writes a PNG of each screen under target/ and prints
 * the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host host = new Host(RuntimeEnvironment.getApplication());
		host.addTv("127.0.0.1", Host.tvFolder(new File("target/host/tv1"), "客厅电视", "mst6a918", "zhang"));
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		while (activity != null) {
			Activity next = next(activity);
			if (next == null)
				break;
			activity = next;
			show(activity);
			if (activity instanceof Help_GuideActivity) {
				android.support.v4.view.ViewPager pager = activity.findViewById(com.selnolix.tvbutlerforphone.R.id.guidePages);
				pager.setCurrentItem(4);
				idle(Duration.ofMillis(500));
				findButton(activity.getWindow().getDecorView()).performClick();
			}
		}
	}

	/** Runs the main thread until the activity starts another, or 5 s pass. */
	public static Activity next(Activity from) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle(Duration.ofMillis(10));
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				Activity next = Robolectric.buildActivity(cls, intent).setup().get();
				idle(Duration.ofMillis(500));
				return next;
			}
			Thread.sleep(10);
		}
		return null;
	}

	public static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	public static View findButton(View v) {
		if (v instanceof android.widget.Button)
			return v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View b = findButton(((ViewGroup) v).getChildAt(i));
				if (b != null && b.isShown())
					return b;
			}
		return null;
	}

	static void show(Activity activity) throws Exception {
		// Lets the screen's background loads (lists, images) arrive.
		for (int j = 0; j < 50; j++) {
			idle(Duration.ofMillis(10));
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
		printTexts(root);
	}

	static void printTexts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
