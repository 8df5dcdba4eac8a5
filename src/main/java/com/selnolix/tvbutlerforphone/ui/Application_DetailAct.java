/*
 * Shows one app's details and lets the user install it on a connected TV, push it remotely, or add
 * or remove it as a favourite. On every resume, getIntentData loads the details from Intent
 * extras, or from a server request on a background thread when no server address was passed.
 * Either path ends in initCtrl, which fills the views, checks the user's favourites list and
 * starts DetailActivityTask for the icon and screenshots. Installs go through a queue in
 * MyApplication that other screens share: this screen appends entries, and its Handler, registered
 * as mDetailHandler, removes the head on each result and starts the next. On back, the list
 * position and the install button's label are sent to the page that opened the screen.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvbutlerforphone.ApkInfo;
import com.selnolix.tvbutlerforphone.LoginXMLData;
import com.selnolix.tvbutlerforphone.LoginXMLInfo;
import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.PullLoginXMLParser;
import com.selnolix.tvbutlerforphone.PullXMLParser;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.protocol.ResponseOptResult;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.ImageUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.selnolix.tvbutlerforphone.utils.URLUtils;
import com.selnolix.tvbutlerforphone.utils.XmlParserUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用详情Activity：显示应用详细信息
 * 
 */
public class Application_DetailAct extends Activity implements View.OnClickListener {
	private final static String TAG = "Application_DetailAct";
	private RelativeLayout app_title_layout;
	private TextView tvbutler_title; // 标题
	private ImageButton tvbutler_more; // 更多按钮
    CustomProgressBar small_loading_bar;
	private ImageView update_apk_image_cover; // 应用图标
	private TextView apk_author; // 作者
	private TextView apk_title; // 应用标题
	private RatingBar apk_rating_count; // 应用评分
	private TextView textview_apk_comment_count; // 应用评论数
	private TextView apk_update_date; // 应用更新日期
	private TextView textview_apk_size; // 应用大小
	private TextView update_app_info;
	private Button btn_collect;
	private TextView apk_description; // 应用描述信息
	private CustomProgressBar loadingBar; // 圆圈进度条
	private Gallery myGallery;
	private Button btn_install;

	// 服务器地址
	private String mServerAddr;

	// 相关的数据变量
	private int mAppid;
	/**
	 * Icon path relative to mServerAddr; DetailActivityTask joins the two with a slash.
	 */
	private String mTitlepic;
	/**
	 * Whole stars. When read from the server, 0 becomes 1 and anything from 5 up becomes 5; the
	 * Intent value is used as passed.
	 */
	private int mRatingBarPoint;
	private String mUpdate_date;
	private String mVersion;
	private String mAppname;
	/**
	 * Size in megabytes cut to at most two decimals, computed from a byte count in getIntentData
	 * or getInfoFromXML.
	 */
	private double mFileSize;
	private int mCount;
	private String mAuthor;
	private String mDownloadurl; // 下载路径，与服务器地址拼成一个APK路径
	private List<String> mCutpic = new ArrayList<String>(); // 截图路径列表
	private String mDescription; // 应用描述信息
	private MyGalleryAdapter mGalleryAdapter;
	private List<Bitmap> myBitmap = new ArrayList<Bitmap>();
	/**
	 * Holds only the result of the last save request; cancelling does not reset it.
	 */
	private boolean mIsCollected = false; // 判断是否收藏了应用

	// 解析得来的数据结果
	private List<LoginXMLInfo> mFavoriteInfos = null;

	// 应用信息
	private List<ApkInfo> mInfos = new ArrayList<ApkInfo>(); // 开始解析得到的数据
	/**
	 * Replaced by the parser output on each successful favourites fetch.
	 */
	private List<ApkInfo> mFavoriteServerInfos = new ArrayList<ApkInfo>(); // 从服务器获得的所有xml收藏列表
	/**
	 * Stays null until a favourites fetch succeeds, and hasCollectedApp treats null as not
	 * collected.
	 */
	private List<Integer> mFavorteAppidList = null;// 获取的所有收藏appid链表

	// 拼接APK路径
	private String mInstallApkURL;

	// 服务器端是否已收藏此应用
	private boolean mHasCollectedInServer = false;

	// 判断指示是否是从收藏列表跳转过来的ApkInfo对象取出来的参数
	private boolean mInfoFromCollectedAct = false;

	private Intent mIntent;
	private MyApplication mApp = null;

	private int mFavorateAppid = 0;

	private boolean mIsMainAct = false;// 为true时，从主页过来，否则从更多页面
										// 过来，用于处理返回按钮
	private String mPkgName;// 包名
	/**
	 * Sent back as arg1 of DETAIL_RETURN and stored as "pos" in install queue entries.
	 */
	private int mPosition; // 位置，用于回调传递数据

	/**
	 * Set only by cancel requests (type 2) from the parser result; the cancel handler needs both
	 * this and a "yes" reply to report success.
	 */
	private boolean mFlag = false;
	/**
	 * Reused for every install result; format overwrites it from each message's bytes.
	 */
	public ResponseOptResult mOptResult = new ResponseOptResult();
	/**
	 * Compared with the "page" key of install queue entries, so only entries added from the same
	 * source screen change this button.
	 */
	private String className = ""; // 来源界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_detail);
		mApp = (MyApplication) Application_DetailAct.this.getApplication();
		// Registering the Handler in the shared application lets other code deliver install
		// results and progress here; onDestroy clears it again.
		mApp.mDetailHandler = mHandler;
		// Must exist before any gallery view is built, because MyGalleryAdapter.getView calls it.
		syncImageLoader = new SyncImageLoader();
		init();
	}

	@Override
	public void onDestroy() {
		// Only the picture task is cancelled; the detail thread and the favourites tasks are left
		// to finish.
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
		// Clearing the reference stops install messages from reaching this destroyed screen's
		// views.
		mApp.mDetailHandler = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		DebugUtil.debug(TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
		// 获取传过来的值
		getIntentData();
		mApp.mIsDetail = true;
	}

	private AsyncTask<?, ?, ?> mAsyncTask;

	/**
	 * 执行异步任务，加载应用图标与截图
	 */
	public void initPicData() {
		// A running task is cancelled first so two loads do not update the same views;
		// cancel(true) also interrupts its background thread.
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
		mAsyncTask = (AsyncTask<?, ?, ?>) new DetailActivityTask(this)
				.execute();
	}

	/**
	 * 获取传递的Intent过来的数据
	 */
	private void getIntentData() {
		// Missing extras fall back to 0, false or null.
		mAppid = mIntent.getIntExtra("appid", 0);
		mServerAddr = mIntent.getStringExtra("serverAddr");
		mIsMainAct = mIntent.getBooleanExtra("isMainAct", false);
		mInfoFromCollectedAct = mIntent.getBooleanExtra("collected", false);
		className = mIntent.getStringExtra("className");
		// When no server address was passed, the details are fetched by appid on a background
		// thread. Otherwise every field comes from the Intent extras.
		if (mServerAddr == null) {
			new Thread(runnable).start();
		} else {
			mTitlepic = mIntent.getStringExtra("titlepic");
			mRatingBarPoint = mIntent.getIntExtra("ratingBarPoint", 0);
			mUpdate_date = mIntent.getStringExtra("update_date");
			mCount = mIntent.getIntExtra("count", 0);
			// Integer division drops the kilobyte remainder first: 3,000,000 bytes gives 2929,
			// then 2929 / 1024.0 = 2.8603515625.
			mFileSize = (mIntent.getIntExtra("filesize", 0) / 1024) / 1024.0;
			// The text is cut, not rounded, two characters after the point: "2.8603515625" becomes
			// "2.86", while "5.0" is shorter than the cut and Math.min keeps it whole.
			String filesize = mFileSize + "";
			// 保留两位小数
			mFileSize = new Double(filesize.substring(0,
					Math.min(filesize.length(), filesize.indexOf(".") + 3)));

			mVersion = mIntent.getStringExtra("version");
			mAuthor = mIntent.getStringExtra("author");
			mAppname = mIntent.getStringExtra("appname");
			mDescription = mIntent.getStringExtra("description");
			mDownloadurl = mIntent.getStringExtra("downloadurl");
			mPkgName = mIntent.getStringExtra("mPackage");
			// This replaces the field's initial empty list and is null when the extra is absent.
			mCutpic = mIntent.getStringArrayListExtra("mCutpic");
			// The install URL joins the server address and the relative download path with one
			// slash.
			mInstallApkURL = mServerAddr + "/" + mDownloadurl;
			mPosition = mIntent.getIntExtra("position", 0);
			// In this branch initCtrl runs directly, since onResume is already on the main thread.
			initCtrl();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may change the views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// INSTALL_UNINSTALL_RESULT_STATE carries an install result in the "resultstatue" byte
			// array. Type 1 means installed and type 3 means failed. Either way the head of the
			// shared install queue is removed and the next entry, if any, is started, so only one
			// install runs at a time.
			case MyApplication.INSTALL_UNINSTALL_RESULT_STATE:
				if (mOptResult == null) {
					return;
				} else {
					// With an empty queue there is no head to match or remove, so the result is
					// ignored.
					if (mApp.mInstallQueueLists.isEmpty()) {
						return;
					}

					Bundle bundle = msg.getData();
					// format must run before getResultType, because the type comes from the bytes
					// just parsed.
					mOptResult.format(bundle.getByteArray("resultstatue"));
					int type = mOptResult.getResultType();
					// The result is for the head of the queue, which may be another app.
					boolean isThisApp = mApp.mInstallQueueLists.get(0).get("pkg_name").equals(mPkgName);
					if (type == 1) {
						if (isThisApp)
							btn_install.setText("运行");
						// Clearing the flag lets the next tap start an install at once, unless the
						// queue below restarts one.
						mApp.mIsExitsInstall = false;
						MobclickAgent.onEvent(Application_DetailAct.this,
								"Butler_Detail_Install_OK");
						// Progress is reset so the next app's progress starts from 0.
						mApp.mPos = 0;
						if (mApp.mInstallQueueLists.size() > 0) {
							mApp.mInstallQueueLists.remove(0);
							if (mApp.mInstallQueueLists.size() > 0) {
								// The new head is started and marked Installing, which initCtrl
								// reads when a detail screen for that app opens.
								MessageControl.installApk(mApp.mInstallQueueLists
										.get(0).get("url"), 1);
								mApp.mInstallQueueLists.get(0).put("state", "Installing");
								mApp.mIsExitsInstall = true;
							}
						}
					} else if (type == 3) {
						// Apart from the toast, label and analytics event, the failure path
						// advances the queue exactly as the success path does.
						Toast.makeText(Application_DetailAct.this, "安装失败！", Toast.LENGTH_SHORT)
								.show();
						if (isThisApp)
							btn_install.setText("安装");
						mApp.mIsExitsInstall = false;
						MobclickAgent.onEvent(Application_DetailAct.this,
								"Butler_Detail_Install_Fail");
						mApp.mPos = 0;
						if (mApp.mInstallQueueLists.size() > 0) {
							mApp.mInstallQueueLists.remove(0);
							if (mApp.mInstallQueueLists.size() > 0) {
								MessageControl.installApk(mApp.mInstallQueueLists
										.get(0).get("url"), 1);
								mApp.mInstallQueueLists.get(0).put("state", "Installing");
								mApp.mIsExitsInstall = true;
							}
						}
					}
				}
				break;
			// UPDATAE_PROGRESS reports progress in mApp.mPos. It is shown only when the device is
			// connected and the head of the queue is this page's package, so progress for another
			// app never overwrites this button.
			case MyApplication.UPDATAE_PROGRESS:
				try {
					// isDevConnect is a remote call and may throw RemoteException, which is only
					// logged.
					if (MyApplication.multiService.isDevConnect()) {
						// Values above 100 are not shown.
						if (mApp.mPos <= 100) {
							if (mApp.mInstallQueueLists.size() > 0) {
								if (mApp.mInstallQueueLists.get(0)
										.get("pkg_name").equals(mPkgName)) {
									btn_install.setText(mApp.mPos + "%");
								}
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * The network work runs on the plain thread. initCtrl is posted through mHandler because it
	 * changes views, which must happen on the main thread.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			initADData();
			mHandler.post(new Runnable() {
				public void run() {
					initCtrl();
				}
			});
		}
	};

	/**
	 * Binds the views and listeners once per creation and keeps the Intent in mIntent, which
	 * getIntentData reads on every resume.
	 */
	private void init() {
		app_title_layout = (RelativeLayout) findViewById(R.id.app_title_layout);
		tvbutler_title = (TextView) findViewById(R.id.tvbutler_title);
		tvbutler_more = (ImageButton) findViewById(R.id.tvbutler_more);

		loadingBar = (CustomProgressBar) findViewById(R.id.loadingBar);

		// 显示应用基本信息
		update_apk_image_cover = (ImageView) findViewById(R.id.update_apk_image_cover);
		apk_author = (TextView) findViewById(R.id.apk_author);
		apk_title = (TextView) findViewById(R.id.apk_title);
		update_app_info = (TextView) findViewById(R.id.update_app_info);
		update_app_info.setVisibility(View.GONE);

		btn_collect = (Button) findViewById(R.id.btn_collect);

		myGallery = (Gallery) findViewById(R.id.myGallery);
		apk_rating_count = (RatingBar) findViewById(R.id.apk_rating_count);
		textview_apk_comment_count = (TextView) findViewById(R.id.textview_apk_comment_count);
		apk_update_date = (TextView) findViewById(R.id.time_text_apk_update);
		textview_apk_size = (TextView) findViewById(R.id.textview_apk_size);
		apk_description = (TextView) findViewById(R.id.apk_description);
		btn_install = (Button) findViewById(R.id.btn_install);

		app_title_layout.setOnClickListener(this);
		tvbutler_title.setText(R.string.application_name);
		tvbutler_more.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		btn_install.setOnClickListener(this);

		mIntent = getIntent();
		// A state passed by the opener wins. Otherwise, with no service or no connected device,
		// the button offers 远程推送; with a connected device it keeps its layout text.
		String state = mIntent.getStringExtra("install_state");
		if (state != null) {
			btn_install.setText(state);
		} else {
			try {
				if (MyApplication.multiService == null || !MyApplication.multiService.isDevConnect()) {
					btn_install.setText("远程推送");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills every view from the fields set by getIntentData or getInfoFromXML, then starts the
	 * favourites check and the picture task; it must run on the main thread.
	 */
	private void initCtrl() {
		apk_author.setText(mAuthor);
		apk_title.setText(mAppname);
		apk_rating_count.setRating(mRatingBarPoint);
		textview_apk_comment_count.setText("评论人数：" + mCount);
		if (mUpdate_date != null) {
			apk_update_date.setText(mUpdate_date);
		} else {
			// A fixed text is shown when no date is known.
			apk_update_date.setText("2013-2-27");
		}
		textview_apk_size.setText(mFileSize + "MB");
		if (mDescription != null) {
			mDescription = ImageUtil.analyzingDescription(mDescription);
			apk_description.setText("       " + mDescription);
		}

		// A package found in the TV's app list gets the 运行 label. The queue check below runs
		// afterwards, so a queued or installing state overrides it.
		if (mApp.apkFromTVList.size() > 0) {
			for (String pkg : mApp.apkFromTVList) {
				if (mPkgName != null && mPkgName.equals(pkg)) {
					btn_install.setText("运行");
				}
			}
		}
		if (mApp.mInstallQueueLists.size() > 0) {
			for (int i = 0; i < mApp.mInstallQueueLists.size(); i++) {
				HashMap<String, String> map = mApp.mInstallQueueLists.get(i);
				// Both page and package must match. Only the Installing entry shows the shared
				// progress value; a Waiting entry shows the waiting label.
				if (map.get("page").equals(className)
						&& map.get("pkg_name").equals(mPkgName)) {
					if (map.get("state").equals("Installing")) {
						btn_install.setText(mApp.mPos + "%");
					} else if (map.get("state").equals("Waiting")) {
						btn_install.setText("等待中...");
					}
				}
			}
		}
		// 收藏列表的请求不能在主线程上发出
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				getCollectionInfoFromServer();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs after the fetch. The button shows collected when the server list holds this
				// appid or the screen was opened from the collection list.
				mHasCollectedInServer = hasCollectedApp();
				if (mHasCollectedInServer || mInfoFromCollectedAct) {
					btn_collect.setText("已收藏");
				} else {
					btn_collect.setText("收藏");
				}
			}
		}.execute();
		initPicData();
	}

	/**
	 * 从服务器端获取收藏列表
	 */
	private void getCollectionInfoFromServer() {
		// Without a passid nothing is requested, and the appid list keeps its previous value.
		if (mApp.mPassid != null) {
			String urlStr = URLUtils.getFavoriteInfoURL(1, 100, mApp.mPassid);
			try {
				String data = HttpUtil.httpGetData(urlStr);
				InputStream inStream = new ByteArrayInputStream(data.getBytes());
				// 获取收藏的所有appIds
				if (inStream != null) {
					PullXMLParser mXmlParser = new PullXMLParser();
					mFavoriteServerInfos = mXmlParser.parse(inStream);
				}
				// Any exception from the request or the parser is caught below, leaving
				// mFavorteAppidList unchanged.
				getFavorteInfoFromXML();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把获取的收藏appid集合进行链表存放
	 */
	private void getFavorteInfoFromXML() {
		// A new list is built each time, so favourites removed on the server do not linger from an
		// earlier fetch.
		mFavorteAppidList = new ArrayList<Integer>();
		for (ApkInfo cs : mFavoriteServerInfos) {
			mFavorteAppidList.add(cs.getAppid());
		}
	}

	/**
	 * 判断是否收藏
	 */
	private boolean hasCollectedApp() {
		if (mFavorteAppidList != null) {
			for (Integer id : mFavorteAppidList) {
				// Boxed equals compares values, e.g. an mAppid of 42 matches a stored Integer 42.
				if (new Integer(mAppid).equals(id)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_title_layout: // 返回按钮
			// From the main page, the download list opens before this screen finishes, and no
			// DETAIL_RETURN is sent.
			if (mIsMainAct) {
				Intent intent = new Intent(Application_DetailAct.this,
						Application_DownLoadAct.class);
				startActivity(intent);
			} else {
				// The title-bar back action reports the same DETAIL_RETURN as the back key, unless
				// the screen was opened from the main page, in which case it opens the download
				// list instead.
				Message msg = new Message();
				msg.what = MyApplication.DETAIL_RETURN;
				msg.arg1 = mPosition;
				msg.obj = btn_install.getText().toString();
				if (mApp.mPageFlag == 0) {
					if (mApp.mMoreHandler != null) {
						mApp.mMoreHandler.sendMessage(msg);
					}
				} else if (mApp.mPageFlag == 1) {
					if (mApp.mSpecialHandler != null) {
						mApp.mSpecialHandler.sendMessage(msg);
					}
				} else if (mApp.mPageFlag == 2) {
					if (mApp.mCollectionHandler != null) {
						mApp.mCollectionHandler.sendMessage(msg);
					}
				}
			}
			finish();
			break;
		case R.id.tvbutler_more: // 弹出菜单
			// The detail screen reuses the main menu but hides its refresh, copy and move rows
			// after showing it.
			PopupWindowMenu mPopupWindowMenu = new PopupWindowMenu(
					Application_DetailAct.this, MainActivity.class);
			mPopupWindowMenu.show(v);
			mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
			mPopupWindowMenu.copy_layout.setVisibility(View.GONE);
			mPopupWindowMenu.move_layout.setVisibility(View.GONE);
			break;
		case R.id.btn_collect: // 收藏按钮
			// The click counts as a cancel when the server list, the source screen or the button
			// label says the app is already collected. Only the plain 收藏 label with neither flag
			// set leads to a save.
			if (mHasCollectedInServer == true
					|| mInfoFromCollectedAct == true
					|| (btn_collect.getText().toString().equals("收藏")) == false) {
				if (mApp.mPassid != null) {
					// Type 2 is a cancel request. Its success also depends on mFlag, which
					// hasCollectFavoriteApk sets from the parser result.
					// 请求不能在主线程上发出
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							return hasCollectFavoriteApk(mAppid, mApp.mPassid, 2);
						}

						@Override
						protected void onPostExecute(Boolean isCancleSave) {
							if (isCancleSave == true) {
								if (mFlag) {
									Toast.makeText(Application_DetailAct.this,
											R.string.cancle_collected_successful,
											Toast.LENGTH_SHORT).show();
									mInfoFromCollectedAct = false;
									if (mFavorteAppidList != null) {
										// Integer.valueOf selects remove(Object); a plain int
										// would be taken as an index.
										mFavorteAppidList.remove(Integer.valueOf(mAppid));
									}
									// Recomputed from the trimmed list, this is now false, so the
									// next click can save again.
									mHasCollectedInServer = hasCollectedApp();
									btn_collect.setText("收藏");
									MobclickAgent.onEvent(Application_DetailAct.this,
											"Butler_Detail_cancle_Collect");
								} else {
									Toast.makeText(Application_DetailAct.this,
											R.string.cancle_collected_failed,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// A false result means the reply was not "yes", which includes a
								// failed request.
								Toast.makeText(Application_DetailAct.this,
										"网络连接出错，请稍后重试~~~", Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
			} else {
				if (mApp.mPassid != null) {
					// Type 1 saves the app as a favourite. Without a passid, the login dialog
					// opens instead with login type 2.
					// 请求不能在主线程上发出
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							return hasCollectFavoriteApk(mAppid, mApp.mPassid, 1);
						}

						@Override
						protected void onPostExecute(Boolean isCollected) {
							mIsCollected = isCollected;
							if (mIsCollected) {
								Toast.makeText(Application_DetailAct.this,
										R.string.collected_successful,
										Toast.LENGTH_SHORT).show();
								btn_collect.setText("已收藏");
								// This flag makes the next click take the cancel branch, because
								// mHasCollectedInServer is not refreshed after a save.
								mInfoFromCollectedAct = true;
								MobclickAgent.onEvent(Application_DetailAct.this,
										"Butler_Detail_Collect_OK");
							} else {
								Toast.makeText(Application_DetailAct.this,
										R.string.collected_failed, Toast.LENGTH_SHORT)
										.show();
								MobclickAgent.onEvent(Application_DetailAct.this,
										"Butler_Detail_Collect_Fail");
							}
						}
					}.execute();
				} else {
					Intent intent = new Intent(Application_DetailAct.this,
							LoginDialogActivity.class);
					mApp.mLoginType = 2;
					intent.putExtra("loginType", 2);
					// Recomputed from the last fetched list before the login dialog opens.
					mHasCollectedInServer = hasCollectedApp();
					startActivity(intent);
				}
			}
			break;
		case R.id.btn_install: // 安装
			// The action is chosen by the button's current label, so every label set elsewhere in
			// this class also serves as the install state.
			String install_state = btn_install.getText().toString();
			if (install_state.equals("运行")) {
				MessageControl.unInstallApk(mPkgName, 2);
			} else if (install_state.equals("安装")) {
				if (mApp.mIsLogin) {
					if (mApp.mIsSync) {
						String state = "";
						// While another install runs, this app joins the queue as Waiting, and the
						// Handler starts it when the head finishes. For example, tapping A and
						// then B gives A Installing at 0% and B Waiting.
						if (!mApp.mIsExitsInstall) {
							MessageControl.installApk(mInstallApkURL, 1);
							mApp.mIsExitsInstall = true;
							btn_install.setText("0%");
							state = "Installing";
						} else {
							btn_install.setText("等待中...");
							state = "Waiting";
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("page", className);
						map.put("url", mInstallApkURL);
						map.put("pkg_name", mPkgName);
						map.put("pos", mPosition + "");
						map.put("state", state);
						// Entries are appended at the end, and the Handler works from index 0.
						mApp.mInstallQueueLists.add(map);
					} else {
						// A logged-in account that is not synced goes to SyncTVInfoActivity with
						// the login name; an empty name only shows a toast.
						if (!mApp.mLoginName.equals("")) {
							Intent syncIntent = new Intent();
							syncIntent.setClass(Application_DetailAct.this,
									SyncTVInfoActivity.class);
							syncIntent.putExtra("account", mApp.mLoginName);
							startActivity(syncIntent);
						} else {
							Toast.makeText(Application_DetailAct.this,
									"请检查是否电视已登录，并保持与手机处于连接状态", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(Application_DetailAct.this,
							"您还没有登录通行证，请登录后再操作~", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Application_DetailAct.this,
							LoginActivity.class);
					startActivity(intent);
				}
			} else if (install_state.equals("远程推送")) {
				if (mApp.mIsLogin) {
					// Type 3 pushes the app to the user's TV while no device is connected.
					// 请求不能在主线程上发出
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							return hasCollectFavoriteApk(mAppid, mApp.mPassid, 3);
						}

						@Override
						protected void onPostExecute(Boolean isPushSuccessful) {
							if (isPushSuccessful) {
								Toast.makeText(Application_DetailAct.this, R.string.push_app_successful, Toast.LENGTH_SHORT).show();
								btn_install.setText("推送成功");
							} else {
								Toast.makeText(Application_DetailAct.this, R.string.push_app_failed, Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				} else {
					Toast.makeText(Application_DetailAct.this,
							"您还没有登录通行证，请登录后再操作~", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Application_DetailAct.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			// The event is logged for every tap on the install button, whatever branch ran.
			MobclickAgent.onEvent(this, "Butler_Detail_Install");
			break;
		}
	}

	// 收藏、取消收藏或推送时判断此次请求是否成功
	private boolean hasCollectFavoriteApk(int appid, String passid, int type) {
		String valid = null;
		// Runs on a background thread. The reply is read from the parser's static result, so the
		// request and the read must stay in this order. Only a literal "yes" counts as success;
		// null or any other text gives false.
		requestFavorite(appid, passid, type);
		valid = PullLoginXMLParser.result.getSuccesfful();
		if (type == 2) {
			mFlag = PullLoginXMLParser.result.isFlag();
		}
		if ("yes".equals(valid)) {
			return true;
		}
		return false;
	}

	// 请求收藏、取消收藏或推送应用的结果
	private void requestFavorite(int appid, String passid, int type) {
		String urlStr = null;
		// Each type builds its own URL. Types 2 and 3 pass passid as an int, type 1 as a string.
		if (type == 1) {
			urlStr = URLUtils.saveFavoriteInfoURL(appid, passid);
		} else if (type == 2) {
			urlStr = URLUtils.cancleUserCollected(appid,
					Integer.parseInt(passid));
		} else if (type == 3) {
			urlStr = URLUtils.pushAppURL(appid, Integer.parseInt(passid));
		}
		DebugUtil.debug(TAG, urlStr);
		try {
			String data = HttpUtil.httpGetData(urlStr);
			InputStream inStream = new ByteArrayInputStream(data.getBytes());
			// mFavoriteInfos keeps the parsed list, while hasCollectFavoriteApk reads the success
			// flag from the parser's static result.
			mFavoriteInfos = PullLoginXMLParser.getLoginResult(inStream);
		} catch (Exception e) {
			// 请求失败时不留上次的结果
			PullLoginXMLParser.result = new LoginXMLData();
			// The toast is posted to the main thread because this method runs inside
			// doInBackground.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Application_DetailAct.this, R.string.fail_to_getdata, Toast.LENGTH_SHORT)
							.show();
				}
			});
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从网络获取应用详情数据
	 */
	protected void initADData() {
		// Runs on the background thread started from getIntentData.
		String urlStr = URLUtils.getAppIDURL(mAppid);
		InputStream inStream;
		try {
			String data = HttpUtil.httpGetData(urlStr);
			inStream = new ByteArrayInputStream(data.getBytes());
			if (inStream != null) {
				PullXMLParser mXmlParser = new PullXMLParser();
				mInfos = mXmlParser.parse(inStream);
				// The server address comes from the reply and replaces the null that chose this
				// path; the image and install URLs depend on it.
				mServerAddr = mXmlParser.result.getServeraddr();
			}
			// Only the first entry is used. With an empty reply, the get in getInfoFromXML throws,
			// the catch below logs it, and initCtrl still runs with the old field values.
			int position = 0;
			ApkInfo apkInfo = new ApkInfo();
			getInfoFromXML(apkInfo, position);
			XmlParserUtil.getApkFormTVList(mApp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据position填充不同的应用信息
	 * 
	 * @param apkInfo
	 * @param position
	 */
	private void getInfoFromXML(ApkInfo apkInfo, int position) {
		// position must be a valid index into mInfos.
		Object obj = mInfos.get(position);
        ApkInfo info = (ApkInfo) obj;
        mTitlepic = info.getTitlepic();
        mUpdate_date = info.getUpdate_date();
        if (mUpdate_date == null) {
            mUpdate_date = info.getCreate_date();
        }
        // 评分星级
        mRatingBarPoint = (int) info.getPoint();
        if (mRatingBarPoint >= 5) {
            mRatingBarPoint = 5;
        } else if (mRatingBarPoint == 0) {
            mRatingBarPoint = 1;
        }
        // Same megabyte conversion as in getIntentData: 1,048,576 bytes gives 1.0, and the string
        // cut keeps at most two decimals.
        mFileSize = (info.getFilesize() / 1024) / 1024.0;
        String filesize = mFileSize + "";
        mFileSize = new Double(filesize.substring(0,
                Math.min(filesize.length(), filesize.indexOf(".") + 3)));
        mCount = info.getCount();
        mVersion = info.getVersion();
        mAuthor = info.getAuthor();
        mPkgName = info.getPackages();
        mAppname = info.getAppname();
        mDownloadurl = info.getDownloadrul();
        mDescription = info.getDescription();
        mCutpic = info.getCutpic();
        // mServerAddr must already be set from the reply for this URL to be complete.
        mInstallApkURL = mServerAddr + "/" + mDownloadurl;
	}

	/**
	 * Shared by every gallery view; created in onCreate.
	 */
	public SyncImageLoader syncImageLoader;

	/**
	 * doInBackground loads the icon. The icon and gallery are shown in onProgressUpdate, which runs
	 * on the main thread once onPostExecute triggers it.
	 */
	class DetailActivityTask extends AsyncTask<Void, Object, Drawable> {
		private Context mContext;

		public DetailActivityTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			publishProgress(result);
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			// The icon path is relative to the server address.
			String addr = mServerAddr + "/" + mTitlepic;
			try {
				// An IOException from the loader yields null, which onProgressUpdate turns into
				// the default cover.
				return SyncImageLoader.loadImageFromUrl(addr);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// The default cover is shown when loading returned null.
			Drawable cachedImage = (Drawable) values[0];
			if (cachedImage == null) {
				update_apk_image_cover
						.setImageResource(R.drawable.apk_cover_image);
			} else {
				// The loaded drawable is cast to BitmapDrawable.
				BitmapDrawable bd = (BitmapDrawable) cachedImage;
				Bitmap bitmap = bd.getBitmap();
				update_apk_image_cover.setImageBitmap(bitmap);
			}

			// Whenever no adapter is stored, a fresh one is set and the selection centred: with 5
			// screenshots, getCount() / 2 selects index 2.
			if (mGalleryAdapter == null) {
				myGallery.setAdapter(new MyGalleryAdapter(
						Application_DetailAct.this));
				myGallery.setSelection(myGallery.getCount() / 2);
			} else {
				mGalleryAdapter.notifyDataSetChanged();
			}
			// The spinner hides once the icon attempt ends, whether or not it succeeded.
			loadingBar.setVisibility(View.GONE);

			// Selecting an item redraws the adapter's views when an adapter is stored.
			myGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							if (mGalleryAdapter != null) {
								mGalleryAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		}
	}

	/**
	 * 应用截图的适配器
	 */
	public class MyGalleryAdapter extends BaseAdapter {

		private Context mContext;

		public MyGalleryAdapter(Context mContext) {
			this.mContext = mContext;
		}
		
		/**
		 * The count comes from mCutpic as it stands when the gallery asks, so the screenshots
		 * follow the last loaded details.
		 */
		public int getCount() {
			return mCutpic.size();
		}

		/**
		 * Items are identified by position only; getView reads the path directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view keeps its old image until a new one is set below.
			if (convertView == null) {
				convertView = new ImageView(mContext);
				convertView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT));
			}
			ImageView imageView = (ImageView) convertView;

			String detailUrl = mServerAddr + "/" + mCutpic.get(position);
			// The URL tag lets the callback check that the view still shows this screenshot:
			// findViewWithTag on an ImageView returns the view itself only while its tag equals
			// detailUrl, so a view reused for another position is skipped.
			imageView.setTag(detailUrl);
			Drawable cachedImage = syncImageLoader.loaDrawable(detailUrl,
					new SyncImageLoader.ImageCallBack() {
						public void imageLoaded(Drawable imageDrawable) {
							if (imageDrawable != null) {
								BitmapDrawable bd = (BitmapDrawable) imageDrawable;
								Bitmap bitmap = bd.getBitmap();
								if (bitmap != null) {
									ImageView imageViewByTag = (ImageView) imageView
											.findViewWithTag(detailUrl);
									if (imageViewByTag == null)
										return;
									imageViewByTag
											.setLayoutParams(new Gallery.LayoutParams(
													Gallery.LayoutParams.WRAP_CONTENT,
													Gallery.LayoutParams.MATCH_PARENT));
									imageViewByTag.setImageBitmap(bitmap);
									imageViewByTag.setAdjustViewBounds(true);
								}
							}
						}
					});
			// A drawable returned at once is shown now. Otherwise the default background stays
			// until the callback sets the bitmap.
			if (cachedImage != null) {
				((ImageView) convertView).setImageBitmap(((BitmapDrawable) cachedImage)
						.getBitmap());
				((ImageView) convertView).setAdjustViewBounds(true);
			} else {
				((ImageView) convertView)
						.setBackgroundResource(R.drawable.default_special);
			}
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends DETAIL_RETURN with the list position and the current button text to the page
		// chosen by mPageFlag: 0 is the more page, 1 is the special page and 2 is the collection
		// page. That page can then update its row for this app.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Message msg = new Message();
			msg.what = MyApplication.DETAIL_RETURN;
			msg.arg1 = mPosition;
			msg.obj = btn_install.getText().toString();
			if (mApp.mPageFlag == 0) {
				if (mApp.mMoreHandler != null) {
					mApp.mMoreHandler.sendMessage(msg);
				}
			} else if (mApp.mPageFlag == 1) {
				if (mApp.mSpecialHandler != null) {
					mApp.mSpecialHandler.sendMessage(msg);
				}
			} else if (mApp.mPageFlag == 2) {
				if (mApp.mCollectionHandler != null) {
					mApp.mCollectionHandler.sendMessage(msg);
				}
			}
			finish();
		}
		// The key still goes to the default handling after finish, and the return value comes from
		// it.
		return super.onKeyDown(keyCode, event);
	}

}
