// Stand-in for BaseViewHolder of the BaseRecyclerViewAdapterHelper library (com.chad.library),
// which no package registry here serves. Only the helpers the app calls, under the short names
// it calls them by; each setter returns the holder so calls can be chained.
package com.chad.library.adapter.base;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    /** getConvertView: the item's root view */
    public View c() {
        return itemView;
    }

    /** getView: a child of the item, looked up once */
    @SuppressWarnings("unchecked")
    public <V extends View> V c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    /** setText */
    public BaseViewHolder a(int viewId, CharSequence text) {
        TextView view = c(viewId);
        view.setText(text);
        return this;
    }

    /** setTag */
    public BaseViewHolder a(int viewId, Object tag) {
        View view = c(viewId);
        view.setTag(tag);
        return this;
    }

    /** setTypeface */
    public BaseViewHolder a(int viewId, Typeface typeface) {
        TextView view = c(viewId);
        view.setTypeface(typeface);
        return this;
    }

    /** setGone: true shows the view, false makes it GONE */
    public BaseViewHolder b(int viewId, boolean visible) {
        View view = c(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** setVisible: true shows the view, false makes it INVISIBLE */
    public BaseViewHolder c(int viewId, boolean visible) {
        View view = c(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** setBackgroundRes */
    public BaseViewHolder b(int viewId, int backgroundRes) {
        View view = c(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /** setTextColor */
    public BaseViewHolder g(int viewId, int textColor) {
        TextView view = c(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /** setImageResource */
    public BaseViewHolder c(int viewId, int imageResId) {
        ImageView view = c(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /** setAdapter on a ListView, GridView or other AdapterView */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BaseViewHolder a(int viewId, Adapter adapter) {
        AdapterView view = c(viewId);
        view.setAdapter(adapter);
        return this;
    }

    /** setOnClickListener */
    public BaseViewHolder a(int viewId, View.OnClickListener listener) {
        View view = c(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
