/*
 * Parses a topic-list XML stream into SpecialInfo objects, one per <record>, and stores the cmd,
 * successful and serveraddr header values in the static result. A record is created at its start
 * tag, filled by the child tags that follow, and appended to the returned list at its end tag.
 */
package com.selnolix.tvbutlerforphone;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 类说明：解析专题xml
 */
public class PullSpecialXMLParser {
	private static final String TAG = "PullSpecialXMLParser";
	/**
	 * This object is shared across calls and readers, and a new one replaces it at each <result>
	 * start tag.
	 */
	public static SpecialData result = null;

	/**
	 * 解析输入流 得到SpecialInfo集合
	 */
	public static List<SpecialInfo> parse(InputStream is) throws Exception {
		List<SpecialInfo> infos = null;
		SpecialInfo info = null;

		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// The list is created at START_DOCUMENT, the first event, so a document without
				// records returns an empty list.
				infos = new ArrayList<SpecialInfo>();
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("result".equals(name)) {
					result = new SpecialData();
				}
				// Until the first <result> tag of the first call, result is null and every tag is
				// ignored.
				if (result != null) {
					String data;
					if ("cmd".equals(name)) {
						data = parser.nextText();
						result.setCmd(data);
					} else if ("successful".equals(name)) {
						data = parser.nextText();
						result.setSuccessful(data);
					} else if ("serveraddr".equals(name)) {
						data = parser.nextText();
						result.setServeraddr(data);
					} else if ("record".equals(name)) {
						info = new SpecialInfo();
					} else if ("specialid".equals(name)) {
						data = parser.nextText();
						info.setSpecialid(data);
					} else if ("specialname".equals(name)) {
						data = parser.nextText();
						info.setSpecialname(data);
					} else if ("description".equals(name)) {
						data = parser.nextText();
						info.setDescription(data);
					} else if ("titlepic".equals(name)) {
						data = parser.nextText();
						info.setTitlepic(data);
					} else if ("pic".equals(name)) {
						// pic的内容被跳过
						data = parser.nextText();
					} else if ("update_date".equals(name)) {
						data = parser.nextText();
						info.setUpdate_date(data);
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
