// Stand-in for the calendar library's MaterialCalendarView (com.prolificinteractive:material-calendarview, a fork
// whose day cell is DoubleLineDayView): a month grid of day cells, the Gregorian day over the Hijri day,
// with arrows to page months. Built in code; the library's attributes and resources are not read.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MaterialCalendarView extends LinearLayout {

    /** Marks an int of the SHOW_ flags below. */
    public @interface ShowOtherDates {
    }

    public static final int SHOW_NONE = 0;
    private static final int SHOW_OTHER_MONTHS = 1;
    private static final int SHOW_OUT_OF_RANGE = 2;
    private static final int SHOW_DECORATED_DISABLED = 4;

    public static boolean showOtherMonths(@ShowOtherDates int showOtherDates) {
        return (showOtherDates & SHOW_OTHER_MONTHS) != 0;
    }

    public static boolean showOutOfRange(@ShowOtherDates int showOtherDates) {
        return (showOtherDates & SHOW_OUT_OF_RANGE) != 0;
    }

    public static boolean showDecoratedDisabled(@ShowOtherDates int showOtherDates) {
        return (showOtherDates & SHOW_DECORATED_DISABLED) != 0;
    }

    /**
     * Months outside these years are not paged to: the Hijri conversion covers about 1882 to 2174.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;
    private static final int WEEKS = 6;

    private final TextView title;
    private final LinearLayout grid;
    private final Set<CalendarDay> checked = new HashSet<>();
    /**
     * The first day of the month shown.
     */
    private CalendarDay currentMonth;
    private CalendarDay selected;
    /**
     * Days added to the Gregorian date before it is turned into the Hijri date of the second line.
     */
    private int adjustment;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    private final OnClickListener onDayClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CalendarDay date = ((DoubleLineDayView) v).getDate();
            selected = date;
            showMonth();
            if (dateListener != null) {
                dateListener.onDateSelected(MaterialCalendarView.this, date, true);
            }
        }
    };

    @SuppressWarnings("deprecation")
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(arrow(context, "<", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(arrow(context, ">", 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextAppearance(context, android.R.style.TextAppearance_Small);
            name.setText(names[(first - 1 + i) % 7 + 1]);
            weekdays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        CalendarDay today = CalendarDay.today();
        currentMonth = CalendarDay.from(today.getYear(), today.getMonth(), 1);
        showMonth();
    }

    @SuppressWarnings("deprecation")
    private TextView arrow(Context context, String text, final int months) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setTextAppearance(context, android.R.style.TextAppearance_Large);
        int pad = dp(16);
        arrow.setPadding(pad, pad / 2, pad, pad / 2);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar month = currentMonth.getCalendar();
                month.add(Calendar.MONTH, months);
                if (month.get(Calendar.YEAR) >= MIN_YEAR && month.get(Calendar.YEAR) <= MAX_YEAR) {
                    setMonth(CalendarDay.from(month));
                }
            }
        });
        return arrow;
    }

    /**
     * Marks a day (e.g. today) with the check background.
     */
    public void check(CalendarDay day) {
        checked.add(day);
        showMonth();
    }

    /**
     * @param days the Hijri adjustment, added to each day before it is turned into its Hijri date
     */
    public void adjust(int days) {
        adjustment = days;
        showMonth();
    }

    /**
     * Selects the day and shows its month. The date listener is not called.
     */
    public void select(CalendarDay day) {
        selected = day;
        if (day.getYear() != currentMonth.getYear() || day.getMonth() != currentMonth.getMonth()) {
            setMonth(CalendarDay.from(day.getYear(), day.getMonth(), 1));
        } else {
            showMonth();
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    /**
     * The listener hears each change of month, and first the month shown, once the caller's setup has run.
     */
    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                dispatchOnMonthChanged();
            }
        });
    }

    private void setMonth(CalendarDay month) {
        currentMonth = month;
        showMonth();
        dispatchOnMonthChanged();
    }

    private void dispatchOnMonthChanged() {
        if (monthListener != null) {
            monthListener.onMonthChanged(this, currentMonth);
        }
    }

    /**
     * Builds the six weeks that hold the current month; days of other months are hidden (SHOW_NONE).
     */
    private void showMonth() {
        Context context = getContext();
        Calendar day = currentMonth.getCalendar();
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(day.getTime()));
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));

        grid.removeAllViews();
        for (int w = 0; w < WEEKS; w++) {
            LinearLayout week = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                CalendarDay date = CalendarDay.from(day);
                DoubleLineDayView cell = new DoubleLineDayView(context, date, hijri(date));
                cell.setTextAppearance(context, android.R.style.TextAppearance_Medium, android.R.style.TextAppearance_Small);
                cell.setSelectionDrawable(android.R.color.holo_blue_light);
                cell.setCheckDrawable(android.R.color.holo_orange_light);
                cell.setupSelection(SHOW_NONE, true, date.getMonth() == currentMonth.getMonth());
                // Checked first, so that a selected day shows as selected.
                cell.setChecked(checked.contains(date));
                cell.setSelected(date.equals(selected));
                cell.setPadding(0, dp(4), 0, dp(4));
                cell.setOnClickListener(onDayClick);
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * @return the Hijri date of the day moved by the adjustment, month 0-based
     */
    private CalendarDay hijri(CalendarDay date) {
        HijrahDate h = HijrahDate.from(LocalDate.of(date.getYear(), date.getMonth() + 1, date.getDay()).plusDays(adjustment));
        return CalendarDay.from(h.get(ChronoField.YEAR), h.get(ChronoField.MONTH_OF_YEAR) - 1, h.get(ChronoField.DAY_OF_MONTH));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
