/*
 * Shows the apps installed on the connected TV and lets the user uninstall them one at a time.
 * initData registers mHandler on the shared MyApplication and requests the list. The handler
 * parses each SCAN_TV_APP_INFO reply into mInfos, updates the count and creates or refreshes
 * MyAdapter. Tapping a row's operate area marks that row busy, sets isExistUnintall and sends an
 * uninstall request for the row's package. The INSTALL_UNINSTALL_RESULT_STATE reply updates that
 * row's icon, clears the flag and requests the list again; onDestroy unregisters the handler.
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

import com.selnolix.tvbutlerforphone.CTools;
import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.ctrls.MyProgress;
import com.selnolix.tvbutlerforphone.ctrls.PullToRefreshListView;
import com.selnolix.tvbutlerforphone.protocol.ResponseApkUpdate;
import com.selnolix.tvbutlerforphone.protocol.ResponseOptResult;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.ImageUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卸载电视端应用
 */
public class Application_UninstallAct extends Activity implements View.OnClickListener {
	private static final String TAG = ".Application_UninstallAct";
	private LayoutInflater mInflater;

	private RelativeLayout app_title_layout;
	private TextView tvbutler_title;

	private ImageButton tvbutler_more;
	/**
	 * 可卸载应用的个数
	 */
	private TextView uninstall_app_num;

	/**
	 * Null until the first list reply arrives; MyAdapter reads it in its constructor and every
	 * count or item call, so the adapter is created only after this is set.
	 */
	private List<ResponseApkUpdate.ApkInfo> mInfos = null;

	private PullToRefreshListView list_uninstall_app_item;
	private String serverAddr = null;
	/**
	 * 消息对象
	 */
	public ResponseApkUpdate mUpdate = new ResponseApkUpdate();
	public ResponseOptResult mOptResult = new ResponseOptResult();
	private CustomProgressBar mLoadingBar;

	private List<String> mCutpic = new ArrayList<String>();
	/**
	 * 应用图标显示
	 */
	private ImageView uninstall_apk_image_cover = null;

	/**
	 * Scratch fields that getINFO overwrites for whichever row is being bound, so they hold the
	 * values of the last bound row, not of any selected row.
	 */
	private String link, iconLink, apkpath, pkgname, versionname, displayname, appid, pkgsize;

	private long versioncode;

	/**
	 * Maps row position to package name and is filled as rows are bound; the click handler looks
	 * up the package here, so a row is bound before its button can be tapped.
	 */
	private Map<Integer, String> pkgMap = new HashMap<Integer, String>();

	private MyApplication mApp = null;
	private int uninstallNum = 0;
	private MyAdapter mAdapter = null;
	private ImageView imageView_uninstall = null;
	private TextView textview_operating = null;
	private int mResultType = 0;
	/**
	 * Row of the uninstall in progress, saved on tap and read by the handler when the result reply
	 * arrives.
	 */
	private int position = 0;
	private String mPkgNameFromTV = null;
	/**
	 * Indexed by row position; the click handler and the result handler use it to change the
	 * tapped row's operate icon.
	 */
	private List<ImageView> mImageList = new ArrayList<ImageView>();
	/**
	 * True from a tap until the result reply arrives; while it is true, further taps only show a
	 * toast.
	 */
	private Boolean isExistUnintall = false;
	private AsyncTask<?, ?, ?> mAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_operating_act);
		initData();
		init();
		initCtrl();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		// Cleared before the activity goes away so that later replies are not routed to this
		// finished screen.
		mApp.mTvApkUninstallHandler = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		mInflater = LayoutInflater.from(this);
		app_title_layout = (RelativeLayout) findViewById(R.id.app_title_layout);
		tvbutler_title = (TextView) findViewById(R.id.tvbutler_title);
		tvbutler_more = (ImageButton) findViewById(R.id.tvbutler_more);
		uninstall_app_num = (TextView) findViewById(R.id.operator_app_num);
		list_uninstall_app_item = (PullToRefreshListView) findViewById(R.id.list_operator_app_item);
		mLoadingBar = (CustomProgressBar) findViewById(R.id.loadingBar);

	}

	private void initCtrl() {
		app_title_layout.setOnClickListener(this);
		tvbutler_title.setText(R.string.application_uninstall);
		tvbutler_more.setOnClickListener(this);
	}

	public void initData() {
		// 获取MyApplication引用
		mApp = (MyApplication) getApplication();
		// Registered before the request below so that the reply can reach mHandler.
		mApp.mTvApkUninstallHandler = mHandler;
		// 请求电视端应用列表
		MessageControl.sendRequestUpdate(3);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvbutler_more:
			// After the popup is shown, its refresh, copy and move entries are hidden, leaving
			// only the other menu items.
			PopupWindowMenu mPopupWindowMenu = new PopupWindowMenu(this,
					MainActivity.class);
			mPopupWindowMenu.show(v);
			mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
			mPopupWindowMenu.copy_layout.setVisibility(View.GONE);
			mPopupWindowMenu.move_layout.setVisibility(View.GONE);
			break;
		// Tapping the title bar closes this screen like a back button.
		case R.id.app_title_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 自定义Adapter
	 * 
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		private Context mContext;
		private PullToRefreshListView mListView;

		public MyAdapter(Context context, PullToRefreshListView listView) {
			mInflater = LayoutInflater.from(context);
			syncImageLoader = new SyncImageLoader();
			mContext = context;
			mListView = listView;
			mListView.setOnScrollListener(onScrollListener);
			mListView.setOnRefreshListener(mOnRefreshListener);
			init();
		}

		public Map<Integer, String> isSelected;

		/**
		 * Gives every row the same label when no device connection is reported; when connected,
		 * rows get no entry. A RemoteException from the connection check ends the loop early.
		 */
		public void init() {
			isSelected = new HashMap<Integer, String>();
			try {
				for (int i = 0; i < mInfos.size(); i++) {
					if (MyApplication.multiService != null && MyApplication.multiService.isDevConnect()) {

					} else {
						isSelected.put(i, "\u5378\u8f7d");
					}

				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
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

		class ViewHolder {
			ImageView itemCover;
			TextView itemFlag;
			TextView itemName;
			TextView itemVersion;
			ImageView itemIcon;
			LinearLayout mLayout;
			LinearLayout layout_operator_zone;
			TextView text_operated;
			MyProgress myProgress;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.application_operating_item, null);
			}
			// 设置convertView的Tag为position，图片加载完成后据此查找对应条目
			convertView.setTag(position);
			ViewHolder holder = new ViewHolder();
			holder.itemCover = (ImageView) convertView.findViewById(R.id.operator_apk_image_cover);
			holder.itemName = (TextView) convertView.findViewById(R.id.apk_title);
			holder.itemVersion = (TextView) convertView.findViewById(R.id.update_version_info);
			// 操作按钮的图片
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.imageview_operating_update_or_install);
			holder.itemFlag = (TextView) convertView.findViewById(R.id.textview_operating);
			holder.mLayout = (LinearLayout) convertView.findViewById(R.id.layout_operating_upadte_or_install);
			// 整个包含的条目,也就是整个操作区域
			holder.layout_operator_zone = (LinearLayout) convertView.findViewById(R.id.layout_operator_zone);
			holder.text_operated = (TextView) convertView.findViewById(R.id.text_operated);
			// 安装进度条
			holder.myProgress = (MyProgress) convertView.findViewById(R.id.install_progressBar);
			getINFO(position);
			holder.itemIcon.setBackgroundResource(R.drawable.xbg_uninstall);
			holder.itemFlag.setText(R.string.btn_uninstall);

			// The tag lets the shared click handler know which row was tapped.
			holder.mLayout.setTag(position);
			holder.mLayout.setOnClickListener(this);
			// mImageList keeps, at each position, the icon of that row's latest bind.
			CTools.setAt(mImageList, position, holder.itemIcon);
			holder.itemVersion.setText("\u7248\u672c\u53f7\uff1a" + versionname);
			holder.itemName.setText(displayname);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_operating_upadte_or_install:
				if (isExistUnintall) {
					Toast.makeText(Application_UninstallAct.this,
							"\u6709\u5e94\u7528\u6b63\u5728\u5378\u8f7d,\u8bf7\u7a0d\u540e\u518d\u6267\u884c\u8be5\u64cd\u4f5c", Toast.LENGTH_LONG).show();
					break;
				}
				LinearLayout layout = (LinearLayout) v;
				final int index = (Integer) v.getTag();
				position = index;
				mImageList.get(index).setBackgroundResource(R.drawable.xbg_uninstall_p);
				isSelected.put(index, "\u5378\u8f7d\u4e2d~");
				TextView tv = (TextView) v.findViewById(R.id.textview_operating);
				tv.setText("\u5378\u8f7d\u4e2d~");
				tv.setTextColor(getResources().getColor(R.color.app_backgroud_doing));
				isExistUnintall = true;
				// 增加友盟统计
				MobclickAgent.onEvent(Application_UninstallAct.this, "Butler_Uninstall");
				String pkgName = pkgMap.get(index);
				MessageControl.unInstallApk(pkgName, 1);
				break;
			default:
				break;
			}
		}

		/**
		 * Limits the loader to the visible rows and resumes it; for example, with 5 items and a
		 * last visible position of 6, end is clamped to 4.
		 */
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();

			if (end >= getCount()) {
				end = getCount() - 1;
			}
			// 设置图片加载的范围，只需要加载可视区域的图片
			syncImageLoader.setLoadLimit(start, end);
			syncImageLoader.unlock();
		}

		SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoad(Integer t, Drawable drawable) {
				// Finds the row by the position tag set in getView. If the row has scrolled away
				// or been rebound to another position, no view carries the tag and the image is
				// dropped.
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
		SyncImageLoader syncImageLoader;

		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the list is touched or flung, and resumed for the
				// visible range once it stops.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					DebugUtil.debug("SCROLL_STATE_IDLE");
					loadImage();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					syncImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					DebugUtil.debug("SCROLL_STATE_FLING");
					syncImageLoader.lock();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

		};

		private PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onPullRefresh() {
				MessageControl.sendRequestUpdate(3);
			}

			@Override
			public void onPushRefresh() {
			}
		};

		private void getINFO(int position) {
			appid = mInfos.get(position).getId();
			pkgname = mInfos.get(position).getPkgname();
			displayname = mInfos.get(position).getDisplayname();
			pkgsize = mInfos.get(position).getPkgsize();
			versioncode = new Long(mInfos.get(position).getVersioncode());
			versionname = mInfos.get(position).getVersionname();
			link = mInfos.get(position).getLink();
			iconLink = mInfos.get(position).getIconLink();
			apkpath = mInfos.get(position).getApkpath();
			pkgMap.put(position, pkgname);
			// An empty display name is replaced by the file name in apkpath without its extension,
			// so /data/app/foo.apk gives foo; this needs a dot after the last slash.
			if (displayname.equals("")) {
				displayname = apkpath.substring(apkpath.lastIndexOf("/") + 1, apkpath.lastIndexOf("."));
			}
			try {
				// The icon URL is the connected TV's IP on port 8086 followed by the encoded icon
				// path. A RemoteException skips the icon load for this row only.
				String address = "http://" + MyApplication.multiService.getConnSvrIP() + ":8086/";
				iconLink = ImageUtil.encodeUrl(iconLink);
				address += iconLink;
				syncImageLoader.loadImage(position, address, imageLoadListener);// 调用加载图片的方法
			} catch (RemoteException e1) {

				e1.printStackTrace();
			}

		}

	}

	/**
	 * Runs on the main thread. It handles the app-list reply (SCAN_TV_APP_INFO) and the uninstall
	 * result (INSTALL_UNINSTALL_RESULT_STATE).
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 应用列表
			case MyApplication.SCAN_TV_APP_INFO:
				if (mUpdate != null) {
					Bundle bundle = msg.getData();
					// Cleared before the new reply is parsed into the same list.
					mUpdate.apkList.clear();
					mUpdate.format(bundle.getByteArray("apk"));
					// mInfos refers to mUpdate.apkList, so the existing adapter sees each later
					// reply without being rebuilt.
					mInfos = mUpdate.apkList;
					uninstallNum = mInfos.size();
					list_uninstall_app_item.onRefreshComplete();
					mLoadingBar.setVisibility(View.GONE);
					uninstall_app_num.setText(getResources().getString(R.string.application_num)
							+ uninstallNum
							+ getResources().getString(R.string.application_num_uninstall));
					// The adapter is created once. Its constructor installs the scroll and refresh
					// listeners and reads mInfos, so it has to run after the assignment above.
					if (mAdapter == null) {
						mAdapter = new MyAdapter(Application_UninstallAct.this,
								list_uninstall_app_item);
						list_uninstall_app_item.setAdapter(mAdapter);
					} else {
						list_uninstall_app_item.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			// 卸载结果
			case MyApplication.INSTALL_UNINSTALL_RESULT_STATE:
				if (mOptResult != null) {
					Bundle bundle = msg.getData();
					mOptResult.format(bundle.getByteArray("resultstatue"));
					mResultType = mOptResult.getResultType();
					// Result type 2 hides the tapped row's operate icon; type 4 shows a toast and
					// restores the normal icon; other types change no icon. For every type, the
					// busy flag is cleared and the list is requested again.
					if (mResultType == 2) {
						mImageList.get(position).setVisibility(View.GONE);
						MobclickAgent.onEvent(Application_UninstallAct.this, "Butler_Uninstall_OK");
					} else if (mResultType == 4) {
						Toast.makeText(Application_UninstallAct.this, "\u5378\u8f7d\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
						mImageList.get(position).setBackgroundResource(R.drawable.xbg_uninstall);
						MobclickAgent.onEvent(Application_UninstallAct.this, "Butler_Uninstall_Fail");
					}
					isExistUnintall = false;
					MessageControl.sendRequestUpdate(3);
				}
				break;
			default:
				break;
			}
		}

	};
}
