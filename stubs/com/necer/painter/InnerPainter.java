// Stand-in for NCalendar's InnerPainter (library not served by a registry here). Draws one day
// cell: the checked background, the day number and, if enabled, a text under the number that
// the app supplies per date (keys yyyy-MM-dd) with its own colour.
package com.necer.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.necer.calendar.BaseCalendar;
import com.necer.utils.Attrs;

import org.joda.time.LocalDate;

import java.util.HashMap;
import java.util.Map;

/**
 * Under a day this stub draws only the text found in the replace map for its yyyy-MM-dd key, so
 * with showLunar true a day missing from the map gets no text at all, unlike NCalendar, whose
 * InnerPainter draws the lunar calendar date there and uses these maps only to replace it.
 */
public class InnerPainter {

    private static final int DEFAULT_UNDER_TEXT_COLOR = 0xFF999999;
    private static final int DEFAULT_CHECKED_CIRCLE_COLOR = 0xFF5E89FF;

    private final BaseCalendar calendar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<String, String> textMap = new HashMap<>();
    private Map<String, Integer> colorMap = new HashMap<>();

    public InnerPainter(BaseCalendar calendar) {
        this.calendar = calendar;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** the text drawn under each day, keyed yyyy-MM-dd */
    public void setReplaceLunarStrMap(Map<String, String> map) {
        textMap = map == null ? new HashMap<String, String>() : map;
        calendar.invalidate();
    }

    /** the colour of that text, keyed yyyy-MM-dd */
    public void setReplaceLunarColorMap(Map<String, Integer> map) {
        colorMap = map == null ? new HashMap<String, Integer>() : map;
        calendar.invalidate();
    }

    /** Draws one day into its cell; called by the calendar for every cell of the grid. */
    public void drawDay(Canvas canvas, RectF cell, LocalDate date, boolean inMonth, boolean checked, boolean today) {
        Attrs attrs = calendar.getAttrs();
        float cx = cell.centerX();
        float cy = cell.centerY();

        if (checked && inMonth) {
            float r = Math.min(cell.width(), cell.height()) / 2f;
            int res = today ? attrs.todayCheckedBackground : attrs.defaultCheckedBackground;
            Drawable background = res != 0 ? calendar.getContext().getResources().getDrawable(res, calendar.getContext().getTheme()) : null;
            if (background != null) {
                background.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
                background.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(DEFAULT_CHECKED_CIRCLE_COLOR);
                canvas.drawCircle(cx, cy, r * 0.9f, paint);
            }
        }

        String key = date.toString();
        String under = attrs.showLunar ? textMap.get(key) : null;
        float numberY = under != null ? cy - attrs.lunarDistance / 2f : cy;

        int numberColor;
        if (!inMonth) {
            numberColor = attrs.lastNextMonthTextColor;
        } else if (checked) {
            numberColor = today ? attrs.todayCheckedSolarTextColor : attrs.defaultCheckedSolarTextColor;
        } else {
            numberColor = today ? attrs.todayUnCheckedSolarTextColor : attrs.defaultUnCheckedSolarTextColor;
        }
        drawCentered(canvas, String.valueOf(date.getDayOfMonth()), cx, numberY, attrs.solarTextSize, numberColor);

        if (under != null) {
            int underColor;
            if (!inMonth) {
                underColor = attrs.lastNextMonthTextColor;
            } else if (checked) {
                underColor = today ? attrs.todayCheckedLunarTextColor : attrs.defaultCheckedLunarTextColor;
            } else {
                Integer c = colorMap.get(key);
                underColor = c != null ? c : DEFAULT_UNDER_TEXT_COLOR;
            }
            drawCentered(canvas, under, cx, cy + attrs.lunarDistance / 2f, attrs.lunarTextSize, underColor);
        }
    }

    private void drawCentered(Canvas canvas, String text, float cx, float cy, float size, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        paint.setColor(color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
    }
}
