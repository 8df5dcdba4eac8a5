/*
 * Holds the header values of the home page XML reply: the command and success flag as text, the
 * server address, and the total and current counts as ints, each set by the parser through its
 * setter.
 */
package com.selnolix.tvbutlerforphone;

/**
 * 类说明：首页XML相应的实体类
 */
public class HomePageData {
	private String cmd;// XML文件中<cmd>标签的值
	private String successful;// XML文件中<successful>标签的值
	private String serveraddr;
	private int total;
	private int current;

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}

	public String getServeraddr() {
		return serveraddr;
	}

	public void setServeraddr(String serveraddr) {
		this.serveraddr = serveraddr;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCurrent(int current) {
		this.current = current;
	}
}
