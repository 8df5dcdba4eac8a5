package com.selnolix.tvbutlerforphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.selnolix.host.Host;
import com.selnolix.host.Start;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 launch and J2 first-run guide, from WelcomeActivity as Android starts the app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context app;

	@Before
	public void host() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MyApplication.multiService = null;
		new Host(RuntimeEnvironment.getApplication()).addTv("127.0.0.1",
				Host.tvFolder(tmp.getRoot(), "客厅电视", "mst6a918", "tvuser"));
	}

	private Activity launch() throws Exception {
		return Start.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageOpensTheMainScreen() throws Exception {
		Activity guide = launch();
		assertTrue(guide instanceof Help_GuideActivity);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(4);
		Start.idle(java.time.Duration.ofMillis(100));
		Start.findButton(guide.getWindow().getDecorView()).performClick();
		assertTrue(Start.next(guide) instanceof MainActivity);
		assertFalse(app.getSharedPreferences("isFirst", 0).getBoolean("isFirst", true));
		assertTrue(launch() instanceof MainActivity);
	}

	@Test
	public void laterRunReconnectsToTheSavedTv() throws Exception {
		app.getSharedPreferences("isFirst", 0).edit().putBoolean("isFirst", false).commit();
		app.getSharedPreferences("connIP", 0).edit().putString("connect_ip", "127.0.0.1")
				.putString("connect_name", "客厅电视").commit();
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertTrue("bound", MyApplication.multiService != null);
		assertTrue(MyApplication.multiService.isDevConnect());
		for (int i = 0; i < 200 && ((MyApplication) app).mTvModel.isEmpty(); i++) {
			Start.idle(java.time.Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertEquals("客厅电视", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}
}
