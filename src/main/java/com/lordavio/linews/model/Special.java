/*
 * Holds one special topic as a plain bean: its id and name, an HTML blurb and a banner image URL,
 * all null until set.
 */
package com.lordavio.linews.model;

/**
 * A special topic grouping articles.
 */
public class Special extends BaseModel {
	private static final long serialVersionUID = 465652055452889469L;

	private String id = null;
	private String name = null;
	/** HTML blurb. */
	private String description = null;
	/** Banner image URL. */
	private String titleImg = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the HTML as stored; callers must render or strip the markup themselves.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

}
