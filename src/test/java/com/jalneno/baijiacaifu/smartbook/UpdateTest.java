package com.jalneno.baijiacaifu.smartbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackendServer;

import com.yanzhenjie.permission.runtime.Permission;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app update: loginLog reports the server's version, the main screen offers it, downloads it and installs it. */
@Config(shadows = UpdateTest.ArchiveWithoutCertificates.class)
public class UpdateTest extends AppTest {

	/**
	 * The host can't collect an archive's certificates (its jar verifier needs java.io opened to it), so the
	 * downloaded apk is read for its package and version without them, as an apk signed with the app's own key.
	 */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class ArchiveWithoutCertificates extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
			return super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
		}
	}

	private static final File STORAGE = new File("target/update-storage").getAbsoluteFile();

	@Before
	public void freshStart() {
		// FileProvider keeps the storage root it read first for the whole process, so every test downloads to the
		// same external storage, holding no package yet
		STORAGE.mkdirs();
		new File(STORAGE, "rwzbapp0.apk").delete();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		loggedIn("10001");
		server.setLatestVersion(2, "1.1", 0);
		launchToMain();
		Dialog dialog = updateDialog();
		assertEquals("V1.1", text(dialog, R.id.tv_ver));
		assertEquals("1. 新增盈亏日历\n2. 优化行情推送\n3. 修复已知问题", text(dialog, R.id.tv_date));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pic_close_update).getVisibility());

		dialog.findViewById(R.id.go_update).performClick();
		answerStoragePermission(true);
		assertTrue(ShadowToast.showedToast("开启极速下载"));

		Intent install = nextStarted();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		assertEquals("content://com.jalneno.baijiacaifu.smartbook.android7.fileprovider/external/rwzbapp0.apk",
				install.getData().toString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("100%", text(dialog, R.id.pb_tv));
		assertEquals(100, ((SeekBar) dialog.findViewById(R.id.pb_removeview_downloadapk)).getProgress());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.lin_update2).getVisibility()); // install again later
	}

	@Test
	public void theSameVersionOffersNothing() throws Exception {
		loggedIn("10001");
		launchToMain();
		waitFor("the loginLog reply", () -> "1".equals(prefs().getString("NET_APP_VERSION", "")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownUpdateDialog());
	}

	@Test
	public void belowTheMinimumVersionTheDialogCannotBeClosedAndStorageIsNeeded() throws Exception {
		loggedIn("10001");
		server.setLatestVersion(2, "1.1", 2);
		launchToMain();
		Dialog dialog = updateDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.pic_close_update).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());

		// storage refused: the reason is shown and nothing is downloaded
		dialog.findViewById(R.id.go_update).performClick();
		answerStoragePermission(false);
		assertEquals("没有存储权限App更新不能正常使用", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.go_update).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.lin_update).getVisibility());
	}

	@Test
	public void aDownloadWhoseConnectionDropsIsTriedAgainWhenTheServerIsBack() throws Exception {
		loggedIn("10001");
		server.setLatestVersion(2, "1.1", 0);
		launchToMain();
		Dialog dialog = updateDialog();
		shadowOf(app).grantPermissions(Permission.Group.STORAGE); // allowed at an earlier update
		URI apk = URI.create(prefs().getString("DONWLOAD_URL", ""));
		server.stop();
		try (ServerSocket down = new ServerSocket(apk.getPort())) { // takes connections and answers none
			down.setSoTimeout(8000);
			dialog.findViewById(R.id.go_update).performClick();
			String request;
			do {
				try (Socket client = down.accept()) {
					client.setSoTimeout(8000);
					request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
				}
			} while (request == null || !request.startsWith("GET " + apk.getPath()));
		}
		server = BackendServer.start();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, nextStarted().getAction());
	}

	/**
	 * Starts the program from its launcher and opens the main screen the splash starts. The main looper is not run
	 * in between, so no reply is handled before the main screen is up, as on a device, where the screen is up long
	 * before the loginLog reply is back.
	 */
	private void launchToMain() throws Exception {
		Robolectric.buildActivity(StartActivity.class, launcherIntent()).create().start().resume();
		long end = System.currentTimeMillis() + 8000;
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) == null) {
			assertTrue("the splash opened no screen", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		main = Robolectric.buildActivity(MainActivity.class, started).setup();
	}

	private Dialog shownUpdateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.tv_ver) != null) {
				return dialog;
			}
		}
		return null;
	}

	private Dialog updateDialog() throws Exception {
		waitFor("the update dialog", () -> shownUpdateDialog() != null);
		return shownUpdateDialog();
	}

	/** The user answers the system's storage permission request. */
	private void answerStoragePermission(boolean allow) {
		shadowOf(Looper.getMainLooper()).idle();
		// the system's permission screen, which the request started, is answered and closed (else the installer's
		// intent would be looked for under it)
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
		ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		if (allow) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
		} else {
			java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		}
		main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
