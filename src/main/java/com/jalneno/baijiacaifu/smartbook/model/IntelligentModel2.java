/*
 * Holds one executed trade record as plain strings: direction, price, quantity, amount, time, and
 * the security's code and name. No value is checked or derived, so TradeAmount is stored as given
 * rather than computed from price times quantity. Every getter returns null until its setter is
 * called.
 */
package com.jalneno.baijiacaifu.smartbook.model;

/**
 * 
 * 智能仓位model 成交
 *
 */
public class IntelligentModel2 {
	/**
	 * Kept as raw text; this class defines no direction values and checks none.
	 */
	private String BusinessSide;//买卖方向                   
	private String PresentPrice;//成交价格                   
	private String Quantity;//成交数量                       
	private String SecurityID;//证券代码                     
	private String Symbol;//证券名称                    
	private String TradeAmount;//成交金额                     
	private String TradeTime;//成交时间  
	
	public String getBusinessSide() {
		return BusinessSide;
	}
	public String getPresentPrice() {
		return PresentPrice;
	}
	public String getQuantity() {
		return Quantity;
	}
	public String getSecurityID() {
		return SecurityID;
	}
	public String getSymbol() {
		return Symbol;
	}
	public String getTradeAmount() {
		return TradeAmount;
	}
	public String getTradeTime() {
		return TradeTime;
	}
	public void setBusinessSide(String businessSide) {
		BusinessSide = businessSide;
	}
	public void setPresentPrice(String presentPrice) {
		PresentPrice = presentPrice;
	}
	public void setQuantity( String quantity) {
		Quantity = quantity;
	}
	public void setSecurityID(String securityID) {
		SecurityID = securityID;
	}
	public void setSymbol(String symbol) {
		Symbol = symbol;
	}
	public void setTradeAmount(String tradeAmount) {
		TradeAmount = tradeAmount;
	}
	public void setTradeTime(String tradeTime) {
		TradeTime = tradeTime;
	}
	
}
