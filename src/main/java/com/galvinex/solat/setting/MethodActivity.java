/*
 * Shows a fixed list of three method names. Tapping one starts the inherited state and zone load,
 * opens the zone screen with that name and closes this screen.
 */
package com.galvinex.solat.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.setting.zone.BaseStateZoneActivity;
import com.galvinex.solat.setting.zone.Country;
import com.galvinex.solat.setting.zone.State;
import com.galvinex.solat.setting.zone.StateZoneActivity;

import java.util.List;

public class MethodActivity extends BaseStateZoneActivity {

    private static final int REQUEST_ZONE = 2;
    ListView methodList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_method);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("Method");
        // initView needs the list view, so it is looked up before initView runs.
        methodList = (ListView) findViewById(R.id.method_list);
        initView();
    }

    private void initView() {
        methodList.setAdapter(new MethodAdapter(this));
        methodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Starts the base class's local read and server request; the zone screen opens
                // straight away and runs its own load, so nothing here waits for the result.
                load();
                // The adapter item is the method name string itself; position 1 gives "MUIS".
                final String name = (String) methodList.getAdapter().getItem(i);
                StateZoneActivity.start(MethodActivity.this, name);
                // Closing here means going back from the zone screen skips this list.
                finish();
            }
        });
    }

    @Override
    protected void onLoaded(List<Country> countries) {
        String defaultCountryName = mGeneralStorage.getCountry().toLowerCase();
        State defaultState = null;
        for (Country country : countries) {
            if (country.name.toLowerCase().equals(defaultCountryName)) {
                defaultState = country.states.get(0);
            }
        }
    }


    class MethodAdapter extends BaseAdapter {
        /**
         * Array order fixes list positions 0 to 2, which the click handler maps back to a name.
         */
        private String[] NAMES ={
                "JAKIM",
                "MUIS",
                "SIHAT",
        };
        private Context context;

        public MethodAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return NAMES.length;
        }

        @Override
        public String getItem(int i) {
            return NAMES[i];
        }

        @Override
        public long getItemId(int i) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled row is reused when given; the item layout's root must be a TextView
                // for the cast below.
                view = LayoutInflater.from(context).inflate(R.layout.layout_state_zone_item, viewGroup, false);
            }
            TextView textView = (TextView) view;
            textView.setText(getItem(i));
            return view;
        }
    }
}
