/*
 * xUtils-mapped entity for table content_feach_time that pairs a channel id, used as the primary
 * key, with a date stored in last_record_time.
 */
package com.lordavio.linews.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "content_feach_time")
public class ContentFeachTime extends BaseModel {
	private static final long serialVersionUID = 465652055452889559L;

	@Id
	private String id = null;
	@Column(column = "last_record_time")
	private Date lastRecordTime = null;

	public ContentFeachTime() {
	}

	public ContentFeachTime(String channelId, Date lastRecordTime) {
		this.id = channelId;
		this.lastRecordTime = lastRecordTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getLastRecordTime() {
		return lastRecordTime;
	}

	public void setLastRecordTime(Date lastRecordTime) {
		this.lastRecordTime = lastRecordTime;
	}

}
