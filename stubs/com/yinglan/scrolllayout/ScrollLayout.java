// Stand-in for ScrollLayout of the ScrollLayout library (com.yinglan.scrolllayout), which no
// package registry here serves. A FrameLayout whose content is a panel that slides up and down:
// the content is drawn "offset" pixels below the layout's top. Three resting places:
//   minOffset  - fully pulled up (Status.OPENED)
//   maxOffset  - part way (Status.CLOSED)
//   exitOffset - lowest (Status.EXIT, only if setIsSupportExit(true))
// A vertical drag on the panel moves it; on release it settles on the nearest resting place.
// Moves are reported to the OnScrollChangedListener.
package com.yinglan.scrolllayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScrollLayout extends FrameLayout {

    public enum Status {
        EXIT, OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        /** the panel's top moved to this distance from the layout's top */
        void onChildScroll(int top);

        /** 0 at maxOffset, 1 at minOffset; below 0 between maxOffset and exitOffset */
        void onScrollProgressChanged(float progress);

        void onScrollFinished(Status status);
    }

    private static final int ANIMATION_MILLIS = 300;

    private final int touchSlop;
    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    private boolean supportExit;
    private boolean allowHorizontalScroll;
    private OnScrollChangedListener listener;

    private int offset;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean supportExit) {
        this.supportExit = supportExit;
    }

    public void setAllowHorizontalScroll(boolean allow) {
        this.allowHorizontalScroll = allow;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /** Puts the panel at exitOffset at once. */
    public void setToExit() {
        stopAnimation();
        moveTo(exitOffset);
        finish(Status.EXIT);
    }

    /** Pulls the panel fully up (to minOffset), animated. */
    public void scrollToOpen() {
        animateTo(minOffset, Status.OPENED);
    }

    private int lowest() {
        return supportExit ? Math.max(exitOffset, maxOffset) : maxOffset;
    }

    private void moveTo(int newOffset) {
        offset = Math.max(minOffset, Math.min(lowest(), newOffset));
        scrollTo(0, -offset);
        if (listener != null) {
            listener.onChildScroll(offset);
            float progress;
            if (maxOffset == minOffset) {
                progress = offset <= minOffset ? 1f : 0f;
            } else {
                progress = (maxOffset - offset) / (float) (maxOffset - minOffset);
            }
            listener.onScrollProgressChanged(progress);
        }
    }

    private void finish(Status status) {
        if (listener != null) {
            listener.onScrollFinished(status);
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(int target, final Status endStatus) {
        stopAnimation();
        if (target == offset) {
            finish(endStatus);
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofInt(offset, target);
        anim.setDuration(ANIMATION_MILLIS);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                moveTo((Integer) a.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled) {
                    animator = null;
                    finish(endStatus);
                }
            }
        });
        animator = anim;
        anim.start();
    }

    /** After a drag: the nearest of the resting places. */
    private void settle() {
        int target = minOffset;
        Status targetStatus = Status.OPENED;
        if (Math.abs(offset - maxOffset) < Math.abs(offset - target)) {
            target = maxOffset;
            targetStatus = Status.CLOSED;
        }
        if (supportExit && Math.abs(offset - exitOffset) < Math.abs(offset - target)) {
            target = exitOffset;
            targetStatus = Status.EXIT;
        }
        if (supportExit && exitOffset == maxOffset && target == maxOffset) {
            targetStatus = Status.EXIT;
        }
        animateTo(target, targetStatus);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) < touchSlop && Math.abs(dx) < touchSlop) {
                    return false;
                }
                if (allowHorizontalScroll && Math.abs(dx) > Math.abs(dy)) {
                    // a sideways drag stays with the children
                    return false;
                }
                if (offset > minOffset) {
                    dragging = true;
                } else {
                    // fully up: a downward drag moves the panel only once the content is at its top
                    dragging = dy > 0 && !canScrollUp(this, ev.getX(), ev.getY() + getScrollY());
                }
                lastY = ev.getY();
                return dragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touches above the panel go to what lies beneath
                if (ev.getY() < offset) {
                    return false;
                }
                stopAnimation();
                lastY = ev.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                stopAnimation();
                moveTo(offset + (int) (ev.getY() - lastY));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                return false;
        }
        return super.onTouchEvent(ev);
    }

    /** Whether a child under (x, y) (in this view's content coordinates) can scroll up. */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    float cx = x - child.getLeft() + child.getScrollX();
                    float cy = y - child.getTop() + child.getScrollY();
                    if (child.canScrollVertically(-1) || canScrollUp(child, cx, cy)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
