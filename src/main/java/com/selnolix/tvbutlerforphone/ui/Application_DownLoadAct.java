/*
 * Runs a screen with two tabs, recommend and hot, each backed by a fragment in a ViewPager, above
 * a banner ViewPager of special topics fetched from a server. onCreate builds the views and stores
 * mHandler in mApp.mMoreHandler, and every onResume calls initData. initData fetches and parses
 * the special-topic XML on a background task, then turns it into rows that the banner adapter
 * pages through. When the multi service reports a connected device, it also starts a second task
 * that calls XmlParserUtil.getApkFormTVList. Install progress, install results and detail returns
 * reaching mHandler are relayed to the fragment of the tab named by the static mCurrentPage,
 * which, like mCurrentPageIndex, outlives the activity so positions come back on recreation.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.PullSpecialXMLParser;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.SpecialInfo;
import com.selnolix.tvbutlerforphone.ctrls.CustomProgressBar;
import com.selnolix.tvbutlerforphone.protocol.ResponseOptResult;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.selnolix.tvbutlerforphone.utils.HttpUtil;
import com.selnolix.tvbutlerforphone.utils.NetUtil;
import com.selnolix.tvbutlerforphone.utils.SyncImageLoader;
import com.selnolix.tvbutlerforphone.utils.URLUtils;
import com.selnolix.tvbutlerforphone.utils.XmlParserUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Application_DownLoadAct extends FragmentActivity implements View.OnClickListener
{
    //For debugging
    private static final String TAG = "Application_DownLoadAct";

    //Tab select flag
    public static int mCurrentPage = 0;
	/**
	 * Static, so it survives the activity being recreated; initViews reads it back and keeps it
	 * only when it is 0 to 3, otherwise it resets it to 0.
	 */
	public static int mCurrentPageIndex = 0; //record position of the special view pager
    private static final int TAB_INDEX_RECOMMEND = 0;
    private static final int TAB_INDEX_HOT = 1;
    /**
     * Number of tab pages, returned by ViewPagerAdapter.getCount and used as the exclusive upper
     * bound when restoring mCurrentPage.
     */
    private static final int TAB_INDEX_COUNT = 2;

    //Share variables of application
    public MyApplication mApp = null;
    
    //Inficator layout
    private RelativeLayout app_title_layout;

    private ImageButton tvbutler_more;
    
    public LayoutInflater mInflater;

    //The title
    private TextView tvbutler_title;
    
    //Cursor
    private ImageView mCursor;
    //Scroll distance
	private int offset = 0;
	
    //Selection,recommend and hot
    private TextView mTabRecommendText;
    private TextView mTabHotText;
    private CustomProgressBar mLoadingBar;
    
    //The fragment of recommend, hot
    public  RecommendFragment mRecommendFragment;
    public HotFragment mHotFragment;
    
    //Layout and it's adapter
    private ViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;  //This view pager is for tabs
    
    //view pager for special
    private ViewPager download_pic_ViewPager;

    /**
     * Kept so initData can cancel a still-running fetch before starting a new one on each resume;
     * onDestroy cancels it too.
     */
    private AsyncTask<?, ?, ?> mAsyncTask;
    private AsyncTask<?, ?, ?> mGetTVAppListTask;
    /**
     * Written by getSpeicalInfo on the background thread and read by getSpecialPicAddr on the UI
     * thread after the task finishes.
     */
    private List<SpecialInfo> mSpeciaInfos = null;

    private String special_Pic;
    private String special_Update_date;
    private int special_Specialid;
    private String special_Description;
    private String special_Specialname;
    private String special_Titlepic;
    /**
     * Prefix of every banner image URL, taken from the parser's static result after each parse.
     */
    private String special_ServerAddr;
    private List<ImageView> myImageViewList = new ArrayList<ImageView>();
    /**
     * Its size is the banner page count; it is rebuilt only after a successful fetch, so a failed
     * fetch leaves the previous rows in place.
     */
    private List<List<String>> mADList = new ArrayList<List<String>>();
    private List<String> mADContentList = null;

    /**
     * Set on the background thread and read in onPostExecute; becomes true once a non-null
     * response is about to be parsed, and false if fetching or parsing throws.
     */
    private boolean mIsConnectNet = false;
    
    //The messages for notify update of list
    public static final int MORE_INSTALL_RESULT = 10;
    public static final int MORE_DETAIL_RETURN  = 11;
    public static final int MORE_INSTALL_PROGRESS = 12;
    
    //Used to do some operation
    public ResponseOptResult mOptResult = new ResponseOptResult();
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initViews must run before initCtrl, since initCtrl attaches listeners to the views
		// initViews looks up.
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.application_download);
        // Locks the orientation so the screen is not rotated by the sensor, which keeps the cursor
        // offset computed from the screen width valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        mApp = (MyApplication)getApplication();
        
        mInflater = LayoutInflater.from(this);
        
        //将消息Handler指针赋予MyApplication处理
        mApp.mMoreHandler = mHandler;
		// 初始化View元素
		initViews();
		// 初始化Ctrl事件
		initCtrl();
    }
	
	@Override
    public void onResume()
    {
		// Resets two shared flags on the application object, then reloads data, so returning from
		// another screen refreshes the banner and the installed-app list.
		DebugUtil.debug(TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
		
		mApp.mPageFlag = 0;
		mApp.mIsDetail = false;
        this.initData();;
    }
    
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		DebugUtil.debug(TAG, "onStart()");
	}
    
    @Override
	public void onDestroy()
	{
		// Only a task still running is cancelled; a finished task needs no action.
		if (null != mAsyncTask && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mAsyncTask.cancel(true);
		}
		
		//释放Handler引用，避免内存泄露
		mApp.mMoreHandler = null;
		super.onDestroy();
	}
	
	private void initData()
	{
    	// When offline, no task starts: the loading bar is hidden and a toast shown, and the
    	// banner keeps whatever it showed before.
    	if(NetUtil.isNetworkConnected(this))
    	{
			//异步获取专题数据（网络获取）
    		if (null != mAsyncTask && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
    		{
				mAsyncTask.cancel(true);
    		}
			    		
    		// The banner task is started first, so a RemoteException from the device check below
    		// cannot stop the banner from loading.
    		mAsyncTask = new GetDataTask(this).execute();
    		
    		//异步查询已安装应用（圈叉获取）
    		try
    		{
				// isDevConnect is a remote call and may throw RemoteException; the installed-app
				// task starts only when the service exists and reports a connected device.
				if (null !=MyApplication.multiService && MyApplication.multiService.isDevConnect())
				{
					if (null != mGetTVAppListTask && mGetTVAppListTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						mGetTVAppListTask.cancel(true);
					}
					mGetTVAppListTask = new GetTvAppListTask(this).execute();
				} 
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
			
    	}
    	else
    	{
    		mLoadingBar.setVisibility(View.GONE);
    		Toast.makeText(this, "未开启网络", Toast.LENGTH_LONG).show();
    	}
	}
	
    private void initViews()
    {
    	// Must come first: it sets offset, which PageChangeListener copies into cursorOffset when
    	// it is created further down.
    	InitImageCursor();
    	
    	app_title_layout = (RelativeLayout)findViewById(R.id.app_title_layout);
		tvbutler_title = (TextView)findViewById(R.id.tvbutler_title);
		tvbutler_more = (ImageButton)findViewById(R.id.tvbutler_more);
		
		mTabRecommendText = (TextView)findViewById(R.id.text_app_recommend);
        mTabHotText = (TextView)findViewById(R.id.text_app_hot);
        
        mLoadingBar = (CustomProgressBar)findViewById(R.id.load_recommend_loadingBar);
        
    	//专题图片的ViewPager
        download_pic_ViewPager = (ViewPager)findViewById(R.id.download_pic_ViewPager);
        //注册监听器
        download_pic_ViewPager.setOnPageChangeListener(new RecommendPageChangeListener());
        download_pic_ViewPager.setOnClickListener(this);
    	//设置当前位置
        if(mCurrentPageIndex >=0 && mCurrentPageIndex < 4)
        {
        	download_pic_ViewPager.setCurrentItem(mCurrentPageIndex);
        }
        else
        {
        	download_pic_ViewPager.setCurrentItem(0);
        	mCurrentPageIndex = 0;
        }
        
    	//设置ViewPager的adapter
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        
        // New fragments are made on each onCreate; ViewPagerAdapter.instantiateItem swaps these
        // fields for the fragments the manager restores.
        mRecommendFragment = new RecommendFragment();
        mHotFragment = new HotFragment();
        
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        
        
        mViewPager.setAdapter(mPagerAdapter);
        
        //注册监听器
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        
        //设置当前位置
        if(mCurrentPage >=0 && mCurrentPage < TAB_INDEX_COUNT)
        {
        	mViewPager.setCurrentItem(mCurrentPage);
        }
        else
        {
        	mViewPager.setCurrentItem(TAB_INDEX_RECOMMEND);
        	mCurrentPage = TAB_INDEX_RECOMMEND;
        }
    }
    
    private void initCtrl()
    {
    	app_title_layout.setOnClickListener(this);
    	tvbutler_title.setText(R.string.application_download);
    	tvbutler_more.setOnClickListener(this);
    	
    	mTabRecommendText.setOnClickListener(this);
    	mTabHotText.setOnClickListener(this);
    }

    /**
     * 初始化动画
     */
    private void InitImageCursor() 
    {
    	// The cursor is half the screen wide, one tab per half; on a screen 1080 pixels wide,
    	// offset is 540, which is both the cursor width and the distance it slides between tabs.
    	mCursor = (ImageView) findViewById(R.id.cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = screenW / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCursor.setMinimumWidth(offset);
		mCursor.setMaxWidth(offset);
		mCursor.setImageMatrix(matrix);// 设置动画初始位置
	}
        
	@Override
	public void onClick(View v)
	{
		// Tab texts move the pager; onPageSelected uses mCurrentPage as the tab being left to pick
		// the cursor animation, and the value is set here again afterwards.
		switch (v.getId())
        {
		case R.id.text_app_recommend:
		{
			mViewPager.setCurrentItem(TAB_INDEX_RECOMMEND);
            mCurrentPage = TAB_INDEX_RECOMMEND;
			break;
		}
        
        case R.id.text_app_hot:
        {
        	mViewPager.setCurrentItem(TAB_INDEX_HOT);
            mCurrentPage = TAB_INDEX_HOT;
            break;
        }
		
		// Tapping the title bar closes this screen.
		case R.id.app_title_layout:
			finish();
			break;
		case R.id.tvbutler_more:
		{
			// The three entries can only be hidden after show, once the popup's layouts are in
			// place.
			PopupWindowMenu mPopupWindowMenu = new PopupWindowMenu(Application_DownLoadAct.this,MainActivity.class);
			mPopupWindowMenu.show(v);
			
			//隐藏三项菜单
			mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
			mPopupWindowMenu.copy_layout.setVisibility(View.GONE);
			mPopupWindowMenu.move_layout.setVisibility(View.GONE);
			break;
		}
        default:
			break;
		}
	}
    
	   /**
     * Viewpager Listener for updating position cursor
     */
	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		private int mCurrentPosition = -1;
		private int mNextPosition = -1;
		
		/**
		 * Copied once, at construction, from offset, so InitImageCursor must already have run; a
		 * later change to offset is not seen here.
		 */
		int cursorOffset = offset;
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
		
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels)
		{
		}

		/**
		 * Chooses a cursor animation from the previous tab in mCurrentPage and the new position.
		 * Recommend to hot slides from 0 to cursorOffset, for example 0 to 540 pixels; hot to
		 * recommend slides back from 540 to 0. Hot to hot holds the cursor at cursorOffset, which
		 * puts it back under the hot tab when that tab is restored. Recommend to recommend needs
		 * no animation.
		 */
		@Override
		public void onPageSelected(int position)
		{
			if (mCurrentPosition == position)
			{
				DebugUtil.debug("tvButlerForPhone", "Previous position and next position became same (" + position + ")");
			}
			
			mNextPosition = position;
			Animation animation = null;
			switch (position)
			{
			case TAB_INDEX_RECOMMEND:
			{
				if (mCurrentPage == TAB_INDEX_HOT)
				{
					animation = new TranslateAnimation(cursorOffset, 0, 0, 0);
				}
				mCurrentPage = position;
				break;
			}
			case TAB_INDEX_HOT:
			{
				if (mCurrentPage == TAB_INDEX_RECOMMEND)
				{
					animation = new TranslateAnimation(0, cursorOffset, 0, 0);
				} 
				else if (mCurrentPage == TAB_INDEX_HOT)
				{
					animation = new TranslateAnimation(cursorOffset, cursorOffset, 0, 0);
					mCursor.setAnimation(animation);
				}
				mCurrentPage = position;
				break;
			}
			default:
				break;
			}
			
			if (null != animation)
			{
				// Fill-after keeps the cursor at the animation's end, because the view itself is
				// never moved; the slide lasts 100 ms.
				animation.setFillAfter(true);
				animation.setDuration(100);
				mCursor.startAnimation(animation);
			}
		}
	}
	
	public class ViewPagerAdapter extends FragmentPagerAdapter
	{
		public ViewPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}
		
		/**
		 * Returns the fragments held by the activity, so mHandler and the pager refer to the same
		 * objects.
		 */
		@Override
		public Fragment getItem(int position)
		{
            switch (position)
            {
            case TAB_INDEX_RECOMMEND:
            {
                return mRecommendFragment;
            }
            case TAB_INDEX_HOT:
            {
                return mHotFragment;
            }

            default:
            {
                // Only positions 0 and 1 exist, matching getCount.
                throw new IllegalStateException("No fragment at position " + position);
            }
            }
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// After recreation the manager hands back the fragments it restored; those are the
			// ones shown, so the handler sends to them.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == TAB_INDEX_RECOMMEND)
			{
				mRecommendFragment = (RecommendFragment) fragment;
			}
			else if (position == TAB_INDEX_HOT)
			{
				mHotFragment = (HotFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
		    return TAB_INDEX_COUNT;
		}
	}

	/**
	 * Runs XmlParserUtil.getApkFormTVList with the shared application object off the UI thread;
	 * nothing is updated on the UI when it finishes.
	 */
	private class GetTvAppListTask extends AsyncTask<Void, Object, Void>
	{
		private Context mContext;

		public GetTvAppListTask(Context context)
		{
			this.mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			XmlParserUtil.getApkFormTVList(mApp);
			return null;
		}
	}
	
	//获取服务器数据
	private class GetDataTask extends AsyncTask<Void,Object,Void>
	{
		private Context mContext;

		public GetDataTask(Context context)
		{
			this.mContext = context;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread after the download finishes; the page count comes from
			// mADList, so its rows are made and the adapter set here, on the UI thread.
			if (mIsConnectNet)
			{
				// Rows are rebuilt only after a successful fetch; otherwise the new adapter pages
				// over the rows left from an earlier load, or over none.
				getSpecialPicAddr();
			}
			MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(myImageViewList);
			download_pic_ViewPager.setAdapter(myViewPagerAdapter);
			
			// The loading bar is hidden whether or not the fetch succeeded.
			mLoadingBar.setVisibility(View.GONE);
	
			if (!mIsConnectNet)
			{
				Toast.makeText(Application_DownLoadAct.this, "获取网络数据失败，请检查网络是否已连接！", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			//获取专题信息
			getSpeicalInfo();
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values)
		{
			super.onProgressUpdate(values);

		}
	}
	
	private void getSpeicalInfo()
    {
		// Called from GetDataTask.doInBackground, so the HTTP request and the parse run off the UI
		// thread.
		String specialTopicURL = URLUtils.getSpecialTopicURL();
    	try
        {
			String data = HttpUtil.httpGetData(specialTopicURL);
    		if(data != null) 
    		{
    			// The response string is turned back into bytes with the platform default charset
    			// for the pull parser.
    			InputStream is = new ByteArrayInputStream(data.getBytes());
    			if(is != null) 
    			{
    				mIsConnectNet = true;	
    	    		mSpeciaInfos = PullSpecialXMLParser.parse(is); 
    				
    	    		// The server address comes from the parser's static result, so it reflects the
    	    		// most recent parse.
    	    		special_ServerAddr  = PullSpecialXMLParser.result.getServeraddr();		
    			}
    		} 		
    		else 
    		{
    			Toast.makeText(this, "获取网络数据失败，请稍后重试~~~", Toast.LENGTH_SHORT).show();
    		}
        } 
    	catch (Exception e)
        {
    		// Any failure in fetching or parsing marks the load as failed, which makes
    		// onPostExecute skip the row rebuild and show the error toast.
    		mIsConnectNet = false;	
    		e.printStackTrace();
        }
    }
    
    public void getSpecialPicAddr() 
    {
    	// Each special becomes a three-entry row: index 0 id, index 1 title picture, index 2
    	// description. The adapter and sendDataToSpecialAct read these fixed indexes, so the order
    	// of the adds must not change. The rows are made anew on every reload.
    	mADList.clear();
    	for(SpecialInfo mSpeciaInfo:mSpeciaInfos)
        {
    		mADContentList = new ArrayList<String>();	
    		mADContentList.add(mSpeciaInfo.getSpecialid());
    		mADContentList.add(mSpeciaInfo.getTitlepic());
    		mADContentList.add(mSpeciaInfo.getDescription());
    		mADList.add(mADContentList);
    		// Each row is a fresh list, so rows already in mADList are never shared or changed by
    		// later iterations.
    		mADContentList = null;	
        }     	   	
    }
    
    /**
     * Inflates one banner page on demand for each row of mADList; the page count follows
     * mADList.size().
     */
    public class MyViewPagerAdapter extends PagerAdapter
    {
    	SyncImageLoader syncImageLoader  = new SyncImageLoader();
    	public MyViewPagerAdapter(List<ImageView> mListViews) 
        {
        }     
        
        /**
         * Removes the page layout that instantiateItem added and returned.
         */
        @Override
        public void destroyItem(ViewGroup arg0, int Position, Object arg2)
        {
        	((ViewPager)arg0).removeView((View)arg2); 
        }   
        
        @Override
        public Object instantiateItem(View view, final int position)
        {
        	View imageLayout = mInflater.inflate(R.layout.pager_image_item, null);        	
        	final ImageView imageView  = (ImageView)imageLayout.findViewById(R.id.page_image);
        	final CustomProgressBar spinner = (CustomProgressBar)imageLayout.findViewById(R.id.loadingBar);
        	
            // For example, a server address "srv" and a title picture "pic.png" give
            // "srv/pic.png".
            final String url = special_ServerAddr + "/"+mADList.get(position).get(1);
            // The URL tag lets the load callback find this view by URL; the callback updates the
            // view only if the tag still matches.
            imageView.setTag(url);
            
			// A non-null return is shown at once below; otherwise the callback sets the bitmap
			// when the drawable arrives, after checking it and its bitmap for null.
			Drawable cachedImage = syncImageLoader.loaDrawable(url,
					new SyncImageLoader.ImageCallBack() {
						public void imageLoaded(Drawable imageDrawable) {
							if (imageDrawable != null) {
								BitmapDrawable bd = (BitmapDrawable) imageDrawable;
								Bitmap bitmap = bd.getBitmap();

								if (bitmap != null) {
									ImageView imageViewByTag = (ImageView) imageView
											.findViewWithTag(url);
									imageViewByTag.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
									imageViewByTag.setImageBitmap(bitmap);
								}
							}

						}
					});

            if (cachedImage != null)
            {            
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				BitmapDrawable bd = (BitmapDrawable) cachedImage;
				Bitmap bitmap = bd.getBitmap();
				imageView.setImageBitmap(bitmap);
            } 
            
            // The spinner is hidden right away, even while the image is still loading.
            spinner.setVisibility(View.GONE);
            imageView.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					 // Uses the captured page position to pick the row whose id and description
					 // are sent.
					 sendDataToSpecialAct(position);
				}

            });
       
            ((ViewPager) view).addView(imageLayout, 0);
            
            return imageLayout;
        }   
        
        @Override
        public int getCount()
        {
        	return mADList.size();
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
        	return  (arg0 == arg1) ;  
        }
        
    }
    
    /**
     * Reads row index 0 as the id and index 2 as the description; new Integer throws
     * NumberFormatException if the id text is not a decimal integer.
     */
    public void sendDataToSpecialAct(int position)
    {
    	Intent intent = new Intent(this, Application_SpecialAct.class);
    	
    	special_Specialid = new Integer(mADList.get(position).get(0));
    	special_Description =mADList.get(position).get(2);
    	
    	intent.putExtra("specialid" , special_Specialid);
    	intent.putExtra("description" , special_Description);
 
		startActivity(intent);
    }
    
    private class RecommendPageChangeListener implements ViewPager.OnPageChangeListener
    {
    	@Override
    	public void onPageScrollStateChanged(int state)
    	{
    	
    	}
    
    	@Override
    	public void onPageScrolled(int position, float positionOffset,
    			int positionOffsetPixels)
    	{
    	}
    
    	@Override
    	public void onPageSelected(int position)
    	{
    		// Saves the banner position in the static field so initViews can restore it after the
    		// activity is recreated.
    		mCurrentPageIndex = position;			
    	}
    }
    
    
    /******************************************************************************************************************/
    /**
     * 消息处理
     */
    Handler mHandler = new Handler()
    {
    	@Override
       	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);    		
    		switch(msg.what)
    		{
    		case MyApplication.UPDATAE_PROGRESS: //刷新主界面
        	{
        		// Progress is forwarded only while the install queue has entries; arg1 carries
        		// mApp.mPos.
        		if(mApp.mInstallQueueLists.size() > 0)
        		{
		    		Message msg0 = new Message();
		    		msg0.arg1 = mApp.mPos;
		    		msg0.what = MORE_INSTALL_PROGRESS;
	    			
		    		if(mCurrentPage == TAB_INDEX_RECOMMEND)
		    		{
		    			mRecommendFragment.mHandler.sendMessage(msg0);
		    		}
		    		else if(mCurrentPage == TAB_INDEX_HOT)
		    		{
		    			mHotFragment.mHandler.sendMessage(msg0);
		    		}
        		}
        		break;
        	}
    		case MyApplication.INSTALL_UNINSTALL_RESULT_STATE: //安装结果
    		{    			
    			// Result bytes under the "resultstatue" key are decoded into mOptResult, and its
    			// result type is forwarded in arg1; nothing is sent while the install queue is
    			// empty.
    			if(null != mOptResult && !mApp.mInstallQueueLists.isEmpty())
    			{
    				Bundle bundle = msg.getData();
    	 			mOptResult.format(bundle.getByteArray("resultstatue"));
    	 			
    	 			int resultType = mOptResult.getResultType();
    	 			Message msg1 = new Message();
	    			msg1.arg1 = resultType;
	    			msg1.what = MORE_INSTALL_RESULT;
	    			
	    			if(mCurrentPage == TAB_INDEX_RECOMMEND)
		    		{
		    			mRecommendFragment.mHandler.sendMessage(msg1);
		    		}
		    		else if(mCurrentPage == TAB_INDEX_HOT)
		    		{
		    			mHotFragment.mHandler.sendMessage(msg1);
		    		}
    			}	
    			break;
    		}
    		case MyApplication.DETAIL_RETURN: //详情页返回
    		{
    			// obj and arg1 are passed through unchanged; only what is renumbered, to
    			// MORE_DETAIL_RETURN.
    			Message msg1 = new Message();
    			msg1.obj = msg.obj;
    			msg1.arg1 = msg.arg1;
    			msg1.what = MORE_DETAIL_RETURN;
    			
    			if(mCurrentPage == TAB_INDEX_RECOMMEND)
	    		{
	    			mRecommendFragment.mHandler.sendMessage(msg1);
	    		}
	    		else if(mCurrentPage == TAB_INDEX_HOT)
	    		{
	    			mHotFragment.mHandler.sendMessage(msg1);
	    		}
    			break;
    		}
    		default:
    			break;
    		}
    	}
    };
    
}
