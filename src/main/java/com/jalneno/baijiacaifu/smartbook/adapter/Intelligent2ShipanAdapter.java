/*
 * Shows one row per IntelligentShipanModel2 stock with a holding tag, colored profit and profit
 * rate, and an expandable nested trade list. Stock name and code are revealed only for one account
 * type read from shared preferences, and masked otherwise. Expansion state is kept in each model's
 * IS_CLICK flag, toggled by the header click and applied on rebind after notifyDataSetChanged.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentShipanModel2;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;

import java.util.List;

public class Intelligent2ShipanAdapter extends BaseQuickAdapter<IntelligentShipanModel2, BaseViewHolder> {
	private List<IntelligentShipanModel2> models;
	private Context context;
	private SharedPreferences prefs;
	public Intelligent2ShipanAdapter(Context context,int layout,List<IntelligentShipanModel2> datas) {
		super(layout, datas);
		Log.v("TAG", "25=="+datas.size());
		this.models=datas;
		this.context = context;
		prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}
	@Override
	protected void convert(BaseViewHolder viewHolder, final IntelligentShipanModel2 item) {
		// Only ACCOUNT_TYPE "2" in the "data" preferences reveals name and code; any other value,
		// or a missing key read as "", shows masks. The preference is read on every bind, so a
		// changed type shows on the next rebind.
		if("2".equals(prefs.getString("ACCOUNT_TYPE", ""))){
			viewHolder.setText(R.id.tv_1, item.getStock_name());
			viewHolder.setText(R.id.tv_2, item.getStock_code());
			viewHolder.setTypeface(R.id.tv_2, ApplicationClass.DINM);
		}else{
			viewHolder.setText(R.id.tv_1, "******");
			viewHolder.setText(R.id.tv_2, "******");
		}
		
		// The holding tag appears only for is_hold "1"; otherwise it is made invisible while
		// keeping its layout space.
		if(item.getIs_hold().equals("1")){
			viewHolder.setVisible(R.id.tv_3, true);
			viewHolder.setText(R.id.tv_3, "持仓中");
		}else{
			viewHolder.setVisible(R.id.tv_3, false);
		}
		viewHolder.setText(R.id.tv_4, item.getProfit());
		// Commas are removed before parsing, so "2,000" gives 2000 and red text, negatives give
		// green and zero gives grey; an unparsable value throws NumberFormatException.
		float f = Float.parseFloat(item.getProfit().replace(",",""));
		if (f < 0.0){
			viewHolder.setTextColor(R.id.tv_4,Color.parseColor("#57b979"));
		}else if (f > 0.0){
			viewHolder.setTextColor(R.id.tv_4,Color.parseColor("#ff5151"));
		}else{
			viewHolder.setTextColor(R.id.tv_4,Color.parseColor("#333333"));
		}
		viewHolder.setTypeface(R.id.tv_4, ApplicationClass.DINM);
		
		viewHolder.setText(R.id.tv_5, item.getProfit_rate()+"%");
		// The same sign rule colors the rate; the "%" suffix is only on the displayed text.
		float f1 = Float.parseFloat(item.getProfit_rate().replace(",",""));
		if (f1 < 0.0){
			viewHolder.setTextColor(R.id.tv_5,Color.parseColor("#57b979"));
		}else if (f1 > 0.0){
			viewHolder.setTextColor(R.id.tv_5,Color.parseColor("#ff5151"));
		}else{
			viewHolder.setTextColor(R.id.tv_5,Color.parseColor("#333333"));
		}
		viewHolder.setTypeface(R.id.tv_5, ApplicationClass.DINM);
		Log.v("TAG", "52="+item.getList().size());
		// The nested rows use Intelligent2TradeDetailAdapter, which splits each trade time into
		// separate time and date columns.
		viewHolder.setAdapter(R.id.lv, new Intelligent2TradeDetailAdapter(item.getList(), context));
		
		// IS_CLICK true shows lin_bottom with the back icon; false removes it and shows the open
		// icon.
		if(item.IS_CLICK){
			viewHolder.setGone(R.id.lin_bottom, true);
			viewHolder.setImageResource(R.id.pic2, R.mipmap.ico_home_trade_back);
		}else{
			viewHolder.setGone(R.id.lin_bottom, false);
			viewHolder.setImageResource(R.id.pic2, R.mipmap.ico_home_trade_open);
		}	
		// The click flips the captured item's flag and redraws the rows, so the expanded state
		// belongs to the model and survives row recycling.
		viewHolder.setOnClickListener(R.id.lin_top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("TAG", "点击="+item);
				if(item.IS_CLICK){
					item.IS_CLICK = false;
				}else{
					item.IS_CLICK = true;
				}
				notifyDataSetChanged();
			}
		});
	}
	
}
