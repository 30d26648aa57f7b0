/*
 * xUtils-mapped entity for table read_info that records that a content item was read: an Integer
 * id key, the content id, and the moment of reading in epoch milliseconds.
 */
package com.lordavio.linews.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "read_info")
public class ReadInfo extends BaseModel {
	private static final long serialVersionUID = 465652055452889457L;

	@Id
	private Integer id = null;
	@Column(column = "content_id")
	private String contentId = null;
	/**
	 * Defaults to the time the object is constructed, so new ReadInfo(contentId) stamps the read
	 * without a setter call.
	 */
	@Column(column = "read_time")
	private Long readTime = System.currentTimeMillis();

	public ReadInfo() {

	}

	public ReadInfo(String contentId) {
		this.contentId = contentId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getReadTime() {
		return readTime;
	}

	public void setReadTime(Long readTime) {
		this.readTime = readTime;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

}
