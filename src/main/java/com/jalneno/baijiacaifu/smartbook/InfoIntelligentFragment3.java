/*
 * Shows a paged list of order records taken from an encrypted server call and kept in a local
 * cache keyed by the request JSON. onCreateView and the refresh listener call requestData with an
 * empty state. That path looks up a cached reply: on a hit, handleResponse renders it, resets page
 * to 1 and asks the server; on a miss it goes online only when connected. MyStringCallback
 * decrypts each server reply, fills the shared static list, shows it through the adapter and
 * writes the reply back to the cache. Load-more raises page and requests online.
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
import com.zhy.http.okhttp.callback.StringCallback;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class InfoIntelligentFragment3 extends BaseFragment   {
	RecyclerView recyclerView;
	NestedScrollView noDataView;
	View rootView;
	Intelligent3Adapter  adapter ;
	/**
	 * One-based page number sent in the request. Load-more raises it, a failed online reply lowers
	 * it again when above 1, and a refresh sets it back to 1.
	 */
	int page=1 ;
	/**
	 * While true, the touch listener swallows list touches. Both response handlers reset it to
	 * false in their finally blocks.
	 */
	private boolean loading = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int arg1 = message.arg1;
		}
	};
	/**
	 * Static, so it is shared by every instance. It is the list the adapter holds: a page-1 reply
	 * with rows clears it, and later pages append to it.
	 */
	static List<IntelligentModel3> intelligentList =new ArrayList<>();
	/**
	 * Its instance is stored in the static refreshListener, so outside code can reload page 1
	 * without holding this fragment.
	 */
	public abstract class RefreshListener{
		public abstract void onRefresh();
	}

	public static InfoIntelligentFragment3 newInstance()
	{
		InfoIntelligentFragment3 fragment3 = new InfoIntelligentFragment3();
		return fragment3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		rootView =inflater.inflate(R.layout.info_intelligent_fragment3, container, false);
		recyclerView = (RecyclerView)rootView.findViewById(R.id.news_list);
		recyclerView.setItemAnimator( new DefaultItemAnimator());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		noDataView= (NestedScrollView) rootView.findViewById(R.id.tv_no_data);
		page=1;
		requestData("");
		Log.v("TAG", "102==");
		// swallow touches while a load is in progress
	    recyclerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(loading) {
					return true;
				}
				return false;
			}
		});
	    // Setting page to 1 first makes buildRequestJson ask for page 1, and a non-empty reply
	    // then clears the list instead of appending.
	    refreshListener=new RefreshListener() {
			
			@Override
			public void onRefresh() {
				page=1;
				requestData("");
			}
		} ;
		return rootView;
	}




	/**
	 * Holds the listener from the most recently created view; each onCreateView replaces it.
	 */
	public static RefreshListener refreshListener;


	@Override
	protected void initData() {
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(InfoIntelligentFragment3.class.getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(InfoIntelligentFragment3.class.getSimpleName());
	}
	String requestJson;
	final void requestData(String state) {
		if (isAdded()) {
			String para = null;
			// requestJson is assigned before any callback is created, so the callback's key
			// matches this call. If building or encrypting throws, the trace is printed and para
			// stays null.
			try {
				requestJson = buildRequestJson();
				para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The online state posts straight to the server and skips the cache lookup.
			if (state.equals(onlineState)) {
				com.zhy.http.okhttp.OkHttpUtils
						.postString()
						.mediaType(Constants.formMediaType)
						.url(getResources().getString(R.string.new_url))
						.content(para).build()
						.execute(new MyStringCallback());
			} else {

				LocalDataDao localDataDao = getLocalDataDao();
				// Lookup is by the exact request string, which contains page, account and version,
				// so each page has its own cache row.
				List<LocalData>  list = localDataDao.queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(requestJson)).build().list();
				Log.v("TAG","本地="+list.size());
				if (list.size() > 0) {
					String result = list.get(0).getResult();
					// A hit renders the cached reply; handleResponse then issues the online reload
					// itself.
					handleResponse(result);

				} else if (connected) {

					// With no cached row, the request goes out only while connected; otherwise
					// nothing is shown.
					try {
						com.zhy.http.okhttp.OkHttpUtils
								.postString()
								.mediaType(Constants.formMediaType)
								.url(getResources().getString(R.string.new_url))
								.content(para)
								.tag(buildRequestJson()).build()
								.execute(new MyStringCallback());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	// drops the reply to a request that a newer one (a refresh) has replaced
	public class MyStringCallback extends  StringCallback{
		/**
		 * Captures requestJson at creation as this request's identity. Example: a page-2 load-more
		 * is in flight and a refresh rebuilds requestJson for page 1, so the page-2 reply no
		 * longer matches and is dropped.
		 */
		private final String key = requestJson;
		
		@Override
		public void onError(Request request, Exception e) {
			// A stale failure must not roll back the page of the newer request.
			if(!key.equals(requestJson)){return;}
			if(adapter!=null){adapter.loadMoreFail();}
			// Undoes the load-more increment so the next load-more asks for the same page again: a
			// failed page 3 leaves page at 2, and the next load-more asks for 3.
			if(page>1){page--;}
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onResponse(String json) {
			try {
				if(!key.equals(requestJson)){return;}

				String result = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), json);
				JSONObject jsonObject = new JSONObject(result);
				Log.v("TAG","委托记录json="+jsonObject);
				String status=jsonObject.getString("result");
				// "0" carries rows in data; "2" ends paging; any other status changes nothing on
				// screen.
				if("0".equals(status)){
					JSONArray jsonArray=	jsonObject.optJSONArray("data");
					if(jsonArray.length()!=0){
						// On page 1 the adapter is dropped, so a new one is built below and its
						// load-more and click listeners are attached again.
						if(page==1){
							intelligentList.clear();
							noDataView.setVisibility(View.GONE);
							adapter=null;
						}
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject2= jsonArray.optJSONObject(i);

							IntelligentModel3 item = new IntelligentModel3();
							item.setStock_code(jsonObject2.optString("stock_code"));
							item.setStock_name(jsonObject2.optString("stock_name"));
							item.setDelegate_time(jsonObject2.optString("delegate_time"));
							item.setDelegate_price(jsonObject2.optString("delegate_price"));
							item.setDelegate_quantity(jsonObject2.optString("delegate_quantity"));
							item.setTrade_price(jsonObject2.optString("trade_price"));
							item.setTrade_quantity(jsonObject2.optString("trade_quantity"));
							item.setBusiness_side(jsonObject2.optString("business_side"));
							item.setDelegate_status(jsonObject2.optString("delegate_status"));
							intelligentList.add(item);
						}

						if(adapter==null){
							adapter=new Intelligent3Adapter(context,R.layout.item_intelligent3,
									intelligentList);
							recyclerView.setAdapter(adapter);
							// Load-more is bound to this RecyclerView; it raises page and always
							// fetches online, never from the cache.
							adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
								@Override
								public void onLoadMoreRequested() {
									if (isAdded()) {
										page++;
										requestData(onlineState);
									}
								}

							},recyclerView);
							adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
								@Override
								public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
									 if (i >= intelligentList.size()) {
										System.out.print("java.lang.IndexOutOfBoundsException");
									 }

								}
							});
						}else {
							adapter.notifyDataSetChanged();
						}

					}else{
						// An empty later page leaves the list as it is; only an empty first page
						// shows the no-data view.
						if(page==1){noDataView.setVisibility(View.VISIBLE);}
					}
					// Completing load-more lets the adapter fire the next load-more request.
					if(adapter!=null){adapter.loadMoreComplete();}
				} else if ("2".equals(status)) {
                    if(adapter!=null){adapter.loadMoreEnd();}
					if(page==1){noDataView.setVisibility(View.VISIBLE);}

				}
				// Caches the decrypted reply under the current request for any status. A parse or
				// decrypt exception skips this step, because the empty catch swallows it.
				saveLocalData(requestJson, result);

			}catch (Exception e){}finally {

				loading = false;

			}
		}
		
	}

	@Override
	public String buildRequestJson() throws JSONException {
		JSONObject json = new JSONObject();// 请求JSONObject
		json.put("action", "getWisdomList");
		json.put("account", preferences.getString("ACCOUNT", ""));
		json.put("account_type", preferences.getString("ACCOUNT_TYPE", ""));
		json.put("segment_type", "3");
		json.put("page", page);
		json.put("member_id", preferences.getString("member_id","0"));
		json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
		json.put("line_type", "1");
		Log.v("TAG", "委托记录接口传参="+json);

		return json.toString();

	}

	/**
	 * Renders a cached reply the same way as an online one, but it keeps an existing adapter and
	 * attaches no load-more or click listeners.
	 */
	public void handleResponse(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			Log.v("TAG","委托记录本地json="+jsonObject);
			String status=jsonObject.getString("result");
			if("0".equals(status)){
				JSONArray jsonArray=	jsonObject.optJSONArray("data");
				if(jsonArray.length()!=0){
					if(page==1){
						intelligentList.clear();
						noDataView.setVisibility(View.GONE);
					}
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObject2= jsonArray.optJSONObject(i);
						IntelligentModel3 item = new IntelligentModel3();
						item.setStock_code(jsonObject2.optString("stock_code"));
						item.setStock_name(jsonObject2.optString("stock_name"));
						item.setDelegate_time(jsonObject2.optString("delegate_time"));
						item.setDelegate_price(jsonObject2.optString("delegate_price"));
						item.setDelegate_quantity(jsonObject2.optString("delegate_quantity"));
						item.setTrade_price(jsonObject2.optString("trade_price"));
						item.setTrade_quantity(jsonObject2.optString("trade_quantity"));
						item.setBusiness_side(jsonObject2.optString("business_side"));
						item.setDelegate_status(jsonObject2.optString("delegate_status"));
						intelligentList.add(item);
					}

					if(adapter==null){
						adapter=new Intelligent3Adapter(context,R.layout.item_intelligent3,
								intelligentList);
						recyclerView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}

				}else{
					if(page==1){noDataView.setVisibility(View.VISIBLE);}
				}

				if(adapter!=null){adapter.loadMoreComplete();}
			} else if ("2".equals(status)) {
				if(adapter!=null){adapter.loadMoreEnd();}
				if(page==1){noDataView.setVisibility(View.VISIBLE);}

			}
			// after showing the cached data, reload the first page online
			page=1;
			// requestData rebuilds requestJson from page 1, so the online reply replaces the
			// cached rows and refreshes the cache entry.
			requestData(onlineState);

		} catch (Exception e) {} finally {

			loading = false;

		}
	}
	/**
	 * Upsert keyed by the request string: it updates the first matching row while keeping its id
	 * and stored request, or inserts a new row.
	 */
	public void saveLocalData(String request ,String result){
		
		LocalDataDao localDataDao = getLocalDataDao();
		List<LocalData> list = localDataDao.queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(request)).build().list();
		if (list.size() > 0) {
			LocalData localData = new LocalData(list.get(0).getId(),list.get(0).getRequest(), 
					result);
			localDataDao.update(localData);

		} else {

			LocalData localData = new LocalData(null,  request, 
					result);
			localDataDao.insert(localData);

		}
	}

}
