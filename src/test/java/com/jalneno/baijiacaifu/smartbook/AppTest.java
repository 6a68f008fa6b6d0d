package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against the backend stand-in, started fresh for each test. Replies arrive on the
 * main looper from worker threads, so tests idle it until the screen changes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;
	protected Application app;
	private final List<Activity> opened = new ArrayList<>();
	/** A main screen a test built itself, to reach its lifecycle. */
	protected ActivityController<MainActivity> main;

	@Before
	public void startServer() {
		server = BackendServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void closeMainScreen() {
		// leaves no main screen behind to hear later downloads or loginLog replies
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The app's static fields outlive a test in this JVM, where a new process would start without them: a screen or
	 * listener of an earlier test must not hear this test's replies and taps, nor its data show here.
	 */
	@Before
	@After
	public void forgetStaticState() {
		MainActivity.instance = null;
		MainActivity.isAlive = false;
		MainActivity.chooseOneListener = null;
		MainActivity.verUpdateListener = null;
		MainActivity.bgColorListener = null;
		StartActivity.verUpdateListener = null;
		SmartBookFragment.settingEnabled = true;
		SmartBookFragment.refreshListener = null;
		SmartBookFragment.goChooseTwoListener = null;
		IntelligentFragment1.refreshListener = null;
		IntelligentFragment1.socketDataListener = null;
		IntelligentFragment1.positionList = null;
		IntelligentFragment2.refreshListener = null;
		IntelligentFragment3.refreshListener = null;
		StrategyFragment.refreshListener = null;
		RealInfoFragment.refreshListener = null;
		InfoIntelligentFragment1.refreshListener = null;
		InfoIntelligentFragment1.socketListener = null;
		InfoIntelligentFragment1.positionList = null;
		InfoIntelligentFragment2.refreshListener = null;
		InfoIntelligentFragment3.refreshListener = null;
		InfoIntelligentFragment3.intelligentList = new ArrayList<>();
		LoginPhoneActivity.finishListener = null;
		LoginPwdActivity.finishListener = null;
		LoginVerCodeActivity.finishListener = null;
		LoginforgetPwdActivity.finishListener = null;
	}

	/**
	 * The code screen counts down on java.util.Timer threads that outlive the test, and each tick lays out its views on
	 * the main looper, which the next test shares (even while Robolectric sets that test up): stopped with the test.
	 */
	@After
	public void stopTimers() {
		for (Activity activity : opened) {
			if (activity instanceof LoginVerCodeActivity) {
				((LoginVerCodeActivity) activity).countdownTimer.cancel();
				((LoginVerCodeActivity) activity).retryTimer.cancel();
			}
		}
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** A later launch of a member who logged in before: the first-launch dialog is done and member_id is stored. */
	protected void loggedIn(String memberId) {
		prefs().edit().putString("show_status", "0").putString("member_id", memberId).commit();
	}

	/** Idles the main looper until the condition holds, failing after 8 s. */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Starts the program as the launcher does: the manifest's MAIN/LAUNCHER activity. */
	protected Activity launch() {
		return open(launcherIntent());
	}

	/** The intent the launcher starts the program with: the manifest's MAIN/LAUNCHER activity. */
	protected Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
		return intent;
	}

	protected Activity open(Intent intent) {
		try {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			opened.add(activity);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A later launch of a logged-in member: the launcher, then the main screen it opens. */
	protected Activity mainScreen(String memberId) throws Exception {
		loggedIn(memberId);
		launch();
		return next();
	}

	/** Waits for the app to start an activity and opens it as the system would. */
	protected Activity next() throws Exception {
		return open(nextStarted());
	}

	/** Waits for the app to start an activity and returns the intent it started. */
	protected Intent nextStarted() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("an activity to start", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	protected String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	protected static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity's fragment of that class, or null while it has none. */
	protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Pulls the list under root down as a finger would: the spinner shows and the refresh listener runs. */
	protected static SwipeRefreshLayout pull(View root) throws Exception {
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.sr_refresh_rtmsg);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		refresh.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		return refresh;
	}

	/** A chart series as the server sends it: data_y and data_x's profits, in per cent. */
	protected static String chartData(String... profits) throws Exception {
		JSONArray x = new JSONArray();
		for (String profit : profits) {
			x.put(new JSONObject().put("profit", profit + "%"));
		}
		return new JSONObject().put("data_y", String.join("%,", profits) + "%").put("data_x", x.toString()).toString();
	}

	/** Lays a chart out and draws it twice (its first frame only builds the curves), then measures one curve. */
	protected static float curveLength(View chart, String pathMeasure) throws Exception {
		chart.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		chart.layout(0, 0, 400, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		chart.draw(canvas);
		Field field = chart.getClass().getDeclaredField(pathMeasure);
		field.setAccessible(true);
		return ((PathMeasure) field.get(chart)).getLength();
	}
}
