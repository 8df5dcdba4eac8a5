/*
 * Builds an outgoing download request: the header, a 2-byte command code, the operation model, the
 * flag and the UTF-8 file URL. It can also print such a packet back as a comma-separated string.
 * setData must run first, because it creates the header that format, printf and sizeOf read.
 */
package com.selnolix.tvbutlerforphone.protocol;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class RequestDownload extends BaseProtocol {

	public NetHeader head = null;
	private int mflag;
	private int optModel;
	private String fileUrl;

	/**
	 * The parameters come in the order model then flag, and format writes them in that same order.
	 */
	public void setData(int optModel,int flag,String fileUrl) {
		try {
			int url_len = fileUrl.getBytes("utf-8").length;
			// The payload length is the URL's bytes plus 2 for the command and 4 each for model
			// and flag. A 30-byte URL gives 40, for a total packet of 44 bytes.
			head = new NetHeader((short) (url_len + 2 + 4 + 4));
			this.optModel = optModel;
			this.mflag = flag;
			this.fileUrl = fileUrl;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void format(byte[] out) {
		// Zeroing first leaves any bytes past the URL as 0 when the buffer is larger than
		// sizeOf().
		Arrays.fill(out, (byte) 0);
		head.Format(out, 0);
		shortToByte((short) CmdDef.RESDOWNLOAD, out, head.sizeOf());
		intToByte(optModel, out, head.sizeOf() + 2);
		intToByte(mflag, out, head.sizeOf() + 2 + 4);
		try {
			byte[] tmp = fileUrl.getBytes("UTF-8");
			System.arraycopy(tmp, 0, out, head.sizeOf() + 2 + 4 + 4, tmp.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String printf(byte[] in) {
		String ret;
		ret = head.printf(in);
		byte[] tmp = new byte[2 + 1];
		System.arraycopy(in, 0, tmp, 0, 2);
		tmp[2] = 0;
		short data_len = byteToShort(tmp);

		System.arraycopy(in, head.sizeOf(), tmp, 0, 2);
		tmp[2] = 0;
		short data_type = byteToShort(tmp);

		byte[] tmp_mflag = new byte[4 + 1];
		System.arraycopy(in, head.sizeOf() + 2, tmp_mflag, 0, 4);
		tmp_mflag[4] = 0;
		int model = byteToInt(tmp_mflag);

		System.arraycopy(in, head.sizeOf() + 2 + 4, tmp_mflag, 0, 4);
		tmp_mflag[4] = 0;
		int flag = byteToInt(tmp_mflag);

		// The URL spans data_len minus the 10 fixed payload bytes and is decoded with the platform
		// default charset.
		byte[] tmp_fileurl = new byte[data_len - 10];
		System.arraycopy(in, head.sizeOf() + 2 + 4 + 4, tmp_fileurl, 0,
				data_len - 10);
		String url = new String(tmp_fileurl);

		return ret + data_type + "," + model + "," + flag + "," + url;
	}

	@Override
	public int sizeOf() {
		int url_len = 0;
		try {
			url_len = head.sizeOf() + 2 + 4 + 4
					+ fileUrl.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url_len;
	}

}
