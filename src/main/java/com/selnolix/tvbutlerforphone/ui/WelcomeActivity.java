/*
 * Splash screen: it reads the first-start flag and syncs the feedback agent in onCreate. Each
 * onResume creates the cache directory and starts BindServiceTask. Off the main thread, that task
 * installs the helper service APK from assets if its package is missing, then registers the
 * receiver and starts the service. Two seconds later task reconnects to the saved device, opens
 * the guide on first start or MainActivity otherwise, and finishes this screen.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Window;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;
import com.selnolix.tvbutlerforphone.utils.DebugUtil;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

public class WelcomeActivity extends Activity{

	private Timer mTimer;
	private static final String TAG = "WelcomeActivity";
	private MyApplication mApp;
	/**
	 * Static, so it stays reachable from other code after this activity finishes.
	 */
	public static SharedPreferences myPreferences = null; 
    private boolean mIsFirstStart = true; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_act);
		
		myPreferences = getSharedPreferences("isFirst", MODE_PRIVATE); 
		// A missing key counts as a first start, so the guide is chosen until "isFirst" is stored
		// as false.
		mIsFirstStart = myPreferences.getBoolean("isFirst", true); 
		
		/*用来同步新用户账号和数据*/ 
		FeedbackAgent agent = new FeedbackAgent(this);  
		agent.sync();
	}

	@Override
	public void onResume() {
		DebugUtil.debug(TAG, "onResume()");
		super.onResume();
		// Runs on every resume, so each resume starts another BindServiceTask and another delayed
		// task.
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	public void init() {
		mApp = (MyApplication) getApplication();

		// 创建Cache目录
		mApp.createCacheDir();
		
		BindServiceTask bindTask  = new BindServiceTask();
		bindTask.execute();
	}

	/**
	 * 检查包名是否已安装,已安装时从assets复制apk并读取版本信息
	 */
	private boolean isInstall(String packetName, String apkName) {

		boolean flag = true;
		try {
			// Throws NameNotFoundException when the package is absent, which makes the method
			// return false.
			getPackageManager().getApplicationInfo(packetName, PackageManager.GET_UNINSTALLED_PACKAGES);
			
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkName;
			// Reads version info only if the bundled APK was copied to external storage first.
			if (mApp.copyApkFromAssets(this, apkName, path)) {
				mApp.getNotInstalledAPKInfo(this, path);
				mApp.getInstalledAPKInfo(this, packetName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
		}

		return flag;
	}
	
	/**
	 * 安装Apk
	 */
	private void installApk(String apkName) {

		InputStream is;
		OutputStream fos;

		try {
			AssetManager am = this.getBaseContext().getAssets();
			is = am.open(apkName);

			String folderPath = getApplicationContext().getFilesDir().getAbsolutePath();
			// Replaces the last path segment, e.g. ".../app/files" becomes ".../app/APK/".
			folderPath = folderPath.substring(0, folderPath.lastIndexOf("/"))+ "/APK/";

			DebugUtil.debug(TAG, "dataDir " + folderPath);				
			creatApkFolder(folderPath, apkName);
			
			String path = folderPath + apkName;
			fos = new FileOutputStream(path);
			fos.close();
			// The bytes go to the file of this name under getFilesDir(), which is the file the
			// install intent points at.
			fos = this.openFileOutput(apkName, MODE_WORLD_READABLE);

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int byteread = 0;
			while ((byteread = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteread);
			}

			// A VIEW intent with the APK MIME type hands the file to the system installer;
			// NEW_TASK is set on the intent.
			Intent intent0 = new Intent();
			intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent0.setAction("android.intent.action.VIEW");
			Uri apkpath = Uri.fromFile(new File(getFilesDir() + "/" + apkName));

			DebugUtil.debug(TAG, "apkpath " + apkpath.toString());

			intent0.setDataAndType(apkpath, "application/vnd.android.package-archive");
			startActivity(intent0);

			fos.close();
			is.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 创建目录
	 */
	public void creatApkFolder(String path, String name) {

		try {
			File file = new File(path);
			// mkdir creates only the last level, so the parent directory must already exist.
			if (!file.exists() || !file.isDirectory()) {
				file.mkdir();
				creatApkFile(file, name);
			} else {
				creatApkFile(file, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建文件
	 */
	public void creatApkFile(File folder, String apkname) {
		File file = new File(folder, apkname);
		// createNewFile does nothing when the file already exists, so the zero-length case leaves
		// an existing empty file as it is.
		if (!file.exists() || !file.isFile() || file.length() == 0) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so task posted from the background thread runs
	 * on the main thread.
	 */
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 打开界面
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			// Reconnects first, so the next screen starts with the saved device already being
			// opened.
			connectSaveDev();
			Intent myIntent = new Intent(); 
			if(mIsFirstStart) 
			myIntent.setClass(WelcomeActivity.this, Help_GuideActivity.class); 
			else
			myIntent.setClass(WelcomeActivity.this, MainActivity.class);
			
			startActivity(myIntent);			
			WelcomeActivity.this.finish();
		}
	};

	/**
	 * 连接之前保存的设备
	 */
	public boolean connectSaveDev() {
		boolean isChild = false;
		// 连接之前保存的设备
		SharedPreferences sp = getSharedPreferences("connIP", MODE_PRIVATE);
		// An empty default means no device was saved, and nothing is opened.
		String saveIP = sp.getString("connect_ip", "");
		String saveName = sp.getString("connect_name", "");
		// Stored as an int and narrowed to short.
		MyApplication.m_version = (short) sp.getInt("connect_version", 0);

		if (saveIP.length() != 0) {
			// Without a bound service the reconnect is skipped and false is returned.
			if (MyApplication.multiService != null) {

				mApp.mDeviceName = saveName;
				try {
					MyApplication.multiService.openDevConnect(saveIP, saveName);
					isChild = true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isChild;
	}
	
	class BindServiceTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (!isInstall("com.selnolix.service", "MultiScreenService.apk")) {
				installApk("MultiScreenService.apk");
			}
			
			mApp.ToRegisterReceiver();
			mApp.ToStartService();
			// Returns right away; the screen switch happens 2000 ms later on the main thread.
			myHandler.postDelayed(task, 2000);
			return null;
		}
		
	}

}
