/*
 * Shows a month calendar above a list of the events that fall in the displayed month, and keeps
 * that list in step with changes posted over EventBus. Events from EventsProvider are grouped into
 * TreeSets keyed by the string form of year * 100 + month index. The adapter holds that one map
 * for its whole life. Turning the calendar's month changes the adapter's current key, so only that
 * month's set is listed. Tapping a day or a user event opens EventAddFragment, while tapping a
 * MuslimCalEvent opens its url; onEvent routes add, edit and remove messages to the adapter while
 * the view exists.
 */
package com.galvinex.solat.calendar;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.util.CommonUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CalCalendarFragment extends BaseSecondaryFragment {
  /*
   * define recyclerview viewholder
   */
  class CalendarViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView subtitle;
    private TextView date;

    CalendarViewHolder(View itemView) {
      super(itemView);

      title = (TextView) itemView.findViewById(R.id.calendar_event_item_title);
      subtitle = (TextView) itemView.findViewById(R.id.calendar_event_item_subtitle);
      date = (TextView) itemView.findViewById(R.id.calendar_event_item_date);
    }

    /**
     * Fills the three text views from the item and sets a tap action: a MuslimCalEvent is reported
     * to analytics and its url opened, while any other event goes to EventAddFragment as a bundle
     * so it can be edited.
     */
    void bindView(final CalEvent item) {
      title.setText(item.eventTitle);
      subtitle.setText(item.subtitle);
      date.setText(item.getDate());

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (item instanceof MuslimCalEvent) {
            AnalysticsHelper.report(getContext(), "HijiriCalendarMuslimSpecialDay");
            String url = ((MuslimCalEvent) item).url;
            CommonUtils.openUrl(getContext(), url);
          } else {
            SecondaryActivity.start(getActivity(), EventAddFragment.class, EventAddFragment
                .getBundle(item));
          }
        }
      });
    }
  }


  /**
   * Holds every month's events in one map but shows only the set stored under currentKey; when no
   * set exists for that key the list is empty.
   */
  class CalendarAdapter extends RecyclerView.Adapter<CalendarViewHolder> {
    private Map<String, TreeSet<CalEvent>> data;

    /**
     * Stays empty until changeMonth runs, and no stored key is ever empty, so nothing is listed
     * before the first month change.
     */
    private String currentKey = "";
    private LayoutInflater inflater;

    CalendarAdapter(Map<String, TreeSet<CalEvent>> data) {
      this.data = data;
      inflater = LayoutInflater.from(getActivity());
    }

    void changeMonth(int year, int month) {
      // Must be built exactly like CalEvent.getKey and the map keys, e.g. year 2020 with month
      // index 4 gives "202004"; any other format would never match a stored set.
      currentKey = "" + (year * 100 + month);
      log("change month: " + currentKey);
      notifyDataSetChanged();
    }

    void add(CalEvent item) {
      log("add:" + item.serializableId);
      // The set for the item's month is made on first use, and the TreeSet keeps it sorted by
      // date, then serializableId.
      int key = item.getKey();
      TreeSet<CalEvent> set = data.get("" + key);
      if (set == null) {
        set = new TreeSet<>();
        data.put("" + key, set);
      }
      set.add(item);
      notifyDataSetChanged();
    }

    void edit(CalEvent item) {
      log("edit item:" + item.serializableId + ", " + item.eventTitle);
      // Every month is searched, not just the item's own month, so a match is found even if the
      // item's date points elsewhere. The match is taken out of its old month and added back
      // under its new date, so it lands in its new month and sorted place.
      for (String key : data.keySet()) {
        TreeSet<CalEvent> list = data.get(key);
        for (Iterator<CalEvent> it = list.iterator(); it.hasNext(); ) {
          CalEvent temp = it.next();
          log("event:" + temp.serializableId + ", " + temp.eventTitle);
          if (temp.serializableId == item.serializableId) {
            // The iterator takes out this very item without comparing dates.
            it.remove();
            // copy overwrites title, subtitle, category and date but keeps serializableId, so the
            // same object goes back in under its possibly new month key, and add refreshes the
            // list. With no match nothing changes and no refresh happens.
            temp.copy(item);
            add(temp);
            return;
          }
        }
      }
    }

    void remove(CalEvent item) {
      log("remove item:" + item.serializableId + ", " + item.eventTitle);
      for (String key : data.keySet()) {
        TreeSet<CalEvent> list = data.get(key);
        for (CalEvent temp : list) {
          log("event:" + temp.serializableId + ", " + temp.eventTitle);
          // Items are matched by serializableId, and the set's remove finds the object again
          // through compareTo (date, then id). The break leaves only this month's loop. A month
          // left empty keeps its empty set, which getItemCount counts as zero items.
          if (temp.serializableId == item.serializableId) {
            list.remove(temp);
            notifyDataSetChanged();
            break;
          }
        }
      }
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.item_calendar_event, parent, false);
      return new CalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
      TreeSet<CalEvent> list = data.get(currentKey);
      if (list != null) {
        // A TreeSet has no index access, so it is copied to an array in sorted order on every
        // bind, and position follows date order, then serializableId.
        CalEvent item = (CalEvent) list.toArray()[position];
        holder.bindView(item);
      }
    }

    @Override
    public int getItemCount() {
      TreeSet<CalEvent> list = data.get(currentKey);
      return list == null ? 0 : list.size();
    }
  }


  private MaterialCalendarView mCalendarView;
  private CalendarAdapter mAdapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstanceState) {
    // Registered here and unregistered in onDestroyView, so bus messages reach the adapter only
    // while the view exists.
    EventBus.getDefault().register(this);
    View view = inflater.inflate(R.layout.fragment_calendar, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  private void initViews(View view) {
    Map<String, TreeSet<CalEvent>> data = provideEvents();

    mCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendar_cal);
    mCalendarView.check(CalendarDay.today());
    mCalendarView.adjust(mGeneralStorage.getHijriAdjustValue());
    mCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
      @Override
      public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        log("onMonthChanged: " + date.getMonth());
        mAdapter.changeMonth(date.getYear(), date.getMonth());
      }
    });
    mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
      @Override
      public void onDateSelected(@NonNull MaterialCalendarView widget,
          @NonNull CalendarDay date, boolean selected) {
        // A tapped day opens the editor with a new, unsaved CalEvent dated on that day.
        SecondaryActivity.start(getActivity(), EventAddFragment.class, EventAddFragment
            .getBundle(new CalEvent(date.getCalendar())));
      }
    });

    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.calendar_event_list);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(llm);

    mAdapter = new CalendarAdapter(data);
    recyclerView.setAdapter(mAdapter);
  }

  /**
   * Groups the provided events by string month key and creates each TreeSet on first use; two
   * events with the same date and serializableId end up as one entry.
   */
  private Map<String, TreeSet<CalEvent>> provideEvents() {
    Map<String, TreeSet<CalEvent>> map = new HashMap<>();
    List<CalEvent> events = EventsProvider.provide(getContext());
    for (CalEvent item : events) {
      TreeSet<CalEvent> list = map.get("" + item.getKey());
      if (list == null) {
        list = new TreeSet<>();
        map.put("" + item.getKey(), list);
      }

      log("provide events: " + item.getKey() + ", " + item.eventTitle);
      list.add(item);
    }
    return map;
  }


  // flag: 1 = add, 2 = edit, 3 = remove
  @Subscribe
  public void onEvent(Object object) {
    // The parameter is Object, so every posted object arrives here, but only a CalEventAddEvent is
    // acted on, and a flag outside the three constants is ignored.
    if (object instanceof CalEventAddEvent) {
      CalEventAddEvent event = (CalEventAddEvent) object;
      switch (event.flag) {
        // Adding goes through addEvent so the calendar also selects the new event's day.
        case EventAddFragment.FLAG_ADD:
          addEvent(event.item);
          break;
        case EventAddFragment.FLAG_EDIT:
          mAdapter.edit(event.item);
          break;
        case EventAddFragment.FLAG_REMOVE:
          mAdapter.remove(event.item);
          break;
      }
    }
  }


  private void addEvent(CalEvent item) {
    mAdapter.add(item);
    // The day comes from the item's parsed date; getCal falls back to the current time if the date
    // is missing or cannot be parsed.
    mCalendarView.select(CalendarDay.from(item.getCal()));
  }

  private void editEvent(CalEvent item) {

  }
}
