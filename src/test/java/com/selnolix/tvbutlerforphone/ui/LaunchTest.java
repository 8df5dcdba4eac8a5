package com.selnolix.tvbutlerforphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.selnolix.host.Start;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;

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
		Activity guide = Start.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertTrue(guide instanceof Help_GuideActivity);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(4);
		Start.idle(Duration.ofMillis(100));
		Start.findButton(guide.getWindow().getDecorView()).performClick();
		assertTrue(Start.next(guide) instanceof MainActivity);
		assertFalse(app.getSharedPreferences("isFirst", 0).getBoolean("isFirst", true));
		assertTrue(Start.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()) instanceof MainActivity);
	}

	@Test
	public void laterRunReconnectsToTheSavedTv() throws Exception {
		app.getSharedPreferences("connIP", 0).edit().putString("connect_ip", "127.0.0.1")
				.putString("connect_name", "客厅电视").commit();
		MainActivity main = launch();
		assertTrue(MyApplication.multiService.isDevConnect());
		waitFor(() -> app.mTvModel.length() > 0);
		assertEquals("客厅电视", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}
}
