// Stand-in for the calendar library's OnDateSelectedListener (com.prolificinteractive:material-calendarview, a fork).
package com.prolificinteractive.materialcalendarview;

import android.support.annotation.NonNull;

public interface OnDateSelectedListener {
    /**
     * Called when a day is tapped.
     */
    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
