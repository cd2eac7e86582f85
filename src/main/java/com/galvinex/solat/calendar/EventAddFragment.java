/*
 * Shows a form for one calendar event and creates, updates or deletes it. getArgs reads the
 * arguments once in onCreateView to set mCalEvent and flag, and initView then fills the views from
 * that event. Date and category taps change mCalEvent at once. Title and notes are copied from the
 * text views only when the done item is chosen. Every finishing path posts a CalEventAddEvent with
 * flag and the event on the default EventBus, sets an OK result with the event under ARG_EVENT,
 * and finishes the host activity.
 */
package com.galvinex.solat.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.activeandroid.query.Delete;
import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;
import com.galvinex.solat.database.EventDAO;
import com.galvinex.solat.util.CommonUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.greenrobot.eventbus.EventBus;

public class EventAddFragment extends BaseSecondaryFragment {

    /**
     * Argument keys. ARG_EVENT holds a serialized event and is also the key of the result bundle.
     * ARG_DATE holds only a date string for a new event.
     */
    public static final String ARG_EVENT = "event";
    public static final String ARG_DATE = "date";

    /**
     * Mode values sent with CalEventAddEvent. They are only compared for equality, as 1, 2 and 3.
     */
    public static final int FLAG_ADD = 0x1;
    public static final int FLAG_EDIT = 0x2;
    public static final int FLAG_REMOVE = 0x3;


    private CalEvent mCalEvent;

    private TextView mTitleTv;
    private TextView mDateTv;
    private TextView mContentTv;
    private TextSwitcher mCateGoryTs;

    /**
     * One of the FLAG_ values. getArgs sets it, and the delete handler changes it to FLAG_REMOVE
     * just before posting.
     */
    private int flag;

    private View deleteBtn;

    public static EventAddFragment getInstance() {
        return getInstance(null);
    }

    /**
     * An event with no AAId is passed only as its date, so getArgs builds a fresh event in add
     * mode. A stored event, or null, goes under ARG_EVENT.
     */
    public static Bundle getBundle(CalEvent event) {
        Log.d("EventAddFragment", "CalCalendar: setArgs:" + (event == null ? -1 : event.serializableId));
        Bundle bundle = new Bundle();
        if (event != null && event.getAAId() == null) {
            bundle.putString(ARG_DATE, event.getDate());
        } else {
            bundle.putSerializable(ARG_EVENT, event);
        }
        return bundle;
    }

    /**
     * Always puts the event, even null, under ARG_EVENT. With null, getArgs finds no date string
     * and the new event gets a null date.
     */
    public static EventAddFragment getInstance(CalEvent event) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_EVENT, event);
        EventAddFragment fragment = new EventAddFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_event, container, false);

        // Must run before initView, which reads mCalEvent and flag.
        getArgs();

        initView(root);

        return attachToSwipeBack(root);
    }

    /**
     * Requires arguments to be set. No event, or an event whose AAId is null, means add mode. An
     * event with an AAId means edit mode, and restoreId is called with serializableId, the same id
     * the delete query matches on.
     */
    private void getArgs() {
        Bundle args = getArguments();
        mCalEvent = (CalEvent) args.getSerializable(ARG_EVENT);
        if (mCalEvent == null) {
            flag = FLAG_ADD;
            String date = args.getString(ARG_DATE);
            mCalEvent = new CalEvent();
            mCalEvent.setDate(date);
        } else {
            if (mCalEvent.getAAId() == null) {
                flag = FLAG_ADD;
            } else {
                log("CalCalendar: getArgs:" + mCalEvent.serializableId);
                mCalEvent.restoreId(mCalEvent.serializableId);
                flag = FLAG_EDIT;
            }
        }
        log(mCalEvent.getAAId() + ", " + mCalEvent.serializableId + ", " + mCalEvent.eventTitle);
    }

    private void initView(View root) {
        final Context context = getActivity();
        mTitleTv = ((TextView) root.findViewById(R.id.dialog_event_title));
        mDateTv = ((TextView) root.findViewById(R.id.dialog_event_date));
        mContentTv = ((TextView) root.findViewById(R.id.dialog_event_notes));
        mCateGoryTs = ((TextSwitcher) root.findViewById(R.id.dialog_event_category));
        deleteBtn = root.findViewById(R.id.dialog_event_delete);

        initTextSwitcher(context, mCateGoryTs);

        root.findViewById(R.id.dialog_event_date_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the event's current date.
                CalendarDay today = CalendarDay.today();
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String date = CommonUtils.formateDate(year, monthOfYear, dayOfMonth);
                        log("get date:" + date);
                        mCalEvent.setDate(date);
                        mDateTv.setText(date);
                    }
                }, today.getYear(), today.getMonth(), today.getDay());
                dialog.show();
            }
        });

        // Fills the form from mCalEvent, so editing starts from the stored values and done keeps
        // any field left untouched.
        mCateGoryTs.setText(mCalEvent.getCategory(context));
        mDateTv.setText(mCalEvent.getDate());
        mContentTv.setText(mCalEvent.subtitle);
        mTitleTv.setText(mCalEvent.eventTitle);

        root.findViewById(R.id.dialog_event_category_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeCategory updates the event itself, and the switcher text is then refreshed
                // from it with the slide animations set in initTextSwitcher.
                mCalEvent.changeCategory();
                mCateGoryTs.setText(mCalEvent.getCategory(context));
            }
        });

        // A new event has no stored row to delete, so the button is hidden.
        if (flag == FLAG_ADD) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalysticsHelper.report(getContext(), "HijiriCalendarDeleteEvent");

                    // Deletes the row whose Id equals serializableId, then reports FLAG_REMOVE.
                    // Title and notes typed on this screen are not copied into the event on this
                    // path.
                    new Delete().from(CalEvent.class).where("Id = ?", mCalEvent.serializableId).execute();
                    flag = FLAG_REMOVE;
                    EventBus.getDefault().post(new CalEventAddEvent(flag, mCalEvent));
                    Bundle result = new Bundle();
                    result.putSerializable(ARG_EVENT, mCalEvent);

                    setFramgentResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Gives the switcher a factory for its child text views, and the slide animations played when
     * setText swaps them.
     */
    private void initTextSwitcher(final Context context, TextSwitcher textSwitcher) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;
        // Copies title and notes into the event. In add mode it inserts the event with save; in
        // edit mode it updates it through EventDAO. It then posts and returns the result.
        if (item.getItemId() == R.id.done) {
            Bundle result = new Bundle();
            mCalEvent.eventTitle = mTitleTv.getText().toString();
            mCalEvent.subtitle = mContentTv.getText().toString();
            result.putSerializable(ARG_EVENT, mCalEvent);
            if (flag == FLAG_ADD) {
                AnalysticsHelper.report(getContext(), "HijiriCalendarAddEvent");

                mCalEvent.save();
            } else {
                AnalysticsHelper.report(getContext(), "HijiriCalendarEditEvent");

                EventDAO dao = new EventDAO();
                dao.updateEvent(mCalEvent);
            }
            EventBus.getDefault().post(new CalEventAddEvent(flag, mCalEvent));
            setFramgentResult(Activity.RESULT_OK, result);
            getActivity().finish();

            r = true;
        } else {
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    /**
     * Menu resource that holds the done item handled in onOptionsItemSelected.
     */
    @Override
    public int getMenuId() {
        return R.menu.cal_add_menu;
    }
}
