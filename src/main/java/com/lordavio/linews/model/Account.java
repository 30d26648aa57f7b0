package com.lordavio.linews.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A member account, parsed from the server and kept in the local account table. The account of a
 * user who is not logged in has the login id "anonym".
 */
public class Account extends BaseModel {
	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 465652055452889460L;

	/** Server-assigned key of the local row. */
	@Id
	private String id = null;
	public String loginId = null;
	/** MD5 hex of the password, as the server returns it. */
	public String passwd = null;
	public String name = null;
	public String email = null;
	public String mobilephone = null;
	/** Avatar URL. */
	public String headImg = null;
	private String gender = null;

	public Account() {
	}

	/**
	 * A new account for a user who is not logged in.
	 */
	public static Account anonym() {
		Account account = new Account();
		// Only the login id is set; id and every other field stay null.
		account.loginId = "anonym";
		return account;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

}
