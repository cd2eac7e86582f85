/*
 * Shows a modal dialog that edits a calendar event without storing it. showDialog fills the form
 * from the given event, or a new one, and date and category taps change that event at once.
 * Pressing done copies title and notes into the same object and hands it to the listener, which
 * decides what to do with it. Cancel just closes the dialog.
 */
package com.galvinex.solat.calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galvinex.solat.R;
import com.galvinex.solat.util.CommonUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

public class EventDialog {

    public static void showDialog(Context context, OnEventAddedListener listener) {
        showDialog(context, listener, null);
    }

    /**
     * item may be null, and then a new CalEvent is edited. The listener may also be null. In that
     * case done only closes the dialog, though the event still holds any date or category picked.
     */
    public static void showDialog(final Context context, final OnEventAddedListener listener, CalEvent item) {
        if (item == null) {
            item = new CalEvent();
        }

        final CalEvent calEvent = item;

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_add_event, null);

        final TextView titleTv = (TextView) root.findViewById(R.id.dialog_event_title);
        final TextView contentTv = (TextView) root.findViewById(R.id.dialog_event_notes);
        final TextSwitcher category = (TextSwitcher) root.findViewById(R.id.dialog_event_category);
        final TextSwitcher alert = (TextSwitcher) root.findViewById(R.id.dialog_event_alert);

        // Each switcher needs its factory before setText is called, which happens for category
        // below.
        initTextSwitcher(context, category);
        initTextSwitcher(context, alert);

        final TextView dateTv = (TextView) root.findViewById(R.id.dialog_event_date);

        root.findViewById(R.id.dialog_event_date_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today, and the chosen date is written both into the event
                // and into the visible date text.
                CalendarDay today = CalendarDay.today();
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String date = CommonUtils.formateDate(year, monthOfYear, dayOfMonth);
                        calEvent.setDate(date);
                        dateTv.setText(date);
                    }
                }, today.getYear(), today.getMonth(), today.getDay());
                dialog.show();
            }
        });


        // Category, title and notes are shown from the item, so done keeps what was not changed.
        // The date starts empty.
        category.setText(item.getCategory(context));
        titleTv.setText(item.eventTitle);
        contentTv.setText(item.subtitle);

        root.findViewById(R.id.dialog_event_category_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeCategory mutates the shared event, so the new category is already set when
                // done is pressed.
                calEvent.changeCategory();
                category.setText(calEvent.getCategory(context));
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_add_event)
                .setView(root)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Title and notes are read from the views only here, so without a listener
                        // they are never copied.
                        if (listener != null) {
                            calEvent.eventTitle = titleTv.getText().toString();
                            calEvent.subtitle = contentTv.getText().toString();
                            listener.onEventAdded(calEvent);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The factory inflates each child from one text view layout. On setText the old text slides
     * out to the right and the new one slides in from the left.
     */
    private static void initTextSwitcher(final Context context, TextSwitcher textSwitcher) {
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(context).inflate(R.layout.textview_dialog_event, null);
            }
        });

        Animation in = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);

        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);
    }


    /**
     * Receives the edited event when done is pressed. It is package-private, so only classes in
     * this package can implement it.
     */
    interface OnEventAddedListener {
        void onEventAdded(CalEvent calEvent);
    }
}
