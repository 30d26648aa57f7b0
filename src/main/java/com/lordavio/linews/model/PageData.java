package com.lordavio.linews.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list, with the total number of items over all pages.
 */
public class PageData<T> extends BaseModel {
	private static final long serialVersionUID = 465652055452889467L;

	/**
	 * Starts empty, so getData returns null only after setData(null).
	 */
	private List<T> data = new ArrayList<T>();
	/**
	 * Counts items over all pages; loading can stop once the items received reach it.
	 */
	private int totalCount = 0;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
