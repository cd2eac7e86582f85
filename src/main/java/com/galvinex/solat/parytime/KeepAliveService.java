package com.galvinex.solat.parytime;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.galvinex.solat.common.service.BaseService;

/**
 * Started by PraySoundService right after it goes foreground with an empty notification under
 * FOREGROUND_ID. Going foreground under the same id and leaving again removes that notification,
 * while PraySoundService stays a foreground service, so it is kept alive without showing one.
 */
public class KeepAliveService extends BaseService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(PraySoundService.FOREGROUND_ID, new Notification());
        stopForeground(true);
        stopSelf();
        return Service.START_NOT_STICKY;
    }
}
