/*
 * Builds a 6-byte request made of the header, with payload length 2, followed only by its command
 * code. printf reads the header values and that command back.
 */
package com.selnolix.tvbutlerforphone.protocol;

public class RequestPass extends BaseProtocol {

	public NetHeader head = new NetHeader((short) (2));

	@Override
	public void format(byte[] out) {
		head.Format(out, 0);
		shortToByte((short) CmdDef.REQKONKAPASS, out, head.sizeOf());
	}

	@Override
	public String printf(byte[] in) {
		String ret = head.printf(in);
		byte[] tmp = new byte[2 + 1];
		System.arraycopy(in, head.sizeOf(), tmp, 0, 2);
		tmp[2] = 0;
		short cmd = byteToShort(tmp);
		ret += cmd;
		return ret;
	}

	@Override
	public int sizeOf() {
		return head.sizeOf() + 2;
	}

}
