/*
 * Turns a device location into a country/state/zone address by reverse geocoding, normalizes the
 * names, and reports the result to subclasses through onAddressLoaded or onLocationFailed.
 * onCreate geocodes the stored last location when storage says no address has been located yet.
 * onChangeLocation geocodes again only in automatic mode, and only when there is no stored
 * location or the new one is more than 5000 away; reset() ignores further updates for 10 s.
 * GeneralStorage holds the shared state: the located flag, last location, state, zone and country.
 */
package com.galvinex.solat.common.service;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvinex.solat.common.entity.geocode.AddressComponent;
import com.galvinex.solat.common.entity.geocode.Result;
import com.galvinex.solat.common.entity.geocode.Results;
import com.galvinex.solat.internet.RequestProvider;
import com.galvinex.solat.storage.GeneralStorage;

import common.LocationUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public abstract class BaseAddressService extends BaseLocationService {

  public class LocalBinder extends Binder {
    /**
     * Package-private accessor. BasePrayTimeService defines its own binder and returns that one
     * from onBind instead.
     */
    BaseAddressService getService() {
      return BaseAddressService.this;
    }
  }

  protected GeneralStorage mGeneralStorage;
  private final IBinder binder = new LocalBinder();
  /**
   * Debounce flag. While it is true, onChangeLocation ignores updates; reset() sets it and clears
   * it 10 s later.
   */
  private boolean addressLoaded = false;

  @Nullable @Override public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override public void onCreate() {
    super.onCreate();
    // Storage must exist before the preload, because lookForAddress writes the located flag
    // through it.
    mGeneralStorage = new GeneralStorage(this);
    //preload the address from the last known location
    if (!mGeneralStorage.isAddressLocated()) {
      Location lastLocation = mGeneralStorage.getLastKnownLocation();
      if (lastLocation != null) {
        lookForAddress(lastLocation);
      }
    }
  }

  protected void lookForAddress(final Location location) {
    log("looking for address");
    // Cleared before each request. Only normalizeAndSaveAddress sets it back to true.
    mGeneralStorage.setAddressLocated(false);
    new RequestProvider().getAddressByLocation(location.getLatitude(), location.getLongitude(),
        new Response.Listener<Results>() {
          @Override public void onResponse(Results response) {
            String state = null;
            String zone = null;
            String country = null;
            if (response != null && response.results != null && response.results.length > 0) {
              // The labeled block lets a success skip the onLocationFailed call below. If the
              // loops finish without all three names, failure is reported instead.
              loop:
              {
                // The three names build up across components and results, so a state taken from
                // one result can pair with a zone from another. The first value of each type wins.
                for (Result result : response.results) {
                  AddressComponent[] components = result.address_components;
                  for (AddressComponent component : components) {
                    for (String type : component.types) {
                      if (state == null && type.equals("administrative_area_level_1")) {
                        state = component.long_name;
                      }
                      if (zone == null && type.equals("locality")) {
                        zone = component.long_name;
                      }
                      if (country == null && type.equals("country")) {
                        country = component.long_name;
                      }
                    }
                    //break
                    if (state != null && zone != null && country != null) {
                      normalizeAndSaveAddress(new SimpleAddress(country, state, zone), location);
                      break loop;
                    }
                  }
                }
                //just invoke as the location is failed
                onLocationFailed();
              }
            } else {
              onLocationFailed();
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // Any Volley error, such as a timeout, is treated the same as an empty geocoding
            // result.
            onLocationFailed();
          }
        });
  }

  /**
   * Indonesian names lose "Kepulauan "/" Islands" and "Kabupaten "/" Regency", and "Bandung City"
   * becomes "Kota Bandung". Singapore maps to Singapore/Singapore. The Jakarta check runs last, so
   * it overrides both.
   */
  private void normalizeAndSaveAddress(SimpleAddress address, final Location location) {
    // Marked located before normalizing, even when the names turn out unchanged. This keeps
    // onCreate from geocoding again on the next start.
    mGeneralStorage.setAddressLocated(true);
    String country = address.getCountry();
    String state = address.getState();
    String zone = address.getZone();
    // Examples: state "Riau Islands" becomes "Riau", zone "Kabupaten Bogor" becomes "Bogor", and
    // "Batam City" becomes "Kota Batam".
    if (country.toLowerCase().contains("indonesia")) {
      state = state.replace("Kepulauan ", "").replace(" Islands", "");
      zone = zone.replace(" Regency", "").replace("Kabupaten ", "");
      if (zone.contains("City")) {
        zone = zone.replace(" City", "");
        zone = "Kota " + zone;
      }
    }
    if (country.toLowerCase().contains("singapore")) {
      state = "Singapore";
      zone = "Singapore";
    }
    if (state != null) {
      if (state.contains("Jakarta")) {
        state = "DKI Jakarta";
        zone = "Kota Jakarta";
      }
    }
    log("address:" + state + ", " + zone);
    log("address before:" + mGeneralStorage.getLastKnownState() + ", " + mGeneralStorage
        .getLastKnownZone());
    // Only a change of state or zone reaches the subclass and is stored. A different country with
    // the same state and zone is neither stored nor reported.
    if (!mGeneralStorage.getLastKnownState().equals(state) || !mGeneralStorage.getLastKnownZone()
        .equals(zone)) {
      // The callback receives the normalized names. It runs before storage is updated, and
      // setAddressInfo below then stores the same names again.
      onAddressLoaded(new SimpleAddress(country, state, zone), location);
      mGeneralStorage.setCountry(country, true);
      mGeneralStorage.setAddressInfo(state, zone);
    }
  }

  /**
   * Called only when the normalized state or zone differs from the stored one.
   */
  protected abstract void onAddressLoaded(SimpleAddress address, Location location);

  /**
   * Called when geocoding fails or returns no complete address.
   */
  protected abstract void onLocationFailed();

  @Override public void onChangeLocation(Location location) {
    log("onChangeLocation:" + addressLoaded);
    if (!addressLoaded) {
      boolean auto = mGeneralStorage.getAutomatic();
      if (auto) {
        // The 10 s window starts on every automatic update, even when no lookup follows.
        reset();
        //look for the address when there is no last location or it moved more than 5000 meters
        Location lastLocation = mGeneralStorage.getLastKnownLocation();
        // The stored last location is only read here, never updated, so every later fix is
        // measured against that stored point.
        if (lastLocation != null) {
          double meter = LocationUtils.distance(location.getLatitude(), location.getLongitude(),
              lastLocation.getLatitude(), lastLocation.getLongitude());
          log("distance: " + meter);
          if (meter > 5000) {
            lookForAddress(location);
          }
        } else {
          lookForAddress(location);
        }
      }
    }
  }

  /**
   * On a background thread, because Geocoder.getFromLocation blocks, it geocodes one fixed
   * coordinate first in the default locale and then in US English. It logs both admin and
   * sub-admin areas as "lat,lng: default->US". An IOException just leaves that half of the line
   * empty.
   */
  private void test() {
    new Thread() {
      @Override public void run() {
        com.galvinex.solat.directory.entity.google.Location[] testLocation =
            new com.galvinex.solat.directory.entity.google.Location[] {
                new com.galvinex.solat.directory.entity.google.Location(-3.79749235, 102.22582588),
            };

        for (com.galvinex.solat.directory.entity.google.Location location : testLocation) {
          String log = location.getLat() + "," + location.getLng() + ": ";
          Locale locale = Locale.getDefault();
          Geocoder gcd = new Geocoder(getBaseContext(), locale);
          List<Address> addresses;
          try {
            addresses = gcd.getFromLocation(location.getLat(),
                location.getLng(), 1);
            if (addresses.size() > 0) {
              Address address = addresses.get(0);
              log += address.getAdminArea() + ", " + address.getSubAdminArea();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
          log += "->";
          locale = Locale.US;
          gcd = new Geocoder(getBaseContext(), locale);
          try {
            addresses = gcd.getFromLocation(location.getLat(),
                location.getLng(), 1);
            if (addresses.size() > 0) {
              Address address = addresses.get(0);
              log += address.getAdminArea() + ", " + address.getSubAdminArea();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
          log(log);
        }
      }
    }.start();
  }

  /**
   * The Handler binds to the calling thread's looper. The flag goes back to false 10000 ms later,
   * whatever happened meanwhile.
   */
  private void reset() {
    addressLoaded = true;
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        addressLoaded = false;
      }
    }, 10000);
  }
}
