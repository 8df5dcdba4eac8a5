/*
 * Holds the header values of a topic-list response, which PullSpecialXMLParser sets when it
 * reaches the <cmd>, <successful> and <serveraddr> tags. specialInfos starts as an empty mutable
 * list and is public for direct access.
 */
package com.selnolix.tvbutlerforphone;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：专题XML相应的实体类
 */
public class SpecialData {
	private String cmd;// XML文件中<cmd>标签的值
	private String successful;// XML文件中<successful>标签的值
	private String serveraddr;
	public List<SpecialInfo> specialInfos = new ArrayList<SpecialInfo>();

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getSuccessful() {
		return successful;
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

}
