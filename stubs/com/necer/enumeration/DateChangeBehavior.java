// Stand-in for NCalendar's DateChangeBehavior (library not served by a registry here):
// why the calendar reports a change.
package com.necer.enumeration;

public enum DateChangeBehavior {
    /** the first month shown */
    INITIALIZE,
    /** the app turned the month (toLastPager(), toNextPager()) */
    API,
    /** the user tapped a day */
    CLICK
}
