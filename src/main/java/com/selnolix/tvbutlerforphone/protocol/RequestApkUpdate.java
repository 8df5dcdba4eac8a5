/*
 * Builds a fixed 10-byte request: the header with payload length 6, a 2-byte command code and the
 * 4-byte value passed to setKey. That value stays 0 if setKey is never called.
 */
package com.selnolix.tvbutlerforphone.protocol;

public class RequestApkUpdate extends BaseProtocol {

	public NetHeader head = new NetHeader((short) (2 + 4));
	private int apktype;

	public void setKey(int apktype) {
		this.apktype = apktype;
	}

	@Override
	public void format(byte[] out) {
		head.Format(out, 0);
		shortToByte((short) CmdDef.REQAPKUPDATE, out, head.sizeOf());
		intToByte(this.apktype, out, head.sizeOf() + 2);
	}

	@Override
	public String printf(byte[] in) {
		String ret = head.printf(in);
		// The array is five bytes so the same scratch array can hold the 2-byte command and then
		// the 4-byte key.
		byte[] tmp = new byte[2 + 1 + 2];
		System.arraycopy(in, head.sizeOf(), tmp, 0, 2);
		tmp[2] = 0;
		short cmd = byteToShort(tmp);
		System.arraycopy(in, head.sizeOf() + 2, tmp, 0, 4);
		tmp[4] = 0;
		int key = byteToInt(tmp);
		ret = ret + (cmd + "," + key);
		return ret;
	}

	@Override
	public int sizeOf() {
		return head.sizeOf() + 2 + 4;
	}

}
