/*
 * Fills a ListView of trade rows from a list of TradeDetailModel; Intelligent2BacktestingAdapter
 * creates one of these for each stock row. getView recycles rows through a ViewHolder kept in the
 * view's tag, then writes time, price, quantity, side and amount, coloring side and amount by the
 * business side code. Only the first whitespace-separated part of the trade time is shown, as this
 * adapter binds no date view.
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

public class BackTestingggTradeDetailAdapter extends BaseAdapter{

	private List<TradeDetailModel> trades;
	private Context context;
	private LayoutInflater inflater;

	public BackTestingggTradeDetailAdapter(List<TradeDetailModel> trades,Context context) {
		this.trades = trades;
		this.context = context;
	}

	@Override
	public int getCount() {
		return trades.size();
	}

	/**
	 * getItem and getItemId return null and 0 for every position; getView reads the trades list
	 * directly by position instead.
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
        // A new row is inflated and its five TextViews are looked up once, then cached in the tag.
        // A recycled convertView reuses that holder, so every field below must be rewritten to
        // replace the previous row's values.
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_trade_detail2, null);
        	holder = new ViewHolder();
        	holder.timeView = (TextView) convertView.findViewById(R.id.tv_1);
        	holder.priceView = (TextView) convertView.findViewById(R.id.tv_3);
        	holder.quantityView = (TextView) convertView.findViewById(R.id.tv_4);
        	holder.sideView = (TextView) convertView.findViewById(R.id.tv_5);
        	holder.amountView = (TextView) convertView.findViewById(R.id.tv_6);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String str = trades.get(position).getTrade_time();
        // The test looks for a plain space, but the split is on any run of whitespace and only the
        // first token is kept, so "x y" shows "x".
        if(trades.get(position).getTrade_time().contains(" ")){
        	List<String> list = Arrays.asList(str.split("\\s+"));
    		Log.v("TAG", "80="+list.toString());
    	  	holder.timeView.setText(list.get(0));
        }else{
        	holder.timeView.setText(trades.get(position).getTrade_time());
        }
      	holder.priceView.setText(trades.get(position).getTrade_price());
      	holder.quantityView.setText(trades.get(position).getQuantity());
      	// Side "0" reads as buy (买入); any other value, null included, reads as sell (卖出).
      	holder.sideView.setText("0".equals(trades.get(position).getBusiness_side())?"买入":"卖出");
      	holder.amountView.setText(trades.get(position).getTrade_amount());
        // Coloring tests for "1" instead: "1" is green (#57b979), while "0" and every other value
        // are red (#ff5151), so an unrecognized side shows 卖出 in red.
        if("1".equals(trades.get(position).getBusiness_side())){
        	holder.sideView.setTextColor(Color.parseColor("#57b979"));
        	holder.amountView.setTextColor(Color.parseColor("#57b979"));
        }else{
        	holder.sideView.setTextColor(Color.parseColor("#ff5151"));
        	holder.amountView.setTextColor(Color.parseColor("#ff5151"));
        }
      	// The DINM typeface from ApplicationClass is applied to the numeric fields only; sideView
      	// keeps the layout's font.
      	holder.timeView.setTypeface(ApplicationClass.DINM);
        holder.priceView.setTypeface(ApplicationClass.DINM);
        holder.quantityView.setTypeface(ApplicationClass.DINM);
        holder.amountView.setTypeface(ApplicationClass.DINM);
        return convertView;
	}
	
	public class ViewHolder {
		private TextView timeView;
		private TextView priceView;
		private TextView quantityView;
		private TextView sideView;
		private TextView amountView;
    }

}
