// Stand-in for the calendar library's format.DayFormatter (com.prolificinteractive:material-calendarview, a fork):
// turns a day into the text of its cell.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface DayFormatter {
    String format(CalendarDay day);
}
