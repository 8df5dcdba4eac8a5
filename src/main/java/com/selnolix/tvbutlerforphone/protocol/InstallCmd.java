/*
 * Builds an outgoing install packet: the 4-byte header, a 2-byte command code, a 4-byte install
 * type and the UTF-8 APK URL. It can also print such a packet as a comma-separated string. setData
 * must run before format, printf or sizeOf, because it creates the header.
 */
package com.selnolix.tvbutlerforphone.protocol;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class InstallCmd extends BaseProtocol{

	public NetHeader head = null;
	private String apkUrl;
	private int installType;

	public void setData(String apkUrl,int installType)
	{
		try {
			int url_len = apkUrl.getBytes("utf-8").length;
			// The payload length is the URL's bytes plus 2 for the command and 4 for the type. A
			// 20-byte URL gives 26, so sizeOf returns 30.
			head = new NetHeader((short)(url_len + 2 + 4));
			this.apkUrl = apkUrl;
			this.installType = installType;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void format(byte[] out) {
		Arrays.fill(out, (byte)0);
		head.Format(out, 0);
		shortToByte((short)CmdDef.INSTALLCMD, out, head.sizeOf());
		intToByte(installType, out,head.sizeOf() + 2);
		try {
			byte[] tmp = apkUrl.getBytes("UTF-8");
			System.arraycopy(tmp, 0, out, head.sizeOf() + 2 + 4, tmp.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String printf(byte[] in) {

		String ret;
		ret =  head.printf(in);
		byte[] tmp = new byte[2+1];
		System.arraycopy(in,0,tmp,0,2);
		tmp[2] = 0;
		short data_len = byteToShort(tmp);

		System.arraycopy(in, head.sizeOf(), tmp, 0, 2);
		tmp[2] = 0;
		short data_type = byteToShort(tmp);

		byte[] tmp_installType = new byte[4+1];
		System.arraycopy(in, head.sizeOf() + 2, tmp_installType, 0, 4);
		tmp_installType[4] = 0;
		int installType = byteToInt(tmp_installType);

		// The URL is whatever follows the 6 fixed payload bytes, decoded with the platform default
		// charset.
		byte[] tmp_apkurl = new byte[data_len - 6];
		System.arraycopy(in,  head.sizeOf() + 2 + 4, tmp_apkurl, 0, data_len-6);
		String url = new String(tmp_apkurl);

		return ret + data_type + "," + installType + "," + url;
	}

	@Override
	public int sizeOf() {
		int url_len = 0;
		try {
			url_len = head.sizeOf() + 2 + 4 + apkUrl.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url_len;
	}

}
