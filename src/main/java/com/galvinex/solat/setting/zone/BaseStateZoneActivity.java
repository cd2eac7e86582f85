/*
 * Loads the country, state and zone tree for subclasses from two sources in turn: the local
 * ActiveAndroid tables first, then a Volley request to the server. Each source that yields
 * countries calls onLoaded, so a subclass can be called twice, first with cached rows and then
 * with fresh ones. A server reply with countries replaces all stored countries, states and zones
 * in one transaction, and its last modified date is kept for the next request.
 */
package com.galvinex.solat.setting.zone;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvinex.solat.common.BaseTitleBarActivity;
import com.galvinex.solat.common.Globals;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GenericRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStateZoneActivity extends BaseTitleBarActivity {
    protected void load() {
        // Local rows hide the progress bar at once; otherwise it stays until the server reply or
        // error.
        showProgressBar();
        loadFromLocal();
        loadFromServer();
    }
    /**
     * Fills each country's states and each state's zones from their child tables, giving
     * subclasses the same nested shape the server sends.
     */
    protected void loadFromLocal() {
        List<Country> list = new Select()
                .from(Country.class)
                .execute();
        // With no stored countries nothing is reported here.
        if (list != null && list.size() != 0) {
            log("load data from local : " + list.size());
            for (Country country : list) {
                country.states = country.getStates();
                if (country.states != null) {
                    for (State state : country.states) {
                        state.zones = state.getZones();
                    }
                }
            }
            hideProgressBar(list);
            onLoaded(list);
        }
    }
    protected void loadFromServer() {
        JSONObject object = new JSONObject();
        try {
            // Sends the date stored from the previous reply, as text.
            object.put("lastModifiedDate", ""+mGeneralStorage.getLastModifiedStateZone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                log(volleyError.getMessage());
                hideProgressBar();
            }
        };
        Response.Listener<StateZoneList> responseListener = new Response.Listener<StateZoneList>() {
            @Override
            public void onResponse(StateZoneList stateZoneList) {
                log("on response");
                // A null body changes nothing; a body without countries still updates the stored
                // date but keeps the old rows.
                if (stateZoneList == null) {
                    hideProgressBar();
                    return;
                }
                mGeneralStorage.setLastModifiedStateZone(stateZoneList.lastModifiedDate);
                if (stateZoneList.contents != null && stateZoneList.contents.countries != null) {
                    // The event is posted before the tables are replaced.
                    EventBus.getDefault().post(new StateZoneLoadedEvent(stateZoneList));
                    // Zones go first, then states, then countries, so children are removed before
                    // their parents.
                    deleteAll();
                    log("start transaction");
                    ActiveAndroid.beginTransaction();
                    // Each parent is saved before its children are linked to it, so the child rows
                    // store a parent that already has an id.
                    for (Country country : stateZoneList.contents.countries) {
                        country.save();
                        if (country.states != null) {
                            for (State state : country.states) {
                                state.country = country;
                                state.save();
                                if (state.zones != null) {
                                    for (Zone zone : state.zones) {
                                        zone.state = state;
                                        zone.save();
                                    }
                                }
                            }
                        }
                    }

                    ActiveAndroid.setTransactionSuccessful();
                    ActiveAndroid.endTransaction();
                    log("end transaction");
                    onLoaded(stateZoneList.contents.countries);
                }
                hideProgressBar();
            }
        };
        GenericRequest<StateZoneList> request = new GenericRequest<StateZoneList>(Globals.BASE_URL + "solat/statezone",
                StateZoneList.class, object.toString(),
                responseListener, errorListener);
        DefaultApplication.getInstance().addToRequestQueue(request);
    }
    private void deleteAll() {
        new Delete().from(Zone.class).execute();
        new Delete().from(State.class).execute();
        new Delete().from(Country.class).execute();
    }

    /**
     * Receives the full country tree from either source and may run twice for one load.
     */
    protected abstract void onLoaded(List<Country> list);
}
