package com.lordavio.linews.model;

import java.util.Date;

/**
 * Filter for an article list request; it is neither stored nor parsed from JSON.
 */
public class ArticleSearchCondition extends BaseModel {
	/**
	 * Keep this value fixed, or instances serialized earlier can no longer be read.
	 */
	private static final long serialVersionUID = 465652055452889461L;

	private String channelId = null;
	/** Null means the first page. */
	private Integer startIndex = null;
	/** Null means no time limit. */
	private Date startTime = null;
	private String regionId = null;
	private String specialId = null;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getSpecialId() {
		return specialId;
	}

	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}

}
