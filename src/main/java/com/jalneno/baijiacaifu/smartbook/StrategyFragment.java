/*
 * Shows a list of trading strategies with two filter panels, one for creation time and one for
 * strategy package, and caches each server reply in a local table keyed by its request text.
 * loadStrategies builds the request from the two selected filter indexes and encrypts it. It then
 * either posts it to the server or replays a cached reply through parseStrategyResponse. After a
 * cached reply is drawn, parseStrategyResponse asks the network for fresh data. MyStringCallback
 * decrypts the reply, rebuilds the list and the filter chips, and stores the reply with
 * saveLocalData. A chip tap changes dateIndex or strategyIndex and reloads, so buildRequestJson
 * reflects the new filter.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalneno.baijiacaifu.smartbook.adapter.CreateTimeAdapter;
import com.jalneno.baijiacaifu.smartbook.adapter.StrategyAdapter;
import com.jalneno.baijiacaifu.smartbook.adapter.StrategyPackageAdapter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.CreateTimeModel;
import com.jalneno.baijiacaifu.smartbook.model.StrategyModel;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.DataTools;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能跟单策略fragment
 */

public class StrategyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Four-column grids of filter chips. This one holds the creation-time chips built from
     * date_list; rvStrategy holds the strategy-package chips built from strategy_list.
     */
    RecyclerView rvCreateTime;
    RecyclerView rvStrategy;

    /**
     * Shared with StrategyAdapter and the item-click handler. It is cleared and refilled in place
     * on each parse, so a clicked position indexes the entries just shown.
     */
    private List<StrategyModel> strategyModels = new ArrayList<>();
    private Type listType;
    RecyclerView rvStrategyList;
    private StrategyAdapter strategyAdapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * The request text from the most recent loadStrategies call. It is used both as the encrypted
     * payload source and as the cache key for reading and writing LocalData rows.
     */
    private String requestJson;
    private RelativeLayout layoutNoData;
    private TextView tvCreateTime;
    private ImageView ivCreateTime;
    private LinearLayout popCreateTime;
    private TextView tvStrategy;
    private ImageView ivStrategy;
    private LinearLayout popStrategy;
    /**
     * Checked before rebinding the cached list. The shown code assigns it false on
     * pull-to-refresh, on result "2" and on JSON parse errors.
     */
    private boolean refreshing;
    /**
     * Chip models for the creation-time filter. dateIndex points into this list, and
     * buildRequestJson reads the chosen entry's create_time from it.
     */
    List<CreateTimeModel> createTimeModels = new ArrayList<>();
    List<CreateTimeModel> strategyPackageModels = new ArrayList<>();
    /**
     * Index into strategyPackageModels of the selected package. A value of -1 means no package
     * filter; dateIndex uses the same rule for createTimeModels.
     */
    private int strategyIndex = -1;
    private int dateIndex = -1;
    /**
     * Static hook assigned in onCreateView. Calling its onRefresh resets mode to "1" on the
     * fragment that created it.
     */
    public static RefresnListener refreshListener;
    String mode;

    /**
     * Callback type for refreshListener. It is a non-static inner class, so each instance is bound
     * to a StrategyFragment.
     */
    public abstract class RefresnListener {
        public abstract void onRefresh();
    }

    /**
     * Toggles the two filter headers. Opening one panel closes the other, so at most one panel is
     * visible after a header tap.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_createtime:
                // An open panel gets the accent colour and the unfold icon. A closed panel is
                // accent only when its label no longer shows the default text, meaning a filter is
                // chosen.
                if (popCreateTime.getVisibility() == View.GONE) {
                    popCreateTime.setVisibility(View.VISIBLE);
                    tvCreateTime.setTextColor(Color.parseColor("#5d6cf5"));
                    ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_unfold);
                } else {
                    popCreateTime.setVisibility(View.GONE);
                    // The label text doubles as the selection state. The chip handlers set it to
                    // the chip text when a filter is chosen and back to the default when it is
                    // cleared.
                    if (tvCreateTime.getText().toString().equals("创建时间")) {
                        tvCreateTime.setTextColor(Color.parseColor("#333333"));
                        ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    } else {
                        tvCreateTime.setTextColor(Color.parseColor("#5d6cf5"));
                        ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold);
                    }
                }
                // Collapse the package panel when the time header is tapped, restoring its colour
                // and icon from its own label.
                if (popStrategy.getVisibility() == View.VISIBLE) {
                    popStrategy.setVisibility(View.GONE);
                    if (tvStrategy.getText().toString().equals("策略包")) {
                        tvStrategy.setTextColor(Color.parseColor("#333333"));
                        ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    } else {
                        tvStrategy.setTextColor(Color.parseColor("#5d6cf5"));
                        ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold);
                    }
                }
                break;
            case R.id.lin_strategy:
                if (popStrategy.getVisibility() == View.GONE) {
                    popStrategy.setVisibility(View.VISIBLE);
                    tvStrategy.setTextColor(Color.parseColor("#5d6cf5"));
                    ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_unfold);
                } else {
                    popStrategy.setVisibility(View.GONE);
                    ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    if (tvStrategy.getText().toString().equals("策略包")) {
                        tvStrategy.setTextColor(Color.parseColor("#333333"));
                        ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    } else {
                        tvStrategy.setTextColor(Color.parseColor("#5d6cf5"));
                        ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold);
                    }
                }
                // Same collapse for the time panel when the package header is tapped.
                if (popCreateTime.getVisibility() == View.VISIBLE) {
                    popCreateTime.setVisibility(View.GONE);
                    ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    if (tvCreateTime.getText().toString().equals("创建时间")) {
                        tvCreateTime.setTextColor(Color.parseColor("#333333"));
                        ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    } else {
                        tvCreateTime.setTextColor(Color.parseColor("#5d6cf5"));
                        ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold);
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the header rows to onClick. It caches the views the filter logic reads, configures
        // both lists, and then starts the first load.
        View contentView = inflater.inflate(R.layout.fragment_strategy, container, false);
        contentView.findViewById(R.id.lin_createtime).setOnClickListener(this);
        tvCreateTime = (TextView) contentView.findViewById(R.id.tv_createtime);
        ivCreateTime = (ImageView) contentView.findViewById(R.id.pic_createtime);
        popCreateTime = (LinearLayout) contentView.findViewById(R.id.pop_createtime);
        // A GONE view receives no touches, so in practice this listener only runs while the panel
        // is open and closes it, restoring the header look.
        popCreateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popCreateTime.getVisibility() == View.GONE) {
                    popCreateTime.setVisibility(View.VISIBLE);
                    tvCreateTime.setTextColor(Color.parseColor("#5d6cf5"));
                    ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_unfold);
                } else {
                    popCreateTime.setVisibility(View.GONE);
                    if (tvCreateTime.getText().toString().equals("创建时间")) {
                        tvCreateTime.setTextColor(Color.parseColor("#333333"));
                        ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    } else {
                        tvCreateTime.setTextColor(Color.parseColor("#5d6cf5"));
                        ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold);
                    }
                }
            }
        });
        contentView.findViewById(R.id.lin_strategy).setOnClickListener(this);
        tvStrategy = (TextView) contentView.findViewById(R.id.tv_strategy);
        ivStrategy = (ImageView) contentView.findViewById(R.id.pic_strategy);
        layoutNoData = (RelativeLayout) contentView.findViewById(R.id.pic_nodata);
        popStrategy = (LinearLayout) contentView.findViewById(R.id.pop_strategy);
        // Same close-on-tap behaviour for the package panel.
        popStrategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popStrategy.getVisibility() == View.GONE) {
                    popStrategy.setVisibility(View.VISIBLE);
                    tvStrategy.setTextColor(Color.parseColor("#5d6cf5"));
                    ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_unfold);
                } else {
                    popStrategy.setVisibility(View.GONE);
                    ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    if (tvStrategy.getText().toString().equals("策略包")) {
                        tvStrategy.setTextColor(Color.parseColor("#333333"));
                        ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                    } else {
                        tvStrategy.setTextColor(Color.parseColor("#5d6cf5"));
                        ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold);
                    }
                }
            }
        });

        listType = new TypeToken<List<StrategyModel>>() {
        }.getType();
        // mode is set here and by refreshListener; the shown code does not read it.
        mode = "1";
        rvStrategyList = (RecyclerView) contentView.findViewById(R.id.rv_rtmsg);
        rvStrategyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvStrategyList.setItemAnimator(null);
        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.sr_refresh_rtmsg);
        // A second setColorSchemeResources call replaces this one, so RealColor is the spinner
        // colour that takes effect.
        swipeRefresh.setColorSchemeResources(R.color.RefreshColor);
        // Ends the pull-down spinner 300 px below its start without scaling it.
        swipeRefresh.setProgressViewEndTarget(false, 300);
        swipeRefresh.setColorSchemeResources(R.color.RealColor);
        swipeRefresh.setEnabled(true);

        rvCreateTime = (RecyclerView) contentView.findViewById(R.id.rv_createtime);
        // Four chips per row in the creation-time panel; the package panel uses the same grid.
        rvCreateTime.setLayoutManager(new GridLayoutManager(context, 4));
        rvStrategy = (RecyclerView) contentView.findViewById(R.id.rv_strategy);
        rvStrategy.setLayoutManager(new GridLayoutManager(context, 4));

        //默认加载本地  如果没网络 显示本地
        loadStrategies("");
        // Lets other code reset mode without holding a reference to this fragment.
        refreshListener = new RefresnListener() {
            @Override
            public void onRefresh() {
                mode = "1";
            }
        };
        // A pull always takes the network branch, because the argument equals
        // BaseFragment.onlineState.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = false;
                loadStrategies(BaseFragment.onlineState);
            }
        });
        return contentView;
    }

    /**
     * No work here; all setup happens in onCreateView.
     */
    @Override
    protected void initData() {
    }

    /**
     * 加载策略首页
     *
     * @param online_state 有网和无网加载
     */
    private void loadStrategies(String online_state) {
        // Dismissed in parseStrategyResponse or in MyStringCallback (onResponse or onError).
        loadingDialog.show();
        // Stays null if building or encrypting the request throws. The request is still sent in
        // that case.
        String content = null;
        try {
            requestJson = buildRequestJson();
            // The key and iv come from string resources, and MyStringCallback uses the same pair
            // to decrypt the reply. The server therefore receives only ciphertext in the form
            // field para.
            String para = AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestJson);
            content = "para=" + para;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only an argument equal to BaseFragment.onlineState posts directly. Any other value, such
        // as the one passed on first load, tries the local cache first.
        if (online_state.equals(BaseFragment.onlineState)) {// 有网 OkHttpUtils 请求
            OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(content).build()
                    .execute(new MyStringCallback());
        } else {
            //本地数据
            List<LocalData> localDatas = getLocalDataDao().queryBuilder()
                    .where(LocalDataDao.Properties.REQUEST
                            .eq(requestJson))
                    .build().list();
            // Cache hit: the first stored row for this exact request text is replayed.
            // parseStrategyResponse then triggers a network refresh on its own.
            if (localDatas.size() > 0) {//说明有  就解析本地数据
                parseStrategyResponse(localDatas.get(0).getResult());
            } else {
                //本地没有数据 有网络
                if (connected) {
                    // Cache miss with a connection: same post as above, tagged with a freshly
                    // built request string.
                    try {
                        OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(content)
                                .tag(buildRequestJson())
                                .build().execute(new MyStringCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 解析本地数据
     */
    public void parseStrategyResponse(String content) {
        // Parses a cached reply in the same format MyStringCallback decrypts. It only redraws the
        // list, leaving the filter chips and item-click handling untouched.
        try {
            if (content != null) {
                JSONObject respone = new JSONObject(content);
                Log.v("TAG", "策略首页 本地=" + respone);
                // getString throws if result is missing; the JSONException is caught below and the
                // network refresh is skipped.
                String result = respone.getString("result");
                if ("0".equals(result)) {
                    if (strategyModels.size() > 0) {
                        strategyModels.clear();
                    }
                    // data_list holds one object per strategy; missing string fields become empty
                    // strings through optString.
                    JSONArray dataJson = respone.optJSONArray("data_list");

                    if (dataJson.length() > 0) {
                        swipeRefresh.setVisibility(View.VISIBLE);
                        layoutNoData.setVisibility(View.GONE);
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject jsonObject = dataJson.optJSONObject(i);
                            StrategyModel strategyModel = new StrategyModel();
                            strategyModel.setName(jsonObject.optString("name"));
                            strategyModel.setAnnualized_yield(jsonObject.optString("annualized_yield"));
                            strategyModel.setSuccessful_rate(jsonObject.optString("successful_rate"));
                            strategyModel.setLine_data(jsonObject.optJSONObject("line_data"));
                            strategyModel.setUser_id(jsonObject.optString("user_id"));
                            strategyModel.setHave_anum(true);
                            strategyModels.add(strategyModel);
                        }
                        Log.v("TAG","286=="+strategyModels.size());
                        if (strategyModels.size() > 0) {
                            // Rebinds a new adapter, scrolls to the top and stops the refresh
                            // spinner. No item-click listener is attached on this path.
                            if (!refreshing) {
                                strategyAdapter = new StrategyAdapter(getActivity(), strategyModels);
                                rvStrategyList.setAdapter(strategyAdapter);
                                rvStrategyList.smoothScrollToPosition(0);
                                swipeRefresh.setRefreshing(false);
                            }
                        } else {
                            if (!refreshing) {
                                int size = strategyModels.size();
                            }
                        }
                    } else {
                        // An empty data_list hides the list and shows the no-data picture instead.
                        swipeRefresh.setVisibility(View.GONE);
                        layoutNoData.setVisibility(View.VISIBLE);
                    }
                } else if ("2".equals(result)) {
                    refreshing = false;
                }
            }
            //请求完之后 再刷新
            loadStrategies(BaseFragment.onlineState);
        } catch (JSONException e) {
            refreshing = false;
            e.printStackTrace();
        } finally {
            // Runs after the network call above has been queued, so it is the last dialog call in
            // this method.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 请求数据
     */
    @Override
    public String buildRequestJson() throws JSONException {
        // Serialises the current filters into the request object. loadStrategies uses the string
        // verbatim as the cache lookup key, so any change to the fields it contains makes older
        // cached rows unreachable.
        JSONObject request = new JSONObject();
        request.put("action", "strategyHomePage");
        // An index of -1 sends an empty id. Otherwise it sends the selected package's strategy_id;
        // with strategyIndex 2 it reads strategyPackageModels.get(2).
        request.put("strategy_id", strategyIndex >= 0 ? strategyPackageModels.get(strategyIndex).getStrategy_id() : "");//空字符串表示不做筛选
        // Dots are stripped from the chosen creation time, so a chip text "x.y" is sent as "xy".
        request.put("date", dateIndex >= 0 ? createTimeModels.get(dateIndex).getCreate_time().replace(".", "") : "");//空字符串表示不做筛选
        // The app's local version travels with every request, so an app update also changes the
        // cache key.
        request.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        Log.v("TAG", "策略首页=" + request.toString());
        return request.toString();
    }

    /**
     * Handles replies to loadStrategies posts. It refreshes the list, rebuilds both chip panels
     * when their arrays are present, and caches the raw decrypted text.
     */
    class MyStringCallback extends StringCallback {
        @Override
        public void onError(Request request, Exception e) {
            // A failed post stops the spinner and shows a toast; the list keeps whatever was drawn
            // before.
            loadingDialog.dismiss();
            swipeRefresh.setRefreshing(false);
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            // Dismissed before parsing and again in finally; both calls guard the dialog state
            // however parsing ends.
            loadingDialog.dismiss();
            try {
                // Reverses the encryption done in loadStrategies with the same key and iv. A null
                // result skips all UI updates.
                String json = AES.decrypt(context.getResources().getString(R.string.key), context.getResources().getString(R.string.iv), response);
                if (json != null) {
                    JSONObject respone = new JSONObject(json);
                    DataTools.showLog("策略首页 json=", respone.toString());
                    String result = respone.getString("result");
                    if ("0".equals(result)) {
                        if (strategyModels.size() > 0) {
                            strategyModels.clear();
                        }
                        JSONArray dataJson = respone.optJSONArray("data_list");

                        if (dataJson.length() > 0) {
                            swipeRefresh.setVisibility(View.VISIBLE);
                            layoutNoData.setVisibility(View.GONE);
                            for (int i = 0; i < dataJson.length(); i++) {
                                JSONObject jsonObject = dataJson.optJSONObject(i);
                                StrategyModel strategyModel = new StrategyModel();
                                strategyModel.setName(jsonObject.optString("name"));
                                strategyModel.setAnnualized_yield(jsonObject.optString("annualized_yield"));
                                strategyModel.setSuccessful_rate(jsonObject.optString("successful_rate"));
                                strategyModel.setLine_data(jsonObject.optJSONObject("line_data"));
                                strategyModel.setUser_id(jsonObject.optString("user_id"));
                                strategyModel.setHave_anum(true);
                                strategyModels.add(strategyModel);
                            }
                            Log.v("TAG","286=="+strategyModels.size());
                            if (strategyModels.size() > 0) {
                                // A new adapter is built on each reply. Its click listener indexes
                                // strategyModels, which the loop above has just refilled.
                                strategyAdapter = new StrategyAdapter(getActivity(), strategyModels);
                                rvStrategyList.setAdapter(strategyAdapter);
                                strategyAdapter.setOnItemClickListener(new StrategyAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // Opens the detail screen for the tapped strategy, passing
                                        // its user_id and name with a fixed account_type of "2".
                                        startActivity(new Intent(context,SmartBookInfoActivity.class)
                                                .putExtra("account_type","2")
                                                .putExtra("user_id",strategyModels.get(position).getUser_id())
                                                .putExtra("name",strategyModels.get(position).getName()));
                                    }
                                });
                                rvStrategyList.smoothScrollToPosition(0);
                                //保存本地数据库
                                saveLocalData(requestJson, json);
                                swipeRefresh.setRefreshing(false);
                            } else {
                                if (!refreshing) {
                                    int size = strategyModels.size();
                                }
                            }
                        } else {
                            // Empty data_list: show the no-data picture. Nothing is cached, so a
                            // later offline load of this request falls back to the network.
                            swipeRefresh.setVisibility(View.GONE);
                            layoutNoData.setVisibility(View.VISIBLE);
                        }

                        if (respone.optJSONArray("date_list") != null) {//创建时间
                            JSONArray dataJson1 = respone.optJSONArray("date_list");

                            // date_list and strategy_list are only rebuilt when present in the
                            // response. Otherwise the previous filter chips stay. A rebuilt chip
                            // keeps the choice its index holds.
                            createTimeModels.clear();
                            for (int i = 0; i < dataJson1.length(); i++) {
                                CreateTimeModel createTimeModel = new CreateTimeModel();
                                createTimeModel.setCreate_time(dataJson1.getString(i));
                                // With dateIndex 1, only the chip at index 1 in the new list is
                                // marked chosen.
                                createTimeModel.setIs_choose(i == dateIndex);
                                createTimeModels.add(createTimeModel);
                            }
                            BaseQuickAdapter<CreateTimeModel, BaseViewHolder> adapter = new CreateTimeAdapter(context, R.layout.item_createtime, createTimeModels);
                            rvCreateTime.setAdapter(adapter);
                            // Chip taps toggle a single-choice filter. Each tap reloads from the
                            // network with the new index and closes the panel.
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                                    // Tapping the chosen chip clears the filter, resets dateIndex
                                    // to -1 and restores the default label and grey header.
                                    if (createTimeModels.get(pos).isIs_choose()) {//如果之前点击过
                                        Log.v("TAG", "信号点击2取消选中=" + pos);
                                        createTimeModels.get(pos).setIs_choose(false);
                                        adapter.notifyDataSetChanged();
                                        dateIndex = -1;
                                        // buildRequestJson runs inside this call, so dateIndex
                                        // must already hold its new value here.
                                        loadStrategies(BaseFragment.onlineState);
                                        popCreateTime.setVisibility(View.GONE);
                                        ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                                        tvCreateTime.setTextColor(Color.parseColor("#333333"));
                                        tvCreateTime.setText("创建时间");
                                    } else {
                                        Log.v("TAG", "信号点击=" + pos);
                                        // Unmarks every chip first, keeping at most one chosen
                                        // before the tapped one is marked.
                                        for (int k = 0; k < createTimeModels.size(); k++) {
                                            createTimeModels.get(k).setIs_choose(false);
                                        }
                                        createTimeModels.get(pos).setIs_choose(true);
                                        adapter.notifyDataSetChanged();
                                        dateIndex = pos;
                                        loadStrategies(BaseFragment.onlineState);
                                        popCreateTime.setVisibility(View.GONE);
                                        ivCreateTime.setImageResource(R.mipmap.ico_tactics_sift_fold);
                                        tvCreateTime.setTextColor(Color.parseColor("#5d6cf5"));
                                        // Putting the chip text on the header is what makes
                                        // onClick treat the filter as active.
                                        tvCreateTime.setText(createTimeModels.get(pos).getCreate_time());
                                    }
                                }
                            });
                        }

                        // Rebuilt the same way as the date chips, but each entry keeps both a
                        // display name and the strategy_id sent in requests.
                        if (respone.optJSONArray("strategy_list") != null) {//策略包
                            JSONArray dataJson2 = respone.optJSONArray("strategy_list");

                            strategyPackageModels.clear();
                            for (int i = 0; i < dataJson2.length(); i++) {
                                JSONObject tag = dataJson2.optJSONObject(i);
                                CreateTimeModel strategyModel = new CreateTimeModel();
                                strategyModel.setStrategy_name(tag.optString("strategy_name"));
                                strategyModel.setStrategy_id(tag.optString("strategy_id"));
                                // Restores the marker for the still-selected package index.
                                strategyModel.setIs_choose(i == strategyIndex);
                                strategyPackageModels.add(strategyModel);
                            }
                            BaseQuickAdapter<CreateTimeModel, BaseViewHolder> adapter = new StrategyPackageAdapter(context, R.layout.item_createtime, strategyPackageModels);
                            rvStrategy.setAdapter(adapter);
                            // Same toggle rules as the date chips, applied to strategyIndex and
                            // the package header.
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                                    if (strategyPackageModels.get(pos).isIs_choose()) {//如果之前点击过
                                        Log.v("TAG", "信号点击2取消选中=" + pos);
                                        strategyPackageModels.get(pos).setIs_choose(false);
                                        adapter.notifyDataSetChanged();
                                        // Clearing the package filter makes the next request send
                                        // an empty strategy_id.
                                        strategyIndex = -1;
                                        loadStrategies(BaseFragment.onlineState);
                                        popStrategy.setVisibility(View.GONE);
                                        ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold_nor);
                                        tvStrategy.setTextColor(Color.parseColor("#333333"));
                                        tvStrategy.setText("策略包");
                                    } else {
                                        Log.v("TAG", "信号点击=" + pos);
                                        for (int k = 0; k < strategyPackageModels.size(); k++) {
                                            strategyPackageModels.get(k).setIs_choose(false);
                                        }
                                        strategyPackageModels.get(pos).setIs_choose(true);
                                        adapter.notifyDataSetChanged();
                                        // Set before the reload so the request carries this
                                        // package's id.
                                        strategyIndex = pos;
                                        loadStrategies(BaseFragment.onlineState);
                                        popStrategy.setVisibility(View.GONE);
                                        ivStrategy.setImageResource(R.mipmap.ico_tactics_sift_fold);
                                        tvStrategy.setTextColor(Color.parseColor("#5d6cf5"));
                                        // The header shows the package name, not its id.
                                        tvStrategy.setText(strategyPackageModels.get(pos).getStrategy_name());
                                    }
                                }
                            });
                        }
                    }
                    else if ("2".equals(result)) {
                        // Result "2" leaves the list and chips as they were.
                        refreshing = false;
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON leaves the current UI in place and only logs the error.
                refreshing = false;
                e.printStackTrace();
            } finally {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * 保存本地数据库
     *
     * @param content
     */
    public void saveLocalData(String req, String content) {
        // Upserts the reply for one request text. The first row matching req has its content
        // replaced; otherwise a new row is added.
        List<LocalData> localDatas = getLocalDataDao().queryBuilder()
                .where(LocalDataDao.Properties.REQUEST
                        .eq(req))
                .build().list();
        if (localDatas.size() > 0) {//更新
            // Keeps the existing row's id and stored request, so only the cached content changes.
            LocalData localData = new LocalData(localDatas.get(0).getId(), localDatas.get(0).getRequest(), content);
            getLocalDataDao().update(localData);
        } else {//添加
            // No row yet for this request; insert one with no id set.
            LocalData localData = new LocalData(null, req, content);
            getLocalDataDao().insert(localData);
        }
    }
}
