// Stand-in for the calendar library's DayView (com.prolificinteractive:material-calendarview, a fork):
// one line of a day cell (DoubleLineDayView holds two), the day's text.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.DayFormatter;

public class DayView extends TextView {

    private final CalendarDay date;

    public DayView(Context context, CalendarDay day) {
        super(context);
        date = day;
        setGravity(Gravity.CENTER);
        setText(String.valueOf(day.getDay()));
    }

    public void setDayFormatter(DayFormatter formatter) {
        setText(formatter.format(date));
    }

    public void setSelectionColor(int color) {
        setHighlightColor(color);
    }

    public void applyFacade(DayViewFacade facade) {
        setEnabled(!facade.areDaysDisabled());
    }
}
