/*
 * Runs the app's four-tab main screen and its self-update flow. onCreate calls setupMainScreen,
 * which binds the tab bar, registers the activity with the Aria downloader and fills three public
 * static listeners that other code can call to switch to the home tab, recolor the root layout or
 * check for an update. Tab clicks hide the shown fragment and show the chosen one, adding it on
 * first use, with currentTab and selectedTab tracking the indices. The update check compares a
 * server version saved in preferences with the installed one and builds a dialog that can download
 * an APK to apkPath. Download callbacks then drive the progress views, and on completion the
 * package is checked before the system installer opens.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.Jpermission;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.jalneno.baijiacaifu.smartbook.widget.MyToast;
import com.yanzhenjie.permission.runtime.Permission;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;

/**
 * 应用主视图
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set true in onCreate and not cleared anywhere in this class.
	 */
	public static boolean isAlive;

	/**
	 * Holds the most recently created activity; assigned in onCreate.
	 */
	public static MainActivity instance;

	/**
	 * Index of the fragment added in initFragments; it must stay 0 because currentTab starts at
	 * its default 0 and is assumed to be the fragment already on screen.
	 */
	private final static int DEFAULT_TAB = 0; //默认选中的标签

	private RelativeLayout homeLayout;     //智能选股背景
	private RelativeLayout strategyLayout; //投资策略背景
	private RelativeLayout realInfoLayout; //实时信息背景
	private RelativeLayout userCenterLayout;		//用户中心背景
	private ImageView homeIcon;		//智能选股图标
	private ImageView strategyIcon;	//投资策略图标
	private ImageView realInfoIcon; //实时信息图标
	private ImageView userCenterIcon;	//用户中心图标

	private TextView homeText;			//智能选股标题
	private TextView strategyText;		//投资策略标题
	private TextView realInfoText;		//实时信息标题
	private TextView userCenterText;	//用户中心标题

	private int selectedColor; //按下
	private int normalColor;   //没按下

	public static ChooseOneListener chooseOneListener = null;
	/**
	 * Null until bindViews runs; onLoginLogUpdated dereferences it without a check, so it can only
	 * be called after onCreate has set up the screen.
	 */
	public  static VerUpdateListener verUpdateListener = null;
	public static BgColorListener bgColorListener = null;

	Fragment[] fragments; //模块的数组
	/**
	 * Index into fragments of the fragment now visible; onClick and selectHomeTab hide this one
	 * before showing selectedTab.
	 */
	int currentTab; //当前
	int selectedTab; //按下

	public Context activityContext;

	LinearLayout rootLayout;


	//----------------------------------------------------------------------------------------
	//App更新相关
	String downloadUrl;
	/**
	 * Built in bindViews from external storage and the saved AndroidVer value; used both as the
	 * download target and as the file whose version and package are checked.
	 */
	String apkPath ;
	private boolean exitPending = false;
	/**
	 * Set by startDownload and cleared on completion, failure or cancel; the update buttons read
	 * it to show a toast instead of starting a second download.
	 */
	boolean isDownloading = false;
	//---------------------------------------------------------------------------------------------
	//更新APP
	boolean backPressed = false; //是否按过后退键
	NotificationManager notificationManager;
	Notification notification;
	AlertDialog updateDialog;
	SeekBar progressBar;
	TextView progressText;
	LinearLayout downloadLayout;
	ImageView closeImage;
	TextView goUpdateText;

	LinearLayout forceUpdateLayout;
	TextView forceUpdateButton;
	TextView installButton;



	/**
	 * Reads downloadUrl, which only checkUpdate assigns, and apkPath from bindViews, so it relies
	 * on an update check having already run. Aria retries a failed task up to 10 times before
	 * onDownloadFail is reached.
	 */
	final void startDownload()
	{
		Aria.get(this).getDownloadConfig().setReTryNum(10);
		Aria.get(this).getDownloadConfig().setReTryInterval(1000); //设置间隔时间1秒
		Aria.get(this).getDownloadConfig().setConnectTimeOut(1000);//设置请求超时1秒
		Aria.download(this).load(downloadUrl).setFilePath(apkPath).start();
		// Set right after start rather than in a callback, so a quick second tap already sees the
		// download as running.
		isDownloading = true;
	}

	/**
	 * The installer opens only when the file exists and isOwnUpdatePackage accepts it; a missing
	 * file and a package with another name or signature both end in the same failure toast.
	 */
	final void installApk()
	{
			Log.e("TAG", "installApk1740");
			File file = new File(apkPath);
			if(file.exists() && isOwnUpdatePackage(file))
				openInstaller(file, this);
			else
				Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
	}

	// loginLog 保存了版本信息后检查更新
	public void onLoginLogUpdated(Context context) {
		verUpdateListener.checkUpdate(context);
	}

	/**
	 * Inner (non-static) abstract classes, so each instance is bound to a MainActivity; bindViews
	 * creates the instances kept in the static fields.
	 */
	public abstract class VerUpdateListener {
		public abstract void checkUpdate(final Context context);
	}

	public abstract class ChooseOneListener {
		public abstract void selectHomeTab();
	}

	public abstract class BgColorListener{
		public abstract void onColorChanged(String color);
	}

	//连续点击两次退出按钮后退出app
	public void exitOnSecondBackPress(){
		// The first press arms backPressed and posts message 8; a press while it is still armed
		// exits through ApplicationClass instead.
		if(!backPressed){
			backPressed = true;
			MyToast.showToast(this, 0,"再按一次退出", Toast.LENGTH_SHORT);
			Message message = new Message();
			message.what = 8;
			exitHandler.sendMessage(message);
		}
		else{
			((ApplicationClass) getApplication()).exit();
		}
	}

	/**
	 * For message 8 a background thread sleeps 2000 ms and then clears backPressed, so two presses
	 * count as an exit only if the second comes within about 2 seconds.
	 */
	private Handler exitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg){

			if(msg.what==8)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run() {
						try
						{
							Thread.sleep(2000);
							backPressed = false;
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}).start();
			}
			super.handleMessage(msg);

		}
	};

	@Override
	public void initData() {

	}

	@Override
	public void initView() {

	}

	// 初始化界面
	public void setupMainScreen() {
		// bindViews must run first because setTabListeners uses the layouts it finds;
		// initFragments then puts the default fragment on screen.
		bindViews();
		setTabListeners();
		initFragments();
	}

	// 初始化Fragment对象的方法
	public void initFragments() {
		// Read here and used by resetTabIcons and highlightTab, so tab highlighting only works
		// after this method.
		selectedColor = getResources().getColor(R.color.bottom_text_color_pressed);
		normalColor = getResources().getColor(R.color.bottom_text_color_normal);
		fragments = new Fragment[4];
		fragments[0] = new SmartBookFragment();
		fragments[1] = new StrategyFragment();
		fragments[2] = new RealInfoFragment();
		fragments[3] = new MyFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Only the default fragment is added now; the others are added on their first selection,
		// so unvisited tabs are never created in the container.
		transaction.add(R.id.frame_content, fragments[DEFAULT_TAB]).commit();
	}

	// 给标签栏加监听器
	public void setTabListeners() {
		homeLayout.setOnClickListener(this);
		strategyLayout.setOnClickListener(this);
		realInfoLayout.setOnClickListener(this);
		userCenterLayout.setOnClickListener(this);
	}

	// 绑定标签栏的控件
	public void bindViews() {
		// The update dialog is created once here and reused by checkUpdate, which replaces its
		// window content. Registering with Aria lets the annotated download callbacks below
		// receive events.
		updateDialog = new AlertDialog.Builder(activityContext).create();
		Aria.download(this).register();


		// For example an AndroidVer of 12 gives "<external storage>/rwzbapp12.apk"; a missing key
		// gives version 0 in the name.
		apkPath = Environment.getExternalStorageDirectory().getPath()+"/rwzbapp"+preferences.getInt("AndroidVer",0)+ ".apk";
		Log.v("TAG","下载路径="+apkPath);

		rootLayout=  (LinearLayout) findViewById(R.id.lin_activity_main);
		realInfoLayout = (RelativeLayout) findViewById(R.id.layout_real_info);
		homeLayout = (RelativeLayout) findViewById(R.id.layout_home);
		strategyLayout = (RelativeLayout) findViewById(R.id.layout_strategy);
		userCenterLayout = (RelativeLayout) findViewById(R.id.layout_usercenter);

		homeIcon = (ImageView) findViewById(R.id.img_home);
		strategyIcon = (ImageView) findViewById(R.id.img_strategy);
		realInfoIcon = (ImageView) findViewById(R.id.img_real_info);
		userCenterIcon = (ImageView) findViewById(R.id.img_usercenter);

		homeText = (TextView) findViewById(R.id.tv_home);
		strategyText = (TextView) findViewById(R.id.tv_strategy);
		realInfoText = (TextView) findViewById(R.id.tv_real_info);
		userCenterText = (TextView) findViewById(R.id.tv_usercenter);


		// Only the exact strings RED, GREEN, BLUE and WHITE change the background; any other value
		// leaves it as it is, and status_color must not be null because equals is called on it.
		bgColorListener = new BgColorListener() {
			@Override
			public void onColorChanged(String status_color) {
				Log.v("TAG","status_color="+status_color);
				if(status_color.equals("RED")){
					rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_color_red));
				}else if(status_color.equals("GREEN")){

					rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_color_green));
				}else if(status_color.equals("BLUE")){
					rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_color_blue));
				}else if(status_color.equals("WHITE")){
					rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_color_white));
				}
			}
		};

		// Repeats onClick's tab-switch logic for index 0, so other code can return the user to the
		// first tab with the same icon, status-bar and fragment changes.
		chooseOneListener = new ChooseOneListener() {
			@Override
			public void selectHomeTab() {
				selectedTab = 0;
				highlightTab(selectedTab);
				MyUtils.setLightStatusBar(MainActivity.this, false);
				if(currentTab != selectedTab) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager
							.beginTransaction();
					transaction.hide(fragments[currentTab]);
					if(!fragments[selectedTab].isAdded())
						transaction.add(R.id.frame_content,fragments[selectedTab]);
					transaction.show(fragments[selectedTab]).commit();
				}
				currentTab = selectedTab;

			}
		};

		verUpdateListener = new VerUpdateListener() {
			@Override
			public void checkUpdate(final Context context) {
				// A zero delay still defers the body to a later pass of the handler's message loop
				// instead of running it inside the caller.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						downloadUrl = preferences.getString("DONWLOAD_URL","");
						Log.v("TAG","DOWNLOAD_URL="+downloadUrl);
						// Example: a saved NET_APP_VERSION of "12" with installed version 10 shows
						// the dialog; an equal or lower value shows nothing and leaves downloadUrl
						// set for later.
						int version = Integer.parseInt(preferences.getString("NET_APP_VERSION", ""));
						int currentVersion = MyUtils.getLocalVersion(getApplicationContext());
						Log.v("TAG","当前版本="+currentVersion+",网络版本="+version);
						if (version > currentVersion) {

							updateDialog.show();
							updateDialog.setCancelable(false);

							// A ColorDrawable of 0 is fully transparent, so only the custom
							// layout's own drawing is visible.
							updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
							updateDialog.getWindow().setContentView(R.layout.popwindow_back3);
							closeImage = (ImageView)updateDialog.getWindow().findViewById(R.id.pic_close_update);

							updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									// Acts only on the release of the first back event. Below the
									// minimum supported version the dialog stays non-cancelable;
									// otherwise a second dialog asks to install if the APK on disk
									// is newer, or to download in the background.
									if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
										int localVersion = MyUtils.getLocalVersion(getApplicationContext());
										int minVersion = preferences.getInt("AndroidmustVerName",0);//最小支持版本
										if (localVersion < minVersion) {
											updateDialog.setCancelable(false);
										} else {
											Log.v("TAG", "判断下载完了=" + currentVersion + ";" + getApkVersion(apkPath));
											// Example: installed version 10 and no file at apkPath
											// gives getApkVersion 1, so 10 < 1 is false and the
											// download prompt is shown.
											if (currentVersion < getApkVersion(apkPath))
												showUpdateDialog(true);
											else{
												showUpdateDialog(false);
											}
										}
									}

									// Returning false leaves the key event unconsumed by this
									// listener.
									return false;
								}
							});

							progressBar = (SeekBar) updateDialog.getWindow().findViewById(R.id.pb_removeview_downloadapk);
							// Disabled so the user cannot drag it; only onDownloadRunning moves
							// it.
							progressBar.setEnabled(false);
							progressText = (TextView) updateDialog.getWindow().findViewById(R.id.pb_tv);
							downloadLayout = (LinearLayout)updateDialog.getWindow().findViewById(R.id.lin_update);
							Log.v("TAG","强制更新="+MyUtils.getLocalVersion(getApplicationContext())+";"+preferences.getInt("AndroidmustVerName",0));
							// Example: installed 8 with AndroidmustVerName 9 is a forced update,
							// so the close button is hidden and the dialog cannot be cancelled.
							if(MyUtils.getLocalVersion(getApplicationContext())<preferences.getInt("AndroidmustVerName",0)) {
								updateDialog.setCancelable(false);
								closeImage.setVisibility(View.GONE);
							}
							else{
								closeImage.setVisibility(View.VISIBLE);
							}
							((TextView)updateDialog.getWindow().findViewById(R.id.tv_ver)).setText("V"+preferences.getString("AndroidVerName",""));
							TextView detailText = ((TextView)updateDialog.getWindow().findViewById(R.id.tv_date));
							System.out.println("versionDes = " + preferences.getString("versionDes", ""));
							// Each '#' becomes a line break before HTML parsing, so "fix A#fix B"
							// shows on two lines.
							CharSequence detail = Html.fromHtml(preferences.getString("versionDes", "").replace("#","<br/>"));
							detailText.setText(detail);
							goUpdateText = (TextView) updateDialog.getWindow().findViewById(R.id.go_update);
							forceUpdateLayout = (LinearLayout)updateDialog.getWindow().findViewById(R.id.lin_update2);
							forceUpdateButton = (TextView) updateDialog.getWindow().findViewById(R.id.update2_tv1);
							installButton = (TextView) updateDialog.getWindow().findViewById(R.id.update2_tv2);
							//关闭
							closeImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									updateDialog.dismiss();
								}
							});

							//开始下载
							goUpdateText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The download starts from the success callback handed to
									// Jpermission with the storage permission group; when a
									// download is already running only a toast is shown.
									Jpermission.judgePermission(activityContext,"没有存储权限App更新不能正常使用",new Jpermission.MyCallback() {
										@Override
										public void success() {
											if (!isDownloading) {
												Log.v("TAG","权限获取成功！");
												notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
												startDownload();
												Toast.makeText(activityContext, "开启极速下载", Toast.LENGTH_SHORT).show();
												downloadLayout.setVisibility(View.VISIBLE);
												goUpdateText.setVisibility(View.GONE);
											} else {
												Toast.makeText(activityContext, "极速下载中...", Toast.LENGTH_SHORT).show();
											}
										}
									}, Permission.Group.STORAGE);
								}
							});

							Log.v("TAG", "### 当前版本" + MyUtils.getLocalVersion(getApplicationContext()));
							Log.v("TAG", "### 安装包版本" + getApkVersion(apkPath));
							// When an earlier download already left a newer APK at apkPath, the
							// dialog offers install and re-download buttons instead of the plain
							// update button.
							if (MyUtils.getLocalVersion(getApplicationContext()) < getApkVersion(apkPath)) {
								forceUpdateLayout.setVisibility(View.VISIBLE);
								goUpdateText.setVisibility(View.GONE);
								forceUpdateButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (!isDownloading) {
											Jpermission.judgePermission(activityContext,"没有存储权限App更新不能正常使用",new Jpermission.MyCallback() {
												@Override
												public void success() {
													forceUpdateLayout.setVisibility(View.GONE);
													startDownload();
													Toast.makeText(activityContext, "开启极速下载", Toast.LENGTH_SHORT).show();
													downloadLayout.setVisibility(View.VISIBLE);
													goUpdateText.setVisibility(View.GONE);
												}
											}, Permission.Group.STORAGE);

										} else {
											Toast.makeText(activityContext, "极速下载中...", Toast.LENGTH_SHORT).show();
										}
									}
								});

								installButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										installApk();
									}
								});
							}
						}
					}
				}, 0);
			}
		};

	}

	//底部标签点击相关
	public void resetTabIcons() {
		homeIcon.setImageResource(R.mipmap.ico_tab_home_nor);
		strategyIcon.setImageResource(R.mipmap.ico_tab_tactics_nor);
		realInfoIcon.setImageResource(R.mipmap.ico_tab_information_nor);
		userCenterIcon.setImageResource(R.mipmap.ico_tab_my_nor);

		homeText.setTextColor(normalColor);
		strategyText.setTextColor(normalColor);
		realInfoText.setTextColor(normalColor);
		userCenterText.setTextColor(normalColor);
	}

	@Override
	public void onClick(View v) {
		// Each tab layout sets selectedTab and the status-bar style; a click from any other view
		// leaves selectedTab unchanged, so no switch happens below.
		switch (v.getId()) {
			case R.id.layout_home:
				selectedTab = 0;
				highlightTab(selectedTab);
				MyUtils.setLightStatusBar(this, false);
				break;
			case R.id.layout_strategy:
				selectedTab = 1;
				highlightTab(selectedTab);
				MyUtils.setLightStatusBar(this, true);
				break;
			case R.id.layout_real_info:
				selectedTab = 2;
				highlightTab(selectedTab);
				MyUtils.setLightStatusBar(this, true);

				//点击实时行情刷新
				if (RealInfoFragment.refreshListener != null) {
					// Selecting the real-time tab also asks it to refresh, but only if a refresh
					// listener has been registered.
					RealInfoFragment.refreshListener.onRefresh();
				}
				break;
			case R.id.layout_usercenter:
				selectedTab = 3;
				MyUtils.setLightStatusBar(this, true);
				highlightTab(selectedTab);
				break;
		}
		// Fragments are hidden rather than replaced, so each keeps its state; one is added only
		// the first time it is chosen.
		if(currentTab != selectedTab) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(fragments[currentTab]);
			if(!fragments[selectedTab].isAdded())
				transaction.add(R.id.frame_content,fragments[selectedTab]);
			transaction.show(fragments[selectedTab]).commit();
		}
		currentTab = selectedTab;

	}

	// Activity创建后自动调用此方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// instance and activityContext are assigned before setupMainScreen because bindViews
		// builds the update dialog from activityContext.
		super.onCreate(savedInstanceState);
		MyUtils.setLightStatusBar(this, false);
		isAlive = true;
		instance = this;
		activityContext = MainActivity.this;
		setupMainScreen();
	}

	//退出系统
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("TAG", "可以退出吗=" + SmartBookFragment.settingEnabled);
			// The back key only starts the exit sequence while SmartBookFragment.settingEnabled is
			// true.
			if (SmartBookFragment.settingEnabled) {
				exitOnSecondBackPress();
			}
		}
		// Returns false for every key, so the event is not marked as handled here.
		return false;
	}

	//----------------------------------------------------------------------------------------
	private void showUpdateDialog(final boolean apkDownloaded){
		// apkDownloaded picks the wording and the OK action: install the finished APK, or close
		// both dialogs and start a background download unless one is already running.
		final AlertDialog dialog = new AlertDialog.Builder(activityContext).create();
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setContentView(R.layout.last_pay_dialog2);
		TextView titleText = ((TextView) dialog.getWindow().findViewById(R.id.tv1));
		TextView hintText = ((TextView) dialog.getWindow().findViewById(R.id.pay_goods));
		TextView exitCancel = ((TextView)dialog.getWindow().findViewById(R.id.exit_cancel));
		TextView exitOK = ((TextView)dialog.getWindow().findViewById(R.id.exit_ok));
		if(apkDownloaded){
			titleText.setText("安装提示");
			hintText.setText("(已在WiFi环境下载完成)");
			exitCancel.setText("暂不安装");
			exitOK.setText("立即安装");
		}
		else{
			titleText.setText("更新提示");
			hintText.setText("(下载完成后自动安装)");
			exitCancel.setText("暂不更新");
			exitOK.setText("后台下载");
		}
		// Cancelling closes both dialogs and stops a running download, clearing isDownloading so a
		// later attempt can start again.
		exitCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("TAG", "暂不更新1");
				updateDialog.dismiss();
				dialog.dismiss();
				Log.v("TAG", "暂不更新2");
				if (isDownloading) {
					Aria.download(this).load(downloadUrl).cancel();
					isDownloading = false;
				}
				Log.v("TAG", "暂不更新3");
			}

		});
		exitOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Installing leaves both dialogs open; the download branch closes them first.
				if(apkDownloaded)
					installApk();
				else{
					dialog.dismiss();
					updateDialog.dismiss();
					if (isDownloading) {
						Toast.makeText(activityContext, "后台极速下载...", Toast.LENGTH_SHORT).show();
					} else {
						Jpermission.judgePermission(activityContext,"没有存储权限App更新不能正常使用",new Jpermission.MyCallback() {
							@Override
							public void success() {
								startDownload();
								Toast.makeText(activityContext, "开启极速下载", Toast.LENGTH_SHORT).show();
							}
						}, Permission.Group.STORAGE);
					}
				}
			}

		});
	}

	@Download.onTaskFail
	void onDownloadFail(DownloadTask task)
	{
		Log.v("TAG","taskFail终止了");
		// 已按设置重试过，不再续传
		isDownloading = false;
		Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every tab is reset first, then only pos is marked; a pos outside 0 to 3 leaves all tabs
	 * unselected.
	 */
	public void highlightTab(int pos) {
		resetTabIcons();
		switch (pos) {
			case 3:
				userCenterIcon.setImageResource(R.mipmap.ico_tab_my_sel);
				userCenterText.setTextColor(selectedColor);
				break;
			case 2:
				realInfoIcon.setImageResource(R.mipmap.ico_tab_information_sel);
				realInfoText.setTextColor(selectedColor);
				break;
			case 1:
				strategyIcon.setImageResource(R.mipmap.ico_tab_tactics_sel);
				strategyText.setTextColor(selectedColor);
				break;
			case 0:
				homeIcon.setImageResource(R.mipmap.ico_tab_home_sel);
				homeText.setTextColor(selectedColor);
				break;
		}
	}

	//监听事件
	@Download.onTaskComplete
	void onDownloadComplete(DownloadTask task)
	{
		// Cleared first so the re-download button in the layout shown below can start a new task.
		isDownloading = false;
		Log.v("TAG", "ver1==" + MyUtils.getLocalVersion(getApplicationContext()) + ",ver2==" + getApkVersion(apkPath));
		// If the finished APK is newer than the installed app, the dialog switches to its install
		// and re-download layout and hides the progress row.
		if(MyUtils.getLocalVersion(getApplicationContext())<getApkVersion(apkPath)){
			forceUpdateLayout.setVisibility(View.VISIBLE);
			goUpdateText.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);

			forceUpdateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isDownloading) {
						Jpermission.judgePermission(activityContext, "没有存储权限App更新不能正常使用", new Jpermission.MyCallback() {
							@Override
							public void success() {
								forceUpdateLayout.setVisibility(View.GONE);
								startDownload();
								Toast.makeText(activityContext, "开启极速下载", Toast.LENGTH_SHORT).show();
								downloadLayout.setVisibility(View.VISIBLE);
								goUpdateText.setVisibility(View.GONE);
							}
						}, Permission.Group.STORAGE);

					} else {
						Toast.makeText(activityContext, "极速下载中...", Toast.LENGTH_SHORT).show();
					}
				}
			});
			installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					installApk();
				}
			});
		}

		// Runs whatever the version check gave, and installApk makes its own checks on the file
		// before opening the installer.
		installApk();

	}

	@Download.onTaskRunning
	protected void onDownloadRunning(DownloadTask task)
	{
		try
		{
			int percent = task.getPercent();
			// The bar gets the raw percent; only the text below is clamped, so a negative value
			// shows as 0%.
			progressBar.setProgress(percent);
			if (percent < 0)
				percent = 0;
			progressText.setText(percent + "%");
			if (isDownloading) {
				// While downloading, the update button shows the same percentage as the progress
				// text.
				goUpdateText.setText(percent + "%");
			}
		}
		catch (Exception e)
		{
			Log.e("MainViewPager","行数:1903 pbDownloadApk控件为空");
		}
	}



	//----获取安装包版本--------------------------------------------------------
	private int getApkVersion(String filePath){
		// Defaults to 1 when the file is missing or not a readable package, so any installed
		// version of 1 or more does not count as older than it.
		int apkVersion = 1;
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			apkVersion = info.versionCode;
		}
		return apkVersion;
	}

	//----校验安装包与当前应用的包名和签名一致--------------------------------------------------------
	private boolean isOwnUpdatePackage(File file){
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		// The archive must parse and carry this app's package name before signatures are compared.
		if (info == null || !getPackageName().equals(info.packageName)) {
			return false;
		}
		if (info.signatures == null || info.signatures.length == 0) {
			return true; //系统安装时会校验同包名应用的签名
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures in the same order, each equal
			// to its counterpart.
			return Arrays.equals(own.signatures, info.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void openInstaller(File file, Context context){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider7.getUriForFile(context, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
			intent.setDataAndType(apkUri, context.getContentResolver().getType(apkUri));
		}else {
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		}
		try {
			// When no activity handles the install intent, the exception is caught and a toast is
			// shown.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
		}
	}
	// 设置布局
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void navigateTo(Class<?> cl, Bundle bundle) {

	}

	@Override
	public String buildRequestJson() throws JSONException {
		return null;
	}
}
