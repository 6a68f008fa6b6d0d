// Stand-in for OnDoubleClickListener of the XBanner library (com.stx.xhb.xbanner), which no
// package registry here serves; the app uses only this click throttle from it.
// onNoDoubleClick(View) gets a click only if the last accepted click is at least the interval ago.
package com.stx.xhb.xbanner;

import android.os.SystemClock;
import android.view.View;

public abstract class OnDoubleClickListener implements View.OnClickListener {

    private final int interval;
    private boolean clickedBefore;
    private long lastClickTime;

    public OnDoubleClickListener() {
        this(1000);
    }

    public OnDoubleClickListener(int intervalMillis) {
        this.interval = intervalMillis;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (clickedBefore && now - lastClickTime < interval) {
            return;
        }
        clickedBefore = true;
        lastClickTime = now;
        onNoDoubleClick(v);
    }

    /** the accepted click */
    public abstract void onNoDoubleClick(View v);
}
