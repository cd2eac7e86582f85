/*
 * Runs the azan alarm chain. Each alarm broadcast reads today's prayer times from the database,
 * starts PraySoundService for any time that began up to two minutes earlier, and schedules the
 * next alarm. Alarms are scheduled through addReminder, which reuses one PendingIntent and records
 * the alarm time in PraySoundStorage. checkAndSetReminder starts the chain when storage reports
 * that no reminder is set.
 */
package com.galvinex.solat.parytime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.activeandroid.query.Select;
import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Reminder extends BroadcastReceiver {


    static final String TAG = "Reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Today's rows sorted by cValue; with none, nothing plays and no new alarm is scheduled
        // from here.
        List<PrayTimeEntity> prayTimeList = new Select().from(PrayTimeEntity.class)
                .where("cDate = ?", TimeUtil.getCurrentDate()).orderBy("cValue ASC").execute();
        //check prayer time:
        if (prayTimeList == null
                || prayTimeList.size() == 0) {
            return;
        }
        String current = TimeUtil.getCurrentTime();
        int next = 0;
        int i = 0;
        Log.d(TAG, "current: " + current);
        Log.d(TAG, "next: " + next);
        AnalysticsHelper.report(context, "AzanPlayed", "method", "onReceived");

        for (PrayTimeEntity time : prayTimeList) {
            // Minutes since this prayer time. For example, current 12:32 and time 12:30 give 2,
            // which still plays, while 12:33 gives 3 and is skipped, so an alarm that fires a
            // little late still sounds.
            int minsSince = TimeUtil.getMinsInTheDay(current) - TimeUtil.getMinsInTheDay(time.value);
            if (minsSince >= 0 && minsSince <= 2) {
                AnalysticsHelper.report(context, "AzanPlayed", "method", "AzanPlayed");
                AnalysticsHelper.report(context, "AzanPlayed", "gap", "" + minsSince);
                Log.d(TAG, "play prayer:" + time.key + ", " + time.value);
                Intent it = new Intent(context, PraySoundService.class);
                it.putExtra(PraySoundService.EXTRA_DATA, time);
                context.startService(it);
            }
            // next ends one past the last time at or before now. With times 05:50, 13:10 and 16:30
            // and now 14:00, it becomes 2, which points at 16:30.
            if (current.equals(time.value) || TimeUtil.isLarge(current, time.value)) {
                next = i + 1;
            }
            i++;
        }
        // The modulo is 0 when next equals the list size, meaning every time today has passed, and
        // also when next stayed 0; both cases schedule tomorrow's first time.
        if ((next) % prayTimeList.size() == 0) {
            Log.d(TAG, "add reminder tomorrow: ");
            addReminder(context, getFirstTmr(), true);
        } else {
            Log.d(TAG, "add reminder for today: ");
            addReminder(context, prayTimeList.get(next), false);
        }
    }

    private PrayTimeEntity getFirstTmr() {
        // Falls back to today's earliest row when tomorrow has none stored, and the caller still
        // passes tmr as true.
        PrayTimeEntity first = new Select().from(PrayTimeEntity.class)
                .where("cDate = ?", TimeUtil.getTmr()).orderBy("cValue ASC").limit(1).executeSingle();
        if (first != null) {
            return first;
        }
        return new Select().from(PrayTimeEntity.class)
                .where("cDate = ?", TimeUtil.getCurrentDate()).orderBy("cValue ASC").limit(1).executeSingle();
    }

    public static void addReminder(Context context, PrayTimeEntity prayTime, boolean tmr) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, Reminder.class);
        // The fixed request code 11 and the same intent give the same PendingIntent each time, so
        // AlarmManager.set replaces any pending alarm instead of adding another one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 11, i, PendingIntent.FLAG_UPDATE_CURRENT);
        long time = TimeUtil.getTime(prayTime.value, tmr);
        Log.d(TAG, "add reminder at " + prayTime.value + ": " + time);
        Log.d(TAG, "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
        PraySoundStorage storage = new PraySoundStorage(context);
        storage.setReminder(time);
    }


    public static void checkAndSetReminder(Context context, Collection<PrayTimeEntity> prayTimes) {
        PraySoundStorage storage = new PraySoundStorage(context);
        if (!storage.isReminderSet()) {
            int i = 0;
            boolean set = false;
            PrayTimeEntity firstTmr = null;
            for (PrayTimeEntity time : prayTimes) {
                if (i == 0) {
                    firstTmr = time;
                }
                // Picks the first time in the collection's iteration order that is later than now;
                // the first element is kept as tomorrow's fallback when no time qualifies.
                if (!set && TimeUtil.isLarge(time.value, TimeUtil.getCurrentTime())) {
                    Log.d(TAG, "get pray time, next: " + i);
                    addReminder(context, time, false);
                    set = true;
                }
                i++;
            }
            if (!set) {
                Log.d(TAG, "get pray time, next is tmr");
                addReminder(context, firstTmr, true);
            }
        }
    }
}
