/*
 * Supplies rows of holding data to a list view from a list of IntelligentModel, building each row
 * from item_intelligent in getView and filling eight text fields from the model at that position.
 * The symbol and security ID are masked unless the "data" SharedPreferences hold ACCOUNT_TYPE "2".
 * The numeric fields use the shared DINM typeface. getCount tolerates a null list, but getItem and
 * getView assume the list is present.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentModel;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;

import java.util.List;

public class IntelligentAdapter extends BaseAdapter {
    /**
     * 列表项对象
     */
    class Holder {
        /**
         * Holds the looked-up row views; getView creates a new Holder on every call and attaches
         * it as the row's tag.
         */
        private TextView symbol;
        private TextView securityId;
        private TextView marketValue;//市值
        private TextView totalQty;//持仓量
        private TextView presentPrice;//现价
        private TextView cost;//成本
        private TextView profit;//盈亏
        private TextView profitRate;//盈亏率
        private View bottomView;//底部线条
    }

    private LayoutInflater inflater;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private Context context;

    private List<IntelligentModel> models;

    public IntelligentAdapter(Context context, List<IntelligentModel> models) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
        // Private "data" preferences; getView reads ACCOUNT_TYPE and AccountList from them on
        // every row bind.
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        preferencesEditor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never calls getItem or getView with a
        // position.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call with no parent, so convertView is not reused and
        // the root layout params of item_intelligent are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_intelligent, null);// 获得xml文件

        Holder holder = new Holder();
        holder.symbol = (TextView) view.findViewById(R.id.tv_1);
        holder.securityId = (TextView) view.findViewById(R.id.tv_2);
        holder.marketValue = (TextView) view.findViewById(R.id.tv_3);
        holder.totalQty = (TextView) view.findViewById(R.id.tv_4);
        holder.presentPrice = (TextView) view.findViewById(R.id.tv_5);
        holder.cost = (TextView) view.findViewById(R.id.tv_6);
        holder.profit = (TextView) view.findViewById(R.id.tv_7);
        holder.profitRate = (TextView) view.findViewById(R.id.tv_8);
        holder.bottomView = view.findViewById(R.id.v_bottom);

        holder.marketValue.setTypeface(ApplicationClass.DINM);
        holder.totalQty.setTypeface(ApplicationClass.DINM);
        holder.presentPrice.setTypeface(ApplicationClass.DINM);
        holder.cost.setTypeface(ApplicationClass.DINM);
        holder.profit.setTypeface(ApplicationClass.DINM);
        holder.profitRate.setTypeface(ApplicationClass.DINM);
        view.setTag(holder);

        // Only an exact stored "2" shows the real symbol and ID; a missing key reads as "" and
        // falls through to the masked "******" text.
        if ("2".equals(preferences.getString("ACCOUNT_TYPE", ""))) {
            holder.symbol.setText(models.get(position).getSymbol());
            holder.securityId.setText(models.get(position).getSecurityID());
        } else {
            holder.symbol.setText("******");
            holder.securityId.setText("******");
        }
        holder.securityId.setTypeface(ApplicationClass.DINM);

        // Builds the key from the AccountList int (default 0), then "local_MarketValue", then the
        // position; account 3, row 1 gives "3local_MarketValue1". Only the log uses the stored
        // value, and the display uses the model's value.
        Log.v("TAG", "455=" + preferences.getString(preferences.getInt("AccountList", 0) + "local_MarketValue" + position, "") + ";" + models.get(position).getMarketValue());
        holder.marketValue.setText(models.get(position).getMarketValue());
        holder.totalQty.setText(models.get(position).getTotalQty());
        holder.presentPrice.setText(models.get(position).getPresentPrice());
        holder.cost.setText(models.get(position).getCost());
        holder.profit.setText(models.get(position).getProfit());
        // The percent sign is appended by string concatenation, so "12.5" shows "12.5%" and a null
        // rate shows "null%".
        holder.profitRate.setText(models.get(position).getProfitRate() + "%");

        return view;
    }
}
