/*
 * Shows a paged list of order records, each a flat row of stock, delegate and trade price and
 * quantity, side and status fields, loaded by an AES-encrypted "getWisdomList" request with
 * segment_type "3". loadData("") first renders a cached reply stored under the exact request JSON.
 * handleLocalResponse then sets page back to 1 and asks the server again. Server replies are
 * decrypted in MyStringCallback, rendered into dataList and cached by saveLocalData. The page
 * field sets the request body and decides whether a reply replaces dataList or extends it; later
 * pages are requested by the adapter's load-more listener.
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
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalneno.baijiacaifu.smartbook.adapter.Intelligent3Adapter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentModel3;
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
 * 委托记录
 */
@SuppressLint("ValidFragment")
public class IntelligentFragment3 extends BaseFragment {

    View rootView;

    RecyclerView recyclerView;
    Intelligent3Adapter adapter;

    /**
     * Backing list handed to the adapter. Page-1 replies clear it and later pages append to it,
     * and notifyDataSetChanged shows the change.
     */
    private List<IntelligentModel3> dataList = new ArrayList<>();

    /**
     * One-based page number sent in each request and part of the cache key. Load-more raises it,
     * while refresh and handleLocalResponse set it back to 1. A failed load-more lowers it again.
     */
    int page = 1;

    private boolean loading = false;

    /**
     * 对外方法
     */
    public static IntelligentFragment3 newInstance() {
        IntelligentFragment3 mf = new IntelligentFragment3();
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
     * Latest request JSON built by loadData. It is the cache key, and MyStringCallback saves each
     * reply under whatever this field holds when the reply arrives.
     */
    String requestJson;
    NestedScrollView noDataView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intelligent_fragment3, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        noDataView = (NestedScrollView) rootView.findViewById(R.id.tv_no_data);

        page = 1;
        loadData("");
        Log.v("TAG", "102==");


        // Returning true consumes touches, so the list cannot scroll while loading is set. Both
        // reply handlers clear the flag in their finally blocks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (loading) {
                    return true; //禁止RecyclerView滑动
                } else
                    return false; //执行RecyclerView滑动事件
            }
        });

        // Static hook for reloading from page 1 through the cache-first path. The inner-class
        // listener keeps this fragment reachable until the field is reassigned.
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
        MobclickAgent.onPageEnd(IntelligentFragment3.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(IntelligentFragment3.class.getSimpleName());
    }


    /**
     * 加载数据
     */
    final void loadData(String mType) {
        // Load-more or refresh may call this after the fragment has detached, when getResources
        // and getActivity cannot be used, so it returns early.
        if (!isAdded()) return;
        String pa = null;
        try {
            requestJson = buildRequestJson();
            // The body is "para=" followed by the AES-encrypted request JSON. A failure here is
            // only printed and the method carries on.
            pa = "para=" + AES.encrypt(getResources().getString(R.string.key),
                    getResources().getString(R.string.iv), requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onlineState posts straight to the server, as load-more and the refresh after a cache hit
        // do. Any other value checks the cache first.
        if(mType.equals(onlineState)){
            OkHttpUtils
                    .postString()
                    .mediaType(Constants.formMediaType)
                    .url(getResources().getString(R.string.new_url))
                    .content(pa)
                    .build()
                    .execute(new MyStringCallback());
        } else {
            // Looks up the cache by the identical request JSON, so a different page, account or
            // version is a miss.
            List<LocalData> localDatas = getLocalDataDao().queryBuilder()
                    .where(LocalDataDao.Properties.REQUEST.eq(requestJson))
                    .build().list();
            Log.v("TAG", "本地=" + localDatas.size());
            if (localDatas.size() > 0) {
                String result = localDatas.get(0).getResult();
                handleLocalResponse(result);
            } else if (connected) {
                // With no cached reply, the server is asked only when connected is set. The
                // request is tagged with a freshly built request JSON, which matches requestJson
                // because page has not changed in between. Rebuilding it can throw JSONException,
                // hence the try.
                try {
                    OkHttpUtils
                            .postString()
                            .mediaType(Constants.formMediaType)
                            .url(getResources().getString(R.string.new_url))
                            .content(pa)
                            .tag(buildRequestJson())
                            .build()
                            .execute(new MyStringCallback());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders a cached, decrypted reply the same way as a server reply, but any adapter made here
     * has no load-more listener. It then sets page to 1 and fetches again online.
     */
    public void handleLocalResponse(String response) {
        try {

            JSONObject jo = new JSONObject(response);
            Log.v("TAG", "委托记录本地json=" + jo);
            String result = jo.getString("result");

            // Result "0" carries rows in data and "2" means there are no more rows. Other results
            // render nothing but still lead to the server refresh below.
            if ("0".equals(result)) {
                JSONArray ja = jo.optJSONArray("data");
                if (ja.length() != 0) {

                    // Page 1 replaces the whole list and drops the adapter, so a new one is built
                    // below.
                    if (page == 1) {
                        dataList.clear();
                        noDataView.setVisibility(View.GONE);
                        adapter = null;
                    }
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo2 = ja.optJSONObject(i);
                        IntelligentModel3 model=new IntelligentModel3();
                        model.setStock_code(jo2.optString("stock_code"));
                        model.setStock_name(jo2.optString("stock_name"));
                        model.setDelegate_time(jo2.optString("delegate_time"));
                        model.setDelegate_price(jo2.optString("delegate_price"));
                        model.setDelegate_quantity(jo2.optString("delegate_quantity"));
                        model.setTrade_price(jo2.optString("trade_price"));
                        model.setTrade_quantity(jo2.optString("trade_quantity"));
                        model.setBusiness_side(jo2.optString("business_side"));
                        model.setDelegate_status(jo2.optString("delegate_status"));
                        dataList.add(model);
                    }

                    if (adapter == null) {
                        adapter = new Intelligent3Adapter(context,
                                R.layout.item_intelligent3, dataList);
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

            // The refresh always asks for page 1, so its reply rebuilds the adapter, this time
            // with the load-more listener. Example: a refresh with page 1 cached shows the cached
            // rows, then posts page 1 and replaces them. Any parse exception above lands in the
            // empty catch and skips this.
            page=1;
            loadData(onlineState);
        } catch (Exception e) {
        } finally {
            loading = false;
        }

    }

    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject jo = new JSONObject();

        // segment_type is "3" here. page is the only non-string value, and member_id defaults to
        // "0" when preferences hold none.
        jo.put("action", "getWisdomList");
        jo.put("account", BaseFragment.preferences.getString("ACCOUNT", ""));
        jo.put("account_type", BaseFragment.preferences.getString("ACCOUNT_TYPE", ""));
        jo.put("segment_type","3");
        jo.put("page", page);
        jo.put("member_id", BaseFragment.preferences.getString("member_id", "0"));
        jo.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        jo.put("line_type","2");
        Log.v("TAG", "委托记录接口传参=" + jo);
        return jo.toString();
    }


    public class MyStringCallback extends StringCallback {

        public MyStringCallback() {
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

                // Decrypts the reply with the same key and IV resources used for the request; the
                // plain text is then parsed and cached.
                response = AES.decrypt(getResources().getString(R.string.key),
                        getResources().getString(R.string.iv), response);

                JSONObject jo = new JSONObject(response);
                Log.v("TAG", "委托记录json=" + jo);
                String result = jo.getString("result");
                if ("0".equals(result)) {
                    JSONArray ja = jo.optJSONArray("data");
                    if (ja.length() != 0) {

                        if (page == 1) {
                            dataList.clear();
                            noDataView.setVisibility(View.GONE);
                            adapter = null;
                        }
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo2 = ja.optJSONObject(i);
                            IntelligentModel3 model=new IntelligentModel3();
                            model.setStock_code(jo2.optString("stock_code"));
                            model.setStock_name(jo2.optString("stock_name"));
                            model.setDelegate_time(jo2.optString("delegate_time"));
                            model.setDelegate_price(jo2.optString("delegate_price"));
                            model.setDelegate_quantity(jo2.optString("delegate_quantity"));
                            model.setTrade_price(jo2.optString("trade_price"));
                            model.setTrade_quantity(jo2.optString("trade_quantity"));
                            model.setBusiness_side(jo2.optString("business_side"));
                            model.setDelegate_status(jo2.optString("delegate_status"));
                            dataList.add(model);
                        }

                        // Only an adapter made here gets listeners. Example: at the end of the
                        // list, page goes from 1 to 2 and the request is posted online; a
                        // non-empty reply is appended to dataList and shown through
                        // notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new Intelligent3Adapter(context,
                                    R.layout.item_intelligent3, dataList);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    if (isAdded()) {
                                        page++;
                                        loadData(onlineState);
                                    }
                                }
                            }, recyclerView);

                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                                    if (i >= dataList.size()) {
                                        System.out
                                                .print("java.lang.IndexOutOfBoundsException");
                                        return;
                                    }
                                }

                            });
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
                    // Result "2" ends the adapter's load-more; on page 1 it also shows the empty
                    // view.
                    if (adapter != null) {
                        adapter.loadMoreEnd();
                    }
                    if (page == 1) {
                        noDataView.setVisibility(View.VISIBLE);
                    }

                }
                // Caches every reply that decrypts and parses, whatever its result, under
                // requestJson. An exception above skips this step.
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
        // new result; if nothing matches, a row is inserted with a null id.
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
