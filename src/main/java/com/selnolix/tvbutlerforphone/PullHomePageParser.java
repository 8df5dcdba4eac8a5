/*
 * Parses a homepage XML reply with the pull parser. Header fields go into the static result, which
 * is shared by all callers and replaced at each result element. Each record element becomes a
 * HomepageInfo in the returned list.
 */
package com.selnolix.tvbutlerforphone;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullHomePageParser{
	private static final String TAG="PullHomePageParser";
	/**
	 * Stays null until a result tag is seen and keeps the last header between calls. A later
	 * document without a result element writes its header fields into that old object.
	 */
	public static HomePageData result = null; 
	public static List<HomepageInfo> parse(InputStream is)  throws Exception{
		List<HomepageInfo> entrys = null;
		HomepageInfo entry = null;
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
				entrys = new ArrayList<HomepageInfo>();
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if( "result".equals( name ) ){
					result = new HomePageData();
				}
				
				// Every tag below is read only once some result object exists, whether from this
				// parse or an earlier one.
				if(result !=null){
					if("cmd".equals(name)){
						String data =parser.nextText();
						result.setCmd(data);
					}else if ("successful".equals(name)){
						String data =parser.nextText();
						result.setSuccessful(data);
					}else if ("serveraddr".equals(name)){
						String data =parser.nextText();
						result.setServeraddr( data );
					}else if ("total".equals(name)){
						String data =parser.nextText();
						// total, current, appid, platformid and seat use Integer.parseInt, so
						// empty or non-numeric text throws NumberFormatException out of parse.
						result.setTotal( Integer.parseInt(data) );
					}else if ("current".equals(name)){
						String data =parser.nextText();
						result.setCurrent( Integer.parseInt(data) );
					}else if ( "record".equals( name ) ){
						entry = new HomepageInfo();
					}else if ("billname".equals(name)){
						String data =parser.nextText();
						entry.setBillname(data);
					}else if ("pic".equals(name)){
						String data =parser.nextText();
						entry.setPic( data );
					}else if ("appid".equals(name)){
						entry.setAppid( Integer.parseInt( parser.nextText() ) );
					}else if ("platformid".equals(name)){
						entry.setPlatformid( Integer.parseInt( parser.nextText() ) );
					}else if ("seat".equals(name)){
						entry.setSeat( Integer.parseInt( parser.nextText() ) );
					}
				}
			break;
			case XmlPullParser.END_TAG:
				// The entry is added only at the record end tag and is then cleared, so each
				// record starts from a new object.
				if("record".equals( parser.getName() )){
					entrys.add(entry);//一个实体装配完整，追加到集合中
					entry = null;
				}
				
			}
			//手动通知解析器获取下一个事件类型
			type = parser.next();
		}
		return entrys;
	}
	
}
