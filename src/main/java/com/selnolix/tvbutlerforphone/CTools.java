/*
 * String, geometry and bit helpers. count counts matches that do not overlap, and the two
 * GetFormatIPList methods use it to split a '|'-delimited device list. Both keep their result in a
 * static array field, so each call replaces the array an earlier caller may still hold. The
 * remaining methods turn a '0'/'1' string into a char, read a zero-terminated byte buffer as a
 * String, and pad a list with nulls up to a position.
 */
package com.selnolix.tvbutlerforphone;

import android.graphics.Rect;
import android.util.Log;

import java.util.List;

public class CTools {
	private static final String TAG = "CTools";
	private static CharSequence[] items = null;
	private static String[] itemstr=null;

	/**
	 * Restarts the search just past each match, so "|a|b|" with "|" gives 3. key must be
	 * non-empty, because with length 0 fromIndex never moves forward.
	 */
	public static int count(String allStr, String key) {
		int count = 0;
		int index = 0;
		int fromIndex = 0;
		int keyLen = key.length();
		while ((index = allStr.indexOf(key, fromIndex)) > -1) {
			count++;
			fromIndex = index + keyLen;
		}
		return count;
	}
	/**
	 * n bars enclose n-1 fields: "|a|b|" has 3 bars and gives {"a","b"}. The first pass cuts
	 * between indexes 0 and 2, then drops up to the first bar so the next pass starts at the
	 * following bar. Text before the first bar is ignored, and with fewer than two bars the result
	 * is {" "}.
	 */
	public static String[] GetFormatIPList1(String ips)
	{
		int sta, end;
		String iptmp = ips;
		int i = 0;
		
		int cnt= count(iptmp, "|");
		Log.d(TAG, "GetFormatIPList: " + cnt);
		if (cnt > 1) {
			itemstr = new String[count(iptmp, "|")-1];

			i = 0;
			cnt = itemstr.length;
			while (cnt-- > 0) {
				sta = iptmp.indexOf("|");
				end = iptmp.indexOf("|", sta + 1);
				if (sta >= 0 && end > sta) {
					itemstr[i++] = iptmp.substring(sta + 1, end);
					Log.d(TAG, "GetFormatIPList: " +itemstr[i-1]);
				}
				iptmp = iptmp.substring(sta + 1);
			}
		} else {
			itemstr = new String[1];
			itemstr[0] = " ";
		}	
		return itemstr;
	}
	public static CharSequence[] GetFormatIPList(String ips) {
		int sta, end;
		String iptmp = ips;
		int i = 0;
		
		int cnt= count(iptmp, "|");
		Log.d(TAG, "GetFormatIPList: " + cnt);
		if (cnt > 1) {
			items = new CharSequence[count(iptmp, "|")-1];

			i = 0;
			// counts the delimited entries seen, including skipped ones
			int j = 0;
			cnt = items.length;
			while (cnt-- > 0) {
				sta = iptmp.indexOf("|");
				end = iptmp.indexOf("|", sta + 1);
				if (sta >= 0 && end > sta) {
					// The test is > 0, so an entry whose only '&' is its first character is kept
					// unchanged by the else branch.
					if (iptmp.substring(sta + 1, end).indexOf("&") > 0) 
					{
						// An entry that has '&' but not exactly seven fields is dropped, and its
						// slot stays null at the end of the array.
						if (iptmp.substring(sta + 1, end).split("&").length == 7) 
						{
							String version = iptmp.substring(sta + 1, end).split("&")[4];
							String ipt = iptmp.substring(sta + 1, end).split("&")[0];
							String devType = iptmp.substring(sta + 1, end).split("&")[5];
							String devModel = iptmp.substring(sta + 1, end).split("&")[6];
							items[i++] = ipt+"@"+version + "#"+devType+"-"+devModel;

						} 
					} else {
						items[i++] = iptmp.substring(sta + 1, end);
					}
					Log.d(TAG, "GetFormatIPList: " +items[j]);
					j++;
				}
				iptmp = iptmp.substring(sta + 1);
			}
		} else {
			items = new CharSequence[1];
			items[0] = "|";
		}
		
		

		return items;

	}

	/**
	 * Rect.contains counts left and top as inside but right and bottom as outside.
	 */
	public static boolean IsInRect(int _x, int _y, Rect rt) {
		Log.v(TAG, "IsInRect: input:x: " + _x + " y:" + _y + " Rect: X0= "
				+ rt.left + " X1= " + rt.right + " Y0= " + rt.top + " Y1= "
				+ rt.bottom + "\n");

		return rt.contains(_x, _y);
	}
	
	/**
	 * Gives only the seconds within the current minute: 125000 ms leaves 5000 after % 60000, which
	 * is 5.
	 */
	public static int formatDuring(long mss) {
		int seconds = (int) (mss %(1000 * 60) / 1000);
		return seconds;
	}
	
	public static int[] BinstrToIntArray(String binStr) {  
        char[] temp=binStr.toCharArray();  
        int[] result=new int[temp.length];  
          
        for(int i=0;i<temp.length;i++) {  
            // Subtracts 48, the code of '0', so '0' becomes 0 and '1' becomes 1; any other
            // character gives some other number.
            result[i]=temp[i]-48;  
        }  
          
        return result;  
    }
	
	public static char BinstrToChar(String binStr) {  
        int[] temp=BinstrToIntArray(binStr);  
        int sum=0;  
          
        for(int i=0; i<temp.length;i++){  
            // The last character has weight 1, so "101" sums to 4+0+1 = 5. Bits above 16 are lost
            // in the char cast.
            sum +=temp[temp.length-1-i]<<i;  
        }    
        return (char)sum;  
    }
	
	/**
	 * Decodes the bytes before the first zero, or the whole array if there is none, with the
	 * platform default charset. A leading zero or an empty array gives "".
	 */
	public static String ByteToString(byte [] byte_){
	    int i=0;
	    for (i=0;i<byte_.length;i++){
	        if(byte_[i]==0){
	        	break;
	        }
	    }
	    String text;
	    if(i==0){
	    	text="";
	    }else{
	        byte [] result_ = new byte [i];
	        System.arraycopy(byte_,0, result_,0, i);
	        text=new String(result_);
	    }
	    return text;
	  }

	/**
	 * Puts item at position of a list kept by list row, filling the slots before it with null.
	 */
	public static <T> void setAt(List<T> list, int position, T item) {
		while (list.size() <= position) {
			list.add(null);
		}
		list.set(position, item);
	}
}
