package com.selnolix.tvbutlerforphone.protocol;

/**
 * Device information (RESDEVINFO): FileOptResult's layout, the UTF-8 text after the command
 * holding name&memory&apknum, e.g. "TV&2097152 kB&12".
 */
public class ResponseDeviceInfo extends FileOptResult {

	public DevInfo info = new DevInfo();

	public class DevInfo {
		/**
		 * Empty until format runs, so every getter returns null before that.
		 */
		private String[] fields = new String[0];

		public String getTvName() {
			return field(0);
		}

		public String getTvMemery() {
			return field(1);
		}

		public String getTvApkNum() {
			return field(2);
		}

		private String field(int i) {
			return i < fields.length ? fields[i] : null;
		}
	}

	@Override
	public void format(byte[] buffer) {
		super.format(buffer);
		// Missing fields read as null. An '&' inside the name shifts the later fields.
		info.fields = getResults().split("&");
	}

}
