/*
 * Shows a paged feed of TelegraphModel items in a RecyclerView with a header pinned above it,
 * fetched by AES-encrypted POST requests whose JSON carries a ctime cursor. onCreateView wires the
 * list, pull-to-refresh, load-more and scroll handling, then calls requestData. requestData either
 * sends a request answered in MyStringCallback, or replays a cached first page through
 * parseResponse, which then asks the network for a fresh first page. lastCtime is the shared
 * cursor: "1" means the first page, and after each non-empty page it holds the last item's ctime.
 * isLoadMore decides whether a page is appended or replaces the list, and saveLocalData stores
 * only replacing pages, keyed by their request JSON.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.jalneno.baijiacaifu.smartbook.adapter.PinnedRecyHeadLineAdapter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.TelegraphModel;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;


import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members onlineState, connected, gson, preferences, context, loadingDialog
 * and getLocalDataDao.
 */
public class RealInfoFragment extends BaseFragment {
    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefreshLayout;

    PinnedRecyHeadLineAdapter adapter;

    TextView headerView;

    /**
     * Sent as "ctime" in every request. Example: a page whose last item has ctime "X" leaves
     * lastCtime at "X", so the next load-more sends "X". An empty page leaves it unchanged.
     */
    String lastCtime;

    /**
     * Gson target type for the "data" array, built in onCreateView before the first request.
     */
    private Type listType;

    /**
     * Static, so other classes can trigger a refresh. Each onCreateView replaces it with a
     * listener bound to that view's adapter and list.
     */
    public static RefresnListener refreshListener;

    /**
     * Set by load-more and cleared by a refresh, a "2" result or a JSON error. While true,
     * non-empty pages are appended and failures are reported to the adapter's load-more state.
     */
    private boolean isLoadMore;

    /**
     * Plain JSON of the last built request, reused as the cache key in requestData and in
     * onResponse.
     */
    private String requestJson;

    /**
     * Last page parsed, from either the cache or the network.
     */
    private List<TelegraphModel> telegraphList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_realinfo, viewGroup, false);
        listType = new TypeToken<List<TelegraphModel>>(){}.getType();
        lastCtime = "1";

        headerView = view.findViewById(R.id.tv_headline_header_view);
        headerView.setTypeface(ApplicationClass.DINM);

        //实例化实时消息列表
        recyclerView = view.findViewById(R.id.rv_rtmsg);

        //设置此LayoutManager为垂直方向的list
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //设置适配器
        adapter = new PinnedRecyHeadLineAdapter(R.layout.activity_pinned_headline_listitem, new ArrayList<TelegraphModel>(), getActivity());
        // With no item animator, clearing and re-adding data on refresh redraws without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        //实例化下拉刷新控件
        swipeRefreshLayout = view.findViewById(R.id.sr_refresh_rtmsg);
        swipeRefreshLayout.setColorSchemeResources(R.color.RefreshColor);
        // The spinner stops 300 px below the top, with no scaling.
        swipeRefreshLayout.setProgressViewEndTarget(false, 300);
        //设置下拉刷新的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.RealColor);
        // Any state other than onlineState tries the local cache first. With lastCtime at "1",
        // the lookup key is the first-page request.
        requestData("");

        // Resets the cursor and goes straight to the network, skipping the cache. Like the pull
        // to refresh, it clears isLoadMore so page 1 replaces the list instead of being appended.
        refreshListener = new RefresnListener() {
            @Override
            public void onRefresh() {
                adapter.setEnableLoadMore(true);
                isLoadMore = false;
                lastCtime = "1";
                requestData(onlineState);
            }
        };

        //RecyclerView滑动监听
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Finds the item under a point 5 px below the list top, at the header's
                        // horizontal centre. The first whitespace-separated token of its content
                        // description becomes the header text, e.g. "A B" gives "A".
                        View stickyInfoView = recyclerView.findChildViewUnder(headerView.getMeasuredWidth()/2, 5);
                        if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                            Log.v("TAG", "84=" + stickyInfoView.getContentDescription().toString());
                            List<String> items = Arrays.asList(stickyInfoView.getContentDescription().toString().split("\\s+"));
                            Log.v("TAG", "80=" + items.get(0));
                            headerView.setText(items.get(0));
                        }

                        // Finds the item just below the header's bottom edge; its tag, if set,
                        // must be an Integer or the cast throws. Tag 2 slides the header up by the
                        // overlap: with a 40 px header and an item top at 25, dealtY is -15 and
                        // the header moves up 15 px. Once that item's top is at 0 or above, the
                        // header returns to 0. Tag 3 also resets it, and other tags leave it where
                        // it is.
                        View transInfoView = recyclerView.findChildViewUnder(headerView.getMeasuredWidth()/2, headerView.getMeasuredHeight() + 1); //一条新闻的头所属view
                        if (transInfoView != null && transInfoView.getTag() != null) {
                            int tag = (int) transInfoView.getTag();
                            int dealtY = transInfoView.getTop() - headerView.getMeasuredHeight();
                            if (tag == 2) { //把上面悬架的布局Y值设置成-左上角距离父类view高+控件高的值，直到为0
                                if (transInfoView.getTop() > 0) {
                                    headerView.setTranslationY(dealtY);
                                }else {
                                    headerView.setTranslationY(0);
                                }
                            } else if(tag == 3) { //当是某个item可见时 把上面悬架多余部分隐藏
                                headerView.setTranslationY(0);
                            }
                        }
                    }
                }
        );

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        adapter.setEnableLoadMore(true);
                        isLoadMore = false;
                        lastCtime = "1";
                        requestData(onlineState);
                    }
                });

        //加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // lastCtime is left at the last item shown, so the request asks for the page after
                // it. While a first page is still on its way (lastCtime "1") there is no such page:
                // the load-more fails and is asked again once that page is shown.
                if ("1".equals(lastCtime)) {
                    adapter.loadMoreFail();
                    return;
                }
                // Marks the coming page as an append; lastCtime already holds the last shown
                // item's ctime.
                isLoadMore = true;
                requestData(onlineState);
            }
        });
        return view;
    }

    @Override
    protected void initData() {
    }

    /**
     * Non-static inner class, so a listener can only be created with an enclosing
     * RealInfoFragment, as onCreateView does.
     */
    public abstract class RefresnListener {
        public abstract void onRefresh();
    }

    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "getTelegraphList");
        json.put("ctime", lastCtime);
        json.put("member_id", preferences.getString("member_id", "0"));
        json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
        Log.v("TAG", "资讯请求=" + json.toString());
        return json.toString();
    }

    /**
     * onlineState always goes to the network. Any other value uses a cached response if one
     * exists, and goes to the network only when nothing is cached and connected is true.
     */
    final void requestData(String state) {
        String body = null;
        try {
            requestJson = buildRequestJson();
            // If building or encrypting fails, body stays null and the request is still sent with
            // it.
            body = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The onlineState path sends no tag and never reads the cache.
        if (state.equals(onlineState)) {
            OkHttpUtils
                    .postString()
                    .mediaType(Constants.formMediaType)
                    .url(getResources().getString(R.string.new_url))
                    .content(body)
                    .build()
                    .execute(new MyStringCallback());
        } else {
            // Matches the exact request JSON, so a hit needs the same ctime, member_id and version
            // as a page saved earlier.
            List<LocalData> localDataList = getLocalDataDao().queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(requestJson)).build().list();
            // A hit is shown through parseResponse, which then sends a network request itself.
            if (localDataList.size() > 0) {
                parseResponse(localDataList.get(0).getResult());
            }else if (connected) {
                try {
                    OkHttpUtils
                            .postString()
                            .mediaType(Constants.formMediaType)
                            .url(getResources().getString(R.string.new_url))
                            .content(body)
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
     * Shows a cached, already decrypted response by the same rules as MyStringCallback.onResponse.
     * Unlike onResponse, it neither saves to the cache nor stops the refresh spinner.
     */
    public void parseResponse(String response) {
        try {
            if (response != null) {
                JSONObject resObj = new JSONObject(response);
                Log.v("TAG", "资讯本地 json=" + resObj);
                // A missing "result" throws JSONException, which the catch below handles.
                String result = resObj.getString("result");
                if ("0".equals(result)) {
                    telegraphList = gson.fromJson(resObj.optString("data"), listType);
                    // Only the last index assigns, so lastCtime ends as the last item's ctime: for
                    // three items, the ctime of index 2.
                    for (int i=0; i<telegraphList.size(); i++) {
                        if (i==telegraphList.size()-1) {
                            lastCtime = telegraphList.get(i).getCtime();
                        }
                    }

                    if (telegraphList.size() > 0) {
                        if (isLoadMore) {
                            adapter.addData(telegraphList);
                            adapter.loadMoreComplete();
                        } else {
                            // Replaces the shown items with the new page, then scrolls to the top.
                            adapter.getData().clear();
                            adapter.addData(telegraphList);
                            headerView.setVisibility(View.VISIBLE);
                            recyclerView.smoothScrollToPosition(0);
                        }
                    } else {
                        if (!isLoadMore && telegraphList.size()==0) {
                            //暂无数据
                        }
                        if (isLoadMore) {
                            // An empty page on load-more is reported as a failure, so the adapter
                            // can ask for that page again.
                            adapter.loadMoreFail();
                        }
                    }
                }else if ("2".equals(result)) { //没有更多数据了
                    if (isLoadMore) {
                        // Only a load-more shows the end state; a "2" on a first page just clears
                        // the flag.
                        adapter.loadMoreEnd();
                    }
                    isLoadMore = false;
                }
            }
            // After the cached page is shown, a fresh first page is always requested from the
            // network. This also happens when the response is null or the result is neither "0"
            // nor "2".
            lastCtime = "1";
            requestData(onlineState);
        } catch (JSONException e) {
            // On a parse error, a pending load-more is marked failed, and the fresh network
            // request at the end of the try is not sent.
            if (isLoadMore) {
                adapter.loadMoreFail();
            }
            isLoadMore = false;
            e.printStackTrace();
        } finally {
            // The loading dialog is dismissed whatever the outcome.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Upserts by request string. The first matching row keeps its id and request and gets the new
     * result. With no match, a row with a null id is inserted, leaving the id to the DAO.
     */
    public void saveLocalData(String request, String result) {
        List<LocalData> list = getLocalDataDao().queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(request)).build().list();
        if (list.size() > 0) {
            LocalData localData = new LocalData(list.get(0).getId(), list.get(0).getRequest(), result);
            getLocalDataDao().update(localData);
        }else {
            LocalData localData = new LocalData(null, request, result);
            getLocalDataDao().insert(localData);
        }
    }

    /**
     * Receives the encrypted reply to each network request. It reads isLoadMore and sets lastCtime
     * as they stand when the reply arrives.
     */
    class MyStringCallback extends StringCallback {
        @Override
        public void onError(Request req, Exception e) {
            if (isLoadMore) {
                adapter.loadMoreFail();
            }
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String s) {
            try {
                // Decrypts with the same key and iv resources used to encrypt the request body.
                String response = AES.decrypt(context.getResources().getString(R.string.key), context.getResources().getString(R.string.iv), s);
                if (response != null) {
                    JSONObject resObj = new JSONObject(response);
                    Log.v("TAG", "资讯 json=" + resObj);
                    String result = resObj.getString("result");
                    if ("0".equals(result)) {
                        telegraphList = gson.fromJson(resObj.optString("data"), listType);
                        for (int i=0; i<telegraphList.size(); i++) {
                            if (i==telegraphList.size()-1) {
                                lastCtime = telegraphList.get(i).getCtime();
                            }
                        }

                        if (telegraphList.size() > 0) {
                            if (isLoadMore) {
                                adapter.addData(telegraphList);
                                adapter.loadMoreComplete();
                            } else {
                                adapter.getData().clear();
                                adapter.addData(telegraphList);
                                headerView.setVisibility(View.VISIBLE);
                                recyclerView.smoothScrollToPosition(0);
                                // Stores the decrypted JSON, which parseResponse later reads
                                // without decrypting.
                                saveLocalData(requestJson, response); //只缓存第一页
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            if (!isLoadMore && telegraphList.size()==0) {
                                //暂无数据
                            }
                            if (isLoadMore) {
                                adapter.loadMoreFail();
                            }
                        }
                    }else if ("2".equals(result)) { //没有更多数据了
                        if (isLoadMore) {
                            adapter.loadMoreEnd();
                        }
                        isLoadMore = false;
                    }
                }
            } catch (JSONException e) {
                if (isLoadMore) {
                    adapter.loadMoreFail();
                }
                isLoadMore = false;
                e.printStackTrace();
            } finally {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The spinner is stopped after every reply, including ones that fail to parse.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
