/*
 * Reads a result packet: after the header, two bytes are skipped and the rest of the payload
 * becomes the UTF-8 result string. The result stays empty if the length check fails.
 */
package com.selnolix.tvbutlerforphone.protocol;

import java.io.UnsupportedEncodingException;

public class FileOptResult extends BaseProtocol
{
	public NetHeader head; 
	private String result; 

	public FileOptResult()
	{
		result = "";
		head = new NetHeader((short) 0);
	}

	public void format(byte[] buffer)
	{
		head.ReadIn(buffer, 0);
		if(head.data_len != 0 && head.data_len >= 2
				&& head.sizeOf() + head.data_len <= buffer.length)
		{
			byte[] t = new byte[head.data_len - 2];
			System.arraycopy(buffer, head.sizeOf() + 2, t, 0, head.data_len - 2);
			try
            {
	            result = new String(t, "utf-8");
            } catch (UnsupportedEncodingException e)
            {
	            e.printStackTrace();
            }
		}
	}
	
	public String getResults()
	{
		return result;
	}

	public int sizeOf()
	{
		return 0;
	}
	
	/**
	 * Summarises data_len, data_type and the parsed result, and reflects a packet only after
	 * format has run.
	 */
	public String printf()
	{
		String str = head.data_len + "," + head.data_type + "," + result;
		return str;
	}

	@Override
    public String printf(byte[] buffer)
    {
	    return null;
    }
}
