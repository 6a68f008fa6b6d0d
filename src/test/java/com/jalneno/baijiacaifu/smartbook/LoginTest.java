/*
 * Drives phone login end to end under Robolectric: the landing screen leads to the phone screen,
 * which leads to the password screen or the SMS-code screen depending on the member, and a
 * successful login ends on the main screen. The set-password path starts from the user centre and
 * reuses the code screen. The tests rely on the backend's seeded members: 13800138000 is member
 * 10001 and logs in with abc123, and 13900139000 is member 10002, who has no password until one is
 * set. phoneScreen, type and tap wrap the steps that most tests repeat, and server.stop() makes
 * later requests fail.
 */
package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login by phone: password, SMS code, setting a password, and the agreement pages. */
public class LoginTest extends AppTest {

	/** From the launcher, after the first-launch dialog was done once, to the phone screen. */
	private Activity phoneScreen() throws Exception {
		// Marking the first-launch dialog as done makes launch land straight on the landing screen
		// that the next assertion expects.
		prefs().edit().putString("show_status", "0").commit();
		launch();
		Activity login = next();
		assertTrue(login instanceof LoginActivity);
		click(login, R.id.tv_phone_login);
		Activity phone = next();
		assertTrue(phone instanceof LoginPhoneActivity);
		return phone;
	}

	/** Types one character after another into the field, as the keyboard does. */
	private void type(Activity activity, int id, String keys) {
		EditText edit = (EditText) activity.findViewById(id);
		// Appending one character at a time fires the field's text watcher once per key, so the
		// app formats the text as it would for a user; setText would deliver the whole string as
		// one change.
		for (char c : keys.toCharArray()) {
			edit.append(String.valueOf(c));
		}
		// This runs main-looper work that the watchers posted, so the caller sees the settled text
		// and button state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap a second after the last one, so the app's double-click guard lets it through. */
	private void tap(Activity activity, int id) {
		// This advances the main looper clock by a second, so the next click is not within the
		// app's double-click window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(activity, id);
	}

	/** Waits for a toast with this text among those shown since the last ShadowToast.reset(). */
	private void waitForToast(String text) throws Exception {
		// showedToast looks at every toast since the last reset, not only the latest, so a toast
		// that was followed by another still matches.
		waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** The code the code screen made up and sent with sendSMS. */
	private String verCode(Activity verCodeScreen) {
		return ((LoginVerCodeActivity) verCodeScreen).verCode;
	}

	private String storedPhone() {
		// This is stored as plain digits without spaces, even though the screens show the number
		// spaced.
		return app.getSharedPreferences("phone_data", Context.MODE_PRIVATE).getString("member_phone2", "");
	}

	@Test
	public void phoneScreenFormatsTheNumberAndSendsAMemberWithAPasswordToPasswordLogin() throws Exception {
		app.getSharedPreferences("phone_data", Context.MODE_PRIVATE).edit().putString("member_phone2", "13900139000").commit();
		Activity phone = phoneScreen();
		// The stored 11 digits are shown grouped 3-4-4 and already enable next.
		assertEquals("139 0013 9000", text(phone, R.id.edit));
		assertTrue(phone.findViewById(R.id.tv_ok).isClickable());

		click(phone, R.id.del_all);
		// Ten digits give "138 0013 800" and leave next disabled; the eleventh digit completes the
		// number and enables it.
		type(phone, R.id.edit, "1380013800");
		assertEquals("138 0013 800", text(phone, R.id.edit));
		assertFalse(phone.findViewById(R.id.tv_ok).isClickable());
		type(phone, R.id.edit, "0");
		assertEquals("138 0013 8000", text(phone, R.id.edit));
		assertTrue(phone.findViewById(R.id.tv_ok).isClickable());

		// The consent is ticked first, or next only shakes the row and shows a toast.
		click(phone, R.id.lin_agree);
		click(phone, R.id.tv_ok);
		Activity pwd = next();
		assertTrue(pwd instanceof LoginPwdActivity);
		// The PHONE extra keeps the spaced form shown in the field.
		assertEquals("138 0013 8000", pwd.getIntent().getStringExtra("PHONE"));

		// back from the password screen to the phone screen, and from there to the landing screen
		click(pwd, R.id.pic_back);
		assertTrue(pwd.isFinishing());
		click(phone, R.id.pic_back);
		assertTrue(next() instanceof LoginActivity);
		assertTrue(phone.isFinishing());
	}

	@Test
	public void agreementLinksOpenTheirPages() throws Exception {
		Activity phone = phoneScreen();
		click(phone, R.id.tv3);
		Activity web = next();
		assertTrue(web instanceof AllWebActivity);
		assertEquals("用户协议", text(web, R.id.title_textview));
		WebView view = (WebView) web.findViewById(R.id.wv);
		assertEquals("https://agreement.example/AppAgreement/userAgreement", shadowOf(view).getLastLoadedUrl());
		// The agreement page runs with JavaScript enabled.
		assertTrue(view.getSettings().getJavaScriptEnabled());
		click(web, R.id.title_left_btn);
		assertTrue(web.isFinishing());

		click(phone, R.id.tv4);
		web = next();
		assertEquals("隐私政策", text(web, R.id.title_textview));
		assertEquals("https://agreement.example/AppAgreement/privacyPolicy", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void passwordLoginStoresTheMemberAndOpensTheMainScreen() throws Exception {
		Activity phone = phoneScreen();
		type(phone, R.id.edit, "13800138000");
		click(phone, R.id.lin_agree);
		click(phone, R.id.tv_ok);
		Activity pwd = next();
		// abc123 is the password the backend accepts for this member.
		type(pwd, R.id.edit, "abc123");
		assertTrue(pwd.findViewById(R.id.tv_ok).isClickable());
		click(pwd, R.id.tv_ok);

		Activity main = next();
		assertTrue(main instanceof MainActivity);
		// The login stores the member id from the reply.
		assertEquals("10001", prefs().getString("member_id", ""));
		click(main, R.id.layout_usercenter);
		assertEquals("张晓明", text(main, R.id.tv_nickname));
		assertEquals("13800138000", storedPhone());
		// Both login screens are finished once the main screen starts.
		assertTrue(phone.isFinishing());
		assertTrue(pwd.isFinishing());
	}

	@Test
	public void smsCodeLoginForAMemberWithoutPassword() throws Exception {
		Activity phone = phoneScreen();
		type(phone, R.id.edit, "13900139000");
		click(phone, R.id.lin_agree);
		click(phone, R.id.tv_ok);
		Activity code = next();
		assertTrue(code instanceof LoginVerCodeActivity);
		// The code screen gets status "0" for an SMS login, while the set-password path passes
		// "-1".
		assertEquals("0", code.getIntent().getStringExtra("LOGIN_STATUS"));
		assertEquals("139 0013 9000", text(code, R.id.tv_title));
		// The toast masks the middle four digits without spaces.
		waitForToast("验证码已发送至139****9000");
		// The countdown starts from 60, so the first tick shows 59s, and the resend label cannot
		// be tapped while it runs.
		waitFor("the 60 s countdown", () -> text(code, R.id.tv_time).equals("59s"));
		assertFalse(code.findViewById(R.id.tv_time).isClickable());

		// Typing the whole code starts the check with no button press.
		type(code, R.id.am_et, verCode(code));
		assertTrue(next() instanceof MainActivity);
		assertEquals("10002", prefs().getString("member_id", ""));
		assertEquals("13900139000", storedPhone());
		assertTrue(phone.isFinishing());
		assertTrue(code.isFinishing());
	}

	@Test
	public void setPasswordFromTheUserCentreThenLogInWithIt() throws Exception {
		// Member 10002 starts without a password, as the SMS-only login test shows.
		loggedIn("10002");
		app.getSharedPreferences("phone_data", Context.MODE_PRIVATE).edit().putString("member_phone2", "13900139000").commit();
		// as the user centre opens it
		Activity forget = open(new Intent(app, LoginforgetPwdActivity.class).putExtra("PHONE", "13900139000").putExtra("FROM", "设置密码"));
		assertEquals("设置密码", text(forget, R.id.tv_title));
		// This view masks the middle digits with spaces around the stars.
		assertEquals("139 **** 9000", text(forget, R.id.tv));
		click(forget, R.id.tv_ok);
		Activity code = next();
		assertEquals("-1", code.getIntent().getStringExtra("LOGIN_STATUS"));
		waitForToast("验证码已发送至139****9000");
		type(code, R.id.am_et, verCode(code));
		Activity setPwd = next();
		assertTrue(setPwd instanceof LoginSetPwd2Activity);
		assertEquals("设置密码", text(setPwd, R.id.tv_title));

		// Five characters keep the button disabled and the sixth enables it.
		type(setPwd, R.id.edit, "new12");
		assertFalse(setPwd.findViewById(R.id.tv_ok).isClickable());
		type(setPwd, R.id.edit, "3");
		assertTrue(setPwd.findViewById(R.id.tv_ok).isClickable());
		click(setPwd, R.id.tv_ok);
		waitForToast("密码设置成功");
		// The whole chain closes on success: set-password, code and forget screens.
		assertTrue(setPwd.isFinishing());
		assertTrue(code.isFinishing());
		assertTrue(forget.isFinishing());

		// the member now has a password, so the phone screen leads to password login, and the new one works
		Activity phone = open(new Intent(app, LoginPhoneActivity.class));
		click(phone, R.id.lin_agree);
		click(phone, R.id.tv_ok);
		Activity pwd = next();
		assertTrue(pwd instanceof LoginPwdActivity);
		type(pwd, R.id.edit, "new123");
		click(pwd, R.id.tv_ok);
		assertTrue(next() instanceof MainActivity);
		assertEquals("10002", prefs().getString("member_id", ""));
	}

	@Test
	public void nextNeedsTheConsentTicked() throws Exception {
		Activity phone = phoneScreen();
		type(phone, R.id.edit, "13800138000");
		// performClick returns true because a listener handles the click, even though nothing
		// starts.
		assertTrue(phone.findViewById(R.id.tv_ok).performClick());
		assertNotNull("the consent row shakes", phone.findViewById(R.id.ll_xieyi).getAnimation());
		// The toast only shows after posted work runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请点击同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		click(phone, R.id.lin_agree);
		// tap is used rather than click, since the previous tap on next was too recent for the
		// double-click guard.
		tap(phone, R.id.tv_ok);
		assertTrue(next() instanceof LoginPwdActivity);
	}

	@Test
	public void theKeyboardsNextKeepsTheNextButtonsChecks() throws Exception {
		Activity phone = phoneScreen();
		EditText edit = phone.findViewById(R.id.edit);
		click(phone, R.id.lin_agree);
		type(phone, R.id.edit, "1380013800");
		edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// The loading dialog is the sign of a lookup request, and none started for ten digits.
		assertFalse("no lookup for an incomplete number", ((BaseActivity) phone).loadingDialog.isShowing());

		// This second tap on the consent row unticks it, so the complete number now fails the
		// consent check instead.
		click(phone, R.id.lin_agree);
		type(phone, R.id.edit, "0");
		edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		idle();
		assertEquals("请点击同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
		assertFalse("no lookup without consent", ((BaseActivity) phone).loadingDialog.isShowing());
	}

	@Test
	public void failedRequestsCloseTheLoadingDialogAndSaySo() throws Exception {
		Activity phone = phoneScreen();
		type(phone, R.id.edit, "13800138000");
		click(phone, R.id.lin_agree);
		// With the backend stopped, every request from here on fails.
		server.stop();
		click(phone, R.id.tv_ok);
		waitForToast("网络异常，请稍后重试");
		assertFalse(((BaseActivity) phone).loadingDialog.isShowing());

		// The reset is needed because the earlier identical toast would otherwise satisfy the next
		// wait at once.
		ShadowToast.reset();
		// Opening the code screen sends the SMS on its own, and that request fails too.
		Activity code = open(new Intent(app, LoginVerCodeActivity.class).putExtra("PHONE", "139 0013 9000").putExtra("LOGIN_STATUS", "0"));
		waitForToast("网络异常，请稍后重试");
		assertFalse(((BaseActivity) code).loadingDialog.isShowing());
	}

	@Test
	public void theCodeWorksAgainAfterComingBackFromSettingThePassword() throws Exception {
		loggedIn("10002");
		Activity code = open(new Intent(app, LoginVerCodeActivity.class).putExtra("PHONE", "13900139000").putExtra("LOGIN_STATUS", "-1"));
		waitForToast("验证码已发送至139****9000");
		type(code, R.id.am_et, verCode(code));
		// Only the target class of the started intent is compared.
		assertEquals(LoginSetPwd2Activity.class.getName(), nextStarted().getComponent().getClassName());

		// back on the code screen, the code is typed again
		((EditText) code.findViewById(R.id.am_et)).setText("");
		// Clearing the field lets a fresh full entry trigger the check again, and the same code is
		// still accepted.
		type(code, R.id.am_et, verCode(code));
		assertEquals(LoginSetPwd2Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
		// abc124 differs from the accepted abc123 by one character.
		Activity pwd = open(new Intent(app, LoginPwdActivity.class).putExtra("PHONE", "138 0013 8000"));
		type(pwd, R.id.edit, "abc124");
		click(pwd, R.id.tv_ok);
		waitForToast("账号或密码错误");
		assertFalse(pwd.isFinishing());
		// A failed login leaves no member id behind.
		assertEquals("", prefs().getString("member_id", ""));

		// switch to SMS login for the same number
		click(pwd, R.id.tv_title2);
		Activity code = next();
		assertTrue(code instanceof LoginVerCodeActivity);
		assertEquals("138 0013 8000", code.getIntent().getStringExtra("PHONE"));
		assertEquals("0", code.getIntent().getStringExtra("LOGIN_STATUS"));
	}

	@Test
	public void wrongCodeToastsAndClears() throws Exception {
		Activity code = open(new Intent(app, LoginVerCodeActivity.class).putExtra("PHONE", "139 0013 9000").putExtra("LOGIN_STATUS", "0"));
		waitForToast("验证码已发送至139****9000");
		// A code that is sure to be wrong is chosen: if the screen made up 1234, 5678 is typed
		// instead.
		String wrong = verCode(code).equals("1234") ? "5678" : "1234";
		type(code, R.id.am_et, wrong);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// The field is cleared for a new attempt.
		assertEquals("", text(code, R.id.am_et));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", prefs().getString("member_id", ""));
	}

	@Test
	public void aSecondCodeWithinThreeSecondsWaitsThenCanBeResent() throws Exception {
		Intent intent = new Intent(app, LoginVerCodeActivity.class).putExtra("PHONE", "139 0013 9000").putExtra("LOGIN_STATUS", "0");
		// the code screen opened, left and opened again at once
		Activity first = open(intent);
		click(first, R.id.pic_back);
		Activity code = open(intent);
		waitForToast("验证码已发送至139****9000");
		waitForToast("短信发送频繁，请3秒后重试。");
		// A rejected send starts a 3-second wait on the resend label instead of the 60-second
		// countdown.
		assertEquals("3s", text(code, R.id.tv_time));
		waitFor("the 3 s wait to end", () -> text(code, R.id.tv_time).equals("获取验证码") && code.findViewById(R.id.tv_time).isClickable());

		// The earlier "sent" toast must not satisfy the next wait.
		ShadowToast.reset();
		click(code, R.id.tv_time);
		waitForToast("验证码已发送至139****9000");
		waitFor("the 60 s countdown", () -> text(code, R.id.tv_time).equals("59s"));
		assertFalse(code.findViewById(R.id.tv_time).isClickable());
		// skip the countdown to its last second: then the code can be asked for again
		Field countdown = LoginVerCodeActivity.class.getDeclaredField("countdown");
		// setAccessible lets the test write the field whatever its access, so the test does not
		// wait out 58 more seconds.
		countdown.setAccessible(true);
		countdown.setInt(code, 1);
		waitFor("the countdown to end", () -> text(code, R.id.tv_time).equals("获取验证码") && code.findViewById(R.id.tv_time).isClickable());
	}
}
