/*
 * Checks that one STATE_ACTION broadcast carrying a TV reply is handed to every screen handler the
 * application holds for it. A single main-looper Handler records each message's what and is set as
 * several of MyApplication's handler fields, so each delivery adds one entry.
 */
package com.selnolix.tvbutlerforphone.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.ProtocolTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A TV reply that two screens wait for reaches both. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest extends HostTest {

	@Test
	public void installResultAndProgressReachEveryRegisteredScreen() throws Exception {
		launch();
		connect("127.0.0.1");
		final List<Integer> got = new ArrayList<Integer>();
		Handler screen = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		// mIsDetail is set together with mDetailHandler, so the detail screen receives replies
		// too.
		app.mIsDetail = true;
		app.mDetailHandler = screen;
		app.mTvApkInstallHandler = screen;
		// Packet 20492 for com.demo.app1 with value 1 should reach both the detail and install
		// handlers, each as what 20.
		app.receiver.onReceive(app, new Intent(MyApplication.STATE_ACTION).putExtra("state_ack",
				ProtocolTest.packet(20492, "com.demo.app1", 1)));
		// Swapping the install handler for the update handler routes packet 20493 to the detail
		// and update handlers, each as what 22.
		app.mTvApkInstallHandler = null;
		app.mTvApkUpdateHandler = screen;
		app.receiver.onReceive(app, new Intent(MyApplication.STATE_ACTION).putExtra("state_ack",
				ProtocolTest.packet(20493, "com.demo.app1", 50)));
		// Messages are posted to the main looper, so waitFor idles it until all four have arrived.
		waitFor(() -> got.size() == 4);
		assertEquals(List.of(20, 20, 22, 22), got);
	}
}
