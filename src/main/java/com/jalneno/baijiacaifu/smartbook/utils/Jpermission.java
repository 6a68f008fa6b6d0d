/*
 * judgePermission collects every permission in the groups that is not yet granted. If none are
 * missing it calls success at once; otherwise it adds a RequestFragment with no view to the
 * activity, so the context must be a FragmentActivity. That fragment requests the permissions in
 * onStart. On the result it calls success only if every permission was granted, shows the denied
 * message otherwise, and then removes itself.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已有权限时直接回调，否则申请，被拒绝时提示
 */
public class Jpermission {

	public interface MyCallback {
		void success();
	}

	public static void judgePermission(Context context, String deniedMessage, MyCallback callback, String[]... groups) {
		List<String> missing = new ArrayList<String>();
		for (String[] group : groups) {
			for (String permission : group) {
				// A permission listed in more than one group is added once per group.
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		}
		if (missing.isEmpty()) {
			callback.success();
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.permissions = missing.toArray(new String[0]);
		fragment.deniedMessage = deniedMessage;
		fragment.callback = callback;
		((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "Jpermission").commitAllowingStateLoss();
	}

	/**
	 * 无界面的 Fragment，负责申请权限并接收结果
	 */
	public static class RequestFragment extends Fragment {
		String[] permissions;
		String deniedMessage;
		MyCallback callback;

		@Override
		public void onStart() {
			super.onStart();
			// permissions is cleared after the result, so a later onStart does not ask again.
			if (permissions != null) {
				requestPermissions(permissions, 1);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// An empty result array counts as denied.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				callback.success();
			} else {
				Toast.makeText(getActivity(), deniedMessage, Toast.LENGTH_LONG).show();
			}
			this.permissions = null;
			getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
