/*
 * Shows the user's stock positions in a ContentListView from an encrypted server call, with
 * replies cached under the request JSON. onCreateView only sets up views and two static listeners:
 * refreshListener loads through requestData, and socketDataListener merges pushed position_list
 * data into the shown list. Replies from the server or the cache are parsed by the callback or
 * handleResponse into positionList and shown through IntelligentAdapter. Server replies are
 * written back to the cache.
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

import androidx.core.widget.NestedScrollView;

import com.jalneno.baijiacaifu.smartbook.adapter.IntelligentAdapter;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.model.IntelligentModel;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.yinglan.scrolllayout.content.ContentListView;
import com.zhy.http.okhttp.callback.StringCallback;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class IntelligentFragment1 extends BaseFragment   {
	ContentListView listView;
	NestedScrollView noDataView;
	View rootView;
	IntelligentAdapter  adapter ;
	/**
	 * Only ever set to 1 in this class, so the page-1 branches are always taken and each update
	 * replaces the list rather than appending.
	 */
	int page=1 ;
	/**
	 * When true, the touch listener swallows touches; only the response handlers write it, setting
	 * it to false.
	 */
	private boolean loading = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int arg1 = message.arg1;
		}
	};
	/**
	 * Static and null until the first status "0" reply. Each such reply assigns a new ArrayList
	 * and binds a new adapter to it, so socket updates edit the list the adapter shows.
	 */
	static List<IntelligentModel> positionList;
	public abstract class RefreshListener{
		public abstract void onRefresh();
	}
	/**
	 * Its instance sits in the static socketDataListener, so outside code can push JSON shaped
	 * like a server reply, with data.position_list.
	 */
	public abstract class SocketDataListener{
		public abstract void onSocketData(JSONObject socketData);
	}

	public static IntelligentFragment1 newInstance()
	{
		IntelligentFragment1 fragment1 = new IntelligentFragment1();
		return fragment1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		rootView =inflater.inflate(R.layout.intelligent_fragment1, container, false);
		listView = (ContentListView)rootView.findViewById(R.id.news_list);
		noDataView= (NestedScrollView) rootView.findViewById(R.id.tv_no_data);
		// No request is made here; data first arrives when refreshListener or the socket listener
		// is called.
		page=1;
		// swallow touches while a load is in progress
	    listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(loading) {
					return true;
				}
				return false;
			}
		});
	    // Resetting page before requestData keeps the request and the page-1 branches in step.
	    refreshListener=new RefreshListener() {
			
			@Override
			public void onRefresh() {
				page=1;
				requestData("");
			}
		} ;
		socketDataListener = new SocketDataListener() {
			@Override
			public void onSocketData(JSONObject socketData) {
				// Pushes are ignored until a reply has created the adapter; the adapter holds
				// positionList, so editing it in place and notifying is enough.
				if (adapter != null) {
					JSONObject jsonData = socketData.optJSONObject("data");
					JSONArray jsonArray = jsonData.optJSONArray("position_list");
					Log.v("TAG", "socketData=" + jsonArray);
					// An empty pushed array leaves the current rows and the no-data view
					// unchanged.
					if (jsonArray.length() != 0) {
						if (page == 1) {
							if (null != positionList) {
								positionList.clear();
							}
							noDataView.setVisibility(View.GONE);
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.optJSONObject(i);

							IntelligentModel item = new IntelligentModel();
							item.setSecurityID(jsonObject2.optString("stock_code"));
							item.setSymbol(jsonObject2.optString("stock_name"));
							item.setMarketValue(jsonObject2.optString("market_value"));
							item.setProfit(jsonObject2.optString("profit"));
							item.setProfitRate(jsonObject2.optString("profit_rate"));
							item.setTotalQty(jsonObject2.optString("total_qty"));
							item.setCost(jsonObject2.optString("cost"));
							item.setPresentPrice(jsonObject2.optString("present_price"));
							if (null != positionList) {
								positionList.add(item);
							}
						}

						// adapter was checked non-null above, so in practice this ends in
						// notifyDataSetChanged.
						if(adapter==null){
							if(null != positionList) {
								adapter = new IntelligentAdapter(context, positionList);
								listView.setAdapter(adapter);
							}
						}else {
							adapter.notifyDataSetChanged();
						}

					}
				}
			}
		};

		return rootView;
	}

	public static RefreshListener refreshListener;
	public static SocketDataListener socketDataListener;

	@Override
	protected void initData() {
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(IntelligentFragment1.class.getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(IntelligentFragment1.class.getSimpleName());
	}
	String requestJson;
	/**
	 * Same flow as in the other fragment: the online state posts at once; otherwise the cached
	 * reply is used, or a post is sent when connected.
	 */
	final void requestData(String state) {
		if (isAdded()) {
			String para = null;
			try {
				requestJson = buildRequestJson();
				para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (state.equals(onlineState)) {
				com.zhy.http.okhttp.OkHttpUtils
						.postString()
						.mediaType(Constants.formMediaType)
						.url(getResources().getString(R.string.new_url))
						.content(para).build()
						.execute(new MyStringCallback());
			} else {

				LocalDataDao localDataDao = getLocalDataDao();
				// Because the request always carries page "1", one cache row per account and
				// version serves every load.
				List<LocalData>  list = localDataDao.queryBuilder().where(LocalDataDao.Properties.REQUEST.eq(requestJson)).build().list();
				Log.v("TAG","本地="+list.size());
				if (list.size() > 0) {
					String result = list.get(0).getResult();
					handleResponse(result);

				} else if (connected) {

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
	/**
	 * No stale-reply check and an empty onError, so every reply is applied in arrival order and
	 * failures leave the screen as it was.
	 */
	public class MyStringCallback extends  StringCallback{
		
		@Override
		public void onError(Request request, Exception e) {
		
		}
		
		@Override
		public void onResponse(String json) {
			try {

				String result = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), json);
				JSONObject jsonObject = new JSONObject(result);
				Log.v("TAG","股票持仓="+jsonObject);
				String status=jsonObject.getString("result");
				if("0".equals(status)){
					// A fresh list each time, so clearing it on page 1 changes nothing; setting
					// adapter to null then forces a new adapter bound to this list.
					positionList = new ArrayList<>();
					JSONObject jsonData = jsonObject.optJSONObject("data");
					// Positions are nested under data.position_list, not under data itself as in
					// the paged order list.
					JSONArray jsonArray=	jsonData.optJSONArray("position_list");
					if(jsonArray.length()!=0){
						if(page==1){
							positionList.clear();
							noDataView.setVisibility(View.GONE);
							adapter=null;
						}
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject2= jsonArray.optJSONObject(i);

							IntelligentModel item = new IntelligentModel();
							item.setSecurityID(jsonObject2.optString("stock_code"));
							item.setSymbol(jsonObject2.optString("stock_name"));
							item.setMarketValue(jsonObject2.optString("market_value"));
							item.setProfit(jsonObject2.optString("profit"));
							item.setProfitRate(jsonObject2.optString("profit_rate"));
							item.setTotalQty(jsonObject2.optString("total_qty"));
							item.setCost(jsonObject2.optString("cost"));
							item.setPresentPrice(jsonObject2.optString("present_price"));
							positionList.add(item);
						}

						if(adapter==null){
							Log.v("TAG", "数据个数="+positionList.size());
							adapter=new IntelligentAdapter(context,positionList);
								listView.setAdapter(adapter);
						}else {
							adapter.notifyDataSetChanged();
						}

					}else{
						if(page==1){noDataView.setVisibility(View.VISIBLE);}
					}
				} else if ("2".equals(status)) {
					// Status "2" shows the no-data view on any page but keeps the old rows and
					// adapter.
					noDataView.setVisibility(View.VISIBLE);

				}
				// The decrypted reply is cached for any status; an exception earlier skips this
				// because the catch is empty.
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
		json.put("segment_type", "1");
		// page is the constant string "1", not the page field; segment_type "1" and line_type "2"
		// set this list apart from the other segments.
		json.put("page", "1");
		json.put("member_id", preferences.getString("member_id","0"));
		json.put("version", MyUtils.getLocalVersion(getActivity().getApplicationContext()));
		json.put("line_type", "2");
		System.out.println("股票持仓==="+json);
		return json.toString();

	}

	/**
	 * Parses a cached reply just like onResponse but neither saves it nor triggers an online
	 * request afterwards.
	 */
	public void handleResponse(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			Log.v("TAG","股票持仓="+jsonObject);
			String status=jsonObject.getString("result");
			if("0".equals(status)){
				positionList = new ArrayList<>();
				JSONObject jsonData = jsonObject.optJSONObject("data");
				JSONArray jsonArray=	jsonData.optJSONArray("position_list");
				if(jsonArray.length()!=0){
					if(page==1){
						positionList.clear();
						noDataView.setVisibility(View.GONE);
						adapter=null;
					}
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObject2= jsonArray.optJSONObject(i);
						IntelligentModel item = new IntelligentModel();
						item.setSecurityID(jsonObject2.optString("stock_code"));
						item.setSymbol(jsonObject2.optString("stock_name"));
						item.setMarketValue(jsonObject2.optString("market_value"));
						item.setProfit(jsonObject2.optString("profit"));
						item.setProfitRate(jsonObject2.optString("profit_rate"));
						item.setTotalQty(jsonObject2.optString("total_qty"));
						item.setCost(jsonObject2.optString("cost"));
						item.setPresentPrice(jsonObject2.optString("present_price"));
						positionList.add(item);
					}

					if(adapter==null){
						Log.v("TAG", "数据个数="+positionList.size());
						adapter=new IntelligentAdapter(context,positionList);
						listView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}

				}else{
					if(page==1){noDataView.setVisibility(View.VISIBLE);}
				}
			} else if ("2".equals(status)) {
				noDataView.setVisibility(View.VISIBLE);

			}

		} catch (Exception e) {} finally {

			loading = false;

		}
	}

	/**
	 * Upsert by request string: it updates the first match while keeping its id and stored
	 * request, or inserts a new row with a null id.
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
