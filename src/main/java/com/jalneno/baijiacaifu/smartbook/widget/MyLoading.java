/*
 * Dialog whose only content is a spinning ProgressBar on a transparent window. A touch outside
 * does not close it, but the back key still can.
 */
package com.jalneno.baijiacaifu.smartbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 加载中的转圈对话框
 */
public class MyLoading extends Dialog {

	public MyLoading(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	public static MyLoading create(Context context) {
		return new MyLoading(context);
	}
}
