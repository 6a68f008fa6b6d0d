/*
 * Binds news-flash rows with BaseQuickAdapter, showing a date header above the first row and above
 * each row whose date differs from the row before it. Each row's container gets one of three type
 * tags, and its text is a bold blue time followed by the content. Tapping a row opens
 * HeadLineInfoActivity with the item's data_id. Headers are correct only when items with equal
 * dates are adjacent in mData.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalneno.baijiacaifu.smartbook.HeadLineInfoActivity;
import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.TelegraphModel;

import java.util.List;

/**
 * 快讯列表适配
 */

public class PinnedRecyHeadLineAdapter extends BaseQuickAdapter<TelegraphModel, BaseViewHolder> {
    /**
     * These values are stored as the tag on R.id.ll_rv to mark a row as the list start, the start
     * of a new date, or a continuation of the previous date.
     */
    public static final int ITEM_TYPE_FIRST_HEADER = 1;
    public static final int ITEM_TYPE_NEW_DATE = 2;
    public static final int ITEM_TYPE_SAME_DATE = 3;

    private Context context;

    public PinnedRecyHeadLineAdapter(int layoutResId, @Nullable List<TelegraphModel> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final TelegraphModel item) {
        // Subtracting the header count turns the layout position into an index in mData, and index
        // 0 always shows its header.
        if (helper.getLayoutPosition() - getHeaderLayoutCount() == 0) {
            helper.setGone(R.id.tv_headline_header_view, true).setText(R.id.tv_headline_header_view, item.getDate() + " " + item.getWeek()).setTag(R.id.ll_rv, ITEM_TYPE_FIRST_HEADER);
        } else {
            // Compares this row with the one just before it; with dates A, A, B, rows 0 and 2 show
            // headers and row 1 hides its header.
            final TelegraphModel previousItem = mData.get(helper.getLayoutPosition() - getHeaderLayoutCount() - 1);
            if (!item.getDate().equals(previousItem.getDate())) {
                helper.setGone(R.id.tv_headline_header_view, true).setText(R.id.tv_headline_header_view, item.getDate() + " " + item.getWeek()).setTag(R.id.ll_rv, ITEM_TYPE_NEW_DATE);
            } else {
                // The header text is still set while the header is hidden, so a recycled view
                // never carries another row's date.
                helper.setGone(R.id.tv_headline_header_view, false).setText(R.id.tv_headline_header_view, item.getDate() + " " + item.getWeek()).setTag(R.id.ll_rv, ITEM_TYPE_SAME_DATE);
            }
        }

        String time = item.getTime();
        String content = item.getContent();
        // The time runs from 0 to time.length() and takes the bold blue spans, and everything
        // after it, including the three spaces, takes the grey span; a time of "09:30" gives 0–5
        // and 5–end. A null time throws at time.length().
        String text = time + "   " + content;
        SpannableString msp = new SpannableString(text);
        int start = 0;
        int end = time.length();
        int start2 = time.length();
        int end2 = msp.length();
        msp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#5e89ff")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//颜色
        // Both branches apply the same dark grey, so getColor does not change the output.
        if ("1".equals(item.getColor())) {
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//颜色
        } else {
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//颜色
        }
        // Both parts are set to 15 dip because the second argument is true.
        msp.setSpan(new AbsoluteSizeSpan(15, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小，第二个参数：是否以dip为单位
        msp.setSpan(new AbsoluteSizeSpan(15, true), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小，第二个参数：是否以dip为单位
        // The title is kept as the tag on tv_1, and the row's content description repeats the date
        // and weekday.
        helper.setText(R.id.tv_1, msp).setTag(R.id.tv_1, item.getTitle());
        helper.getConvertView().setContentDescription(item.getDate() + " " + item.getWeek());

        TextView t1 = (TextView) helper.getView(R.id.tv_1);
        // Fake bold affects the whole text of tv_1, on top of the bold span on the time; it is off
        // for the HUAWEI and HONOR brands and on for every other brand.
        if ("HUAWEI".equals(Build.BRAND) || "HONOR".equals(Build.BRAND)) {
            t1.getPaint().setFakeBoldText(false);
        } else {
            t1.getPaint().setFakeBoldText(true);
        }

        // Each bind replaces the listener, so a recycled row opens the data_id of the item bound
        // most recently.
        helper.getView(R.id.ll_rv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, HeadLineInfoActivity.class).putExtra("DATA_ID", item.getData_id()));
            }
        });


        // The reading count follows a fixed label, and a null count shows as "null".
        helper.setText(R.id.tv_read, "阅  " + item.getReading_num());

    }

}
