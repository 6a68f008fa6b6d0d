/*
 * Shows a toast. When given an icon it replaces the standard view with a vertical layout of the
 * icon above white text on a translucent black background, and centres the toast on screen.
 */
package com.jalneno.baijiacaifu.smartbook.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的提示，iconRes 为 0 时只显示文字
 */
public class MyToast {

	public static void showToast(Context context, int iconRes, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		// 0 is never a valid resource id, so it stands for no icon.
		if (iconRes != 0) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			// The padding is in raw pixels, so it takes up less space on denser screens.
			layout.setPadding(40, 30, 40, 30);
			// Black at alpha 0xCC, about 80% opaque.
			layout.setBackgroundColor(0xCC000000);
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconRes);
			layout.addView(icon);
			TextView textView = new TextView(context);
			textView.setTextColor(Color.WHITE);
			textView.setText(text);
			layout.addView(textView);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
