// Stand-in for NCalendar's BaseCalendar (library not served by a registry here). Shows one month
// as a grid of weeks starting on Sunday, on joda-time LocalDate. One day is checked: today in
// today's month, else the 1st. toLastPager() and toNextPager() turn to the previous and next
// month, a tap checks a day, and each change is reported to the OnCalendarChangedListener; the
// first month is reported once when the view is attached.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.necer.enumeration.DateChangeBehavior;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.InnerPainter;
import com.necer.utils.Attrs;

import org.joda.time.LocalDate;

/**
 * Shows one month as a single View that changes month only through toLastPager(), toNextPager() or
 * a tap on a day of the previous or next month; a drag turns no page in this stub, unlike
 * NCalendar, whose calendars are ViewPagers swiped between months. The AttributeSet is passed only
 * to View, so XML calendar attributes are never read into Attrs here, unlike the library; Attrs
 * keep their defaults until code sets them.
 */
public abstract class BaseCalendar extends View {

    private final Attrs attrs = new Attrs();
    private final InnerPainter painter;
    private final RectF cell = new RectF();
    private final int touchSlop;

    /** the first day of the month shown */
    private LocalDate month;
    private LocalDate checked;
    private OnCalendarChangedListener listener;
    private boolean initialReported;
    private float downX;
    private float downY;

    public BaseCalendar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        attrs.solarTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        attrs.lunarTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        attrs.lunarDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        painter = new InnerPainter(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LocalDate today = new LocalDate();
        month = today.withDayOfMonth(1);
        checked = today;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public InnerPainter getCalendarPainter() {
        return painter;
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
        if (isAttachedToWindow()) {
            reportInitial();
        }
    }

    /** the previous month */
    public void toLastPager() {
        showMonth(month.minusMonths(1), DateChangeBehavior.API);
    }

    /** the next month */
    public void toNextPager() {
        showMonth(month.plusMonths(1), DateChangeBehavior.API);
    }

    private void showMonth(LocalDate firstDay, DateChangeBehavior behavior) {
        month = firstDay.withDayOfMonth(1);
        LocalDate today = new LocalDate();
        checked = sameMonth(today, month) ? today : month;
        invalidate();
        report(behavior);
    }

    private void report(DateChangeBehavior behavior) {
        if (listener != null) {
            listener.onCalendarChange(this, month.getYear(), month.getMonthOfYear(), checked, behavior);
        }
    }

    private void reportInitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!initialReported && listener != null) {
                    initialReported = true;
                    report(DateChangeBehavior.INITIALIZE);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportInitial();
    }

    private static boolean sameMonth(LocalDate a, LocalDate b) {
        return a.getYear() == b.getYear() && a.getMonthOfYear() == b.getMonthOfYear();
    }

    /** the Sunday on or before the 1st of the month: the first cell of the grid */
    private LocalDate gridStart() {
        return month.minusDays(month.getDayOfWeek() % 7);
    }

    private int rows() {
        int cells = month.getDayOfWeek() % 7 + month.dayOfMonth().getMaximumValue();
        return (cells + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rows = rows();
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) rows;
        LocalDate today = new LocalDate();
        LocalDate day = gridStart();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 7; c++) {
                float left = getPaddingLeft() + c * w;
                float top = getPaddingTop() + r * h;
                cell.set(left, top, left + w, top + h);
                painter.drawDay(canvas, cell, day, sameMonth(day, month), day.equals(checked), day.equals(today));
                day = day.plusDays(1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    performClick();
                    LocalDate day = dayAt(event.getX(), event.getY());
                    if (day != null) {
                        onDayTapped(day);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private LocalDate dayAt(float x, float y) {
        int rows = rows();
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) rows;
        int c = (int) ((x - getPaddingLeft()) / w);
        int r = (int) ((y - getPaddingTop()) / h);
        if (w <= 0 || h <= 0 || c < 0 || c > 6 || r < 0 || r >= rows) {
            return null;
        }
        return gridStart().plusDays(r * 7 + c);
    }

    private void onDayTapped(LocalDate day) {
        if (sameMonth(day, month)) {
            checked = day;
            invalidate();
            report(DateChangeBehavior.CLICK);
        } else if (attrs.lastNextMonthClickEnable) {
            month = day.withDayOfMonth(1);
            checked = day;
            invalidate();
            report(DateChangeBehavior.CLICK);
        }
    }
}
