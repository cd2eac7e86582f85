/*
 * Fetches prayer times for a state/zone/country from the backend and publishes them over EventBus.
 * A request starts when the parent service finds a new address, when automatic mode is switched,
 * or when a StateZoneSelectEvent arrives. A successful response replaces every stored
 * PrayTimeEntity row, gathers today's entries, sets reminders and posts a PrayTimeEvent. Each
 * failure path (no location, failed geocoding, null list, network error) ends in cancelAutomatic.
 * Through beenCancelled, that turns automatic mode off and posts one PrayTimeLoadingFailedEvent
 * until onAutomatic clears the flag.
 */
package com.galvinex.solat.common.service;

import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.common.Globals;
import com.galvinex.solat.common.entity.AddressChangeEvent;
import com.galvinex.solat.common.entity.PrayTimeEvent;
import com.galvinex.solat.common.entity.PrayTimeLoadingFailedEvent;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.home.entity.PrayTimeResult;
import com.galvinex.solat.parytime.Reminder;
import com.galvinex.solat.setting.zone.StateZoneSelectEvent;
import com.galvinex.solat.util.ArrayUtil;
import com.galvinex.solat.util.TimeUtil;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GenericRequest;

import java.util.HashMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePrayTimeService extends BaseAddressService {

  public class LocalBinder extends Binder {
    /**
     * Clients that bind receive this instance, because onBind below returns this binder rather
     * than the parent's.
     */
    public BasePrayTimeService getService() {
      // Return this instance so clients can call public methods
      return BasePrayTimeService.this;
    }
  }

  /**
   * Today's entries from the latest response, ordered as PrayTimeEntity compares. Entries that
   * compare equal are kept once.
   */
  protected TreeSet<PrayTimeEntity> mCurrentPrayTime;
  /**
   * Set after a success or a failure event so a pending delayed cancel posts nothing. Only
   * onAutomatic resets it.
   */
  private boolean beenCancelled = false;
  private final IBinder binder = new LocalBinder();

  @Nullable @Override public IBinder onBind(Intent intent) {
    log("bind service");
    return binder;
  }

  @Override public void onCreate() {
    super.onCreate();
    // Registration is needed for the @Subscribe handler below. onDestroy removes it.
    EventBus.getDefault().register(this);
    log( "onCreate");
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    log( "onDestroy");
  }

  /**
   * Called directly, not through EventBus. Turning automatic off re-requests with the names
   * already in storage.
   */
  public void onAutomaticSetEvent(boolean isAutomatic) {
    if (isAutomatic) {
      onAutomatic();
    } else {
      try {
        log( "request on auto");
        requestPrayTime(mGeneralStorage.getLastKnownState(), mGeneralStorage.getLastKnownZone(),mGeneralStorage
            .getCountry());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Clears the cancel guard, then uses stored state and zone if both are non-empty. Otherwise it
   * geocodes the stored location. With no location at all, the failure is posted 6 s later.
   */
  public void onAutomatic() {
    beenCancelled = false;
    if (!mGeneralStorage.getLastKnownState().isEmpty() && !mGeneralStorage.getLastKnownZone()
        .isEmpty()) {
      try {
        log("request on auto 2");
        requestPrayTime(mGeneralStorage.getLastKnownState(), mGeneralStorage.getLastKnownZone(),
            mGeneralStorage.getCountry());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      log("try location");
      Location location = mGeneralStorage.getLastKnownLocation();
      if (location != null) {
        lookForAddress(location);
      } else {
        cancelAutomaticIfNotLoaded();
      }
    }
  }

  private void cancelAutomaticIfNotLoaded() {
    // The handler runs 6000 ms later even if something succeeded in between. beenCancelled is true
    // by then, so nothing is posted.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        cancelAutomatic();
      }
    }, 6000);
  }

  private void cancelAutomatic() {
    if (!beenCancelled) {
      log( "post failed event");
      beenCancelled = true;
      // Automatic mode is switched off in storage before listeners hear of the failure.
      mGeneralStorage.setAutomatic(false);
      EventBus.getDefault().post(new PrayTimeLoadingFailedEvent());
    }
  }

  /**
   * The AddressChangeEvent is posted before the request. The caller stores the same names right
   * after.
   */
  @Override protected void onAddressLoaded(SimpleAddress address, Location location) {
    EventBus.getDefault().post(new AddressChangeEvent(address, location));
    try {
      String state = address.getState();
      String zone = address.getZone();
      String country=address.getCountry();
      // Stored here before the request, and again by the caller after this returns.
      mGeneralStorage.setAddressInfo(state, zone);
      log("request on address loaded");
      requestPrayTime(state, zone,country);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override protected void onLocationFailed() {
    // Any geocoding failure ends automatic mode through the once-only guard.
    cancelAutomatic();
  }

  @Subscribe
  public void onStateZoneSelected(StateZoneSelectEvent event) {
    log("onStateZoneSelected");
    try {
      log( "request on state zone selected");
      // Reads state and zone back from storage, so whoever posts the event must have saved the
      // selection first.
      requestPrayTime(mGeneralStorage.getLastKnownState(), mGeneralStorage.getLastKnownZone(),mGeneralStorage
          .getCountry());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  protected void requestPrayTime(String state, String zone,String country) throws JSONException {
    log("request pray time");
    HashMap<String, String> log = new HashMap<>();
    // The analytics "by" field records whether automatic mode was on when the request was made.
    log.put("by", mGeneralStorage.getAutomatic() ? "location" : "selection");
    log.put("state", state);
    log.put("zone", zone);
    log.put("country",country);
    AnalysticsHelper.report(this, "FetchPrayTime", log);
    // Body shape: {"date": today, "period": 1, "country": country, "locName": {"state": state,
    // "zone": zone}}.
    JSONObject jsonObject = new JSONObject();
    String date = TimeUtil.getSimpleDate();
    jsonObject.put("date",date);
    jsonObject.put("period",1);
    jsonObject.put("country",country);
    JSONObject locName=new JSONObject();
    locName.put("state",state);
    locName.put("zone",zone);
    jsonObject.put("locName",locName);

    Response.Listener<PrayTimeResult> mFetchPrayTimeCallback =
        new Response.Listener<PrayTimeResult>() {

          private final String[] SPECIAL_TIME = new String[] { "zohor", "asar", "maghrib", "isyak" };

          @Override public void onResponse(PrayTimeResult result) {
            log( "get pray time");
            String currentDate = TimeUtil.getCurrentDate();
            // A fresh set on every response, so a null list leaves an empty set behind.
            mCurrentPrayTime = new TreeSet<PrayTimeEntity>();
            if (result.solatTimesList == null) {
              cancelAutomatic();
            } else {
              //del old data
              new Delete().from(PrayTimeEntity.class).execute();
              //save new data and set reminder
              for (HashMap<String, String> rows : result.solatTimesList) {
                String date = rows.get("solatDate");
                for (String key : rows.keySet()) {
                  if (!key.equals("solatDate")) {
                    String value = rows.get(key);
                    if (value != null) {
                      PrayTimeEntity entity = new PrayTimeEntity(date, key, value);
                      entity.save();
                      //current date pray time
                      if (date.equals(currentDate)) {
                        mCurrentPrayTime.add(entity);
                      }
                    }
                  }
                }
              }
              // Reminders are built from today's entries before the event goes out. Setting
              // beenCancelled keeps a pending 6 s cancel from posting a failure after this
              // success.
              Reminder.checkAndSetReminder(BasePrayTimeService.this,mCurrentPrayTime);
              beenCancelled = true;
              log( "post event");
              EventBus.getDefault().post(new PrayTimeEvent(mCurrentPrayTime));
              log( result.solatTimesList.toString());
            }
          }
          /**
           * converts values of the special times given as 12-hour time (like 12:00pm)
           * to 24-hour format
           */
          private void checkTimeFormat(PrayTimeEntity entity) {
            if (ArrayUtil.contains(SPECIAL_TIME, entity.key)) {
              if (TimeUtil.isLarge("12:00", entity.value)) {
                entity.value = TimeUtil.to24fromAM(entity.value);
              }
            }
          }
        };

    // Added to the app's shared Volley queue, which delivers both callbacks on the main thread. An
    // error ends in the same cancelAutomatic path as a null list.
    GenericRequest<PrayTimeResult> request = new GenericRequest<PrayTimeResult>( Globals.BASE_URL + "solat/info",
        PrayTimeResult.class, jsonObject.toString(),mFetchPrayTimeCallback, new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            cancelAutomatic();
          }
        });
    DefaultApplication.getInstance().addToRequestQueue(request);
  }
}
