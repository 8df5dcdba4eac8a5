/*
 * Parses a login-response XML stream with a pull parser into a list of user records, and puts the
 * header values found under <result> into the shared static result. Each <record> start tag opens
 * a LoginXMLInfo, its child tags fill it, and the matching end tag appends it to the list and
 * clears it. Tags are skipped while result is null. The static field keeps the previous call's
 * object until a new <result> start tag replaces it, so tags before <result> in a later document
 * write into that old object.
 */
package com.selnolix.tvbutlerforphone;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 类说明：解析登录结果xml
 */
public class PullLoginXMLParser {
	private static final String TAG = "PullLoginXMLParser";
	/**
	 * Callers read this after getLoginResult returns. It is replaced at each <result> start tag
	 * and is never cleared.
	 */
	public static LoginXMLData result = null;

	/**
	 * 解析输入流 得到LoginXMLInfo集合
	 */
	public static List<LoginXMLInfo> getLoginResult(InputStream is)
			throws Throwable {
		List<LoginXMLInfo> infos = null;
		LoginXMLInfo info = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// The parser reports START_DOCUMENT first, so the list exists before any record
				// end tag, and a document with no records returns an empty list.
				infos = new ArrayList<LoginXMLInfo>();
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("result".equals(name)) {
					result = new LoginXMLData();
				}
				if (result != null) {
					String data;
					if ("cmd".equals(name)) {
						data = parser.nextText();
						result.setCmd(data);
						Log.i(TAG, data);
					} else if ("successful".equals(name)) {
						data = parser.nextText();
						result.setSuccesfful(data);
						Log.i(TAG, "successful== " + data);
					} else if ("flag".equals(name)) {
						data = parser.nextText();
						// Any text other than "yes" or "no" leaves the flag at whatever value it
						// already held.
						if (data.equals("yes")) {
							result.setFlag(true);
						} else if (data.equals("no")) {
							result.setFlag(false);
						}
					} else if ("record".equals(name)) {
						info = new LoginXMLInfo();
					}
					// Record fields are read only between <record> and </record>; the name
					// "record" itself matches none of these branches.
					if (info != null) {
						if ("passid".equals(name)) {
							data = parser.nextText();
							info.setPassid(data);
							Log.i(TAG, data);
						} else if ("name".equals(name)) {
							data = parser.nextText();
							info.setName(data);
							Log.i(TAG, data);
						} else if ("headpic".equals(name)) {
							data = parser.nextText();
							info.setHeadpic(data);
							Log.i(TAG, data);
						} else if ("email".equals(name)) {
							data = parser.nextText();
							info.setEmail(data);
							Log.i(TAG, data);
						} else if ("mobile".equals(name)) {
							data = parser.nextText();
							info.setMobile(data);
							Log.i(TAG, data);
						} else if ("sex".equals(name)) {
							data = parser.nextText();
							// Integer.valueOf throws NumberFormatException on non-numeric or empty
							// text, and that aborts the whole parse through the declared
							// Throwable.
							info.setSex(Integer.valueOf(data));
							Log.i(TAG, data);
						} else if ("birthday".equals(name)) {
							data = parser.nextText();
							info.setBirthday(data);
							Log.i(TAG, data);
						} else if ("industry".equals(name)) {
							data = parser.nextText();
							info.setIndustry(Integer.valueOf(data));
							Log.i(TAG, data);
						} else if ("job".equals(name)) {
							data = parser.nextText();
							info.setJob(Integer.valueOf(data));
							Log.i(TAG, data);
						} else if ("degree".equals(name)) {
							data = parser.nextText();
							info.setDegree(Integer.valueOf(data));
							Log.i(TAG, data);
						} else if ("income".equals(name)) {
							data = parser.nextText();
							info.setIncome(Integer.valueOf(data));
							Log.i(TAG, data);
						} else if ("sn".equals(name)) {
							data = parser.nextText();
							info.setSn(data);	
							Log.i(TAG, data);
						}
					} else {
						// errorno is taken only outside a record; inside one this tag is skipped.
						if ("errorno".equals(name)) {
							data = parser.nextText();
							result.setErrorno(Integer.valueOf(data));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// record结束时添加到List集合中
				if ("record".equals(parser.getName())) {
					infos.add(info);
					info = null;
				}
				break;
			default:
				break;
			}
			// 进入下一个元素并触发相应事件
			event = parser.next();
		}
		return infos;
	}
}
