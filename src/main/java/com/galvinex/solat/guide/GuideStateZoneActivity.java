/*
 * Second setup screen: finds the stored country's states and zones, lets the user pick one of
 * each, saves the pair and then opens MainActivity. setContentView loads local data, starts
 * BasePrayTimeService and subscribes to EventBus. A StateZoneLoadedEvent then feeds onLoaded,
 * which keeps the matching country's states and preselects a state and zone. The selector dialogs
 * rewrite mState, mZoneList and mZone, and picking a state forces a new zone pick.
 */
package com.galvinex.solat.guide;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinex.solat.MainActivity;
import com.galvinex.solat.R;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.setting.zone.BaseStateZoneActivity;
import com.galvinex.solat.setting.zone.Country;
import com.galvinex.solat.setting.zone.State;
import com.galvinex.solat.setting.zone.StateZoneLoadedEvent;
import com.galvinex.solat.setting.zone.StateZoneSelectEvent;
import com.galvinex.solat.setting.zone.Stringable;
import com.galvinex.solat.setting.zone.Zone;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GuideStateZoneActivity extends BaseStateZoneActivity {
    /**
     * Both lists stay null until onLoaded matches the stored country, and the select handlers
     * ignore taps until then.
     */
    private List<State> mStateList = null;
    private List<Zone> mZoneList = null;
    /**
     * These are the current picks. mZone goes back to null whenever a new state is picked, and
     * done() needs both set.
     */
    private State mState = null;
    private Zone mZone = null;

    private String mCountryName;

    Button stateBtn, zoneBtn;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_guide_state_zone);
        stateBtn = (Button)findViewById(R.id.guide_state_btn);
        zoneBtn = (Button)findViewById(R.id.guide_zone_btn);
        hideTitleBar();
        mCountryName = mGeneralStorage.getCountry();

        // Registration comes after the local load and the service start, so a non-sticky
        // StateZoneLoadedEvent posted before then is not delivered here.
        showProgressBar();
        loadFromLocal();
        startService(new Intent(this, BasePrayTimeService.class));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any exception from walking event.stateZoneList.contents.countries or from onLoaded is
     * printed and dropped. The previous lists stay in place, but the progress bar is already
     * hidden.
     */
    @Subscribe
    public void onStateZoneLoadedEvent(StateZoneLoadedEvent event){
        if(event != null){
            hideProgressBar();
            try {
                onLoaded(event.stateZoneList.contents.countries);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void select_state(View view){
        if(mStateList != null){
            showStateSelection();
        }
    }

    public void select_zone(View view){
        if(mZoneList != null){
            showZoneSelection();
        }
    }

    /**
     * Opens the method screen as a new activity, since it finished itself on the way here.
     */
    public void back(View view) {
        startActivity(new Intent(this, GuideMethodActivity.class));
        finish();
    }

    public void done(View view) {
        // Nothing is chosen until the states have loaded and the chosen state has a zone.
        if (mState == null || mZone == null) {
            return;
        }
        mGeneralStorage.setAddressInfo(mState.name, mZone.name);

        // The event is built with no arguments, so the choice itself is only in the storage write
        // above.
        EventBus.getDefault().post(new StateZoneSelectEvent());
        waitingForPrayTimeLoaded();
    }

    private ProgressDialog pDialog;

    /**
     * Pray times are not awaited. The dialog shows for a fixed 1500 ms, then onPrayTimeLoaded runs
     * whether or not loading finished.
     */
    private void waitingForPrayTimeLoaded(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));

        pDialog.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                onPrayTimeLoaded();
            }
        }, 1500);
    }

    /**
     * Dismisses pDialog, so waitingForPrayTimeLoaded must have run first. runOnUiThread lets this
     * be called from any thread.
     */
    public void onPrayTimeLoaded(){
        runOnUiThread(new Runnable() {
            public void run() {
                pDialog.dismiss();
                startActivity(new Intent(GuideStateZoneActivity.this, MainActivity.class));
                finish();
            }
        });
    }


    /**
     * Preselects the first state and its first zone. An empty state list changes nothing. If the
     * first state has no zones, mZone and the zone button keep their old values.
     */
    private void initView(){
        if(mStateList != null && mStateList.size() > 0){
            mState = mStateList.get(0);
            stateBtn.setText(mState.name);

            mZoneList = mState.zones;
            if(mZoneList!= null && mZoneList.size() > 0){
                mZone = mZoneList.get(0);
                zoneBtn.setText(mZone.name);
            }
        }
    }

    /**
     * The dialog has no buttons, so a choice is made only by tapping a list item, whose listener
     * dismisses it.
     */
    private AlertDialog showDialog(View view){
        AlertDialog dialog = new AlertDialog.Builder(GuideStateZoneActivity.this).
                setView(view).create();

        dialog.show();
        return dialog;
    }

    private void showZoneSelection() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select, null);
        TextView title = (TextView)view.findViewById(R.id.dialog_select_title);
        title.setText("Zone");

        ListView listView = (ListView)view.findViewById(R.id.dialog_select_list);
        listView.setAdapter(new SimpleAdapter(mZoneList));

        final AlertDialog dialog = showDialog(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mZone = (Zone)parent.getAdapter().getItem(position);
                zoneBtn.setText(mZone.name);
                dialog.dismiss();
            }
        });
    }

    private void showStateSelection() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select, null);
        TextView title = (TextView)view.findViewById(R.id.dialog_select_title);
        title.setText("State");

        ListView listView = (ListView)view.findViewById(R.id.dialog_select_list);
        listView.setAdapter(new SimpleAdapter(mStateList));

        final AlertDialog dialog = showDialog(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mState = (State)parent.getAdapter().getItem(position);
                stateBtn.setText(mState.name);
                // The new state's zones replace the list, and the zone picker opens at once. No
                // zone is chosen until one is tapped.
                mZoneList = mState.zones;
                mZone = null;
                zoneBtn.setText(R.string.zone);
                // Opens the zone dialog before this one is dismissed. A state with null zones
                // gives an empty list, because getCount returns 0.
                showZoneSelection();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onLoaded(List<Country> countries) {
        // The loop does not stop at a match, so with duplicate names the last one wins. For
        // example, stored "abc" matches "ABC". With no match, the lists stay null and done() does
        // nothing.
        for(Country country: countries){
            if(country.name.toLowerCase().equals(mCountryName.toLowerCase())){
                mStateList = country.states;
                initView();
            }
        }
    }

    /**
     * Shows each item's getString() in a simple_text_black row and reuses convertView when one is
     * recycled. A null list counts as empty, and every row id is 0.
     */
    class SimpleAdapter extends BaseAdapter{
        private List<? extends Stringable> array = null;

        SimpleAdapter(List<? extends Stringable> array){
            this.array = array;
        }

        @Override
        public int getCount() {
            return array == null? 0: array.size();
        }

        @Override
        public Stringable getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(GuideStateZoneActivity.this).inflate(
                        R.layout.simple_text_black,
                        parent, false);
            }

            TextView textView = (TextView)convertView;
            textView.setText(getItem(position).getString());

            return convertView;
        }
    }
}
