/*
 * Shows a paged list of per-stock trade summaries, each with nested trade details, in a
 * RecyclerView. Pages come from an encrypted POST endpoint, and each decrypted reply is cached in
 * a local table. onCreateView wires the views, resets page to 1 and calls loadData, which builds
 * the request JSON and uses it as the cache key. loadData either posts at once, or first renders a
 * cached reply through parseLocalData, which then posts for fresh data. MyStringCallback2 handles
 * replies: it rebuilds or extends shipanModels, sets up load-more paging that bumps page, and
 * writes the reply back under the same key, while page, requestKey, the model lists and the
 * adapters are shared by all these paths.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalneno.baijiacaifu.smartbook.adapter.Intelligent2Adapter;
import com.jalneno.baijiacaifu.smartbook.adapter.Intelligent2ShipanAdapter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentModel2;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentShipanModel2;
import com.jalneno.baijiacaifu.smartbook.model.TradeDetailModel;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class InfoIntelligentFragment2 extends BaseFragment {


    View rootView;
    RecyclerView recyclerView;
    NestedScrollView emptyView;
    /**
     * Adapter for flat trade rows, built only by MyStringCallback; shipanAdapter below renders
     * grouped rows from shipanModels and is the one the cache path and MyStringCallback2 use.
     */
    Intelligent2Adapter tradeAdapter;
    Intelligent2ShipanAdapter shipanAdapter;
    /**
     * These lists are handed to the adapters by reference, so clearing or appending here and then
     * notifying the adapter is how the visible list changes; a page-1 reply clears both.
     */
    private List<IntelligentModel2> tradeModels = new ArrayList<>();

    private List<IntelligentShipanModel2> shipanModels = new ArrayList<>();

    /**
     * One-based page number sent in each request; load-more increments it and a failed request
     * steps it back.
     */
    int page = 1;
    /**
     * While true the touch listener swallows touches on the list; every reply and cached parse
     * sets it back to false in a finally block.
     */
    private boolean isLoading = false;
    private LinearLayout contentLayout;

    /**
     * Static so code outside the fragment can trigger a reload; it is replaced each time
     * onCreateView runs, so it targets the fragment whose view was created last.
     */
    public static RefreshListener refreshListener;

    public abstract class RefreshListener {
        public abstract void onRefresh();
    }

    public static InfoIntelligentFragment2 newInstance() {
        InfoIntelligentFragment2 info = new InfoIntelligentFragment2();
        return info;
    }

    @Override
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_intelligent_fragment2,
                container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        emptyView = (NestedScrollView) rootView.findViewById(R.id.tv_no_data);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lina);

        // Resetting page means a recreated view starts at page 1 even if an earlier view had paged
        // further; loadData then takes its cache-first branch unless this state matches
        // BaseFragment.onlineState.
        page = 1;
        loadData("");
        Log.v("TAG", "102==");
        // Returning true consumes the event so the list cannot be scrolled or tapped while a load
        // is marked in progress; false lets RecyclerView handle it normally.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isLoading) {
                    return true; //拦截事件
                } else {
                    return false;
                }
            }
        });

        // A refresh resets paging and goes through the cache-first path, so a cached page 1 shows
        // at once and is then replaced when the network reply arrives.
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData("");
            }
        };
        return rootView;
    }

    /**
     * 友盟
     */
    @Override
    public void onPause() {
        super.onPause();
        // Umeng pairs this onPageEnd with the onPageStart in onResume by page name, so both must
        // pass the same class simple name.
        MobclickAgent.onPageEnd(InfoIntelligentFragment2.class.getSimpleName());
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(InfoIntelligentFragment2.class.getSimpleName());
    }

    /**
     * Holds the plain JSON of the last request loadData built; the cache query and cacheLocalData
     * look rows up by this exact string, so any change to the fields in buildRequestJson starts a
     * new cache row.
     */
    String requestKey;

    final void loadData(String state) {
        // getResources below throws when the fragment is not attached, so a detached call returns
        // early instead.
        if (!this.isAdded()) {
            return;
        }
        String para = null;
        try {
            // The plain request JSON doubles as the cache key. It includes page, account and
            // version, so each page and account has its own cache row. MyStringCallback2 keeps the
            // key of its request and drops its reply once this field holds a newer request's key.
            requestKey = buildRequestJson();
            // The body is form-encoded as para= followed by the AES ciphertext, using the key and
            // IV strings from resources; if building or encrypting throws, the trace is printed
            // and para stays null.
            para = "para=" + AES.encrypt(getResources().getString(R.string.key),
                    getResources().getString(R.string.iv), requestKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The online state skips the cache entirely; load-more and the refresh that follows a
        // cached render both use it.
        if (state.equals(BaseFragment.onlineState)) {
            OkHttpUtils.postString().mediaType(Constants.formMediaType)
                    .url(getResources().getString(R.string.new_url))
                    .content(para)
                    .build()
                    .execute(new MyStringCallback2());
        } else {
            // 先读本地缓存，没有缓存且联网时才请求网络
            List<LocalData> localDataArrayList = getLocalDataDao()
                    .queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(requestKey))
                    .build().list();
            Log.v("TAG", "本地=" + localDataArrayList.size());
            // Only the first matching row is used; cacheLocalData updates an existing row rather
            // than inserting, so a key normally has one row.
            if (localDataArrayList.size() > 0) {
                parseLocalData(localDataArrayList.get(0).getResult());
            } else {
                // With no cached row and no connection nothing is requested, so the list and empty
                // view stay as they are.
                if (connected) {
                    OkHttpUtils.postString().mediaType(Constants.formMediaType)
                            .url(getResources().getString(R.string.new_url))
                            .content(para)
                            .build()
                            .execute(new MyStringCallback2());
                }
            }
        }
    }

    /**
     * Parses a cached reply the same way as MyStringCallback2.onResponse, but attaches no
     * load-more listener to the adapter it creates; it then requests the same page online, and a
     * page-1 reply rebuilds the adapter with a listener.
     */
    public void parseLocalData(String localData) {
        Log.v("TAG", "交易本地=" + preferences.getString("ACCOUNT_TYPE", ""));
        try {

            JSONObject jsonObject = new JSONObject(localData);
            Log.v("TAG", "交易记录 我的账户本地json=" + jsonObject);
            String result = jsonObject.getString("result");
            // Result 0 carries a data array and 2 means no more rows; any other value changes
            // nothing on screen, but the online request below still runs.
            if ("0".equals(result)) {
                JSONArray tradeArray = jsonObject.optJSONArray("data");
                // optJSONArray returns null when data is missing; the length call then throws into
                // the empty catch, which also skips the online request at the end.
                if (tradeArray.length() == 0) {
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On page 1 both lists are cleared and the adapter is dropped so a fresh one
                    // is bound; later pages append, e.g. page 2 with 10 items grows a 10-row list
                    // to 20.
                    if (page == 1) {
                        tradeModels.clear();
                        shipanModels.clear();
                        emptyView.setVisibility(View.GONE);
                        shipanAdapter = null;
                    }

                    for (int i = 0; i < tradeArray.length(); i++) {
                        JSONObject object = tradeArray.optJSONObject(i);
                        IntelligentShipanModel2 model = new IntelligentShipanModel2();
                        model.setStock_name(object.optString("stock_name"));
                        model.setStock_code(object.optString("stock_code"));
                        model.setIs_hold(object.optString("is_hold"));
                        model.setProfit(object.optString("profit"));
                        model.setProfit_rate(object.optString("profit_rate"));

                        // Each item's trade_detail array becomes its nested detail list; a missing
                        // array throws the same way a missing data array does.
                        JSONArray tradeDetailArray = object.optJSONArray("trade_detail");
                        List<TradeDetailModel> detailList = new ArrayList<>();
                        for (int i2 = 0; i2 < tradeDetailArray.length(); i2++){
                            JSONObject detailObject = tradeDetailArray.optJSONObject(i2);
                            TradeDetailModel detailModel = new TradeDetailModel();
                            detailModel.setTrade_time(detailObject.optString("trade_time"));
                            detailModel.setTrade_price(detailObject.optString("trade_price"));
                            detailModel.setQuantity(detailObject.optString("quantity"));
                            detailModel.setBusiness_side(detailObject.optString("business_side"));
                            detailModel.setTrade_amount(detailObject.optString("trade_amount"));

                            detailList.add(detailModel);
                        }

                        model.setList(detailList);

                        shipanModels.add(model);
                    }
                    // The header layout is hidden for these grouped rows; MyStringCallback shows
                    // it for flat rows.
                    contentLayout.setVisibility(View.GONE);
                    if (shipanAdapter == null) {
                        Log.v("TAG", "list2="+shipanModels.size());
                        shipanAdapter = new Intelligent2ShipanAdapter(context, R.layout.item_intelligent_shipan2, shipanModels);
                        recyclerView.setAdapter(shipanAdapter);
                    } else {
                        shipanAdapter.notifyDataSetChanged();
                    }
                }
                // This completes the load-more spinner even when a later page came back empty, so
                // that case does not mark the end; only result 2 calls loadMoreEnd.
                if (shipanAdapter != null) {
                    shipanAdapter.loadMoreComplete();
                }
            } else if ("2".equals(result)) {
                if (shipanAdapter != null) {
                    shipanAdapter.loadMoreEnd();
                }
                if (page == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            // 显示缓存后再请求最新数据
            loadData(BaseFragment.onlineState);
        } catch (Exception e) {

        } finally {
            isLoading = false;
        }
    }

    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("action", "getWisdomList");
        jsonObject.put("account", preferences.getString("ACCOUNT", ""));
        jsonObject.put("account_type", preferences.getString("ACCOUNT_TYPE", ""));
        jsonObject.put("segment_type", "2");
        jsonObject.put("page", page);
        jsonObject.put("member_id", preferences.getString("member_id", "0"));
        jsonObject.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        jsonObject.put("line_type", "1");

        Log.v("TAG", "交易记录接口传参=" + jsonObject);
        return jsonObject.toString();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

            }
        }
    };

    /**
     * Upserts by exact request string: a matching row keeps its id and request and gets the new
     * result; otherwise a row with a null id is inserted.
     */
    public void cacheLocalData(String request, String result) {
        List<LocalData> localDataArrayList = getLocalDataDao()
                .queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(request))
                .build().list();
        if (localDataArrayList.size() > 0) {
            LocalData localData = new LocalData(localDataArrayList.get(0).getId(),
                    localDataArrayList.get(0).getRequest(), result);
            getLocalDataDao().update(localData);
        } else {
            LocalData localData = new LocalData(null,
                    request, result);
            getLocalDataDao().insert(localData);
        }
    }

    /**
     * Network callback for the shipan list. It parses, updates the view, then caches the decrypted
     * JSON. Parse errors are swallowed, and isLoading is always cleared. A reply to a request that a
     * newer one (a refresh) has replaced is dropped.
     */
    public class MyStringCallback2 extends StringCallback {

        /**
         * Captured when the callback is constructed inside loadData, right after requestKey is
         * set, so it is the key of the request this callback answers.
         */
        private final String key = requestKey;

        @Override
        public void onError(Request request, Exception e) {
            // A replaced request's failure must leave page and the adapter alone, since the newer
            // request now owns them.
            if (!key.equals(requestKey)) {
                return;
            }
            if (shipanAdapter != null) {
                shipanAdapter.loadMoreFail();
            }
            // Stepping back undoes the increment from onLoadMoreRequested: a failed page 3 leaves
            // page at 2, and the next load-more asks for page 3 again. Page 1 is never
            // decremented.
            if (page > 1) {
                page--;
            }
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(final String json) {
            try {
                // The check sits inside the try, so the finally still clears isLoading for a
                // dropped reply.
                if (!key.equals(requestKey)) {
                    return;
                }
                final String decryptJson = AES.decrypt(getResources().getString(R.string.key),
                        getResources().getString(R.string.iv), json);
                JSONObject jsonObject = new JSONObject(decryptJson);
                Log.v("TAG", "交易记录 我的账户json=" + jsonObject);
                String result = jsonObject.getString("result");
                if ("0".equals(result)) {
                    JSONArray tradeArray = jsonObject.optJSONArray("data");
                    if (tradeArray.length() == 0) {
                        if (page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (page == 1) {
                            tradeModels.clear();
                            shipanModels.clear();
                            emptyView.setVisibility(View.GONE);
                            // Dropping the adapter here is what replaces one built from cache,
                            // which has no load-more listener, with one that has it.
                            shipanAdapter = null;
                        }

                        for (int i = 0; i < tradeArray.length(); i++) {
                            JSONObject object = tradeArray.optJSONObject(i);
                            IntelligentShipanModel2 model = new IntelligentShipanModel2();
                            model.setStock_name(object.optString("stock_name"));
                            model.setStock_code(object.optString("stock_code"));
                            model.setIs_hold(object.optString("is_hold"));
                            model.setProfit(object.optString("profit"));
                            model.setProfit_rate(object.optString("profit_rate"));

                            JSONArray tradeDetailArray = object.optJSONArray("trade_detail");
                            List<TradeDetailModel> detailList = new ArrayList<>();
                            for (int i2 = 0; i2 < tradeDetailArray.length(); i2++){
                                JSONObject detailObject = tradeDetailArray.optJSONObject(i2);
                                TradeDetailModel detailModel = new TradeDetailModel();
                                detailModel.setTrade_time(detailObject.optString("trade_time"));
                                detailModel.setTrade_price(detailObject.optString("trade_price"));
                                detailModel.setQuantity(detailObject.optString("quantity"));
                                detailModel.setBusiness_side(detailObject.optString("business_side"));
                                detailModel.setTrade_amount(detailObject.optString("trade_amount"));

                                detailList.add(detailModel);
                            }

                            model.setList(detailList);

                            shipanModels.add(model);
                        }
                        contentLayout.setVisibility(View.GONE);
                        if (shipanAdapter == null) {
                            Log.v("TAG", "list2="+shipanModels.size());
                            shipanAdapter = new Intelligent2ShipanAdapter(context, R.layout.item_intelligent_shipan2, shipanModels);
                            recyclerView.setAdapter(shipanAdapter);
                            // The listener is set only when an adapter is created; later pages
                            // call notifyDataSetChanged and keep the listener already attached.
                            shipanAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    // The guard keeps page from advancing when the fragment is
                                    // detached and loadData would send nothing.
                                    if (isAdded()) {
                                        page++;
                                        loadData(BaseFragment.onlineState);
                                    }
                                }
                            }, recyclerView);
                        } else {
                            shipanAdapter.notifyDataSetChanged();
                        }
                    }
                    if (shipanAdapter != null) {
                        shipanAdapter.loadMoreComplete();
                    }
                } else if ("2".equals(result)) {
                    if (shipanAdapter != null) {
                        shipanAdapter.loadMoreEnd();
                    }
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Every reply that parses is cached, including result 2 and other codes, so a
                // later cache read replays the same outcome; an exception above skips the write.
                cacheLocalData(requestKey, decryptJson);
            } catch (Exception e) {
            } finally {
                isLoading = false;
            }
        }

    }

    /**
     * Renders the same reply shape as flat trade rows in tradeModels through Intelligent2Adapter,
     * with contentLayout shown. Unlike MyStringCallback2, it does nothing on error and has no
     * check for replaced requests.
     */
    public class MyStringCallback extends StringCallback {

        @Override
        public void onError(Request request, Exception e) {

        }

        @Override
        public void onResponse(final String json) {
            try {
                final String decryptJson = AES.decrypt(getResources().getString(R.string.key),
                        getResources().getString(R.string.iv), json);
                JSONObject jsonObject = new JSONObject(decryptJson);
                Log.v("TAG", "交易记录 实盘账户json=" + jsonObject);
                String result = jsonObject.getString("result");
                if ("0".equals(result)) {
                    JSONArray tradeArray = jsonObject.optJSONArray("data");
                    if (tradeArray.length() == 0) {
                        if (page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (page == 1) {
                            tradeModels.clear();
                            shipanModels.clear();
                            emptyView.setVisibility(View.GONE);
                            tradeAdapter = null;
                        }

                        for (int i = 0; i < tradeArray.length(); i++) {
                            JSONObject object = tradeArray.optJSONObject(i);
                            // Each top-level item maps to one row: stock_name goes into
                            // setSecurityID and stock_code into setSymbol. The nested trade_detail
                            // array is not read.
                            IntelligentModel2 model = new IntelligentModel2();
                            model.setSecurityID(object.optString("stock_name"));
                            model.setSymbol(object.optString("stock_code"));
                            model.setBusinessSide(object.optString("business_side"));
                            model.setPresentPrice(object.optString("trade_price"));
                            model.setQuantity(object.optString("quantity"));
                            model.setTradeAmount(object.optString("trade_amount"));
                            model.setTradeTime(object.optString("trade_time"));

                            tradeModels.add(model);
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        if (tradeAdapter == null) {
                            tradeAdapter = new Intelligent2Adapter(context, R.layout.item_intelligent2, tradeModels);
                            recyclerView.setAdapter(tradeAdapter);
                            // As in MyStringCallback2, the load-more listener is attached only to
                            // a newly created adapter and advances page before requesting online.
                            tradeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    if (isAdded()) {
                                        page++;
                                        loadData(BaseFragment.onlineState);
                                    }
                                }
                            }, recyclerView);
                        } else {
                            tradeAdapter.notifyDataSetChanged();
                        }
                    }
                    if (tradeAdapter != null) {
                        tradeAdapter.loadMoreComplete();
                    }
                } else if ("2".equals(result)) {
                    if (tradeAdapter != null) {
                        tradeAdapter.loadMoreEnd();
                    }
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                cacheLocalData(requestKey, decryptJson);
            } catch (Exception e) {
            } finally {
                isLoading = false;
            }
        }

    }

}
