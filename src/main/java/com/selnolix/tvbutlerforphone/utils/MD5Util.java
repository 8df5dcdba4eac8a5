/*
 * Hashes a string to a 32-character lowercase hex MD5 digest, or null on failure such as an
 * unknown charset.
 */
package com.selnolix.tvbutlerforphone.utils;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * 返回小写十六进制的MD5；charsetName为null时用平台默认编码
	 */
	public static String MD5Encode(String origin, String charsetName) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(charsetName == null ? origin.getBytes()
					: origin.getBytes(charsetName));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so -1 prints as ff; %02x keeps the leading
				// zero, e.g. 0x0a gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
