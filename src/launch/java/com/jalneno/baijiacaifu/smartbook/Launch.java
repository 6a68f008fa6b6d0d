/*
 * Builds each activity the app asks for under Robolectric, starting from the launcher activity
 * found through the package manager, and prints the visible text of every screen and dialog it
 * meets. start() keeps one intent in hand: it builds that activity, then idles the main looper
 * until the app records a new started intent, clicking the OK button of any dialog fragment that
 * is showing along the way. texts() walks the view tree depth first to collect the text.
 */
package com.jalneno.baijiacaifu.smartbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the backend stand-in, then the manifest's launcher activity under Robolectric, following
 * each screen the app opens and printing what it shows. On a first start the splash shows its first-launch dialog,
 * which is answered as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// Started before any activity is built and stopped in the finally block below, so it is
		// stopped even when a screen throws.
		BackendServer server = BackendServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// Takes the first match of the launcher query; if the package declares no launcher
			// activity, get(0) throws and nothing is built.
			ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
			intent.setClassName(app, launcher.activityInfo.name);
			// Follows at most five screens, and stops sooner when a screen starts no activity
			// within its wait.
			for (int screens = 0; intent != null && screens < 5; screens++) {
				// setup() takes the activity through create, start, resume and visible, so its
				// onCreate work has already run when polling begins.
				Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				intent = null;
				// Each screen gets about four seconds, polled every 50 ms. The first intent it
				// starts ends the wait and becomes the next screen to build.
				for (long end = System.currentTimeMillis() + 4000; intent == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
					shadowOf(Looper.getMainLooper()).idle();
					for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
						// getDialog() is null until the fragment has built its dialog, so
						// fragments that are not showing a dialog yet are skipped.
						if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
							View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
							System.out.println("== " + activity.getClass().getSimpleName() + ", dialog: " + texts(dialog));
							// The dialog layout must contain a view with id tv_ok, or findViewById
							// returns null and this click throws.
							dialog.findViewById(R.id.tv_ok).performClick();
						}
					}
					// getNextStartedActivity() takes the recorded intent off the queue, so each
					// started activity is followed only once.
					intent = shadowOf(app).getNextStartedActivity();
				}
				System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Collects the text of every visible TextView under the view, Buttons included, as "[text] "
	 * pieces. For example, a dialog holding Cancel and OK gives "[Cancel] [OK] ".
	 */
	private static String texts(View view) {
		// A hidden or gone view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() == 0 ? "" : "[" + text + "] ";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
