/*
 * Sends requests through HttpUtil and turns the XML replies into shared state. requestFavorite
 * stores the push reply in PullLoginXMLParser.result, which hasCollectFavoriteApk then reads.
 * getApkFormTVList fills the application's package list from a file served by the connected
 * device.
 */
package com.selnolix.tvbutlerforphone.utils;

import com.selnolix.tvbutlerforphone.ApkUpdateInfo;
import com.selnolix.tvbutlerforphone.LoginXMLData;
import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.PullApkUpdateParser;
import com.selnolix.tvbutlerforphone.PullLoginXMLParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class XmlParserUtil {
	/**
	 * The answer is read from the static PullLoginXMLParser.result, which requestFavorite fills
	 * with the push reply, or empties when the request fails.
	 */
	public boolean hasCollectFavoriteApk(int appid,String passid,boolean mFlag){	
		requestFavorite(appid,passid);			
		String successful=PullLoginXMLParser.result.getSuccesfful();
		PullLoginXMLParser.result.isFlag();
		// Comparing from the literal side returns false, not an exception, when the stored value
		// is null.
		return "yes".equals(successful);
	}
	
	public void requestFavorite(int appid,String passid){
		// passid is parsed before the try, so a non-numeric value throws NumberFormatException to
		// the caller.
		String s=URLUtils.pushAppURL(appid, Integer.parseInt(passid));
		try {			
	        String data=HttpUtil.httpGetData(s);
	        PullLoginXMLParser.getLoginResult(new ByteArrayInputStream(data.getBytes()));
		} catch (Exception e) {
			// A failed request leaves no earlier result behind.
			PullLoginXMLParser.result = new LoginXMLData();
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void getApkFormTVList(MyApplication mApp){
		String data;
		try {
			// Nothing happens without a connected server IP or a reply body; exceptions are only
			// printed.
			if(MyApplication.multiService.getConnSvrIP()!=null){
				String address="http://"+MyApplication.multiService.getConnSvrIP()+":8086/data/data/com.selnolix.tvbutlerfortv/files/post.xml";
				data = HttpUtil.httpGetData(address);
				if(data!=null){
					InputStream inStream = new ByteArrayInputStream(data.getBytes());
					if(inStream!=null){
						List<ApkUpdateInfo> mApkUpdateInfos = PullApkUpdateParser.parse(inStream);
						// The list is cleared only after parsing succeeds, so a failed download or
						// parse leaves the previous names in place.
						if(mApp.apkFromTVList == null){
							mApp.apkFromTVList = new ArrayList<String>();
						}else{
							mApp.apkFromTVList.clear();
						}
						for(ApkUpdateInfo mApkUpdateInfo : mApkUpdateInfos){
							mApp.apkFromTVList.add(mApkUpdateInfo.getPkgname());
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
