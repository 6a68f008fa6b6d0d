/*
 * Base screen for the login side of the app. onCreate forces text scaling to match display density
 * and makes the status bar translucent on KitKat and later. It then prepares the shared
 * preferences, Gson and a database session, calling the subclass hooks initLayout, initViews and
 * initData around that setup. sendLoginLog gathers member and device details into JSON,
 * AES-encrypts it with key and iv string resources, and posts it as a form field. LoginLogCallback
 * decrypts the reply and, on success, copies server-supplied authority and version values into
 * preferences before notifying MainActivity.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.AppManager;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.jalneno.baijiacaifu.smartbook.widget.MyLoading;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginBaseActivity extends FragmentActivity {
	/**
	 * activity上下文对象
	 */
	public Context context;

	// SQLite数据库
	private SQLiteDatabase database;
	private DaoMaster daoMaster;
	private DaoSession daoSession;

	/**
	 * Bundle对象
	 */
	public Bundle bundle;
	public MyLoading loadingDialog;

	// 项目中默认使用的储存文件
	public static SharedPreferences preferences;
	/**
	 * The preferences, editor and gson fields are static, so every instance shares them and each
	 * onCreate replaces them. LoginLogCallback writes through this shared editor.
	 */
	public static SharedPreferences.Editor editor;

	public String pendingText;

	public static Gson gson;

	public Cursor cursor;

	public Boolean flag = false;

	public Resources resources;
	public String packageName;

	public String onlineState = "online";

	// 初始化界面数据
	public abstract void initData();

	/**
	 * 初始化activity界面布局
	 */
	public abstract void initLayout();

	/**
	 * 初始化activity上的所有View控件
	 */
	public abstract void initViews();

	/**
	 * 打开指定的activity
	 * 
	 * @param activity
	 *            指定的activity类
	 * @param bundle
	 *            Bundle对象
	 */
	public abstract void openActivity(Class<?> activity, Bundle bundle);

	public void registerActivity(Activity activity) {
		ApplicationClass.getInstance().addActivity(activity);
	}

	public void exitApp() {
		ApplicationClass.getInstance().exit();
	}

	@SuppressLint("SimpleDateFormat")
	public String formatCurrentTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(new Date(System
				.currentTimeMillis()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Setting scaledDensity equal to density makes sp sizes behave like dp, so the user's
		// system font-size setting no longer enlarges text.
		dm.scaledDensity = dm.density;

		// 打开沉浸模式，透明化状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		// context must be assigned before initDatabase, which passes this.context to the open
		// helper.
		context = this;
		loadingDialog = MyLoading.create(this);
		resources = getApplicationContext().getResources();
		packageName = getApplicationContext().getPackageName();
		// initLayout runs before bundle, preferences, gson and the database are assigned in this
		// activity, so subclass layout code cannot rely on them yet.
		initLayout();
		bundle = new Bundle();

		// 获取项目中默认使用的储存文件
		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();

		// The activity is added to ApplicationClass only when the stored flag is true, and only
		// such activities are covered when exitApp calls exit.
		if (preferences.getBoolean("isAddActivity", false)) {
			registerActivity(this);
		}

		gson=new Gson();
		
		// 创建存储数据库的实例对象
		initDatabase();

		// initViews and then initData run last, after storage and the database session exist.
		initViews();
		initData();
		
		AppManager.getAppManager().addActivity(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("BaseActivity---------onDestroy ");
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		// Clearing context makes any later sendLoginLog call on this instance return without
		// sending.
		context = null;
		finish();
		System.gc();
		
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 创建SQLite数据库
	 */
	private void initDatabase() {
		// The helper comes from getInstance with the fixed name "notes-db", so every activity
		// opens the same database file.
		DaoMaster.DevOpenHelper helper = DaoMaster.DevOpenHelper.getInstance(
				this.context, "notes-db", null);
		database = helper.getWritableDatabase();
		daoMaster = new DaoMaster(database);
		daoSession = daoMaster.newSession();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private String ipToString(int ip) {
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF)
				+ "." + (ip >> 24 & 0xFF);
	}

	public String getIpAddress2() {
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
		return ipToString(ipAddress);
	}

	public String buildLoginLogJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "loginLog");
		json.put("version", MyUtils.getLocalVersion(getApplicationContext()));
		// Before a member id is stored, this sends an empty string.
		json.put("member_id", preferences.getString("member_id", ""));
		json.put("jpush_id", JPushInterface.getRegistrationID(context));
		json.put("mac_ip", "");
		json.put("login_ip", getIpAddress2());
		json.put("phone_model", Build.MODEL);
		json.put("phone_brand", Build.BRAND);
		json.put("phone_system_version", Build.VERSION.RELEASE);
		Log.v("TAG", "登录日志传参=" + json.toString());
		return json.toString();
	}
	public abstract String buildRequestParams() throws JSONException;

	public void sendLoginLog() {

		if (context == null)
			return;
		String jsonParams = null;
		try {
			String publicJson = buildLoginLogJson();
			// The encrypted JSON is sent as the form field "para". If building or encrypting
			// throws, the error is printed and jsonParams stays null.
			jsonParams = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv),
					publicJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The server reply is handled asynchronously by LoginLogCallback.
		OkHttpUtils.postString().mediaType(Constants.formMediaType)
				.url(getResources().getString(R.string.new_url)).content(jsonParams).build()
				.execute(new LoginLogCallback());
	}

	public class LoginLogCallback extends StringCallback {
		@Override
		public void onError(Request request, Exception e) {

		}

		@Override
		public void onResponse(String response) {
			// Any exception here is caught and printed, so a failed decrypt or bad JSON leaves
			// preferences untouched. This includes a missing "result" key, or a success reply
			// without a "data" object that causes a null dereference partway through.
			try {
				String publicJson = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv),
						response);
				JSONObject json = new JSONObject(publicJson);
				Log.v("TAG", "LoginLogCallback JSON==" + json);
				// Only a result of "0" updates anything. Any other result is ignored.
				if ("0".equals(json.getString("result"))) {
					// Each value is committed on its own, synchronously. If a later line throws,
					// the values already committed stay saved.
					editor.putString("is_authority",
							json.optJSONObject("data").optString("is_authority"))
							.commit();
					editor.putString("authority_time",
							json.optJSONObject("data").optString("authority_time"))
							.commit();

					editor.putString("DONWLOAD_URL",
							json.optJSONObject("data").optString(
									"android_downloadself_url")).commit();
					editor.putString("NET_APP_VERSION",
							json.optJSONObject("data").optString(
									"android_app_version")).commit();
					editor.putString("versionDes",
							json.optJSONObject("data").optString("version_des"))
							.commit();
					// optInt stores 0 when "android_must_version" is absent or not numeric.
					editor.putInt("AndroidmustVerName",
							json.optJSONObject("data").optInt(
									"android_must_version")).commit();
					editor.putString("AndroidVerName",
							json.optJSONObject("data").optString(
									"android_app_version_name")).commit();
					editor.putString("account_notice",
							json.optJSONObject("data").optString(
									"account_notice")).commit();
					
					// MainActivity is refreshed only when its static instance is set, and it
					// receives this activity's context.
					if(MainActivity.instance != null) {
						MainActivity.instance.onLoginLogUpdated(context);
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
	
}
