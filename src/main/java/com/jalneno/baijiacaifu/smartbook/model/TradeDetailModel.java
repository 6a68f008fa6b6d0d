/*
 * Holds one trade line of the list in IntelligentShipanModel2 with all values as strings, and
 * renders its five fields in one readable string.
 */
package com.jalneno.baijiacaifu.smartbook.model;

public class TradeDetailModel {
	
	private String trade_time;//    交易时间
	private String trade_price;//    交易价格
	private String quantity;//    交易数量
	private String business_side;//    交易方向 1买 2卖
	/**
	 * Stored as given and never checked against trade_price times quantity.
	 */
	private String trade_amount;//    交易金额
	
	public String getTrade_time() {
		return trade_time;
	}
	public String getTrade_price() {
		return trade_price;
	}
	public String getQuantity() {
		return quantity;
	}
	public String getBusiness_side() {
		return business_side;
	}
	public String getTrade_amount() {
		return trade_amount;
	}
	
	public void setTrade_time(String trade_time) {
		this.trade_time = trade_time;
	}
	public void setTrade_price(String trade_price) {
		this.trade_price = trade_price;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public void setBusiness_side(String business_side) {
		this.business_side = business_side;
	}
	public void setTrade_amount(String trade_amount) {
		this.trade_amount = trade_amount;
	}
	
	/**
	 * Null fields print as the word null, because string concatenation converts null that way.
	 * Values are wrapped in single quotes without escaping, so a quote inside a value cannot be
	 * told apart from the delimiter.
	 */
	@Override
	public String toString() {
		return "TradeDetailModel{" +
				"trade_time='" + trade_time + '\'' +
				", trade_price='" + trade_price + '\'' +
				", quantity='" + quantity + '\'' +
				", business_side='" + business_side + '\'' +
				", trade_amount='" + trade_amount + '\'' +
				'}';
	}
}
