/*
 * Shows the apps on a connected TV that have updates and runs their updates one at a time.
 * onResume puts mHandler in MyApplication as mTvApkUpdateHandler and asks for the update list.
 * Replies come back as handler messages: the list reply fills the adapter, and install results and
 * progress update the rows. A tap on a row's update label adds an entry to the app-wide
 * mInstallQueueLists. Only the queue head is sent to the TV, and each install result removes it
 * and sends the next. The row views, the labels and the package names are kept in lists indexed by
 * row position, filled in getView and read by the handler and click code.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvbutlerforphone.ApkInfo;
import com.selnolix.tvbutlerforphone.CTools;
import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.PullXMLParser;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.ctrls.MyProgress;
import com.selnolix.tvbutlerforphone.ctrls.PullToRefreshListView;
import com.selnolix.tvbutlerforphone.protocol.ResponseApkUpdate;
import com.selnolix.tvbutlerforphone.protocol.ResponseOptResult;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.selnolix.tvbutlerforphone.utils.URLUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application_RefreshAct extends Activity implements
		View.OnClickListener {
	private static final String TAG = ".Application_RefreshAct";
	private LayoutInflater mInflater;
	private RelativeLayout app_title_layout;
	private TextView tvbutler_title;
	/**更多的按钮*/
	private ImageButton tvbutler_more;
	/**可更新的个数*/
	private TextView  update_app_num;
	/**应用信息的item数据*/
	private PullToRefreshListView list_update_app_item;
	/**加载数据*/
	private CustomProgressBar mLoadingBar;
	/**可更新的应用数据*/
	private List<ResponseApkUpdate.ApkInfo> mInfos = null;
	/**通信协议*/
	public ResponseApkUpdate mUpdate = new ResponseApkUpdate();
	/** 操作反馈协议 */
	public ResponseOptResult mOptResult = new ResponseOptResult();
	private List<String> mCutpic = new ArrayList<String>();
	/**application的全局管理*/
	private MyApplication mApp = null;
	/**可更新的个数*/
	private int updateNum = 0;
	/**存放可更新的应用的url链接*/
	private Map<Integer,String> mRefreshMap = new HashMap<Integer, String>();
	/**
	 * Only read in onDestroy, where it is cancelled if it is running.
	 */
	private AsyncTask<?, ?, ?> mAsyncTask;
	/**下载的应用的集合*/
	private List<ApkInfo> mApkInfos = null;
	private  MyAdapter mAdapter = null;
	private List<ImageView> mImageList = new ArrayList<ImageView>();
	/**安装卸载的反馈结果*/
	private int resultType = 0;
	/**点击list中的某一个的标志*/
	private int positions = 0;
	/**下载xml文件解析类*/
	private PullXMLParser mXmlParser = new PullXMLParser();
	/**存放可更新的包名集合*/
	private List<String> packageLists = new ArrayList<String>();
	/**
	 * Overwritten by getINFO for each row that getView builds, so these hold only the row built
	 * last and are read right after that call.
	 */
	private String appid;
	private String pkgname;
	private String displayname;
	private String pkgsize;
	private long versioncode;
	private String versionname;
	private String link;
	private String iconLink;
	private String apkpath;
	private String description;
	/**存放一个item项linearlist*/
	private List<LinearLayout> mList = new ArrayList<LinearLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_operating_act);
		init();
		initCtrl();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs initData on every resume, so each return to this screen registers the handler again and
	 * requests a fresh list.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initData();
	}

	/** 初始化资源id */
	private void init() {
		mInflater = LayoutInflater.from(this);
		app_title_layout = (RelativeLayout) findViewById(R.id.app_title_layout);
		tvbutler_title = (TextView) findViewById(R.id.tvbutler_title);
		tvbutler_more = (ImageButton) findViewById(R.id.tvbutler_more);
		update_app_num  = (TextView) findViewById(R.id.operator_app_num);
		list_update_app_item = (PullToRefreshListView) findViewById(R.id.list_operator_app_item);
		mLoadingBar = (CustomProgressBar) findViewById(R.id.loadingBar);
	}
	
	/**初始化listener*/
	private void initCtrl(){
		app_title_layout.setOnClickListener(this);
		tvbutler_title.setText(R.string.application_refresh);
		tvbutler_more.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy(){
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			mAsyncTask.cancel(true);
		}

		// mApp is first set in initData from onResume; clearing the handler here means
		// MyApplication has nothing of this activity's left to deliver messages to.
		mApp.mTvApkUpdateHandler = null;
		super.onDestroy();
	}
	
	/**得到Myapplication的实例*/
	public void initData(){
		mApp = (MyApplication) getApplication();
		// MyApplication posts TV replies to whatever handler is stored here, so this must be set
		// before the request on the next line goes out.
		mApp.mTvApkUpdateHandler = mHandler;
		MessageControl.sendRequestUpdate(1);
	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages are
	 * handled on that thread's looper and can touch views directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyApplication.SCAN_TV_APP_INFO:
				if (mUpdate != null) {
					Bundle bundle = msg.getData();
					// Cleared before format so entries from an earlier reply don't remain in the
					// list.
					mUpdate.apkList.clear();
					mUpdate.format(bundle.getByteArray("apk"));
					// mInfos is the same list object as mUpdate.apkList, so the adapter reads
					// whatever the last format call left there.
					mInfos = mUpdate.apkList;
					updateNum = mInfos.size();
					// Label is the prefix string, then the count, then the suffix string; with
					// three entries the count part reads 3.
					update_app_num.setText(getResources().getString(R.string.application_num)+updateNum+
							getResources().getString(R.string.application_num_refresh));
					list_update_app_item.onRefreshComplete();
					mLoadingBar.setVisibility(View.GONE);
					// The adapter, and with it the scroll and pull-to-refresh listeners, is made
					// on the first list reply only; later replies set it again and notify.
					if(mAdapter == null){
						mAdapter = new MyAdapter(Application_RefreshAct.this,
								list_update_app_item);
						list_update_app_item.setAdapter(mAdapter);
					}else{
						list_update_app_item.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;

			case MyApplication.INSTALL_UNINSTALL_RESULT_STATE:
				if (mOptResult != null) 
				{
					Bundle bundle = msg.getData();
					mOptResult.format(bundle.getByteArray("resultstatue"));
					resultType = mOptResult.getResultType();
					if (resultType == 1)
					{
						// The queue head is the install that just finished; its "pos" entry gives
						// the row, and the row defaults to 0 when that entry is absent.
						int pos = 0;
						Map<String,String> map = mApp.mInstallQueueLists.get(0);
						if (map.get("pos") != null)
						{
							pos = Integer.valueOf(map.get("pos"));
						}
						mList.get(pos).getChildAt(1).setVisibility(
								View.VISIBLE);
						mList.get(pos).getChildAt(2).setVisibility(View.GONE);
						mAdapter.mTextList.get(pos).setText("运行");
						mApp.mIsExitsInstall = false;
						// Asks for the update list again after a successful install so the rows
						// and count come from a new reply.
						MessageControl.sendRequestUpdate(1);
						// Removes the finished head, then sends the next entry's url to the TV and
						// marks an install as running.
						if (mApp.mInstallQueueLists.size() > 0)
						{
							mApp.mInstallQueueLists.remove(0);
							map.clear();
							if (mApp.mInstallQueueLists.size() > 0)
							{
								map = mApp.mInstallQueueLists.get(0);
								MessageControl.installApk(map.get("url"), 1);
								mApp.mIsExitsInstall = true;
							}
							// The size check comes first, so map here is always the new head and
							// never the cleared old one.
							if(mApp.mInstallQueueLists.size() > 0 && map.get("page").equals("update"))
							{
								DebugUtil.debug("pkgname == ", map.get("pkg_name"));
								mList.get(Integer.valueOf(map.get("pos"))).getChildAt(0).setVisibility(View.GONE);
								((MyProgress) mList.get(Integer.valueOf(map.get("pos"))).getChildAt(2)).setVisibility(View.VISIBLE);
							}
						}
						MobclickAgent.onError(Application_RefreshAct.this,
								"Butler_Update_OK");
					} 
					else if (resultType == 3) 
					{
						Toast.makeText(Application_RefreshAct.this, "更新失败！",
								Toast.LENGTH_SHORT).show();
						int pos = 0;
						Map<String,String> map = mApp.mInstallQueueLists.get(0);
						if (map.get("pos") != null)
						{
							pos = Integer.valueOf(map.get("pos"));
						}
						mList.get(pos).getChildAt(0).setVisibility(
								View.VISIBLE);
						mList.get(pos).getChildAt(2).setVisibility(View.GONE);
						mApp.mIsExitsInstall = false;
						MobclickAgent.onError(Application_RefreshAct.this,
								"Butler_Update_Fail");
						// The shared progress value is reset so the next queued row's bar does not
						// start from the failed install's value.
						mApp.mPos = 0;
						if (mApp.mInstallQueueLists.size() > 0)
						{
							mApp.mInstallQueueLists.remove(0);
							map.clear();
							if (mApp.mInstallQueueLists.size() > 0)
							{
								Map<String,String> maps = mApp.mInstallQueueLists.get(0);
								MessageControl.installApk(maps.get("url"), 1);
								mApp.mIsExitsInstall = true;
								// Only entries added from this screen have page "update", so only
								// they have a row here to switch to its progress bar.
								if(maps.get("page").equals("update"))
								{
									DebugUtil.debug("pkgname == ", maps.get("pkg_name"));
									mList.get(Integer.valueOf(maps.get("pos"))).getChildAt(0).setVisibility(View.GONE);
									((MyProgress) mList.get(Integer.valueOf(maps.get("pos"))).getChildAt(2)).setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				
				// Runs for every result type; getView then shows a progress bar only on the row
				// whose package is the current queue head.
				mAdapter.notifyDataSetChanged();
				break;
			case MyApplication.UPDATAE_PROGRESS:
				try {
					// Progress values above 100 are ignored; isDevConnect can throw
					// RemoteException, which the catch below prints.
					if (mList.size() > 0 && mApp.mPos <= 100 && MyApplication.multiService.isDevConnect())
					{
						if ((mApp.mInstallQueueLists.get(0)).get("page").equals("update"))
						{
							// packageLists and mList are filled at the same positions in getView,
							// so index i finds the row for package i. For example, if the head
							// package is packageLists[2], mList.get(2)'s third child gets mPos.
							for (int i = 0; i < packageLists.size() && i < mList.size(); i++)
							{
								if(mApp.mInstallQueueLists.get(0).get("pkg_name").equals(packageLists.get(i)))
								((MyProgress) mList.get(i).getChildAt(2)).setProgress(mApp.mPos);
							}
						}
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Adapter over mInfos. Each getView call puts its row layout in mList and its action label in
	 * mTextList at the row's position, and the handler and click code index both lists by it.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		/** 异步加载图片类 */
		SyncImageLoader syncImageLoader;
		private Context mContext;
		private List<TextView> mTextList = null;
		private PullToRefreshListView mListView;

		/**
		 * Registers its own scroll and refresh listeners on the list, so they exist only once the
		 * adapter has been made.
		 */
		public MyAdapter(Context context, PullToRefreshListView listView) {
			this.mInflater = LayoutInflater.from(context);
			/** 异步加载图片初始化 */
			syncImageLoader = new SyncImageLoader();
			this.mContext = context;
			this.mListView = listView;
			if (this.mTextList == null) 
			{
				this.mTextList = new ArrayList<TextView>();
			}
			mListView.setOnScrollListener(onScrollListener);
			mListView.setOnRefreshListener(mOnRefreshListener);

		}

		@Override
		public int getCount() {
			// mInfos is first set by the list reply, which also creates this adapter, so it is not
			// null when rows are counted.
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
			// A row view stays with one position, so mList and mTextList never point at a view
			// that shows another row.
			if(convertView == null || !Integer.valueOf(position).equals(convertView.getTag())){
				convertView = mInflater.inflate(R.layout.application_operating_item, null);
			}
			
			// The Integer position tag is what imageLoadListener searches for with findViewWithTag
			// to find the row once an icon has loaded.
			convertView.setTag(position);
			ViewHolder holder = new ViewHolder();
			holder.itemCover = (ImageView) convertView.findViewById(R.id.operator_apk_image_cover);
			holder.itemName = (TextView) convertView.findViewById(R.id.apk_title);
			holder.itemVersion = (TextView) convertView.findViewById(R.id.update_version_info);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.imageview_operating_update_or_install);
			holder.itemFlag = (TextView) convertView.findViewById(R.id.textview_operating);
			holder.mLayout = (LinearLayout) convertView.findViewById(R.id.layout_operating_upadte_or_install);
			holder.layout_operator_zone = (LinearLayout) convertView.findViewById(R.id.layout_operator_zone);
			holder.text_operated = (TextView)convertView.findViewById(R.id.text_operated);
			holder.myProgress = (MyProgress) convertView.findViewById(R.id.install_progressBar);
			holder.itemFlag.setText(R.string.btn_update);
			// Must run before the lines below, which read the shared fields it fills and need
			// mRefreshMap and packageLists set for this position.
			getINFO(position);
			CTools.setAt(mList, position, holder.mLayout);
			holder.itemIcon.setBackgroundResource(R.drawable.xbg_update);
			holder.mLayout.setTag(position);
			holder.mLayout.setOnClickListener(this);
			CTools.setAt(mTextList, position, holder.itemFlag);
			holder.itemVersion.setText("版本号："+versionname);
			holder.itemName.setText(displayname);
			holder.myProgress.setVisibility(View.GONE);
			holder.layout_operator_zone.setVisibility(View.VISIBLE);
			// Keeps the progress bar on the row being installed when rows are rebuilt, at the last
			// value in mApp.mPos.
			if (mApp.mInstallQueueLists.size() > 0
					&& mApp.mInstallQueueLists.get(0).get("page").equals("update")
					&& mApp.mInstallQueueLists.get(0).get("pkg_name").equals(pkgname))
			{
				holder.myProgress.setVisibility(View.VISIBLE);
				holder.layout_operator_zone.setVisibility(View.GONE);
				holder.myProgress.setProgress(mApp.mPos);
			}
			return convertView;
		}

		private class ViewHolder {
			/**应用图标*/
			ImageView itemCover;
			/**应用名称*/
			TextView itemName;
			/**版本号*/
			TextView itemVersion;
			/**操作图标*/
			ImageView itemIcon;
			/**标记是安装还是卸载*/
			TextView itemFlag;
			/** 显示下载的进度条*/
			MyProgress myProgress;
			/**布局*/
			LinearLayout mLayout;
			/**一个item布局*/
			LinearLayout layout_operator_zone;
			/**操作按钮*/
			TextView text_operated;
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_operating_upadte_or_install:
				// The row position comes from the tag set in getView, and it indexes mInfos,
				// mTextList, mRefreshMap and mList.
				positions = (Integer) v.getTag();
				ResponseApkUpdate.ApkInfo info = mInfos.get(positions);
				// Compared with a literal, so this branch is taken only when the btn_update
				// resource text equals it.
				if (mTextList.get(positions).getText().toString()
						.equals("更新")) 
				{
					String path = mRefreshMap.get(positions);
					// Only one install runs at a time: a tap during an install is only queued, and
					// the result handler sends it later. Tapping row 0 and then row 3 gives a
					// queue of [0, 3], and row 3 is sent when row 0's result arrives.
					if (!mApp.mIsExitsInstall) 
					{
						if (path != null)
							MessageControl.installApk(path, 1);
						mList.get(positions).getChildAt(0).setVisibility(View.GONE);
						mList.get(positions).getChildAt(2).setVisibility(View.VISIBLE);
						mApp.mIsExitsInstall = true;
					}
					// Every tap is queued, including one sent at once, because the queue head is
					// the entry the result and progress cases read.
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("page", "update");
					map.put("pkg_name", info.getPkgname());
					map.put("url", path);
					map.put("pos", String.valueOf(positions));
					mApp.mInstallQueueLists.add(map);
					Log.i("-4--"+TAG, info.getPkgname());
					MobclickAgent.onError(Application_RefreshAct.this,
							"Butler_Update");
				} else if (mTextList.get(positions).getText().toString()
						.equals("运行")) 
				{
					// This label is set after a successful update; a tap on it sends an
					// unInstallApk request for the row's package.
					MessageControl.unInstallApk(info.getPkgname(),2);
				} else 
				{
					Toast.makeText(Application_RefreshAct.this, "请勿重复操作~",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			
		}

		/**
		 * 加载图片
		 */
		public void loadImage() {
			// The last visible position is clamped to the last item: with 10 items and a last
			// visible position of 12, end becomes 9.
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			syncImageLoader.setLoadLimit(start, end);
			syncImageLoader.unlock();
		}

		/** 监听image事件 */
		SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

			@Override
			public void onImageLoad(Integer t, Drawable drawable) {
				// t is the row position given in getINFO; rows tagged with it in getView are found
				// this way, and rows scrolled out of view give null and are skipped.
				View view = mListView.findViewWithTag(t);
				if (view != null) {
					ImageView iv = (ImageView) view
							.findViewById(R.id.operator_apk_image_cover);
					iv.setBackgroundDrawable(drawable);
				}
			}

			@Override
			public void onError(Integer t) {
				View view = mListView.findViewWithTag(t);
				if (view != null) {
					ImageView iv = (ImageView) view
							.findViewById(R.id.operator_apk_image_cover);
					iv.setBackgroundResource(R.drawable.apk_cover_image);
				}
			}

			@Override
			public void onImageLoad(ImageView imageView, Drawable drawable) {

			}
		};

		/**针对滑动的监听*/
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The image loader is locked while the list is dragged or flung, and is given the
				// visible range and unlocked once scrolling stops.
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					DebugUtil.debug("SCROLL_STATE_IDLE");
					loadImage();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					syncImageLoader.lock();
					break;
				case SCROLL_STATE_FLING:
					DebugUtil.debug("SCROLL_STATE_FLING");
					syncImageLoader.lock();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};

		/** 下拉刷新监听 */
		private PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onPushRefresh() {
				
			}

			@Override
			public void onPullRefresh() {
				// Sends the same request as initData; the list reply calls onRefreshComplete to
				// end the pull state.
				MessageControl.sendRequestUpdate(1);
			}
		};

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_title_layout:
			finish();
			break;
		case R.id.tvbutler_more:
			// The popup is shown first, and then three of its entries are hidden for this screen.
			PopupWindowMenu mPopupWindowMenu = new PopupWindowMenu(this,
					MainActivity.class);
			mPopupWindowMenu.show(v);
			mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
			mPopupWindowMenu.copy_layout.setVisibility(View.GONE);
			mPopupWindowMenu.move_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**获取下载地址*/
	public String getUpdateApkURL(String appid) {
		// Fills mApkInfos from the server; only the first parsed entry is used below.
		getUpdateApkURLInstream(appid);
		ApkInfo apkInfo = mApkInfos.get(0);
		String serverAddr = mXmlParser.result.getServeraddr();
		String mDownloadurl = null;
		// The download URL is the parsed server address, a slash and this path; when the path is
		// null, a toast is shown and null is returned.
		String path = apkInfo.getDownloadrul();
		if (path != null)
			mDownloadurl = serverAddr + "/" + path;
		else {
			Toast.makeText(this, "程序已经是最新的了哦，亲。。。", Toast.LENGTH_SHORT)
					.show();
		}
		return mDownloadurl;
	}
	
	public void getUpdateApkURLInstream(String appid) {
		// appid is parsed outside the try, so a non-numeric id throws out of this method. Fetch or
		// parse errors are only printed, and mApkInfos keeps its earlier value.
		String myURL = URLUtils.getAppIDURL(Integer.parseInt(appid));
		try {
			String data = HttpUtil.httpGetData(myURL);
			InputStream inputStream = new ByteArrayInputStream(data.getBytes());
			if (inputStream != null)
				mApkInfos = mXmlParser.parse(inputStream);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Copies row values into shared fields, so they hold only the row most recently passed to
	 * getView. Each call also puts the package name in packageLists at the row's position, which
	 * the progress case matches by index.
	 */
	private void getINFO(int position){
		appid = mInfos.get(position).getId();
		pkgname = mInfos.get(position).getPkgname();
		displayname = mInfos.get(position).getDisplayname();
		pkgsize = mInfos.get(position).getPkgsize();
		versioncode = new Long(mInfos.get(position).getVersioncode());
		versionname = mInfos.get(position).getVersionname();
		link = mInfos.get(position).getLink();
		iconLink = mInfos.get(position).getIconLink();
		apkpath = mInfos.get(position).getApkpath(); 
		// The link stored for this position is the install url that a tap on the row sends.
		mRefreshMap.put(position,link);
		if(iconLink != null){
			// The load is keyed by row position so the listener can find the row by its tag; rows
			// with no icon link keep their layout's default cover.
			mAdapter.syncImageLoader.loadImage(Integer.valueOf(position), iconLink, mAdapter.imageLoadListener);
		}
		CTools.setAt(packageLists, position, pkgname);
	}
}
