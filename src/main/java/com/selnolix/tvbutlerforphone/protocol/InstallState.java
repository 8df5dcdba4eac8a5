/*
 * Decodes an incoming install-result packet into a result code and an APK name, even though the
 * method is named format. The two getters return those fields afterwards.
 */
package com.selnolix.tvbutlerforphone.protocol;

import java.io.UnsupportedEncodingException;

public class InstallState extends BaseProtocol{

	private int result = 0;
	private String apkName = null;

	public NetHeader head = null;

	public InstallState()
	{
		head = new NetHeader((short) 0);
	}

	@Override
	public void format(byte[] out) {
		head.ReadIn(out, 0);
		// Fields are parsed only when the payload holds at least the command and the result and
		// the buffer holds the whole payload. Otherwise result and apkName keep their earlier
		// values, which start as 0 and null. A data_len of 15 needs 19 bytes and yields a 9-byte
		// name.
		if(head.data_len >= 6 && head.sizeOf() + head.data_len <= out.length)
		{
			byte[] tmp = new byte[4 + 1];
			System.arraycopy(out, head.sizeOf() + 2, tmp, 0, 4);
			tmp[4] = 0;
			result = byteToInt(tmp);
			byte[] tmp1= new byte[head.data_len - 6];
			System.arraycopy(out, head.sizeOf() + 2 + 4 , tmp1, 0, head.data_len - 6);
			try {
				apkName = new String(tmp1,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int sizeOf() {
		return 0;
	}


	public int ProcessingResults()
	{
		return result;
	}

	public String ProcessingName()
	{
		return apkName;
	}

	public String printf()
	{
		return head.data_len + "," + head.data_type + "," + this.result + "," + this.apkName ;
	}

	@Override
	public String printf(byte[] in)
	{
		return null;
	}

}
