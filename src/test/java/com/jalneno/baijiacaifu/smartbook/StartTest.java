/*
 * Checks the two ways the program starts. On a first launch the splash shows a non-cancelable
 * dialog tagged "PushSwitch", and its OK button leads to LoginActivity, from which the phone login
 * opens. On a later launch a logged-in member goes straight to MainActivity, and the loginLog
 * reply is written into NET_APP_VERSION.
 */
package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstLaunchShowsTheDialogThenTheLoginScreen() throws Exception {
		Activity splash = launch();
		// The dialog fragment is added after launch returns, so the tag is polled until it
		// appears; only then is it safe to cast and click it.
		waitFor("the first-launch dialog", () -> ((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("PushSwitch") != null);
		DialogFragment dialog = (DialogFragment) ((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("PushSwitch");
		assertTrue(!dialog.isCancelable());
		dialog.getDialog().findViewById(R.id.tv_ok).performClick();

		Activity login = next();
		assertTrue(login instanceof LoginActivity);
		// Confirming the dialog stores show_status "0", which the test checks before moving on.
		assertEquals("0", prefs().getString("show_status", ""));
		click(login, R.id.tv_phone_login);
		assertTrue(next() instanceof LoginPhoneActivity);
	}

	@Test
	public void laterLaunchLoggedInOpensTheMainScreen() throws Exception {
		loggedIn("10001");
		// Blanking NET_APP_VERSION first means the final wait only passes once a fresh loginLog
		// reply has been stored, not a value left from an earlier run.
		prefs().edit().putString("NET_APP_VERSION", "").commit();
		launch();
		Activity main = next();
		assertTrue(main instanceof MainActivity);
		assertEquals("首页", text(main, R.id.tv_home));
		// loginLog went out and its reply was stored
		waitFor("the loginLog reply", () -> !"".equals(prefs().getString("NET_APP_VERSION", "")));
	}
}
