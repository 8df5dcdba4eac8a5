/*
 * Shows the signed-in user's favourite apps as a pull-to-refresh list and lets each row install,
 * run or push its app to a TV. GetDataTask fetches the favourites XML off the main thread, then
 * swaps in the new list and creates or refreshes MyAdapter on the UI thread. Each row's button
 * label lives in the adapter's isSelected map, keyed by row position. mList, packageLists and
 * mCollectedURLMap are also keyed by row position and filled as rows are bound. Installs go
 * through the install queue held in MyApplication, which other pages share. mHandler, registered
 * in the application object, applies install results and progress to the matching row and starts
 * the next queued install.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.selnolix.tvbutlerforphone.protocol.ResponseOptResult;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.selnolix.tvbutlerforphone.utils.URLUtils;
import com.selnolix.tvbutlerforphone.utils.XmlParserUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application_CollectionAct extends Activity implements  View.OnClickListener{

	private final static String TAG = ".Application_CollectionAct";
	private TextView tvbutler_title;
	private ImageButton tvbutler_more;
	private RelativeLayout app_title_layout;
	private TextView collected_app_num;
	private LayoutInflater mInflater;
	private PullToRefreshListView list_collected_app_item;
	private CustomProgressBar mLoadingBar;
	//应用商店listView数据
	private List<ApkInfo> mInfos = null;                  
	//应用商店服务器地址
	private String serverAddr = null;
	// 封面图
			private List<String> mCutpic = new ArrayList<String>();
	// apk已收藏信息getURL
	private String collectedURL = null;
	// apk已收藏下载URL
	private String mDownloadurl = null;
	// 收藏List
	private Map<Integer, String> mCollectedURLMap = new HashMap<Integer, String>();
	// apk cover
	private ImageView collected_apk_image_cover = null;
	
	/**
	 * Shared application state: login and sync flags, the install queue, the global
	 * install-in-progress flag and the current progress value mPos.
	 */
	private MyApplication mApp = null;

	/**
	 * The favourites count from the parsed result's current field. It sizes the label map in
	 * MyAdapter.init and decides whether an adapter is created at all.
	 */
	private int collectedNum = 0;

	/**
	 * Page size for the favourites request. The task always requests page 1, so one request
	 * returns at most one page of this size.
	 */
	private int pageSize = 100;
	private MyAdapter mAdapter;

	// 安装结果
	public ResponseOptResult mOptResult = new ResponseOptResult();
	// 安装按钮
	private int positions = 0;
	XmlParserUtil mXmlParserUtil = new XmlParserUtil();
	// 收藏
	private boolean mFlag = false;
	/**
	 * Row position to package name, written by getInfoFromXML. The UPDATAE_PROGRESS case uses it
	 * to find the row whose package heads the install queue.
	 */
	private List<String> packageLists = new ArrayList<String>(); // 存放包名
	/**
	 * Row position to that row's button layout, written in getView. Child 0 is the button and
	 * child 1 is the MyProgress bar; the click handler and mHandler toggle the two by these
	 * indices.
	 */
	private List<LinearLayout> mList = new ArrayList<LinearLayout>();
	/**
	 * The most recent load task. It is cancelled before a new one starts so that two loads do not
	 * both replace mInfos.
	 */
	private AsyncTask<?, ?, ?> mAsyncTask;

	/**
	 * 下拉刷新内容
	 */
	private PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		// A pull sends an update request with argument 2, then restarts the favourites load,
		// cancelling one still running.
		@Override
		public void onPullRefresh() {
			MessageControl.sendRequestUpdate(2);
			if (mAsyncTask != null&&
					mAsyncTask.getStatus()==AsyncTask.Status.RUNNING) {
				mAsyncTask.cancel(true);
			}
			mAsyncTask = new GetDataTask(Application_CollectionAct.this).execute();
		}

		// Pushing up to load more does nothing, since only one page is ever requested.
		@Override
		public void onPushRefresh() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up in init before initCtrl wires them. Data is not loaded here because
		// onResume loads it, and onResume also runs after onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_collection_act);
		// 初始化
		init();
		initCtrl();
	

	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


    /**
     * The list reloads on every resume, so labels and counts changed on other screens appear when
     * the user comes back. mPageFlag is set to 2, the same number used as mCurInallPageFlag for
     * installs started from this page.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mApp.mIsDetail = false;
        mApp.mPageFlag = 2;
        initData();
    }
	/**
	 * 初始化控件对象
	 */
	private void init() {
		// Registering mHandler on the application object lets install results and progress
		// messages reach this screen; onDestroy clears it again.
		mApp = (MyApplication) getApplication();
		mApp.mCollectionHandler = mHandler;
		mInflater = LayoutInflater.from(this);
		app_title_layout = (RelativeLayout) findViewById(R.id.app_title_layout);
		tvbutler_title = (TextView) findViewById(R.id.tvbutler_title);
		tvbutler_more = (ImageButton) findViewById(R.id.tvbutler_more);
		collected_app_num = (TextView) findViewById(R.id.collected_app_num);
		list_collected_app_item = (PullToRefreshListView) findViewById(R.id.list_collected_app_item);
		mLoadingBar = (CustomProgressBar) findViewById(R.id.loadingBar);
	}

	/**
	 * 初始化控件
	 */
	private void initCtrl() {
		// Tapping the title bar closes the screen; the "more" button is hidden here.
		app_title_layout.setOnClickListener(this);
		tvbutler_title.setText(R.string.application_collection);
		tvbutler_more.setVisibility(View.GONE);
		list_collected_app_item.setOnRefreshListener(mOnRefreshListener);
	}

	public void onDestroy() {
		// Cancelling the load and unregistering the handler keeps callbacks from touching this
		// activity's views after it is destroyed.
		if (mAsyncTask != null&&
				mAsyncTask.getStatus()==AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
		mApp.mCollectionHandler = null;
		super.onDestroy();
	}

	private void initData() {
		if (mAsyncTask != null&&
				mAsyncTask.getStatus()==AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
		mAsyncTask = new GetDataTask(Application_CollectionAct.this).execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_title_layout:
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * Fields from here to displayname are scratch copies of one ApkInfo, overwritten by
	 * getInfoFromXML for whichever row was last bound or clicked. The item click listener reads
	 * them right after filling them.
	 */
	private int appid;
	private String titlepic;
	private String update_date;
	private int ratingBarPoint;
	private String version;
	private String author;
	private String appname;
	private int count;
	private String description;
	private String pkgname;
	private long versioncode;
	private String versionname;
	private String pkgsize;
	private String link;
	private int mFileSize;
	private String iconLink; // 图标
	private String apkpath; // APK安装地址
	private String displayname;

	/**
	 * The passed ApkInfo is ignored and replaced by mInfos.get(position), so position must be
	 * within 0..mInfos.size()-1. The rating is cast to int and clamped: a point of 3.7 gives 3,
	 * 7.2 gives 5, and 0.4 truncates to 0 and becomes 1. A missing update date falls back to the
	 * create date.
	 */
	private void getInfoFromXML(ApkInfo apkInfo, int position) {
		apkInfo = mInfos.get(position);
		appid = apkInfo.getAppid();
		titlepic = apkInfo.getTitlepic();
		update_date = apkInfo.getUpdate_date();
		if (update_date == null) {
			update_date = apkInfo.getCreate_date();
		}
		ratingBarPoint = (int) apkInfo.getPoint();
		if (ratingBarPoint >= 5) {
			ratingBarPoint = 5;
		} else if (ratingBarPoint == 0) {
			ratingBarPoint = 1;
		}
		mFileSize = apkInfo.getFilesize();
		version = apkInfo.getVersion();
		author = apkInfo.getAuthor();
		appname = apkInfo.getAppname();
		count = apkInfo.getCount();
		description = apkInfo.getDescription();
		pkgname = apkInfo.getPackages();
		mCutpic = apkInfo.getCutpic();
		mDownloadurl = apkInfo.getDownloadrul();
		// The download path and the package are keyed by row so the install button can build its
		// link later and the progress finds the row.
		mCollectedURLMap.put(position, mDownloadurl);
		CTools.setAt(packageLists, position, pkgname);
	}

	/**
	 * Loads the favourites in the background. onPostExecute shows the count and then calls
	 * publishProgress, which posts onProgressUpdate. The list swap and the adapter work therefore
	 * run after the count text is set.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Object, Void> {

		/**
		 * After a successful parse, result holds the server address and the favourites count read
		 * in onPostExecute.
		 */
		private PullXMLParser mXmlParser = new PullXMLParser();

		/**
		 * Stays null if the request or the parse throws, in which case onProgressUpdate keeps the
		 * previous mInfos.
		 */
		private List<ApkInfo> mNewInfos = null;

		private Context mContext;

		public GetDataTask(Context context) {
			mContext = context;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null result leaves serverAddr, collectedNum and the count text as they were.
			if (mXmlParser.result != null) {
				serverAddr = mXmlParser.result.getServeraddr();
				collectedNum = mXmlParser.result.getCurrent();
				collected_app_num.setText("已收藏" + collectedNum + "款应用~");
			}
			publishProgress();
		}

		/**
		 * The URL asks for page 1 with pageSize entries for mApp.mPassid.
		 * XmlParserUtil.getApkFormTVList(mApp) runs whether or not the fetch succeeded.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String collectedURL = URLUtils.getFavoriteInfoURL(1, pageSize,
					mApp.mPassid);
			try {
				String collectedXmlContent = HttpUtil.httpGetData(collectedURL);
				// If the request throws, mInfos keeps its previous value and the list shows the
				// last data loaded. The new list replaces mInfos on the UI thread.
				InputStream collectedXmlSteam = new ByteArrayInputStream(
						collectedXmlContent.getBytes());
				if (collectedXmlSteam != null) {
					mNewInfos = mXmlParser.parse(collectedXmlSteam);
					serverAddr = mXmlParser.result.getServeraddr();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            XmlParserUtil.getApkFormTVList(mApp);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Both loading indicators are stopped first, on success and on failure alike.
			list_collected_app_item.onRefreshComplete();
			mLoadingBar.setVisibility(View.GONE);
			// mInfos changes here, just before the adapter is notified.
			if (mNewInfos != null) {
				mInfos = mNewInfos;
			}
			if (mInfos != null) {
				// The adapter is created only when the server reports at least one favourite; its
				// button labels are sized from collectedNum, not from mInfos.size(), and made again
				// on each reload.
				if (collectedNum > 0) {
					if (mAdapter == null) {
						mAdapter = new MyAdapter();
						list_collected_app_item.setAdapter(mAdapter);
					} else {
						mAdapter.init();
						mAdapter.notifyDataSetChanged();
					}
					// The list's click position is reduced by 1 to index mInfos and isSelected;
					// clicking position 3 opens mInfos entry 2. getInfoFromXML fills the scratch
					// fields that become the extras.
					list_collected_app_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View v, int position, long id) {
									ApkInfo apkInfo = new ApkInfo();
									getInfoFromXML(apkInfo, position - 1);
									Intent mIntent = new Intent();
									mIntent.putExtra("appid", appid);
									mIntent.putExtra("serverAddr", serverAddr);
									mIntent.putExtra("titlepic", titlepic);
									mIntent.putExtra("ratingBarPoint",
											ratingBarPoint);
									mIntent.putExtra("update_date", update_date);
									mIntent.putExtra("version", version);
									mIntent.putExtra("author", author);
									mIntent.putExtra("appname", appname);
									mIntent.putExtra("mPackage", pkgname);
									mIntent.putExtra("count", count);
									mIntent.putExtra("filesize", mFileSize);
									mIntent.putExtra("description", description);
									mIntent.putExtra("downloadurl", mDownloadurl);
									mIntent.putExtra("collected", true);
									mIntent.putExtra("mPackage", pkgname);
									mIntent.putStringArrayListExtra("mCutpic", (ArrayList<String>) mCutpic);
									// The row's current button label goes along as install_state.
									// position is the same key that a DETAIL_RETURN message's arg1
									// uses to relabel a row.
									mIntent.putExtra("install_state", mAdapter.isSelected.get(position - 1));
                                    mIntent.putExtra("position", position - 1);
									mIntent.setClass(Application_CollectionAct.this, Application_DetailAct.class);
									mIntent.putExtra("className", "collection");
									startActivity(mIntent);
									MobclickAgent.onEvent(Application_CollectionAct.this,"ButlerDetailCollection");
								}
							});
				} else if (mAdapter != null) {
					// The last favourite was removed: the list empties.
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Binds mInfos rows and handles their buttons. Labels are kept in isSelected rather than in
	 * the views, because views are recycled while labels must stay with positions.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener {

		// 专门用来保存每个item中按钮的点击情况的
		public Map<Integer, String> isSelected;

		/**
		 * The scroll listener pauses image loading while the list moves and resumes it for the
		 * visible rows when scrolling stops.
		 */
		public MyAdapter() {
			list_collected_app_item.setOnScrollListener(onScrollListener);
			init();
		}

		// 初始化map集合
		public void init() {
			// Builds a fresh label map for positions 0..collectedNum-1. Every row gets "安装" while
			// multiService reports a connected device, otherwise "远程推送". For example, collectedNum
			// 3 and a connected device gives {0:"安装",1:"安装",2:"安装"}. A RemoteException leaves the
			// remaining positions without an entry.
			isSelected = new HashMap<Integer, String>();
			int length = collectedNum;
			try {
				if (length > 0) {
					for (int i = 0; i < collectedNum; i++) {
						if (MyApplication.multiService != null && MyApplication.multiService.isDevConnect()){
							isSelected.put(i, "安装");
						}else{
							isSelected.put(i, "远程推送");
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			// mInfos is non-null here because the adapter is only created or refreshed after
			// onProgressUpdate has checked it.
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
			// Standard holder pattern: child views are looked up once per inflated row and kept in
			// the view's tag.
			final ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.apk_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.apk_author = (TextView) convertView
						.findViewById(R.id.apk_author);
				mViewHolder.apk_title = (TextView) convertView
						.findViewById(R.id.apk_title);
				mViewHolder.apk_rating_count = (RatingBar) convertView
						.findViewById(R.id.apk_rating_count);
				mViewHolder.apk_btn = (Button) convertView
						.findViewById(R.id.apk_btn);
				mViewHolder.myProgress = (MyProgress) convertView
						.findViewById(R.id.install_progressBar);
				mViewHolder.mLayout = (LinearLayout) convertView
						.findViewById(R.id.apk_btn_layout);
				mViewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.apk_image_cover);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows still show the previous row's text, rating, cover and progress, so
			// they are reset before rebinding.
			mViewHolder.reset();
			ApkInfo mApkInfo = new ApkInfo();
			// Fills the scratch fields for this row and records its download path and package
			// under its position.
			getInfoFromXML(mApkInfo, position);
			// mList keeps each row's layout at its position, where the handler and the install
			// button look rows up.
			CTools.setAt(mList, position, mViewHolder.mLayout);
			// A package listed in apkFromTVList overrides the stored label with "运行", and the new
			// label is written back into isSelected, so it persists.
			if (mApp.apkFromTVList.size() > 0) {
				for (String pkgname_1 : mApp.apkFromTVList) {
					if (pkgname.equals(pkgname_1)) {
						isSelected.put(position, "运行");
					}
				}
			}
			CustomProgressBar mProgressBar = (CustomProgressBar) convertView
					.findViewById(R.id.small_loading_bar);
			// Queue entries from this page for this package decide the row state. An "Installing"
			// entry swaps the button for the progress bar at mApp.mPos, and a "Waiting" entry
			// labels the button "等待中...".
			if (mApp.mInstallQueueLists.size() > 0) {
				for (int i = 0; i < mApp.mInstallQueueLists.size(); i++) {
					HashMap<String, String> map = mApp.mInstallQueueLists.get(i);
					if (map.get("page").equals("collection")) {
						if (map.get("pkg_name").equals(pkgname)) {
							if (map.get("state").equals("Installing")) {
								mViewHolder.myProgress.setVisibility(View.VISIBLE);
								mViewHolder.apk_btn.setVisibility(View.GONE);
								mViewHolder.myProgress.setProgress(mApp.mPos);
							} else if (map.get("state").equals("Waiting")) {
								isSelected.put(position, "等待中...");
							}
						}
					}
				}
			}
			// The tag carries the position, so the single onClick handler knows which row's label
			// and ApkInfo to use.
			mViewHolder.apk_btn.setText(isSelected.get(position));
			mViewHolder.apk_btn.setTag(position);
			mViewHolder.apk_btn.setOnClickListener(this);
			mViewHolder.apk_rating_count.setRating(ratingBarPoint);
			mViewHolder.apk_author.setText(author);
			mViewHolder.apk_title.setText(appname);
			// The icon URL is the server address, a slash and the title picture path; serverAddr
			// "S" and titlepic "p.png" give "S/p.png".
			String iconPath = serverAddr + "/" + titlepic;
			mSyncImageLoader.loadImage(mViewHolder.imageView, iconPath,
					imageLoadListener);
			mProgressBar.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView apk_author;
			TextView apk_title;
			Button apk_btn;
			ImageView imageView;
			RatingBar apk_rating_count;
			LinearLayout mLayout;// 容纳Button控件和MyProgress控件
			MyProgress myProgress;

			/**
			 * Clears every view field that getView sets, so stale values cannot show while an
			 * image or a label is being set.
			 */
			public void reset() {
				if (apk_author != null) {
					apk_author.setText("");
				}
				if (apk_title != null) {
					apk_title.setText("");
				}
				if (apk_rating_count != null) {
					apk_rating_count.setRating(0);
				}

				if (apk_btn != null) {
					apk_btn.setVisibility(View.VISIBLE);
				}

				if (myProgress != null) {
					myProgress.setVisibility(View.GONE);
				}

				if (imageView != null) {
					imageView.setBackgroundResource(R.drawable.apk_cover_image);
				}
			}
		}

		/**
		 * One loader per adapter; the scroll listener locks and unlocks it.
		 */
		private SyncImageLoader mSyncImageLoader = new SyncImageLoader();
		/**
		 * Only the ImageView callback acts: it sets the loaded drawable as the view's background,
		 * the same slot where reset puts the default cover.
		 */
		SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoad(Integer t, Drawable drawable) {
			}

			@Override
			public void onImageLoad(ImageView imageView, Drawable drawable) {
				if (imageView != null) {
					imageView.setBackgroundDrawable(drawable);
				}

			}

			@Override
			public void onError(Integer t) {
			}
		};
		/**
		 * Flinging or touch-scrolling locks the loader. Idle calls loadImage, which limits loading
		 * to the rows on screen and unlocks it.
		 */
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					DebugUtil.debug("SCROLL_STATE_FLING");
					mSyncImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					DebugUtil.debug("SCROLL_STATE_IDLE");
					loadImage();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mSyncImageLoader.lock();
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};

		/**
		 * The last visible position is clamped to the last item; for visible positions 0..12 with
		 * 10 items the load limit is 0..9.
		 */
		public void loadImage() {
			int start = list_collected_app_item.getFirstVisiblePosition();
			int end = list_collected_app_item.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mSyncImageLoader.setLoadLimit(start, end);
			mSyncImageLoader.unlock();
		}

		/**
		 * Button behaviour depends only on the row's current label in isSelected: "运行", "安装" and
		 * "远程推送" each have a branch. Any other label, such as "等待中..." or "推送成功", only shows a
		 * toast.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.apk_btn:
				positions = (Integer) v.getTag();
				String installName = isSelected.get(positions);
				ApkInfo apkInfo = mInfos.get(positions);
				// For a "运行" row, the package is sent to MessageControl.unInstallApk with argument
				// 2.
				if (installName.equals("运行")) {
					MessageControl.unInstallApk(apkInfo.getPackages(), 2);
				} else if (installName.equals("安装")) {
					// Installing needs both a login and a synced TV. Without sync the user is sent
					// to SyncTVInfoActivity if a login name exists, otherwise a toast is shown.
					// Without a login the user is sent to LoginActivity.
					if (mApp.mIsLogin) {
						if (mApp.mIsSync) {
							// The link joins serverAddr with the download path recorded for this
							// position when the row was last bound.
							String mLink = serverAddr
									+ "/"
									+ mCollectedURLMap
											.get(positions);
							
							// 已在安装队列中则不重复添加
							if(mApp.mInstallQueueLists.size() > 0){
								// The duplicate check matches the package against queue entries
								// from every page, not only this one.
								for (int i = 0; i < mApp.mInstallQueueLists.size(); i++) {
									HashMap<String, String> map = mApp.mInstallQueueLists.get(i);
									if (map.get("pkg_name").equals(apkInfo.getPackages())) {
										return;
									}
								}
							}
									
							String state = "";
							// mIsExitsInstall is the application-wide "one install running" flag.
							// If it is clear, the install starts now and the row shows progress.
							// Otherwise the row is labelled waiting and mHandler starts it when
							// the running install reports a result.
							if (!mApp.mIsExitsInstall) {
								MessageControl.installApk(mLink, 1);
								mList.get(positions).getChildAt(0)
										.setVisibility(View.GONE); // button
								mList.get(positions).getChildAt(1)
										.setVisibility(View.VISIBLE); // progress
								state = "Installing";
								mApp.mIsExitsInstall = true;
								mApp.mCurInallPageFlag = 2;
							} else {
								((Button) v).setText("等待中...");
								mAdapter.isSelected.put(positions, "等待中...");
								state = "Waiting";
							}
							// Every queue entry carries page, pkg_name, url, pos and state;
							// mHandler and getView read these keys. pos is stored as a string and
							// parsed back with Integer.valueOf.
							HashMap<String, String> temp_map = new HashMap<String, String>();
							temp_map.put("page", "collection");
							temp_map.put("pkg_name", apkInfo.getPackages());
							temp_map.put("url", mLink);
							temp_map.put("pos", String.valueOf(positions));
							temp_map.put("state", state);
							mApp.mInstallQueueLists.add(temp_map);
							Log.i("-4--" + TAG, apkInfo.getPackages());
							MobclickAgent.onEvent(Application_CollectionAct.this,"ButlerCollectionInstall");
						} else {
							if (!mApp.mLoginName.equals("")) {
								Intent intent = new Intent();
								intent.setClass(
										Application_CollectionAct.this,
										SyncTVInfoActivity.class);
								intent.putExtra("account", mApp.mLoginName);
								startActivity(intent);
							} else {
								Toast.makeText(Application_CollectionAct.this,
										"请检查是否电视已登录，并保持与手机处于连接状态",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {				
						Toast.makeText(Application_CollectionAct.this,
								"您还没有登录通行证，请登录后再操作~",
								Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(Application_CollectionAct.this,LoginActivity.class);
						startActivity(intent);
						
						
					}
				} else if (installName.equals("远程推送")) {
					if (mApp.mIsLogin){
						int mId = apkInfo.getAppid();
					
						// The row is copied to a final local because positions is a field that a
						// later click may change before the request returns.
						final int row = positions;
						// 请求不能在主线程上发出
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								// The push request runs off the main thread with the app id, pass
								// id and the activity's mFlag field.
								return mXmlParserUtil.hasCollectFavoriteApk(mId,	mApp.mPassid, Application_CollectionAct.this.mFlag);
							}

							@Override
							protected void onPostExecute(Boolean mFlag) {
								// This mFlag is the request's result and hides the activity field
								// of the same name. Only a true result relabels the row "推送成功".
								if (mFlag){
									Toast.makeText(Application_CollectionAct.this,
											R.string.push_app_successful,
											Toast.LENGTH_SHORT).show();
							
									isSelected.put(row, "推送成功");
									((Button)v).setText("推送成功");
								}
								else{
									Toast.makeText(Application_CollectionAct.this,
											R.string.push_app_failed, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}.execute();
					}
					else{
						Toast.makeText(Application_CollectionAct.this,
								"您还没有登录通行证，请登录后再操作~",
								Toast.LENGTH_SHORT).show();
					
						Intent intent = new Intent(Application_CollectionAct.this,LoginActivity.class);
						startActivity(intent);
					}
					
				}else{
					Toast.makeText(Application_CollectionAct.this,"请勿重复点击哦，亲~",Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

		}
	}

	// Thread handler中进行控制
	Handler mHandler = new Handler() {
		// The handler is created on the main thread with the activity, so it may touch views
		// directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// INSTALL_UNINSTALL_RESULT_STATE carries the install result for the head of the shared
			// queue; type 1 marks the row "运行", type 3 restores "安装", and both pop the head and
			// start the next queued install.
			case MyApplication.INSTALL_UNINSTALL_RESULT_STATE: // 安装结果
				// Results are handled only after at least one row has been bound, because mList is
				// indexed by the queue entry's pos.
				if (mOptResult != null) {
					if (!mList.isEmpty()) {
						Bundle data = msg.getData();
						byte[] byte_buffer = data.getByteArray("resultstatue");
						mOptResult.format(byte_buffer);
						int resultType = mOptResult.getResultType();
						// Type 1 finishes the install at the queue head. If that head came from
						// this page, its row becomes "运行" and shows its button again. The global
						// flag is cleared, mPos reset, the head removed and the next entry
						// started.
						if (resultType == 1) { //安装成功
							int pos = 0;
							HashMap<String, String> map = mApp.mInstallQueueLists.get(0);
							if(map.get("page").equals("collection"))
							{
								if(map.get("pos") != null)
								{
									pos = Integer.valueOf(map.get("pos"));
								}
								mAdapter.isSelected.put(pos,"运行");
								((MyProgress) mList.get(pos).getChildAt(1)).setVisibility(View.GONE);
								((Button) mList.get(pos).getChildAt(0)).setVisibility(View.VISIBLE);
							}
							mApp.mIsExitsInstall = false;
							mApp.mCurInallPageFlag = -1;
							MobclickAgent.onEvent(Application_CollectionAct.this,"Butler_Detail_Install_OK"); 
							mApp.mPos = 0;
							if(mApp.mInstallQueueLists.size() > 0)
							{
								mApp.mInstallQueueLists.remove(0);
								map.clear();
								// Starting the next entry marks it Installing and sets
								// mCurInallPageFlag from its page: collection 2, hot or Recommend
								// 0, special 1. For example, the queue [collection pos 4, hot X]
								// makes row 4 "运行", then starts X with flag 0.
								if (mApp.mInstallQueueLists.size() > 0)
								{
									HashMap<String, String> temp_map = mApp.mInstallQueueLists.get(0);
									MessageControl.installApk(temp_map.get("url"), 1);
									mApp.mIsExitsInstall = true;
									temp_map.put("state", "Installing");
									if(mApp.mInstallQueueLists.size() > 0)
									{
										if(temp_map.get("page").equals("collection"))
										{
											pos = Integer.valueOf(temp_map.get("pos"));
											DebugUtil.debug("pkgname == ",temp_map.get("pkg_name"));
											((Button) mList.get(pos).getChildAt(0)).setVisibility(View.GONE);
											((MyProgress) mList.get(pos).getChildAt(1)).setVisibility(View.VISIBLE);
											mApp.mCurInallPageFlag = 2;
										}
										else if(temp_map.get("page").equals("hot"))
										{
											mApp.mCurInallPageFlag = 0;
										}else if(temp_map.get("page").equals("Recommend"))
										{
											mApp.mCurInallPageFlag = 0;
										}
										else if(temp_map.get("page").equals("special"))
										{
											mApp.mCurInallPageFlag = 1;
										}
									}
								}
							}
						}else if(resultType == 3) // 安装失败
						{	
							// Type 3 follows the same queue steps as type 1, but shows a failure
							// toast and returns the row's label to "安装".
							Toast.makeText(Application_CollectionAct.this,"安装失败！", Toast.LENGTH_SHORT).show();
							int pos = 0;
							HashMap<String, String> map = mApp.mInstallQueueLists.get(0);
							if(map.get("page").equals("collection"))
							{
								if(map.get("pos") != null)
								{
									pos = Integer.valueOf(map.get("pos"));
								}
								mAdapter.isSelected.put(pos,"安装");
								((MyProgress) mList.get(pos).getChildAt(1)).setVisibility(View.GONE);
								((Button) mList.get(pos).getChildAt(0)).setVisibility(View.VISIBLE);
							}
							mApp.mIsExitsInstall = false;
							mApp.mCurInallPageFlag = -1;
							MobclickAgent.onEvent(Application_CollectionAct.this,"Butler_Detail_Install_Fail"); 
							mApp.mPos = 0;
							if(mApp.mInstallQueueLists.size() > 0)
							{
								mApp.mInstallQueueLists.remove(0);
								map.clear();
								if (mApp.mInstallQueueLists.size() > 0)
								{
									HashMap<String, String> temp_map = mApp.mInstallQueueLists.get(0);
									MessageControl.installApk(temp_map.get("url"), 1);
									mApp.mIsExitsInstall = true;
									temp_map.put("state", "Installing");
									if(mApp.mInstallQueueLists.size() > 0)
									{
										if(temp_map.get("page").equals("collection"))
										{
											pos = Integer.valueOf(temp_map.get("pos"));
											DebugUtil.debug("pkgname == ",temp_map.get("pkg_name"));
											((Button) mList.get(pos).getChildAt(0)).setVisibility(View.GONE);
											((MyProgress) mList.get(pos).getChildAt(1)).setVisibility(View.VISIBLE);
											mApp.mCurInallPageFlag = 2;
										}
										else if(temp_map.get("page").equals("hot"))
										{
											mApp.mCurInallPageFlag = 0;
										}else if(temp_map.get("page").equals("Recommend"))
										{
											mApp.mCurInallPageFlag = 0;
										}
										else if(temp_map.get("page").equals("special"))
										{
											mApp.mCurInallPageFlag = 1;
										}
									}
								}
							}
						}
					}
				}
				// The redraw makes getView reapply labels and queue states after any result.
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				break;
			// DETAIL_RETURN sets a row's button label: arg1 is the row position and obj is the new
			// label.
			case MyApplication.DETAIL_RETURN: // 更新按钮状态
			{
				String pos = msg.obj.toString();
				int arg1 = msg.arg1;
				mAdapter.isSelected.put(arg1,pos);
				mAdapter.notifyDataSetChanged();
			}
				break;
			// UPDATAE_PROGRESS moves the progress bar of the row whose package is at the head of
			// the install queue, only while a device is connected and mPos is at most 100.
			case MyApplication.UPDATAE_PROGRESS: // 安装进度
				// isDevConnect may throw RemoteException, which is caught so a progress message
				// cannot crash the handler.
				try {
					if(mList.size() > 0 && mApp.mPos <=100)
					{ 
						if(MyApplication.multiService.isDevConnect()){
							if(mApp.mInstallQueueLists.size() > 0)
							{
								if(mApp.mInstallQueueLists.get(0).get("page").equals("collection"))
								{
									if(mAdapter != null && mAdapter.isSelected != null)
									{	
										// The j == i test means each index i below both list sizes
										// is checked once. With packageLists [a,b,c] and b at the
										// queue head, row 1's progress bar is set to mApp.mPos.
										for(int i=0; i<packageLists.size(); i++)
										{
											for(int j=0; j<mList.size(); j++)
											{
												if(j == i)
												{
													if(mApp.mInstallQueueLists.get(0).get("pkg_name").equals(packageLists.get(i)))
													{
														((MyProgress) mList.get(i).getChildAt(1)).setProgress(mApp.mPos);
													}
												}
											}
										}
									}
								}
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
		}
	};
}
