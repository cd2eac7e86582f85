/*
 * Service base whose onBind returns null, plus a debug logger tagged with the runtime subclass
 * name.
 */
package com.galvinex.solat.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class BaseService extends Service {
  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  protected void log(String msg) {
    Log.d(getClass().getName(), msg);
  }
}
