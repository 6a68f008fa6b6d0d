package com.jalneno.baijiacaifu.smartbook.model;

/**
 * One strategy package of the setup wheel, filled by Gson; the wheel shows toString().
 */
public class Strategylist {
	private String strategy_id;
	private String strategy_name;

	public String getStrategy_id() {
		return strategy_id;
	}

	public String getStrategy_name() {
		return strategy_name;
	}

	@Override
	public String toString() {
		return strategy_name;
	}
}
