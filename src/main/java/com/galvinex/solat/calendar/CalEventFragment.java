/*
 * Lists the user's events grouped under month headers. A header bar above the list flips to the
 * month of the first visible event while scrolling. Events from EventsProvider.provideUserEvents
 * are grouped into a TreeMap keyed by year * 100 + month index, so groups come out in ascending
 * month order and each group's TreeSet is sorted by date, then serializableId. The adapter turns a
 * flat list position into a group and child through findLocation, and it finds each group by that
 * group's rank among the map's keys. Add, edit and remove messages arrive over EventBus between
 * onCreateView and onDestroyView and change the shared map in place.
 */
package com.galvinex.solat.calendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import common.GroupRecyclerViewAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CalEventFragment extends BaseFragment {

  /*
   * define view holders for group, child
   */
  class GroupViewHolder extends RecyclerView.ViewHolder {
    private TextView month;
    private TextView year;

    GroupViewHolder(View itemView) {
      super(itemView);

      month = (TextView) itemView.findViewById(R.id.event_group_month);
      year = (TextView) itemView.findViewById(R.id.event_group_year);
    }

    /**
     * months is indexed by the zero-based month recovered from the group key, so the array needs
     * an entry for every index that occurs.
     */
    @SuppressLint("SetTextI18n")
    void bindView(CalendarDay calendar) {
      month.setText(months[calendar.getMonth()]);
      year.setText(calendar.getYear() + "");
    }
  }

  class ChildViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private TextView date;

    ChildViewHolder(View itemView) {
      super(itemView);

      icon = (ImageView) itemView.findViewById(R.id.event_child_icon);
      title = (TextView) itemView.findViewById(R.id.event_child_title);
      subtitle = (TextView) itemView.findViewById(R.id.event_child_subtitle);
      date = (TextView) itemView.findViewById(R.id.event_child_date);
    }

    /**
     * The icon comes from category: CAT_EVENT gets the event icon and every other value the
     * special one; a tap opens the editor on this item.
     */
    void bindView(final CalEvent item) {
      title.setText(item.eventTitle);
      subtitle.setText(item.subtitle);
      date.setText(item.getDate());
      if (item.category == CalEvent.CAT_EVENT) {
        icon.setImageResource(R.drawable.ic_event);
      } else {
        icon.setImageResource(R.drawable.ic_special);
      }

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SecondaryActivity.start(getActivity(), EventAddFragment.class, EventAddFragment
              .getBundle(item));
        }
      });
    }
  }


  class CalendarAdapter extends GroupRecyclerViewAdapter {
    /**
     * Keyed by year * 100 + month index; the TreeMap passed in keeps keys ascending, which is the
     * order the groups are shown in.
     */
    private Map<Integer, TreeSet<CalEvent>> data;
    private LayoutInflater inflater;

    CalendarAdapter(Map<Integer, TreeSet<CalEvent>> data) {
      this.data = data;
      inflater = LayoutInflater.from(getActivity());
    }

    /**
     * The key is an Integer here, matching the TreeMap's keys, so a new month group appears in its
     * sorted place among the headers.
     */
    void add(CalEvent item) {
      TreeSet<CalEvent> list = data.get(item.getKey());
      if (list == null) {
        list = new TreeSet<>();
        data.put(item.getKey(), list);
      }
      list.add(item);
      notifyDataSetChanged();
    }

    void edit(CalEvent item) {
      // Every month is searched, since the new date may lie in another month. The match is taken
      // out of its old month and added back under its new date, so it lands in its new month and
      // sorted place.
      for (TreeSet<CalEvent> list : data.values()) {
        for (CalEvent temp : list) {
          if (temp.serializableId == item.serializableId) {
            // remove finds the item by id, drops a month left empty and refreshes the list.
            // Returning straight after keeps the loop from going on over a collection that has
            // just changed.
            remove(temp);
            temp.copy(item);
            add(temp);
            return;
          }
        }
      }
      // Reached only when no item matched.
      notifyDataSetChanged();
    }

    void remove(CalEvent item) {
      // Every month is searched, since the editor may have changed the item's date before the
      // delete.
      for (Integer key : data.keySet()) {
        TreeSet<CalEvent> list = data.get(key);
        for (Iterator<CalEvent> it = list.iterator(); it.hasNext(); ) {
          CalEvent temp = it.next();
          if (temp.serializableId == item.serializableId) {
            // The iterator takes out this very item without comparing dates. Return straight
            // after removing, because further iteration would throw
            // ConcurrentModificationException. A month left empty is dropped so it gets no header.
            it.remove();
            if (list.isEmpty()) {
              data.remove(key);
            }
            notifyDataSetChanged();
            return;
          }
        }
      }
      notifyDataSetChanged();
    }

    private TreeSet<CalEvent> getList(int groupPosition) {
      // Groups have no index access, so the key set is copied to an array in ascending order and
      // the position picks its key; every call makes this copy.
      Integer key = (Integer) data.keySet().toArray()[groupPosition];
      log("getList: " + groupPosition + ":" + key);
      return data.get(key);
    }

    public Object getItem(int position) {
      // findLocation returns {group, child}; for a header only the group part is used.
      int[] groupAndChildPos = findLocation(position);
      int type = getItemViewType(position);
      // view type 0 is a group header
      return type == TYPE_GROUP ? getGroupItem(groupAndChildPos[0]) :
          getChildItem(groupAndChildPos[0], groupAndChildPos[1]);
    }

    @Override
    protected int getGroupCount() {
      return data.keySet().size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
      View view = inflater.inflate(R.layout.item_event_group, parent, false);
      return new GroupViewHolder(view);
    }


    @Override
    protected void onGroupBindViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
      CalendarDay calendar = getGroupItem(groupPosition);
      ((GroupViewHolder) holder).bindView(calendar);
    }

    private CalendarDay getGroupItem(int groupPosition) {
      Integer key = (Integer) data.keySet().toArray()[groupPosition];
      // Reverses getKey: key 202004 splits into year 2020 and month index 4, and the header day is
      // fixed to the 1st.
      int year = key / 100;
      int month = key % 100;
      return CalendarDay.from(year, month, 1);
    }

    @Override
    protected int getChildCount(int groupPosition) {
      return getList(groupPosition).size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
      View view = inflater.inflate(R.layout.item_event_child, parent, false);
      return new ChildViewHolder(view);
    }


    @Override
    protected void onChildBindViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int
        childPosition) {
      CalEvent item = getChildItem(groupPosition, childPosition);
      ((ChildViewHolder) holder).bindView(item);
    }

    private CalEvent getChildItem(int groupPosition, int childPosition) {
      TreeSet<CalEvent> list = getList(groupPosition);
      // Copies the set to an array in sorted order; childPosition has to be below getChildCount
      // for this group.
      return (CalEvent) list.toArray()[childPosition];
    }
  }


  private TextView headerTv;
  private View headerBar;

  private CalendarAdapter mAdapter;
  private Animation flipDownAnim;

  private CharSequence[] months;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstanceState) {
    EventBus.getDefault().register(this);
    months = getResources().getTextArray(R.array.custom_months);
    View view = inflater.inflate(R.layout.fragment_event, container, false);
    initViews(view);
    initAnims();
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  private void initAnims() {
    flipDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.flip_down);
  }

  private void initViews(View view) {
    headerBar = view.findViewById(R.id.cal_event_title_bar);
    headerTv = (TextView) view.findViewById(R.id.cal_event_title_tv);

    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.cal_event_list);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(llm);
    Map<Integer, TreeSet<CalEvent>> data = provideData();
    // With no events the title text is hidden; addEvent shows it again when an event is added.
    if (data.size() == 0) {
      headerTv.setVisibility(View.GONE);
    }
    mAdapter = new CalendarAdapter(data);
    recyclerView.setAdapter(mAdapter);
    // view types: 0 = group header, 1 = child item
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // Remembers the type of the row that was first visible last time, so the header changes only
      // when that type changes.
      private int prevFirstItemType = GroupRecyclerViewAdapter.TYPE_GROUP;

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int count = recyclerView.getChildCount();
        if (count > 0) {
          View child = recyclerView.getChildAt(0);
          int position = recyclerView.getChildAdapterPosition(child);
          // At the very top the list's own first header is visible, so the bar is hidden.
          // Resetting the remembered type lets the next scroll onto a child show the bar again.
          if (position == 0) {
            if (headerBar.getVisibility() != View.GONE) {
              headerBar.setVisibility(View.GONE);
              prevFirstItemType = GroupRecyclerViewAdapter.TYPE_GROUP;
            }
          } else {
            int type = mAdapter.getItemViewType(position);
            // Acts only when the first row switches type. Moving from a group header onto its
            // first event shows that group's month, while switching onto a header only records the
            // type.
            if (type != prevFirstItemType) {
              prevFirstItemType = type;
              if (type == GroupRecyclerViewAdapter.TYPE_CHILD) {
                int[] groupAndChildPos = mAdapter.findLocation(position);
                CalendarDay header = mAdapter.getGroupItem(groupAndChildPos[0]);
                fireHeadChange(header);
              }
            }
          }
        }
      }
    });
  }

  private void fireHeadChange(CalendarDay item) {
    // Shows the bar on the first change after it was hidden, then flips the title text to the new
    // month and year.
    if (headerBar.getVisibility() != View.VISIBLE) {
      headerBar.setVisibility(View.VISIBLE);
    }
    headerTv.startAnimation(flipDownAnim);
    headerTv.setText(months[item.getMonth()] + " " + item.getYear());
  }

  private Map<Integer, TreeSet<CalEvent>> provideData() {
    // A TreeMap, so keys iterate in ascending order and group positions follow the months in time.
    Map<Integer, TreeSet<CalEvent>> data = new TreeMap<>();
    List<CalEvent> list = EventsProvider.provideUserEvents();
    for (CalEvent event : list) {
      int key = event.getKey();
      TreeSet<CalEvent> temp = data.get(key);
      if (temp == null) {
        temp = new TreeSet<>();
        data.put(key, temp);
      }
      temp.add(event);
    }
    return data;
  }

  // flag: 1 = add, 2 = edit, 3 = remove
  @Subscribe
  public void onEvent(Object object) {
    // The parameter is Object, so every posted object arrives here, but only a CalEventAddEvent is
    // acted on, and a flag outside the three constants is ignored.
    if (object instanceof CalEventAddEvent) {
      CalEventAddEvent event = (CalEventAddEvent) object;
      switch (event.flag) {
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

  public void addEvent(CalEvent item) {
    mAdapter.add(item);
    // initViews hides the title text for an empty list, so the first added event shows it again.
    if (headerTv.getVisibility() != View.VISIBLE) {
      headerTv.setVisibility(View.VISIBLE);
    }
  }
}
