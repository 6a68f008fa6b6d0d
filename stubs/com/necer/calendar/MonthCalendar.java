// Stand-in for NCalendar's MonthCalendar (library not served by a registry here): the month
// grid of BaseCalendar, as placed in layouts.
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;

public class MonthCalendar extends BaseCalendar {

    public MonthCalendar(Context context) {
        super(context, null);
    }

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
