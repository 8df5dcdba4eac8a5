/*
 * Shows two pages in a ViewPager, TV storage at index 0 and phone storage at index 1, and lets the
 * user long-press to select items and then cut, copy, delete, rename or paste them. Commands for
 * TV files go out through MessageControl and the fragments' controls. Replies come back as
 * Messages to mHandler, which init registers as mApp.mFileHandler. Phone-to-TV transfers send
 * batches of at most 30 tagged entries that point at this phone's port 8085. TV-to-phone transfers
 * first request download info, and the DOWNLOAD_FROM_TV reply starts FileDownloadAsyncTask, which
 * fetches each file from the TV's port 8086 and reports back with DOWNLOAD_RESULT. Selections live
 * in the fragments' static mOptFileList lists, while isItemLong, mOptCmd, mOptStr and mPastePage
 * carry multi-select and paste state from one click to the next.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvbutlerforphone.MessageControl;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.ctrls.RewriteViewPager;
import com.selnolix.tvbutlerforphone.protocol.FileDownload;
import com.selnolix.tvbutlerforphone.protocol.FileOptResult;
import com.selnolix.tvbutlerforphone.utils.FileDownloadThread;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Listens for clicks on every button and tab that init wires up. mCurrentPage is static, so the
 * last selected tab is kept for later instances of this activity in the same process.
 */
public class ManageFileActivity extends FragmentActivity implements
		View.OnClickListener {
	private final static String TAG = ManageFileActivity.class.getSimpleName();

	/**
	 * Page indices, used both by ViewPagerAdapter.getItem and by every mCurrentPage comparison.
	 */
	private static final int TAB_INDEX_COUNT = 2;
	private static final int TAB_INDEX_PHONE = 1;

	private static final int TAB_INDEX_TV = 0;

	/**
	 * Assigned in init; its mTvFileHandler and mPhoneFileHandler receive REFRESH_DATA for the page
	 * that is visible.
	 */
	public MyApplication mApp = null;

	private AsyncTask<?, ?, ?> asyncTask;
	private Button mCopyBtn;
	private Button mCutBtn;
	private Button mDeleteBtn;
	/**
	 * Phone directory that receives files from the TV; it must be set before requestDownloadInfo,
	 * because the DOWNLOAD_FROM_TV reply reads it.
	 */
	private String mDownloadPhonePath;
	private RelativeLayout mHomeLay;
	private ImageButton mMoreBtn;
	private ImageButton mNewCreateBtn;
	private Button mPasteNBtn;
	/**
	 * Page on which cut or copy started; at paste it is compared with mCurrentPage to choose
	 * between a same-side command and a cross-device transfer.
	 */
	private int mPastePage;
	private Button mPasteYBtm;
	private PhoneFileFragment mPhoneFragment;
	private Button mRenameBtn;
	private TvFileFragment mTvFragment;
	private ViewPagerAdapter mPagerAdapter;
	// 底部滚动条移动位移
	private int offset = 0;
	private View mfileCtrlMore;
	private RewriteViewPager mViewPager;
	// ViewPager当前页面
	public static int mCurrentPage = TAB_INDEX_TV;
	// 显示当前路径
	public TextView mCurrentPath;
	// 显示 电视存储
	private TextView mButtonTV;
	// 显示 手机存储
	private TextView mButtonPhone;
	private TextView mTitle;
	// selected number
	private TextView mTitleNum;
	/**
	 * True while multi-select mode is on. It is mirrored into mViewPager.isTouchView and blocks
	 * tab clicks and page-change handling.
	 */
	public boolean isItemLong = false;

	public LinearLayout mOperateLay;
	public LinearLayout mPasteLay;

	/**
	 * One parser, reused for every DOWNLOAD_FROM_TV payload; downloadFromTv empties its fileList
	 * after starting a task.
	 */
	private FileDownload mDownload = new FileDownload();
	/**
	 * True from cut or copy until paste or cancel; while it is set, the back key leaves the paste
	 * bar showing.
	 */
	public Boolean isCopyOrCut = false;
	/**
	 * Count shown by DISPLAY_MULTI_SELECT_NUM; reset to 0 whenever selection mode ends.
	 */
	public int mSelectNum=0;
	/**
	 * Transfer mode, 0 for copy and 1 for move (see sendFileDataToTV); it stays -1 until the first
	 * transfer, and DOWNLOAD_RESULT reads it.
	 */
	public int mCopyMoveTo=-1;

	/**
	 * Message what codes shared by this handler and the fragments' handlers.
	 */
	public static final int SCAN_FILE = 10;
	public static final int SCAN_TV_FILE = 11;
	public static final int BACK_PARENT_DIR = 12;
	public static final int FILE_OPERATE = 13;
	public static final int FILE_OPT_RESULT = 14;
	public static final int OPT_PHONE_FILE = 15;
	public static final int FILE_UPLOAD_OR_DOWNLOAD = 16;
	public static final int DOWNLOAD_FROM_TV = 17;
	public static final int DOWNLOAD_RESULT = 18;
	public static final int DISPLAY_MULTI_SELECT_NUM = 19;
	public static final int OPT_CREATE_FILE = 20;
	public static final int MOVE_FROM_RESULT = 21;
 	

	/**
	 * Created on the main thread, so every case runs on the UI thread; FileDownloadAsyncTask posts
	 * DOWNLOAD_RESULT here from its background thread so that toasts and view changes are safe to
	 * make.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyApplication.REFRESH_DATA:
				// The refresh goes only to the handler of the page being shown.
				if (mCurrentPage == TAB_INDEX_TV) {
					mApp.mTvFileHandler.sendEmptyMessage(MyApplication.REFRESH_DATA);
				} else if (mCurrentPage == TAB_INDEX_PHONE) {
					mApp.mPhoneFileHandler.sendEmptyMessage(MyApplication.REFRESH_DATA);
				}
				break;
			case SCAN_FILE:
				// arg2 names the page that was scanned, so its path is shown only if that page is
				// visible; arg1 == 1 on the TV page means the TV reported no storage, so the path
				// is blanked and the user is told to check the TV's storage device.
				if (mCurrentPage == msg.arg2) {
					String path = (String) msg.obj;
					mCurrentPath.setText(path);
				}
				if (mCurrentPage == TAB_INDEX_TV && msg.arg1 == 1) {
					Toast.makeText(ManageFileActivity.this, "请检查电视是否接入存储设备!",
							Toast.LENGTH_LONG).show();
					mCurrentPath.setText("");
				}
				break;
			case FILE_OPERATE:
				// Toggles selection mode; leaving it clears the selections of both fragments and
				// swaps the count label back for the title.
				isItemLong = !isItemLong;
				mViewPager.isTouchView=isItemLong;
				if (!isItemLong) {
					mCurrentPath.setVisibility(View.VISIBLE);
					mOperateLay.setVisibility(View.GONE);
					TvFileFragment.mOptFileList.clear();
					mTvFragment.mAdapter.init();
					PhoneFileFragment.mOptFileList.clear();
					mPhoneFragment.mAdapter.init();
					mTitle.setVisibility(View.VISIBLE);
					mTitleNum.setVisibility(View.GONE);
					mSelectNum=0;
				}
				break;
			case FILE_OPT_RESULT:
				// FileOptResult parses the TV's reply; "true" and "false" pick a toast, and any
				// other string shows none but still refreshes the list.
				byte[] resultBuf = msg.getData().getByteArray("result");
				FileOptResult result = new FileOptResult();
				result.format(resultBuf);
				Log.e(TAG, result.getResults());
				if (result.getResults().equals("true")) {
					Toast.makeText(getApplicationContext(), "操作成功",Toast.LENGTH_LONG).show();
				} else if (result.getResults().equals("false")) {
					Toast.makeText(getApplicationContext(), "操作失败",Toast.LENGTH_LONG).show();
				}
				// Re-requests the TV listing for mTvFragment.mUpdatePath; the bars stay up while
				// mOptCmd still holds cut or copy, because a paste is still pending.
				if (mCurrentPage == TAB_INDEX_TV) {
					MessageControl control=new MessageControl();
					control.sendRequestFile(mTvFragment.mUpdatePath);
					mTvFragment.mLoadingBar.setVisibility(View.VISIBLE);
					if(mOptCmd!=M_COPY_FILE&&mOptCmd!=M_CUT_FILE)
					{
						mPasteLay.setVisibility(View.GONE);
						mOperateLay.setVisibility(View.GONE);
						mCurrentPath.setVisibility(View.VISIBLE);
					}
				} else if (mCurrentPage == TAB_INDEX_PHONE) {
					mApp.mPhoneFileHandler.sendEmptyMessage(MyApplication.REFRESH_DATA);
				}
				break;
			case FILE_UPLOAD_OR_DOWNLOAD:
                 // arg1 0 starts a transfer from the popup menu (ispop true), with arg2 as the
                 // copy/move mode and "path" as the destination. On the TV page files go
                 // TV-to-phone, and on the phone page phone-to-TV. arg1 1 cancels and clears the
                 // current page's selection.
                 if(msg.arg1==0)
                 {
                	isItemLong = false;
 					mViewPager.isTouchView=false;
                	String dstPath=msg.getData().getString("path");
                	mCopyMoveTo=msg.arg2;
                	if(mCurrentPage == TAB_INDEX_TV)
                	{
                		mTvFragment.mLoadingBar.setVisibility(View.VISIBLE);
                		// Saved so that the later DOWNLOAD_FROM_TV reply knows where to write.
                		mDownloadPhonePath=dstPath;
                		requestDownloadInfo(true,mCopyMoveTo,dstPath);
                	}else if(mCurrentPage == TAB_INDEX_PHONE)
                	{
                		sendFileDataToTV(true,mCopyMoveTo,dstPath);
						mPhoneFragment.mLoadingBar.setVisibility(View.VISIBLE);
                	}
                	mCurrentPath.setVisibility(View.VISIBLE);
					mPasteLay.setVisibility(View.GONE);
					mOperateLay.setVisibility(View.GONE);
					mTitle.setVisibility(View.VISIBLE);
					mTitleNum.setVisibility(View.GONE);
					mSelectNum=0;
                 }else if(msg.arg1==1)
                 {
                	 
                	isItemLong=false;
  					mViewPager.isTouchView=false;
                	
                	if(mCurrentPage == TAB_INDEX_TV)
                	{
                		mTvFragment.mAdapter.init();
                		mTvFragment.mAdapter.notifyDataSetChanged();
                		TvFileFragment.mOptFileList.clear();
                	}else if(mCurrentPage == TAB_INDEX_PHONE)
                	{
                		mPhoneFragment.mAdapter.init();
                		mPhoneFragment.mAdapter.notifyDataSetChanged();
                		PhoneFileFragment.mOptFileList.clear();
                	}
                	
                	mCurrentPath.setVisibility(View.VISIBLE);
					mPasteLay.setVisibility(View.GONE);
					mOperateLay.setVisibility(View.GONE);
					mTitle.setVisibility(View.VISIBLE);
					mTitleNum.setVisibility(View.GONE);
					mSelectNum=0;
                 }

				break;
			case DOWNLOAD_FROM_TV:
				// Reply to requestDownloadInfo. Only flag 0 starts a download, into
				// mDownloadPhonePath; any other flag starts nothing.
				byte[] buf = msg.getData().getByteArray("download");
				if (mDownload != null) {
					mDownload.format(buf);
					if (mDownload.getDownLoadFlag() == 0) {
						downloadFromTv(mDownload.fileList,
								mDownloadPhonePath);
					}
				}
				break;
			case DOWNLOAD_RESULT:
				// arg1 comes from doInBackground: 0 success, 1 a file error or missing permission,
				// 2 not enough space. On success in move mode, the result is sent to the TV with
				// res 1 and the TV list is reloaded.
				if(msg.arg1==0)
				{
					int res=1;
					Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
					if(mCopyMoveTo==1)
					{
						MessageControl control=new MessageControl();
						control.sendCopyMoveToResult(mCopyMoveTo,res);
						
						mTvFragment.initData();
					}
				}else if(msg.arg1==1)
				{
					Toast.makeText(getApplicationContext(), "下载失败,文件有误或权限不足", Toast.LENGTH_LONG).show();
				}else if(msg.arg1==2)
				{
					Toast.makeText(getApplicationContext(), "下载失败,空间不足", Toast.LENGTH_LONG).show();
				}
				mTvFragment.mLoadingBar.setVisibility(View.GONE);
				mPhoneFragment.mLoadingBar.setVisibility(View.GONE);
				// obj is set only by the normal end of doInBackground, so the early failure
				// returns do not reload the phone list.
				if(msg.obj!=null)
				 mPhoneFragment.initData(msg.obj.toString());
				break;
			case DISPLAY_MULTI_SELECT_NUM:
				// Shows "N items selected" in place of the title and path, and reveals the
				// operation bar.
				mTitleNum.setText("选中了"+mSelectNum+"项");
				mTitleNum.setVisibility(View.VISIBLE);
				mTitle.setVisibility(View.GONE);
				mCurrentPath.setVisibility(View.GONE);
				mOperateLay.setVisibility(View.VISIBLE);
				break;
			case MOVE_FROM_RESULT:
				// After a phone-to-TV move, each selected local source is deleted through
				// mPhoneFragment.deleteFiles, and both lists are then reloaded; the case runs on
				// into default, which only breaks.
				Log.d(TAG, "move from:"+PhoneFileFragment.mOptFileList.size());
				for(int i=0;i<PhoneFileFragment.mOptFileList.size();i++)
				{
					String temppath=(String)PhoneFileFragment.mOptFileList.get(i).get("path");
					File file=new File(temppath);
					if(file!=null)
						mPhoneFragment.deleteFiles(file);
				}
				mTvFragment.mLoadingBar.setVisibility(View.GONE);
				mTvFragment.initData();
				mPhoneFragment.mLoadingBar.setVisibility(View.GONE);
				PhoneFileFragment.mOptFileList.clear();
				mPhoneFragment.initData(null);
			default:
				break;
			}
		}

	};

	// The following is option number
	public int mOptCmd = 0;
	/**
	 * Selected paths, each followed by "##"; paste then appends "&" and the destination, e.g.
	 * "/a##/b##&/dst".
	 */
	private String mOptStr = "";
	/**
	 * Command codes passed as sendFileCmd's first argument and as OPT_PHONE_FILE's arg1; 0 means
	 * no command is pending.
	 */
	private static final int M_RENAME_FILE = 2;
	private static final int M_REMOVE_FILE = 3;
	private static final int M_CUT_FILE = 4;
	private static final int M_COPY_FILE = 5;
	/**
	 * Filled by getFileDataList with one tagged string per folder or file; sendFileDataToTV clears
	 * it at the start of each call.
	 */
	public List<String> mdataList=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_message_activity);

		// Must run after setContentView, because every findViewById in init needs the inflated
		// layout.
		init();
	}

	public void init() {
		mApp = (MyApplication) getApplication();
		// Lets other components reach this activity's handler through the application object.
		mApp.mFileHandler=mHandler;
		
		InitImageView();
		mTitle = (TextView) findViewById(R.id.message_file_title);
		mTitleNum = (TextView) findViewById(R.id.file_select_num);
		mOperateLay = (LinearLayout) findViewById(R.id.file_operate_bar);
		mCutBtn = (Button) mOperateLay.findViewById(R.id.cut_btn);
		mCutBtn.setOnClickListener(this);
		mCopyBtn = (Button) mOperateLay.findViewById(R.id.copy_btn);
		mCopyBtn.setOnClickListener(this);
		mDeleteBtn = (Button) mOperateLay.findViewById(R.id.delete_btn);
		mDeleteBtn.setOnClickListener(this);
		mRenameBtn = (Button) mOperateLay.findViewById(R.id.rename_btn);
		mRenameBtn.setOnClickListener(this);
		mPasteLay = (LinearLayout) findViewById(R.id.file_paste_bar);
		mPasteYBtm = (Button) mPasteLay.findViewById(R.id.paste_y_btn);
		mPasteYBtm.setOnClickListener(this);
		mPasteNBtn = (Button) mPasteLay.findViewById(R.id.paste_n_btn);
		mPasteNBtn.setOnClickListener(this);
		mButtonTV = (TextView) findViewById(R.id.tab_tv);
		mButtonTV.setOnClickListener(this);
		mButtonPhone = (TextView) findViewById(R.id.tab_phone);
		mButtonPhone.setOnClickListener(this);
		mHomeLay = (RelativeLayout) findViewById(R.id.file_message_back_layout);
		mHomeLay.setOnClickListener(this);
		mNewCreateBtn = (ImageButton) findViewById(R.id.new_file_setting);
		mNewCreateBtn.setOnClickListener(this);
		mMoreBtn = (ImageButton) findViewById(R.id.more_file);
		mMoreBtn.setOnClickListener(this);
		mfileCtrlMore = LayoutInflater.from(this).inflate(
				R.layout.file_controller_more_menu, null);

		mCurrentPath = (TextView) findViewById(R.id.path_info);

		mViewPager = (RewriteViewPager) findViewById(R.id.tab_pager);

		mTvFragment = new TvFileFragment();
		mPhoneFragment = new PhoneFileFragment();

		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		// mCurrentPage is static and may hold a value from an earlier instance; anything outside
		// 0..1 falls back to the TV page.
		if (mCurrentPage >= 0 && mCurrentPage < TAB_INDEX_COUNT)
			mViewPager.setCurrentItem(mCurrentPage);
		else {
			mViewPager.setCurrentItem(TAB_INDEX_TV);
			mCurrentPage = TAB_INDEX_TV;
		}

	}

/**
 * Forwards the lifecycle to the analytics agent so that sessions are tracked; onPause does the
 * same.
 */
public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	private ImageView mCursor;

	/**
	 * Slides the cursor under the tabs and shows the path of the newly selected page. cursorOffset
	 * is captured when the listener is built, which is after InitImageView has set offset to half
	 * the screen width.
	 */
	private class PageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		private int mCurrentPosition = -1;
		private int mNextPosition = -1;
		int cursorOffset = offset * 1;

		/**
		 * called when a new page becomes selected; moves the tab cursor
		 */
		@Override
		public void onPageSelected(int position) {
			// Ignored in selection mode, so mCurrentPage and the cursor stay where they are.
			if (isItemLong) {
				return;
			}
			if (mCurrentPosition == position) {
				Log.w(TAG, "Previous position and next position became same ("
						+ position + ")");
			}
			mNextPosition = position;

			Animation animation = null;
			switch (position) {

			// TV to phone slides the cursor from 0 to offset, phone to phone holds it at offset,
			// and phone to TV slides it back; setFillAfter keeps it at the end position.
			case TAB_INDEX_PHONE:
				if (mCurrentPage == TAB_INDEX_TV)
					animation = new TranslateAnimation(0, cursorOffset, 0, 0);
				else if (mCurrentPage == TAB_INDEX_PHONE) {
					animation = new TranslateAnimation(cursorOffset, cursorOffset,
							0, 0);
					mCursor.setAnimation(animation);

				}
				mCurrentPage = position;
				mCurrentPath.setText(mPhoneFragment.mCurrPath);
				break;
			case TAB_INDEX_TV:
				if (mCurrentPage == TAB_INDEX_PHONE)
					animation = new TranslateAnimation(cursorOffset, 0, 0, 0);
				mCurrentPage = position;
				mCurrentPath.setText(mTvFragment.mUpdatePath);
				break;
			}
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(100);
				mCursor.startAnimation(animation);
			}
		}

		/**
		 * called when ViewPager is scrolled
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * called when ViewPager's scroll state is changed.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Gives the tab cursor half the screen width; e.g. a 720 px screen gives an offset of 360,
	 * which is also how far the cursor slides between tabs.
	 */
	private void InitImageView() {

		mCursor = (ImageView) findViewById(R.id.cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = screenW / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCursor.setMinimumWidth(offset);
		mCursor.setMaxWidth(offset);
		mCursor.setImageMatrix(matrix);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_message_back_layout:
			finish();
			break;
		case R.id.more_file:
			// Outside selection mode the menu opens with copy and move hidden; in selection mode
			// it needs at least one selected item, and then hides refresh and shows copy and move.
			PopupWindowMenu mPopupWindowMenu = new PopupWindowMenu(this,MainActivity.class);
			if (!isItemLong){
			mPopupWindowMenu.show(v);
			mPopupWindowMenu.copy_layout.setVisibility(View.GONE);
			mPopupWindowMenu.move_layout.setVisibility(View.GONE);
			}else {
				if (mCurrentPage == TAB_INDEX_TV) {
					mTvFragment.initSelectlist();
					if (TvFileFragment.mOptFileList.size() > 0) {
						mPopupWindowMenu.show(v);
						mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
						mPopupWindowMenu.copy_layout.setVisibility(View.VISIBLE);
						mPopupWindowMenu.move_layout.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(this, "未选择要操作的文件或文件夹",
								Toast.LENGTH_LONG).show();
					}
				} else if (mCurrentPage == TAB_INDEX_PHONE) {
					mPhoneFragment.initSelectlist();
					if (PhoneFileFragment.mOptFileList.size() > 0) {
						mPopupWindowMenu.show(v);
						mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
						mPopupWindowMenu.copy_layout.setVisibility(View.VISIBLE);
						mPopupWindowMenu.move_layout.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(this, "未选择要操作的文件或文件夹",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case R.id.new_file_setting:
			// Passes the displayed path and the current page to CreateFolderActivity.
			Intent intent = new Intent();
			intent.putExtra("curpath", mCurrentPath.getText());
			intent.putExtra("page", mCurrentPage);
			intent.setClass(ManageFileActivity.this, CreateFolderActivity.class);
			startActivity(intent);
			break;
		case R.id.tab_tv:
			// Tab clicks do nothing in selection mode, in line with onPageSelected.
			if (!isItemLong) {
				mViewPager.setCurrentItem(TAB_INDEX_TV);
				mCurrentPage = TAB_INDEX_TV;
			}
			break;
		case R.id.tab_phone:
			if (!isItemLong) {
				mViewPager.setCurrentItem(TAB_INDEX_PHONE);
				mCurrentPage = TAB_INDEX_PHONE;
			}
			break;
		case R.id.cut_btn:
			// Remembers the source side; for cut and copy, sendFileData only builds mOptStr and
			// shows the paste bar.
			mPastePage = mCurrentPage;
			sendFileData(M_CUT_FILE);
			break;
		case R.id.copy_btn:
			mPastePage = mCurrentPage;
			sendFileData(M_COPY_FILE);
			break;
		case R.id.delete_btn:
			sendFileData(M_REMOVE_FILE);
			break;
		case R.id.rename_btn:
			sendFileData(M_RENAME_FILE);
			break;
		case R.id.paste_y_btn:
			// Paste has four routes. TV to TV sends mOptStr plus the TV directory via sendFileCmd.
			// Phone to TV uploads with ispop false. Phone to phone hands the "path" bundle to the
			// phone fragment. TV to phone requests download info with ispop false. The false
			// routes reuse the list that sendFileData filled.
			if (mCurrentPage == TAB_INDEX_TV) {
				mTvFragment.mLoadingBar.setVisibility(View.VISIBLE);
				if (mPastePage == TAB_INDEX_TV) {
					mOptStr += "&" + mTvFragment.mUpdatePath;
					mTvFragment.mControl.sendFileCmd(mOptCmd, mOptStr);
					TvFileFragment.mOptFileList.clear();
				} else if (mPastePage == TAB_INDEX_PHONE) {
					if (mOptCmd == M_CUT_FILE) {
						// Cut maps to mode 1 (move) and copy to mode 0.
						mCopyMoveTo=1;
						sendFileDataToTV(false,mCopyMoveTo,mTvFragment.mUpdatePath);
					} else if (mOptCmd == M_COPY_FILE) {
						mCopyMoveTo=0;
						sendFileDataToTV(false,mCopyMoveTo,mTvFragment.mUpdatePath);
					}
				}
			} else if (mCurrentPage == TAB_INDEX_PHONE) {
				if (mPastePage == TAB_INDEX_PHONE) {
					mOptStr += "&" + mPhoneFragment.mCurrPath;
					Message msg = new Message();
					msg.what = OPT_PHONE_FILE;
					Bundle bundle = new Bundle();
					bundle.putString("path", mOptStr);
					msg.setData(bundle);
					msg.arg1 = mOptCmd;
					mPhoneFragment.mHandler.sendMessage(msg);
					PhoneFileFragment.mOptFileList.clear();
				} else if (mPastePage == TAB_INDEX_TV) {
					mDownloadPhonePath = mPhoneFragment.mCurrPath;
					mPhoneFragment.mLoadingBar.setVisibility(View.VISIBLE);
					if (mOptCmd == M_CUT_FILE) {
						mCopyMoveTo=1;
						requestDownloadInfo(false,mCopyMoveTo,mPhoneFragment.mCurrPath);
					} else if (mOptCmd == M_COPY_FILE) {
						mCopyMoveTo=0;
						requestDownloadInfo(false,mCopyMoveTo,mPhoneFragment.mCurrPath);
					}
					// Safe to clear here because requestDownloadInfo has already read the list
					// synchronously.
					TvFileFragment.mOptFileList.clear();
				}
			}
			// Whatever the route, the UI resets and mOptCmd returns to 0, so the next
			// FILE_OPT_RESULT hides the bars.
			mPasteLay.setVisibility(View.GONE);
			mCurrentPath.setVisibility(View.VISIBLE);
			mOperateLay.setVisibility(View.GONE);
			mViewPager.isTouchView=false;
			isCopyOrCut = false;
			mOptCmd = 0;
			break;
		case R.id.paste_n_btn:
			// Cancels a pending paste and clears the selection of the current page only.
			isItemLong = false;
			mViewPager.isTouchView=false;
			if (mCurrentPage == TAB_INDEX_TV) {
				mTvFragment.mAdapter.init();
				mTvFragment.mAdapter.notifyDataSetChanged();
				TvFileFragment.mOptFileList.clear();
			} else if (mCurrentPage == TAB_INDEX_PHONE) {
				mPhoneFragment.mAdapter.init();
				mPhoneFragment.mAdapter.notifyDataSetChanged();
				PhoneFileFragment.mOptFileList.clear();
			}
			mPasteLay.setVisibility(View.GONE);
			mOperateLay.setVisibility(View.GONE);
			mCurrentPath.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			mTitleNum.setVisibility(View.GONE);
			mSelectNum=0;
			isCopyOrCut = false;
			mOptCmd = 0;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;// 默认设置handled为true是为了防止事件继续向别的代码扩散(不再响应你的拦截行为)

		// Only ACTION_DOWN of back is taken: in selection mode it exits that mode, otherwise it
		// sends BACK_PARENT_DIR with the displayed path to the visible fragment. The down event is
		// consumed, so the platform's default back handling does not receive it.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_BACK:// 返回键
				if (isItemLong) {
					isItemLong = false;
					mViewPager.isTouchView=false;
					if (mCurrentPage == TAB_INDEX_TV) {
						mTvFragment.mAdapter.init();
						mTvFragment.mAdapter.notifyDataSetChanged();
						TvFileFragment.mOptFileList.clear();
					} else if (mCurrentPage == TAB_INDEX_PHONE) {
						mPhoneFragment.mAdapter.init();
						mPhoneFragment.mAdapter.notifyDataSetChanged();
						PhoneFileFragment.mOptFileList.clear();
					}
					mTitleNum.setVisibility(View.GONE);
					mTitle.setVisibility(View.VISIBLE);
					mSelectNum=0;
				} else {
					Message msg = new Message();
					msg.what = BACK_PARENT_DIR;
					String path = (String) mCurrentPath.getText();
					msg.obj = path;
					if (mCurrentPage == TAB_INDEX_TV) {
						mTvFragment.mHandler.sendMessage(msg);
					} else if (mCurrentPage == TAB_INDEX_PHONE) {
						mPhoneFragment.mHandler.sendMessage(msg);
					}
				}
				// The paste bar stays while a cut or copy is waiting to be pasted.
				if (!isCopyOrCut) {
					mCurrentPath.setVisibility(View.VISIBLE);
					mPasteLay.setVisibility(View.GONE);
					mOperateLay.setVisibility(View.GONE);
				}
				return handled;
			default:
				break;
			}
		}
		// 其余按键事件交给父类继续分发
		handled = super.dispatchKeyEvent(event);
		return handled;
	}

	/**
	 * Refreshes the selection with initSelectlist and builds mOptStr. Cut and copy only arm the
	 * paste bar, delete is sent at once, and rename needs exactly one item and opens
	 * RenameActivity. On any non-empty selection, selection mode ends but mOptFileList is kept for
	 * the paste. An empty selection only shows a toast, though mOptCmd is already set.
	 */
	private void sendFileData(int optcmd) {
		mOptCmd = optcmd;
		mOptStr = "";
		if (mCurrentPage == TAB_INDEX_TV) {
			mTvFragment.initSelectlist();
			int size = TvFileFragment.mOptFileList.size();
			if (size > 0) {
				if (mOptCmd != M_RENAME_FILE) {
					for (int i = 0; i < TvFileFragment.mOptFileList.size(); i++) {
						mOptStr += TvFileFragment.mOptFileList.get(i).get(
								"path")
								+ "##";
					}
					Log.e("mOptFileList", mOptStr);

					if (mOptCmd == M_CUT_FILE || mOptCmd == M_COPY_FILE) {
						isCopyOrCut = true;
						mPasteLay.setVisibility(View.VISIBLE);
						mCurrentPath.setVisibility(View.GONE);
						 // Cut and copy on the TV page log the same event name.
						 MobclickAgent.onEvent(this, "Butler_TVFile_Cut");
					} else if (mOptCmd == M_REMOVE_FILE) {
						mTvFragment.mLoadingBar.setVisibility(View.VISIBLE);
						mTvFragment.mControl.sendFileCmd(mOptCmd, mOptStr);
					}

				} else {
					if (size == 1) {
						Intent intent = new Intent();
						intent.putExtra("rename",
								(String) TvFileFragment.mOptFileList.get(0).get("path"));
						intent.putExtra("type",
								(String) TvFileFragment.mOptFileList.get(0).get("type"));
						intent.putExtra("page", mCurrentPage);
						intent.setClass(ManageFileActivity.this,
								RenameActivity.class);
						startActivity(intent);
						 MobclickAgent.onEvent(this, "Butler_Rename");
					} else {
						Toast.makeText(this, "不能对多个文件或文件夹重命名",
								Toast.LENGTH_LONG).show();
					}
					mCurrentPath.setVisibility(View.VISIBLE);
				}
				isItemLong = false;
				mViewPager.isTouchView=false;
				mTvFragment.mAdapter.init();
				mTvFragment.mAdapter.notifyDataSetChanged();
				mOperateLay.setVisibility(View.GONE);
				mTitleNum.setVisibility(View.GONE);
				mTitle.setVisibility(View.VISIBLE);
				mSelectNum=0;
			} else
				Toast.makeText(this, "未选择要操作的文件或文件夹", Toast.LENGTH_LONG)
						.show();
		} else if (mCurrentPage == TAB_INDEX_PHONE) {
			mPhoneFragment.initSelectlist();
			int size = PhoneFileFragment.mOptFileList.size();
			if (size > 0) {
				if (mOptCmd != M_RENAME_FILE) {
					for (int i = 0; i < PhoneFileFragment.mOptFileList.size(); i++) {
						mOptStr += PhoneFileFragment.mOptFileList.get(i).get(
								"path")
								+ "##";
					}

					// Phone deletes use the bundle key "deletepath", while phone pastes use
					// "path".
					if (mOptCmd == M_REMOVE_FILE) {
						mPhoneFragment.mLoadingBar.setVisibility(View.VISIBLE);
						Message msg = new Message();
						msg.what = OPT_PHONE_FILE;
						Bundle bundle = new Bundle();
						bundle.putString("deletepath", mOptStr);
						msg.setData(bundle);
						msg.arg1 = mOptCmd;
						mPhoneFragment.mHandler.sendMessage(msg);
						mCurrentPath.setVisibility(View.VISIBLE);
						 MobclickAgent.onEvent(this, "Butler_delete");
					} else if (mOptCmd == M_CUT_FILE || mOptCmd == M_COPY_FILE) {
						isCopyOrCut = true;
						mPasteLay.setVisibility(View.VISIBLE);
						mCurrentPath.setVisibility(View.GONE);
						if(mOptCmd==M_CUT_FILE)
						MobclickAgent.onEvent(this, "Butler_Cut");
						else if(mOptCmd==M_COPY_FILE)
						MobclickAgent.onEvent(this, "Butler_Copy");
					}

				} else {
					if (size == 1) {
						Intent intent = new Intent();
						intent.putExtra("page", mCurrentPage);
						intent.putExtra("rename",
								(String) PhoneFileFragment.mOptFileList.get(0)
										.get("path"));
						intent.putExtra("type",
								(String) PhoneFileFragment.mOptFileList.get(0)
										.get("type"));
						intent.setClass(ManageFileActivity.this,
								RenameActivity.class);
						startActivity(intent);
						 MobclickAgent.onEvent(this, "Butler_Rename");
					} else {
						Toast.makeText(this, "不能对多个文件或文件夹重命名",
								Toast.LENGTH_LONG).show();
					}
					mCurrentPath.setVisibility(View.VISIBLE);
				}

				isItemLong = false;
				mViewPager.isTouchView=false;
				mPhoneFragment.mAdapter.init();
				mPhoneFragment.mAdapter.notifyDataSetChanged();
				mOperateLay.setVisibility(View.GONE);
				mTitleNum.setVisibility(View.GONE);
				mTitle.setVisibility(View.VISIBLE);
				mSelectNum=0;
			} else
				Toast.makeText(this, "未选择要操作的文件或文件夹", Toast.LENGTH_LONG)
						.show();
		}
	}
	
	/**
	 * 
	 * @param ispop
	 * @param model 0 复制;1 移动;
	 * @param path
	 */
	
	public void sendFileDataToTV(boolean ispop,int model,String path)
	{

		// ispop true re-reads the phone selection; false relies on the list that sendFileData
		// left. Each selected item is expanded into mdataList and sent in batches of 30, each
		// ending with destpath. num is size/30 rounded up, e.g. 65 entries give num 3 (30, 30, 5).
		// The first argument is 1 for every batch but the last, which gets 0; a single batch is
		// sent with 0, and an empty list sends nothing.
		if(ispop){
		  mPhoneFragment.initSelectlist();}
		    mdataList.clear();
			for(int i=0;i<PhoneFileFragment.mOptFileList.size();i++)
			{
				String temppath=(String)PhoneFileFragment.mOptFileList.get(i).get("path");
				getFileDataList("",temppath);
			}

			int size=mdataList.size();
			if(size>0)
			{
				int num=size/30;
				int mod=size%30;
				if(mod>0)
				{
					num+=1;
				}
				if(num==1)
				{
					String dataStr="<list>";
					for(int i=0;i<mdataList.size();i++)
					{
						dataStr+=mdataList.get(i);
					}
					dataStr+="<destpath>"+path+"</destpath>";
				    dataStr+="</list>";
					Log.e(TAG,dataStr);
					MessageControl control=new MessageControl();
					control.sendFileUpload(0,model,dataStr);
				}else if(num>1)
				{
					for(int i=0;i<num;i++)
					{
						String dataStr="<list>";
						for(int j=0;j<30&&i*30+j<size;j++)
						{
							dataStr+=mdataList.get(i*30+j);
						}
						dataStr+="<destpath>"+path+"</destpath>";
						dataStr+="</list>";
						Log.e(TAG,dataStr);
						MessageControl control=new MessageControl();
						if(i==num-1)
						{
							control.sendFileUpload(0,model,dataStr);
						}else
						{
							control.sendFileUpload(1,model,dataStr);
						}
					}
					
				}
			}
	}
	
	/**
	 * Builds names relative to the selected root and adds each folder before the entries inside
	 * it. E.g. selecting /sdcard/A holding b.txt adds a folder tag "A", then a file tag whose
	 * loadpath is the phone's IP, port 8085 and the absolute path, with savepath "A/b.txt". Paths
	 * that are neither a file nor a directory add nothing.
	 */
	private void getFileDataList(String parentName,String AbsPath)
	{
		String parentpath;
		String str;
		File file=new File(AbsPath);
		if(parentName.equals(""))
		{
			parentpath=file.getName();
		}else
		{
			parentpath=parentName+"/"+file.getName();
		}
		if(file.isDirectory())
		{
		    str="<folder>"+parentpath+"</folder>";
			mdataList.add(str);
			// A folder that cannot be listed is sent empty.
			File[] files=file.listFiles();
			for(File f:files == null ? new File[0] : files)
			{
				getFileDataList(parentpath,f.getAbsolutePath());
			}
		}else if(file.isFile())
		{
			str="< file><loadpath>http://"+mApp.getLocalIpAddress()+":8085"+file.getAbsolutePath()+"</loadpath><savepath>"+parentpath+"</savepath>< /file>";
			mdataList.add(str);
		}
	}
	
	/**
	 * 
	 * @param ispop
	 * @param model
	 * 0 复制,开始下载文件;1 剪切;
	 * @param path
	 * 下载路径
	 */
	
	private void requestDownloadInfo(boolean ispop,int model,String path)
	{
		
		// Uses the same 30-entry batching as sendFileDataToTV, tagging each TV item by its "type";
		// types other than folder and file are left out. The second argument of reqDownloadInfo is
		// 0 only on the last batch, and the reply arrives as DOWNLOAD_FROM_TV.
		if(ispop)
		 {mTvFragment.initSelectlist();}
		
		int size=TvFileFragment.mOptFileList.size();
		if(size>0)
		{
			int num=size/30;
			int mod=size%30;
			if(mod>0)
			{
				num+=1;
			}
			String reqStr;
			String temppath;
			String temptype;
			if(num==1)
			{
				 reqStr="<list>";
				for(int i=0;i<size;i++)
				{
					temppath=(String)TvFileFragment.mOptFileList.get(i).get("path");
					temptype=(String)TvFileFragment.mOptFileList.get(i).get("type");
					if(temptype.equals("folder"))
					{
						reqStr+="<folder>"+temppath+"</folder>";
					}else if(temptype.equals("file"))
					{
						reqStr+="< file>"+temppath+"< /file>";
					}
				}
				reqStr+="</list>";
				
				Log.e(TAG,"num:"+num+"|"+reqStr);
				MessageControl control=new MessageControl();
				control.reqDownloadInfo(model,0,reqStr);
			}else if(num>1)
			{
				for(int i=0;i<num;i++)
				{
					 reqStr="<list>";
					for(int j=0;j<30&&i*30+j<size;j++)
					{
						temppath=(String)TvFileFragment.mOptFileList.get(i*30+j).get("path");
						temptype=(String)TvFileFragment.mOptFileList.get(i*30+j).get("type");
						if(temptype.equals("folder"))
						{
							reqStr+="<folder>"+temppath+"</folder>";
						}else if(temptype.equals("file"))
						{
							reqStr+="< file>"+temppath+"< /file>";
						}
					}
					
					reqStr+="</list>";
					
					Log.e(TAG,reqStr);
					MessageControl control=new MessageControl();
					if(i==num-1)
					{
						control.reqDownloadInfo(model,0,reqStr);
					}else	
					{
						control.reqDownloadInfo(model,1,reqStr);
					}
				}
				
			}
		   
		}

	}

	/**
	 * An empty list does nothing; otherwise a running task is cancelled before the new one starts.
	 */
	private void downloadFromTv(List<HashMap<String, Object>> fileList,
			String dstPath) {

		if (!fileList.isEmpty()) {

			if (asyncTask != null 
					&& asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				asyncTask.cancel(true);
			}

			// Downloads from the TV always request a single thread. The task works on its own copy
			// of the list, and the shared list is emptied here for the next reply.
			asyncTask = new FileDownloadAsyncTask(this,
					new ArrayList<HashMap<String, Object>>(fileList), 1, dstPath).execute();
			fileList.clear();
		}
	}

	/**
	 * fileName here is the base destination directory, and each entry's relative_path is appended
	 * to it. Two passes run over urlList: the first creates every folder and the second downloads
	 * every file, so a folder is in place whatever its position in the list. Outcomes reach the
	 * activity only through mHandler.
	 */
	public class FileDownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private Context mContext;

		private int blockSize;

		private int downloadedSize = 0;
		private int downloadSizeMore;
		private String fileName;
		private int fileSize = 0;
		private int threadNum = 5;
		private List<HashMap<String, Object>> urlList;
		private String urlStr;
		private Exception mException = null;
		private boolean acceptRanges = false;

		public FileDownloadAsyncTask(Context context,
				List<HashMap<String, Object>> urlStrList, int threadNum,
				String fileName) {
			// Clamped to at least 1, so blockSize never divides by zero.
			if (threadNum < 1) {
				this.threadNum = 1;
			} else {
				this.threadNum = threadNum;
			}
			urlList = urlStrList;
			this.fileName = fileName;

			// A regular file sitting at the base path is removed so that the folder pass can
			// create a directory there.
			File file = new File(fileName);
			if (file.exists() && !file.isDirectory()) {
				file.delete();
				Log.e(TAG, "delete:" + fileName);
			}

			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Message msg = new Message();
			msg.what = DOWNLOAD_RESULT;
			
			for (int i = 0; i < urlList.size(); i++) {
				HashMap<String, Object> map = urlList.get(i);
				String type = (String) map.get("type");
				if (type.equals("folder")) {
					String path = (String) map.get("relative_path");
					path = fileName + path;
					File file = new File(path);
					// Relative paths that resolve outside the base, e.g. one holding "..", are
					// skipped rather than created.
					if (!isWithinBase(fileName, file)) {
						Log.e(TAG, "skip folder:" + path);
						continue;
					}
					file.mkdirs();
				}
			}
			
			for (int i = 0; i < urlList.size(); i++) {
				HashMap<String, Object> map = urlList.get(i);
				String type = (String) map.get("type");
				if (type.equals("file")) {
					String path = (String) map.get("absolute_path");
					String path1 = (String) map.get("relative_path");
					String newpath=path;
					try {
						// Turning "%20" back into spaces before encodeUrl keeps an already-encoded
						// space from becoming "%2520".
						newpath=newpath.replaceAll("%20", " ");
						newpath=encodeUrl(newpath);
						// getConnSvrIP gives the connected TV's address and can throw
						// RemoteException, which is caught below.
						urlStr = "http://"
								+ MyApplication.multiService.getConnSvrIP()
								+ ":8086" + newpath;
						path1 = fileName + path1;
						if (!isWithinBase(fileName, new File(path1))) {
							Log.e(TAG, "skip file:" + path1);
							continue;
						}
						Log.v(TAG, "tv url:" + urlStr);

						Log.v(TAG, "phone path:" + path1);

						getDownloadFileInfo();
						Log.v(TAG, "fileSize:" + fileSize);

						// A size of -1 from getDownloadFileInfo stops the whole task with arg1 1.
						// Too little free external storage stops it with arg1 2. Neither case sets
						// msg.obj.
						if (fileSize == -1) {
							msg.arg1=1;
							mHandler.sendMessage(msg);
							return false;
						} else if (readSDCardSpace() < fileSize) {
							msg.arg1=2;
							mHandler.sendMessage(msg);
							return false;
						}

						// 服务器不支持断点续传时只用单线程下载
						if (!acceptRanges) {
							threadNum = 1;
						}

						// 下载线程
						FileDownloadThread[] fds = new FileDownloadThread[threadNum];

						// 设置每条线程下载的大小
						URL url = new URL(urlStr);
						URLConnection conn = url.openConnection();
						// The size is re-read from a GET connection, then split by threadNum; with
						// one thread a 1000-byte file gives blockSize 1000, remainder 0 and the
						// range 0-999.
						fileSize = conn.getContentLength();
						((HttpURLConnection) conn).disconnect();
						blockSize = fileSize / threadNum;
						downloadSizeMore = fileSize % threadNum;

						// 创建文件
						File file = new File(path1);
						// A file already at this path is replaced, not overwritten in place.
						file.delete();

						// 启动多线程下载
						for (int j = 0; j < threadNum; j++) {
							// Each thread gets the URL, the base directory, the target file and an
							// inclusive byte range.
							FileDownloadThread fdt = new FileDownloadThread(
									url, fileName, file, j * blockSize,
									(j + 1) * blockSize - 1);
							System.out.println("FileDownloadThread---->" + j);
							Log.i(TAG, "FileDownloadThread---->" + j);
							fdt.setName("Thread" + j);
							fdt.start();
							fds[j] = fdt;
						}
						// 循环判断下载是否完成
						boolean finished = false;
						// Polls once a second, summing each thread's count plus the remainder, and
						// ends only when every thread reports finished.
						while (finished == false) {
							downloadedSize = 0;
							downloadedSize += downloadSizeMore;
							finished = true;
							for (int j = 0; j < fds.length; j++) {
								downloadedSize += fds[j].getDownloadSize();
								// 如果所有的线程下载完成才代表下载结束
								if (!fds[j].isFinished()) {
									finished = false;
								}

							}

							SystemClock.sleep(1000);
						}
						// A part that failed on the way leaves bytes missing, and the file fails.
						if (downloadedSize < fileSize) {
							mException = new IOException("incomplete: " + path1);
						}

					} catch (MalformedURLException e) {
						mException = e;
						e.printStackTrace();
					} catch (IOException e) {
						mException = e;
						e.printStackTrace();
					} catch (RemoteException e) {
						mException = e;
						e.printStackTrace();
					}
				}
			}
			// A file that failed on the way makes the whole download report a failure.
			msg.arg1 = mException == null ? 0 : 1;
			msg.obj=fileName;
			mHandler.sendMessage(msg);
			// Returns true even when a file failed; the outcome the activity acts on is msg.arg1.
			return true;
		}

		/**
		 * Compares canonical paths, which resolve ".." and symlinks. E.g. with base /sdcard/Down,
		 * /sdcard/Down/../x becomes /sdcard/x and is rejected. The base itself is accepted. The
		 * trailing separator stops /sdcard/Download from passing as inside /sdcard/Down. An
		 * IOException counts as outside.
		 */
		private boolean isWithinBase(String base, File target) {
			try {
				String basePath = new File(base).getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				String prefix = basePath.endsWith(File.separator) ? basePath
						: basePath + File.separator;
				return targetPath.equals(basePath)
						|| targetPath.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * A HEAD request sets fileSize from Content-Length. Only when threadNum is not 1 does a
		 * second HEAD ask for a byte range, and a 206 reply sets acceptRanges; with the single
		 * thread that downloadFromTv requests, this probe is skipped. Protocol and IO errors set
		 * fileSize to -1.
		 */
		private void getDownloadFileInfo() {
			try {
				HttpClient httpClient = new DefaultHttpClient();// 新建HttpClient
				HttpHead httpHead = new HttpHead(urlStr);// 新建HttpHead

				HttpResponse response;
				response = httpClient.execute(httpHead);// 请求某资源头部信息
				// A non-200 status sets -1, and the Content-Length of such a response is not read.
				if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
					fileSize = -1;
				}

				Log.v(TAG, "response" );
				Header[] headers = response.getHeaders("Content-Length");// 获取文件大小
				if (headers.length > 0
						&& response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					fileSize = Integer.parseInt(headers[0].getValue());
				}

				httpHead.abort();// 释放连接

				// 如果线程数大于1，接着判断端点续传是否被支持
				if (threadNum != 1) {
					httpHead = new HttpHead(urlStr);
					// 尝试请求一个range
					httpHead.addHeader("Range", "bytes=" + 0 + "-"
							+ (fileSize - 1));
					response = httpClient.execute(httpHead);
					// 如果支持断点续传，服务器会返回206
					if (response.getStatusLine().getStatusCode() == 206) {
						acceptRanges = true;
					}

					Log.v(TAG,
							"acceptRanges:"
									+ response.getStatusLine().getStatusCode());

					httpHead.abort();
				}
			} catch (ClientProtocolException e) {
				fileSize = -1;
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				fileSize = -1;
				Log.e(TAG, e.getMessage());
			}

		}

		protected void onPostExecute(Boolean isSucess) {

			super.onPostExecute(isSucess);

		}

		protected void onPreExecute() {

			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * Free bytes are available blocks times block size, computed in long, e.g. 1,000 blocks of
	 * 4096 bytes give 4,096,000. When storage is not mounted the result is 0, so any file with a
	 * non-zero size fails the space check.
	 */
	private static long readSDCardSpace() {

		// 如果SDCard可以连接
		String isMounted = Environment.getExternalStorageState();
		long freeSpace = 0;
		if (Environment.MEDIA_MOUNTED.equals(isMounted)) {
			// 获得SDCard上剩余空间，单位为byte
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			freeSpace = availCount * blockSize;
		}
		return freeSpace;
	}

	/**
	 * Returns the two fragments built in init rather than creating new ones; any position other
	 * than 0 or 1 throws.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment;
			switch (position) {
			case TAB_INDEX_TV:
				fragment = mTvFragment;
				break;
			case TAB_INDEX_PHONE:
				fragment = mPhoneFragment;
				break;
			default:
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}

	}
	/**
	 * Splits on "/" and space, keeping the delimiters: slashes pass through, spaces become %20,
	 * and every other segment goes through URLEncoder in UTF-8, which on its own would turn a
	 * space into "+". The single-character branches match only a segment made of just that
	 * character. E.g. "/video/my file.mp4" becomes "/video/my%20file.mp4". A segment whose
	 * encoding throws is dropped.
	 */
	public String encodeUrl(String url)  {   
        StringTokenizer st = new StringTokenizer(url, "/ ", true);
        String newUri = "";
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.equals("/")) {
                newUri += "/";
            } else if (tok.equals(" ")) {
            	newUri += "%20";
            } else if (tok.equals("!")) {
            	newUri += "%21";
            } else if (tok.equals("#")) {
            	newUri += "%23";
            } else if (tok.equals("$")) {
            	newUri += "%24";
            } else if (tok.equals("%")) {
            	newUri += "%25";
            } else if (tok.equals("&")) {
            	newUri += "%26";
            } else if (tok.equals("(")) {
            	newUri += "%28";
            } else if (tok.equals(")")) {
            	newUri += "%29";
            } else if (tok.equals("*")) {
            	newUri += "%2A";
            } else if (tok.equals("+")) {
            	newUri += "%2B";
            } else if (tok.equals("+")) {
            	newUri += "%2B";
            } else if (tok.equals("=")) {
            	newUri += "%3D";
            } else if (tok.equals("?")) {
            	newUri += "%3F";
            } else {
            	try {
					newUri += URLEncoder.encode(tok,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }  
     }
        return newUri;
        
	}

}
