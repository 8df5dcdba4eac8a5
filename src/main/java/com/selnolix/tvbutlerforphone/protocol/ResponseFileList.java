/*
 * Decodes one part of a TV file list reply. format reads the header, checks that the payload is at
 * least 10 bytes and fits in the buffer, and takes the two 4-byte ints after the command. It then
 * hands the remaining UTF-8 text to parserData, which turns each folder or file element into a
 * FileItem appended to fileList.
 */
package com.selnolix.tvbutlerforphone.protocol;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a file list reply: the header, a 2-byte command, a 4-byte isAll (1 while more parts
 * follow, 0 for the last), a 4-byte dirType (0 the storage roots, 1 a folder), then UTF-8 XML
 * <list><folder><name/><path/></folder><file><name/><path/></file></list>.
 */
public class ResponseFileList extends BaseProtocol
{
	public NetHeader head;
	public int isAll;
	public int dirType;
	/**
	 * Entries are appended, so the parts of one list accumulate; the caller clears it.
	 */
	public List<FileItem> fileList;

	public class FileItem
	{
		private String type;
		private String name;
		private String path;

		public String getType()
		{
			return type;
		}

		public String getName()
		{
			return name;
		}

		public String getPath()
		{
			return path;
		}
	}

	public ResponseFileList()
	{
		fileList = new ArrayList<FileItem>();
		head = new NetHeader((short) 0);
	}

	public void format(byte[] buffer)
	{
		head.ReadIn(buffer, 0);
		// A short or truncated buffer is ignored, leaving isAll, dirType and fileList as they
		// were.
		if(head.data_len >= 10 && head.sizeOf() + head.data_len <= buffer.length)
		{
			byte[] t = new byte[5];
			System.arraycopy(buffer, head.sizeOf() + 2, t, 0, 4);
			isAll = byteToInt(t);
			System.arraycopy(buffer, head.sizeOf() + 6, t, 0, 4);
			dirType = byteToInt(t);

			// The XML is what is left after the 10 bytes of command and ints; for example,
			// data_len 50 leaves 40 bytes of XML.
			byte[] t1 = new byte[head.data_len - 10];
			System.arraycopy(buffer, head.sizeOf() + 10, t1, 0, head.data_len - 10);
			try
			{
				parserData(new String(t1, "utf-8"));
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void parserData(String data)
	{
		XmlPullParser parser = Xml.newPullParser();
		FileItem item = null;
		try
		{
			parser.setInput(new StringReader(data));
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				String name = parser.getName();
				if(event == XmlPullParser.START_TAG)
				{
					// An item starts at each folder or file tag, and name and path are read only
					// inside one.
					if("folder".equals(name) || "file".equals(name))
					{
						item = new FileItem();
						item.type = name;
					}
					else if(item != null && "name".equals(name))
					{
						item.name = parser.nextText();
					}
					else if(item != null && "path".equals(name))
					{
						item.path = parser.nextText();
					}
				}
				else if(event == XmlPullParser.END_TAG && item != null
						&& ("folder".equals(name) || "file".equals(name)))
				{
					// The item joins the list only at its closing tag, so a part cut off mid-item
					// adds nothing for that item.
					fileList.add(item);
					item = null;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e)
		{
			// On an XML or read error the stack trace is printed, and items added before the error
			// stay in fileList.
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public int sizeOf()
	{
		return 0;
	}

	@Override
	public String printf(byte[] buffer)
	{
		return null;
	}
}
