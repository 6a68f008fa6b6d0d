/*
 * Binds IntelligentModel2 trade records to rows: a masked name, then trade time, price, quantity,
 * a buy/sell label and amount. The numeric fields use the DINM typeface, and side and amount are
 * colored by business side.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentModel2;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;

import java.util.List;

public class Intelligent2Adapter extends BaseQuickAdapter<IntelligentModel2, BaseViewHolder> {
	private List<IntelligentModel2> models;
	public Intelligent2Adapter(Context context,int layout,List<IntelligentModel2> datas) {
		super(layout, datas);
		Log.v("TAG", "25=="+datas.size());
		this.models=datas;
	}
	@Override
	protected void convert(BaseViewHolder viewHolder, IntelligentModel2 item) {
		Log.v("TAG", "33=="+item.getSymbol());
		// tv_1 always shows the fixed mask "******"; the symbol goes only to the log line above.
		viewHolder.setText(R.id.tv_1, "******");
		viewHolder.setText(R.id.tv_2, item.getTradeTime());
		viewHolder.setTypeface(R.id.tv_2, ApplicationClass.DINM);
		viewHolder.setText(R.id.tv_3, item.getPresentPrice());
		viewHolder.setTypeface(R.id.tv_3, ApplicationClass.DINM);
		viewHolder.setText(R.id.tv_4, item.getQuantity());
		viewHolder.setTypeface(R.id.tv_4, ApplicationClass.DINM);
		// Side "0" is labeled buy (买入); every other value, null included, is labeled sell (卖出).
		viewHolder.setText(R.id.tv_5, "0".equals(item.getBusinessSide())?"买入":"卖出");
		viewHolder.setText(R.id.tv_6, item.getTradeAmount());
		viewHolder.setTypeface(R.id.tv_6, ApplicationClass.DINM);
		// Color uses a separate test: "1" is green and anything else is red, so "0" buys are red
		// and an unrecognized side appears as a red sell.
		if("1".equals(item.getBusinessSide())){
			viewHolder.setTextColor(R.id.tv_5,Color.parseColor("#57b979"));
			viewHolder.setTextColor(R.id.tv_6,Color.parseColor("#57b979"));
		}else{
			viewHolder.setTextColor(R.id.tv_5,Color.parseColor("#ff5151"));
			viewHolder.setTextColor(R.id.tv_6,Color.parseColor("#ff5151"));
		}
		
	}
	
}
