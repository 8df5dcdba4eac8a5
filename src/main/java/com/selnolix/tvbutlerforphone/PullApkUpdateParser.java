/*
 * Reads an XML stream with Android's pull parser into a list of ApkUpdateInfo, one per app
 * element, filled from the text of its pkgname, version and versioncode children.
 */
package com.selnolix.tvbutlerforphone;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullApkUpdateParser {
	private static final String TAG="PullSpecialXMLParser";
	public static List<ApkUpdateInfo> parse(InputStream is)  throws Exception{
		List<ApkUpdateInfo> applist = null;
		ApkUpdateInfo app = null;
//声明一个Pull解析器对象
		XmlPullParser parser = Xml.newPullParser();
//给解析器设置要解析的数据源（其实就是给解析器设置要解析的文档）
		parser.setInput(is,"UTF-8");
//获取当前事件类型
		int type = parser.getEventType();
//采用循环的方式完整地把整个xml文档解析完，根据type类型来判断是否需要继续解析下去
		while(type != XmlPullParser.END_DOCUMENT){
			switch(type){
			case XmlPullParser.START_DOCUMENT:
				// The list is created here, so a document without any app element still returns an
				// empty list.
				applist = new ArrayList<ApkUpdateInfo>();
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if( "app".equals( name ) ){
					app = new ApkUpdateInfo();
				}
				
				// Child tags outside an app element are skipped because app is null there;
				// nextText moves past each child's end tag.
				if(app !=null){
					if("pkgname".equals(name)){
						app.setPkgname(parser.nextText());
					}else if("version".equals(name)){
						app.setVersion(parser.nextText());
					}else if ("versioncode".equals(name)){
						app.setVersioncode(parser.nextText());
					}
				}
			break;
			case XmlPullParser.END_TAG:
				if("app".equals( parser.getName() )){
					applist.add(app);//一个实体装配完整，追加到集合中
					app = null;
				}
				
			}
			//手动通知解析器获取下一个事件类型
			type = parser.next();
		}
		return applist;
	}
	
	
}
