/*
 * Exercises the main screen after login: bottom tabs switch the fragment in frame_content along
 * with their icons and label colours, back pressed twice exits, the background follows the home
 * tab, and the user centre opens the nickname editor, password setting and settings. launchMain
 * keeps the Robolectric controller in the base class's main field, so a test can drive pause,
 * stop, restart and resume itself. assertTab checks that exactly one fragment is visible in the
 * content frame and that the tab's own icon and label show as selected. The settings test ends
 * with logout and a first start again.
 */
package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, its background, the user centre, the nickname and the settings. */
public class MainScreenTest extends AppTest {

	@Test
	public void eachTabShowsItsScreenAndTheNewsTabRefreshes() throws Exception {
		loggedIn("10001");
		MainActivity activity = launchMain();
		// The home tab is selected when the screen opens.
		assertTab(activity, SmartBookFragment.class, R.id.layout_home, R.id.img_home, R.mipmap.ico_tab_home_sel, R.id.tv_home);

		click(activity, R.id.layout_strategy);
		assertTab(activity, StrategyFragment.class, R.id.layout_strategy, R.id.img_strategy, R.mipmap.ico_tab_tactics_sel, R.id.tv_strategy);
		// Selecting another tab returns the home icon to its normal image.
		assertEquals(R.mipmap.ico_tab_home_nor, shadowOf(((ImageView) activity.findViewById(R.id.img_home)).getDrawable()).getCreatedFromResId());

		click(activity, R.id.layout_real_info);
		assertTab(activity, RealInfoFragment.class, R.id.layout_real_info, R.id.img_real_info, R.mipmap.ico_tab_information_sel, R.id.tv_real_info);
		// the first page, and the second one it asks for at once: no page is on its way when the tab is tapped again
		waitFor("the news list", () -> firstNews(activity) != null
				&& ((RecyclerView) firstNews(activity).getParent()).getAdapter().getItemCount() == 6);
		// A label such as "阅  12" loses the character and spaces, which gives 12.
		int reads = Integer.parseInt(firstNewsReads(activity).replace("阅", "").trim());
		// reading the first item counts a read on the server; the next tap on the tab shows it
		firstNews(activity).performClick();
		Activity detail = next();
		// The detail shows the count after this read, for example 13 when the list showed 12.
		waitFor("the news item", () -> ("阅  " + (reads + 1)).equals(text(detail, R.id.tv_number)));
		click(detail, R.id.title_left_btn);
		// Tapping the tab that is already selected reloads the list.
		click(activity, R.id.layout_real_info);
		waitFor("the refreshed list", () -> ("阅  " + (reads + 1)).equals(firstNewsReads(activity)));

		click(activity, R.id.layout_usercenter);
		assertTab(activity, MyFragment.class, R.id.layout_usercenter, R.id.img_usercenter, R.mipmap.ico_tab_my_sel, R.id.tv_usercenter);
		click(activity, R.id.layout_home);
		assertTab(activity, SmartBookFragment.class, R.id.layout_home, R.id.img_home, R.mipmap.ico_tab_home_sel, R.id.tv_home);
	}

	@Test
	public void backOnceWarnsAndTwiceLeaves() throws Exception {
		loggedIn("10001");
		MainActivity activity = launchMain();
		pressBack(activity);
		// The first back only warns and keeps the screen.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theHomeColourIsTheBackground() throws Exception {
		loggedIn("10001");
		MainActivity activity = launchMain();
		// member 10001's own account is in profit: red
		waitFor("the red background", () -> background(activity) == color(R.color.bg_color_red));
		click(activity, R.id.layout_strategy);
		// Other tabs use a white background.
		assertEquals(color(R.color.bg_color_white), background(activity));
		click(activity, R.id.layout_home);
		assertEquals(color(R.color.bg_color_red), background(activity));
	}

	@Test
	public void theUserCentreShowsTheNicknameAndOpensItsEntries() throws Exception {
		loggedIn("10001");
		// what the login stored
		prefs().edit().putString("member_nick", "张晓明").commit();
		app.getSharedPreferences("phone_data", Context.MODE_PRIVATE).edit().putString("member_phone2", "13800138000").commit();
		MainActivity activity = launchMain();
		click(activity, R.id.layout_usercenter);
		assertEquals("张晓明", text(activity, R.id.tv_nickname));

		click(activity, R.id.lin_nickname);
		Activity edit = next();
		assertEquals("张晓明", text(edit, R.id.et_user_info));

		click(activity, R.id.tv_set_pwd);
		Activity password = next();
		assertEquals("设置密码", text(password, R.id.tv_title));
		// The number comes from member_phone2 and is masked with spaces.
		assertEquals("138 **** 8000", text(password, R.id.tv));

		click(activity, R.id.tv_setting);
		assertEquals("设置", text(next(), R.id.title_textview));
	}

	@Test
	public void aNewNicknameIsSavedAndShownInTheUserCentre() throws Exception {
		loggedIn("10003");
		MainActivity activity = launchMain();
		click(activity, R.id.layout_usercenter);
		// A member without a nickname sees the placeholder.
		assertEquals("未设置", text(activity, R.id.tv_nickname));
		click(activity, R.id.lin_nickname);
		// Pausing and stopping the main screen here lets restart().resume() later run it as a
		// screen coming back to the front, and the final nickname check reads it after that
		// return.
		main.pause().stop();
		Activity edit = next();
		assertEquals("", text(edit, R.id.et_user_info));

		((EditText) edit.findViewById(R.id.et_user_info)).setText("小王");
		click(edit, R.id.title_right_btn);
		// The nickname lands in prefs only after the server reply, hence the wait.
		waitFor("the saved nickname", () -> "小王".equals(prefs().getString("member_nick", "")));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		click(edit, R.id.title_left_btn);
		assertTrue(edit.isFinishing());
		main.restart().resume();
		assertEquals("小王", text(activity, R.id.tv_nickname));
	}

	@Test
	public void aNicknameMustBeNonEmptyWithoutEmojiAndAtMostTwelveCharacters() throws Exception {
		loggedIn("10003");
		MainActivity activity = launchMain();
		click(activity, R.id.layout_usercenter);
		click(activity, R.id.lin_nickname);
		Activity edit = next();
		EditText field = edit.findViewById(R.id.et_user_info);

		// Whitespace alone counts as empty, and no request starts.
		field.setText("   ");
		click(edit, R.id.title_right_btn);
		assertEquals("请填写要修改的资料", ShadowToast.getTextOfLatestToast());
		assertFalse(((BaseActivity) edit).loadingDialog.isShowing());

		field.setText("小王");
		// Appending a surrogate-pair emoji is rejected as it is typed: a toast shows and the text
		// stays unchanged.
		field.getText().append("\ud83d\ude00");
		assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
		assertEquals("小王", field.getText().toString());

		field.setText("一二三四五六七八九十壹贰叁");
		// Thirteen characters are set and the twelve-character limit drops the last one.
		assertEquals("一二三四五六七八九十壹贰", field.getText().toString());

		server.stop();
		field.setText("小王");
		click(edit, R.id.title_right_btn);
		waitFor("the failure toast", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed save still closes the loading dialog.
		assertFalse(((BaseActivity) edit).loadingDialog.isShowing());
	}

	@Test
	public void settingsKeepThePushChoiceShowAboutAndLogOut() throws Exception {
		loggedIn("10001");
		MainActivity activity = launchMain();
		click(activity, R.id.layout_usercenter);
		click(activity, R.id.tv_setting);
		Activity settings = next();
		SwitchCompat push = settings.findViewById(R.id.remind_sw_all);
		assertTrue(push.isChecked());
		push.performClick();
		// A missing key reads as true here, so only a stored false turns push off.
		assertFalse(prefs().getBoolean("JPUSH_SWITCH", true));
		click(settings, R.id.title_left_btn);
		click(activity, R.id.tv_setting);
		settings = next();
		// A reopened settings screen shows the stored choice.
		assertFalse(((SwitchCompat) settings.findViewById(R.id.remind_sw_all)).isChecked());

		click(settings, R.id.go_aboutus);
		Activity about = next();
		assertEquals("1.0beta", text(about, R.id.tv_version));
		// The three arrays match by index: link, page title and the last part of the address.
		int[] pages = {R.id.tv_mzsm, R.id.tv_yhxy, R.id.tv_yszc};
		String[] titles = {"免责声明", "用户协议", "隐私政策"};
		String[] urls = {"disclaimer", "userAgreement", "privacyPolicy"};
		for (int i = 0; i < pages.length; i++) {
			click(about, pages[i]);
			Activity web = next();
			assertEquals(titles[i], text(web, R.id.title_textview));
			assertEquals("https://agreements.example/AppAgreement/" + urls[i],
					shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		}

		click(settings, R.id.exit);
		// Logging out removes the member id, opens the login screen and finishes the main screen.
		assertTrue(next() instanceof LoginActivity);
		assertFalse(prefs().contains("member_id"));
		assertTrue(activity.isFinishing());

		// the next start is a first start: its dialog, then the login screen
		Activity splash = launch();
		// After logout the first-start dialog comes back, and this waits until it is attached
		// under the PushSwitch tag.
		waitFor("the first-start dialog", () -> ((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("PushSwitch") != null);
		((DialogFragment) ((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("PushSwitch"))
				.getDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(next() instanceof LoginActivity);
	}

	/** Starts the program from its launcher and opens the main screen the splash starts, keeping its controller. */
	private MainActivity launchMain() throws Exception {
		launch();
		// setup() runs create, start and resume on the main screen that the splash asked for; the
		// controller is kept for tests that drive the lifecycle.
		main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
		return main.get();
	}

	private void assertTab(MainActivity activity, Class<?> fragment, int tab, int icon, int selectedIcon, int label) {
		List<Class<?>> shown = new ArrayList<>();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Only visible fragments in the content frame count, so hidden tabs that remain added
			// are ignored.
			if (f.getId() == R.id.frame_content && f.isVisible()) {
				shown.add(f.getClass());
			}
		}
		assertEquals(List.of(fragment), shown);
		// the tab's own views: the strategies screen has a label with the same id
		View bar = activity.findViewById(tab);
		// getCreatedFromResId gives the resource the icon was loaded from.
		assertEquals(selectedIcon, shadowOf(((ImageView) bar.findViewById(icon)).getDrawable()).getCreatedFromResId());
		assertEquals(color(R.color.bottom_text_color_pressed), ((TextView) bar.findViewById(label)).getCurrentTextColor());
	}

	private View firstNews(MainActivity activity) {
		RealInfoFragment news = fragment(activity, RealInfoFragment.class);
		// The news fragment may not be added yet, and null keeps waitFor polling.
		if (news == null) {
			return null;
		}
		RecyclerView list = news.getView().findViewById(R.id.rv_rtmsg);
		// An empty list also gives null, for the same reason.
		return list.getChildCount() > 0 ? list.getChildAt(0) : null;
	}

	private String firstNewsReads(MainActivity activity) {
		// Callers only use this once firstNews is non-null.
		return ((TextView) firstNews(activity).findViewById(R.id.tv_read)).getText().toString();
	}

	private void pressBack(Activity activity) {
		// A down event followed by an up event reaches the activity as one back press from a
		// hardware key.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private int background(MainActivity activity) {
		// The background must be a ColorDrawable for the cast and the colour compare to work.
		return ((ColorDrawable) activity.findViewById(R.id.lin_activity_main).getBackground()).getColor();
	}

	private int color(int id) {
		// A null theme reads the plain resource colour.
		return app.getResources().getColor(id, null);
	}
}
