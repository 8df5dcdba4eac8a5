/*
 * Parses a received download packet. format reads the header through NetHeader, skips two bytes
 * and takes the next four as the download flag. It then hands the remaining UTF-8 text to
 * parserData as XML. parserData turns each closing folder or file element into a map in fileList,
 * holding the current loadpath under absolute_path, the savepath under relative_path, and the
 * element name under type. sizeOf returns 0, and the buffer-taking printf returns null.
 */
package com.selnolix.tvbutlerforphone.protocol;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileDownload extends BaseProtocol
{
	public NetHeader head; 
	public List<HashMap<String, Object>> fileList;
	private int flag;

	public FileDownload()
	{
		flag = 0;
		// fileList is never cleared, so each further format call appends to the earlier entries.
		fileList = new ArrayList<HashMap<String, Object>>();
		head = new NetHeader((short) 0);
	}

	public void format(byte[] buffer)
	{
		head.ReadIn(buffer, 0);
		// Needs at least 6 payload bytes, covering the 2 skipped and the flag's 4, with the whole
		// payload inside the buffer; otherwise flag and fileList keep their previous contents.
		if(head.data_len != 0 && head.data_len >= 6
				&& head.sizeOf() + head.data_len <= buffer.length)
		{
			byte[] t = new byte[5];
			
			int len = 4;
			System.arraycopy(buffer, head.sizeOf() + 2, t, 0, len);
			t[4] = 0;
			flag = byteToInt(t);
			
			// The XML is what remains after those 6 bytes: a data_len of 106 gives 100 bytes
			// starting at header size + 6.
			byte[] t1 = new byte[head.data_len - 6];
			System.arraycopy(buffer, head.sizeOf() + 6, t1, 0, head.data_len - 6);
			try
            {
				String data = new String(t1, "utf-8");
				Log.e("FileDownload", data);
	            parserData(data);
            } catch (UnsupportedEncodingException e)
            {
	            e.printStackTrace();
            }
		}
	}
	
	public int getDownLoadFlag()
	{
		return flag;
	}

	public int sizeOf()
	{
		return 0;
	}
	
	public void parserData( String data)
	{
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			parser.setInput(new StringReader(data));
			int event = parser.getEventType();
			// These hold the latest path text seen and are not reset per element. An entry
			// therefore takes whatever paths came before its closing tag, even paths from an
			// earlier element.
			String loadpath = null;
			String savepath = null;
			
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch ( event )
	            {
	                case XmlPullParser.START_DOCUMENT:
	                	
			            break;
	                	
	                case XmlPullParser.START_TAG:
	                {
	                	if("list".equals(parser.getName()))
	                	{
	                		
	                	}
	                	else if("folder".equals(parser.getName()))
	                	{
	                		
	                	}
	                	else if("loadpath".equals(parser.getName()))
	                	{
	                		loadpath = parser.nextText();
	                	}
	                	else if("savepath".equals(parser.getName()))
	                	{
	                		savepath = parser.nextText();
	                	}
	                	else if("file".equals(parser.getName()))
	                	{
	                		
	                	}
	                	else if("loadfilepath".equals(parser.getName()))
	                	{
	                		loadpath = parser.nextText();
	                	}
	                	else if("savefilepath".equals(parser.getName()))
	                	{
	                		savepath = parser.nextText();
	                	}			 
	                }
	                break;
	                
	                case XmlPullParser.END_TAG:
	                	// Entries are built on closing tags, so the path children must come before
	                	// the closing folder or file tag.
	                	if("folder".equals(parser.getName()))
                	{
	                    HashMap<String, Object> map = new HashMap<String, Object>();
	        			map.put("absolute_path", loadpath);
	        			map.put("relative_path", savepath);
	        				
	        			map.put("type", "folder");
	        			fileList.add(map);
                	}
	                else if("file".equals(parser.getName()))
                	{
	                    HashMap<String, Object> map = new HashMap<String, Object>();
	        			map.put("absolute_path", loadpath);
	        			map.put("relative_path", savepath);
	        			
	        			map.put("type", "file");
	        			fileList.add(map);
                	}
	                break;
	            }
				event = parser.next();
			}
		} catch (XmlPullParserException e)
        {
	        // A parse error ends the loop, but entries already added stay in fileList.
	        e.printStackTrace();
        }
		catch (IOException e)
        {
	        e.printStackTrace();
        }
	}

	@Override
    public String printf(byte[] buffer)
    {
	    return null;
    }
}
