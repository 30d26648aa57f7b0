package com.lordavio.linews.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A region. Ids are hierarchical; an id of 9 or more characters is a leaf.
 */
public class Region extends BaseModel {
	private static final long serialVersionUID = 465652055452889468L;

	@Id
	private String id = null;
	private String name = null;
	private String shortName = null;
	private String description = null;
	/** HTML. */
	private String detailContent = null;
	/**
	 * Latitude and longitude are null when no position is known.
	 */
	private Double latitude = null;
	private Double longitude = null;

	/**
	 * A new placeholder region "全部" (all regions) with the id "-1", which sorts before the real
	 * ones.
	 */
	public static Region getInvalidRegion() {
		// A fresh object on every call, so a caller may change it without affecting others;
		// description, detailContent and coordinates stay null.
		Region region = new Region();
		region.id = "-1";
		region.name = "全部";
		region.shortName = "全部";
		return region;
	}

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

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetailContent() {
		return detailContent;
	}

	public void setDetailContent(String detailContent) {
		this.detailContent = detailContent;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

}
