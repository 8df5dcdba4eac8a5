/*
 * Builds the store server's request URLs by appending a path and query to the base address, read
 * from resources on every call. String query values pass through encode; int values are appended
 * as they are.
 */
package com.selnolix.tvbutlerforphone.utils;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 应用商店服务器的地址；服务器基地址来自字符串资源server_address
 */
public class URLUtils {

	private static String server() {
		// Needs the application context to exist, which MyApplication.getAppContext supplies.
		return MyApplication.getAppContext().getString(R.string.server_address);
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty parameter, e.g. "&sn="; a space becomes "+" and
			// non-ASCII text is percent-encoded from UTF-8.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * @param type 1推荐，2热门
	 */
	public static String getAppURLParam(int type, int page, int pageSize, String sn) {
		// E.g. getAppURLParam(1, 2, 20, "SN 1") gives server +
		// "/app/list?type=1&page=2&pagesize=20&sn=SN+1".
		return server() + "/app/list?type=" + type + "&page=" + page + "&pagesize=" + pageSize
				+ "&sn=" + encode(sn);
	}

	public static String getHomePageURL() {
		return server() + "/home/list";
	}

	public static String getSpecialTopicURL() {
		return server() + "/special/list";
	}

	public static String getSpecialTopicListURL(int specialid) {
		return server() + "/special/apps?specialid=" + specialid;
	}

	public static String getFavoriteInfoURL(int page, int pageSize, String passid) {
		return server() + "/favorite/list?page=" + page + "&pagesize=" + pageSize + "&passid="
				+ encode(passid);
	}

	public static String saveFavoriteInfoURL(int appid, String passid) {
		return server() + "/favorite/save?appid=" + appid + "&passid=" + encode(passid);
	}

	public static String cancleUserCollected(int appid, int passid) {
		// Both ids are ints, so nothing needs encoding here.
		return server() + "/favorite/cancel?appid=" + appid + "&passid=" + passid;
	}

	public static String pushAppURL(int appid, int passid) {
		return server() + "/app/push?appid=" + appid + "&passid=" + passid;
	}

	public static String getAppIDURL(int appid) {
		return server() + "/app/info?appid=" + appid;
	}

	public static String getLoginURL(String passname, String passPassword, String sign) {
		return server() + "/pass/login?passname=" + encode(passname) + "&passPassword="
				+ encode(passPassword) + "&sign=" + encode(sign);
	}

	/**
	 * @param pic 已编码的图片相对路径
	 */
	public static String getDownImagURL(String serverAddr, String pic) {
		return serverAddr + "/" + pic;
	}

	/**
	 * Reads to end of stream in 4096-byte chunks; the stream is left open for the caller to close,
	 * as HttpUtil does.
	 */
	public static byte[] getContentBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
