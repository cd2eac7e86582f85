/*
 * Covers two update checks, each reading the latest version that a test sets on the backend with
 * setLatestVersion. MainActivity's check shows an update button and, for a CDN URL, downloads the
 * APK (asking first off Wi-Fi) or applies a bsdiff patch silently on Wi-Fi. The splash's check
 * asks to open the store and schedules UpdateReminder with AlarmManager. The helpers at the end
 * read the shadow NotificationManager (id 10 for the download, 1 for the reminder) and find the
 * reminder alarm by the component of its saved intent.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.host.App;
import com.galvinex.solat.splash.SplashActivity;

import galvinex.com.common.Methods;
import galvinex.com.common.version.UpdateReminder;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The update check of the main screen (CDN) and of the splash (store), and the update reminder. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Store link given as the backend's update URL; MARKET is what the splash and the reminder
     * actually open.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=com.galvinex.solat";
    private static final String MARKET = "market://details?id=com.galvinex.solat";
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * 2 * 24 * 3600 is 172800 in int, then times 1000L gives 172,800,000 ms as a long, so nothing
     * overflows.
     */
    private static final long TWO_DAYS = 2 * 24 * 3600 * 1000L;

    @Rule
    public final App app = new App();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void mainOffersNothingWhenCurrentAndTheStoreForANewerPlayVersion() {
        app.host.start(new Intent(context, MainActivity.class));
        // Waiting for the "needUpdate" key means the check has finished, so the null find below
        // means no button, not a button not yet shown.
        app.host.await(() -> context.getSharedPreferences("apk", Context.MODE_PRIVATE).contains("needUpdate"));
        assertNull(app.host.find("update_btn"));

        // Code 14 with no bytes and a store URL: the button sends PLAY out of the app.
        app.server.setLatestVersion(14, "0.1.4", PLAY, null);
        app.host.start(new Intent(context, MainActivity.class));
        app.host.await("update_btn");
        ShadowDialog.getLatestDialog().onBackPressed(); // not cancelable: it stays
        app.host.tap("update_btn");
        // screen() clears outside, so index 0 is the first intent sent out since the last screen()
        // call.
        assertEquals(PLAY, app.host.outside.get(0).getDataString());
    }

    @Test
    public void offWiFiMainAsksThenDownloadsWithProgressAndTapInstalls() throws Exception {
        // 300000 bytes seeded with 1: large enough for progress to show between 0 and max, and the
        // same on every run.
        byte[] apk = new byte[300000];
        new Random(1).nextBytes(apk);
        app.server.setLatestVersion(14, "0.1.4", "https://cdn.service.example/apk/solat-0.1.4.apk", apk);
        app.host.start(new Intent(context, MainActivity.class));
        app.host.await("update_btn");

        // The user taps; the progress notification is read before the download's end replaces it.
        app.host.find("update_btn").performClick();
        // The download is saved under the app's APK directory, named by the version name.
        File file = new File(Methods.getAPKDownloadDir(context) + "0.1.4.apk");
        // The file grows on another thread, so this polls real time, up to 1000 × 10 ms = 10 s,
        // until every byte is written.
        for (int i = 0; file.length() < apk.length && i < 1000; i++) Thread.sleep(10);
        // One task at a time, so the loop stops as soon as notification 10 exists, before later
        // queued tasks post over it.
        for (int i = 0; notification(10) == null && i < 1000; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        int progress = notification(10).extras.getInt(Notification.EXTRA_PROGRESS);
        int max = notification(10).extras.getInt(Notification.EXTRA_PROGRESS_MAX);
        assertTrue(progress + " of " + max, progress > 0 && progress < max);

        app.host.await(() -> "Download complete".equals(text(notification(10))));
        // Starting the content intent as a tap would sends an install intent out of the app, with
        // the APK type and the saved file as data.
        app.host.start(shadowOf(notification(10).contentIntent).getSavedIntent());
        Intent install = app.host.outside.get(0);
        assertEquals(APK, install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void onWiFiMainPatchesSilentlyAndTheNextStartInstalls() throws Exception {
        // A connected Wi-Fi as the active network makes the main screen take the silent path.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The new version differs from the installed APK in a few places; the server sends the bsdiff patch.
        byte[] installed = Files.readAllBytes(new File(context.getApplicationInfo().sourceDir).toPath());
        byte[] next = installed.clone();
        // XOR 0x5a at 100 and then every length/5 bytes; a length of 1000 would change bytes 100,
        // 300, 500, 700 and 900.
        for (int i = 100; i < next.length; i += next.length / 5) next[i] ^= 0x5a;
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(installed, next, patch);
        // The ".patch" URL with patch bytes makes the app rebuild 0.1.4 from the installed APK.
        app.server.setLatestVersion(14, "0.1.4", "https://cdn.service.example/apk/solat-0.1.3-0.1.4.patch", patch.toByteArray());

        app.host.start(new Intent(context, MainActivity.class));
        app.host.await(() -> "Download complete".equals(text(notification(10))));
        // While the patch is applied silently, no button is shown.
        assertNull(app.host.find("update_btn"));
        File apk = new File(shadowOf(notification(10).contentIntent).getSavedIntent().getData().getPath());
        assertEquals("0.1.4.apk", apk.getName());
        assertArrayEquals(next, Files.readAllBytes(apk.toPath()));

        // On the next start the button installs the rebuilt file and the main screen finishes
        // itself.
        MainActivity main = (MainActivity) app.host.start(new Intent(context, MainActivity.class));
        app.host.tap("update_btn");
        assertEquals(apk.getPath(), app.host.outside.get(0).getData().getPath());
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashAsksOnlyForANewerStoreVersionAndSetsTheReminder() {
        // Version 9, "0.0.9", is older, so the splash must pass straight on with no dialog and no
        // alarm.
        app.server.setLatestVersion(9, "0.0.9", PLAY, null);
        app.host.launch();
        app.host.await(() -> context.getSharedPreferences("apk", Context.MODE_PRIVATE).contains("needUpdate"));
        app.host.run(2000);
        app.host.top(LoginActivity.class);
        assertNull(reminder());

        // 0.1.10 is newer than 0.1.3: the segments compare as numbers.
        app.server.setLatestVersion(14, "0.1.10", PLAY, null);
        app.host.launch();
        // settle keeps the clock still so the splash cannot move on before the dialog appears.
        app.host.settle(() -> app.host.find("Yes") != null);
        // The reminder must be set for two days from now, within 60000 ms for the time the test
        // itself takes.
        assertEquals(System.currentTimeMillis() + TWO_DAYS, reminder().triggerAtTime, 60000);
        // After 3 s the splash is still on top: the open dialog holds it until Cancel.
        app.host.run(3000);
        app.host.top(SplashActivity.class);
        app.host.tap("Cancel");
        app.host.top(LoginActivity.class);

        // A cancelled dialog comes back on the next launch; Yes sends MARKET out.
        app.host.launch();
        app.host.settle(() -> app.host.find("Yes") != null);
        app.host.tap("Yes");
        assertEquals(MARKET, app.host.outside.get(0).getDataString());

        // No answer from the store: the splash goes on.
        app.server.stop();
        app.host.launch();
        app.host.run(3000);
        app.host.top(LoginActivity.class);
    }

    @Test
    public void reminderNotifiesWhileTheUpdateIsDueAndComesBackTwoDaysLater() {
        app.host.launch();
        app.host.run(2000);
        app.server.setLatestVersion(14, "0.1.4", PLAY, null);
        app.host.launch();
        app.host.settle(() -> app.host.find("Yes") != null);
        app.host.tap("Cancel");
        app.host.start(new Intent(context, MainActivity.class));
        app.host.await("update_btn");

        // fireAlarm sends the reminder's PendingIntent and step runs its receiver, which sets the
        // next alarm two days on and posts notification 1.
        shadowOf(alarmManager()).fireAlarm(reminder());
        app.host.step();
        assertEquals(System.currentTimeMillis() + TWO_DAYS, reminder().triggerAtTime, 60000);
        Notification n = notification(1);
        assertEquals("A new version is available", n.extras.getString(Notification.EXTRA_TITLE));
        app.host.start(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(MARKET, app.host.outside.get(0).getDataString());
    }

    /**
     * Returns null while nothing with this id is posted, which the loop in the download test
     * relies on.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * A null notification gives null, so await can poll before the download posts anything.
     */
    private static String text(Notification n) {
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Scans every scheduled alarm and matches the saved intent's component class to
     * UpdateReminder, skipping intents with no component; null when none matches, as the splash
     * test expects for an older version.
     */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(UpdateReminder.class.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
