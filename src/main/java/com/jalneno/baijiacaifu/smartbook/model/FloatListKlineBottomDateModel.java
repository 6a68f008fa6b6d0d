package com.jalneno.baijiacaifu.smartbook.model;

/**
 * One bottom date label of a chart and whether it is drawn.
 */
public class FloatListKlineBottomDateModel {
	private String mDate;
	private boolean draw;

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public boolean isDraw() {
		return draw;
	}

	public void setDraw(boolean draw) {
		this.draw = draw;
	}
}
