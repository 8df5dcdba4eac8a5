/*
 * Builds a file-list request holding the header, a 2-byte command code and an optional UTF-8 path,
 * and prints such a packet back as a comma-separated string.
 */
package com.selnolix.tvbutlerforphone.protocol;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class RequestFileList extends BaseProtocol {

	public NetHeader head = null;
	private String filePath = null;

	/**
	 * The header length comes from pathLen, not from the path given later to SetData. The caller
	 * must pass that path's UTF-8 byte count so the header agrees with sizeOf. A 12-byte path
	 * needs pathLen 12, which gives length 14 and 18 bytes in all.
	 */
	public RequestFileList(int pathLen) {
		head = new NetHeader((short) (pathLen + 2));
	}

	/**
	 * A null path is ignored, and any earlier path is kept.
	 */
	public void SetData(String path) {
		if (path != null) {
			filePath = path;
		}
	}

	@Override
	public void format(byte[] out) {
		Arrays.fill(out, (byte) 0);
		head.Format(out, 0);
		shortToByte((short) CmdDef.REQFILELIST, out, head.sizeOf());
		if (filePath != null) {
			try {
				byte[] filename = filePath.getBytes("utf-8");
				System.arraycopy(filename, 0, out, head.sizeOf() + 2,
						filename.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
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
		short flag = byteToShort(tmp);

		// Everything after the command, data_len minus 2 bytes, is decoded as UTF-8.
		byte[] tmp_item = new byte[data_len - 2];
		System.arraycopy(in, head.sizeOf() + 2, tmp_item, 0, data_len - 2);
		String item = null;
		try {
			item = new String(tmp_item, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret + flag + "," + item;
	}

	@Override
	public int sizeOf() {
		int url_len = 0;
		try {
			if (filePath != null)
				url_len = head.sizeOf() + 2
						+ filePath.getBytes("UTF-8").length;
			else
				url_len = head.sizeOf() + 2;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url_len;
	}
}
