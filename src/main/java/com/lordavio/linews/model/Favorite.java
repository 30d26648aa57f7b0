/*
 * Holds one favorite as a row of the table "favorite": a copy of the item's list fields (ids,
 * title, summary, image, type, author, source, release date) plus two bookkeeping fields. issyn
 * starts at "0" and addTime at the creation instant, so a new favorite counts as unsynchronized
 * and time-stamped without any setter call. Both can still be overwritten through their setters,
 * as when rows are loaded back.
 */
package com.lordavio.linews.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * A content item the user marked as favorite. Kept in the table "favorite" and sent to the server
 * until it is synchronized.
 */
@Table(name = "favorite")
public class Favorite extends BaseModel {
	private static final long serialVersionUID = 465652055452889464L;

	@Id
	private Integer id = null;
	private String channelId = null;
	/**
	 * Id of the favored item; read together with contentType, since the same id alone does not say
	 * whether an article or a gallery is meant.
	 */
	private String contentId = null;
	private String title = null;
	private String description = null;
	private String titleImg = null;
	/** "1" for an image-text article, anything else for an image gallery. */
	private String contentType = null;
	private String author = null;
	private String origin = null;
	private String originUrl = null;
	private Date releaseDate = null;
	/** "0" until the favorite is synchronized with the server, then "1". */
	private String issyn = "0";
	/** Millis of the moment the object was created. */
	private Long addTime = System.currentTimeMillis();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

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

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getIssyn() {
		return issyn;
	}

	/**
	 * Accepts any string; only "0" and "1" carry the meaning given on the field.
	 */
	public void setIssyn(String issyn) {
		this.issyn = issyn;
	}

	public Long getAddTime() {
		return addTime;
	}

	/**
	 * Overwrites the creation stamp; null is accepted because the field is a boxed Long, so
	 * readers of getAddTime must allow for it.
	 */
	public void setAddTime(Long addTime) {
		this.addTime = addTime;
	}

}
