/*
 * Shows a paged list of stock positions, each with a nested list of trades, loaded by an
 * AES-encrypted "getWisdomList" request with segment_type "2". onCreateView sets up the list and
 * calls loadData(""), which first looks for a cached reply stored under the exact request JSON. If
 * one is found, handleLocalResponse renders it and then asks the server again with
 * loadData(onlineState). Server replies arrive in MyStringCallback2, which decrypts them, renders
 * them the same way and writes them back to the cache through saveLocalData. The page field sets
 * the request body and decides whether a reply replaces shipanList or extends it; later pages are
 * requested by the adapter's load-more listener.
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

/**
 * Created through newInstance() with no arguments, so all state starts from the field defaults
 * below.
 */
@SuppressLint("ValidFragment")
public class IntelligentFragment2 extends BaseFragment {

    View rootView;

    RecyclerView recyclerView;

    private LinearLayout contentLayout;
    Intelligent2ShipanAdapter adapter;

    private List<IntelligentModel2> dataList = new ArrayList<>();
    /**
     * Backing list handed to the adapter. Page-1 replies clear it and later pages append to it, so
     * notifyDataSetChanged alone is enough to show the new rows.
     */
    private List<IntelligentShipanModel2> shipanList = new ArrayList<>();

    /**
     * One-based page number sent in every request. It is part of the cache key, so each page is
     * cached separately. Load-more raises it, refresh sets it back to 1, and a failed load-more
     * lowers it again.
     */
    int page = 1;

    /**
     * While true, the touch listener blocks list scrolling. Both reply handlers set it back to
     * false in their finally blocks.
     */
    private boolean loading = false;

    public static IntelligentFragment2 newInstance() {
        IntelligentFragment2 mf = new IntelligentFragment2();
        return mf;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int arg1 = msg.arg1;
            switch (arg1) {
                default:
                    break;
            }
        }
    };

    /**
     * JSON of the most recent request built by loadData. It is also the cache key, and the network
     * callback saves its reply under whatever value this field holds when the reply arrives.
     */
    String requestJson;
    NestedScrollView noDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intelligent_fragment2, container, false);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        noDataView = (NestedScrollView) rootView.findViewById(R.id.tv_no_data);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lina);
        // Starting at page 1 makes the first reply replace any rows and build a fresh adapter. The
        // empty type sends loadData down its cache-first path.
        page = 1;
        loadData("");
        Log.v("TAG", "102==");


        // Returning true consumes the touch, so the list cannot scroll while loading is set.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (loading) {
                    return true; //禁止RecyclerView滑动
                } else
                    return false; //执行RecyclerView滑动事件
            }
        });

        // Static hook that other code can call to reload from page 1. RefreshListener is an inner
        // class, so the listener keeps this fragment instance reachable until the field is
        // reassigned.
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData("");
            }
        };
        return rootView;
    }


    @Override
    protected void initData() {

    }


    public static RefreshListener refreshListener;

    public abstract class RefreshListener {
        // 定义刷新数据方法
        public abstract void onRefresh();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started. Both calls use the class's simple name,
        // so the start and end calls pair up.
        MobclickAgent.onPageEnd(IntelligentFragment2.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(IntelligentFragment2.class.getSimpleName());
    }


    /**
     * 加载数据
     */
    final void loadData(String mType) {
        // getResources and getActivity need an attached fragment, and load-more or refresh can
        // fire after it has detached, so such a call does nothing.
        if (!isAdded()) return;
        String pa = null;
        try {
            requestJson = buildRequestJson();
            // The body is form-style "para=" followed by the AES-encrypted request JSON. If
            // building or encrypting throws, the exception is only printed and the method carries
            // on.
            pa = "para=" + AES.encrypt(getResources().getString(R.string.key),
                    getResources().getString(R.string.iv), requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onlineState skips the cache and always posts to the server; load-more and the refresh
        // after a cache hit both pass it.
        if (mType.equals(onlineState)) {
            OkHttpUtils
                    .postString()
                    .mediaType(Constants.formMediaType)
                    .url(getResources().getString(R.string.new_url))
                    .content(pa)
                    .build()
                    .execute(new MyStringCallback2());
        } else {
            // Any other type looks for a cached reply stored under the identical request JSON, so
            // a different account, version or page is a miss. Example: on first open with page 1
            // cached, the cached rows show at once, and handleLocalResponse then fetches page 1
            // online.
            List<LocalData> localDatas = getLocalDataDao().queryBuilder()
                    .where(LocalDataDao.Properties.REQUEST.eq(requestJson))
                    .build().list();
            Log.v("TAG", "本地=" + localDatas.size());
            if (localDatas.size() > 0) {
                String result = localDatas.get(0).getResult();
                handleLocalResponse(result);
            } else if (connected) {
                OkHttpUtils
                        .postString()
                        .mediaType(Constants.formMediaType)
                        .url(getResources().getString(R.string.new_url))
                        .content(pa)
                        .build()
                        .execute(new MyStringCallback2());
            }
        }
    }

    /**
     * Renders a cached, already decrypted reply the same way as a server reply, but any adapter it
     * creates gets no load-more listener. Afterwards it asks the server for the same page to
     * refresh both the view and the cache.
     */
    public void handleLocalResponse(String response) {

        Log.v("TAG", "交易本地=" + BaseFragment.preferences.getString("ACCOUNT_TYPE", ""));
        try {
            JSONObject jo = new JSONObject(response);
            Log.v("TAG", "交易记录 我的账户本地json=" + jo);
            String result = jo.getString("result");

            // Result "0" carries rows in data and "2" marks the end of the rows. Any other result
            // renders nothing but still leads to the server refresh below.
            if ("0".equals(result)) {
                JSONArray ja = jo.optJSONArray("data");
                if (ja.length() != 0) {
                    // Page 1 replaces everything: the lists are cleared and the adapter is
                    // dropped, so a new one is created below.
                    if (page == 1) {
                        dataList.clear();
                        shipanList.clear();
                        noDataView.setVisibility(View.GONE);
                        adapter = null;
                    }

                    for (int i = 0; i < ja.length(); i++) {

                        JSONObject jo2 = ja.optJSONObject(i);
                        IntelligentShipanModel2 model2 = new IntelligentShipanModel2();
                        model2.setStock_name(jo2.optString("stock_name"));
                        model2.setStock_code(jo2.optString("stock_code"));
                        model2.setIs_hold(jo2.optString("is_hold"));
                        model2.setProfit(jo2.optString("profit"));
                        model2.setProfit_rate(jo2.optString("profit_rate"));

                        JSONArray ja2 = jo2.optJSONArray("trade_detail");
                        List<TradeDetailModel> list2 = new ArrayList<>();
                        for (int j = 0; j < ja2.length(); j++) {
                            JSONObject jo3 = ja2.optJSONObject(j);
                            TradeDetailModel model = new TradeDetailModel();
                            model.setTrade_time(jo3.optString("trade_time"));
                            model.setTrade_price(jo3.optString("trade_price"));
                            model.setQuantity(jo3.optString("quantity"));
                            model.setBusiness_side(jo3.optString("business_side"));
                            model.setTrade_amount(jo3.optString("trade_amount"));
                            list2.add(model);
                        }
                        model2.setList(list2);
                        shipanList.add(model2);
                    }
                    contentLayout.setVisibility(View.GONE);
                    if (adapter == null) {
                        Log.v("TAG", "list2=" + shipanList.size());
                        adapter = new Intelligent2ShipanAdapter(context,
                                R.layout.item_intelligent_shipan2, shipanList);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    if (page == 1) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
                if (adapter != null) {
                    adapter.loadMoreComplete();
                }
            } else if ("2".equals(result)) {
                if (adapter != null) {
                    adapter.loadMoreEnd();
                }
                if (page == 1) {
                    noDataView.setVisibility(View.VISIBLE);
                }

            }


            // Runs only when parsing succeeds. An exception anywhere above lands in the empty
            // catch and skips this refresh.
            loadData(onlineState);

        } catch (Exception e) {
        } finally {
            loading = false;
        }

    }

    @Override
    public String buildRequestJson() throws JSONException {
        // Every value is a string except page. member_id defaults to "0" and the account fields
        // default to the empty string when preferences hold nothing.
        JSONObject jo = new JSONObject();

        jo.put("action", "getWisdomList");
        jo.put("account", BaseFragment.preferences.getString("ACCOUNT", ""));
        jo.put("account_type", BaseFragment.preferences.getString("ACCOUNT_TYPE", ""));
        jo.put("segment_type", "2");
        jo.put("page", page);
        jo.put("member_id", BaseFragment.preferences.getString("member_id", "0"));
        jo.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        jo.put("line_type", "2");

        Log.v("TAG", "交易记录接口传参=" + jo);
        return jo.toString();
    }


    public class MyStringCallback2 extends StringCallback {

        public MyStringCallback2() {
            super();
        }


        @Override
        public void onError(Request request, Exception e) {
            // A failed load-more gives its page back, so the next try asks for it again.
            if (page > 1) {
                page--;
            }
            if (adapter != null) {
                adapter.loadMoreFail();
            }
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                // The reply is AES-decrypted with the same key and IV resource strings used for
                // the request, and the decrypted text is what gets cached.
                response = AES.decrypt(getResources().getString(R.string.key),
                        getResources().getString(R.string.iv), response);

                JSONObject jo = new JSONObject(response);
                Log.v("TAG", "交易记录 我的账户json=" + jo);
                String result = jo.getString("result");
                if ("0".equals(result)) {
                    JSONArray ja = jo.optJSONArray("data");
                    if (ja.length() != 0) {
                        if (page == 1) {
                            dataList.clear();
                            shipanList.clear();
                            noDataView.setVisibility(View.GONE);
                            adapter = null;
                        }

                        for (int i = 0; i < ja.length(); i++) {

                            JSONObject jo2 = ja.optJSONObject(i);
                            IntelligentShipanModel2 model2 = new IntelligentShipanModel2();
                            model2.setStock_name(jo2.optString("stock_name"));
                            model2.setStock_code(jo2.optString("stock_code"));
                            model2.setIs_hold(jo2.optString("is_hold"));
                            model2.setProfit(jo2.optString("profit"));
                            model2.setProfit_rate(jo2.optString("profit_rate"));

                            JSONArray ja2 = jo2.optJSONArray("trade_detail");
                            List<TradeDetailModel> list2 = new ArrayList<>();
                            for (int j = 0; j < ja2.length(); j++) {
                                JSONObject jo3 = ja2.optJSONObject(j);
                                TradeDetailModel model = new TradeDetailModel();
                                model.setTrade_time(jo3.optString("trade_time"));
                                model.setTrade_price(jo3.optString("trade_price"));
                                model.setQuantity(jo3.optString("quantity"));
                                model.setBusiness_side(jo3.optString("business_side"));
                                model.setTrade_amount(jo3.optString("trade_amount"));
                                list2.add(model);
                            }
                            model2.setList(list2);
                            shipanList.add(model2);
                        }
                        contentLayout.setVisibility(View.GONE);
                        // Only an adapter created here gets the load-more listener. An adapter
                        // built from cached data in handleLocalResponse has none until a page-1
                        // server reply replaces it.
                        if (adapter == null) {
                            Log.v("TAG", "list2=" + shipanList.size());
                            adapter = new Intelligent2ShipanAdapter(context,
                                    R.layout.item_intelligent_shipan2, shipanList);
                            recyclerView.setAdapter(adapter);
                            // Example: with page 1 shown, reaching the end sets page to 2 and
                            // posts straight to the server. A non-empty reply is appended to
                            // shipanList, while an error sets page back to 1.
                            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    if (isAdded()) {
                                        page++;
                                        loadData(onlineState);
                                    }
                                }
                            }, recyclerView);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        if (page == 1) {
                            noDataView.setVisibility(View.VISIBLE);
                        }

                    }
                    if (adapter != null) {
                        adapter.loadMoreComplete();
                    }
                } else if ("2".equals(result)) {
                    // Result "2" tells the adapter the list has ended; on page 1 it also means the
                    // list is empty, so the no-data view is shown.
                    if (adapter != null) {
                        adapter.loadMoreEnd();
                    }
                    if (page == 1) {
                        noDataView.setVisibility(View.VISIBLE);
                    }

                }

                // Runs for every reply that decrypts and parses, whatever its result, so a "2"
                // reply is cached too. It is skipped when an exception lands in the empty catch.
                saveLocalData(requestJson, response);

            } catch (Exception e) {

            } finally {
                loading = false;
            }

        }
    }

    /**
     * 保存本地数据
     */
    public void saveLocalData(String request, String result) {

        // Upserts by request string. The first matching row keeps its id and request and takes the
        // new result; if nothing matches, a new row is inserted with a null id.
        List<LocalData> localDatas = getLocalDataDao().queryBuilder()
                .where(LocalDataDao.Properties.REQUEST.eq(request))
                .build().list();
        if (localDatas.size() > 0) {
            LocalData data = new LocalData(localDatas.get(0).getId(),
                    localDatas.get(0).getRequest(), result);
            getLocalDataDao().update(data);
        } else {
            LocalData data = new LocalData(null, request, result);
            getLocalDataDao().insert(data);
        }
    }


}
