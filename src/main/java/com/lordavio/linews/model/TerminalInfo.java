/*
 * Collects device and app facts in one bean whose id is fixed at "1" and has no setter, so every
 * stored copy shares that key. Screen size, SDK number, model, OS release, IMSI and app version
 * are filled through setters, while clientOs stays "android" since it has no setter. sdkNo and
 * appVersionCode have setters but no getters, so outside the class they appear only through
 * toString.
 */
package com.lordavio.linews.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Facts about this device and app, stored as the single row "1".
 */
public class TerminalInfo extends BaseModel {
	private static final long serialVersionUID = 465652055452889471L;

	@Id
	private String id = "1";
	private int screenWidth = 0;
	private int screenHeight = 0;
	private String sdkNo = null;
	/** Device model. */
	private String model = null;
	/** OS release. */
	private String version = null;
	private String imsi = null;
	/** App version name. */
	private String appVersion = null;
	private int appVersionCode = 0;
	private String clientOs = "android";

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setSdkNo(String sdkNo) {
		this.sdkNo = sdkNo;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getClientOs() {
		return clientOs;
	}

	/**
	 * Builds a one-line summary of every field, with the screen as width x height and the version
	 * code in brackets, e.g. screen=1080x1920 and appVersion=2.0 (20).
	 */
	@Override
	public String toString() {
		return "TerminalInfo[id=" + id + ", screen=" + screenWidth + "x" + screenHeight + ", sdkNo=" + sdkNo
				+ ", model=" + model + ", version=" + version + ", imsi=" + imsi + ", appVersion=" + appVersion
				+ " (" + appVersionCode + "), clientOs=" + clientOs + "]";
	}

}
