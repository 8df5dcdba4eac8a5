/*
 * Holds one app record from the app list XML, filled one tag at a time through its setters by the
 * parser. The two list fields, cutpic and devicelist, start as empty lists, so they are never
 * null. Their getters hand back those same list objects, so a caller fills them by adding to the
 * returned list rather than through a setter. Ratings and prices are doubles, ids, counts and
 * sizes are ints, and dates stay as the text read from the XML.
 */
package com.selnolix.tvbutlerforphone;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：应用列表XML中<record>或<appinfo>对应的实体类
 */
public class ApkInfo {
	private int appid;
	private String appname;
	private double point;
	private int count;
	private String version;
	private String packages;
	private String titlepic;
	/**
	 * Initialised here and filled from <cutpic>; callers cast it to ArrayList.
	 */
	private ArrayList<String> cutpic = new ArrayList<String>();
	private String description;
	private String downloadrul;
	private int filesize;
	private String md5value;
	private String author;
	private double price;
	/**
	 * Starts empty; entries are added to the list that getDevicelist returns.
	 */
	private List<Devicelist> devicelist = new ArrayList<Devicelist>();
	private int type;
	private int downcount;
	private int orderid;
	private String create_date;
	private String update_date;

	/**
	 * 类说明：<devicelist>中的设备
	 */
	public class Devicelist {
		/**
		 * Held as a double, so an id of 3 is kept as 3.0.
		 */
		private double id;
		private String name;

		public void setId(double id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public double getPoint() {
		return point;
	}

	public void setPoint(double point) {
		this.point = point;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPackages() {
		return packages;
	}

	public void setPackages(String packages) {
		this.packages = packages;
	}

	public String getTitlepic() {
		return titlepic;
	}

	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}

	/**
	 * Returns the field itself, not a copy, so additions made by the caller land in this record.
	 */
	public List<String> getCutpic() {
		return cutpic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadrul() {
		return downloadrul;
	}

	public void setDownloadrul(String downloadrul) {
		this.downloadrul = downloadrul;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public void setMd5value(String md5value) {
		this.md5value = md5value;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Returns the live list; a device appended to it is kept by this record.
	 */
	public List<Devicelist> getDevicelist() {
		return devicelist;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDowncount(int downcount) {
		this.downcount = downcount;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}
}
