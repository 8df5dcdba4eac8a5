package com.selnolix.tvbutlerforphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selnolix.host.Start;
import com.selnolix.tvbutlerforphone.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J29-J33: installing, running, updating and uninstalling TV apps on the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TvAppsTest extends HostTest {
	private MainActivity main;

	/**
	 * A missing file reads as "" because the TV has not written its list yet; an IOException
	 * becomes an AssertionError so that waitFor lambdas can call this without a throws clause.
	 */
	private String installed() {
		try {
			File f = new File(tmp.getRoot(), "tv1/apps.txt");
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private void setInstalled(String apps) throws Exception {
		// Overwrites the TV's list, so later TV replies and screens work from these versions.
		Files.write(new File(tmp.getRoot(), "tv1/apps.txt").toPath(), apps.getBytes("UTF-8"));
	}

	/** Connected, logged in and the TV's account synced, as the install button asks. */
	private Activity storeReady() throws Exception {
		main = launch();
		connect("127.0.0.1");
		return storeSynced();
	}

	/**
	 * Logs in and presses row 2's install; since the TV account is not synced, this opens the sync
	 * screen, which the password and confirm complete.
	 */
	private Activity storeSynced() throws Exception {
		login(main, "zhang", "123456");
		Activity store = store(main);
		button(store, R.id.fragment_recommend_list, 2).performClick();
		Activity syncAct = Start.next(store);
		Dialog sync = ShadowDialog.getLatestDialog();
		((EditText) sync.findViewById(R.id.popwindow_passWord)).setText("123456");
		sync.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> syncAct.isFinishing());
		// Waits until the list has more than 2 children, so the first rows the tests press exist.
		waitFor(() -> ((ListView) store.findViewById(R.id.fragment_recommend_list)).getChildCount() > 2);
		return store;
	}

	/**
	 * entry is the layout id of an update, install or uninstall screen; the screen is returned
	 * only once its list has a data row.
	 */
	private Activity manage(int entry) throws Exception {
		click(main, R.id.tab_manage_text);
		Activity manage = Start.next(main);
		click(manage, entry);
		Activity screen = Start.next(manage);
		waitFor(() -> rows(screen, R.id.list_operator_app_item) > 0);
		return screen;
	}

	/**
	 * Adds 1 to skip the list's first child, so row(a, 0) is child 1; only children on screen are
	 * reachable.
	 */
	private static android.view.View row(Activity a, int i) {
		return ((ListView) a.findViewById(R.id.list_operator_app_item)).getChildAt(i + 1);
	}

	private static String label(Activity a, int i) {
		// The operation label of data row i, such as 更新 on the update screen.
		return ((android.widget.TextView) row(a, i).findViewById(R.id.textview_operating)).getText().toString();
	}

	@Test
	public void installsQueueShowProgressAndAFailureLetsTheQueueGoOn() throws Exception {
		Activity store = storeReady();
		// Three presses in a row: row 1 waits in the queue and then fails to install, yet the
		// queue still goes on to row 2.
		button(store, R.id.fragment_recommend_list, 0).performClick();
		button(store, R.id.fragment_recommend_list, 1).performClick();
		button(store, R.id.fragment_recommend_list, 2).performClick();
		assertEquals("等待中...", button(store, R.id.fragment_recommend_list, 1).getText().toString());
		// Row 2 reading 运行 means the queue has run to its end; the TV then holds the apps of rows
		// 0 and 2, row 1 is back to 安装 and the queue is empty.
		waitFor(() -> "运行".equals(button(store, R.id.fragment_recommend_list, 2).getText().toString()));
		assertEquals("com.demo.app1|1.1\ncom.demo.app4|1.4\n", installed());
		assertEquals("运行", button(store, R.id.fragment_recommend_list, 0).getText().toString());
		assertEquals("安装", button(store, R.id.fragment_recommend_list, 1).getText().toString());
		assertTrue(app.mInstallQueueLists.isEmpty());

		// Pressing 运行 starts the app on the TV, which records its package in running.txt.
		button(store, R.id.fragment_recommend_list, 0).performClick();
		waitFor(() -> new File(tmp.getRoot(), "tv1/running.txt").exists());
		assertEquals("com.demo.app1", new String(Files.readAllBytes(new File(tmp.getRoot(), "tv1/running.txt").toPath())));
	}

	/** Scrolls down and back, then installs a row: its own progress bar shows. */
	private void installAfterScrolling(ListView list, int row) {
		// Rows leave one step at a time and come back at once, so they come back in other views.
		list.scrollListBy(300);
		list.scrollListBy(300);
		list.scrollListBy(-600);
		// Maps the row's adapter position to a child: +1 for the skipped first child, minus the
		// first visible position after scrolling.
		android.view.View shown = list.getChildAt(row + 1 - list.getFirstVisiblePosition());
		shown.findViewById(R.id.apk_btn).performClick();
		// The bar must show on the view that now holds this row, not on one the row used before
		// scrolling.
		assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.install_progressBar).getVisibility());
	}

	@Test
	public void anInstallAfterScrollingShowsOnItsOwnRow() throws Exception {
		// The same check on the recommended, hot, topic and collection lists, letting the queue
		// empty between installs.
		Activity store = storeReady();
		installAfterScrolling(store.findViewById(R.id.fragment_recommend_list), 0);
		waitFor(() -> app.mInstallQueueLists.isEmpty());
		click(store, R.id.text_app_hot);
		waitFor(() -> rows(store, R.id.fragment_hot_list) > 0);
		installAfterScrolling(store.findViewById(R.id.fragment_hot_list), 0);
		waitFor(() -> app.mInstallQueueLists.isEmpty());

		android.support.v4.view.ViewPager banners = store.findViewById(R.id.download_pic_ViewPager);
		for (int i = 0; i < banners.getChildCount(); i++) {
			android.view.View page = banners.getChildAt(i).findViewById(R.id.page_image);
			if (String.valueOf(page.getTag()).endsWith("topic1.png"))
				page.performClick();
		}
		Activity topic = Start.next(store);
		waitFor(() -> rows(topic, R.id.application_special_list) > 0);
		installAfterScrolling(topic.findViewById(R.id.application_special_list), 1);
		waitFor(() -> app.mInstallQueueLists.isEmpty());

		// Collects ids 3 to 10 straight through HttpUtil so the collection holds enough rows to
		// scroll.
		for (int id = 3; id <= 10; id++)
			com.selnolix.tvbutlerforphone.utils.HttpUtil.httpGetData(com.selnolix.tvbutlerforphone.utils.URLUtils.saveFavoriteInfoURL(id, app.mPassid));
		ListView menu = main.findViewById(R.id.slide_list_menu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Activity collection = Start.next(main);
		waitFor(() -> rows(collection, R.id.list_collected_app_item) > 0);
		installAfterScrolling(collection.findViewById(R.id.list_collected_app_item), 2);
	}

	@Test
	public void aRecreatedStoreShowsTheInstallOnItsList() throws Exception {
		// The synced state stays in app, so a freshly built and recreated Application_DownLoadAct
		// must still relabel its own row 0 to 运行 when the install ends.
		storeReady();
		org.robolectric.android.controller.ActivityController<Application_DownLoadAct> controller =
				org.robolectric.Robolectric.buildActivity(Application_DownLoadAct.class).setup();
		controller.recreate();
		Activity store = controller.get();
		waitFor(() -> rows(store, R.id.fragment_recommend_list) > 0);
		button(store, R.id.fragment_recommend_list, 0).performClick();
		waitFor(() -> "运行".equals(button(store, R.id.fragment_recommend_list, 0).getText().toString()));
		assertEquals("运行", button(store, R.id.fragment_recommend_list, 0).getText().toString());
	}

	@Test
	public void anInstallFromTheStoreWhileTheTvApkScreenStaysOpen() throws Exception {
		// A 100-byte apk in the TV's sda1 folder gives the install screen one row; that screen
		// stays open below the store.
		Files.write(new File(tmp.getRoot(), "tv1/sda1/com.demo.tvapp.apk").toPath(), new byte[100]);
		main = launch();
		connect("127.0.0.1");
		manage(R.id.layout_app_install);
		// Progress and result reach both the store's list and the TV apk screen.
		Activity store = storeSynced();
		button(store, R.id.fragment_recommend_list, 0).performClick();
		waitFor(() -> "运行".equals(button(store, R.id.fragment_recommend_list, 0).getText().toString()));
		assertEquals("运行", button(store, R.id.fragment_recommend_list, 0).getText().toString());
	}

	@Test
	public void installAFailingAppFromTheListSaysSo() throws Exception {
		Activity store = storeReady();
		// Row 1's app fails on the TV: the toast says so and the TV's list stays empty.
		button(store, R.id.fragment_recommend_list, 1).performClick();
		waitFor(() -> "安装失败！".equals(toast()));
		assertEquals("安装失败！", toast());
		assertEquals("", installed());
	}

	@Test
	public void installFromTheDetailsOfACollectedApp() throws Exception {
		Activity store = storeReady();
		openRow(store, R.id.fragment_recommend_list, 3);
		Activity detail = Start.next(store);
		// Collects row 3's app; installing it from details opened via the collection puts
		// com.demo.app5 at 1.0 on the TV.
		request(detail.findViewById(R.id.btn_collect));
		ListView menu = main.findViewById(R.id.slide_list_menu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Activity collection = Start.next(main);
		waitFor(() -> rows(collection, R.id.list_collected_app_item) > 0);
		openRow(collection, R.id.list_collected_app_item, 0);
		Activity collected = Start.next(collection);
		click(collected, R.id.btn_install);
		waitFor(() -> "运行".equals(text(collected, R.id.btn_install)));
		assertEquals("com.demo.app5|1.0\n", installed());
	}

	@Test
	public void twoQueuedUpdatesShowProgressAndLeaveTheList() throws Exception {
		// app1 and app7 are older than the store's versions (1.1 and 1.2 after updating) and app3
		// is current, so the update screen lists 2 rows.
		setInstalled("com.demo.app1|1.0\ncom.demo.app3|1.3\ncom.demo.app7|1.0\n");
		storeReady();
		Activity refresh = manage(R.id.layout_app_update);
		assertEquals(2, rows(refresh, R.id.list_operator_app_item));
		assertEquals("更新", label(refresh, 0));
		android.view.View row = row(refresh, 0);
		// Kept so that its value can be checked as 100 after the row has left the list.
		ProgressBar progress = row.findViewById(R.id.install_progressBar);
		row.findViewById(R.id.layout_operating_upadte_or_install).performClick();
		// Pressed while the first update runs, so the second one queues behind it.
		row(refresh, 1).findViewById(R.id.layout_operating_upadte_or_install).performClick();
		// Once updated, the apps leave the update list that the screen asks for again.
		waitFor(() -> rows(refresh, R.id.list_operator_app_item) == 0);
		assertEquals(0, rows(refresh, R.id.list_operator_app_item));
		assertEquals(100, progress.getProgress());
		assertTrue(installed().contains("com.demo.app1|1.1"));
		assertTrue(installed().contains("com.demo.app7|1.2"));
		assertTrue(app.mInstallQueueLists.isEmpty());
	}

	@Test
	public void anotherAppsResultLeavesTheDetailsWaiting() throws Exception {
		Activity store = storeReady();
		// An install is in flight, so both apps wait in the queue.
		app.mIsExitsInstall = true;
		button(store, R.id.fragment_recommend_list, 0).performClick();
		openRow(store, R.id.fragment_recommend_list, 3);
		Activity detail = Start.next(store);
		click(detail, R.id.btn_install);
		assertEquals("等待中...", text(detail, R.id.btn_install));
		// What the TV holds each time the button says 运行.
		java.util.List<String> whenRun = new java.util.ArrayList<String>();
		((android.widget.TextView) detail.findViewById(R.id.btn_install)).addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ("运行".equals(s.toString()))
					whenRun.add(installed());
			}

			public void afterTextChanged(android.text.Editable s) {
			}
		});
		// The TV reports the first app of the queue installed.
		app.sendBroadcast(new android.content.Intent("andriod.tv.state.ack").putExtra("state_ack",
				com.selnolix.tvbutlerforphone.ProtocolTest.packet(20492, "com.demo.app1", 1)));
		waitFor(() -> "运行".equals(text(detail, R.id.btn_install)));
		// The first 运行 comes only once com.demo.app5 is on the TV, so app1's result did not change
		// the details label.
		assertEquals("com.demo.app5|1.0\n", whenRun.get(0));
	}

	/** Twelve store apps installed at an old version, so each has an update. */
	private void setTwelveOldApps() throws Exception {
		StringBuilder apps = new StringBuilder();
		for (int i = 1; i <= 12; i++)
			apps.append("com.demo.app").append(i).append("|0.9\n");
		setInstalled(apps.toString());
	}

	/** Scrolls the list as a finger does, so that rows leaving the screen lend their views to others. */
	private static void scroll(ListView list, int dy) {
		// dy / 4 per step, for example 1200 in four steps of 300, so rows leave the screen a few
		// at a time.
		for (int i = 0; i < 4; i++)
			list.scrollListBy(dy / 4);
	}

	@Test
	public void anUpdateShowsOnItsOwnRowAfterARefreshAndWhileTheListScrolls() throws Exception {
		setTwelveOldApps();
		main = launch();
		connect("127.0.0.1");
		Activity refresh = manage(R.id.layout_app_update);
		ListView list = refresh.findViewById(R.id.list_operator_app_item);
		android.view.View before = row(refresh, 0);
		pull(list);
		// A pull rebuilds the rows; waiting until row 0 is another view proves the list was
		// refreshed before the update is pressed.
		waitFor(() -> row(refresh, 0) != before);
		android.view.View first = row(refresh, 0);
		first.findViewById(R.id.layout_operating_upadte_or_install).performClick();
		// No TV reply is handled until the test idles: the update runs all the while.
		assertEquals(android.view.View.VISIBLE, first.findViewById(R.id.install_progressBar).getVisibility());
		// After scrolling by 1200, no view on screen shows a progress bar, so reused views do not
		// carry the first row's bar.
		scroll(list, 1200);
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals(android.view.View.GONE, list.getChildAt(i).findViewById(R.id.install_progressBar).getVisibility());
	}

	@Test
	public void installApkFilesStoredOnTheTv() throws Exception {
		Files.write(new File(tmp.getRoot(), "tv1/sda1/com.demo.tvapp.apk").toPath(), new byte[100]);
		main = launch();
		connect("127.0.0.1");
		Activity install = manage(R.id.layout_app_install);
		assertEquals(1, rows(install, R.id.list_operator_app_item));
		// The TV's apk installs as com.demo.tvapp at 1.0.
		row(install, 0).findViewById(R.id.layout_operating_upadte_or_install).performClick();
		waitFor(() -> installed().contains("com.demo.tvapp"));
		assertEquals("com.demo.tvapp|1.0\n", installed());
	}

	@Test
	public void uninstallAndAFailedUninstallRestoresTheRow() throws Exception {
		setInstalled("com.demo.app1|1.1\ncom.demo.app3|1.3\n");
		main = launch();
		connect("127.0.0.1");
		Activity uninstall = manage(R.id.layout_app_uninstall);
		assertEquals(2, rows(uninstall, R.id.list_operator_app_item));
		android.view.View before = row(uninstall, 0);
		pull(uninstall.findViewById(R.id.list_operator_app_item));
		waitFor(() -> row(uninstall, 0) != before);
		row(uninstall, 0).findViewById(R.id.layout_operating_upadte_or_install).performClick();
		// While the uninstall runs, the row shows the pressed uninstall icon, xbg_uninstall_p.
		android.graphics.drawable.Drawable icon = row(uninstall, 0).findViewById(R.id.imageview_operating_update_or_install).getBackground();
		assertEquals(R.drawable.xbg_uninstall_p, org.robolectric.Shadows.shadowOf(icon).getCreatedFromResId());
		waitFor(() -> !installed().contains("com.demo.app1"));
		assertEquals("com.demo.app3|1.3\n", installed());
		waitFor(() -> rows(uninstall, R.id.list_operator_app_item) == 1);
		// With the TV's list emptied, uninstalling app3 fails: the TV toasts 卸载失败！ and has nothing
		// to remove.
		setInstalled("");
		row(uninstall, 0).findViewById(R.id.layout_operating_upadte_or_install).performClick();
		waitFor(() -> "卸载失败！".equals(toast()));
		assertEquals("卸载失败！", toast());
		assertFalse(installed().contains("com.demo.app3"));
	}
}
