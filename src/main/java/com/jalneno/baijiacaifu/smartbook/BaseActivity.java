/*
 * Base class for the app's screens. onCreate makes sp text units scale like dp and turns on the
 * translucent status bar. It then runs the subclass hooks in a fixed order: initLayout first, then
 * it sets up shared state (bundle, preferences, Gson, the database session), then initView and
 * initData. Last, it adds the activity to AppManager. The preferences, their editor and Gson are
 * static, so every screen that is created replaces the same shared fields. login() posts an
 * AES-encrypted form. On success it saves the member data, notifies the login screens through
 * their finish listeners and opens MainActivity.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.AppManager;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.jalneno.baijiacaifu.smartbook.widget.MyLoading;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * activity上下文对象
	 */
	public Context context;

	// SQLite数据库
	private SQLiteDatabase database;
	/**
	 * Set by openDatabase() during onCreate, so getLocalDataDao() can only be used once onCreate
	 * has reached that step.
	 */
	private DaoMaster daoMaster;
	private DaoSession daoSession;

	/**
	 * Created empty in onCreate after initLayout; subclasses hand it to navigateTo as intent
	 * extras.
	 */
	public Bundle bundle;
	public MyLoading loadingDialog;

	// 项目中默认使用的储存文件
	public static SharedPreferences preferences;
	/**
	 * Static and replaced by every onCreate, so all screens share one editor on the "data" file.
	 */
	public static SharedPreferences.Editor editor;

	public static Gson gson;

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
	public abstract void initView();

	/**
	 * 打开指定的activity
	 */
	public abstract void navigateTo(Class<?> activity, Bundle bundle);

	public abstract String buildRequestJson() throws JSONException;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Setting scaledDensity equal to density removes the font scale, so sp sizes follow the
		// display density only and ignore the system font-size setting.
		dm.scaledDensity = dm.density;

		// 打开沉浸模式，透明化状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		context = this;
		loadingDialog = MyLoading.create(this);
		// Runs first so that the views set by setContentView exist when initView looks them up.
		initLayout();
		bundle = new Bundle();

		// 获取项目中默认使用的储存文件
		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		editor = preferences.edit();

		gson = new Gson();

		// 创建存储数据库的实例对象
		openDatabase();

		// initView and initData run only after preferences, Gson and the DAO session are ready, so
		// subclasses may use all of them there.
		initView();
		initData();

		// Added only at the end, so a screen whose onCreate threw earlier never enters the
		// AppManager list.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Removes this screen from AppManager's list, so finishAllActivity no longer reaches it.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 创建SQLite数据库
	 */
	private void openDatabase() {
		// getInstance keeps one helper per application context, so every screen opens the same
		// "notes-db" file; each onCreate still builds its own DaoMaster and session on top of it.
		DaoMaster.DevOpenHelper helper = DaoMaster.DevOpenHelper.getInstance(this, "notes-db", null);
		database = helper.getWritableDatabase();
		daoMaster = new DaoMaster(database);
		daoSession = daoMaster.newSession();
	}

	public LocalDataDao getLocalDataDao() {
		return daoSession.getLocalDataDao();
	}

	/**
	 * 登录：loginType 7 为密码登录，0 为短信验证码登录（password 传收到的验证码，由服务端核对）。成功后保存会员信息，关闭登录界面并进入主界面
	 */
	public void login(String phone, int loginType, String password) {
		// Spaces are removed before sending and storing, so "123 4567 8901" becomes "12345678901".
		final String phoneNumber = phone.replace(" ", "");
		String jsonParams = null;
		try {
			JSONObject json = new JSONObject();
			json.put("action", "login");
			json.put("phone", phoneNumber);
			json.put("login_type", loginType);
			json.put("password", password);
			json.put("jpush_id", JPushInterface.getRegistrationID(context));
			json.put("version", MyUtils.getLocalVersion(getApplicationContext()));
			// The form body is "para=" followed by the Base64 AES ciphertext of the JSON; the key
			// and iv come from string resources.
			jsonParams = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv),
					json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays up until one of the two callbacks dismisses it.
		loadingDialog.show();
		OkHttpUtils.postString().mediaType(Constants.formMediaType)
				.url(getResources().getString(R.string.new_url)).content(jsonParams).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						loadingDialog.dismiss();
					}

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						try {
							// The response is ciphertext of the same kind. A failed decrypt or
							// malformed JSON throws, lands in the catch below and leaves the
							// screen as it is.
							JSONObject json = new JSONObject(AES.decrypt(getResources().getString(R.string.key),
									getResources().getString(R.string.iv), response));
							Log.v("TAG", "登录返回=" + json);
							// A result of "0" means success; any other value shows the server's
							// msg as a toast.
							if ("0".equals(json.getString("result"))) {
								JSONObject data = json.getJSONObject("data");
								// commit() writes synchronously, so the member id and nickname are
								// stored before the screens change below.
								editor.putString("member_id", data.optString("member_id"))
										.putString("member_nick", data.optString("member_nick")).commit();
								// The stripped phone number goes to a separate "phone_data" file,
								// where MyFragment reads it back as member_phone2 for the
								// set-password screen.
								getSharedPreferences("phone_data", Context.MODE_PRIVATE).edit()
										.putString("member_phone2", phoneNumber).commit();
								// Each login screen may have set a static finish listener; null
								// means that screen set none and is skipped.
								if (LoginPhoneActivity.finishListener != null) {
									LoginPhoneActivity.finishListener.onFinish();
								}
								if (LoginPwdActivity.finishListener != null) {
									LoginPwdActivity.finishListener.onFinish();
								}
								if (LoginVerCodeActivity.finishListener != null) {
									LoginVerCodeActivity.finishListener.onFinish();
								}
								startActivity(new Intent(context, MainActivity.class));
								// This screen finishes only after MainActivity has been started.
								finish();
							} else {
								Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
