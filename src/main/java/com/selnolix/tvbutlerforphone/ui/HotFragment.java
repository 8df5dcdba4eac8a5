/*
 * Shows a pull-to-refresh list of apps fetched from a server as XML, and lets the user install
 * each one on a connected TV, queue further installs, or push an app remotely. GetDataTask
 * downloads and parses the list off the main thread and hands it to the UI thread, which creates
 * or refreshes MyAdapter. For each row, getView calls getInfoFromXML, which copies one ApkInfo
 * into shared fields, and it records that row's button layout in mList. An install queue held on
 * the application object is shared with other fragments: onClick appends entries tagged "hot", and
 * mHandler reacts to install results by updating the row, dropping the queue head and starting the
 * next entry.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public class HotFragment extends Fragment 
{
	/**
	 * Root view inflated in onCreateView; init looks up the list and the loading bar inside it, so
	 * it must be set first.
	 */
	View currentView;
	/**
	 * Host activity, set in init; gives access to the shared application state (mApp) and to the
	 * recommend fragment's handler.
	 */
	private Application_DownLoadAct mAppDLAct;	
	private LayoutInflater mInflater;
	private PullToRefreshListView mHotListView;
	private CustomProgressBar mLoadingBar;
	private MyAdapter mAdapter;

	/**
	 * Current app list; stays null until a fetch returns a list, and the adapter is created only
	 * after that, so getCount can read it directly.
	 */
	private List<ApkInfo> mInfos = null;
	private List<String> mCutpic = new ArrayList<String>();
	/**
	 * Download path per row position, relative to serverAddr; filled by getInfoFromXML and read in
	 * onClick to build the install URL.
	 */
	private Map<Integer, String> mDownloadURLMap = new HashMap<Integer, String>();  
	/**
	 * Items requested per fetch; each pull refresh adds 10 and refetches the whole list, so after
	 * two pulls 15 becomes 35.
	 */
	private int pageSize = 15;	
	/**
	 * Position of the last clicked row button, set in onClick.
	 */
	private int positions ;
	XmlParserUtil mXmlParserUtil = new XmlParserUtil();	
	private AsyncTask<?, ?, ?> mAsyncTask;
	/**
	 * Passed unchanged to hasCollectFavoriteApk; nothing in this file assigns it again.
	 */
	private boolean mFlag = false;
	/**
	 * Row button layouts indexed by list position; child 0 is the Button and child 1 the
	 * MyProgress, as the casts in the handler and onClick expect.
	 */
	private List<LinearLayout> mList = new ArrayList<LinearLayout>();
	/**
	 * Package name per position, filled by getInfoFromXML; progress updates match the queue head's
	 * pkg_name against it.
	 */
	private List<String> packageLists = new ArrayList<String>();
	/**
	 * These fields describe whichever item getInfoFromXML read last, so getView and the item click
	 * read them right after that call.
	 */
	private String serverAddr,titlepic,update_date,installURL;
	private String version,author,appname,description,mDownloadurl,mPackage;
	private int appid,ratingBarPoint,mFileSize,count;
	
	private static final String TAG = "HotFragment";
 	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
      
	@Override
	public void onResume() 
	{
		DebugUtil.debug(TAG, "onResume()");
		super.onResume();
		// Runs on every resume, so coming back to this screen refetches the list;
		// onActivityCreated has already set mAppDLAct by then.
		initData();
	}
	@Override
	public void onStart() {
		super.onStart();
		DebugUtil.debug(TAG, "onStart()");
	}	
    @Override
    public void onDestroy() 
    {
		// A cancelled AsyncTask skips onProgressUpdate, so the fetch cannot touch this fragment's
		// views after it is destroyed.
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
		super.onDestroy();
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Inflate the layout for this fragment
		currentView = inflater.inflate(R.layout.application_download_hot_fragment, container,
								false);
		return currentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// init needs both getActivity and currentView, which exist only after onCreateView has
		// run.
		init();
	}
	private PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() 
	{
		@Override
		public void onPullRefresh() 
		{
			// Cancelling the older fetch means only the newest result reaches the list.
			if (mAsyncTask != null
					&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) 
			{
				mAsyncTask.cancel(true);
			}
			pageSize = pageSize + 10 ;
			// The new task uses the enlarged pageSize, so the list grows by ten rows per pull.
			mAsyncTask = new GetDataTask(mAppDLAct.getBaseContext()).execute();
		}
 		@Override
		public void onPushRefresh() 
		{
		};
	};	
	
	/**
	 * Created without a looper, so it binds to the thread that builds the fragment; every case
	 * touches views or adapter state.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case Application_DownLoadAct.MORE_INSTALL_RESULT:
				 // arg1 of 1 is handled as a success (event Butler_Hot_Install_OK) and 3 as a
				 // failure (event Butler_Hot_Install_Fail); any other value only redraws the list.
				 int result = msg.arg1;
				 
				 if(result == 1 )
				 {
					// The queue head is the install that just finished; an entry from the
					// Recommend page is forwarded with the same what and arg1 to that fragment's
					// handler, and nothing else is done here.
					int pos = 0; 
					//TODO暂时取第一位Map数据信息
					HashMap<String,String> map = mAppDLAct.mApp.mInstallQueueLists.get(0);
					
					//如果由推荐位进来	则将由TABHOST中的推荐位去更新item行的进度显示及安装完成后的刷新
					if(map.get("page").equals("Recommend"))
					{
						Message msg1 = new Message();
						msg1.arg1 = result;
						msg1.what = Application_DownLoadAct.MORE_INSTALL_RESULT;
						mAppDLAct.mRecommendFragment.mHandler.sendMessage(msg1);
						
					}else
					{
						// Only "hot" entries map to a row here; pos falls back to 0 when the entry
						// has no "pos", and that row gets the "运行" text with its button shown
						// again.
						if(map.get("page").equals("hot"))
						{
							if (map.get("pos") != null) 
							{
								pos = Integer.valueOf(map.get("pos"));
							}
							
							mAdapter.isSelected.put(pos, "运行");
						
							((MyProgress) mList.get(pos).getChildAt(1)).setVisibility(View.GONE);
	
							((Button) mList.get(pos).getChildAt(0)).setVisibility(View.VISIBLE);
						}
						// Clearing these shared flags lets the next click in any fragment start an
						// install at once instead of queueing it.
						mAppDLAct.mApp.mIsExitsInstall = false;
						mAppDLAct.mApp.mCurInallPageFlag = -1;
						//安装完成后获取安装成功率
						MobclickAgent.onEvent(mAppDLAct, "Butler_Hot_Install_OK");
						
						//同时将队列中该数组移除
						mAppDLAct.mApp.mPos = 0;
						
						// The finished head is removed and emptied; if entries remain, the new
						// head is sent with installApk, marked Installing, and mCurInallPageFlag
						// is set to 0 for hot or Recommend, 1 for special and 2 for collection.
						if(mAppDLAct.mApp.mInstallQueueLists.size()>0)
						{
							mAppDLAct.mApp.mInstallQueueLists.remove(0);
							map.clear();
							
							if(mAppDLAct.mApp.mInstallQueueLists.size()>0)
							{
								HashMap<String,String> mData = mAppDLAct.mApp.mInstallQueueLists.get(0);
								
								//开始下一条安装
								String url = mData.get("url");
							
								MessageControl.installApk(url, 1);
								
								mAppDLAct.mApp.mIsExitsInstall = true;
								mData.put("state", "Installing");
								//判断下次哪个版块
								if(mData.get("page").equals("hot"))
								{
									// For a "hot" entry the stored position selects the row whose
									// button is hidden and whose progress bar is shown.
									int pos2 = Integer.valueOf(mData.get("pos"));
									
									DebugUtil.debug("pkgname == ", mData.get("pkg_name"));
									((Button) mList.get(pos2).getChildAt(0)).setVisibility(View.GONE);

									((MyProgress) mList.get(pos2).getChildAt(1)).setVisibility(View.VISIBLE);
									
									mAppDLAct.mApp.mCurInallPageFlag = 0;
								}else if(mData.get("page").equals("Recommend"))
								{
									mAppDLAct.mApp.mCurInallPageFlag = 0;
								}else if(mData.get("page").equals("special"))
								{
									mAppDLAct.mApp.mCurInallPageFlag = 1;
								}else if(mData.get("page").equals("collection"))
								{
									mAppDLAct.mApp.mCurInallPageFlag = 2;
								}
							}
						}
					}
				 }else if(result ==3)
				 {
					 	// The failure path mirrors the success path, except that the row goes back
					 	// to "安装" so the user can try again, and a different event is logged.
					 	Toast.makeText(mAppDLAct.getApplicationContext(), "安装失败！", Toast.LENGTH_SHORT).show();
						int pos = 0; 
						//TODO暂时取第一位Map数据信息
						HashMap<String,String> map = mAppDLAct.mApp.mInstallQueueLists.get(0);
						
						//如果由推荐位进来	则将由TABHOST中的推荐位去更新item行的进度显示及安装完成后的刷新
						if(map.get("page").equals("Recommend"))
						{
							Message msg1 = new Message();
							msg1.arg1 = result;
							msg1.what = Application_DownLoadAct.MORE_INSTALL_RESULT;
							mAppDLAct.mRecommendFragment.mHandler.sendMessage(msg1);
							
						}else
						{
							if(map.get("page").equals("hot"))
							{
								if (map.get("pos") != null) 
								{
									pos = Integer.valueOf(map.get("pos"));
								}
								
								mAdapter.isSelected.put(pos, "安装");
							
								((MyProgress) mList.get(pos).getChildAt(1)).setVisibility(View.GONE);
		
								((Button) mList.get(pos).getChildAt(0)).setVisibility(View.VISIBLE);
							}
							mAppDLAct.mApp.mIsExitsInstall = false;
							mAppDLAct.mApp.mCurInallPageFlag = -1;
							//安装失败后统计安装失败率
							MobclickAgent.onEvent(mAppDLAct, "Butler_Hot_Install_Fail");
							
							//同时将队列中该数组移除
							mAppDLAct.mApp.mPos = 0;
							
							if(mAppDLAct.mApp.mInstallQueueLists.size()>0)
							{
								mAppDLAct.mApp.mInstallQueueLists.remove(0);
								map.clear();
								
								if(mAppDLAct.mApp.mInstallQueueLists.size()>0)
								{
									HashMap<String,String> mData = mAppDLAct.mApp.mInstallQueueLists.get(0);
									
									//开始下一条安装
									String url = mData.get("url");
								
									MessageControl.installApk(url, 1);
									
									mAppDLAct.mApp.mIsExitsInstall = true;
									mData.put("state", "Installing");
									//判断下次哪个版块
									if(mData.get("page").equals("hot"))
									{
										int pos2 = Integer.valueOf(mData.get("pos"));
										
										DebugUtil.debug("pkgname == ", mData.get("pkg_name"));
										((Button) mList.get(pos2).getChildAt(0)).setVisibility(View.GONE);

										((MyProgress) mList.get(pos2).getChildAt(1)).setVisibility(View.VISIBLE);
										
										mAppDLAct.mApp.mCurInallPageFlag = 0;
									}else if(mData.get("page").equals("Recommend"))
									{
										mAppDLAct.mApp.mCurInallPageFlag = 0;
									}else if(mData.get("page").equals("special"))
									{
										mAppDLAct.mApp.mCurInallPageFlag = 1;
									}else if(mData.get("page").equals("collection"))
									{
										mAppDLAct.mApp.mCurInallPageFlag = 2;
									}
								}
							}
						}
				 }
				// Redraws all rows so getView re-reads isSelected and the queue states.
				mAdapter.notifyDataSetChanged();
				break;
			case Application_DownLoadAct.MORE_DETAIL_RETURN:
				// MORE_DETAIL_RETURN sets the button text of row arg1 to the state string carried in
				// obj.
				String state = msg.obj.toString();
				int pos = msg.arg1;
				
				mAdapter.isSelected.put(pos, state);
				mAdapter.notifyDataSetChanged();
				
				break;
			case Application_DownLoadAct.MORE_INSTALL_PROGRESS:		
				// Fires repeatedly while an install runs; only the bars of rows whose package
				// equals the queue head's pkg_name are moved to mPos.
				DebugUtil.debug("HotFragment000 ",mAppDLAct.mApp.mPos+" --"+"  "+positions);
				try 
				{
					 /**
					  * -----------------显示安装列表的进度--------------------
					  */
					 if(mList.size() > 0 && mAppDLAct.mApp.mPos <= 100 && MyApplication.multiService.isDevConnect())
					 {
						if (mAdapter != null && mAdapter.isSelected != null && mAppDLAct.mApp.mInstallQueueLists.size()>0) 
						{
							HashMap<String,String> mData = mAppDLAct.mApp.mInstallQueueLists.get(0);
							
							for (int i = 0; i < packageLists.size(); i++) 
							{
								// packageLists and mList are filled by different calls, so this
								// bound keeps the index inside mList.
								if(i < mList.size())
								{
									if(mData.get("page").equals("hot"))
									{
										//判断当前安装的包名
										if(mData.get("pkg_name").equals(packageLists.get(i)))
										{
									
											((MyProgress) mList.get(i).getChildAt(1)).setProgress(mAppDLAct.mApp.mPos);	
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

	private void init() {
		// Called once from onActivityCreated and must run before initData, since GetDataTask reads
		// mApp through mAppDLAct.
		mAppDLAct = (Application_DownLoadAct) getActivity();
		mInflater = LayoutInflater.from(mAppDLAct.getBaseContext());
		mHotListView = (PullToRefreshListView) currentView.findViewById(R.id.fragment_hot_list);
		mHotListView.setOnRefreshListener(mOnRefreshListener);	
		mLoadingBar = (CustomProgressBar) currentView.findViewById(R.id.loadingBar); ;

	}

	/**
	 * Always starts a fresh fetch with the current pageSize, after cancelling any fetch still
	 * running.
	 */
	private void initData() {
		//每次初始化时都重新获取列表
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			mAsyncTask.cancel(true);
		}
		mAsyncTask = new GetDataTask(mAppDLAct.getBaseContext()).execute();
	}

	// 获取下载地址。名称。图片地址
	private void getInfoFromXML(ApkInfo apkInfo, int i) 
	{
		//获取ApkInfo对象信息
		apkInfo = mInfos.get(i);
		// Copies item i of mInfos into the shared fields; the ApkInfo argument is replaced by this
		// item.
		titlepic = apkInfo.getTitlepic();
		appid = apkInfo.getAppid();
		update_date = apkInfo.getUpdate_date();
		// Items without an update date show their creation date instead.
		if (update_date == null) 
		{
			update_date = apkInfo.getCreate_date();
		}
		// The point value is truncated and then clamped to 1..5: 3.7 becomes 3, 0.4 becomes 0 and
		// then 1, and 6 becomes 5; negative values pass through unchanged.
		ratingBarPoint = (int) apkInfo.getPoint();

		if (ratingBarPoint >= 5) 
		{
			ratingBarPoint = 5;
		} else if (ratingBarPoint == 0) 
		{
			ratingBarPoint = 1;
		}

		count = apkInfo.getCount();
		mFileSize = apkInfo.getFilesize();
		version = apkInfo.getVersion();
		author = apkInfo.getAuthor();
		appname = apkInfo.getAppname();
		description = apkInfo.getDescription();
		mCutpic = apkInfo.getCutpic();
		mDownloadurl = apkInfo.getDownloadrul();
		mPackage = apkInfo.getPackages();
		// Download path and package are kept by position, so onClick and the progress handler can
		// find them later without the ApkInfo.
		mDownloadURLMap.put(i, mDownloadurl);
		CTools.setAt(packageLists, i, mPackage);
		
	}

	/**
	 * Binds mInfos to rows, keeps each row's button text in isSelected and handles button clicks;
	 * it also owns the image loader, which is paused while the list scrolls.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener {
		SyncImageLoader syncImageLoader = new SyncImageLoader();

		/**
		 * Position to button text; onClick chooses its action from this value ("运行", "安装", "远程推送",
		 * or anything else).
		 */
		public Map<Integer, String> isSelected;

		/**
		 * Built once, on the first successful fetch, so the scroll listener and the initial states
		 * are set up only once.
		 */
		public MyAdapter() {
			mHotListView.setOnScrollListener(onScrollListener);
			init();
		}

		public void init() {
			isSelected = new HashMap<Integer, String>();
			try {
				// Seeds positions 0 to mHotTotal-1 with "安装" when the TV service is connected, and
				// with "远程推送" otherwise; with mHotTotal at 0 the map stays empty.
				for (int i = 0; i < mHotTotal; i++) 
				{
					
					if(MyApplication.multiService!= null && MyApplication.multiService.isDevConnect())
					{
						isSelected.put(i , "安装");
					}else
					{
						isSelected.put(i , "远程推送");
					}

				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		@Override
		public int getCount() {
			// mInfos is non-null here, because the adapter is only created after the list has been
			// set.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Each inflated row caches its child views in a ViewHolder stored as its tag, so
			// recycled rows skip the findViewById calls.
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
			// Recycled rows still carry the text, rating and visibility of their previous item, so
			// these are cleared before binding.
			mViewHolder.reset();

			// Server base address from the most recent parse, used as the prefix for image and
			// download paths.
			serverAddr = mXmlParser.result.getServeraddr();

			// 获取单个apk的下载信息
			getInfoFromXML(new ApkInfo(), position);

			// Each call to getView puts its button layout in mList at its position, so the row shown
			// at a position is found at that index.
			CTools.setAt(mList, position, mViewHolder.mLayout);
			try 
			{
				/**
				 * 判断TV端是否存在 包名
				 * **/
				if(mAppDLAct.mApp.apkFromTVList.size()>0)
				{
					// If the TV reports this package as installed, the row's state becomes "运行" on
					// every bind, whatever it held before.
					for(String s : mAppDLAct.mApp.apkFromTVList)
					{
						if(mPackage.equals(s))
						{
						
							//如果TV端已经安装该应用	则显示“运行”
							isSelected.put(position,"运行");
						}
					}
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			
			CustomProgressBar small_loading_bar = (CustomProgressBar) convertView.findViewById(R.id.small_loading_bar);
			/**
			 * -----------------显示安装列表的进度--------------------
			 */
			 if(mAppDLAct.mApp.mInstallQueueLists.size()>0)
			 {
				 for (int i = 0; i < mAppDLAct.mApp.mInstallQueueLists.size(); i++) 
				 {
					HashMap<String,String> mData = mAppDLAct.mApp.mInstallQueueLists.get(i);
					
					
					if(mData.get("page").equals("hot"))
					{
						//判断当前安装的包名
						if(mData.get("pkg_name").equals(mPackage))
						{
						
								if(mData.get("state").equals("Installing"))
								{
									mViewHolder.myProgress.setVisibility(View.VISIBLE);
									mViewHolder.apk_btn.setVisibility(View.GONE);
									
									mViewHolder.myProgress.setProgress(mAppDLAct.mApp.mPos);
								}else if(mData.get("state").equals("Waiting"))
								{
									isSelected.put(position, "等待中...");
								}
							
						}
					}
				}
			}
			 /**-----------------end--------------------**/
			mViewHolder.apk_btn.setText(isSelected.get(position));
			mViewHolder.apk_btn.setTag(position);
			mViewHolder.apk_btn.setOnClickListener(this);
			mViewHolder.apk_rating_count.setRating(ratingBarPoint);
			mViewHolder.apk_author.setText(author);
			mViewHolder.apk_title.setText(appname);
			// Image URL is serverAddr, a slash, then titlepic; the loader sets it as the
			// background once it arrives.
			String url = serverAddr + "/" + titlepic; 
			syncImageLoader.loadImage(mViewHolder.imageView, url, imageLoadListener);

			small_loading_bar.setVisibility(View.GONE);

			return convertView;
		}

		/**
		 * 加载当前可见范围内的图片
		 */
		public void loadImage() {
			// Restricts loading to the visible rows; the last visible position can exceed the item
			// count, so with 15 items a last position of 16 is cut to 14.
			int start = mHotListView.getFirstVisiblePosition();
			int end = mHotListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			syncImageLoader.setLoadLimit(start, end);
			syncImageLoader.unlock();
		}

		/**
		 * 单个类中声明的一些view
		 * 
		 * 
		 */
		class ViewHolder {
			TextView apk_author;
			TextView apk_title;
			RatingBar apk_rating_count;
			Button apk_btn;
			MyProgress myProgress;
			LinearLayout mLayout;
			ImageView imageView;

			/**
			 * Restores a row to its empty default: blank texts, zero rating, button shown,
			 * progress hidden and the placeholder cover.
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

		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.apk_btn: 
			{
				// The tag set in getView gives the row position, which indexes isSelected, mInfos,
				// mList and mDownloadURLMap alike.
				positions = (Integer) v.getTag();
				String state = isSelected.get(positions);

				ApkInfo mApkInfo = mInfos.get(positions);
				
				// Rows in the "运行" state send an uninstall request for the package.
				if(state.equals("运行"))
				{
					//卸载apk
					MessageControl.unInstallApk(mApkInfo.getPackages(), 2);
				}else if( state.equals("安装"))
				{
					//判断账号登陆状态
					if(mAppDLAct.mApp.mIsLogin)
					{
						//判断是否与电视同步
						if(mAppDLAct.mApp.mIsSync)
						{
							// Install requires a login and a synced TV; otherwise the user is sent
							// to the sync screen or to the login screen.
							String installURL = serverAddr+"/"+mDownloadURLMap.get(positions);
							
							//判断安装队列是否已存在该记录
							if(mAppDLAct.mApp.mInstallQueueLists.size()>0)
							{
								// A package already in the queue, from any page, makes the click
								// do nothing, so it is never queued twice.
								for(int i=0; i<mAppDLAct.mApp.mInstallQueueLists.size(); i++)
								{
									HashMap<String,String> mData = mAppDLAct.mApp.mInstallQueueLists.get(i);
									
									//存在则直接返回
									if(mData.get("pkg_name").equals(mApkInfo.getPackages()))
									{
										return;
									}
								}
							}
						
							/**
							 *没有在安装，则进入安装
							 */
							String mState = "Installing";
							// With no install running, this one starts at once and its row shows
							// progress; otherwise it waits in the queue and its row says waiting.
							if(!mAppDLAct.mApp.mIsExitsInstall)
							{
								MessageControl.installApk(installURL, 1);
								mList.get(positions).getChildAt(0).setVisibility(View.GONE);
								mList.get(positions).getChildAt(1).setVisibility(View.VISIBLE);
								mAppDLAct.mApp.mIsExitsInstall = true;
								mState = "Installing";
								
								mAppDLAct.mApp.mCurInallPageFlag= 0;
							}else
							{
								//使其进入安装队列中，等待安装
								Button mBtn = (Button)v;
								mAdapter.isSelected.put(positions, "等待中...");
								mBtn.setText("等待中...");
								
								mState = "Waiting";
							}
							
							//保存安装信息，用于在其余的fragment中更新
							HashMap<String,String> mData = new HashMap<String,String>();
							mData.put("page", "hot");
							mData.put("url", installURL);
							mData.put("pkg_name", mApkInfo.getPackages());
							mData.put("pos", String.valueOf(positions));
							mData.put("state", mState);
							
							//加入安装队列中
							mAppDLAct.mApp.mInstallQueueLists.add(mData);
							
							//设置安装成功率和调用次数
							MobclickAgent.onEvent(mAppDLAct, "Butler_Hot_Install");
						}else
						{
							/**本地电视信息未同步	同步到本地**/
							//提示同步
							if(!mAppDLAct.mApp.mLoginName.equals(""))
							{
								//进入本地电视同步界面
								Intent syncTV = new Intent();
								syncTV.setClass(mAppDLAct, com.selnolix.tvbutlerforphone.ui.SyncTVInfoActivity.class);
								syncTV.putExtra("account", mAppDLAct.mApp.mLoginName);
								startActivity(syncTV);
								
							}else
							{
								Toast.makeText(mAppDLAct, "请检查是否电视已登录，并保持与手机处于连接状态", Toast.LENGTH_SHORT).show();
							}
						}
						
					}else
					{
						//加载登陆界面，并返回登陆界面
						Toast.makeText(mAppDLAct, "您还没有登录通行证，请登录后再操作~", Toast.LENGTH_SHORT).show();
						Intent loginIntent = new Intent(mAppDLAct,LoginActivity.class);
						startActivity(loginIntent);
					}
					
					
				}else if(state.equals("远程推送"))
				{
					//判断是否已登陆，未登录则弹出登录界面
					if(mAppDLAct.mApp.mIsLogin)
					{
						//此处判断当前用户是否已关注过相应的应用
						int app_id = mApkInfo.getAppid();
						
						// The row is copied into a final local because positions can change on
						// another click before the request returns.
						final int row = positions;
						// 请求不能在主线程上发出
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								// Runs off the main thread; a true result marks the row "推送成功", a
								// false one only shows the failure toast.
								return mXmlParserUtil.hasCollectFavoriteApk( app_id, mAppDLAct.mApp.mPassid,mFlag);
							}

							@Override
							protected void onPostExecute(Boolean userFocus) {
						
								if(userFocus)
								{
									Toast.makeText(mAppDLAct, R.string.push_app_successful,
											Toast.LENGTH_SHORT).show();
									isSelected.put(row,"推送成功");
									((Button) v).setText("推送成功");
								}else
								{
									Toast.makeText(mAppDLAct, R.string.push_app_failed,
											Toast.LENGTH_SHORT).show();
								}
							}
						}.execute();
					}else
					{
						//加载登陆界面，并返回登陆界面
						Toast.makeText(mAppDLAct, "您还没有登录通行证，请登录后再操作~", Toast.LENGTH_SHORT).show();
						Intent loginIntent = new Intent(mAppDLAct,LoginActivity.class);
						startActivity(loginIntent);						
					}
				}else
				{
					// Any other state, such as waiting or already pushed, only shows a toast.
					Toast.makeText(mAppDLAct, "请勿重复点击哦，亲~", Toast.LENGTH_SHORT).show();
				}
			}

				break;
			}
		}

		/**
		 * Image loading is locked while the finger scrolls or the list flings and unlocked for the
		 * visible range on idle, so images load only for rows at rest.
		 */
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch (scrollState)
				{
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		};

		SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
			@Override
			public void onError(Integer t) {

			}

			@Override
			public void onImageLoad(Integer t, Drawable drawable) {

			}

			@Override
			public void onImageLoad(ImageView imageView, Drawable drawable) {
				// Only this overload changes anything: the loaded drawable becomes the row cover's
				// background.
				if (imageView != null) {
					imageView.setBackgroundDrawable(drawable);
				}
			}
		};
	}

	/**
	 * Shared parser; the background fetch fills it, and getView later reads serverAddr from its
	 * result.
	 */
	private PullXMLParser mXmlParser = new PullXMLParser();
	/**
	 * Total item count reported by the server, written in doInBackground and read when MyAdapter
	 * seeds isSelected.
	 */
	private int mHotTotal;

	private class GetDataTask extends AsyncTask<Void, Object, Void> 
	{
		private Context mContext;

		public GetDataTask(Context context) 
		{
			this.mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// The request URL carries the current pageSize, so each refetch returns the first
			// pageSize items again.
			String appUrl = URLUtils
					.getAppURLParam(2, 1, pageSize, mAppDLAct.mApp.mSnmodel);
			List<ApkInfo> infos = null;
			
			try {
				
				String content = HttpUtil.httpGetData(appUrl);
				
				// A null response leaves infos null, and the UI then keeps its previous list.
				if ( content != null) 
				{
					InputStream in = new ByteArrayInputStream(content.getBytes());					
					if (in != null) {
						// The parser adds to its own list at every fetch, so the UI thread gets a copy.
						infos = new ArrayList<ApkInfo>(mXmlParser.parse(in));
						mHotTotal = mXmlParser.result.getTotal();	
					} 
				}
				
			} catch (Exception e) {
				e.printStackTrace();

			}

			// The UI is always updated, even after a failed fetch, so the refresh header and
			// loading bar are hidden in every case. The list fetched is handed to the UI thread.
			this.publishProgress(infos);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) 
		{
			super.onProgressUpdate(values);

			mHotListView.onRefreshComplete();	
			mLoadingBar.setVisibility(View.GONE);
			// mInfos changes here, on the UI thread, just before the adapter is notified.
			if (values[0] != null)
				mInfos = (List<ApkInfo>) values[0];
			
			if (mInfos != null)
			{
				// The first successful fetch creates and attaches the adapter; later ones only
				// notify it.
				if (mAdapter == null) 
				{
					mAdapter = new MyAdapter();
					mHotListView.setAdapter(mAdapter);
				} else 
				{
					mAdapter.notifyDataSetChanged();
				}
				
				// 设置item单击事件
				mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) 
					{
						int position = pos;

						// 跳转到应用详情页面
						if (position > 0) {
							ApkInfo apkInfo = new ApkInfo();
							position = position - 1;
							// Fills the shared fields for this item; they are then copied into the
							// detail intent.
							getInfoFromXML(apkInfo, position);

							Intent intent = new Intent();
							intent.putExtra("serverAddr", serverAddr);
							intent.putExtra("titlepic", titlepic);
							intent.putExtra("appid", appid);
							intent.putExtra("ratingBarPoint", ratingBarPoint);
							intent.putExtra("update_date", update_date);
							intent.putExtra("version", version);
							intent.putExtra("author", author);
							intent.putExtra("appname", appname);
							intent.putExtra("count", count);
							intent.putExtra("filesize", mFileSize);
							intent.putExtra("description", description);
							intent.putExtra("downloadurl", mDownloadurl);
							intent.putExtra("mPackage", mPackage);
															
							intent.putStringArrayListExtra("mCutpic",(ArrayList<String>) mCutpic);
							// The detail screen receives the row's current button state and
							// position, tagged "hot" in className.
							intent.putExtra("install_state",
									mAdapter.isSelected.get(position));
							intent.putExtra("position", position);
							intent.putExtra("className", "hot");
							intent.setClass(mAppDLAct.getApplicationContext(),
									Application_DetailAct.class);
							startActivity(intent);
							
							MobclickAgent.onEvent(mAppDLAct, "Butler_Hot_Detail");
							
						}
					}
				});
			}
		}
	}

}
