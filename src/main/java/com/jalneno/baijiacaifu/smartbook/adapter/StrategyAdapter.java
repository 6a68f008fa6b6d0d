/*
 * Shows strategies in a RecyclerView. onCreateViewHolder inflates item_strategy, caches its views
 * in the holder, and registers the adapter itself as every row's click listener. onBindViewHolder
 * fills the name, annualized yield and success rate, colours them by sign, draws the line chart
 * when have_anum is set, and stores the position in the row's tag. onClick reads that tag and
 * forwards it to the listener set through setOnItemClickListener.
 */
package com.jalneno.baijiacaifu.smartbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.model.StrategyModel;
import com.jalneno.baijiacaifu.smartbook.utils.myLine5;

import java.util.List;

/**
 * 策略视图
 */
public class StrategyAdapter extends RecyclerView.Adapter<StrategyAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The constructor only calls super; onCreateViewHolder fills the view fields after
     * construction.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView strategyName;//策略名称
        /**
         * Only the colour of the B views is set here, and their text is left untouched.
         */
        private TextView annualizedYield, annualizedYieldB;//年化收益
        private TextView successfulRate, successfulRateB;//成功率
        private myLine5 lineChart;//折线图

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 列表项点击回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called, and row clicks are ignored until then.
     */
    private OnItemClickListener itemClickListener = null;

    private LayoutInflater inflater;

    private SharedPreferences preferences;

    private Context context;

    private List<StrategyModel> strategies;

    public StrategyAdapter(Context context, List<StrategyModel> strategies) {
        this.inflater = LayoutInflater.from(context);
        this.strategies = strategies;
        this.context = context;
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_strategy, parent, false);// 获得xml文件
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.strategyName = (TextView) view.findViewById(R.id.strategy_name);
        viewHolder.annualizedYield = (TextView) view.findViewById(R.id.annualized_yield);
        viewHolder.successfulRate = (TextView) view.findViewById(R.id.successful_rate);
        viewHolder.annualizedYieldB = (TextView) view.findViewById(R.id.annualized_yield_b);
        viewHolder.successfulRateB = (TextView) view.findViewById(R.id.successful_rate_b);
        viewHolder.lineChart = (myLine5) view.findViewById(R.id.my_line5);

        // 绑定监听
        view.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.strategyName.setText(strategies.get(position).getName());
        holder.annualizedYield.setText(strategies.get(position).getAnnualized_yield());
        holder.successfulRate.setText(strategies.get(position).getSuccessful_rate());

        // The yield text must parse as a float: non-numeric text throws NumberFormatException and
        // null throws NullPointerException. "12.5" turns red, "-3" green and "0" grey.
        float number = Float.parseFloat(strategies.get(position).getAnnualized_yield());
        Log.v("TAG", "策略年化收益=" + number);
        if (number > 0) {
            holder.annualizedYield.setTextColor(Color.parseColor("#ff5151"));
            holder.annualizedYieldB.setTextColor(Color.parseColor("#ff5151"));
        } else if (number < 0) {
            holder.annualizedYield.setTextColor(Color.parseColor("#57b979"));
            holder.annualizedYieldB.setTextColor(Color.parseColor("#57b979"));
        } else {
            holder.annualizedYield.setTextColor(Color.parseColor("#333333"));
            holder.annualizedYieldB.setTextColor(Color.parseColor("#333333"));
        }

        // The success rate has only two colours: above zero is red, and zero or below is grey.
        float number2 = Float.parseFloat(strategies.get(position).getSuccessful_rate());
        Log.v("TAG", "策略成功率=" + number2);
        if (number2 > 0) {
            holder.successfulRate.setTextColor(Color.parseColor("#ff5151"));
            holder.successfulRateB.setTextColor(Color.parseColor("#ff5151"));
        } else {
            holder.successfulRate.setTextColor(Color.parseColor("#333333"));
            holder.successfulRateB.setTextColor(Color.parseColor("#333333"));
        }

        Log.v("TAG", "策略画线=" + position + ";" + strategies.get(position).getLine_data());
        // Needs line_data to hold both "person" and "index" objects, because optJSONObject returns
        // null when a key is absent and toString would then throw. The end_time is passed before
        // the start_time.
        if (strategies.get(position).isHave_anum()) {
            holder.lineChart.setData2(
                    strategies.get(position).getLine_data().optJSONObject("person").toString(),
                    strategies.get(position).getLine_data().optJSONObject("index").toString(),
                    strategies.get(position).getLine_data().optJSONObject("person").optString("end_time"),
                    strategies.get(position).getLine_data().optJSONObject("person").optString("start_time"));
        }


        // 将position保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) { //注意这里使用getTag方法获取数据
            // The tag holds the position boxed as an Integer at the most recent bind, and the cast
            // unboxes it.
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        // Unlike a null-checked count, this requires a non-null list.
        return strategies.size();
    }

    /**
     * 设置列表项点击监听
     *
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Passing null stops click forwarding.
        this.itemClickListener = listener;
    }
}
