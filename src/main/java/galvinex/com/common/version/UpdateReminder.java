/*
 * Broadcast receiver that reminds the user about an available update on a two-day alarm.
 * addReminder schedules a wakeup alarm whose intent carries the icon, title and subtitle resource
 * ids. onReceive re-reads UpdatePreference, and only while needUpdate is set and the saved server
 * version exceeds the installed code, it schedules the next reminder and posts a notification that
 * opens the Play Store page.
 */
package galvinex.com.common.version;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import galvinex.com.common.Methods;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateReminder extends BroadcastReceiver{

    private static final String EXTRA_ICON = "extra.icon";
    private static final String EXTRA_TITLE = "extra.title";
    private static final String EXTRA_SUBTITLE = "extra.subtitle";

    /**
     * Resource ids travel as int extras, so the receiver can rebuild the notification later
     * without the caller.
     */
    public static Intent getIntent(Context context,@DrawableRes int icon,@StringRes int title,@StringRes int subtitle){
        Intent i=new Intent(context,UpdateReminder.class);
        i.putExtra(EXTRA_ICON,icon);
        i.putExtra(EXTRA_TITLE,title);
        i.putExtra(EXTRA_SUBTITLE,subtitle);
        return i;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdatePreference updatePreference=new UpdatePreference(context);
        int icon=intent.getIntExtra(EXTRA_ICON,0);
        int title=intent.getIntExtra(EXTRA_TITLE,0);
        int subtitle=intent.getIntExtra(EXTRA_SUBTITLE,0);
        // Both conditions must hold. The server version comes only from saveVersionInServer, which
        // CDNVersionChecker calls.
        if(updatePreference.needUpdate() && updatePreference.getVersionInServer()> Methods.getVersionCode(context)){
            // Rescheduling before notifying keeps the reminder repeating every two days while an
            // update is pending.
            addReminder(context,System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2,icon,title,subtitle);
            playNotification(context,icon,title,subtitle);
        }
    }

    private void playNotification(Context context, int icon, int title, int subtitle) {
        Resources res=context.getResources();
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setAutoCancel(true);
        builder.setContentTitle(res.getString(title));
        builder.setContentText(res.getString(subtitle));
        // A tap opens this package's store page through the market URI built below.
        PendingIntent pendingIntent=PendingIntent.getActivity(context,0,getIntent(context),PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 1 makes each reminder replace the previous one instead of stacking.
        notificationManager.notify(1,builder.build());
    }

    private Intent getIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /**
     * time is an absolute wall-clock time in milliseconds, matching RTC_WAKEUP below.
     */
    public static void addReminder(Context context,long time,int icon,int title,int subtitle) {
        Date date = new Date(time);
        Log.d("Reminder", "addReminder: "+new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(date));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = getIntent(context,icon,title,subtitle);
        // The fixed request code 10 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new
        // alarm replaces any pending one and carries the latest extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }
}
