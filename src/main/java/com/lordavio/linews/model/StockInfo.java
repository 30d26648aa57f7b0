/*
 * Holds one stock index quote as a plain bean; the three numbers default to 0, so an unset quote
 * reads as flat rather than missing.
 */
package com.lordavio.linews.model;

/**
 * A stock index quote.
 */
public class StockInfo extends BaseModel {
	private static final long serialVersionUID = 465652055452889470L;

	private String stockName = null;
	private float currentPoint = 0;
	private float currentPrice = 0;
	/** Change in percent; above 0 is a rise. */
	private float rate = 0;

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public float getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(float currentPoint) {
		this.currentPoint = currentPoint;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}

	/**
	 * A value of 1.5 means a 1.5 percent rise and -0.8 a 0.8 percent fall; exactly 0 counts as no
	 * rise.
	 */
	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

}
