/*
 * Shows a TV app-management screen with the TV's installed app count and memory, and routes to the
 * update, install, uninstall and download screens. The handler is registered in the shared
 * application object while the screen exists, so device-info replies update both the shared fields
 * and the labels. initCtrl fills the labels from those shared fields when the screen opens. The
 * update, install and uninstall rows go through goNextORConnect, which opens the target screen
 * only when the multi-service reports a connected device and otherwise shows a popup whose confirm
 * button leads to MainActivity.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.protocol.ResponseDeviceInfo;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理界面
 */
public class ApplicationManageAct extends Activity implements View.OnClickListener {

	private final static String TAG = ".ApplicationManageAct";
	private RelativeLayout app_title_layout;
	private TextView tvbutler_title;
	private ImageButton tvbutler_more;
	private Button btn_more_app;
	private RelativeLayout layout_app_update;
	private RelativeLayout layout_app_install;
	private RelativeLayout layout_app_uninstall;
	private TextView tv_app_num;
	private TextView tv_mem_size;

	private String version; // 版本
	private String appname; // app的名字
	private int count;
	private int total;
	private String packages; // app的包名
	private String description; // 软件描述
	private String author; // 作者
	private String serverAddr = null;
	private int ratingBarPoint; // 星级评分
	private String titlepic;
	private String update_date; // apk更新时间

	private List<String> mCutpic = new ArrayList<String>(); // 截图

	private PopupWindow mPopupWindow;
	private View mPopWindowView;
	private TextView mPopTitle;
	private TextView mPopContent;
	private Button positiveBtn;
	private Button negativeBtn;

	private MyApplication mApp = null;

	private List<Object> mInfos = null;

	/**
	 * Receives device info for this screen; GET_DEVICE_INFO carries the raw reply under the
	 * "device" key.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle;
			switch (msg.what) {
			case MyApplication.GET_DEVICE_INFO:
				bundle = msg.getData();
				ResponseDeviceInfo devinfo = new ResponseDeviceInfo();

				// Parses the raw reply bytes; the values used below are read through devinfo.info.
				devinfo.format(bundle.getByteArray("device"));

				DebugUtil.debug(TAG, devinfo.printf());
				// Raw values are saved on the shared application object; initCtrl later reads
				// mMemery expecting a number followed by "kB".
				mApp.mTvModel = devinfo.info.getTvName();
				mApp.mMemery = devinfo.info.getTvMemery();

				tv_app_num.setText("电视共安装 "  + devinfo.info.getTvApkNum() + " 款应用");
				// Stored only when the reply carries a count, so a missing count leaves the
				// earlier value in mApp.
				if (devinfo.info.getTvApkNum() != null)
					mApp.mTvAppNum = Integer.parseInt(devinfo.info.getTvApkNum());

				tv_mem_size.setText("内存空间：" + mApp.mMemery + "可以");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_manage_activity);
		mApp = (MyApplication) getApplication();
		// Registers this handler so device replies reach this screen; onDestroy clears it.
		mApp.mAppManageHandler = mHandler;
		// Order matters: init binds the views that initCtrl writes to, and initPopWindow builds
		// the popup that goNextORConnect shows. The handler was created on this thread, so its
		// messages run only after onCreate returns, when the views are ready.
		init();
		initCtrl();
		initPopWindow();
	}

	@Override
	protected void onDestroy() {
		mApp.mAppManageHandler = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset to -1 each time this screen comes to the front.
		mApp.mPageFlag = -1;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void init() {
		app_title_layout = (RelativeLayout) findViewById(R.id.app_title_layout);
		tvbutler_title = (TextView) findViewById(R.id.tvbutler_title);
		tvbutler_more = (ImageButton) findViewById(R.id.tvbutler_more);
		btn_more_app = (Button) findViewById(R.id.btn_more_app);
		layout_app_update = (RelativeLayout) findViewById(R.id.layout_app_update);
		layout_app_install = (RelativeLayout) findViewById(R.id.layout_app_install);
		layout_app_uninstall = (RelativeLayout) findViewById(R.id.layout_app_uninstall);
		tv_app_num = (TextView) findViewById(R.id.tv_app_num);
		tv_mem_size = (TextView) findViewById(R.id.tv_memory_info);
	}

	private void initCtrl() {
		app_title_layout.setOnClickListener(this);
		tvbutler_title.setText(R.string.application_manage);

		tvbutler_more.setOnClickListener(this);
		try {
			if (MyApplication.multiService != null) {
				if (MyApplication.multiService.isDevConnect()) {
					// Formatted memory appears only when both a nonzero app count and a stored
					// memory string exist; otherwise memory shows as 0.
					if (mApp.mTvAppNum != 0 && mApp.mMemery != null) {
						// kB换算为G，保留两位小数
						String memeryStr = new Integer(mApp.mMemery
								.substring(0, mApp.mMemery.indexOf("kB")).trim())
								/ 1024.0 / 1024 + "";
						// Truncates rather than rounds to two decimals, e.g. "1000000 kB" gives
						// 0.95367431640625 and then "0.95"; the min keeps a short result whole,
						// e.g. 2097152 kB gives "2.0".
						memeryStr = memeryStr.substring(0,
								Math.min(memeryStr.length(), memeryStr.indexOf(".") + 3));
						tv_app_num.setText("电视共安装 " + mApp.mTvAppNum + " 款应用");
						tv_mem_size.setText("内存空间：" + memeryStr + " G 可以使用");
					} else {
						tv_app_num.setText("电视共安装 " + mApp.mTvAppNum + " 款应用");
						tv_mem_size.setText("内存空间：" + "0" + " G 可以使用");
					}
				} else {
					tv_app_num.setText("您还未连接电视~~~");
					tv_mem_size.setText("连接电视后可获取电视信息");
				}
			} else {
				tv_app_num.setText("您还未连接电视~~~");
				tv_mem_size.setText("连接电视后可获取电视信息");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		btn_more_app.setOnClickListener(this);
		layout_app_update.setOnClickListener(this);
		layout_app_install.setOnClickListener(this);
		layout_app_uninstall.setOnClickListener(this);
	}

	/**
	 * 弹出窗口
	 */
	private void initPopWindow() {
		mPopWindowView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_account_tips_state_two, null);
		TextView mPopTitle = (TextView) mPopWindowView
				.findViewById(R.id.title);
		TextView mPopContent = (TextView) mPopWindowView
				.findViewById(R.id.dialogTextOne);
		TextView dialogTextTwo = (TextView) mPopWindowView
				.findViewById(R.id.dialogTextTwo);
		positiveBtn = (Button) mPopWindowView.findViewById(R.id.btn_confirm);
		negativeBtn = (Button) mPopWindowView.findViewById(R.id.btn_cancel);
		mPopTitle.setText("连接电视对话框！");
		mPopContent.setText("您还没有连接电视，请连接电视后在操作！");
		dialogTextTwo.setVisibility(View.GONE);
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		// Full width and wrapped height; focusable so the back key and touches reach the popup
		// while it is shown.
		mPopupWindow = new PopupWindow(mPopWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.account_in_out_animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_title_layout:
			finish();
			break;
		case R.id.tvbutler_more:
			PopupWindowMenu mPopupWindowMenu = new PopupWindowMenu(this, MainActivity.class);
			mPopupWindowMenu.show(v);
			// These three menu entries are hidden only after show(), once the menu's layout
			// exists.
			mPopupWindowMenu.refresh_layout.setVisibility(View.GONE);
			mPopupWindowMenu.copy_layout.setVisibility(View.GONE);
			mPopupWindowMenu.move_layout.setVisibility(View.GONE);
			break;
		case R.id.btn_more_app:
			Intent intent_next = new Intent(this, Application_DownLoadAct.class);
			startActivity(intent_next);
			break;
		case R.id.layout_app_update:
			goNextORConnect(v, Application_RefreshAct.class);
			break;
		case R.id.layout_app_install:
			goNextORConnect(v, Application_InstallAct.class);
			break;
		case R.id.layout_app_uninstall:
			goNextORConnect(v, Application_UninstallAct.class);
			break;
		// Confirm in the not-connected popup opens MainActivity and closes the popup; cancel only
		// closes it.
		case R.id.btn_confirm:
			Intent myIntent = new Intent();
			myIntent.setClass(this, MainActivity.class);
			startActivity(myIntent);
			mPopupWindow.dismiss();
			break;
		case R.id.btn_cancel:
			mPopupWindow.dismiss();
			break;
		}
	}

	/**
	 * 根据是否连接电视跳转
	 * 
	 * @param view
	 * @param nextPage
	 *            下一个跳转的页
	 */
	private void goNextORConnect(View view, Class nextPage) {
		try {
			// The null check comes first so isDevConnect is only called on an existing service; a
			// RemoteException from it is logged, and neither the next screen nor the popup
			// appears.
			if (MyApplication.multiService != null && MyApplication.multiService.isDevConnect()) {
				Intent intent2 = new Intent(this, nextPage);
				startActivity(intent2);
			} else {
				// Vertically centred, anchored to the window of the clicked row.
				mPopupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
				mPopupWindow.update();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
