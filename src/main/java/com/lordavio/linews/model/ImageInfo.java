package com.lordavio.linews.model;

/**
 * One picture of an article.
 */
public class ImageInfo extends BaseModel {
	private static final long serialVersionUID = 465652055452889466L;

	/** Image URL, ending in the file extension. */
	private String image = null;
	private String description = null;
	/** 0-based position in the article. */
	private int sortNo = 0;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSortNo() {
		return sortNo;
	}

	/**
	 * For example, the third picture of an article has 2.
	 */
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

}
