/*
 * Holds one current position row with every value, including prices, quantities and rates, kept as
 * a String. The class does no parsing, rounding or checking, so callers must convert the text to
 * numbers themselves. They must also handle null, since every field stays null until its setter
 * runs.
 */
package com.jalneno.baijiacaifu.smartbook.model;

/**
 * 
 * 智能仓位model，当前持仓matchposition
 *
 */
public class IntelligentModel {
	private String Cost;//持仓成本
	private String MarketValue;//持仓资产
	private String PresentPrice;//最新价
	private String Profit;//持仓盈亏
	private String ProfitRate;//盈亏率                       
	/**
	 * Stored exactly as given; nothing here adds or strips a market prefix.
	 */
	private String SecurityID;//证券代码，没有市场编号的                       
	/**
	 * Sellable and total quantities are separate fields, and nothing here keeps SellableQty at or
	 * below TotalQty.
	 */
	private String SellableQty;//可卖数量                       
	private String Symbol;//证券名称                         
	private String TotalQty;//证券数量、持仓数量 
	
	public String getCost() {
		return Cost;
	}
	public String getMarketValue() {
		return MarketValue;
	}
	public String getPresentPrice() {
		return PresentPrice;
	}
	public String getProfit() {
		return Profit;
	}
	public String getProfitRate() {
		return ProfitRate;
	}
	public String getSecurityID() {
		return SecurityID;
	}
	public String getSellableQty() {
		return SellableQty;
	}
	public String getSymbol() {
		return Symbol;
	}
	public String getTotalQty() {
		return TotalQty;
	}
	public void setCost(String cost) {
		Cost = cost;
	}
	public void setMarketValue(String marketValue) {
		MarketValue = marketValue;
	}
	public void setPresentPrice(String presentPrice) {
		PresentPrice = presentPrice;
	}
	public void setProfit(String profit) {
		Profit = profit;
	}
	public void setProfitRate(String profitRate) {
		ProfitRate = profitRate;
	}
	public void setSecurityID(String securityID) {
		SecurityID = securityID;
	}
	public void setSellableQty(String sellableQty) {
		SellableQty = sellableQty;
	}
	public void setSymbol(String symbol) {
		Symbol = symbol;
	}
	public void setTotalQty(String totalQty) {
		TotalQty = totalQty;
	}
	
	
	
}
