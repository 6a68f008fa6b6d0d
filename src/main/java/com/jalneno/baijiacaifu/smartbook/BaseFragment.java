/*
 * Base class for the app's fragments. onAttach takes what a subclass needs from the host context:
 * a loading dialog, the shared "data" preferences, Gson, a one-time network check and a greenDAO
 * session on the same "notes-db" helper that the activities use. The preferences and their editor
 * are static and shared with every other fragment. connected is read once per attach and is not
 * updated after that.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalneno.baijiacaifu.smartbook.widget.MyLoading;

import org.json.JSONException;

public abstract class BaseFragment extends Fragment {
	/**
	 * 上下文对象，在 onCreateView 之前设置
	 */
	public Context context;

	private DaoSession daoSession;

	public MyLoading loadingDialog;

	// 项目中默认使用的储存文件
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;

	public Gson gson;

	/**
	 * 网络是否可用
	 */
	public boolean connected;

	/**
	 * Static here, unlike BaseActivity's instance field of the same name, so one value is shared
	 * by all fragments.
	 */
	public static String onlineState = "online";

	// 初始化界面数据
	protected abstract void initData();

	public abstract String buildRequestJson() throws JSONException;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		loadingDialog = MyLoading.create(context);
		preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		editor = preferences.edit();
		gson = new Gson();
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		connected = networkInfo != null && networkInfo.isConnected();
		daoSession = new DaoMaster(DaoMaster.DevOpenHelper.getInstance(context, "notes-db", null).getWritableDatabase()).newSession();
	}

	public LocalDataDao getLocalDataDao() {
		return daoSession.getLocalDataDao();
	}
}
