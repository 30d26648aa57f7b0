package com.lordavio.view.tableview.model;

/**
 * One row of a {@link com.lordavio.view.tableview.widget.UITableView}: an optional icon
 * (0 = none), a title, a subtitle (null shows empty) and whether the row reacts to clicks.
 */
public class BasicItem {
	/**
	 * 0 means no icon; a row gets an ImageView only for a nonzero resource.
	 */
	private int drawable;
	private String title;
	private String subtitle;
	private boolean clickable;

	public BasicItem(String title, String subtitle, boolean clickable) {
		this.title = title;
		this.subtitle = subtitle;
		this.clickable = clickable;
	}

	/**
	 * Rows built with an icon are always clickable.
	 */
	public BasicItem(int drawable, String title, String subtitle) {
		this(title, subtitle, true);
		this.drawable = drawable;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public boolean isClickable() {
		return clickable;
	}
}
