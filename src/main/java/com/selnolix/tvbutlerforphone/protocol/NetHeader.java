package com.selnolix.tvbutlerforphone.protocol;

/**
 * Four-byte header holding data_len and then data_type, 2 bytes each. Format and ReadIn never
 * touch data_flag.
 */
public class NetHeader extends BaseProtocol {

	public short data_len = 0;
	public short data_type = CmdDef.TVBUTLER;
	public short data_flag = 0;

	/***
	 * 构造函数
	 *
	 * @param len 数据的长度
	 */
	public NetHeader(short len) {
		data_len = len;
		data_type = CmdDef.TVBUTLER;
	}

	public NetHeader(short len, short type) {
		data_len = len;
		data_type = type;
	}

	/***
	 * 封把数据包装成符合协议格式的数据
	 *
	 * @param out 将要生成的数据
	 * @param pos 偏移值
	 */
	public void Format(byte[] out, int pos) {
		// data_len excludes these 4 header bytes. Each packet's sizeOf adds them back.
		shortToByte(data_len, out, pos + 0);
		shortToByte(data_type, out, pos + 2);
	}

	/***
	 * 数据的解析过程
	 *
	 * @param in 来自Tv段的数据
	 * @param pos 偏移值
	 */
	public void ReadIn(byte[] in, int pos) {
		// in must have at least 4 bytes from pos, or arraycopy throws IndexOutOfBoundsException.
		byte[] tmp = new byte[4 + 1];
		System.arraycopy(in, pos + 0, tmp, 0, 2);
		tmp[2] = 0;
		data_len = byteToShort(tmp);

		System.arraycopy(in, pos + 2, tmp, 0, 2);
		tmp[2] = 0;
		data_type = byteToShort(tmp);
	}

	/***
	 * 返回数据的固定长度
	 *
	 * @return integer 表示数据的长度，目前是固定值4
	 */
	@Override
	public int sizeOf() {
		return 4;
	}

	@Override
	public void format(byte[] out) {
	}

	/***
	 * 数据输出函数
	 *
	 * @param in 输出数据
	 *
	 * @return String输出数据的字符串形式
	 */
	@Override
	public String printf(byte[] in) {
		// Yields "len,type," with a trailing comma so subclasses can append their own fields.
		byte[] tmp = new byte[4 + 1];
		System.arraycopy(in, 0, tmp, 0, 2);
		tmp[2] = 0;
		String ret = new String(Short.toString(byteToShort(tmp)) + ",");
		System.arraycopy(in, 2, tmp, 0, 2);
		tmp[2] = 0;
		ret += new String(Short.toString(byteToShort(tmp)) + ",");
		return ret;
	}

}
