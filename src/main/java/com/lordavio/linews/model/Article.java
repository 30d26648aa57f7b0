package com.lordavio.linews.model;

import java.util.Date;
import java.util.List;

/**
 * A news article or image gallery, as the server sends it.
 */
public class Article extends BaseModel {
	/**
	 * Keep this value fixed, or instances serialized earlier can no longer be read.
	 */
	private static final long serialVersionUID = 465652055452889472L;

	private String id = null;
	private String title = null;
	/** "1" for an image-text article, anything else for an image gallery. */
	private String type = null;
	private String channelId = null;
	private String author = null;
	/** Summary text. */
	private String description = null;
	/** Name of the source. */
	private String origin = null;
	private String originUrl = null;
	private Date releaseDate = null;
	/** List image URL. */
	private String titleImg = null;
	/** Local path of the downloaded title image; not sent by the server. */
	private String localTitleImg = null;
	/** Image URL for the top news header. */
	private String topImage = null;
	/** Non-empty when the article opens a special topic. */
	private String specialId = null;
	private String specialName = null;
	/** HTML body. */
	private String content = null;
	/**
	 * Null when the server omits it; getCommentCountStr shows that as "0".
	 */
	private Integer commentCount = null;
	private Integer imageCount = null;
	private List<ImageInfo> imagesInfos = null;
	/** Client-only: whether the user marked it as favorite. */
	private boolean favorite = false;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getLocalTitleImg() {
		return localTitleImg;
	}

	public void setLocalTitleImg(String localTitleImg) {
		this.localTitleImg = localTitleImg;
	}

	public String getTopImage() {
		return topImage;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public String getSpecialId() {
		return specialId;
	}

	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}

	public String getSpecialName() {
		return specialName;
	}

	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * The comment count as text, for the badge.
	 */
	public String getCommentCountStr() {
		// For example, null gives "0" and 12 gives "12".
		return commentCount == null ? "0" : commentCount.toString();
	}

	public Integer getImageCount() {
		return imageCount;
	}

	public void setImageCount(Integer imageCount) {
		this.imageCount = imageCount;
	}

	public List<ImageInfo> getImagesInfos() {
		return imagesInfos;
	}

	public void setImagesInfos(List<ImageInfo> imagesInfos) {
		this.imagesInfos = imagesInfos;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

}
