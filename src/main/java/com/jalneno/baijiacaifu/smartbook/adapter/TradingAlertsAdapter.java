/*
 * Binds trade-alert rows showing the stock name, a buy or sell label coloured by business_side,
 * and the stock code and trade time in the DINM typeface.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.TradingAlertsModel;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;

import java.util.List;

/**
 * 交易提醒适配
 */

public class TradingAlertsAdapter extends BaseQuickAdapter<TradingAlertsModel, BaseViewHolder> {
    private List<TradingAlertsModel> data;
    private LayoutInflater inflater;

    public TradingAlertsAdapter(Context context, int layoutResId, List<TradingAlertsModel> data) {
        super(layoutResId, data);
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final TradingAlertsModel item) {
        helper.setText(R.id.tv1, item.getStock_name());
        // Only "0" means buy (red); any other value, empty included, shows sell (green). A null
        // business_side throws because equals is called on it.
        if (item.getBusiness_side().equals("0")) {
            helper.setText(R.id.tv2, "买入");
            helper.setTextColor(R.id.tv2, Color.parseColor("#ff5151"));
        } else {
            helper.setText(R.id.tv2, "卖出");
            helper.setTextColor(R.id.tv2, Color.parseColor("#57b979"));
        }

        // The typeface is reapplied on every bind, so recycled rows always use DINM for the code
        // and time.
        helper.setTypeface(R.id.tv3, ApplicationClass.DINM);
        helper.setTypeface(R.id.tv4, ApplicationClass.DINM);

        helper.setText(R.id.tv3, item.getStock_code());
        helper.setText(R.id.tv4, item.getTrade_time());
    }
}
