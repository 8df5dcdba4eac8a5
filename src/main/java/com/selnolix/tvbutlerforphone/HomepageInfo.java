/*
 * Bean for one homepage record: a name, a picture string and three integer ids. PullHomePageParser
 * fills one per record element, setting each field from the text of the child element of the same
 * name.
 */
package com.selnolix.tvbutlerforphone;

public class HomepageInfo {
	private String billname;
	private String pic;
	private int appid;//应用编号
	private int platformid;//平台编号
	private int seat;//数据位置
	public String getBillname() {
		return billname;
	}
	public void setBillname(String billname) {
		this.billname = billname;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public int getPlatformid() {
		return platformid;
	}
	public void setPlatformid(int platformid) {
		this.platformid = platformid;
	}
	public int getSeat() {
		return seat;
	}
	public void setSeat(int seat) {
		this.seat = seat;
	}
	
	
	
}
