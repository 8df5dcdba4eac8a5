/*
 * Base for the packet classes. Each subclass fills or parses a byte buffer in format, reports its
 * size and renders a debug string, using the static helpers here to write and read 4-byte and
 * 2-byte integers. Byte order follows the static endian flag, which the constructor refreshes
 * through GetPlatformEndian. Because the flag is static, it applies to every subclass, including
 * calls made before any instance exists.
 */
package com.selnolix.tvbutlerforphone.protocol;

public abstract class BaseProtocol
{
    //class type
    public static final short TV_TYPE = 100;
    public static final short PC_TYPE = 200;
    public static final short MB_TYPE = 300;    
    public static final short OT_TYPE = 300;
    public static boolean tag = true;
    
    private static boolean endian = false;
    /**
     * Packs the bytes 01 00 00 00 most significant first into 0x01000000, which never equals 0x1,
     * so endian always ends false.
     */
    private void GetPlatformEndian()
    {
    	endian = false;
    	byte[] tmp=new byte[4];
    	tmp[0]=(byte) 0x1;
    	tmp[1]=(byte) 0x0;
    	tmp[2]=(byte) 0x0;
    	tmp[3]=(byte) 0x0;
    	int res=0;
    	for(int i=0;i<4;i++)
    	{
    		 res<<=8;
    	     int temp=tmp[i]&0xff;
    	     res|=temp;
    	}
    	if(res==0x1)
    	{
    		endian = true;
    	}
    	return ;
    }
    
    
    public BaseProtocol()
    {
        packetType = 0;
        devType = MB_TYPE;
        GetPlatformEndian();
    }
    public short packetType;
    public short devType;
    
	// 格式化
	public abstract void format(byte[] buffer);
	// 获取大小
	public abstract int sizeOf();
	// 输出内容字符串
	public abstract String printf(byte[] buffer);
	// 输出int   	
	public static void intToByte(int i, byte[] bt, int pos)
	{
	   
		// With endian false, the most significant byte comes first: 0x12345678 becomes 12 34 56 78
		// at pos to pos+3.
		if(!endian)
		{
			bt[pos + 3] = (byte) (0xff & i); 
			bt[pos + 2] = (byte) ((0xff00 & i) >> 8);
			bt[pos + 1] = (byte) ((0xff0000 & i) >> 16);
			bt[pos + 0] = (byte) ((0xff000000 & i) >> 24);
		}
		else
		{
			bt[pos + 0] = (byte) (0xff & i);
			bt[pos + 1] = (byte) ((0xff00 & i) >> 8);
			bt[pos + 2] = (byte) ((0xff0000 & i) >> 16);
			bt[pos + 3] = (byte) ((0xff000000 & i) >> 24);
		}
	}
	
	/**
	 * Reads b[0] to b[3] with no offset, so callers first copy the field into a scratch array. The
	 * masks stop sign extension.
	 */
	public static int byteToInt(byte[] b)
	{
		int s0;
		int s1;
		int s2;
		int s3;
		if(!endian)
		{
		  s0 = b[3] & 0xff;// 最低位
		  s1 = b[2] & 0xff;
		  s2 = b[1] & 0xff;
		  s3 = b[0] & 0xff;// 最高位
		}
		else
		{
			  s0 = b[0] & 0xff;// 最低位
			  s1 = b[1] & 0xff;
			  s2 = b[2] & 0xff;
			  s3 = b[3] & 0xff;// 最高位
		}
		  s3 <<= 24;  
		  s2 <<= 16;  
		  s1 <<= 8;
		  return s0 | s1 | s2 | s3;
	}
	
	public static void shortToByte(short s, byte[] bt, int pos)
	{
		 // Follows the same order rule as intToByte: with endian false, the high byte goes to pos.
		 if(endian)
		 {
			bt[pos + 1] = (byte) ((0xff00 & s) >> 8);
			bt[pos + 0] = (byte) ((0xff & s) >> 0);
		 }
		 else
		 {
			bt[pos + 0] = (byte) ((0xff00 & s) >> 8);
			bt[pos + 1] = (byte) ((0xff & s) >> 0);
		 }
	}
	
	public static  short byteToShort(byte[] b)
	{
	  short s0; 
	  short s1; 
	  if(endian)
	  {
		s0=(short)(b[0] & 0xff);// 最低位
		s1=(short)(b[1] & 0xff);
	  }
	  else
	  {
	  	s0=(short)(b[1] & 0xff);// 最低位
		s1=(short)(b[0] & 0xff);
	  }
	  s1 <<= 8;
	  return (short)(s0 | s1);
	 }
}
