// Stand-in for the attribute holder of the NCalendar library (com.necer), which no package
// registry here serves. The app sets these public fields; the calendar reads them on every draw.
package com.necer.utils;

public class Attrs {

    /** background drawable of today when it is the checked day (0: a plain circle) */
    public int todayCheckedBackground;
    /** background drawable of any other checked day (0: a plain circle) */
    public int defaultCheckedBackground;

    /** day-number colour of today when checked */
    public int todayCheckedSolarTextColor = 0xFFFFFFFF;
    /** day-number colour of another day when checked */
    public int defaultCheckedSolarTextColor = 0xFFFFFFFF;
    /** colour of the text under today when checked */
    public int todayCheckedLunarTextColor = 0xFFFFFFFF;
    /** colour of the text under another day when checked */
    public int defaultCheckedLunarTextColor = 0xFFFFFFFF;

    /** day-number colour of today when not checked */
    public int todayUnCheckedSolarTextColor = 0xFFFF5151;
    /** day-number colour of another day of the month when not checked */
    public int defaultUnCheckedSolarTextColor = 0xFF333333;
    /** colour of the days of the previous and next month that fill the grid */
    public int lastNextMonthTextColor = 0xFFCCCCCC;

    /** whether the text under each day is drawn */
    public boolean showLunar = true;
    /** day-number text size, px (set by the calendar from the screen density) */
    public float solarTextSize;
    /** size of the text under each day, px */
    public float lunarTextSize;
    /** distance between the day number and the text under it, px */
    public float lunarDistance;

    /** whether a tap on a day of the previous or next month turns to that month */
    public boolean lastNextMonthClickEnable = true;
}
