/*
 * Holds a command reply: command text, success text, an error number and a flag. It also has a
 * public, mutable record list that starts empty rather than null, so callers can add to it
 * directly.
 */
package com.selnolix.tvbutlerforphone;

import java.util.ArrayList;
import java.util.List;

public class LoginXMLData {
	private String cmd;
	private String succesfful;
	private int errorno;
	private boolean flag;
	public List<LoginXMLInfo> record = new ArrayList<LoginXMLInfo>();

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getSuccesfful() {
		return succesfful;
	}

	public void setSuccesfful(String succesfful) {
		this.succesfful = succesfful;
	}

	public int getErrorno() {
		return errorno;
	}

	public void setErrorno(int errorno) {
		this.errorno = errorno;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

}
