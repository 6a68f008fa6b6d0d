/*
 * Shows one strategy backtest: a summary header with a profit line chart and account figures, plus
 * a paged list of per-stock records with their trades. initView binds the views and calls
 * requestData, which builds an AES-encrypted getBackTestDetail request for the current page and
 * either posts it or first replays a cached reply from the local database. A cached reply goes
 * through parseResponse, which fills the screen and then requests the same data online. Network
 * replies go through MyStringCallback.onResponse, which fills the screen, attaches load-more
 * paging and writes the decrypted reply back to the cache. The page field and the records list are
 * shared by all of these and decide whether the header is redrawn and the list restarted.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalneno.baijiacaifu.smartbook.adapter.Intelligent2BacktestingAdapter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentShipanModel2;
import com.jalneno.baijiacaifu.smartbook.model.TradeDetailModel;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.DataTools;
import com.jalneno.baijiacaifu.smartbook.utils.myLine4;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略回测
 */

public class StrategyBacktestingActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    /**
     * totalRatioText2 only receives the same sign colour as totalRatioText; its text is never set
     * in this class.
     */
    private TextView totalRatioText, totalRatioText2;
    private TextView testTimeText;// 回测时间
    private TextView stampDutyText;// 印花税
    private TextView handlingFeeText;// 手续费
    private TextView buyRatioText;// 买入比例
    private TextView totalMoneyText;// 总资金
    private TextView principalText;// 本金
    /**
     * Drawn only from network replies through setData2; a cached replay updates the texts around
     * it but not the chart itself.
     */
    private myLine4 lineChart;
    private LinearLayout lineLayout;
    private TextView profitText;//收益率
    private TextView profitText2;//收益率

    @Override
    public void initData() {

    }

    RecyclerView recordList;
    /**
     * The same list object is given to the adapter constructor; later pages are appended to it and
     * shown through notifyDataSetChanged. It is cleared when a page-1 reply carries records.
     */
    private List<IntelligentShipanModel2> records = new ArrayList<>();
    Intelligent2BacktestingAdapter adapter;

    /**
     * Only the title bar's back button is registered with this listener, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
        }

    }

    @Override
    public void initView() {
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_textview);
        // The intent's TITLE extra is shown until page-1 data arrives, when account_info.name
        // replaces it.
        titleText.setText(getIntent().getStringExtra("TITLE"));
        totalRatioText = (TextView) findViewById(R.id.tv_total_ratio);
        totalRatioText2 = (TextView) findViewById(R.id.tv_total_ratio2);
        testTimeText = (TextView) findViewById(R.id.tv_strategy_name);
        stampDutyText = (TextView) findViewById(R.id.tv_stamp_duty);
        handlingFeeText = (TextView) findViewById(R.id.tv_handling_fee);
        buyRatioText = (TextView) findViewById(R.id.tv_buy_ratio);
        totalMoneyText = (TextView) findViewById(R.id.tv_total_money);
        principalText = (TextView) findViewById(R.id.tv_principal);
        lineChart = (myLine4) findViewById(R.id.my_line4);
        lineLayout = (LinearLayout) findViewById(R.id.lin_myline);
        profitText = (TextView) findViewById(R.id.myline_tv);
        profitText2 = (TextView) findViewById(R.id.myline_tv2);
        // The figure views get the shared DINM typeface; totalRatioText2 and profitText2 keep the
        // layout's font.
        profitText.setTypeface(ApplicationClass.DINM);
        totalRatioText.setTypeface(ApplicationClass.DINM);
        testTimeText.setTypeface(ApplicationClass.DINM);
        stampDutyText.setTypeface(ApplicationClass.DINM);
        handlingFeeText.setTypeface(ApplicationClass.DINM);
        buyRatioText.setTypeface(ApplicationClass.DINM);
        totalMoneyText.setTypeface(ApplicationClass.DINM);
        principalText.setTypeface(ApplicationClass.DINM);

        recordList = (RecyclerView) findViewById(R.id.news_list);
        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Unless the empty string equals onlineState, this first load takes the cache-first
        // branch; load-more and the post-cache refresh pass onlineState and go straight to the
        // network.
        requestData("");
    }

    @Override
    public void navigateTo(Class<?> target, Bundle bundle) {

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_strategy_backtesting);
    }

    /**
     * JSON of the most recent request built by requestData; it is the key for the cache lookup and
     * also the key onResponse saves the reply under.
     */
    String requestJson;

    /**
     * The request depends only on the page field. For example, page 2 gives
     * {"action":"getBackTestDetail","strategy_id":"","page":2}, so each page is cached under a
     * different key.
     */
    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("action", "getBackTestDetail");
        obj.put("strategy_id", "");
        obj.put("page", page);
        Log.v("TAG", "getBackTestDetail传参=" + obj.toString());
        return obj.toString();
    }

    /**
     * Starts at 1, is incremented by the load-more listener and decremented by onError. Only a
     * value of 1 redraws the header and restarts the record list.
     */
    private int page = 1;

    public void requestData(String s) {
        // Only the first page blocks the screen with the loading dialog; later pages rely on the
        // adapter's load-more state. The dialog is dismissed only in the network callbacks.
        if (page == 1) {
            loadingDialog.show();
        }
        String para = null;
        try {
            requestJson = buildRequestJson();
            // The form body is "para=" followed by the request JSON encrypted with the key and iv
            // string resources; the reply is decrypted with the same pair.
            para = "para=" + com.jalneno.baijiacaifu.smartbook.utils.AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // s must not be null, since equals is called on it.
        if (s.equals(onlineState)) {
            OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(para).build().execute(new StrategyBacktestingActivity.MyStringCallback());
        } else {
            // 先读本地缓存，没有缓存时请求网络
            List<LocalData> list = getLocalDataDao().queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(requestJson)).build().list();
            Log.v("TAG", "本地=" + list.size());
            // The first row whose REQUEST matches this exact JSON, page included, is replayed.
            // saveLocalData updates an existing row instead of adding another.
            if (list.size() > 0) {
                String s1 = list.get(0).getResult();
                parseResponse(s1);
            } else {
                OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(para)
                        .build().execute(new StrategyBacktestingActivity.MyStringCallback());
            }
        }
    }

    /**
     * Applies a decrypted reply read from the cache. It mirrors onResponse but skips the chart
     * data and the load-more listener, then asks the network for the same request.
     */
    public void parseResponse(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String result = jsonObject.getString("result");
            if ("0".equals(result)) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // Header fields are set only for the first page; later pages only add records.
                if (page == 1) {
                    JSONObject lineJson = dataObject.getJSONObject("line_data");
                    lineLayout.setVisibility(View.VISIBLE);
                    // Shows the profit of the last point in person.data_x; with 30 points that is
                    // index 29.
                    profitText.setText(lineJson.optJSONObject("person").optJSONArray("data_x").optJSONObject(lineJson.optJSONObject("person").optJSONArray("data_x").length() - 1).optString("profit"));
                    profitText2.setVisibility(View.VISIBLE);

                    JSONObject accountInfo = dataObject.optJSONObject("account_info");
                    titleText.setText(accountInfo.optString("name"));
                    // Commas are stripped before parsing, so "1,234.5" becomes 1234.5. An empty or
                    // non-numeric value throws and skips the rest of the parsing.
                    float totalRatio = Float.parseFloat(accountInfo.optString("total_ratio").replace(",", ""));
                    // Positive ratios are red, negative ones green and zero grey; the text itself
                    // is the server string unchanged.
                    if (totalRatio > 0) {
                        totalRatioText.setTextColor(Color.parseColor("#ff5151"));
                        totalRatioText2.setTextColor(Color.parseColor("#ff5151"));
                        totalRatioText.setText(accountInfo.optString("total_ratio"));
                    } else if (totalRatio < 0) {
                        totalRatioText.setTextColor(Color.parseColor("#00d07e"));
                        totalRatioText2.setTextColor(Color.parseColor("#00d07e"));
                        totalRatioText.setText(accountInfo.optString("total_ratio"));
                    } else {
                        totalRatioText.setTextColor(Color.parseColor("#333333"));
                        totalRatioText2.setTextColor(Color.parseColor("#333333"));
                        totalRatioText.setText(accountInfo.optString("total_ratio"));
                    }

                    stampDutyText.setText(accountInfo.optString("stamp_duty"));
                    handlingFeeText.setText(accountInfo.optString("handling_fee"));
                    buyRatioText.setText(accountInfo.optString("buy_ratio"));
                    totalMoneyText.setText(accountInfo.optString("total_money"));
                    principalText.setText(accountInfo.optString("principal"));
                    testTimeText.setText("回测时间" + accountInfo.optString("test_time"));
                }

                Log.v("TAG", "146=" + dataObject.optJSONArray("record_list"));
                JSONArray arrJson = dataObject.optJSONArray("record_list");
                // An empty record_list leaves the current list and adapter as they are.
                if (arrJson.length() != 0) {
                    if (page == 1) {
                        // Dropping the adapter makes the code below build a fresh one over the
                        // restarted list.
                        records.clear();
                        adapter = null;
                    }
                    for (int i = 0; i < arrJson.length(); i++) {
                        JSONObject obj = arrJson.optJSONObject(i);
                        IntelligentShipanModel2 model = new IntelligentShipanModel2();
                        model.setStock_name(obj.optString("stock_name"));
                        model.setStock_code(obj.optString("stock_code"));
                        model.setIs_hold(obj.optString("is_hold"));
                        model.setProfit(obj.optString("profit"));
                        model.setProfit_rate(obj.optString("profit_rate"));

                        // Each record carries its own trade_detail array, which becomes that
                        // model's trade list.
                        JSONArray arrJson2 = obj.optJSONArray("trade_detail");
                        List<TradeDetailModel> list2 = new ArrayList<>();
                        for (int j = 0; j < arrJson2.length(); j++) {
                            JSONObject obj2 = arrJson2.optJSONObject(j);
                            TradeDetailModel model2 = new TradeDetailModel();
                            model2.setTrade_time(obj2.optString("trade_time"));
                            model2.setTrade_price(obj2.optString("trade_price"));
                            model2.setQuantity(obj2.optString("quantity"));
                            model2.setBusiness_side(obj2.optString("business_side"));
                            model2.setTrade_amount(obj2.optString("trade_amount"));

                            list2.add(model2);
                        }
                        model.setList(list2);
                        records.add(model);
                    }

                    // An adapter built here has no load-more listener; the network reply that
                    // follows rebuilds it with one, because it is again page 1.
                    if (adapter == null) {
                        Log.v("TAG", "list2=" + records.size());
                        adapter = new Intelligent2BacktestingAdapter(context, R.layout.item_intelligent_shipan2, records);
                        recordList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs for every result "0" once an adapter exists, even when no records arrived.
                if (adapter != null) {
                    adapter.loadMoreComplete();
                }
            } else if ("2".equals(result)) {
                if (adapter != null) {
                    adapter.loadMoreEnd();
                }
            }
            // 显示缓存后再从网络刷新
            requestData(onlineState);
        } catch (Exception e) {
            // Any parse error lands here and also skips the network refresh started just above.
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to every network request; it runs on the main thread, since it updates
     * views directly.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Request request, Exception e) {
            loadingDialog.dismiss();
            if (adapter != null) {
                adapter.loadMoreFail();
            }
            // A failed load-more rolls the page back. For example, if page 3 fails, page returns
            // to 2 and the next scroll requests 3 again; page 1 is never lowered.
            if (page > 1) {
                page--;
            }
            // Only a transport failure shows this toast; a server result other than "0" or "2"
            // changes nothing on screen.
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            try {
                // The reply body is ciphertext; the decrypted JSON is what gets parsed and cached.
                String s1 = com.jalneno.baijiacaifu.smartbook.utils.AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                DataTools.showLog("getBackTestDetail=",s1);
                JSONObject jsonObject = new JSONObject(s1);
                Log.v("TAG", "getBackTestDetail JSON==" + jsonObject);
                String result = jsonObject.getString("result");
                if ("0".equals(result)) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (page == 1) {
                        JSONObject lineJson = dataObject.getJSONObject("line_data");
                        // The chart receives the person and index series as JSON strings plus the
                        // person start and end times, so it can plot the strategy against the
                        // index.
                        lineChart.setData2(lineJson.optJSONObject("person").toString(), lineJson.optJSONObject("index").toString(), lineJson.optJSONObject("person").optString("end_time"), lineJson.optJSONObject("person").optString("start_time"));
                        lineLayout.setVisibility(View.VISIBLE);
                        profitText.setText(lineJson.optJSONObject("person").optJSONArray("data_x").optJSONObject(lineJson.optJSONObject("person").optJSONArray("data_x").length() - 1).optString("profit"));
                        profitText2.setVisibility(View.VISIBLE);

                        JSONObject accountInfo = dataObject.optJSONObject("account_info");
                        titleText.setText(accountInfo.optString("name"));
                        float totalRatio = Float.parseFloat(accountInfo.optString("total_ratio").replace(",", ""));
                        if (totalRatio > 0) {
                            totalRatioText.setTextColor(Color.parseColor("#ff5151"));
                            totalRatioText2.setTextColor(Color.parseColor("#ff5151"));
                            totalRatioText.setText(accountInfo.optString("total_ratio"));
                        } else if (totalRatio < 0) {
                            totalRatioText.setTextColor(Color.parseColor("#00d07e"));
                            totalRatioText2.setTextColor(Color.parseColor("#00d07e"));
                            totalRatioText.setText(accountInfo.optString("total_ratio"));
                        } else {
                            totalRatioText.setTextColor(Color.parseColor("#333333"));
                            totalRatioText2.setTextColor(Color.parseColor("#333333"));
                            totalRatioText.setText(accountInfo.optString("total_ratio"));
                        }

                        stampDutyText.setText(accountInfo.optString("stamp_duty"));
                        handlingFeeText.setText(accountInfo.optString("handling_fee"));
                        buyRatioText.setText(accountInfo.optString("buy_ratio"));
                        totalMoneyText.setText(accountInfo.optString("total_money"));
                        principalText.setText(accountInfo.optString("principal"));
                        testTimeText.setText("回测时间" + accountInfo.optString("test_time"));
                    }

                    Log.v("TAG", "146=" + dataObject.optJSONArray("record_list"));
                    JSONArray arrJson = dataObject.optJSONArray("record_list");
                    if (arrJson.length() != 0) {
                        if (page == 1) {
                            records.clear();
                            adapter = null;
                        }
                        for (int i = 0; i < arrJson.length(); i++) {
                            JSONObject obj = arrJson.optJSONObject(i);
                            IntelligentShipanModel2 model = new IntelligentShipanModel2();
                            model.setStock_name(obj.optString("stock_name"));
                            model.setStock_code(obj.optString("stock_code"));
                            model.setIs_hold(obj.optString("is_hold"));
                            model.setProfit(obj.optString("profit"));
                            model.setProfit_rate(obj.optString("profit_rate"));

                            JSONArray arrJson2 = obj.optJSONArray("trade_detail");
                            List<TradeDetailModel> list2 = new ArrayList<>();
                            for (int j = 0; j < arrJson2.length(); j++) {
                                JSONObject obj2 = arrJson2.optJSONObject(j);
                                TradeDetailModel model2 = new TradeDetailModel();
                                model2.setTrade_time(obj2.optString("trade_time"));
                                model2.setTrade_price(obj2.optString("trade_price"));
                                model2.setQuantity(obj2.optString("quantity"));
                                model2.setBusiness_side(obj2.optString("business_side"));
                                model2.setTrade_amount(obj2.optString("trade_amount"));

                                list2.add(model2);
                            }
                            model.setList(list2);
                            records.add(model);
                        }

                        if (adapter == null) {
                            Log.v("TAG", "list2=" + records.size());
                            adapter = new Intelligent2BacktestingAdapter(context, R.layout.item_intelligent_shipan2, records);
                            recordList.setAdapter(adapter);
                            // The listener is attached only when the adapter is created, which
                            // happens on a page-1 reply with records.
                            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    // The page is raised before requesting it; onError undoes this
                                    // if the request fails.
                                    page++;
                                    requestData(onlineState);
                                }
                            }, recordList);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Runs for every result "0" once an adapter exists, ending the load-more
                    // spinner even when the page was empty.
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }
                } else if ("2".equals(result)) {
                    if (adapter != null) {
                        adapter.loadMoreEnd();
                    }
                }
                // The decrypted reply is stored under requestJson for every parsed result code, so
                // the next first load can replay it. A decryption or JSON error skips saving.
                saveLocalData(requestJson, s1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts the cache: one row per request string holding its latest decrypted reply.
     */
    public void saveLocalData(String s, String result) {
        List<LocalData> list = getLocalDataDao().queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(s)).build().list();
        if (list.size() > 0) {
            // Reusing the found row's id makes update overwrite that row instead of adding a
            // second one.
            LocalData data = new LocalData(list.get(0).getId(), list.get(0).getRequest(), result);
            getLocalDataDao().update(data);
        } else {
            LocalData data = new LocalData(null, s, result);
            getLocalDataDao().insert(data);
        }
    }
}
