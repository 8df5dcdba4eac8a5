package com.selnolix.tvbutlerforphone;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：应用列表XML相应的实体类
 */
public class ApkData {
	/**
	 * Strings such as cmd and success stay null until their setter runs, so a reply without the
	 * tag leaves them null.
	 */
	private String cmd;// XML文件中<cmd>标签的值
	private String success;// XML文件中<successful>标签的值
	private String serveraddr;
	/**
	 * The counts stay 0 until set, so a reply without these tags reads as 0.
	 */
	private int total;
	private int current;
	/**
	 * Public and initialised here, so it is never null; PullXMLParser appends every record to it.
	 */
	public List<ApkInfo> infos = new ArrayList<ApkInfo>();

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getServeraddr() {
		return serveraddr;
	}

	public void setServeraddr(String serveraddr) {
		this.serveraddr = serveraddr;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}
}
