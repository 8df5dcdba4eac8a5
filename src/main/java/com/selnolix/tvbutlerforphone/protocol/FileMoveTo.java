/*
 * Builds the MOVETO packet: a header with a 10-byte payload, the short command, then flag and
 * result as ints at header+2 and header+6. setData must run before format, sizeOf or printf, all
 * of which read head. printf decodes the three fields back.
 */
package com.selnolix.tvbutlerforphone.protocol;

import java.util.Arrays;

public class FileMoveTo  extends BaseProtocol
{	
	private int iFlag;
	private int iResult;
	public NetHeader head;
	
	public void setData(int flag, int result)
	{
		head = new NetHeader((short)(2 + 4 + 4));                              
        iFlag = flag;
        iResult = result;
	}
	
	@Override
	public void format(byte[] buffer)
	{			
		Arrays.fill(buffer, (byte) 0);
		 head.Format(buffer, 0);
		 shortToByte((short)CmdDef.MOVETO, buffer, head.sizeOf());
		 intToByte(iFlag, buffer, head.sizeOf() + 2);
		 intToByte(iResult, buffer, head.sizeOf() + 6);	
	}

	@Override
	public int sizeOf()
	{
		return head.sizeOf() + 2 + 4 + 4;
	}

	@Override
	public String printf(byte[] buffer)
	{
		String hstr = head.printf(buffer);
		short cmd;
		int flag;
		int res;
		
		byte[] t = new byte[3];
		System.arraycopy(buffer, head.sizeOf(), t, 0, 2);
		t[2] = 0;
		cmd = byteToShort(t);
		
		t = new byte[5];
		System.arraycopy(buffer, head.sizeOf() + 2, t, 0, 4);
		t[4] = 0;
		flag = byteToInt(t);
		
		// Reuses the 5-byte scratch array, of which byteToInt reads only the first four bytes.
		System.arraycopy(buffer, head.sizeOf() + 6, t, 0, 4);
		t[4] = 0;
		res = byteToInt(t);
		return hstr + cmd + "," + flag +"," + res;
	}

}
