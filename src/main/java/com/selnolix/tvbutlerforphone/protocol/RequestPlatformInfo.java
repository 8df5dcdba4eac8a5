/*
 * Sends only the 4-byte header, with payload length 0. The platform-info command goes in the
 * header's type field instead of a separate command field.
 */
package com.selnolix.tvbutlerforphone.protocol;

public class RequestPlatformInfo extends BaseProtocol {

	public NetHeader head = new NetHeader((short) (0), (short) CmdDef.REQPLATFORMINFO);

	@Override
	public void format(byte[] out) {
		head.Format(out, 0);
	}

	@Override
	public String printf(byte[] in) {
		return head.printf(in);
	}

	@Override
	public int sizeOf() {
		return head.sizeOf();
	}

}
