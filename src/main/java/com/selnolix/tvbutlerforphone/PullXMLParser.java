/*
 * Parses an app-list XML stream into ApkInfo objects held in this instance's result, and treats
 * <record> and <appinfo> blocks the same way. Header tags set fields on result, and each record's
 * child tags fill the current ApkInfo. <cutpic> and <devicelist> collect into temporary objects
 * that are attached to that ApkInfo at their end tags. At a record's end tag, the ApkInfo is added
 * only if no stored entry has the same appid. Because result is created once per instance and then
 * reused, a second parse on the same instance appends to the same list it returns.
 */
package com.selnolix.tvbutlerforphone;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 类说明：解析应用列表xml
 */
public class PullXMLParser {
	private static final String TAG = "PullXMLParser";
	/**
	 * Created at the first <result> tag and kept afterwards; parse returns its infos list.
	 */
	public ApkData result = null;

	/**
	 * 解析输入流 得到ApkInfo集合
	 */
	public List<ApkInfo> parse(InputStream is) throws Exception {
		ApkInfo info = null;
		ApkInfo.Devicelist device = null;
		List<String> cutpic = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("result".equals(name)) {
					if (result == null)
						result = new ApkData();
				}
				if (result != null) {
					String data;
					if ("cmd".equals(name)) {
						data = parser.nextText();
						result.setCmd(data);
					} else if ("successful".equals(name)) {
						data = parser.nextText();
						result.setSuccess(data);
					} else if ("serveraddr".equals(name)) {
						data = parser.nextText();
						result.setServeraddr(data);
					} else if ("total".equals(name)) {
						data = parser.nextText();
						result.setTotal(Integer.valueOf(data));
					} else if ("current".equals(name)) {
						data = parser.nextText();
						result.setCurrent(Integer.valueOf(data));
					} else if ("record".equals(name) || "appinfo".equals(name)){
						info = new ApkInfo();
					} else if ("appid".equals(name)) {
						data = parser.nextText();
						info.setAppid(Integer.valueOf(data));
					} else if ("appname".equals(name)) {
						data = parser.nextText();
						info.setAppname(data);
					} else if ("point".equals(name)) {
						data = parser.nextText();
						info.setPoint(Double.valueOf(data));
					} else if ("count".equals(name)) {
						data = parser.nextText();
						info.setCount(Integer.valueOf(data));
					} else if ("version".equals(name)) {
						data = parser.nextText();
						info.setVersion(data);
					} else if ("package".equals(name)) {
						data = parser.nextText();
						info.setPackages(data);
					} else if ("titlepic".equals(name)) {
						data = parser.nextText();
						info.setTitlepic(data);
					} else if ("cutpic".equals(name)) {
						// The text of each following <pic> tag goes into this list until </cutpic>
						// appends all of it to the current ApkInfo.
						cutpic = new ArrayList<String>();
					} else if ("pic".equals(name)) {
						data = parser.nextText();
						cutpic.add(data);
					} else if ("description".equals(name)) {
						data = parser.nextText();
						info.setDescription(data);
					} else if ("downloadurl".equals(name)) {
						data = parser.nextText();
						info.setDownloadrul(data);
					} else if ("filesize".equals(name)) {
						data = parser.nextText();
						info.setFilesize(Integer.valueOf(data));
					} else if ("md5value".equals(name)) {
						data = parser.nextText();
						info.setMd5value(data);
					} else if ("author".equals(name)) {
						data = parser.nextText();
						info.setAuthor(data);
					} else if ("price".equals(name)) {
						data = parser.nextText();
						info.setPrice(Double.valueOf(data));
					} else if ("devicelist".equals(name)) {
						// Devicelist is an inner class, so each device object is bound to the
						// current ApkInfo. The <id> and <name> tags below fill it until
						// </devicelist> adds it to that ApkInfo.
						device = info.new Devicelist();
					} else if ("id".equals(name)) {
						data = parser.nextText();
						device.setId(Double.valueOf(data));
					} else if ("name".equals(name)) {
						data = parser.nextText();
						device.setName(data);
					} else if ("type".equals(name)) {
						data = parser.nextText();
						info.setType(Integer.valueOf(data));
					} else if ("downcount".equals(name)) {
						data = parser.nextText();
						info.setDowncount(Integer.valueOf(data));
					} else if ("orderid".equals(name)) {
						data = parser.nextText();
						info.setOrderid(Integer.valueOf(data));
					} else if ("create_date".equals(name)) {
						data = parser.nextText();
						info.setCreate_date(data);
					} else if ("update_date".equals(name)) {
						data = parser.nextText();
						info.setUpdate_date(data);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// record或appinfo结束时添加到List集合中，相同appid的只添加一次
				if ("record".equals(parser.getName()) || "appinfo".equals(parser.getName())) {
					boolean flag = false;
					// Scans the stored entries one by one. For example, with appids 3 and 7
					// already stored, a new record with appid 7 sets flag and is discarded, so the
					// first occurrence wins.
					for (int i = 0; i < result.infos.size(); i++) {
						ApkInfo infotemp = result.infos.get(i);
						if (infotemp.getAppid() == info.getAppid()) {
							flag = true;
						}
					}
					if(flag == true) {
						info = null;
						// This break leaves the switch and skips the cutpic and devicelist checks,
						// which cannot match a record or appinfo end tag anyway.
						break;
					}
					result.infos.add(info);
					info = null;
				}
				if ("cutpic".equals(parser.getName())) {
					info.getCutpic().addAll(cutpic);
					cutpic = null;
				}
				if ("devicelist".equals(parser.getName())) {
					info.getDevicelist().add(device);
					device = null;
				}
				break;
			default:
				break;
			}
			// 进入下一个元素并触发相应事件
			event = parser.next();
		}
		return result.infos;
	}
}
