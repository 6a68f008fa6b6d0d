/*
 * Binds each CreateTimeModel to a single TextView that shows its create time, styled as a selected
 * or unselected chip according to the model's choose flag.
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

@SuppressLint("ResourceAsColor")
public class CreateTimeAdapter extends BaseQuickAdapter<CreateTimeModel, BaseViewHolder> {

	private List<CreateTimeModel> models;
	private LayoutInflater inflater;

	public CreateTimeAdapter(Context context,int layout,List<CreateTimeModel> datas) {
		super(layout, datas);
		this.models=datas;
		inflater = LayoutInflater.from(context);
	}
	@SuppressLint("ResourceType")
	@Override
	protected void convert(BaseViewHolder viewHolder, CreateTimeModel item) {
		viewHolder.setText(R.id.tv, item.getCreate_time());
		// Chosen items get white text on advanced_cloud_signal_shape, and the others get dark grey
		// text on advanced_cloud_signal_shape2. Both branches set both color and background, so a
		// recycled row does not keep the other state's style.
		if(item.isIs_choose()){
			viewHolder.setTextColor(R.id.tv,Color.parseColor("#ffffff"));
			viewHolder.setBackgroundRes(R.id.tv,R.drawable.advanced_cloud_signal_shape);
		}else{
			viewHolder.setTextColor(R.id.tv,Color.parseColor("#333333"));
			viewHolder.setBackgroundRes(R.id.tv,R.drawable.advanced_cloud_signal_shape2);
			// Only the unchosen branch sets the view enabled; the chosen branch leaves its enabled
			// state as it was.
			viewHolder.getView(R.id.tv).setEnabled(true);
		}
	}
	
}
