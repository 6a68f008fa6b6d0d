/*
 * Holds one order record as strings: the requested price and quantity, the filled price and
 * quantity, side, status, time, and the stock's code and name. Side and status stay as the text
 * codes listed beside their fields, so callers compare strings such as "1" rather than numbers.
 * Nothing here rejects a code outside those lists.
 */
package com.jalneno.baijiacaifu.smartbook.model;

/**
 * 
 * 智能仓位model 委托
 *
 */
public class IntelligentModel3 {
	
	private String business_side;//    交易方向  1买  2卖
	private String delegate_price;//    委托价格
	private String delegate_quantity;//    委托数量
	private String delegate_status;//    委托状态  0委托中 1成交 2已撤销 3已拒绝 4无效申报 5撤单未成功  6部分成交 7部成撤销 9错单
	/**
	 * Stored as received; no date format is enforced.
	 */
	private String delegate_time;//    委托日期
	private String stock_code;//    股票代码
	private String stock_name;//    股票名称
	/**
	 * Filled price and quantity are kept apart from the requested ones and are not kept in step
	 * with delegate_status, so a partly filled order can show a traded quantity below
	 * delegate_quantity.
	 */
	private String trade_price;//    成交价格
	private String trade_quantity;//    成交数量
	
	
	public String getBusiness_side() {
		return business_side;
	}
	public String getDelegate_price() {
		return delegate_price;
	}
	public String getDelegate_quantity() {
		return delegate_quantity;
	}
	public String getDelegate_status() {
		return delegate_status;
	}
	public String getDelegate_time() {
		return delegate_time;
	}
	public String getStock_code() {
		return stock_code;
	}
	public String getStock_name() {
		return stock_name;
	}
	public String getTrade_price() {
		return trade_price;
	}
	public String getTrade_quantity() {
		return trade_quantity;
	}
	
	public void setBusiness_side(String business_side) {
		this.business_side = business_side;
	}
	public void setDelegate_price(String delegate_price) {
		this.delegate_price = delegate_price;
	}
	public void setDelegate_quantity(String delegate_quantity) {
		this.delegate_quantity = delegate_quantity;
	}
	public void setDelegate_status(String delegate_status) {
		this.delegate_status = delegate_status;
	}
	public void setDelegate_time(String delegate_time) {
		this.delegate_time = delegate_time;
	}
	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}
	public void setStock_name(String stock_name) {
		this.stock_name = stock_name;
	}
	public void setTrade_price(String trade_price) {
		this.trade_price = trade_price;
	}
	public void setTrade_quantity(String trade_quantity) {
		this.trade_quantity = trade_quantity;
	}
	
	
}
