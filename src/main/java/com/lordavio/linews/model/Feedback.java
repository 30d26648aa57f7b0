/*
 * Serializable holder for one feedback entry: the message content, a contact, and details of the
 * sending client such as IP, operating system and its version, device model, screen resolution and
 * app version. Unlike the sibling models it carries no table or column annotations. Every field
 * starts null and is read and written only through its own getter and setter pair.
 */
package com.lordavio.linews.model;

public class Feedback extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String content = null;
	private String submitIp = null;
	private String contact = null;
	private String clientOs = null;
	private String osVersion = null;
	private String mobilephoneModel = null;
	private String resolution = null;
	private String clientVersion = null;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubmitIp() {
		return submitIp;
	}

	public void setSubmitIp(String submitIp) {
		this.submitIp = submitIp;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getClientOs() {
		return clientOs;
	}

	public void setClientOs(String clientOs) {
		this.clientOs = clientOs;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getMobilephoneModel() {
		return mobilephoneModel;
	}

	public void setMobilephoneModel(String mobilephoneModel) {
		this.mobilephoneModel = mobilephoneModel;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

}
