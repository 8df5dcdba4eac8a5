/*
 * Builds binary control messages and sends them through the shared service in MyApplication. Each
 * method returns silently unless the service exists and reports a connected device. It then has a
 * protocol object fill its fields, allocates a buffer of that object's sizeOf, formats into it,
 * passes it to sendCtrCmd and logs the object's printf of the buffer. A RemoteException is printed
 * and swallowed, so callers get no sign that a send failed. No method reads or writes instance
 * state, whether it is declared static or not.
 */
package com.selnolix.tvbutlerforphone;

import android.os.RemoteException;
import android.util.Log;

import com.selnolix.tvbutlerforphone.protocol.FileMessage;
import com.selnolix.tvbutlerforphone.protocol.FileMoveTo;
import com.selnolix.tvbutlerforphone.protocol.FileUpload;
import com.selnolix.tvbutlerforphone.protocol.InstallCmd;
import com.selnolix.tvbutlerforphone.protocol.RequestApkUpdate;
import com.selnolix.tvbutlerforphone.protocol.RequestDeviceInfo;
import com.selnolix.tvbutlerforphone.protocol.RequestDownload;
import com.selnolix.tvbutlerforphone.protocol.RequestFileList;
import com.selnolix.tvbutlerforphone.protocol.RequestPass;
import com.selnolix.tvbutlerforphone.protocol.RequestPlatformInfo;
import com.selnolix.tvbutlerforphone.protocol.UninstallCmd;

import java.io.UnsupportedEncodingException;

public class MessageControl {
	public static final String TAG = "MessageControl";
	/**
	 * A null path is sent as a file-list request built with length 0 and null data.
	 */
	public void sendRequestFile(String path) {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					int tmplen = 0;
					RequestFileList listinfo = null;
					if (path != null) {
						try {
							// The length is counted in UTF-8 bytes, not chars: "a/文" is 3 chars
							// but 5 bytes, because 文 takes 3 bytes.
							tmplen = path.getBytes("utf-8").length;
							listinfo = new RequestFileList(tmplen);
							listinfo.SetData(path);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						listinfo = new RequestFileList(0);
						listinfo.SetData(null);
					}

					byte[] tmpBuffer = new byte[listinfo.sizeOf()];
					listinfo.format(tmpBuffer);
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
					Log.d(TAG, listinfo.printf(tmpBuffer));

				}	
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * cmd and path are packed together by FileMessage.setData.
	 */
	public void sendFileCmd(int cmd, String path) {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					FileMessage manage =new FileMessage();
					manage.setData(cmd, path);
					byte[] tmpBuffer=new byte[manage.sizeOf()];
					manage.format(tmpBuffer);
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
					Log.d(TAG, manage.printf(tmpBuffer));
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void sendRequestPass() {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					RequestPass reqPass=new RequestPass();
					byte[] tmpBuffer=new byte[reqPass.sizeOf()];
					reqPass.format(tmpBuffer);
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
					Log.d(TAG,reqPass.printf(tmpBuffer));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs the formatted buffer before sending, so the log entry appears even if sendCtrCmd
	 * throws.
	 */
	public static void installApk(String pkgname, int autorun) {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					InstallCmd cmd = new InstallCmd();
					cmd.setData(pkgname, autorun);
					byte[] tmpBuffer = new byte[cmd.sizeOf()];
					cmd.format(tmpBuffer);
					Log.e(TAG, cmd.printf(tmpBuffer));
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Same steps as installApk, but the payload is built by UninstallCmd.
	 */
	public static void unInstallApk(String pkgname, int autorun) {

		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					UninstallCmd cmd = new UninstallCmd();
					cmd.setData(pkgname, autorun);
					byte[] tmpBuffer = new byte[cmd.sizeOf()];
					cmd.format(tmpBuffer);
					Log.e(TAG, cmd.printf(tmpBuffer));
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * seq becomes the request's key through setKey.
	 */
	public static void sendRequestUpdate(int seq) {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					RequestApkUpdate request = new RequestApkUpdate();
					request.setKey(seq);
					byte[] tmpBuffer = new byte[request.sizeOf()];
					request.format(tmpBuffer);
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
					Log.d(TAG,request.printf(tmpBuffer));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	public void requestDeviceInfo() {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					RequestDeviceInfo reqinfo = new RequestDeviceInfo();
					byte[] tmpBuffer = new byte[reqinfo.sizeOf()];
					reqinfo.format(tmpBuffer);
					Log.e(TAG, reqinfo.printf(tmpBuffer));
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Arguments go to FileUpload.setData in the order src, dst, path.
	 */
	public void sendFileUpload(int src, int dst, String path) {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					FileUpload upload = new FileUpload();
					upload.setData(src, dst, path);
					byte[] tmpBuffer = new byte[upload.sizeOf()];
					upload.format(tmpBuffer);
					Log.e(TAG, upload.printf(tmpBuffer));
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Note the order here is destination first, then source, matching RequestDownload.setData.
	 */
	public void reqDownloadInfo(int dist, int src, String path) {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					RequestDownload download = new RequestDownload();
					download.setData(dist, src, path);
					byte[] tmpBuffer = new byte[download.sizeOf()];
					download.format(tmpBuffer);
					Log.e(TAG, download.printf(tmpBuffer));
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reports the outcome of a copy or move with a result code and a type.
	 */
	public void sendCopyMoveToResult(int result, int type) {
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					FileMoveTo info = new FileMoveTo();
					info.setData(result, type);
					byte[] tmpBuffer = new byte[info.sizeOf()];
					info.format(tmpBuffer);
					Log.e(TAG, info.printf(tmpBuffer));
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The request carries no caller data, so the buffer holds only what RequestPlatformInfo
	 * formats by default.
	 */
	public void requestRequestPlatformInfo(){
		if( MyApplication.multiService != null ){
			try {
				if(MyApplication.multiService.isDevConnect()){
					RequestPlatformInfo reqData = new RequestPlatformInfo();
					byte[] tmpBuffer = new byte[reqData.sizeOf()];
					reqData.format(tmpBuffer);
					Log.e(TAG,"RequestPlatformInfo:"+ reqData.printf(tmpBuffer));
					MyApplication.multiService.sendCtrCmd(tmpBuffer);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
