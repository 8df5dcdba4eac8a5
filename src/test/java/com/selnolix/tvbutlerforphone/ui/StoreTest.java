/*
 * Drives the phone app's login, store, details, collection and app-management screens under
 * Robolectric against a StoreServer on the app's server_address, checking toasts, row counts and
 * button labels. Each test launches MainActivity, follows every activity a click starts through
 * Start.next, and waits with waitFor for results that arrive off the UI thread. Stopping
 * host.store is how tests force network failures. Tests that override the AsyncTask executor reset
 * it in the same test so later fetches run normally again. State kept in app, such as mPassid
 * after a login, is what links the screens a test walks through.
 */
package com.selnolix.tvbutlerforphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.host.Start;
import com.selnolix.host.StoreServer;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.URLUtils;


import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J8-J11 and J21-J28: the store and the pass account against the store server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends HostTest {
	/**
	 * Set by each test from launch(); later clicks on the login button and the slide menu target
	 * it.
	 */
	private MainActivity main;

	@Test
	public void loginRightAndWrongAndTheSavedAccounts() throws Exception {
		main = launch();
		// Three refused logins, each told apart by its own toast: an unknown name, a known name
		// with a wrong password, and a third account the server turns away.
		login(main, "nobody", "x");
		assertEquals("亲，您还未注册通行证哦，请先到电视注册在使用哦~~~", toast());
		login(main, "zhang", "bad");
		assertEquals("亲，密码有误哦，请从新输入~~~", toast());
		login(main, "wang", "000000");
		assertEquals("亲，您的账户已停用，请从新输入哦~~~", toast());
		// A good login finishes the login activity, puts the account name on the main screen's
		// login button and stores the server's pass id, 1001, in app.mPassid.
		Activity ok = login(main, "zhang", "123456");
		assertEquals("亲，您已登录成功！", toast());
		assertTrue(ok.isFinishing());
		assertEquals("zhang", text(main, R.id.tvbutler_login));
		assertEquals("1001", app.mPassid);
		// Reopening the login screen shows that the account was saved: the account field's adapter
		// offers it at position 0.
		click(main, R.id.tvbutler_login);
		Activity again = Start.next(main);
		android.widget.AutoCompleteTextView account = again.findViewById(R.id.manager_accout);
		assertEquals("zhang", account.getAdapter().getItem(0));
		// A name and a password holding the record's separators; the password is not kept.
		login(main, "zhao;1", "a/b;c");
		// The saved record in the tvButler preferences under "users" must not hold the earlier
		// good password.
		assertFalse(app.getSharedPreferences("tvButler", 0).getString("users", "").contains("123456"));
		click(main, R.id.tvbutler_login);
		// The reopened login screen fills in the last name entered with its ';' intact, so the
		// separator inside a name does not split it.
		account = ((Activity) Start.next(main)).findViewById(R.id.manager_accout);
		assertEquals("zhao;1", account.getText().toString());
	}

	@Test
	public void appManagementShowsTheTvAndPromptsToConnect() throws Exception {
		main = launch();
		// With no TV connected, the management screen shows a prompt in place of the app count.
		click(main, R.id.tab_manage_text);
		Activity manage = Start.next(main);
		assertEquals("您还未连接电视~~~", text(manage, R.id.tv_app_num));
		// App update while unconnected opens a popup; its confirm button leads back to
		// MainActivity to connect.
		click(manage, R.id.layout_app_update);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("连接电视对话框！", ((TextView) popup.findViewById(R.id.title)).getText().toString());
		popup.findViewById(R.id.btn_confirm).performClick();
		assertTrue(Start.next(manage) instanceof MainActivity);
		// Once connected, the same open screen refreshes: an empty TV gives a count of 0, and the
		// memory line embeds app.mMemery.
		connect("127.0.0.1");
		assertEquals("电视共安装 0 款应用", text(manage, R.id.tv_app_num));
		assertEquals("内存空间：" + app.mMemery + "可以", text(manage, R.id.tv_memory_info));
		assertTrue(app.mMemery.endsWith(" kB"));
		// Uninstall works only once connected; here it opens Application_UninstallAct.
		click(manage, R.id.layout_app_uninstall);
		assertTrue(Start.next(manage) instanceof Application_UninstallAct);
	}

	@Test
	public void topicsRecommendedAndHotAppsLoadMoreOnPull() throws Exception {
		main = launch();
		Activity store = store(main);
		ViewPager banners = store.findViewById(R.id.download_pic_ViewPager);
		// The banner pager fills from the topics the store returns, two here.
		waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
		assertEquals(2, banners.getAdapter().getCount());
		((Application_DownLoadAct) store).onResume();
		waitFor(() -> false);
		assertEquals(2, banners.getAdapter().getCount());
		// The recommended list's first page holds 10 rows.
		assertEquals(10, rows(store, R.id.fragment_recommend_list));
		// The fetches run in place: the rows change only when the UI thread takes the new list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A drag past the end asks for the next page; the count is still 10 straight after it and
		// becomes 15 (10 + 5) once the UI thread takes the new list.
		FileManagerTest.drag(store.findViewById(R.id.fragment_recommend_list));
		assertEquals(10, rows(store, R.id.fragment_recommend_list));
		waitFor(() -> rows(store, R.id.fragment_recommend_list) > 10);
		assertEquals(15, rows(store, R.id.fragment_recommend_list));
		// With no TV connected, row 0's button offers remote push.
		assertEquals("远程推送", button(store, R.id.fragment_recommend_list, 0).getText().toString());

		// The hot list loads 15 rows, and a drag adds the last one, giving 16.
		click(store, R.id.text_app_hot);
		waitFor(() -> rows(store, R.id.fragment_hot_list) > 0);
		assertEquals(15, rows(store, R.id.fragment_hot_list));
		FileManagerTest.drag(store.findViewById(R.id.fragment_hot_list));
		assertEquals(15, rows(store, R.id.fragment_hot_list));
		waitFor(() -> rows(store, R.id.fragment_hot_list) > 15);
		assertEquals(16, rows(store, R.id.fragment_hot_list));
		// Reset before the banner clicks so the topic screen fetches normally.
		ShadowPausedAsyncTask.reset();

		// Pages are matched by the image tag ending in topic1.png; clicking that page opens its
		// topic.
		for (int i = 0; i < banners.getChildCount(); i++) {
			View page = banners.getChildAt(i).findViewById(R.id.page_image);
			if (String.valueOf(page.getTag()).endsWith("topic1.png"))
				page.performClick();
		}
		Activity topic = Start.next(store);
		waitFor(() -> rows(topic, R.id.application_special_list) > 0);
		// The topic lists 6 apps and shows its description text.
		assertEquals(6, rows(topic, R.id.application_special_list));
		assertTrue(text(topic, R.id.specialText).contains("动脑的游戏"));

		// The topic gains an app on a store with a longer catalog.
		host.store.stop();
		// The running store is stopped and a new StoreServer on the same address serves a copy of
		// the catalog with one more app line, so the topic's next page has one app to return.
		File data = tmp.newFolder("store");
		List<String> catalog = Files.readAllLines(new File("stubs/host/store/catalog.txt").toPath());
		catalog.add("app|23|拼图|com.demo.app23|1.0|2.5|233|Demo工作室|0||1|2012-12-24|2013-12-24|拼图");
		Files.write(new File(data, "catalog.txt").toPath(), catalog);
		StoreServer grown = new StoreServer(topic.getString(R.string.server_address), data);
		// The finally block resets the executor and stops the new server even when an assertion
		// fails.
		try {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			// The drag loads exactly the added app: 6 rows become 7.
			FileManagerTest.drag(topic.findViewById(R.id.application_special_list));
			assertEquals(6, rows(topic, R.id.application_special_list));
			waitFor(() -> rows(topic, R.id.application_special_list) > 6);
			assertEquals(7, rows(topic, R.id.application_special_list));
		} finally {
			ShadowPausedAsyncTask.reset();
			grown.stop();
		}
	}

	@Test
	public void aListThatFailsToLoadSaysSo() throws Exception {
		main = launch();
		// With the store down, the more-apps screen opened from app management fails its list
		// fetch and toasts a message starting with 获取网络数据失败.
		host.store.stop();
		click(main, R.id.tab_manage_text);
		Activity manage = Start.next(main);
		click(manage, R.id.btn_more_app);
		Start.next(manage);
		waitFor(() -> toast() != null && toast().startsWith("获取网络数据失败"));
		assertTrue(toast().startsWith("获取网络数据失败"));
	}

	@Test
	public void detailsCollectUncollectAndTheCollection() throws Exception {
		main = launch();
		// Collecting needs a logged-in account.
		login(main, "zhang", "123456");
		Activity store = store(main);
		// Row 3 opens the details of 音乐电台, whose gallery holds two screenshots.
		openRow(store, R.id.fragment_recommend_list, 3);
		Activity detail = Start.next(store);
		assertEquals("音乐电台", text(detail, R.id.apk_title));
		assertTrue(text(detail, R.id.time_text_apk_update).contains("2012-06-06"));
		waitFor(() -> ((Gallery) detail.findViewById(R.id.myGallery)).getAdapter() != null);
		assertEquals(2, ((Gallery) detail.findViewById(R.id.myGallery)).getAdapter().getCount());
		// The button shows 收藏 only after the collect state has been read from the server.
		waitFor(() -> "收藏".equals(text(detail, R.id.btn_collect)));
		assertEquals("收藏", text(detail, R.id.btn_collect));
		// Each press toggles: collect, uncollect, then collect again, so the app ends collected on
		// the server.
		request(detail.findViewById(R.id.btn_collect));
		assertEquals(app.getString(R.string.collected_successful), toast());
		assertEquals("已收藏", text(detail, R.id.btn_collect));
		request(detail.findViewById(R.id.btn_collect));
		assertEquals(app.getString(R.string.cancle_collected_successful), toast());
		request(detail.findViewById(R.id.btn_collect));
		// Opened again, the app is collected on the server: uncollect, then collect once more.
		openRow(store, R.id.fragment_recommend_list, 3);
		Activity again = Start.next(store);
		waitFor(() -> "已收藏".equals(text(again, R.id.btn_collect)));
		assertEquals("已收藏", text(again, R.id.btn_collect));
		// Two presses: the first uncollects, the second collects, leaving collected_successful as
		// the last toast.
		request(again.findViewById(R.id.btn_collect));
		request(again.findViewById(R.id.btn_collect));
		assertEquals(app.getString(R.string.collected_successful), toast());

		// Item 1 of the slide menu opens the collection screen.
		ListView menu = main.findViewById(R.id.slide_list_menu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Activity collection = Start.next(main);
		waitFor(() -> rows(collection, R.id.list_collected_app_item) > 0);
		assertEquals(1, rows(collection, R.id.list_collected_app_item));
		assertEquals("已收藏1款应用~", text(collection, R.id.collected_app_num));
		// Favourites added elsewhere show after a pull, and their buttons work.
		for (int id = 3; id <= 4; id++)
			HttpUtil.httpGetData(URLUtils.saveFavoriteInfoURL(id, app.mPassid));
		pull(collection.findViewById(R.id.list_collected_app_item));
		waitFor(() -> rows(collection, R.id.list_collected_app_item) == 3);
		// Row 2's button pushes its app, which the push_app_successful toast confirms.
		request(button(collection, R.id.list_collected_app_item, 2));
		assertEquals(app.getString(R.string.push_app_successful), toast());
		// With no favourite left, a pull empties the list.
		for (int id = 3; id <= 5; id++)
			HttpUtil.httpGetData(URLUtils.cancleUserCollected(id, 1001));
		pull(collection.findViewById(R.id.list_collected_app_item));
		waitFor(() -> rows(collection, R.id.list_collected_app_item) == 0);
		ListView favourites = collection.findViewById(R.id.list_collected_app_item);
		// Laying the list out again drops the stale row views; the single child left is the one
		// that row indexes skip.
		favourites.layout(favourites.getLeft(), favourites.getTop(), favourites.getRight(), favourites.getBottom());
		assertEquals(1, favourites.getChildCount());
		// With the store down, a collect press on the still-open details screen toasts a network
		// error.
		host.store.stop();
		click(again, R.id.btn_collect);
		waitFor(() -> "网络连接出错，请稍后重试~~~".equals(toast()));
		assertEquals("网络连接出错，请稍后重试~~~", toast());
	}

	@Test
	public void collectingWhileLoggedOutAsksToLogIn() throws Exception {
		main = launch();
		Activity store = store(main);
		openRow(store, R.id.fragment_recommend_list, 0);
		Activity detail = Start.next(store);
		// Logged out, the collect button opens LoginDialogActivity, whose dialog shows
		// collected_login.
		click(detail, R.id.btn_collect);
		assertTrue(Start.next(detail) instanceof LoginDialogActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.collected_login), ((TextView) dialog.findViewById(R.id.dialogTextOne)).getText().toString());
	}

	@Test
	public void remotePushOfAnAppNotYetCollectedAddsItToTheCollection() throws Exception {
		main = launch();
		login(main, "zhang", "123456");
		Activity store = store(main);
		// Logged in but not connected, row 1's push succeeds and relabels the button 推送成功.
		request(button(store, R.id.fragment_recommend_list, 1));
		assertEquals(app.getString(R.string.push_app_successful), toast());
		assertEquals("推送成功", button(store, R.id.fragment_recommend_list, 1).getText().toString());

		ListView menu = main.findViewById(R.id.slide_list_menu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Activity collection = Start.next(main);
		waitFor(() -> rows(collection, R.id.list_collected_app_item) > 0);
		assertEquals(1, rows(collection, R.id.list_collected_app_item));
		ListView list = collection.findViewById(R.id.list_collected_app_item);
		// The pushed app is now the one collected row; child 1 is the first data row.
		assertEquals("围棋世界", ((TextView) list.getChildAt(1).findViewById(R.id.apk_title)).getText().toString());
		// A push that cannot reach the store fails.
		host.store.stop();
		// A push while the store is down toasts push_app_failed.
		request(button(store, R.id.fragment_recommend_list, 0));
		assertEquals(app.getString(R.string.push_app_failed), toast());
	}

	@Test
	public void homeBannerOpensDetailsByAppid() throws Exception {
		main = launch();
		ViewPager banners = main.findViewById(R.id.home_viewPager);
		waitFor(() -> banners.getAdapter() != null);
		// The home pager holds three banners; page 0 opens details by its appid and shows 音乐电台.
		assertEquals(3, banners.getAdapter().getCount());
		banners.getChildAt(0).performClick();
		Activity detail = Start.next(main);
		waitFor(() -> text(detail, R.id.apk_title).length() > 0);
		assertEquals("音乐电台", text(detail, R.id.apk_title));
		assertTrue(text(detail, R.id.time_text_apk_update).contains("2012-06-06"));
	}

	@Test
	public void installingUnsyncedOpensTheTvAccountSync() throws Exception {
		main = launch();
		connect("127.0.0.1");
		login(main, "zhang", "123456");
		Activity store = store(main);
		// Connected and logged in but not synced, install opens SyncTVInfoActivity with the
		// account prefilled in the dialog.
		button(store, R.id.fragment_recommend_list, 0).performClick();
		Activity sync = Start.next(store);
		assertTrue(sync instanceof SyncTVInfoActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.popwindow_account)).getText().toString().startsWith("zhang"));
		((EditText) dialog.findViewById(R.id.popwindow_passWord)).setText("123456");
		// Confirming with the password finishes the sync screen, toasts 已同步成功 and sets
		// app.mIsSync.
		dialog.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> sync.isFinishing());
		assertEquals("已同步成功", toast());
		assertTrue(app.mIsSync);
	}
}
