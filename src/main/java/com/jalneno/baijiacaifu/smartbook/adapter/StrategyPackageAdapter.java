/*
 * Binds strategy names as selectable chips, with the choice read from each item's is_choose flag.
 * Chosen items show white text on one drawable and the others show dark grey text on another.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.CreateTimeModel;

import java.util.List;

/**
 * 策略包适配器
 */
@SuppressLint("ResourceAsColor")
public class StrategyPackageAdapter extends BaseQuickAdapter<CreateTimeModel, BaseViewHolder> {
    /**
     * The same list is also handed to the base class, so changes to it are visible through both
     * references.
     */
    private List<CreateTimeModel> data;
    private LayoutInflater inflater;

    public StrategyPackageAdapter(Context context, int layoutResId, List<CreateTimeModel> data) {
        super(layoutResId, data);
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void convert(final BaseViewHolder helper, final CreateTimeModel item) {
        helper.setText(R.id.tv, item.getStrategy_name());
        // Selection lives only in the model, so a changed is_choose shows only after the row is
        // bound again.
        if (item.isIs_choose()) {
            helper.setTextColor(R.id.tv, Color.parseColor("#ffffff"));//字体颜色
            helper.setBackgroundRes(R.id.tv, R.drawable.advanced_cloud_signal_shape);
        } else {
            helper.setTextColor(R.id.tv, Color.parseColor("#333333"));//字体颜色
            helper.setBackgroundRes(R.id.tv, R.drawable.advanced_cloud_signal_shape2);
            // Only the unchosen branch sets enabled to true, and the chosen branch leaves the
            // view's enabled state as it was.
            helper.getView(R.id.tv).setEnabled(true);
        }
    }
}
