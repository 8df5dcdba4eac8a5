/*
 * Builds an outgoing file-operation packet: the header, the short FILEMESSAGECMD, the int
 * operation code, then the UTF-8 string. setData must run first, because it creates the header
 * that format, printf and sizeOf all use. printf decodes a formatted buffer back into text.
 */
package com.selnolix.tvbutlerforphone.protocol;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class FileMessage  extends BaseProtocol
{
  private String optstr;
  private int fileCmd;
  public NetHeader head;
	public FileMessage()
	{	
	}
	public void setData(int cmd, String str)
	{
		try
        {
	        int slen = str.getBytes("utf-8").length;
	        // The payload length is 2 + 4 + the UTF-8 byte count, so "abc" gives 9. The short cast
	        // wraps for strings longer than 32761 bytes.
	        head = new NetHeader((short)(2 + 4 + slen));                              
	        fileCmd = cmd;
	        optstr = str;
        } catch (UnsupportedEncodingException e)
        {
	        e.printStackTrace();
        }
	}
		
	public void format(byte[] buffer)
	{	
		// The buffer must hold at least sizeOf bytes, and zeroing it leaves everything past the
		// string at 0.
		Arrays.fill(buffer, (byte) 0);
		 head.Format(buffer, 0);
		 shortToByte((short)CmdDef.FILEMESSAGECMD, buffer, head.sizeOf());
		 intToByte(fileCmd, buffer, head.sizeOf() + 2);
		 try
         {
			 byte[] arr = optstr.getBytes("UTF-8");
			 System.arraycopy(arr, 0, buffer, head.sizeOf() + 6, arr.length);
         } catch (UnsupportedEncodingException e)
         {
	        e.printStackTrace();
         }
	}

	public String printf(byte[] buffer)
	{
		String hstr = head.printf(buffer);
		short cmd;
		int filecmd;
		
		byte[] t = new byte[3];
		System.arraycopy(buffer, 0, t, 0, 2);
		t[2]=0;
		// Takes the first two buffer bytes as the payload length, then subtracts the 6 bytes of
		// command and operation code to size the string.
		short dlen = byteToShort(t);
		System.arraycopy(buffer, head.sizeOf(), t, 0, 2);
		t[2] = 0;
		cmd = byteToShort(t);
		
		t = new byte[5];
		System.arraycopy(buffer, head.sizeOf() + 2, t, 0, 4);
		t[4] = 0;
		filecmd = byteToInt(t);
		
		byte[] l = new byte[dlen - 6];
		System.arraycopy(buffer, head.sizeOf() + 6, l, 0, dlen - 6);
		String str = new String(l);
		return  hstr + cmd + "," + filecmd + "," + str;
	}
	
	public int sizeOf()
	{
		 try
         {
	        return head.sizeOf() + 2 + 4 + optstr.getBytes("UTF-8").length;
         } catch (UnsupportedEncodingException e)
         {
	        e.printStackTrace();
         }
		 return 0;
	}
}
