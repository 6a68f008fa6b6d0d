/*
 * Binds each AccountListModel to a row of the given layout: account_tv1 shows the name,
 * account_pic is shown only for the chosen item, and the v_line divider is dropped on the last
 * row. BaseQuickAdapter calls convert once for each row it binds.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.AccountListModel;

import java.util.Arrays;
import java.util.List;

public class AccountListAdapter extends BaseQuickAdapter<AccountListModel, BaseViewHolder> {

	private List<AccountListModel> models;
	private LayoutInflater inflater;

	public AccountListAdapter(Context context,int layout,List<AccountListModel> datas) {
		super(layout, datas);
		Log.v("TAG", "25=="+datas.size());
		this.models=datas;
		inflater = LayoutInflater.from(context);
	}
	@Override
	protected void convert(BaseViewHolder viewHolder, AccountListModel item) {
		// A name such as "Cash（A1）" is cut at its first full-width "（", so "Cash" is shown; a name
		// without that bracket appears whole.
		if(item.getName().contains("（")){
			viewHolder.setText(R.id.account_tv1, Arrays.asList(item.getName().split("（")).get(0));
		}else{
			viewHolder.setText(R.id.account_tv1, item.getName());
		}
		Log.v("TAG", "choose="+item.isIS_CHOOSE());
		// With BaseViewHolder, setGone(id, true) shows the view and setGone(id, false) removes it
		// from layout, so the picture appears only on the chosen item.
		if(item.isIS_CHOOSE()){
			viewHolder.setGone(R.id.account_pic, true);
		}else{
			viewHolder.setGone(R.id.account_pic, false);
		}
		// The last row is found by comparing references with the list's final element; with a
		// single item, that item is last and gets no divider.
		if(item == models.get(models.size()-1)){
			viewHolder.setGone(R.id.v_line, false);
		}else{
			viewHolder.setGone(R.id.v_line, true);
		}
		
	}
	
}
