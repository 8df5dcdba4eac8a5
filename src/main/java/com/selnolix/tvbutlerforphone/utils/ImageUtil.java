/*
 * Loads icons into ImageViews through a local file cache. getImageView shows a drawable chosen by
 * type when the address or picture path is missing; otherwise it reuses a cached file named from
 * the path, or calls getImage to download it. getImage derives the same file name, ensures the
 * folder with isCreatFile, encodes the path with encodeUrl, and writes the bytes to the cache
 * before decoding them. analyzingDescription and isNumeric are separate text helpers.
 */
package com.selnolix.tvbutlerforphone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.selnolix.tvbutlerforphone.MyApplication;
import com.selnolix.tvbutlerforphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class ImageUtil {
	/**
	 * Cache folder shared by every method here, directly under the external storage root, so files
	 * written by getImage are the ones getImageView looks up.
	 */
	public static File dirPath=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"tvbutler_cache_image");
	
	/**
	 * @param type 1为应用商店图标，2为终端图标，3 为其它
	 */
	public static void getImageView(String serverAddr, String pic,ImageView imageView,int type){
		// The literal text "null" counts as missing, as well as a null reference; a type other
		// than 1, 2 or 3 leaves the view's image unchanged.
		if ((serverAddr== null)||(serverAddr.equals("null"))||(pic==null)||(pic.equals("null"))) {
			if (type==1) {
				imageView.setImageResource(R.drawable.apk_cover_image);
			}else if (type==2) {
				imageView.setImageResource(R.drawable.default_show);
			}else if(type==3){
				imageView.setImageResource(R.drawable.login);
			}

		}else {
			// The cache name is the text between the last "/" and the last ".": "icons/app.v2.png"
			// gives "app.v2", which the next step cuts to ".v2". A path with no "." makes end -1,
			// and substring throws here, outside the try.
			int start=pic.lastIndexOf("/");
			int end=pic.lastIndexOf(".");
			String iconName=pic.substring(start+1, end);
			if (iconName.contains(".")) {
				iconName=iconName.substring(iconName.lastIndexOf("."),iconName.length());
			}
			File file=new  File(dirPath,iconName );
			// A zero-length file counts as not cached and is downloaded again.
			if (file.exists()&&file.length()>0) {
				imageView.setImageURI(Uri.fromFile(file));
			}else {
				try {
					// Any failure in getImage, whether network or file, falls back to the same
					// type drawable used for a missing path.
					Bitmap bitmap =getImage(serverAddr, pic);
					imageView.setImageBitmap(bitmap);
				} catch (Exception e) {
					if (type==1) {
						imageView.setImageResource(R.drawable.apk_cover_image);
					}else if (type==2) {
						imageView.setImageResource(R.drawable.default_show);
					}else if(type==3){
						imageView.setImageResource(R.drawable.login);
					}
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @param type 1为应用商店图标，2为终端图标，3 为其它
	 */
	public static ImageView getImageView(String serverAddr, String pic,int type){
		// Same lookup as the overload above, but the view is created from the application context
		// and returned.
		ImageView imageView=new ImageView(MyApplication.getAppContext());
		if ((serverAddr== null)||(serverAddr.equals("null"))||(pic==null)||(pic.equals("null"))) {
			if (type==1) {
				imageView.setImageResource(R.drawable.apk_cover_image);
			}else if (type==2) {
				imageView.setImageResource(R.drawable.default_show);
			}else if(type==3){
				imageView.setImageResource(R.drawable.login);
			}

		}else {
			int start=pic.lastIndexOf("/");
			int end=pic.lastIndexOf(".");
			String iconName=pic.substring(start+1, end);
			if (iconName.contains(".")) {
				iconName=iconName.substring(iconName.lastIndexOf("."),iconName.length());
			}
			File file=new  File(dirPath,iconName );
			if (file.exists()&&file.length()>0) {
				imageView.setImageURI(Uri.fromFile(file));
			}else {
				try {
					Bitmap bitmap =getImage(serverAddr, pic);
					imageView.setImageBitmap(bitmap);
				} catch (Exception e) {
					if (type==1) {
						imageView.setImageResource(R.drawable.apk_cover_image);
					}else if (type==2) {
						imageView.setImageResource(R.drawable.default_show);
					}else if(type==3){
						imageView.setImageResource(R.drawable.login);
					}
					e.printStackTrace();
				}
			}
		}
		return imageView;
	}

	/**
	 * @param pic 图标地址
	 */
	public static Bitmap getImage(String serverAddr,String pic) throws Exception{
		//获取图标名称
		int start=pic.lastIndexOf("/");
		int end=pic.lastIndexOf(".");
		String iconName=pic.substring(start+1, end);
		if (iconName.contains(".")) {
			iconName=iconName.substring(iconName.lastIndexOf("."),iconName.length());
		}
		isCreatFile(dirPath);
		File file = new File(dirPath,iconName);
		// URLUtils joins the server address with the encoded path; only the connect timeout is
		// set.
		String address=URLUtils.getDownImagURL(serverAddr, encodeUrl(pic));
		URL url = new URL(address);
		HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");				
		conn.setConnectTimeout(30000);
		InputStream is=conn.getInputStream();
		byte[] result=URLUtils.getContentBytes(is);
		// 下载完成后才建缓存文件，失败时不留空文件
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(result);
		fos.flush();
		fos.close();
		// Decodes the bytes already in memory rather than the written file; BitmapFactory returns
		// null for data it can't decode.
		Bitmap bitmap=BitmapFactory.decodeByteArray(result, 0, result.length);
		return bitmap;
	}
	/**
	 * Returns true only when the folder already exists as a directory; otherwise it calls mkdir,
	 * which creates just the last level, and returns false whatever mkdir's outcome.
	 */
	public static Boolean isCreatFile (File dirPath){
		Boolean b;
		if(!dirPath.exists()||!dirPath.isDirectory()){
			dirPath.mkdir();
			b=false;
		}else {
			b=true;
		}
		return b;
	}
	
	/**
	 * 将标准的URL格式化为服务器识别的格式
	 */
	public static String encodeUrl(String url ){  
	     String newUri ="";
	     // Because "/" and " " are returned as tokens, each token is a slash, a space or a run of
	     // other characters: "my apps/a b.png" becomes "my%20apps/a%20b.png". The single-character
	     // branches match only when a whole run is that character; longer runs go through
	     // URLEncoder.
	     StringTokenizer st = new StringTokenizer(url, "/ ", true);  
	     while(st.hasMoreTokens()){
	         String tok = st.nextToken();  
	         if(tok.equals("/") ){  
	             newUri +="/";
	         }else if(tok.equals(" ")){  
	             newUri +="%20";
	         }else if(tok.equals("!")){  
	             newUri +="%21";
	         }else if(tok.equals("#")){  
	             newUri +="%23";
	         }else if(tok.equals("$")){  
	             newUri +="%24";
	         }else if(tok.equals("%")){  
	             newUri +="%25";
	         }else if(tok.equals("&")){  
	             newUri +="%26";
	         }else if(tok.equals("(")){  
	             newUri +="%28";
	         }else if(tok.equals(")")){  
	             newUri +="%29";
	         }else if(tok.equals("*")){  
	             newUri +="%2A";
	         }else if(tok.equals("+")){  
	             newUri +="%2B";
	         }else if(tok.equals("+")){  
	             newUri +="%2B";
	         }else if(tok.equals("=")){  
	             newUri +="%3D";
	         }else if(tok.equals("?")){  
	             newUri +="%3F";
	         }else{  
	             try {  
	                 newUri += URLEncoder.encode(tok , "UTF-8");
	             } catch (UnsupportedEncodingException e) {  
	                 e.printStackTrace();  
	           }  
	         }  
	     }  
	     return newUri;  
	  }
	
	/**
	 * 去掉字符串中的所有html标签
	 */
	public static String analyzingDescription(String oldStr){
		// Removes opening tags made of letters and closing tags of two or more letters, joining
		// the trimmed non-blank pieces with no separator.
		String[] strArrs=oldStr.split("\\<[a-z|A-Z]+\\>|\\<\\/[a-z|A-Z]{2,}\\>");
		String str="";
		for (String strArr : strArrs) {
			if (!strArr.trim().equals("")) {
				str+=strArr.trim();
			}
		}
		
		// Remaining "<br/>" forms and one-letter closing tags become CRLF: "<p>Hi</p>" reaches
		// here as "Hi</p>" and leaves as "Hi\r\n".
		str=str.replaceAll("\\<br\\ *\\/\\>|\\<\\/[a-z]+\\>", "\\\r\\\n");
		
		String desStr="";
		// The greedy pattern doesn't cross line breaks, so on each line it drops everything from
		// the first "<" to the last ">"; every kept piece is trimmed and ends with CRLF.
		String[] arrays=str.split("\\<.*\\>");
		for (String arr : arrays) {
			if (!arr.trim().equals("")) {
				if (arr.contains("\r\n")) {
					arr=arr.replaceAll("[\\s*|\t|\r|\n]{3,}", "\r\n");
				}
				desStr+=(arr.trim()+"\r\n");
			}
		}
		return desStr;
	}
	
	/**
	 * Each character must pass Character.isDigit, which also accepts non-ASCII digits; an empty
	 * string returns true.
	 */
	public static boolean isNumeric(String str){
		int i = str.length();
		while(--i >= 0){
			if (!Character.isDigit(str.charAt(i))){
				return false;
			}
		}
		return true;
	}
}
