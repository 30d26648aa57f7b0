package com.lordavio.linews.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * A news channel. Ids are hierarchical: a child's id starts with its parent's id.
 */
public class Channel extends BaseModel {
	private static final long serialVersionUID = 465652055452889462L;

	@Id
	private String id = null;
	private String title = null;
	/** Position among its sibling channels. */
	@Column(column = "sort_no")
	private Integer sortNo = null;

	/**
	 * Needed for creation by reflection, since declaring the two-argument constructor removes the
	 * implicit default one.
	 */
	public Channel() {
	}

	public Channel(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

}
