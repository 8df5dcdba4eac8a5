/*
 * Holds the command codes that FileMessage and FileMoveTo write as a 2-byte short right after the
 * header.
 */
package com.selnolix.tvbutlerforphone.protocol;

public class CmdDef {	
		// 基本命令
  public static final int TVBUTLER			       =   20480;	//  tv 管家命令 

   //文件相关
  public static final int FILEMESSAGECMD	    =	20487; // 文件操作通用包
  public static final int FILEDOWNLOAD	 	    =	20489;	//  文件下载
  public static final int FILEUPLOAD   	 	    =	20488;	//  文件上传
  public static  final int REQFILELIST			=   20485 ;	//   获取文件列表
  public static  final int RESFILELIST			=   20486 ;	//   回复文件列表
    //应用相关
  public static final int  INSTALLCMD		       =    20490;	 //   安装
  public static final int  UNINSTALLCMD		    =  20491;	 //   卸载
   //APK相关
  public static final int  REQAPKUPDATE		 =  20481;	 //    apk更新请求   
  public static final int  RESAPKUPDATE		 =  20482;	 //    apk更新回复
  public static final int  REQKONKAPASS		 =  20483;	//	   请求平台是否使用KONKA版本
  public static final int  RESKONKAPASS		 =  20484;	//	   回复平台是否使用KONKA版本
  /**
   * The platform-info pair lies outside the 20480 to 20499 block that holds every other code.
   */
  public static final int  REQPLATFORMINFO	 =  12291;	//	    请求平台信息
  public static final int  RESPLATFORMINFO	 =  16899;	//	    请求回复平台信息  
  public static final int  UPDATEPRE	         =  20493;
  
  
  public static final int  REQDEVINFO	= 20494;	//	    请求设备信息
  public static final int  RESDEVINFO	= 20495;	//	    回复设备信息
  
  public static final int  FILEOPTRESULT	= 20496;	//	    文件操作结果
  public static final int  RESDOWNLOAD		= 20497;	    // 文件下载回复
  public static final int  MOVETO			= 20498;	    // 文件拷贝到桌面
  public static final int  MOVEFROM			= 20499;	    // 文件从桌面拷贝回去
  /**
   * Falls numerically between UNINSTALLCMD and UPDATEPRE, although it is listed last.
   */
  public static final int RESINSTALL	= 20492;	//	    回复安装
	

}
