/*
 * Holds one strategy entry's id, name and creation time as strings, plus a selection flag that
 * starts false and changes only through setIs_choose.
 */
package com.jalneno.baijiacaifu.smartbook.model;

public class CreateTimeModel {
	private String strategy_id;
	private String strategy_name;
	private String create_time;
	/**
	 * No other setter touches this flag, so a new instance always reads as not chosen.
	 */
	private boolean is_choose = false;

	public String getCreate_time() {
		return create_time;
	}

	public String getStrategy_id() {
		return strategy_id;
	}

	public String getStrategy_name() {
		return strategy_name;
	}

	public boolean isIs_choose() {
		return is_choose;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setIs_choose(boolean is_choose) {
		this.is_choose = is_choose;
	}

	public void setStrategy_id(String strategy_id) {
		this.strategy_id = strategy_id;
	}

	public void setStrategy_name(String strategy_name) {
		this.strategy_name = strategy_name;
	}
}
