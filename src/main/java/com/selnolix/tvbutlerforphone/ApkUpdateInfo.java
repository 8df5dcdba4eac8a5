/*
 * Holds one <app> entry from the TV's post.xml: package name, version name and version code, all
 * kept as the strings read from the XML.
 */
package com.selnolix.tvbutlerforphone;

/**
 * 类说明：电视post.xml中<app>对应的实体类
 */
public class ApkUpdateInfo {
	private String pkgname;
	private String version;
	private String versioncode;

	public String getPkgname() {
		return pkgname;
	}

	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}
}
