// Stand-in for the calendar library's OnMonthChangedListener (com.prolificinteractive:material-calendarview, a fork).
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    /**
     * @param date the first day of the month now shown
     */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
