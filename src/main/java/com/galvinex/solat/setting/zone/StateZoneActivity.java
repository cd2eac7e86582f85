/*
 * Lists the zones of one country under sticky state headers and stores the tapped state and zone
 * as the user's address. The country is looked up from the method name passed to start(). Data
 * comes through onLoaded, possibly twice, and each call builds a new adapter. The adapter keeps
 * zone names in one flat list next to a per-state count list and maps a flat position to its state
 * by walking those counts.
 */
package com.galvinex.solat.setting.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvinex.solat.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StateZoneActivity extends BaseStateZoneActivity {
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_ZONE = "zone";
    public static final String EXTRA_METHOD = "data";
    StickyListHeadersListView mListView;
    private String mCountryName;

    /**
     * The method name travels under EXTRA_METHOD; initView reads it back.
     */
    public static void start(Activity context, String method) {
        context.startActivity(
                new Intent(context, StateZoneActivity.class)
                        .putExtra(EXTRA_METHOD, method)
                );
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("Zone");
        initView();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_state_zone);
    }

    private void initView() {
        mListView = (StickyListHeadersListView) findViewById(R.id.zone_list);
        String methodName = getIntent().getStringExtra(EXTRA_METHOD);
        // The method name picks which country's zones are shown.
        mCountryName = mGeneralStorage.getCountry(methodName);
        load();
    }

    private void setData(List<Country> list) {
        List<String> data = new ArrayList<String>();
        String[] sections = null;
        List<Integer> sizes = new ArrayList<Integer>();
        for (Country country : list) {
            // A null country name throws here. If no country matches, or it came without states,
            // sections stays null and the list is empty.
            if (country.name.toLowerCase().equals(mCountryName.toLowerCase()) && country.states != null) {
                // One header per state, in the order the states arrive.
                sections = new String[country.states.size()];
                int sectionIndex = 0;
                for (State state : country.states) {
                    // state.zones is null when the server sends a state without zones; such a
                    // state has no rows.
                    if (state.zones != null) {
                        for (Zone zone : state.zones) {
                            data.add(zone.name);
                        }
                    }
                    sections[sectionIndex++] = state.name;
                    // Sizes line up with sections by index; a state with no zones gets 0 so later
                    // indexes stay aligned.
                    sizes.add(state.zones == null ? 0 : state.zones.size());
                }
            }
        }
        StateZoneAdapter adapter = new StateZoneAdapter(this);
        adapter.setData(data, sizes, sections);
        mListView.setAdapter(adapter);
        // Set on every onLoaded call, replacing the previous listener and capturing the new
        // adapter.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String zoneName = adapter.getItem(i);
                String stateName = adapter.getHeaderItem(i);
                // The header for position i is the state the tapped zone belongs to, so state and
                // zone are stored as a pair.
                mGeneralStorage.setCountry(mCountryName, false);
                mGeneralStorage.setAddressInfo(stateName, zoneName);
                // Other screens hear of the change through this event before this screen closes.
                EventBus.getDefault().post(new StateZoneSelectEvent());
                StateZoneActivity.this.finish();
            }
        });
    }

    @Override
    protected void onLoaded(List<Country> list) {
        setData(list);
    }


    class StateZoneAdapter extends BaseAdapter
            implements StickyListHeadersAdapter, SectionIndexer {

        private List<String> mData;
        /**
         * State names, one per section, indexed like sizes.
         */
        private String[] names;
        private Context context;
        /**
         * Zone count per state; the counts add up to the size of mData.
         */
        private List<Integer> sizes;

        public StateZoneAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<String> data, List<Integer> sizes, String[] names) {
            this.mData = data;
            this.sizes = sizes;
            this.names = names;
            notifyDataSetChanged();
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_state_zone_group, viewGroup, false);
            }
            TextView textView = (TextView) view;
            textView.setText(getHeaderItem(i));
            return view;
        }

        public String getHeaderItem(int position) {
            int index = getIndex(position);
            return names[index];
        }

        /**
         * Adds up the counts and returns the first state whose running total passes the position;
         * empty states are skipped, so no row is ever placed under a state with no zones. Example:
         * sizes [2, 0, 3] give totals 2 then 5, so position 1 maps to 0 and position 3 maps to 2.
         * A position past the end falls back to 0.
         */
        private int getIndex(int position) {
            int start = 0;
            for (int j = 0; j < sizes.size(); j++) {
                if (sizes.get(j) != 0) {
                    start += sizes.get(j);
                    if (position < start) {
                        return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public long getHeaderId(int i) {
            // All rows of one state share its index as header id, which tells the list where a new
            // header starts.
            return getIndex(i);
        }

        @Override
        public int getCount() {
            // Zero until setData has run.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public String getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_state_zone_item, viewGroup, false);
            }
            TextView textView = (TextView) view;
            textView.setText(getItem(i));
            return view;
        }

        @Override
        public Object[] getSections() {
            return names;
        }

        @Override
        public int getPositionForSection(int i) {
            // first position of section i is the total size of the sections before it
            int pos = 0;
            // Example: sizes [2, 0, 3] give 0, 2 and 2 for sections 0, 1 and 2; an empty section
            // starts where the next one does.
            for (int j = 0; j < i; j++) {
                pos += sizes.get(j);
            }
            return pos;
        }

        @Override
        public int getSectionForPosition(int i) {
            // Uses the same walk as the headers, so the fast scroller and the headers agree.
            return getIndex(i);
        }
    }
}
