/*
 * Holds a version string and an APK URL behind plain accessors. Nothing here parses or checks
 * either value.
 */
package com.mivirel.data;

public class UpdateData {
	private String version;
	private String apkurl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
