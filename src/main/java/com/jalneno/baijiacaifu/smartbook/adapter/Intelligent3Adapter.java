/*
 * Binds IntelligentModel3 order records to rows: the stock name, delegate time and price, trade
 * price, delegated and traded quantities, side and status. The name is masked unless the stored
 * account type is "2". Side and status together pick the colors of tv_7 and tv_8, while status
 * alone picks tv_8's text.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentModel3;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;

import java.util.List;

public class Intelligent3Adapter extends BaseQuickAdapter<IntelligentModel3, BaseViewHolder> {
	private List<IntelligentModel3> models;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	public Intelligent3Adapter(Context context,int layout,List<IntelligentModel3> datas) {
		super(layout, datas);
		Log.v("TAG", "25=="+datas.size());
		this.models=datas;
		inflater = LayoutInflater.from(context);
		prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}
	@Override
	protected void convert(BaseViewHolder viewHolder, IntelligentModel3 item) {
		// ACCOUNT_TYPE is read from the "data" preferences on every bind; only "2" shows the real
		// name, and any other value or a missing key shows "******".
		if("2".equals(prefs.getString("ACCOUNT_TYPE", ""))){
			viewHolder.setText(R.id.tv_1, item.getStock_name());
		}else{
			viewHolder.setText(R.id.tv_1, "******");
		}
		
		viewHolder.setText(R.id.tv_2, item.getDelegate_time());
		viewHolder.setTypeface(R.id.tv_2, ApplicationClass.DINM);
		viewHolder.setText(R.id.tv_3, item.getDelegate_price());
		viewHolder.setTypeface(R.id.tv_3, ApplicationClass.DINM);
		viewHolder.setText(R.id.tv_4, item.getTrade_price());
		viewHolder.setTypeface(R.id.tv_4, ApplicationClass.DINM);
		viewHolder.setText(R.id.tv_5, item.getDelegate_quantity());
		viewHolder.setTypeface(R.id.tv_5, ApplicationClass.DINM);
		viewHolder.setText(R.id.tv_6, item.getTrade_quantity());
		viewHolder.setTypeface(R.id.tv_6, ApplicationClass.DINM);
		// Side "0" is shown as buy (买入); every other value is shown as sell (卖出).
		if(item.getBusiness_side().equals("0")){
			viewHolder.setText(R.id.tv_7, "买入");
			// Only status "1" gets the side color, red for a buy and green for a sell; every other
			// status turns both fields grey (#adadad). For example, a sell with status "2" shows
			// 卖出 in grey.
			if(item.getDelegate_status().equals("1")){
				viewHolder.setTextColor(R.id.tv_7,Color.parseColor("#ff5151"));
				viewHolder.setTextColor(R.id.tv_8,Color.parseColor("#ff5151"));
			}else{
				viewHolder.setTextColor(R.id.tv_7,Color.parseColor("#adadad"));
				viewHolder.setTextColor(R.id.tv_8,Color.parseColor("#adadad"));
			}		
		}else{
			viewHolder.setText(R.id.tv_7, "卖出");
			if(item.getDelegate_status().equals("1")){
				viewHolder.setTextColor(R.id.tv_7,Color.parseColor("#57b979"));
				viewHolder.setTextColor(R.id.tv_8,Color.parseColor("#57b979"));
			}else{
				viewHolder.setTextColor(R.id.tv_7,Color.parseColor("#adadad"));
				viewHolder.setTextColor(R.id.tv_8,Color.parseColor("#adadad"));
			}
		}
		// Status text: "0" is 已成交 (filled), "1" is 未成交 (not filled), "2" is 部分成交 (partly filled)
		// and "3" is 已撤单 (cancelled); any other code sets no text here.
		if(item.getDelegate_status().equals("0")){
			viewHolder.setText(R.id.tv_8, "已成交");
		}else if(item.getDelegate_status().equals("1")){
			viewHolder.setText(R.id.tv_8, "未成交");
		}else if(item.getDelegate_status().equals("2")){
			viewHolder.setText(R.id.tv_8, "部分成交");
		}else if(item.getDelegate_status().equals("3")){
			viewHolder.setText(R.id.tv_8, "已撤单");
		}
	}

}
