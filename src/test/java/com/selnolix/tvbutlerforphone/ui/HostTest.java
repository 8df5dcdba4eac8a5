package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.R;

import com.selnolix.host.Host;
import com.selnolix.host.Start;
import com.selnolix.host.TvStandIn;
import com.selnolix.tvbutlerforphone.MyApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the host with two TVs; the app is launched from WelcomeActivity as Android does. */
public abstract class HostTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected MyApplication app;
	protected Host host;
	protected TvStandIn tv1, tv2;

	@Before
	public void startHost() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// These statics outlive a test in the same JVM; clearing them makes each test start with
		// no service and no known devices.
		MyApplication.multiService = null;
		MyApplication.m_devList.clear();
		host = new Host(app);
		// The last argument is the login name that ConnectTest expects after connecting.
		tv1 = host.addTv("127.0.0.1", Host.tvFolder(tmp.newFolder("tv1"), "客厅电视", "mst6a918", "zhang"));
		tv2 = host.addTv("127.0.0.2", Host.tvFolder(tmp.newFolder("tv2"), "卧室电视", "mst6a901", "li"));
	}

	@After
	public void stopHost() {
		host.stop();
	}

	/** A later launch (the guide already seen), up to the main screen. */
	protected MainActivity launch() throws Exception {
		// commit() writes at once, so WelcomeActivity reads false and skips the guide.
		app.getSharedPreferences("isFirst", 0).edit().putBoolean("isFirst", false).commit();
		return (MainActivity) Start.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	/** Connects to a TV through the service, as DeviceActivity does, and waits for its info. */
	protected void connect(String ip) throws Exception {
		// No name is given here, unlike ConnectTest.
		MyApplication.multiService.openDevConnect(ip, "");
		waitFor(() -> app.mLoginName.length() > 0);
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		Start.idle(Duration.ofMillis(10));
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms looper time plus a 10 ms sleep, so at least 5 s; the sleep
		// lets the host's threads run. A timeout does not fail; the caller's assertion does.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Start.idle(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// One more idle runs any work posted by the change that ended the wait.
		Start.idle(Duration.ofMillis(10));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Rows of a pull-to-refresh list, less its header. */
	static int rows(Activity a, int list) {
		ListView view = a.findViewById(list);
		// One is taken off for the header; with no adapter, the count is 0.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - 1;
	}

	/** The button of the row shown at index i. */
	static Button button(Activity a, int list, int i) {
		ListView view = a.findViewById(list);
		// Child i + 1 skips the header; the row is awaited for up to 100 rounds, and if it never
		// appears the next line throws.
		for (int k = 0; k < 100 && view.getChildAt(i + 1) == null; k++)
			Start.idle(Duration.ofMillis(10));
		return (Button) view.getChildAt(i + 1).findViewById(R.id.apk_btn);
	}

	static void openRow(Activity a, int list, int i) {
		ListView view = a.findViewById(list);
		view.performItemClick(view.getChildAt(i + 1), i + 1, i + 1);
	}

	static void pull(View view) {
		FileManagerTest.pull(view);
	}

	/** Logs in through LoginActivity from the main screen. */
	protected Activity login(MainActivity main, String name, String password) throws Exception {
		click(main, R.id.tvbutler_login);
		Activity login = Start.next(main);
		((EditText) login.findViewById(R.id.manager_accout)).setText(name);
		((EditText) login.findViewById(R.id.manager_password)).setText(password);
		// Reset so the wait below sees only the login's toast.
		ShadowToast.reset();
		click(login, R.id.btn_login);
		waitFor(() -> toast() != null);
		return login;
	}

	protected Activity store(MainActivity main) throws Exception {
		click(main, R.id.tab_manage_text);
		Activity manage = Start.next(main);
		click(manage, R.id.btn_more_app);
		Activity store = Start.next(manage);
		waitFor(() -> rows(store, R.id.fragment_recommend_list) > 0);
		return store;
	}

	/** Taps a control whose request to the store runs in the background, and waits for its toast. */
	protected static void request(View control) throws InterruptedException {
		ShadowToast.reset();
		control.performClick();
		waitFor(() -> toast() != null);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
