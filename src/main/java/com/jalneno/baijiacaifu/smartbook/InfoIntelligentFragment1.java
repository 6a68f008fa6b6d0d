/*
 * Shows the user's stock positions from a getWisdomList request, drawing on three sources of data.
 * loadData either posts the AES-encrypted request or reads a cached reply from a local table keyed
 * by the exact request JSON text. Network replies are decrypted, parsed into IntelligentModel
 * items and cached, while cached text is parsed by parsePositions. Pushed data arrives through the
 * static socketListener, and refreshListener restarts loading from page 1; both are assigned in
 * onCreateView. The static positionList and the adapter field are shared by all three paths.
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

import com.jalneno.baijiacaifu.smartbook.adapter.IntelligentAdapter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentModel;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.jalneno.baijiacaifu.smartbook.widget.WholeListView;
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
public class InfoIntelligentFragment1 extends BaseFragment {

    /**
     * Static, so any code can call them without a fragment reference. Each onCreateView replaces
     * both with listeners bound to the newest view.
     */
    public static RefreshListener refreshListener;
    public static SocketDataListener socketListener;
    View rootView;
    WholeListView listView;
    NestedScrollView emptyView;
    IntelligentAdapter adapter;
    /**
     * Set to 1 in onCreateView and in onRefresh. On page 1, each parse path clears the list and
     * updates the empty view.
     */
    int pageIndex = 1;
    /**
     * While true, touches on the list are consumed. Each parse path resets it to false in a
     * finally block.
     */
    private boolean isLoading = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int arg1 = msg.arg1;
        }
    };

    public static InfoIntelligentFragment1 newInstance() {
        InfoIntelligentFragment1 contentFragment = new InfoIntelligentFragment1();
        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_intelligent_fragment1, container, false);
        listView = (WholeListView) rootView.findViewById(R.id.news_list);
        emptyView = (NestedScrollView) rootView.findViewById(R.id.tv_no_data);
        pageIndex = 1;
        loadData("");
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the list ignores touches while isLoading
                // is set.
                if (isLoading) return true;
                else return false;
            }
        });
        // A refresh restarts from page 1 and goes through loadData's cache-or-network choice with
        // an empty state.
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadData("");
            }
        };
        socketListener = new SocketDataListener() {
            @Override
            public void onSocketData(JSONObject object) {
                // Pushes are ignored until an adapter exists, so they only update a list that has
                // already been shown once.
                if (adapter != null) {
                    // The push must carry data.position_list. A missing one throws a
                    // NullPointerException here, and nothing in this method catches it.
                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("position_list");
                    Log.v("TAG", "socketData2=" + jsonArray);
                    // An empty push leaves the current list as it is rather than showing the empty
                    // view.
                    if (jsonArray.length() == 0) return;
                    // On page 1 a push replaces the list: old items are cleared before the pushed
                    // ones are added, so 5 shown items and a push of 3 leave 3.
                    if (pageIndex == 1) {
                        if (null != positionList) {
                            positionList.clear();
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject positionItem = jsonArray.optJSONObject(i);
                        IntelligentModel model = new IntelligentModel();
                        model.setSecurityID(positionItem.optString("stock_code"));
                        model.setSymbol(positionItem.optString("stock_name"));
                        model.setMarketValue(positionItem.optString("market_value"));
                        model.setProfit(positionItem.optString("profit"));
                        model.setProfitRate(positionItem.optString("profit_rate"));
                        model.setTotalQty(positionItem.optString("total_qty"));
                        model.setCost(positionItem.optString("cost"));
                        model.setPresentPrice(positionItem.optString("present_price"));
                        if (null != positionList) {
                            positionList.add(model);
                        }
                    }
                    if (adapter == null && null != positionList) {
                        listView.setAdapter(adapter = new IntelligentAdapter(context, positionList));
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InfoIntelligentFragment1.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(InfoIntelligentFragment1.class.getSimpleName());
    }

    String requestJson;

    final void loadData(String state) {
        // getResources and getActivity need the fragment attached, so a detached fragment returns
        // without loading.
        if (!isAdded()) return;
        String para = null;
        try {
            // Kept in a field so that MyStringCallback caches the reply under the same request
            // text that selected it.
            requestJson = buildRequestJson();
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a state equal to onlineState goes straight to the network. Otherwise a cached reply
        // for exactly this request text is used, and the network is tried only on a miss while
        // connected.
        if (state.equals(onlineState)) {
            OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(para)
                    .build().execute(new MyStringCallback());
        } else {
            // The cache lookup uses exact string equality, so any change in account, account type,
            // member id or version gives a different key and a miss.
            List<LocalData> list = getLocalDataDao().queryBuilder()
                    .where(LocalDataDao.Properties.REQUEST.eq(requestJson))
                    .build().list();
            Log.v("TAG", "本地=" + list.size());
            if (list.size() > 0) {
                // Only the first match is used; saveLocalData keeps one row per request text.
                String json = list.get(0).getResult();
                parsePositions(json);
            } else {
                if (connected) {
                    try {
                        // This request is tagged with the request JSON text, rebuilt by a second
                        // buildRequestJson call.
                        OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(para)
                                .tag(buildRequestJson()).build().execute(new MyStringCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Static, so every instance shares it. Each parse of a result "0" assigns a new ArrayList
     * before filling it.
     */
    static List<IntelligentModel> positionList;

    public class MyStringCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            try {
                String temp = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                JSONObject jsonObject = new JSONObject(temp);
                Log.v("TAG", "股票持仓=" + jsonObject);
                String result = jsonObject.getString("result");

                if ("0".equals(result)) {
                    // A new list is made on every result "0". On page 1 the adapter is also
                    // dropped, so a new adapter is built over this list.
                    positionList = new ArrayList<IntelligentModel>();
                    JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                    JSONArray jsonArray = jsonObject2.optJSONArray("position_list");
                    if (jsonArray.length() != 0) {
                        if (pageIndex == 1) {
                            positionList.clear();
                            emptyView.setVisibility(View.GONE);
                            adapter = null;
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject positionItem = jsonArray.optJSONObject(i);
                            IntelligentModel model = new IntelligentModel();
                            model.setSecurityID(positionItem.optString("stock_code"));
                            model.setSymbol(positionItem.optString("stock_name"));
                            model.setMarketValue(positionItem.optString("market_value"));
                            model.setProfit(positionItem.optString("profit"));
                            model.setProfitRate(positionItem.optString("profit_rate"));
                            model.setTotalQty(positionItem.optString("total_qty"));
                            model.setCost(positionItem.optString("cost"));
                            model.setPresentPrice(positionItem.optString("present_price"));
                            // 之后将新数据添加进集合
                            positionList.add(model);
                        }
                        if (adapter == null) {
                            Log.v("TAG", "数据个数=" + positionList.size());
                            listView.setAdapter(adapter = new IntelligentAdapter(context, positionList));
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (pageIndex == 1) {
                        // An empty position_list shows the empty view only on page 1, and the list
                        // on screen is not cleared.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else if ("2".equals(result)) {
                    // Result "2" shows the empty view without clearing the list or the adapter.
                    if (adapter != null) {

                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Reached for any reply that decrypts and parses, whatever its result. It stores
                // the decrypted text, so parsePositions can read it without AES.
                saveLocalData(requestJson, temp);
            } catch (Exception e) {
            } finally {
                // Runs even when decryption or parsing throws, so touch blocking ends after every
                // reply.
                isLoading = false;
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            // A network error only shows a toast; the list, the cache and isLoading are left
            // unchanged.
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses cached, already decrypted JSON with the same rules as MyStringCallback, but stores
     * nothing. An empty position_list returns early, and the finally block still clears isLoading.
     */
    public void parsePositions(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Log.v("TAG", "股票持仓=" + jsonObject);
            String result = jsonObject.getString("result");
            if ("0".equals(result)) {
                positionList = new ArrayList<IntelligentModel>();
                JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                JSONArray jsonArray = jsonObject2.optJSONArray("position_list");
                if (jsonArray.length() == 0) {
                    if (pageIndex == 1) emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if (pageIndex == 1) {
                    positionList.clear();
                    emptyView.setVisibility(View.GONE);
                    adapter = null;
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject positionItem = jsonArray.optJSONObject(i);
                    IntelligentModel model = new IntelligentModel();
                    model.setSecurityID(positionItem.optString("stock_code"));
                    model.setSymbol(positionItem.optString("stock_name"));
                    model.setMarketValue(positionItem.optString("market_value"));
                    model.setProfit(positionItem.optString("profit"));
                    model.setProfitRate(positionItem.optString("profit_rate"));
                    model.setTotalQty(positionItem.optString("total_qty"));
                    model.setCost(positionItem.optString("cost"));
                    model.setPresentPrice(positionItem.optString("present_price"));
                    // 之后将新数据添加进集合
                    positionList.add(model);
                }
                if (adapter == null) {
                    Log.v("TAG", "数据个数=" + positionList.size());
                    listView.setAdapter(adapter = new IntelligentAdapter(context, positionList));
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if ("2".equals(result)) {
                if (adapter != null) {

                }
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        } finally {
            isLoading = false;
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Builds a fixed request: segment_type "1", line_type "1" and page "1". account and
     * account_type default to empty strings and member_id to "0". Its text is also the cache key,
     * so the field values and the order they are put in decide whether the cache hits.
     */
    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "getWisdomList");
        jsonObject.put("account", preferences.getString("ACCOUNT", ""));
        jsonObject.put("account_type", preferences.getString("ACCOUNT_TYPE", ""));
        jsonObject.put("segment_type", "1");
        jsonObject.put("page", "1");
        jsonObject.put("member_id", preferences.getString("member_id", "0"));
        // getActivity() must be non-null here, which loadData's isAdded check ensures on that
        // path.
        jsonObject.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        jsonObject.put("line_type", "1");
        System.out.println("股票持仓===" + jsonObject);
        return jsonObject.toString();
    }

    /**
     * Upserts one cached reply per request text. An existing row keeps its id and request and gets
     * the new response; otherwise a row with a null id is inserted. For example, two loads with
     * the same request leave a single row holding the later reply.
     */
    public void saveLocalData(String request, String response) {
        List<LocalData> list = getLocalDataDao().queryBuilder()
                .where(LocalDataDao.Properties.REQUEST.eq(request))
                .build().list();
        if (list.size() > 0) {
            LocalData data = new LocalData(list.get(0).getId(), list.get(0).getRequest(), response);
            getLocalDataDao().update(data);
        } else {
            LocalData data = new LocalData(null, request, response);
            getLocalDataDao().insert(data);
        }
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing fragment; onCreateView
     * creates it with this fragment.
     */
    public abstract class RefreshListener {
        public abstract void onRefresh();
    }

    /**
     * Receives a pushed object whose data.position_list holds items with the same fields as a
     * network reply.
     */
    public abstract class SocketDataListener {
        public abstract void onSocketData(JSONObject data);
    }
}
