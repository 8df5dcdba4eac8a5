package com.selnolix.tvbutlerforphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.host.Start;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3-J7: find, connect, the TV's info, losing it, disconnecting, and About. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends HostTest {

	@Test
	public void findAndConnectShowsTheTvAndItsInfo() throws Exception {
		MainActivity main = launch();
		click(main, R.id.connect_tv);
		Activity devices = Start.next(main);
		ListView list = devices.findViewById(R.id.list_device);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The login name and the model arrive asynchronously after the connection. Waiting on both
		// makes sure the info line and the memory field are filled before anything is checked.
		waitFor(() -> app.mLoginName.length() > 0 && app.mTvModel.length() > 0);
		assertEquals("与卧室电视连接成功", toast());
		assertEquals("卧室电视", text(main, R.id.tv_name));
		// The info line starts with the IP, then the app count. This TV's folder holds no apps, so
		// the count reads 0.
		assertTrue(text(main, R.id.tv_ip).startsWith("127.0.0.2  0 款应用  "));
		assertTrue(app.mMemery.endsWith(" kB"));
		assertEquals("li", app.mLoginName);
		// The connected IP is saved under connIP/connect_ip, which is what a later launch reads to
		// reconnect.
		assertEquals("127.0.0.2", app.getSharedPreferences("connIP", 0).getString("connect_ip", ""));
	}

	@Test
	public void noTvFoundAsksForTheWifiSettings() throws Exception {
		// The new host has no TVs added, so the search finds nothing. The field is reassigned so
		// that HostTest's @After stops this host rather than the stopped one.
		host.stop();
		host = new com.selnolix.host.Host(app);
		MainActivity main = launch();
		click(main, R.id.connect_tv);
		Activity setNet = Start.next(main);
		assertTrue(setNet instanceof SetNetActivity);
		// Confirming the dialog that SetNetActivity shows must start the system Wi-Fi settings for
		// a result.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(setNet).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void unsupportedPlatformDisconnects() throws Exception {
		// The third TV reports a platform string unlike those of the two default TVs, and the app
		// rejects that platform once connected.
		host.addTv("127.0.0.3", com.selnolix.host.Host.tvFolder(tmp.newFolder("tv3"), "旧电视", "mstar-other", ""));
		launch();
		MyApplication.multiService.openDevConnect("127.0.0.3", "旧电视");
		// waitFor gives up quietly after 500 tries, so it is the final isDevConnect assertion that
		// fails the test if the app stays connected.
		waitFor(() -> "当前电视平台不支持电视管家功能!".equals(toast()));
		waitFor(() -> "与旧电视断开连接".equals(toast()));
		assertFalse(MyApplication.multiService.isDevConnect());
	}

	@Test
	public void unknownTvFailsAndALostTvShowsAsGone() throws Exception {
		MainActivity main = launch();
		MyApplication.multiService.openDevConnect("127.0.0.9", "书房电视");
		waitFor(() -> toast() != null);
		assertEquals("与书房电视连接失败", toast());
		assertEquals(getString(R.string.connection_fails), text(main, R.id.tv_ip));
		connect("127.0.0.1");
		// lose drops tv1 while it is connected. The app must then toast the disconnect and reset
		// the name label.
		host.service.lose(tv1);
		waitFor(() -> "与客厅电视断开连接".equals(toast()));
		assertEquals("未连接电视", text(main, R.id.tv_name));
	}

	@Test
	public void disconnectFromTheMainScreen() throws Exception {
		MainActivity main = launch();
		connect("127.0.0.1");
		waitFor(() -> app.mTvModel.length() > 0);
		click(main, R.id.connect_tv);
		Activity close = Start.next(main);
		// With a TV connected, the same connect_tv button opens CloseConnectActivity instead of
		// DeviceActivity.
		assertTrue(close instanceof CloseConnectActivity);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("与客厅电视断开连接吗？", ((TextView) dialog.findViewById(R.id.close_text)).getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "未连接电视".equals(text(main, R.id.tv_name)));
		assertEquals("未连接电视", text(main, R.id.tv_name));
		assertFalse(MyApplication.multiService.isDevConnect());
	}

	@Test
	public void theMenusDisconnectWithNoTvLooksForOne() throws Exception {
		MainActivity main = launch();
		ListView menu = main.findViewById(R.id.slide_list_menu);
		// Menu row 2 is the disconnect entry. With no TV connected, it opens DeviceActivity to
		// search for one.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertTrue(Start.next(main) instanceof DeviceActivity);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		MainActivity main = launch();
		ListView menu = main.findViewById(R.id.slide_list_menu);
		// Row 3 opens About, whose dialog shows the version text after the label and two tabs.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		Start.next(main);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("当前版本:\t\t1.0 1", ((TextView) dialog.findViewById(R.id.verion)).getText().toString());
		// The dialog must be wider than three quarters of the main window. For example, a
		// 480-pixel window needs the dialog to be more than 360 pixels wide.
		assertTrue(dialog.getWindow().getDecorView().getWidth() > main.getWindow().getDecorView().getWidth() * 3 / 4);
	}

	/**
	 * Resolves strings through the application, so expected texts follow the active resources.
	 */
	private String getString(int id) {
		return app.getString(id);
	}
}
