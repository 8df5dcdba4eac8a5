/*
 * Main screen of the phone app, showing TV connection state, a home page picture carousel and
 * entry points to other screens. It registers mHandler as mApp.mMainHandler so connection and
 * device-info messages sent elsewhere redraw the status area through showState. The side menu
 * lives in MenuHorizontalScrollView, which calls back into getViewSize for child widths after
 * layout. HomePageTask downloads and parses the home page list off the UI thread, keeps at most
 * four records, then builds the ViewPager and indicator dots. The connect button either opens the
 * disconnect screen or runs FindingTask to search for TVs.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.HomepageInfo;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.PullHomePageParser;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.callback.SizeCallBack;
import com.selnolix.tvbutlerforphone.ctrls.AnimTabHost;
import com.selnolix.tvbutlerforphone.protocol.ResponseDeviceInfo;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.selnolix.tvbutlerforphone.utils.URLUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：电视连接状态、首页推荐图、文件管理和应用管理的入口，以及侧边菜单
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, SizeCallBack {
	private static final String TAG = "MainActivity";
	/**
	 * MENU_ITEMS and MENU_TARGETS are parallel: list position i opens MENU_TARGETS[i], so both
	 * arrays must keep the same length and order.
	 */
	private static final String[] MENU_ITEMS = { "登录通行证", "我的收藏", "断开连接", "关于" };
	private static final Class<?>[] MENU_TARGETS = { LoginActivity.class,
			Application_CollectionAct.class, CloseConnectActivity.class, About_Dialog_Activity.class };
	/**
	 * Four indicator dots; the array length also caps how many home page records are kept, in
	 * HomePageTask.onPostExecute.
	 */
	private static final int[] DOTS = { R.id.page_indicator_dot_1, R.id.page_indicator_dot_2,
			R.id.page_indicator_dot_3, R.id.page_indicator_dot_4 };

	private MyApplication mApp;
	private MenuHorizontalScrollView mScrollView;
	private TextView mTvName, mTvIp, mLogin;
	private Button mConnect;
	private ViewPager mHomePager;
	/**
	 * Starts empty so getCount and showDot work before HomePageTask finishes; the task replaces it
	 * with the trimmed list.
	 */
	private List<HomepageInfo> mHomeInfos = new ArrayList<HomepageInfo>();
	/**
	 * Base address from the parsed home page result; each picture URL is mServerAddr + "/" + pic.
	 * It is set on the worker thread before onPostExecute creates the adapter that reads it.
	 */
	private String mServerAddr;
	private SyncImageLoader mImageLoader = new SyncImageLoader();

	/**
	 * Created during field initialisation, so it runs on the UI thread; it receives the codes
	 * other code sends through mApp.mMainHandler.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyApplication.CONNECT_CLOSE_CODE:
			case MyApplication.CONNECT_OPEN_CODE:
				showState();
				break;
			// showState runs first because it also writes mTvIp; the failure text then replaces
			// the address line.
			case MyApplication.CONNECT_FAILED_CODE:
				showState();
				mTvIp.setText(R.string.connection_fails);
				break;
			// The reply text is split into name, memory and app count, e.g. "客厅电视&2097152 kB&12".
			// With only a name, the app count is null and mTvAppNum keeps its previous value.
			case MyApplication.GET_DEVICE_INFO:
				ResponseDeviceInfo devinfo = new ResponseDeviceInfo();
				devinfo.format(msg.getData().getByteArray("device"));
				DebugUtil.debug(TAG, devinfo.printf());
				mApp.mTvModel = devinfo.info.getTvName();
				mApp.mMemery = devinfo.info.getTvMemery();
				if (devinfo.info.getTvApkNum() != null)
					mApp.mTvAppNum = Integer.parseInt(devinfo.info.getTvApkNum());
				showState();
				break;
			case MyApplication.GET_PASS_NAME:
				DebugUtil.debug(TAG, "TV pass: " + mApp.mLoginName);
				break;
			case MyApplication.GET_LOGIN_NAME:
				mLogin.setText(mApp.mCurrLoginName);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mApp = (MyApplication) getApplication();
		// Set again in onResume so the handler points back here whenever this screen returns to
		// the front.
		mApp.mMainHandler = mHandler;

		mScrollView = (MenuHorizontalScrollView) findViewById(R.id.myScrollView);
		// initViews waits for layout, then asks getViewSize for each child's width and scrolls the
		// content over the menu.
		mScrollView.initViews(this);
		ListView menu = (ListView) findViewById(R.id.slide_list_menu);
		menu.setAdapter(new ArrayAdapter<String>(this, R.layout.menu_list_item, MENU_ITEMS));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the menu so it slides back before the chosen screen opens.
				mScrollView.clickMenuBtn();
				// The disconnect entry reuses the connect button path, so when no TV is connected
				// it starts a device search instead of the disconnect screen.
				if (MENU_TARGETS[position] == CloseConnectActivity.class)
					onClick(mConnect);
				else
					startActivity(new Intent(MainActivity.this, MENU_TARGETS[position]));
			}
		});
		findViewById(R.id.slide_menu_icon).setOnClickListener(this);
		mLogin = (TextView) findViewById(R.id.tvbutler_login);
		mLogin.setOnClickListener(this);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvIp = (TextView) findViewById(R.id.tv_ip);
		mConnect = (Button) findViewById(R.id.connect_tv);
		mConnect.setOnClickListener(this);

		AnimTabHost tabHost = (AnimTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		addTab(tabHost, "file", R.string.tabhost_file_manage_program, R.id.tab_file_text);
		addTab(tabHost, "manage", R.string.tabhost_manage_program, R.id.tab_manage_text);
		tabHost.setAnimationEnable(true);
		// The tab labels start activities directly instead of switching tab content.
		findViewById(R.id.tab_file_text).setOnClickListener(this);
		findViewById(R.id.tab_manage_text).setOnClickListener(this);

		mHomePager = (ViewPager) findViewById(R.id.home_viewPager);
		mHomePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		new HomePageTask().execute();
	}

	/**
	 * The indicator is inflated against the tab widget for its layout params, but not attached,
	 * because addTab attaches it.
	 */
	private void addTab(AnimTabHost tabHost, String tag, int title, int content) {
		View indicator = getLayoutInflater().inflate(R.layout.widget_tab_indicator,
				tabHost.getTabWidget(), false);
		((TextView) indicator.findViewById(R.id.tab_indicator_title)).setText(title);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mApp.mMainHandler = mHandler;
		showState();
		if (mApp.mIsLogin)
			mLogin.setText(mApp.mCurrLoginName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * False when the service is not bound or the remote call fails.
	 */
	private boolean isConnected() {
		try {
			return MyApplication.multiService != null && MyApplication.multiService.isDevConnect();
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shows the TV's name and address, with what the device info told of it.
	 */
	private void showState() {
		if (isConnected()) {
			try {
				// A TV model from device info wins; an empty model falls back to the name the
				// service reports.
				String name = mApp.mTvModel.length() > 0 ? mApp.mTvModel
						: MyApplication.multiService.getConnSvrName();
				mTvName.setText(name);
				// Produces text such as "<ip>  12 款应用  2097152 kB".
				mTvIp.setText(MyApplication.multiService.getConnSvrIP() + "  " + mApp.mTvAppNum
						+ " 款应用  " + mApp.mMemery);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mConnect.setText(R.string.disconnect_TV);
		} else {
			mTvName.setText("未连接电视");
			mTvIp.setText("请先连接电视");
			mConnect.setText(R.string.dev_title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slide_menu_icon:
			mScrollView.clickMenuBtn();
			break;
		case R.id.tvbutler_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.connect_tv:
			if (isConnected())
				startActivity(new Intent(this, CloseConnectActivity.class));
			else
				new FindingTask().execute();
			break;
		case R.id.tab_file_text:
			startActivity(new Intent(this, ManageFileActivity.class));
			break;
		case R.id.tab_manage_text:
			startActivity(new Intent(this, ApplicationManageAct.class));
			break;
		}
	}

	/**
	 * Required by SizeCallBack; MenuHorizontalScrollView calls it once before asking for sizes.
	 */
	@Override
	public void onGlobalLayout() {
	}

	/**
	 * The menu (child 0) leaves a strip of the content showing; the content (child 1) fills the
	 * screen.
	 */
	@Override
	public void getViewSize(int height, int width, int top, int[] l) {
		// top is the child index passed by initViews. With width 1080 the menu gets 810 px,
		// leaving 270 px of content visible when it is out, and the content gets 1080.
		l[0] = top == 0 ? width * 3 / 4 : width;
	}

	/**
	 * Dots past the record count are hidden, e.g. with 2 records dots 3 and 4 are GONE; only the
	 * dot at position is highlighted.
	 */
	private void showDot(int position) {
		for (int i = 0; i < DOTS.length; i++) {
			ImageView dot = (ImageView) findViewById(DOTS[i]);
			dot.setVisibility(i < mHomeInfos.size() ? View.VISIBLE : View.GONE);
			dot.setImageResource(i == position ? R.drawable.bg_page_indicator_f
					: R.drawable.bg_page_indicator);
		}
	}

	/**
	 * 查找电视：没有找到时打开网络设置提示，否则打开电视列表
	 */
	class FindingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Blocking search, so it runs off the UI thread; onPostExecute then reads
			// MyApplication.m_devList on the UI thread.
			mApp.searchDevices();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (MyApplication.m_devList.isEmpty())
				startActivity(new Intent(MainActivity.this, SetNetActivity.class));
			else
				startActivity(new Intent(MainActivity.this, DeviceActivity.class));
		}
	}

	/**
	 * 首页推荐图：点击打开应用详情
	 */
	class HomePageTask extends AsyncTask<Void, Void, List<HomepageInfo>> {
		@Override
		protected List<HomepageInfo> doInBackground(Void... params) {
			// httpGetData returns null on any failure; then the pager is never given an adapter
			// and the dots stay as laid out.
			String data = HttpUtil.httpGetData(URLUtils.getHomePageURL());
			if (data == null)
				return null;
			try {
				List<HomepageInfo> infos = PullHomePageParser.parse(new ByteArrayInputStream(data
						.getBytes("UTF-8")));
				// The parser leaves its header in a static field, read here right after parse.
				mServerAddr = PullHomePageParser.result.getServeraddr();
				return infos;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<HomepageInfo> infos) {
			if (infos == null)
				return;
			// At most DOTS.length records are shown, e.g. 6 records become 4.
			mHomeInfos = infos.subList(0, Math.min(infos.size(), DOTS.length));
			mHomePager.setAdapter(new HomePagerAdapter());
			// ViewPager does not report the first page as selected, so the first dot is
			// highlighted here.
			showDot(0);
		}
	}

	class HomePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mHomeInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key: instantiateItem returns the ImageView it added.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final HomepageInfo info = mHomeInfos.get(position);
			final ImageView image = new ImageView(MainActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Placeholder until the download arrives.
			image.setImageResource(R.drawable.default_special);
			// A cached drawable comes back at once; otherwise null comes back and the callback
			// later fills this page's ImageView on the UI thread. A null drawable keeps the
			// placeholder.
			Drawable cached = mImageLoader.loaDrawable(mServerAddr + "/" + info.getPic(),
					new SyncImageLoader.ImageCallBack() {
						public void imageLoaded(Drawable imageDrawable) {
							if (imageDrawable != null)
								image.setImageDrawable(imageDrawable);
						}
					});
			if (cached != null)
				image.setImageDrawable(cached);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, Application_DetailAct.class);
					// The detail screen reads these extras; isMainAct marks that it was opened
					// from this screen.
					intent.putExtra("appid", info.getAppid());
					intent.putExtra("isMainAct", true);
					startActivity(intent);
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
