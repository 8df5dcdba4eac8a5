/*
 * Decodes an incoming APK update response, even though the method is named format. After the
 * header and command it reads a 4-byte APK type, then treats the rest as UTF-8 text that contains
 * XML. parserData walks that XML with a pull parser and appends one ApkInfo per apk element to
 * apkList. This class never clears the list, so each further call adds to the entries already
 * there.
 */
package com.selnolix.tvbutlerforphone.protocol;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResponseApkUpdate extends BaseProtocol{
	private static final String TAG = "ResponseApkUpdate";
	private NetHeader head = new NetHeader((short)0);
	private int apkType;

	public List<ApkInfo> apkList = new ArrayList<ResponseApkUpdate.ApkInfo>();
	@Override
	public void format(byte[] out) {
		this.head.ReadIn(out, 0);
		// Parsing happens only when the payload holds at least the command and the APK type and
		// the buffer holds the whole payload. Otherwise nothing changes.
		if(head.data_len >= 6 && head.sizeOf() + head.data_len <= out.length)
		{
			byte[] tmp = new byte[4 + 1];
			System.arraycopy(out, (head.sizeOf() + 2), tmp, 0, 4);
			tmp[4] = 0;
			this.apkType = byteToInt(tmp);
			byte[] tmp1= new byte[head.data_len - 6];
			System.arraycopy(out, (head.sizeOf() + 2 + 4), tmp1, 0, head.data_len - 6);
			try {

				String temp2 = new String(tmp1,"utf-8");
				// Any text before the first '<' is skipped so that the parser starts at the XML.
				// If there is no '<', no parsing is done.
				int index = temp2.indexOf("<");
				if (index >= 0) {
					// This re-encodes with the platform default charset and decodes as UTF-8. The
					// text comes back unchanged when the default charset is UTF-8.
					String request = new String(temp2.substring(index).getBytes(), "utf-8");
					parserData(request);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public String printf(byte[] in) {
		return null;
	}

	@Override
	public int sizeOf() {
		return 0;
	}

	/**
	 * One entry per apk element. Fields whose child element is absent keep their defaults of null,
	 * 0 or false. As an inner class, each instance is tied to the ResponseApkUpdate that created
	 * it.
	 */
	public class ApkInfo
	{
		private String id;          //id号
		private String pkgname;		//包名
		private String displayname; //显示名称
		private String pkgsize;		//安装包大小
		private long   versioncode; //版本号
		private String versionname; //版本名
		private String apkpath;		//安装包位置
		private String link;		//下载地址
		private String iconLink;	//图片下载位置
		private boolean installStatus;//安装状态

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPkgname() {
			return pkgname;
		}

		public void setPkgname(String pkgname) {
			this.pkgname = pkgname;
		}

		public String getDisplayname() {
			return displayname;
		}

		public void setDisplayname(String displayname) {
			this.displayname = displayname;
		}

		public String getPkgsize() {
			return pkgsize;
		}

		public void setPkgsize(String pkgsize) {
			this.pkgsize = pkgsize;
		}

		public long getVersioncode() {
			return versioncode;
		}

		public void setVersioncode(long versioncode) {
			this.versioncode = versioncode;
		}

		public String getVersionname() {
			return versionname;
		}

		public void setVersionname(String versionname) {
			this.versionname = versionname;
		}

		public String getApkpath() {
			return apkpath;
		}

		public void setApkpath(String apkpath) {
			this.apkpath = apkpath;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getIconLink() {
			return iconLink;
		}

		public void setIconLink(String iconLink) {
			this.iconLink = iconLink;
		}

		public boolean isInstallStatus() {
			return installStatus;
		}

		public void setInstallStatus(boolean installStatus) {
			this.installStatus = installStatus;
		}
	}

	public void parserData(String requestApk){
       //创建PullParser解析对象
		XmlPullParser parser = Xml.newPullParser();
		ApkInfo apkInfo = null;
		// All ampersands are removed before parsing, so a reference such as &amp; reaches the
		// parser as plain text instead of being decoded.
		requestApk = requestApk.replaceAll("&", "");
		try{
		//初始化parser
			parser.setInput(new StringReader(requestApk));
			int event = parser.getEventType();//调用getEventType来判断当前节点类型
			while(event != XmlPullParser.END_DOCUMENT){
				switch(event){
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					// An apk start tag begins a new entry. Child tags seen outside any apk element
					// are ignored, because apkInfo is null there.
					if("apk".equals(parser.getName())){
						apkInfo = new ApkInfo();
					}
					//getName获取元素的名称
					if(apkInfo != null){
						// nextText reads the element's text and moves to its end tag, so each
						// matched child is consumed in one step.
						if("id".equals(parser.getName())){
							String id = parser.nextText();
							apkInfo.setId(id);
						}else if("pkgName".equals(parser.getName())){
							String pkgName = parser.nextText();
							apkInfo.setPkgname(pkgName);

					    }else if("displayName".equals(parser.getName())){
						String displayName = parser.nextText();
						apkInfo.setDisplayname(displayName);

					    }else if("pkgSize".equals(parser.getName())){
						String pkgSize = parser.nextText();
						apkInfo.setPkgsize(pkgSize);

					    }else if("versionCode".equals(parser.getName())){
						// A non-numeric versionCode throws NumberFormatException. Neither catch
						// clause handles it, so it propagates out of format.
						apkInfo.setVersioncode(Long.parseLong(parser.nextText()));

					   }else if("versionName".equals(parser.getName())){
						String versionName = parser.nextText();
						apkInfo.setVersionname(versionName);

					  }else if("link".equals(parser.getName())){
						String link = parser.nextText();
						apkInfo.setLink(link);

				       }else if("iconLink".equals(parser.getName())){
				    	String iconLink = parser.nextText();
						apkInfo.setIconLink(iconLink);

				      }else if("installStatus".equals(parser.getName())){
						// Only the text true, in any letter case, gives true; anything else gives
						// false.
						apkInfo.setInstallStatus(Boolean.parseBoolean(parser.nextText()));

				       }else if("apkpath".equals(parser.getName())){
						String apkpath = parser.nextText();
						apkInfo.setApkpath(apkpath);
				      }
					}
					break;

				case XmlPullParser.END_TAG:
					// Closing an apk element stores the finished entry in the list.
					if("apk".equals(parser.getName())){
						//将apk添加到集合
						apkList.add(apkInfo);
						apkInfo = null;//置空，供下一个apk使用
					}
					break;
			}
			event = parser.next();//进入下一个元素并触发相应的事件
		}
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

}
