package com.galvinex.solat.common.service;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.galvinex.solat.common.entity.LocationChangeEvent;
import com.galvinex.solat.storage.GeneralStorage;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens to the network and GPS providers once location permission is granted. Each fix goes to
 * onChangeLocation, is stored as the last known location and is posted as LocationChangeEvent.
 */
public abstract class BaseLocationService extends BaseService implements LocationListener {
  private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
  private static final long MIN_TIME = 60 * 1000;
  private static final float MIN_DISTANCE = 100;

  /**
   * Runs after onCreate has finished, so subclasses are set up before the first fix arrives.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    startLocationUpdates();
    return super.onStartCommand(intent, flags, startId);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
  }

  /**
   * Does nothing without the permission; called again once it is granted. The newest last known
   * fix is handed on at once.
   */
  public void startLocationUpdates() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
    Location last = null;
    for (String provider : PROVIDERS) {
      if (manager.getAllProviders().contains(provider)) {
        manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
        Location location = manager.getLastKnownLocation(provider);
        if (location != null && (last == null || location.getTime() > last.getTime())) {
          last = location;
        }
      }
    }
    if (last != null) {
      onLocationChanged(last);
    }
  }

  /**
   * onChangeLocation runs before the fix is stored, so it can compare with the previous one.
   */
  @Override public void onLocationChanged(Location location) {
    log("location: " + location.getLatitude() + ", " + location.getLongitude());
    onChangeLocation(location);
    new GeneralStorage(this).setLastKnownLocation(location);
    EventBus.getDefault().post(new LocationChangeEvent(location));
  }

  public abstract void onChangeLocation(Location location);

  @Override public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override public void onProviderEnabled(String provider) {
  }

  @Override public void onProviderDisabled(String provider) {
  }
}
