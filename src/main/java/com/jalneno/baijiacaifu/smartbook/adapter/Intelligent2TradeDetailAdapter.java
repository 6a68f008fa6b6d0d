/*
 * Fills a ListView of trade rows from a list of TradeDetailModel; Intelligent2ShipanAdapter
 * creates one for each stock row. Rows are recycled through a ViewHolder stored in the view's tag.
 * The trade time string is split into two columns, and the business side code sets both the
 * buy/sell label and the red or green color of side and amount.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.TradeDetailModel;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;

import java.util.Arrays;
import java.util.List;

public class Intelligent2TradeDetailAdapter extends BaseAdapter{

	private List<TradeDetailModel> trades;
	private Context context;
	private LayoutInflater inflater;

	public Intelligent2TradeDetailAdapter(List<TradeDetailModel> trades,Context context) {
		this.trades = trades;
		this.context = context;
	}

	@Override
	public int getCount() {
		return trades.size();
	}

	/**
	 * getItem and getItemId return null and 0 for every position; getView indexes trades directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its six TextViews are looked up once, then cached in the tag.
        // A recycled row reuses them, so each field below is overwritten on every call.
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_trade_detail, null);
        	holder = new ViewHolder();
        	holder.timeView = (TextView) convertView.findViewById(R.id.tv_1);
        	holder.dateView = (TextView) convertView.findViewById(R.id.tv_2);
        	holder.priceView = (TextView) convertView.findViewById(R.id.tv_3);
        	holder.quantityView = (TextView) convertView.findViewById(R.id.tv_4);
        	holder.sideView = (TextView) convertView.findViewById(R.id.tv_5);
        	holder.amountView = (TextView) convertView.findViewById(R.id.tv_6);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String str = trades.get(position).getTrade_time();
        // The value is split on whitespace runs, so "a  b" puts "a" in timeView and "b" in
        // dateView. Spaces at either end are trimmed first and do not count.
        if(trades.get(position).getTrade_time().trim().contains(" ")){
        	// After trimming, a value that still contains a space splits into at least two tokens,
        	// so list.get(1) always exists; any tokens after the second are not shown.
        	List<String> list = Arrays.asList(str.trim().split("\\s+"));
    		Log.v("TAG", "80="+list.toString());
    	  	holder.timeView.setText(list.get(0));
    	  	holder.dateView.setText(list.get(1));
        }else{
        	// With no space, the whole value goes to timeView and a recycled row's date is cleared.
        	holder.timeView.setText(trades.get(position).getTrade_time());
        	holder.dateView.setText("");
        }
      	holder.priceView.setText(trades.get(position).getTrade_price());
      	holder.quantityView.setText(trades.get(position).getQuantity());
      	// Side "0" is labeled buy (买入); any other value, null included, is labeled sell (卖出).
      	holder.sideView.setText("0".equals(trades.get(position).getBusiness_side())?"买入":"卖出");
      	holder.amountView.setText(trades.get(position).getTrade_amount());
        // The color tests for "1" instead: "1" is green and "0" or any other value is red, so an
        // unknown side shows a red 卖出.
        if("1".equals(trades.get(position).getBusiness_side())){
        	holder.sideView.setTextColor(Color.parseColor("#57b979"));
        	holder.amountView.setTextColor(Color.parseColor("#57b979"));
        }else{
        	holder.sideView.setTextColor(Color.parseColor("#ff5151"));
        	holder.amountView.setTextColor(Color.parseColor("#ff5151"));
        }
      	// dateView also gets the DINM typeface here; sideView keeps the layout's font.
      	holder.timeView.setTypeface(ApplicationClass.DINM);
      	holder.dateView.setTypeface(ApplicationClass.DINM);
        holder.priceView.setTypeface(ApplicationClass.DINM);
        holder.quantityView.setTypeface(ApplicationClass.DINM);
        holder.amountView.setTypeface(ApplicationClass.DINM);
        return convertView;
	}
	
	public class ViewHolder {
		private TextView timeView;
		private TextView dateView;
		private TextView priceView;
		private TextView quantityView;
		private TextView sideView;
		private TextView amountView;
    }

}
