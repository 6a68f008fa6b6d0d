/*
 * Shows the first-launch dialog from dialog_show_tag. Tapping tv_ok dismisses it and passes the
 * hosting activity to StartActivity's static verUpdateListener, which carries startup on.
 */
package com.jalneno.baijiacaifu.smartbook.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.jalneno.baijiacaifu.smartbook.R;
import com.jalneno.baijiacaifu.smartbook.StartActivity;

/**
 * 首次启动的提示对话框，点击后继续启动流程
 */
public class ShowTagFragmentDialog extends DialogFragment {

	public static ShowTagFragmentDialog newInstance(Context context) {
		return new ShowTagFragmentDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_show_tag, container, false);
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Runs after dismiss(), and needs StartActivity to have set verUpdateListener
				// before the tap.
				StartActivity.verUpdateListener.onVersionChecked(getActivity());
			}
		});
		return view;
	}
}
