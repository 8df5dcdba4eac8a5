/*
 * Shows the list of apps that can be installed on the connected TV and lets the user install them
 * one at a time. On resume the activity registers mHandler with the application object and sends
 * an update request. The handler reacts to three messages: a list URL, which starts a background
 * HTTP fetch into mUpdate; GET_INSTALL_DATA, which copies the parsed list into mInfos and binds
 * the adapter; and an install result, which updates the clicked row. The adapter reads each row's
 * details into activity fields through getINFO, records each row's package path in installMap, and
 * starts an icon load keyed by the row position. A row click sends an install or uninstall
 * command, and the shared position and isExistIntall fields tie that click to its later result.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.ctrls.MyProgress;
import com.selnolix.tvbutlerforphone.ctrls.PullToRefreshListView;
import com.selnolix.tvbutlerforphone.protocol.ResponseApkUpdate;
import com.selnolix.tvbutlerforphone.protocol.ResponseOptResult;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.ImageUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application_InstallAct extends Activity implements View.OnClickListener{

	private static final String TAG = ".Application_InstallAct";
	
	private LayoutInflater mInflater;
	
	private RelativeLayout app_title_layout;
	
	private TextView tvbutler_title;
	
	private ImageButton tvbutler_more;
	
	private TextView install_app_num;
	
	private PullToRefreshListView list_install_app_item;
	
	private CustomProgressBar mLoadingBar;
	
	private TextView mAttention_text;
	
	private AsyncTask<?, ?, ?> mAsyncTask;
	
	/**
	 * Null until the first GET_INSTALL_DATA message. The adapter is created only in that branch,
	 * after this field is assigned, and the field is never reset to null, so adapter methods
	 * always see a list.
	 */
	private List<ResponseApkUpdate.ApkInfo> mInfos = null;
	
	private MyAdapter mAdapter;
	
	private String serverAddr = null;
	
	public ResponseApkUpdate mUpdate = new ResponseApkUpdate();
	
	public ResponseOptResult mOptResult = new ResponseOptResult();
	
	/**
	 * Scratch fields filled by getINFO for one row at a time and read by getView right after. They
	 * hold the details of whichever row was bound last.
	 */
	private String appid;//应用id
	private String pkgname;//包名
	private String displayname;//显示名
	private String pkgsize;//大小
	private long versioncode;//版本Code
	private String versionname;//版本号
	private String link;//安装包地址
	private String iconLink;//icon
	private Boolean mIsInstalled = false;
	private String apkpath;//应用的地址
	private List<String> mCutpic = new ArrayList<String>();
	
	private MyApplication mApp = null;
	
	private int installNum = 0;

	private TextView textview_operating = null;

	private ImageView imageView_install = null;
	
	/**
	 * Maps a row position to its package path and is filled as rows are bound. The click handler
	 * looks up the path here, so a row's path is known once the row has been shown.
	 */
	private Map<Integer,String> installMap = new HashMap<Integer, String>();
	
	private int resultType = 0;
	
	/**
	 * Row of the last install or uninstall click. The install result message is applied to this
	 * row.
	 */
	private int position = 0;
	
	/**
	 * True while an install sent from this screen has no result yet.
	 */
	private Boolean  isExistIntall = false;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up its views with findViewById.
		setContentView(R.layout.application_operating_act);

		// init must run before initCtrl, which uses the views that init looks up.
		init();
		initCtrl();
	}

	public static final int GET_INSTALL_DATA = 0x01;
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);

		// Registering and requesting on every resume means the list is reloaded each time the
		// screen comes back to the front. onPause leaves the handler registered.
		initData();
	}
	
	private void init() {
		mInflater = LayoutInflater.from(this);
		
		app_title_layout = (RelativeLayout)findViewById(R.id.app_title_layout);
		tvbutler_title = (TextView)findViewById(R.id.tvbutler_title);
		tvbutler_more = (ImageButton)findViewById(R.id.tvbutler_more);
		install_app_num = (TextView)findViewById(R.id.operator_app_num);
		list_install_app_item = (PullToRefreshListView)findViewById(R.id.list_operator_app_item);
		mLoadingBar = (CustomProgressBar)findViewById(R.id.loadingBar);
		mAttention_text = (TextView)findViewById(R.id.attention_text);
		mAttention_text.setVisibility(View.VISIBLE);
	}

	private void initCtrl() {
		app_title_layout.setOnClickListener(this);
		tvbutler_title.setText(R.string.application_install);
		tvbutler_more.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		/** 取消正在运行的后台任务 */
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
		
		//从系统解绑消息
		mApp.mTvApkInstallHandler = null;
		super.onDestroy();
	}

	/**
	 * Runs on the main thread, so it may touch views. The getData worker reaches the UI only by
	 * sending GET_INSTALL_DATA here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// mInfos is a copy of mUpdate.apkList, so the adapter's data changes only here, just
			// before it is notified.
			case GET_INSTALL_DATA:
				if (mUpdate != null) {
					mInfos = new ArrayList<ResponseApkUpdate.ApkInfo>(mUpdate.apkList);
					installNum = mInfos.size();
					// The header is built from the prefix string, the count and the suffix string.
					// For five apps that gives prefix, then 5, then suffix.
					install_app_num.setText(getResources().getString(R.string.application_num)+installNum+getResources().getString(R.string.application_num_install));
					// Ends the pull-to-refresh state started by onPullRefresh and hides the
					// loading bar now that data is in.
					list_install_app_item.onRefreshComplete();
					mLoadingBar.setVisibility(View.GONE);
					if (null == mAdapter) {
						/** 创建数据适配器 */
						mAdapter = new MyAdapter(Application_InstallAct.this, list_install_app_item);
						/** 加载AdapterView数据 */
						list_install_app_item.setAdapter(mAdapter);
					} else {
						// The adapter already exists, so the same instance is attached again
						// rather than rebuilt, and the scroll and refresh listeners it set stay in
						// place.
						list_install_app_item.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			// SCAN_TV_APP_INFO carries the URL of the app list under "apk_path". The old list is
			// cleared before the fetch is queued, so a failed fetch leaves an empty list.
			case MyApplication.SCAN_TV_APP_INFO:
				if (mUpdate != null) {
					Bundle bundle = msg.getData();
					/** 获取应用列表数据的url地址 */
					mApkPath = bundle.getString("apk_path");
					mUpdate.apkList.clear();
					new Thread(getData).start();
				}
				break;
			// INSTALL_UNINSTALL_RESULT_STATE is the install result for the row saved in position by
			// the row click handler. Result type 1 marks that entry installed and type 3 reports a
			// failure; any result clears isExistIntall so another install may start.
			case MyApplication.INSTALL_UNINSTALL_RESULT_STATE:
				if (mOptResult != null) {
					Bundle bundle = msg.getData();
					// format decodes the raw bytes stored under the key resultstatue before the
					// result type is read.
					mOptResult.format(bundle.getByteArray("resultstatue"));
					resultType = mOptResult.getResultType();
					if (resultType == 1) {
						MobclickAgent.onError(Application_InstallAct.this, "Butler_Install_OK");
						// Changing the entry's status makes the next getView show this row as
						// installed, with its operator zone hidden.
						mInfos.get(position).setInstallStatus(true);
					} else if (resultType == 3) {
						Toast.makeText(Application_InstallAct.this, "安装失败！", Toast.LENGTH_SHORT).show();
						MobclickAgent.onError(Application_InstallAct.this, "Butler_Install_Fail");
					}
					isExistIntall = false;
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	/**
	 * Written on the main thread by the SCAN_TV_APP_INFO case and read by the getData worker. A
	 * second message that arrives before a fetch runs replaces the URL that fetch will use.
	 */
	String mApkPath = null;
	
	/**
	 * Runs on its own thread, so the HTTP fetch does not block the UI. It always sends
	 * GET_INSTALL_DATA afterwards, even when data is null, so the list is refreshed with whatever
	 * mUpdate already holds.
	 */
	private Runnable getData = new Runnable() {
		@Override
		public void run() {
			String data = HttpUtil.httpGetData(mApkPath);
			DebugUtil.debug(TAG, "app info:" + data);
			if (data != null) {
				mUpdate.parserData(data);
			}
			mHandler.sendEmptyMessage(GET_INSTALL_DATA);
		}
	};
	
	private void initData() {
		mApp = (MyApplication) getApplication();
		mApp.mTvApkInstallHandler = mHandler;
		// The argument 2 is also passed by onPullRefresh and by the install and uninstall
		// commands.
		MessageControl.sendRequestUpdate(2);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_title_layout:
			finish();
			break;
		case R.id.tvbutler_more:
			// The shared popup menu opens with MainActivity as its target. Its refresh, copy and
			// move entries are hidden for this screen.
			PopupWindowMenu mPopupWindowMenu = new PopupWindowMenu(Application_InstallAct.this, MainActivity.class);
			mPopupWindowMenu.show(v);
			mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
			mPopupWindowMenu.copy_layout.setVisibility(View.GONE);
			mPopupWindowMenu.move_layout.setVisibility(View.GONE);
			break;
		}
	}

	
	/**
	 * Binds the rows of mInfos. On construction it takes over the list's scroll and refresh
	 * listeners, which is why the activity creates it only once.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener{

		private LayoutInflater mInflater;
		
		SyncImageLoader syncImageLoader;
		
		private PullToRefreshListView mListView;
		
		private Context mContext;
		
		/**
		 * The callbacks find the row by the Integer position tag that getView sets. If that row
		 * has scrolled off and been rebound to another position, findViewWithTag returns null and
		 * the result is dropped. On error, the row shows the default cover.
		 */
		SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

			@Override
			public void onImageLoad(Integer t, Drawable drawable) {
				View view = mListView.findViewWithTag(t);
				if (view != null) {
					ImageView iv = (ImageView) view.findViewById(R.id.operator_apk_image_cover);
					iv.setBackgroundDrawable(drawable);
				}
			}

			@Override
			public void onError(Integer t) {
				View view = mListView.findViewWithTag(t);
				if (view != null) {
					ImageView iv = (ImageView) view.findViewById(R.id.operator_apk_image_cover);
					iv.setBackgroundResource(R.drawable.apk_cover_image);
				}
			}

			@Override
			public void onImageLoad(ImageView imageView, Drawable drawable) {
			}
		};
		
		/**
		 * Icon loads are locked while the user drags or flings. On idle, loadImage limits loading
		 * to the visible rows and unlocks the loader.
		 */
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 不滚动
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					DebugUtil.debug("SCROLL_STATE_IDLE");
					// 开始加载
					loadImage();
					break;
				// 正在滚动
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 锁定正在加载的任务
					syncImageLoader.lock();
					break;
				// 滑动后抬起
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					DebugUtil.debug("SCROLL_STATE_FLING");
					// 锁定正在加载的任务
					syncImageLoader.lock();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		};

		private PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onPushRefresh() {
			}

			@Override
			public void onPullRefresh() {
				// A pull sends the same update request as initData. The list refreshes, and the
				// pull state ends, only when the handler later gets GET_INSTALL_DATA.
				MessageControl.sendRequestUpdate(2);	
			}
		};
		
		public MyAdapter(Context context, PullToRefreshListView listView) {
			mInflater = LayoutInflater.from(context);
			syncImageLoader = new SyncImageLoader();

			mContext = context;
			mListView = listView;
			mListView.setOnScrollListener(onScrollListener);
			mListView.setOnRefreshListener(mOnRefreshListener);
		}

		
		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.application_operating_item, null);
			}
			// Reset on every bind because recycled views move between positions. The image
			// callbacks use this tag to find the row.
			convertView.setTag(Integer.valueOf(position));
			
			// A new holder is filled on each call and is not stored on the view, so the child
			// lookups run on every bind.
			ViewHolder holder = new ViewHolder();
			holder.itemCover = (ImageView)convertView.findViewById(R.id.operator_apk_image_cover);
			holder.itemName = (TextView)convertView.findViewById(R.id.apk_title);
			holder.itemVersion = (TextView)convertView.findViewById(R.id.update_version_info);
			holder.itemIcon = (ImageView)convertView.findViewById(R.id.imageview_operating_update_or_install);
			holder.itemFlag = (TextView)convertView.findViewById(R.id.textview_operating);
			holder.mLayout = (LinearLayout)convertView.findViewById(R.id.layout_operating_upadte_or_install);
			holder.layout_operator_zone = (LinearLayout)convertView.findViewById(R.id.layout_operator_zone);
			holder.text_operated = (TextView) convertView.findViewById(R.id.text_operated);
			holder.myProgress = (MyProgress) convertView.findViewById(R.id.install_progressBar);
			
			// getINFO must run first. The lines below read the activity fields it sets for this
			// position, and it also starts this row's icon load.
			getINFO(position);
			/** 设置默认标签样式和默认图标 */
			/** 判断是否安装 */
			holder.itemIcon.setBackgroundResource(R.drawable.xbg_install);
			holder.itemFlag.setText(R.string.btn_install);		
			DebugUtil.debug(TAG, "mIsInstalled:" + String.valueOf(mIsInstalled));
			holder.text_operated.setVisibility(View.VISIBLE);
			// Installed rows hide the operator zone and show the run label. All other rows show
			// the zone and the install label.
			if (mIsInstalled) {
				holder.layout_operator_zone.setVisibility(View.GONE);
				holder.text_operated.setText("运行");
			} else {
				holder.layout_operator_zone.setVisibility(View.VISIBLE);
				holder.text_operated.setText("安装");
			}
			
			
			// mLayout carries the position too, because its click handler reads the tag from the
			// clicked view.
			holder.mLayout.setTag(position);
			holder.mLayout.setOnClickListener(this);
			holder.itemVersion.setText("版本号：" + versionname);
			holder.itemName.setText(displayname);
			DebugUtil.debug(TAG, "displayname:" + displayname);
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_operating_upadte_or_install:
			// Only one install may be in flight at a time. The flag is set here and cleared only
			// when INSTALL_UNINSTALL_RESULT_STATE arrives.
			if (isExistIntall) {
			Toast.makeText(Application_InstallAct.this, "有应用正在安装,请稍后再执行该操作", Toast.LENGTH_LONG).show();
			} else {
			position = (Integer)v.getTag();
			// A row that is not installed gets an install command for the path recorded by
			// getINFO. The row then switches to the installing text and blocks other installs. An
			// installed row instead gets an uninstall command by package name, which does not set
			// the block flag.
			if (!mInfos.get(position).isInstallStatus()) {
			String installApkPath = installMap.get(position);
			MessageControl.installApk(installApkPath, 2);
			
			// The labels are found under the clicked layout, so only this row changes until the
			// next notify rebinds it.
			LinearLayout layout_operator_zone = (LinearLayout) v.findViewById(R.id.layout_operator_zone);
			TextView text_operated = (TextView) v.findViewById(R.id.text_operated);
			layout_operator_zone.setVisibility(View.GONE);
			text_operated.setText("安装中~");
			MobclickAgent.onError(Application_InstallAct.this, "Butler_Install");
			isExistIntall = true;
			} else {
				if (mInfos.get(position).isInstallStatus()) {
					MessageControl.unInstallApk(mInfos.get(position).getPkgname(), 2);
				}
			}
			}
			break;
		}
		}

		/**
		 * Clamps the last visible index to the data size before setting the load range. For
		 * example, visible rows 0 to 9 over 8 items give a range of 0 to 7. It then unlocks the
		 * loader.
		 */
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount())
				end = getCount() - 1;
			syncImageLoader.setLoadLimit(start, end);
			syncImageLoader.unlock();
		}
		
		private void getINFO(int position) {
			/** 获取应用程序信息 */
			appid = mInfos.get(position).getId();
			pkgname = mInfos.get(position).getPkgname();
			displayname = mInfos.get(position).getDisplayname();
			pkgsize = mInfos.get(position).getPkgsize();
			versioncode = new Long(mInfos.get(position).getVersioncode());
			versionname = mInfos.get(position).getVersionname();
			link = mInfos.get(position).getLink();
			iconLink = mInfos.get(position).getIconLink();
			mIsInstalled = mInfos.get(position).isInstallStatus();
			apkpath = mInfos.get(position).getApkpath();
			installMap.put(position, apkpath);
			// A blank display name is replaced by the apk file name without its extension. A path
			// ending in /Demo.apk gives Demo.
			if (displayname.equals("")) {
				displayname = apkpath.substring(apkpath.lastIndexOf("/")+1, apkpath.lastIndexOf("."));
			}
			try {
				// Icons are fetched from the connected TV's address on port 8086, with the encoded
				// icon link appended after the slash. The RemoteException comes from asking the
				// service for that address, so on failure no icon load is started.
				String address = "http://" + MyApplication.multiService.getConnSvrIP() + ":8086/";
				iconLink = ImageUtil.encodeUrl(iconLink);
				address += iconLink;
				syncImageLoader.loadImage(Integer.valueOf(position), address, imageLoadListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		private class ViewHolder {
			ImageView itemCover;
			TextView itemName;
			TextView itemVersion;
			ImageView itemIcon;
			TextView itemFlag;
			LinearLayout mLayout;
			LinearLayout layout_operator_zone;
			TextView text_operated;
			MyProgress myProgress;
		}
	}
}
