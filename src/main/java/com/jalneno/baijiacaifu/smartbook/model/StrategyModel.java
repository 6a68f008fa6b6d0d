/*
 * Holds one strategy's summary: owner id, name, annualized yield and success rate as strings, the
 * yield curve as an org.json JSONObject, and a boolean flag that defaults to false. The curve
 * object is kept by reference, so edits to it after setLine_data show through getLine_data.
 */
package com.jalneno.baijiacaifu.smartbook.model;

import org.json.JSONObject;

public class StrategyModel {
	
	private String user_id;
	private String name;
	private String annualized_yield; //年化收益率
	private String successful_rate; //成功率
	private JSONObject line_data; //年化收益率曲线数据
	/**
	 * Starts false; only setHave_anum changes it.
	 */
	private boolean have_anum ;
	
	
	public String getUser_id() {
		return user_id;
	}
	public String getName() {
		return name;
	}
	public String getAnnualized_yield() {
		return annualized_yield;
	}
	public String getSuccessful_rate() {
		return successful_rate;
	}
	public JSONObject getLine_data() {
		return line_data;
	}
	public boolean isHave_anum() {
		return have_anum;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setAnnualized_yield(String annualized_yield) {
		this.annualized_yield = annualized_yield;
	}
	public void setSuccessful_rate(String successful_rate) {
		this.successful_rate = successful_rate;
	}
	public void setLine_data(JSONObject line_data) {
		this.line_data = line_data;
	}
	public void setHave_anum(boolean have_anum) {
		this.have_anum = have_anum;
	}

}
