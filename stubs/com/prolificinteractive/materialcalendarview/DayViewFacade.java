// Stand-in for the calendar library's DayViewFacade (com.prolificinteractive:material-calendarview, a fork):
// what decorators set on a day cell. The app adds no decorators, so no day is disabled by one.
package com.prolificinteractive.materialcalendarview;

public class DayViewFacade {

    public boolean areDaysDisabled() {
        return false;
    }
}
