package com.lordavio.linews.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A search word with a count of how often it was searched again.
 */
public class HotWords extends BaseModel {
	private static final long serialVersionUID = 465652055452889465L;

	/** Set by the DAO from the word's hash. */
	@Id
	private String id = null;
	private String word = null;
	/**
	 * Starts at 0 for a word not seen before.
	 */
	private int searchRate = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		// Equal words give equal hashes, so a repeated search maps to the same row.
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getSearchRate() {
		return searchRate;
	}

	public void setSearchRate(int searchRate) {
		this.searchRate = searchRate;
	}

}
