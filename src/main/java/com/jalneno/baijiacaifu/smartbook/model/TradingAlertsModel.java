package com.jalneno.baijiacaifu.smartbook.model;

/**
 * One new trade of the trading-alerts dialog, filled by Gson from the JSON keys.
 */
public class TradingAlertsModel {
	private String stock_name;
	private String business_side;
	private String stock_code;
	private String trade_time;
	private String trade_detail_time;

	public String getStock_name() {
		return stock_name;
	}

	public String getBusiness_side() {
		return business_side;
	}

	public String getStock_code() {
		return stock_code;
	}

	public String getTrade_time() {
		return trade_time;
	}

	public String getTrade_detail_time() {
		return trade_detail_time;
	}
}
