/*
 * Holds one comment as a plain bean: the text with its submit time, the commenting member's id,
 * name and avatar, and the commented item's id, type and title. Every field starts null and the
 * accessors neither check nor convert values, so readers must handle any field being missing.
 */
package com.lordavio.linews.model;

import java.util.Date;

/**
 * A member's comment on a content item, as the server lists it.
 */
public class Comment extends BaseModel {
	/**
	 * Version id used when a comment is serialized; changing it makes earlier serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 465652055452889463L;

	/**
	 * Id of the commented content item; together with contentType it tells which kind of item the
	 * id belongs to.
	 */
	private String contentId = null;
	private String content = null;
	private String memberId = null;
	private String memberName = null;
	/** Avatar URL of the member. */
	private String memberHeadImg = null;
	/** "1" for an image-text article, anything else for an image gallery. */
	private String contentType = null;
	private String contentTitle = null;
	private Date submitTime = null;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberHeadImg() {
		return memberHeadImg;
	}

	public void setMemberHeadImg(String memberHeadImg) {
		this.memberHeadImg = memberHeadImg;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public Date getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}

}
