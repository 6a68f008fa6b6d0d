/*
 * Groups one stock's result: a hold flag, profit, profit rate and the list of trades behind it.
 * The list reference is stored and returned as is, so a change made through either side shows in
 * both.
 */
package com.jalneno.baijiacaifu.smartbook.model;

import java.util.List;

public class IntelligentShipanModel2 {
	private String is_hold;
	private String profit_rate;
	//成交记录
	private List<TradeDetailModel> list;
	//收益
	private String profit;
	private String stock_code;
	private String stock_name;
	/**
	 * Public and without accessors, it starts false and can only be changed by writing the field
	 * directly, marking whether the row's detail is expanded.
	 */
	public boolean IS_CLICK = false;// 自定义用来标示，弹出详细信息
	
	public String getIs_hold() {
		return is_hold;
	}
	public String getProfit_rate() {
		return profit_rate;
	}
	public List<TradeDetailModel> getList() {
		return list;
	}
	public String getProfit() {
		return profit;
	}
	public String getStock_code() {
		return stock_code;
	}
	public String getStock_name() {
		return stock_name;
	}
	
	public void setIs_hold(String is_hold) {
		this.is_hold = is_hold;
	}
	public void setProfit_rate(String profit_rate) {
		this.profit_rate = profit_rate;
	}
	public void setList(List<TradeDetailModel> list) {
		this.list = list;
	}
	public void setProfit(String profit) {
		this.profit = profit;
	}
	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}
	public void setStock_name(String stock_name) {
		this.stock_name = stock_name;
	}
	
}
