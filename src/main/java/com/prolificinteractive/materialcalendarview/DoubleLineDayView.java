package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.prolificinteractive.materialcalendarview.format.DayFormatter;

public class DoubleLineDayView extends LinearLayout {

    /**
     * Indicates whether this day is within the selected month.
     */
    private boolean isInMonth = true;
    /**
     * Indicates whether this day is within the range.
     */
    private boolean isInRange = true;
    /**
     * Indicates whether this day is disabled by a decorator.
     */
    private boolean isDecoratedDisabled = false;
    /**
     * A boolean indicating whether this day should be selected.
     */
    private boolean isSelected = false;
    /**
     * A boolean indicating whether this day should be checked.
     */
    private boolean isChecked = false;
    /**
     * The date that this view represents.
     */
    private CalendarDay calendarDay;

    /**
     * The primary day view.
     */
    private DayView dayView1;

    private DayView dayView2;

    private int selectedDrawable;

    private int checkedDrawable;

    /**
     * How to show other dates
     */
    private @MaterialCalendarView.ShowOtherDates
    int showOtherDates = MaterialCalendarView.SHOW_NONE;


    /**
     * Creates a DoubleLineDayView.
     *
     * @param context the {@code Context} used to initialize the superclass
     * @param date1   the date that this view represents, shown in the first line.
     * @param date2   the date shown in the second line.
     */
    public DoubleLineDayView(Context context, CalendarDay date1, CalendarDay date2) {
        super(context);

        setOrientation(VERTICAL);

        setGravity(Gravity.CENTER);

        // Only the first date identifies this view; the second date is used for display only.
        calendarDay = date1;

        dayView1 = new DayView(context, date1);
        dayView2 = new DayView(context, date2);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(dayView1, params);
        addView(dayView2, params);

    }

    protected void setupSelection(@MaterialCalendarView.ShowOtherDates int showOtherDates, boolean inRange, boolean inMonth) {
        // This must be set before setEnabled runs, because setEnabled reads it.
        this.showOtherDates = showOtherDates;
        isInMonth = inMonth;
        isInRange = inRange;
        setEnabled();
    }

    /**
     * @return the date this DayView represents.
     */
    public CalendarDay getDate() {
        return calendarDay;
    }

    /**
     * Sets the text appearance for this day.
     *  @param context      The context to retrieve styled attrs against.
     * @param taID         The text appearance resource ID for the first line.
     * @param appearanceID The text appearance resource ID for the second line.
     */
    @SuppressWarnings("deprecation")
    public void setTextAppearance(Context context, int taID, int appearanceID) {
        dayView1.setTextAppearance(context, taID);
        dayView2.setTextAppearance(context, appearanceID);
    }

    /**
     * Sets the formatter for the displayed contents.
     *
     * @param formatter Formatter, cannot be null
     */
    public void setDayFormatter(DayFormatter formatter) {
        dayView1.setDayFormatter(formatter);
        dayView2.setDayFormatter(formatter);
    }

    public void applyFacade(DayViewFacade facadeAccumulator) {
        // This flag is recorded before setEnabled below, which reads it.
        isDecoratedDisabled = facadeAccumulator.areDaysDisabled();

        dayView1.applyFacade(facadeAccumulator);
        dayView2.applyFacade(facadeAccumulator);

        setEnabled();

    }

    @Override
    public void setSelected(boolean b) {
        // Selection and check share one background, so the later call wins. Clearing either flag
        // makes the background transparent whatever the other flag holds.
        if (isSelected != b) {
            isSelected = b;
            if (b) {
                setBackgroundResource(selectedDrawable);
            } else {
                setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
    }

    /**
     * @return true if this view is selected, false otherwise.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Sets the selection color for this day.
     *
     * @param color The selection color.
     */
    public void setSelectionColor(int color) {
        dayView1.setSelectionColor(color);
        dayView2.setSelectionColor(color);
    }

    /**
     * Sets the drawable used on a day that is selected.
     *
     * @param res id to drawable
     */
    public void setSelectionDrawable(int res) {
        // This takes effect only at the next selection change, not on a view that is already
        // selected.
        selectedDrawable = res;
    }

    public void setCheckDrawable(int res) {
        checkedDrawable = res;
    }

    /**
     * @return true if this view is checked, false otherwise.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean b) {
        if (isChecked != b) {
            isChecked = b;
            if (b) {
                setBackgroundResource(checkedDrawable);
            } else {
                setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }
    }

    /**
     * Visibility and enablement come from the same three flags plus showOtherDates. INVISIBLE
     * rather than GONE keeps the cell's space, so the grid does not shift when a day is hidden.
     */
    private void setEnabled() {

        boolean enabled = isInMonth && isInRange && !isDecoratedDisabled;

        // Clickability ignores isInMonth, so a day from another month that is in range and not
        // disabled by a decorator stays enabled even when it is hidden.
        super.setEnabled(isInRange && !isDecoratedDisabled);

        boolean marked = enabled;

        boolean showOtherMonths = MaterialCalendarView.showOtherMonths(showOtherDates);
        // Showing other months implies showing out-of-range days.
        boolean showOutOfRange = MaterialCalendarView.showOutOfRange(showOtherDates) || showOtherMonths;
        boolean showDecoratedDisabled = MaterialCalendarView.showDecoratedDisabled(showOtherDates);

        // For example, a day outside the month but in range, with other months shown, becomes
        // visible and stays enabled.
        if (!isInMonth && showOtherMonths) {
            marked = true;
        }
        // Out-of-range days are shown only when they fall inside the month; an out-of-range day
        // from another month stays hidden here.
        if (!isInRange && showOutOfRange) {
            marked |= isInMonth;
        }
        // Decorator-disabled days are shown only when they are both in the month and in range.
        if (isDecoratedDisabled && showDecoratedDisabled) {
            marked |= isInMonth && isInRange;
        }

        setVisibility(marked ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int usefulWidth = getMeasuredWidth() - getPaddingRight() - paddingLeft;
        int usefulHeight = getMeasuredHeight() - getPaddingBottom() - paddingTop;


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
