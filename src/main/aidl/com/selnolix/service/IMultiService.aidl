package com.selnolix.service;

// The companion MultiScreenService, bound by action com.selnolix.multiservice.
interface IMultiService {
	boolean isDevConnect();
	void sendCtrCmd(in byte[] data);
	String getConnSvrIP();
	String getConnSvrName();
	void closeDevConnect();
	String getListenDevice();
	void openDevConnect(String ip, String name);
}
