/*
 * Runs a foreground service that plays the azan when the current time matches a stored prayer
 * time. A play can come from a PullThread that polls the database about once a minute, or from a
 * start intent carrying a PrayTimeEntity in EXTRA_DATA. Both paths go through tryPlaySound, which
 * drops a second play within a minute. playSound then creates the player, posts a notification and
 * opens PraySoundActivity, and triggerPlayingSound sets the volume from the per-prayer sound flag
 * in PraySoundStorage. Clients bind through LocalBinder, and mute can also arrive as a broadcast;
 * mPlayer, mCurrentPlayingTime, isMute and lastPlayTime are shared by the main thread and the
 * pulling thread.
 */
package com.galvinex.solat.parytime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.activeandroid.query.Select;
import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.appwidget.AzanWidgetProvider;
import com.galvinex.solat.common.service.BaseService;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.splash.SplashActivity;
import com.galvinex.solat.util.TimeUtil;

import java.util.List;

public class PraySoundService extends BaseService {
    private PraySoundStorage mPraySound;
    private PullThread mPullingThread;
    /**
     * Loop condition of PullThread; stopPulling clears it before interrupting, so the loop ends on
     * its next check.
     */
    private boolean isPulling = false;

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_PRAY_SOUND = "pray_sound";
    private MediaPlayer mPlayer;
    /**
     * The last entity passed to playSound; it stays set after playback ends.
     */
    private PrayTimeEntity mCurrentPlayingTime = null;
    /**
     * True while the volume is forced to zero, which makes isSoundPlaying report false.
     */
    private boolean isMute = false;

    /**
     * Wall-clock time of the last accepted play; it starts at 0, so the first play always passes
     * the one-minute check.
     */
    private long lastPlayTime;


    private final IBinder binder = new LocalBinder();

    private static final String ACTION_NOTIFICATION_REMOVE = "com.galvinex.soloat.noti.remove";
    private static final String ACTION_MUTE = "com.galvinex.soloat.mute";

    public static int FOREGROUND_ID = 103;
    /**
     * Handles the two broadcasts from playNotification: the Mute action silences the player, and
     * removing the notification ends the analytics session started when it was shown.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log("receive broadcast: " + action);
            // The filter registers only these two actions, so every delivered broadcast takes one
            // of these branches.
            if (action.equals(ACTION_MUTE)) {
                mute();
            } else if (action.equals(ACTION_NOTIFICATION_REMOVE)) {
                AnalysticsHelper.onPause(getBaseContext());
            }
        }
    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        log("bind service");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AnalysticsHelper.report(this, "Service", "onCreate");
        mPraySound = new PraySoundStorage(this);
        startPulling();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MUTE);
        filter.addAction(ACTION_NOTIFICATION_REMOVE);
        registerReceiver(mReceiver, filter);
        log("onCreate");
    }

    private void stopPulling() {
        log("stop pulling");
        isPulling = false;
        if (mPullingThread != null) {
            mPullingThread.interrupt();
        }
    }

    private void startPulling() {
        isPulling = true;
        if (mPullingThread == null) {
            mPullingThread = new PullThread();
        }
        // The flag is set before start so the loop's first check sees true.
        mPullingThread.start();
    }

    private void tryPlaySound(PrayTimeEntity time) {
        log("tryPlayPrayer: " + time.key);
        // A play is accepted only if more than 60 000 ms have passed since the last one; for
        // example, with the last play at t=0, a call at t=60 000 is dropped and one at t=60 001
        // plays. This keeps the pull thread and a reminder intent from playing the same time
        // twice.
        if (System.currentTimeMillis() - lastPlayTime > 1000 * 60) {
            lastPlayTime = System.currentTimeMillis();
            playSound(time);
            triggerPlayingSound(time);
        }
    }

    private void tryPlayPrayer(Intent intent) {
        // An intent without a PrayTimeEntity in EXTRA_DATA only keeps the service running.
        if (intent != null) {
            PrayTimeEntity data = (PrayTimeEntity) intent.getSerializableExtra(EXTRA_DATA);
            if (data != null) {
                tryPlaySound(data);
                log("play by reminder");
            } else {
                log("just start service");
            }
        } else {
            log("intent is null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalysticsHelper.report(this, "Service", "onDestroy");
        stopPulling();
        unregisterReceiver(mReceiver);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        log("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        // A null intent reports "start"; an intent without an action reports null.
        String action = "start";
        if (intent != null) {
            action = intent.getAction();
        }
        AnalysticsHelper.report(this, "ServiceStart", action);
        // Enters the foreground with an empty Notification on every start command, before any
        // play.
        startForeground(FOREGROUND_ID, new Notification());
        startService(new Intent(this, KeepAliveService.class));
        tryPlayPrayer(intent);
        // START_STICKY asks the system to recreate the service after it is killed and deliver a
        // null intent.
        return Service.START_STICKY;
    }

    private void playNotification(final PrayTimeEntity entity) {
        // Begins an analytics session that the delete broadcast ends through onPause.
        AnalysticsHelper.onResume(getBaseContext());
        AnalysticsHelper.report(this, "AzanPlayed", "notification", "displayed");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(PraySoundService.this);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle("Muslim GO");
        builder.setContentText(entity.key + " - " + entity.value);

        Intent removeIntent = new Intent(ACTION_NOTIFICATION_REMOVE);
        // Swiping the notification away broadcasts ACTION_NOTIFICATION_REMOVE to mReceiver.
        PendingIntent p1 = PendingIntent.getBroadcast(PraySoundService.this, 0, removeIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setDeleteIntent(p1);
        builder.setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH);
        Intent intent = new Intent(ACTION_MUTE);
        // The Mute action appears only when sound is on for this prayer key, which is the default.
        if (mPraySound.get(entity.key)) {
            PendingIntent p = PendingIntent.getBroadcast(PraySoundService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            builder.addAction(0, getString(R.string.mute), p);
        }
        Intent upIntent = new Intent(PraySoundService.this, SplashActivity.class);
        upIntent.putExtra(EXTRA_PRAY_SOUND, true);
        PendingIntent pi = PendingIntent.getActivity(PraySoundService.this,
                0, upIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pi);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 means a newer azan notification replaces the previous one.
        manager.notify(1, builder.build());
        Intent it = new Intent(PraySoundService.this, PraySoundActivity.class);
        // The activity is started from a service context, which requires FLAG_ACTIVITY_NEW_TASK.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    private class PullThread extends Thread {
        @Override
        public void run() {
            // Each pass reads today's prayer times ordered by cValue, plays any whose value equals
            // the current time string, and then sleeps one minute.
            while (isPulling) {
                List<PrayTimeEntity> items = new Select()
                        .from(PrayTimeEntity.class).where("cDate = ?", TimeUtil.getCurrentDate())
                        .orderBy("cValue ASC").execute();
                // A null query result ends the thread for good.
                if (items == null) {
                    break;
                }
                String currentTime = TimeUtil.getCurrentTime();
                for (PrayTimeEntity item : items) {
                    log("pulling :" + item.key + ", " + item.value + ": " + currentTime);
                    if (currentTime.equals(item.value)) {
                        AnalysticsHelper.report(PraySoundService.this, "AzanPlayed", "method", "onPulling");
                        tryPlaySound(item);
                        // After a match, the reminder setup is rechecked against today's full
                        // list.
                        Reminder.checkAndSetReminder(PraySoundService.this, items);
                    }
                }
                try {
                    sleep(1000 * 60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public PrayTimeEntity getCurrentPlaying() {
        return mCurrentPlayingTime;
    }

    public boolean isSoundPlaying() {
        // False when there is no player, when playback has finished, or when the player is muted.
        return mPlayer != null && mPlayer.isPlaying() && !isMute;
    }

    public void initSound() {

    }

    /**
     * Creates a new player on every call, releasing the previous one. If create() returns null,
     * the notification is still shown and the entity is still recorded as current.
     */
    public void playSound(final PrayTimeEntity entity) {
        log("play sound:" + entity.value);
        if (mPlayer != null) {
            mPlayer.release();
        }
        // The key "subuh" gets its own recording; every other key uses the shared azan sound.
        mPlayer = MediaPlayer.create(this, entity.key.equals("subuh") ? R.raw.azan_subuh : R.raw.azan);
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
        playNotification(entity);
        mCurrentPlayingTime = entity;
    }

    public void mute() {
        // Only a running player can be muted; triggerPlayingSound resets isMute when sound is on
        // for the current prayer.
        if (mPlayer != null && mPlayer.isPlaying()) {
            isMute = true;
            mPlayer.setVolume(0, 0);
        }
    }

    public class LocalBinder extends Binder {
        public PraySoundService getService() {
            // Return this instance of PraySoundService so clients can call public methods
            return PraySoundService.this;
        }
    }

    /**
     * Applies the stored sound flag only when prayTime matches the current entity by time value,
     * but refreshes the widget whenever a player exists. It is called after each play and when
     * PrayTimeAdapter changes a flag, so changing another prayer's flag leaves the volume as it
     * is.
     */
    public void triggerPlayingSound(PrayTimeEntity prayTime) {
        if (mPlayer != null) {
            AzanWidgetProvider.notifyAppWidget(this);
            log("current playing:" + (mCurrentPlayingTime == null ? "null" : mCurrentPlayingTime.value));
            log("trigger playing:" + prayTime.value);
            boolean isSoundOn = mPraySound.get(prayTime.key);
            log("is sound on: " + isSoundOn);
            if (prayTime.value.equals(mCurrentPlayingTime.value)) {
                if (isSoundOn) {
                    isMute = false;
                    mPlayer.setVolume(1, 1);
                    AnalysticsHelper.report(this, "AzanPlayed", prayTime.key);
                } else {
                    isMute = true;
                    mPlayer.setVolume(0, 0);
                }
            }
        }
    }
}
