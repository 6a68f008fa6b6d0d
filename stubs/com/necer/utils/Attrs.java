// Stand-in for the attribute holder of the NCalendar library (com.necer), which no package
// registry here serves. The app sets these public fields under their short names; the meaning
// of each is our reading of the values it sets. The calendar reads them on every draw.
package com.necer.utils;

public class Attrs {

    /** background drawable of today when it is the checked day (0: a plain circle) */
    public int i;
    /** background drawable of any other checked day (0: a plain circle) */
    public int j;

    /** day-number colour of today when checked */
    public int W = 0xFFFFFFFF;
    /** day-number colour of another day when checked */
    public int X = 0xFFFFFFFF;
    /** colour of the text under today when checked */
    public int U = 0xFFFFFFFF;
    /** colour of the text under another day when checked */
    public int V = 0xFFFFFFFF;

    /** day-number colour of today when not checked */
    public int k = 0xFFFF5151;
    /** day-number colour of another day of the month when not checked */
    public int l = 0xFF333333;
    /** colour of the days of the previous and next month that fill the grid */
    public int ba = 0xFFCCCCCC;

    /** whether the text under each day is drawn */
    public boolean p = true;
    /** day-number text size, px (set by the calendar from the screen density) */
    public float o;
    /** size of the text under each day, px */
    public float Y;
    /** distance between the day number and the text under it, px */
    public float aa;

    /** whether a tap on a day of the previous or next month turns to that month */
    public boolean E = true;
}
