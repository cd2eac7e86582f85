/*
 * Shows the day's prayer times in a list under a "state, zone" header and connects the list to
 * PraySoundService so the adapter can work with azan playback. The header starts from the last
 * stored state and zone and is rewritten when an AddressChangeEvent arrives, while the times reach
 * the adapter through onTimeLoaded. The service binding is made in onViewCreated and released in
 * onDestroyView, so the two must stay paired with the view's lifetime. Menu actions reach the
 * fragment through Refreshable and Mutable.
 */
package com.galvinex.solat.parytime;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinex.solat.R;
import com.galvinex.solat.common.entity.AddressChangeEvent;
import com.galvinex.solat.common.fragment.BasePrayTimeFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.common.service.SimpleAddress;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.menus.Mutable;
import com.galvinex.solat.menus.Refreshable;

import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;

public class PrayTimeFragment extends BasePrayTimeFragment implements Refreshable, Mutable {

    private ListView listView;
    private TextView locationTv;
    private PrayTimeAdapter prayTimeAdapter;
    /**
     * Kept so onDestroyView can unbind the same connection object that onViewCreated bound.
     */
    private ServiceConnection mPraySoundConnection;


    public PrayTimeFragment() {
    }

    public static PrayTimeFragment getInstance() {
        return new PrayTimeFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be a SecondaryActivity. Bind flags 0 leave out
        // BIND_AUTO_CREATE, so this call does not create the service; onServiceConnected fires
        // only while the service exists, for example after Reminder has started it.
        SecondaryActivity activity = (SecondaryActivity) getActivity();
        activity.bindService(
                new Intent(activity, PraySoundService.class),
                mPraySoundConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        // The binder is cast to PraySoundService.LocalBinder, so the service must
                        // return that binder type from onBind.
                        PraySoundService service = ((PraySoundService.LocalBinder) iBinder).getService();
                        prayTimeAdapter.setService(service);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {

                    }
                },
                0
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unbindService(mPraySoundConnection);
    }

    @Override
    protected void initViews(View parent) {
        locationTv = (TextView) parent.findViewById(R.id.fragment_header_location);
        locationTv.setText(mGeneralStorage.getLastKnownState() + ", " + mGeneralStorage.getLastKnownZone());

        listView = (ListView) parent.findViewById(R.id.pray_time_list);
        prayTimeAdapter = new PrayTimeAdapter(getActivity());
        listView.setAdapter(prayTimeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                prayTimeAdapter.select(i);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_pray_time;
    }


    @Override
    protected void onTimeLoaded(TreeSet<PrayTimeEntity> list) {
        // The times arrive as a TreeSet, so the adapter receives them in that set's sorted order.
        prayTimeAdapter.setData(list);
    }

    @Subscribe
    public void onAddressLoaded(AddressChangeEvent event) {
        SimpleAddress address = event.address;
        // Uses the same "state, zone" format as the first header text set in initViews.
        locationTv.setText(address.getState() + ", " + address.getZone());
    }

    @Override
    public void muteAll() {
        prayTimeAdapter.muteAll();
    }


    @Override
    public void refresh() {
        // Refresh only shows a short toast; no data is reloaded here.
        Toast.makeText(getContext(), "Refreshing", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getMenuId() {
        return R.menu.base_menu;
    }
}
