/*
 * Holds app-wide state and connects a separate background service, reached through the
 * IMultiService interface, to the app's screens. ToStartService binds the service; once it
 * connects, the device list is rebuilt from the devices the service is listening to. After
 * ToRegisterReceiver, UpdateReceiver takes connection and TV-state broadcasts, decodes their byte
 * packets and forwards them as Messages to whichever Handler fields screens have assigned; a null
 * handler means the message is dropped. A successful connection starts a chain: platform info is
 * requested, and a supported platform then triggers device-info and pass requests. Page flags and
 * the install queue, shared with the screens, decide which handler gets install results and when
 * the next queued install starts.
 */
package com.selnolix.tvbutlerforphone;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.selnolix.service.DeviceInfo;
import com.selnolix.service.IMultiService;
import com.selnolix.tvbutlerforphone.protocol.BaseProtocol;
import com.selnolix.tvbutlerforphone.protocol.CmdDef;
import com.selnolix.tvbutlerforphone.protocol.ResponsePass;
import com.selnolix.tvbutlerforphone.protocol.UpdateSchedule;
import com.selnolix.tvbutlerforphone.ui.ManageFileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class MyApplication extends Application {
	private static final String TAG = "MyApplication";
	/**
	 * Name of the SharedPreferences file and its keys; on a successful connection the receiver
	 * writes the server IP, the server name and m_version under these keys.
	 */
	public static final String SAVE_CONN="connIP";
	public static final String SAVE_CONN_IP="connect_ip";
	public static final String SAVE_CONN_DEVNAME="connect_name";
	public static final String SAVE_CONN_VERSION="connect_version";
	/**
	 * Values put in Message.what for the screen handlers; SCAN_TV_APP_INFO, UPDATAE_PROGRESS and
	 * INSTALL_UNINSTALL_RESULT_STATE are set by the receiver below.
	 */
	public static final int REFRESH_DATA= 6;
	public static final int GET_PASS_NAME=7;
	public static final int GET_LOGIN_NAME=8;
	public static final int INSTALL_UNINSTALL_RESULT_STATE=20;
	public static final int DETAIL_RETURN=21;
	public static final int UPDATAE_PROGRESS=22;
	
	public static final int SCAN_TV_APP_INFO = 5;

	/**
	 * Sent to mMainHandler as Message.what once the connect broadcast has been read and a status
	 * text built.
	 */
	public static final int CONNECT_OPEN_CODE = 2;
	public static final int CONNECT_CLOSE_CODE = 1;
	public static final int CONNECT_FAILED_CODE = 3;
	public static final int GET_DEVICE_INFO = 4;

	/**
	 * Broadcast actions the receiver registers for; they are matched as exact strings, spelling
	 * included.
	 */
	public static final String CONNECT_ACTION="andriod.tcp.connect.ack";
	public static final String STATE_ACTION="andriod.tv.state.ack";

	// 更新的广播消息
	public static final String BROADCAST_CONNECT_ACK = "connect_ack";
	public static final String BROADCAST_STATE_ACK = "state_ack";

	/**
	 * Version of the device most recently added by searchDevices; saved to preferences when a
	 * connection succeeds.
	 */
	public static short m_version;

	/**
	 * Set in onServiceConnected and set back to null on disconnect or in ToStopServices; static,
	 * so every user of the class sees the same binding.
	 */
	public static IMultiService multiService = null;
	/**
	 * Emptied at the start of each search and again when the connection closes or fails with an
	 * exception.
	 */
	public static List<DeviceInfo> m_devList = new ArrayList<DeviceInfo>();
	private MultiServiceConnection serviceConnection = null;
	public UpdateReceiver receiver = null;

	/**
	 * Screens assign these; each send in the receiver checks for null first, so a screen that has
	 * not set its handler simply gets no message.
	 */
	public Handler mMainHandler;
	public Handler mTvApkUpdateHandler;
	public Handler mTvApkInstallHandler;
	public Handler mTvApkUninstallHandler;
	public Handler mFileHandler;
	public Handler mTvFileHandler;
	public Handler mPhoneFileHandler;
	public Handler mDataHandler;
	public Handler mAppManageHandler;
	public Handler mDetailHandler;
	public Handler mMoreHandler;
	public Handler mSpecialHandler;
	public Handler mCollectionHandler;
	public Handler mInstallQueueHandler;
	
	public String mDeviceName;
	public static String mPlatform= "";
	
	/**
	 * Page codes: 0 is the hot/recommend page, 1 special, 2 collection, -1 none. mPageFlag is the
	 * visible page and mCurInallPageFlag is the page of the install in progress; install results
	 * are routed to a page only when the two agree.
	 */
	public int mPageFlag=-1;
	public int mCurInallPageFlag=-1;
	public Boolean mIsDetail=false;

	public boolean mIsLogin = false;
	public boolean mIsSync = false;
	public String mCurrLoginName = "";
	public String mLoginName = "";
	public int mTvAppNum = 0;
	public String mTvModel = "";
	public String mMemery="";
	/**
	 * Chooses between mDataHandler and the file handlers for file-list and file-operation replies.
	 */
	public boolean mIsListModel=false;
	public String mPassid= null;
	public int mLoginType=0;
	private static Context context;
	
	public WifiManager mWiFiManager=null;
	public boolean mWifiOpen=true;
	public String mSnmodel = null;
	
	/**
	 * Install queue: each map holds "url", "page" and "state". The head entry is the install in
	 * progress, and mIsExitsInstall is true while one has been sent to the TV.
	 */
	public boolean mIsExitsInstall = false;
	public List<String>apkFromTVList = new ArrayList<String>();
	/**
	 * Progress percent from UPDATEPRE packets, capped at 100 and reset to 0 when the queue moves
	 * on.
	 */
	public int mPos=0;
	public List<HashMap<String, String>>mInstallQueueLists = new ArrayList<HashMap<String, String>>();
	
	// 广播接收器
	public class UpdateReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread for both registered actions; the connect branch reports status,
		 * and the state branch decodes packets and forwards them.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (CONNECT_ACTION.equals(action)) {
				String info = intent.getStringExtra(BROADCAST_CONNECT_ACK);
				String strShow= null;
				int iCode=0;
				// Substrings are tested in order: close or exception first, then success, then
				// failure. Any other text, or a RemoteException while building the text, leaves
				// strShow null, so no message or toast follows.
				if(info!=null&&info.indexOf("CONNECT")>=0)
				{
					if(info.indexOf("CONNECT CLOSE")>=0 ||info.indexOf("CONNECT EXCEPTION")>=0)
					{
						m_devList.clear();
						iCode=CONNECT_CLOSE_CODE;
						mIsSync = false;
						try {
							strShow=getResources().getText(R.string.with)
									+multiService.getConnSvrName()+getResources().getText(R.string.disconnect_TV);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					else if(info.indexOf("CONNECT SUCCESS")>=0)
					{
						iCode=CONNECT_OPEN_CODE;
						try {
							// The platform request is sent first; its reply comes back later as a
							// STATE_ACTION packet of type RESPLATFORMINFO, which decides whether
							// the session goes on.
							MessageControl msgcontrol = new MessageControl();
							msgcontrol.requestRequestPlatformInfo();
							String ip =multiService.getConnSvrIP();
							String name = multiService.getConnSvrName();
							
							SharedPreferences settings = getSharedPreferences(MyApplication.SAVE_CONN, MODE_PRIVATE);
							if(settings!=null){
								SharedPreferences.Editor editor=settings.edit();
								editor.putString(MyApplication.SAVE_CONN_IP, ip);
								editor.putString(MyApplication.SAVE_CONN_DEVNAME, name);
								editor.putInt(MyApplication.SAVE_CONN_VERSION, m_version);
								editor.commit();
							}
							
							strShow=getResources().getText(R.string.with)
									+multiService.getConnSvrName()+getResources().getText(R.string.connect_TV);
						} catch (RemoteException e) {
							e.printStackTrace();
						}						
					}
					else if(info.indexOf("CONNECT FAILED")>=0)
					{
						iCode=CONNECT_FAILED_CODE;
						try {
							strShow=getResources().getText(R.string.with)
									+multiService.getConnSvrName()+getResources().getText(R.string.connection_fails);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				
				// The main handler gets the code only when a status text was built, so it always
				// comes with a toast.
				if(strShow!=null&&strShow.length()>0)
				{
					if(mMainHandler!=null)
					{
						Message msg= new Message();
						msg.what=iCode;
						mMainHandler.sendMessage(msg);
					}
					Toast.makeText(context,strShow, Toast.LENGTH_SHORT).show();
				}
			}

			if (STATE_ACTION.equals(action)) {
				try {
					// State packets are ignored unless the service reports a live device
					// connection; packets under 4 bytes are dropped.
					if(multiService.isDevConnect())
					{
					byte[] data = intent.getByteArrayExtra(BROADCAST_STATE_ACK);
					if (data == null || data.length < 4) {
						return;
					}
					// Bytes 2 and 3 of the packet hold the message type; they are copied into a
					// zeroed scratch buffer, read with BaseProtocol.byteToShort and masked to an
					// unsigned 16-bit value. The same buffer is reused for the subtype below.
					byte[] t = new byte[5];
					int msg_type = 0;
					System.arraycopy(data, 2, t, 0, 2);
					t[2] = 0;
					msg_type = BaseProtocol.byteToShort(t) & 0xFFFF;
					if (CmdDef.RESPLATFORMINFO == msg_type) {// 电视平台信息
						// The payload from byte 4 is copied into a 128-byte buffer, keeping at
						// most 127 bytes plus a terminating zero; for a 200-byte packet the 196
						// payload bytes are cut to 127. The String is built from all 128 bytes, so
						// it keeps the trailing zeros, which do not affect the indexOf checks.
						byte[] infor= new byte[128];
						if((data.length-4)>infor.length-1)
						{
							System.arraycopy(data, 4, infor, 0, infor.length-1);
							infor[infor.length-1]=0;
						}
						else
						{
							System.arraycopy(data, 4, infor, 0, (data.length-4));
							infor[data.length-4]=0;
						}
						try {
							mPlatform = new String(infor,"UTF-8");
							Log.e(TAG, "Platform:"+mPlatform);
							// The platform text must contain one of these four substrings;
							// otherwise a toast is shown and the connection is closed, and if one
							// is present device info and the pass name are requested.
							if ((mPlatform.indexOf("6a901") < 0)&&
								(mPlatform.indexOf("6a818") < 0)&&
								(mPlatform.indexOf("299") < 0)&&
								(mPlatform.indexOf("6a918") < 0)) {

								Toast.makeText(context, "当前电视平台不支持电视管家功能!", Toast.LENGTH_SHORT).show();
								multiService.closeDevConnect();
							}
							else
							{
								MessageControl msgcontrol = new MessageControl();
								msgcontrol.requestDeviceInfo();
								msgcontrol.sendRequestPass();
							}
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} 
					else if (CmdDef.TVBUTLER == msg_type && data.length >= 6) {
						System.arraycopy(data, 4, t, 0, 2);
						t[2] = 0;
						msg_type=BaseProtocol.byteToShort(t) & 0xFFFF;
						// Bytes 6 to 9 hold an int type: 1 sends the raw packet to the update
						// handler, 2 turns the rest into a download URL for the install handler,
						// and 3 sends the raw packet to the uninstall handler.
						if (CmdDef.RESAPKUPDATE== msg_type && data.length >= 10) {					//电视APP信息
							Bundle bundle=new Bundle();
							Message msg=new Message();
							msg.what=SCAN_TV_APP_INFO;
							String str= new String(data);
							byte[] t1 =new byte[5] ;
							System.arraycopy(data, 6, t1, 0, 4);
							t1[4]=0;
							int type=BaseProtocol.byteToInt(t1);
							Log.e("MyApplication","type:"+type+",data:"+str);
							switch(type)
							{
								case 1:
									if(mTvApkUpdateHandler!=null)
									{
										bundle.putByteArray("apk", data);
										msg.setData(bundle);
										mTvApkUpdateHandler.sendMessage(msg);
									}
									break;
								case 2:
									if(mTvApkInstallHandler!=null)
									{
										// Everything from byte 10 onward is a UTF-8 relative path,
										// made into an http URL on port 8086 of the connected
										// server; a 30-byte packet gives a 20-byte path.
										byte[] buffer=new byte[data.length-10];
										System.arraycopy(data, 10, buffer, 0, data.length-10);
										try {
											String apkpath= new String(buffer, "utf-8");
											bundle.putString("apk_path","http://"+multiService.getConnSvrIP()+":8086/"+apkpath);
											msg.setData(bundle);
											mTvApkInstallHandler.sendMessage(msg);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
									break;
								case 3:
									if(mTvApkUninstallHandler!=null)
									{
										bundle.putByteArray("apk", data);
										msg.setData(bundle);
										mTvApkUninstallHandler.sendMessage(msg);
									}
									break;	
							}
						}
						else if (CmdDef.RESKONKAPASS== msg_type) {		//Pass名称
							// The pass name is kept in mLoginName, and the main handler gets only
							// the GET_PASS_NAME code, so it must read the field.
							ResponsePass pass =new ResponsePass();
							pass.format(data);
							Log.v(TAG, pass.printf());
							
							mLoginName =pass.getPassName();
							Message msg=new Message();
							msg.what=GET_PASS_NAME;
							if(mMainHandler!=null)
								mMainHandler.sendMessage(msg);
						}
						else if (CmdDef.RESFILELIST== msg_type) {	//文件
							Bundle bundle=new Bundle();
							Message msg=new Message();
							msg.what=ManageFileActivity.SCAN_TV_FILE;
							bundle.putByteArray("file", data);
							msg.setData(bundle);
							if(!mIsListModel)
							{
								if(mTvFileHandler!=null)
								{
									mTvFileHandler.sendMessage(msg);
								}
							}
							else 
							{
								if(mDataHandler!=null)
								{
									mDataHandler.sendMessage(msg);
								}
							}
						}
						else if (CmdDef.RESINSTALL== msg_type && data.length >= 10) {	//安装状态
							Bundle bundle = new Bundle();
							Message msg = new Message();
							msg.what = INSTALL_UNINSTALL_RESULT_STATE;
							bundle.putByteArray("resultstatue", data);
							msg.setData(bundle);
							
							String str= new String(data);
							byte[] t1 =new byte[5] ;
							System.arraycopy(data, 6, t1, 0, 4);
							t1[4]=0;
							int type=BaseProtocol.byteToInt(t1);
							Log.e("MyApplication","type:"+type+",data:"+str);
							switch(type)
							{
								case 1:
								case 3:
									// Detail view wins; otherwise the page handler gets the result
									// only when the visible page is the one that started the
									// install. When the flags differ, this code advances the queue
									// itself.
									if (mIsDetail) {
										if (mDetailHandler != null) {
											mDetailHandler.sendMessage(msg);
										}
									} else {
										if(mPageFlag==0&&mCurInallPageFlag==0)
										{
											if (mMoreHandler != null) {
												mMoreHandler.sendMessage(msg);
											}
										}
										else if(mPageFlag==1&&mCurInallPageFlag==1)
										{
											if (mSpecialHandler != null) {
												mSpecialHandler.sendMessage(msg);
											}
										}
										else if(mPageFlag==2&&mCurInallPageFlag==2)
										{
											if (mCollectionHandler != null) {
												mCollectionHandler.sendMessage(msg);
											}
										}
										else if(mPageFlag!=mCurInallPageFlag)
										{
											// The finished head is removed, and if another entry
											// is waiting its install is sent at once. Its page
											// name sets the new flag: "special" 1, "hot" or
											// "Recommend" 0, "collection" 2.
											mPos=0;
											if(mInstallQueueLists.size()>0)
											{
												HashMap<String, String> map = mInstallQueueLists.get(0);
												mIsExitsInstall=false;
												mCurInallPageFlag=-1;
												mInstallQueueLists.remove(0);
												map.clear();
												if(mInstallQueueLists.size()>0)
												{
													map=mInstallQueueLists.get(0);
													MessageControl.installApk(map.get("url"), 1);
													mIsExitsInstall=true;
													map.put("state","Installing");
													if(map.get("page").equals("special"))
													{
														mCurInallPageFlag=1;
													}
													else if(map.get("page").equals("hot"))
													{
														mCurInallPageFlag=0;
													}
													else if(map.get("page").equals("Recommend"))
													{
														mCurInallPageFlag=0;
													}
													else if(map.get("page").equals("collection"))
													{
														mCurInallPageFlag=2;
													}
												}
											}
										}
									}
									
									// Message.obtain(msg) makes a copy, because the original may
									// already be queued on a page handler and one Message cannot
									// be sent twice; the install handler is preferred over the
									// update handler.
									if(mTvApkInstallHandler!=null)
										mTvApkInstallHandler.sendMessage(Message.obtain(msg));
									else if(mTvApkUpdateHandler!=null)
										mTvApkUpdateHandler.sendMessage(Message.obtain(msg));
									break;
									
								case 2:
									if(mTvApkUninstallHandler!=null)
										mTvApkUninstallHandler.sendMessage(msg);
									break;
								case 4:
									if(mTvApkUninstallHandler!=null)
										mTvApkUninstallHandler.sendMessage(msg);
									break;
							}
						}
						else if(CmdDef.FILEDOWNLOAD==msg_type)//下载外网APK
						{		
							Bundle bundle=new Bundle();
							Message msg=new Message();
							msg.what=ManageFileActivity.DOWNLOAD_FROM_TV;
							bundle.putByteArray("download", data);
							msg.setData(bundle);
							if(mFileHandler!=null)
								mFileHandler.sendMessage(msg);
						}
						else if(CmdDef.UPDATEPRE ==msg_type)//下载进度
						{
							// The message carries no data; receivers read mPos, so a reported
							// position of 130 shows as 100. Unlike install results, routing here
							// uses only mPageFlag.
							Bundle bundle=new Bundle();
							Message msg=new Message();
							msg.what=UPDATAE_PROGRESS;
							
							UpdateSchedule updateSchedule = new UpdateSchedule();
							updateSchedule.format(data);
							mPos = updateSchedule.getUpdatePos();
							if(mPos>100)
							{
								mPos=100;
							}
							if (mIsDetail) {
								if (mDetailHandler != null) {
									mDetailHandler.sendMessage(msg);
								}
							} else {
								if(mPageFlag==0)
								{
									if (mMoreHandler != null) {
										mMoreHandler.sendMessage(msg);
									}
								}
								else if(mPageFlag==1)
								{
									if (mSpecialHandler != null) {
										mSpecialHandler.sendMessage(msg);
									}
								}
								else if(mPageFlag==2)
								{
									if (mCollectionHandler != null) {
										mCollectionHandler.sendMessage(msg);
									}
								}
							}
							if (mTvApkInstallHandler != null) {
								mTvApkInstallHandler.sendMessage(Message.obtain(msg));
							} else if (mTvApkUpdateHandler != null) {
								mTvApkUpdateHandler.sendMessage(Message.obtain(msg));
							}
						}
						else if(CmdDef.RESDEVINFO==msg_type)//设备信息
						{
							// The same device packet goes to the main handler and, as a copy, to
							// the app-manage handler.
							Bundle bundle=new Bundle();
							Message msg=new Message();
							msg.what=GET_DEVICE_INFO;
							bundle.putByteArray("device", data);
							msg.setData(bundle);
							if(mMainHandler!=null)
								mMainHandler.sendMessage(msg);
							if(mAppManageHandler!=null)
								mAppManageHandler.sendMessage(Message.obtain(msg));
						}
						else if(CmdDef.FILEOPTRESULT==msg_type)//列表已准备好
						{
							Message msg=new Message();
							Bundle bundle = new Bundle();
							msg.what = ManageFileActivity.FILE_OPT_RESULT;
							bundle.putByteArray("result", data);
							msg.setData(bundle);
							if(!mIsListModel)
							{
								if (mFileHandler != null) {
									mFileHandler.sendMessage(msg);
								}
							}
							else
							{
								if (mDataHandler != null) {
									mDataHandler.sendMessage(msg);
								}
							}
						}
						else if(CmdDef.MOVEFROM==msg_type)
						{
							// Sends only the code; a move result carries no payload to the file
							// screen.
							if (mFileHandler != null) {
								mFileHandler.sendEmptyMessage(ManageFileActivity.MOVE_FROM_RESULT);
							}
						}
					}

				}}catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		 Log.i("SVRState","MyApplication.onCreate()");
		 // Both calls set priority -2 on the main thread, the second by its explicit thread id.
		 // The application context is kept statically for getAppContext.
		 android.os.Process. setThreadPriority(-2);
		 android.os.Process.setThreadPriority(android.os.Process.myTid(), -2); 
		MyApplication.context = getApplicationContext();
		mWiFiManager =(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);   
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return context;
	}

	// 创建图片的缓存文件夹
	public void createCacheDir() {
		// Directory on external storage for cached images; it is created only when absent, and the
		// mkdirs result is not checked.
		File cache = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "tvbutler_cache_image");
		if (!cache.exists()) {
			cache.mkdirs();
		}
	}

	/**
	 * Binds only while no interface is held. startService runs first, so the service stays running
	 * apart from the binding; multiService is filled in later, asynchronously, in
	 * MultiServiceConnection.
	 */
	public void ToStartService() {
		Log.e(TAG, "ToStartSerive");
		{
			if (multiService == null) 
			{
				Intent intent = new Intent("com.selnolix.multiservice").setPackage("com.selnolix.service");
				if (serviceConnection == null) {
					serviceConnection = new MultiServiceConnection();
				}
				if (null != intent && null != serviceConnection) {
					this.getApplicationContext().startService(intent);
					if (this.getApplicationContext().bindService(intent, serviceConnection,
							Context.BIND_AUTO_CREATE)) {
						Log.v(TAG, "bind MultiService succeed");
					} else {
						Log.v(TAG, "bind MultiService failed");
					}
				}
			}
		}
	}

	/**
	 * Releases only the binding and clears the shared references; the started service is not
	 * stopped here. Does nothing if it was never bound.
	 */
	public void ToStopServices() {
		if (null != serviceConnection) {
			this.getApplicationContext().unbindService(serviceConnection);
			serviceConnection = null;
			multiService = null;
			Log.e(TAG, "ToStopServices");
		}
	}

	/**
	 * Registers once, for both actions; calling it again while registered does nothing.
	 */
	public void ToRegisterReceiver() {
		if (receiver == null) {
			receiver = new UpdateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(CONNECT_ACTION);
			filter.addAction(STATE_ACTION);
			registerReceiver(receiver, filter);
		}
	}

	public void ToUnRegisterReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Rebuilds m_devList from the service's device string as split by CTools.GetFormatIPList.
	 * Entries containing "<R>" or "<Q>", and "|" separators, are skipped.
	 */
	public void searchDevices() {
		try {
			if(multiService!=null)
			{
				if(!m_devList.isEmpty())
					m_devList.clear();
				String devString = multiService.getListenDevice();
				CharSequence[] items = CTools.GetFormatIPList(devString);
				Log.e(TAG, "searchDevices");
				if (null != items) {
					search: for (int i = 0; i < items.length; i++) {
						if (items[i] != null && String.valueOf(items[i]).indexOf("<R>") < 0
								&& String.valueOf(items[i]).indexOf("<Q>") < 0
								&& !items[i].equals("|")) {
							Log.e(TAG, "---searchDevices---");
							String str = String.valueOf(items[i]);
							Log.e(TAG, str);
							// 格式: ip@version#type-name
							int split = str.indexOf("@");
							int split2 = str.indexOf("#");
							int split3 = str.indexOf("-");
							String ip = str.substring(0, split);
							short version =(short) Integer.parseInt(str.substring(split + 1, split2));
							short type = (short) Integer.parseInt(str.substring(split2 + 1, split3));
							String name = str.substring(split3 + 1, str.length()).trim();
							DeviceInfo info = new DeviceInfo(ip, version, type, name);
							// Only type 0x2FF devices are kept, and an IP already in the list
							// skips the entry through the labeled continue; m_version follows the
							// last device added.
							if (null != info && 0X2FF == type) {
								for (int j = 0; j < m_devList.size(); j++) {
									if (m_devList.get(j).getIp().equals(ip)) {
										continue search;
									}
								}
								if (m_devList.add(info)) {
									m_version=info.getVersion();
									Log.e(TAG, "m_devList add succeed:" + info.getIp() + "@"
										+ info.getModel() + "@" + info.getType() + "@"
										+ info.getVersion());
								} else {
									Log.e(TAG, "m_devList add failed");
								}
							}
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private class MultiServiceConnection implements ServiceConnection {
		/**
		 * Turns the binder into the interface and searches for devices right away, so m_devList is
		 * first filled here.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			multiService = IMultiService.Stub.asInterface(service);
			if (null != multiService) {
				searchDevices();
			} else {
					Log.e(TAG, "onServiceConnected: tv butler app multiService : null");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			multiService = null;
		}
	}
	
	
	/**
	 * Copies an asset to path in 1 KB chunks; an existing file is truncated by FileOutputStream.
	 * Returns true only when the whole copy and both closes finish without an IOException.
	 */
	public boolean copyApkFromAssets(Context context, String fileName, String path) {
		boolean copyIsFinish = false;
		try {
			InputStream is = context.getAssets().open(fileName);
			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}
	
	/**
	 * Reads versionCode from an APK file, or 0 if it cannot be parsed, and deletes the file
	 * afterwards either way.
	 */
	public int getNotInstalledAPKInfo(Context ctx, String archiveFilePath) {
		int versionCode = 0;
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pakinfo = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (pakinfo != null) {
			versionCode = pakinfo.versionCode;
		}
		File file = new File(archiveFilePath);
		file.delete();
		return versionCode;
	}
	
	
    /**
     * Returns the installed package's versionCode, or 0 when the package is not installed.
     */
    public int getInstalledAPKInfo(Context ctx, String pak) {
		int versionCode = 0;
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pakinfo = pm.getPackageInfo(pak,
					PackageManager.GET_ACTIVITIES);
			if (pakinfo != null) {
				versionCode = pakinfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Joins every non-loopback IPv4 address whose first octet is not 10 or 172, with no separator,
	 * so two such interfaces give one run-together string. Returns "" when none match and null if
	 * the interface scan throws.
	 */
	public String getLocalIpAddress()
	{
		String ipaddress = "";
		try 
		{
			StringBuffer sb = new StringBuffer ("");
			Enumeration<NetworkInterface> enumNI = NetworkInterface.getNetworkInterfaces();   
			while(enumNI.hasMoreElements())
			{   
				NetworkInterface ni = enumNI.nextElement();  
				Enumeration<InetAddress> ips = ni.getInetAddresses();
				while(ips.hasMoreElements())  
				{
					InetAddress local = ips.nextElement();
					if(local.isSiteLocalAddress())
					{
						Log.e("WifiPreference 111",local.getHostAddress());
					}
					if (!local.isLoopbackAddress()) 
					{
						if(InetAddressUtils.isIPv4Address(local.getHostAddress()))
						{
							String str=local.getHostAddress().substring(0, local.getHostAddress().indexOf("."));
							if(!str.equals("10")&&(!str.equals("172")))
							sb.append(local.getHostAddress());
						}
					}
				}
			}
			
			Log.e("WifiPreference IpAddress",sb.toString()+","+Build.MODEL);
			ipaddress=sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				return null;
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		return ipaddress;
	}
}
