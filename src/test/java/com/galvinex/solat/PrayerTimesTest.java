/*
 * Drives the app's prayer-time flows end to end under Robolectric through the App rule's host and
 * stub server: picking a method and zone after locating fails, the first-run guide on a slow
 * network, automatic geocoding, the home screen, the zone list, the prayer list, the subuh alarm
 * and the widget. Most tests first move the device clock with clockAt and store a chosen zone with
 * settle, which waits for the service to save today's six times. The tests then read those saved
 * rows back through todays and value to build their expected text. Because clockAt changes the
 * default time zone, every date and time the tests format is in the same shifted zone the app
 * reads.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.android.volley.RequestQueue;
import com.galvinex.solat.appwidget.AzanWidgetProvider;
import com.galvinex.solat.appwidget.WidgetService;
import com.galvinex.solat.calendar.HijriCalendarFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.doa.DoaFragment;
import com.galvinex.solat.guide.GuideStateZoneActivity;
import com.galvinex.solat.home.HomeFragment;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.host.App;
import com.galvinex.solat.host.ServiceHost;
import com.galvinex.solat.parytime.PraySoundActivity;
import com.galvinex.solat.parytime.PraySoundService;
import com.galvinex.solat.parytime.PraySoundStorage;
import com.galvinex.solat.parytime.PrayTimeFragment;
import com.galvinex.solat.prayer.PrayerFragment;
import com.galvinex.solat.qibla.QiblaFragment;
import com.galvinex.solat.quran.QuranFragment;
import com.galvinex.solat.setting.MethodActivity;
import com.galvinex.solat.setting.zone.Country;
import com.galvinex.solat.setting.zone.StateZoneActivity;
import com.galvinex.solat.setting.zone.StateZoneSelectEvent;
import com.galvinex.solat.setting.zone.Zone;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.solat.util.HijriCalendarDate;
import com.galvinex.solat.util.TimeUtil;
import com.google.gson.JsonObject;

import csu.org.dependency.volley.DefaultApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The prayer-time jobs of the app, each from its start: zone, guide, automatic, home, list, azan, widget. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {
    /**
     * Gives each test a fresh app harness: host drives screens, taps and waits; server answers the
     * app's requests.
     */
    @Rule
    public final App app = new App();

    /**
     * The Robolectric application that storage, services and system managers are reached through.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void pickingMethodAndZoneAfterAutomaticFailedFetchesThatZonesTimes() {
        new GeneralStorage(context).setNotFirstTime(); // automatic is on from the start
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.host.locate(3.139, 101.6869);
        // Points requests at an address nothing answers, so the location lookup fails and the app
        // turns automatic mode off.
        System.setProperty(DefaultApplication.SERVER_PROPERTY, "http://127.0.0.1:1"); // no network
        app.host.launch();
        app.host.await("Location not found");
        app.host.top(MainActivity.class);
        // Restores the stub server before any tap, so the method list, zones and times that follow
        // are served.
        System.setProperty(DefaultApplication.SERVER_PROPERTY, app.server.url());
        assertFalse(new GeneralStorage(context).getAutomatic());

        app.host.tap("OK");
        app.host.top(MethodActivity.class);
        app.host.tap("JAKIM");
        app.host.top(StateZoneActivity.class);
        app.host.await("Johor Bahru");
        // The server's zone data has been saved: three countries and eleven zones.
        assertEquals(3, new Select().from(Country.class).execute().size());
        assertEquals(11, new Select().from(Zone.class).execute().size());
        app.host.tap("Johor Bahru");

        // Tapping a zone starts the fetch; the test polls until today's six times are stored.
        app.host.await(() -> todays().size() == 6);
        GeneralStorage storage = new GeneralStorage(context);
        assertEquals("Johor", storage.getLastKnownState());
        assertEquals("Johor Bahru", storage.getLastKnownZone());
        assertEquals("Malaysia", storage.getCountry());
        app.host.top(MainActivity.class);
        assertTrue(app.host.screen().contains(TimeUtil.formatTime12(value("subuh"))));
    }

    @Test
    public void guideTakesStatesThatArriveLateFromTheSplashThenOpensHome() {
        RequestQueue network = App.network();
        // Stopping the shared queue holds back every request until start, including the splash's.
        network.stop(); // a slow network: the splash's states arrive once the guide is open
        app.host.launch();
        app.host.run(2000);
        app.host.tap("Skip");
        app.host.answerPermissions(false);
        app.host.tap("JAKIM");
        app.host.top(GuideStateZoneActivity.class);
        app.host.tap("Done"); // nothing chosen yet: the guide waits for the states
        app.host.top(GuideStateZoneActivity.class);
        network.start();
        app.host.await("Kuala Lumpur");

        // Opens the state choice, picks Johor, then leaves the zone picker with nothing picked.
        app.host.tap("Wilayah Persekutuan");
        app.host.tap("Johor");
        app.host.back(); // the zone picker closed with no zone chosen
        // With no zone the field still shows its "Zone" placeholder, and Done must keep the guide
        // open.
        assertTrue(app.host.find("Zone") != null);
        app.host.tap("Done");
        app.host.run(2000);
        app.host.top(GuideStateZoneActivity.class);
        app.host.tap("Johor");
        app.host.tap("Selangor");
        app.host.tap("Shah Alam");
        app.host.tap("Done");
        // Done with Selangor and Shah Alam leaves the guide for home only once its times are
        // saved.
        app.host.await(() -> app.host.topFragment() instanceof HomeFragment && todays().size() == 6);
        GeneralStorage storage = new GeneralStorage(context);
        assertEquals("Selangor", storage.getLastKnownState());
        assertEquals("Shah Alam", storage.getLastKnownZone());
        assertTrue(app.host.screen().contains(TimeUtil.formatTime12(value("maghrib"))));
    }

    @Test
    public void automaticLocatesGeocodesStoresTheAddressAndFetchesItsTimes() {
        // Starts as a first run with location granted at these coordinates and walks on to home.
        app.firstStartToHome(-6.9175, 107.6191); // Bandung

        GeneralStorage storage = new GeneralStorage(context);
        assertTrue(storage.getAutomatic());
        assertEquals("Jawa Barat", storage.getLastKnownState());
        assertEquals("Kota Bandung", storage.getLastKnownZone());
        assertEquals("Indonesia", storage.getCountry());
        assertEquals(6, todays().size());
        assertTrue(app.host.screen().contains(TimeUtil.formatTime12(value("isyak"))));
    }

    @Test
    public void homeShowsTodayPreselectsTheNextPrayerFlipsItsSoundAndOpensTheGrid() {
        clockAt(10, 0);
        settle("JAKIM", "Wilayah Persekutuan", "Kuala Lumpur");
        GeneralStorage storage = new GeneralStorage(context);
        storage.setHijriAdjustment(1); // "+1" in Settings
        app.host.launch();
        app.host.run(3000);

        // At 10:00 the next prayer is zohor, the third of today's rows in time order, so the pager
        // sits on index 2.
        String screen = app.host.screen();
        for (PrayTimeEntity time : todays()) assertTrue(screen, screen.contains(TimeUtil.formatTime12(time.value)));
        assertEquals(2, ((ViewPager) app.host.find("home_pray_time_pager")).getCurrentItem()); // zohor
        // The label may read one minute more than the test's own count, since the two counts are
        // taken at different moments.
        int mins = TimeUtil.minsTo(value("zohor"));
        String minsTo = app.host.text("home_mins_to_tv");
        assertTrue(minsTo, minsTo.equals(String.format("in %d h %d min", mins / 60, mins % 60))
                || minsTo.equals(String.format("in %d h %d min", (mins + 1) / 60, (mins + 1) % 60)));
        String hijri = app.host.text("home_date_tv");
        // The shown date must use the stored adjustment; the second assertion proves the "+1"
        // changed the day.
        assertEquals(HijriCalendarDate.getSimpleDate(Calendar.getInstance(), storage.getHijriAdjustValue()), hijri);
        assertNotEquals(HijriCalendarDate.getSimpleDate(Calendar.getInstance(), 0), hijri);

        app.host.tap("home_sound_icon");
        assertFalse(new PraySoundStorage(context).get("zohor"));
        assertEquals(R.drawable.ic_sound_off_white, shadowOf(((ImageView) app.host.find("home_sound_icon")).getDrawable()).getCreatedFromResId());

        // Grid positions 0 to 5 must open these fragments in this order, each in
        // SecondaryActivity, with back returning to MainActivity.
        Class<?>[] targets = {PrayTimeFragment.class, QiblaFragment.class, QuranFragment.class, DoaFragment.class,
                PrayerFragment.class, HijriCalendarFragment.class};
        GridView grid = (GridView) app.host.find("home_grid");
        for (int i = 0; i < targets.length; i++) {
            grid.performItemClick(null, i, i);
            app.host.step();
            app.host.top(SecondaryActivity.class);
            assertEquals(targets[i], app.host.topFragment().getClass());
            app.host.back();
            app.host.top(MainActivity.class);
        }
    }

    @Test
    public void homeBeforeSubuhShowsSubuhsCountdownAndSound() {
        // At 03:00 no prayer has passed yet, so subuh is next and its stored sound setting decides
        // the icon.
        clockAt(3, 0);
        settle("JAKIM", "Wilayah Persekutuan", "Kuala Lumpur");
        new PraySoundStorage(context).set("subuh", false);
        app.host.launch();
        app.host.run(3000);

        assertEquals(0, ((ViewPager) app.host.find("home_pray_time_pager")).getCurrentItem());
        int mins = TimeUtil.minsTo(value("subuh"));
        String minsTo = app.host.text("home_mins_to_tv");
        assertTrue(minsTo, minsTo.equals(String.format("in %d h %d min", mins / 60, mins % 60))
                || minsTo.equals(String.format("in %d h %d min", (mins + 1) / 60, (mins + 1) % 60)));
        assertEquals(R.drawable.ic_sound_off_white, shadowOf(((ImageView) app.host.find("home_sound_icon")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void zonesListTakesAStateWithoutZonesAndACountryWithoutStates() {
        // Mutates the stub server's own JSON, so the next state-zone request already sees the
        // change.
        JsonObject data = ReflectionHelpers.getField(app.server, "data");
        JsonObject perlis = new JsonObject(); // a state the server sends without its zones
        perlis.addProperty("name", "Perlis");
        // Perlis has a name but no zones, and must not appear as a state.
        data.getAsJsonObject("statezone").getAsJsonArray("countries").get(0).getAsJsonObject().getAsJsonArray("states").add(perlis);

        app.host.start(new Intent(context, StateZoneActivity.class).putExtra(StateZoneActivity.EXTRA_METHOD, "JAKIM"));
        app.host.await(App::networkQuiet);
        app.host.top(StateZoneActivity.class);
        assertTrue(app.host.find("Johor Bahru") != null);
        assertTrue(app.host.find("Perlis") == null);

        // Removing the first country's states must still open the screen, just without its zones.
        data.getAsJsonObject("statezone").getAsJsonArray("countries").get(0).getAsJsonObject().remove("states");
        app.host.back();
        app.host.start(new Intent(context, StateZoneActivity.class).putExtra(StateZoneActivity.EXTRA_METHOD, "JAKIM"));
        app.host.await(App::networkQuiet);
        app.host.top(StateZoneActivity.class);
        assertTrue(app.host.find("Johor Bahru") == null);
    }

    @Test
    public void listShowsTodayNextInBoldFlipsARowsSoundAndMutesAll() {
        clockAt(10, 0);
        settle("JAKIM", "Wilayah Persekutuan", "Kuala Lumpur");
        app.host.launch();
        app.host.run(2000);
        app.host.tap("Prayer Times");
        app.host.top(SecondaryActivity.class);
        assertTrue(app.host.topFragment() instanceof PrayTimeFragment);
        assertTrue(app.host.find("Wilayah Persekutuan, Kuala Lumpur") != null);

        ListView list = (ListView) app.host.find("pray_time_list");
        // Only the row of the next prayer (zohor, index 2 at 10:00) is black; the others use
        // another color.
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.pray_time_name_tv);
            assertEquals(name.getText().toString(), i == 2, name.getCurrentTextColor() == context.getResources().getColor(R.color.black)); // zohor
        }
        // Tapping ASAR flips only asar's sound: maghrib stays on, and row 3's icon goes off while
        // row 4's stays on.
        app.host.tap("ASAR");
        PraySoundStorage sound = new PraySoundStorage(context);
        assertFalse(sound.get("asar"));
        assertTrue(sound.get("maghrib"));
        assertEquals(R.drawable.ic_sound_off, soundIcon(list, 3));
        assertEquals(R.drawable.ic_sound_on, soundIcon(list, 4));

        app.host.tap("More");
        app.host.tap("Mute all");
        // Mute all turns off every one of today's keys, so the maghrib row's icon goes off too.
        for (PrayTimeEntity time : todays()) assertFalse(time.key, sound.get(time.key));
        assertEquals(R.drawable.ic_sound_off, soundIcon(list, 4));

        app.host.back(); // the list lets the sound service go with its view
        app.host.top(MainActivity.class);
        // Once the list is gone, no connection to the sound service may belong to PrayTimeFragment
        // or a class nested in it.
        for (ServiceConnection c : ServiceHost.connections(PraySoundService.class)) {
            assertFalse(c.getClass().getName(), c.getClass().getName().startsWith(PrayTimeFragment.class.getName()));
        }
    }

    @Test
    public void alarmAtSubuhPlaysItsAzanNotifiesOpensItsScreenMuteSilencesItAndSetsTheNext() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Gives every source a 180-second length, so the shadow players can prepare and play; each
        // created player is kept to read its source and volume.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        clockAt(3, 0);
        settle("JAKIM", "Wilayah Persekutuan", "Kuala Lumpur");
        String subuh = value("subuh");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // At 03:00 the first alarm set is today's subuh, read in the clock's moved zone.
        assertEquals(TimeUtil.getCurrentDate() + " " + subuh, at(alarm.triggerAtTime));

        // Moves the clock one minute past subuh, taking its minutes since midnight apart into hour
        // and minute; for 359 (05:59) this gives clockAt(5, 60), which the offset arithmetic turns
        // into 06:00.
        clockAt(TimeUtil.getMinsInTheDay(subuh) / 60, TimeUtil.getMinsInTheDay(subuh) % 60 + 1);
        alarm.operation.send();
        app.host.await(() -> app.host.top() instanceof PraySoundActivity && app.host.find("Mute") != null);
        PraySoundService service = ServiceHost.get(PraySoundService.class);
        assertTrue(service.isSoundPlaying());
        assertEquals(R.raw.azan_subuh, shadowOf(players.get(players.size() - 1)).getSourceResId());
        assertTrue(app.host.find("subuh - " + subuh) != null);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("subuh - " + subuh, shadowOf(notification).getContentText().toString());
        // Firing subuh has already set the next alarm, for syuruk.
        assertEquals(TimeUtil.getCurrentDate() + " " + value("syuruk"), at(alarms.getNextScheduledAlarm().triggerAtTime));

        assertEquals("Mute", notification.actions[0].title.toString());
        // The notification's Mute action stops playback and sets the last player's left volume to
        // 0.
        notification.actions[0].actionIntent.send();
        app.host.step();
        assertFalse(service.isSoundPlaying());
        assertEquals(0f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0);
    }

    @Test
    public void widgetListsTodayNextInBlackAndShowsNewTimesOnceNotified() {
        clockAt(10, 0);
        settle("JAKIM", "Wilayah Persekutuan", "Kuala Lumpur");
        new PraySoundStorage(context).set("asar", false);
        // Registers a widget of the app's provider with the widget layout, and passes its id to
        // the service as the launcher would.
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(AzanWidgetProvider.class, R.layout.widget_azan);
        Intent intent = new Intent(context, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, intent)
                .create().get().onGetViewFactory(intent);
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(6, rows.getCount());
        View zohor = row(rows, 2);
        assertEquals("ZOHOR", text(zohor, R.id.pray_time_name_tv));
        assertEquals(TimeUtil.formatTime12(value("zohor")), text(zohor, R.id.pray_time_time_tv));
        assertEquals(context.getResources().getColor(R.color.black), ((TextView) zohor.findViewById(R.id.pray_time_name_tv)).getCurrentTextColor());
        assertEquals(context.getResources().getColor(R.color.home_text), ((TextView) row(rows, 1).findViewById(R.id.pray_time_name_tv)).getCurrentTextColor());
        // Asar's sound was turned off before the rows were built, so row 3 shows the muted icon.
        assertEquals(R.drawable.ic_sound_off, shadowOf(((ImageView) row(rows, 3).findViewById(R.id.pray_time_sound_ic)).getDrawable()).getCreatedFromResId());

        // settle waits for today's subuh to differ from its old value, so this returns only after
        // the Bali rows have replaced the Kuala Lumpur ones.
        settle("SIHAT", "Bali", "Kota Denpasar"); // new times replace the rows
        AzanWidgetProvider.notifyAppWidget(context);
        app.host.step();
        rows.onDataSetChanged(); // what the launcher does on notifyAppWidgetViewDataChanged
        assertEquals(TimeUtil.formatTime12(value("subuh")), text(row(rows, 0), R.id.pray_time_time_tv));
    }

    /** A user who chose this zone earlier, as StateZoneActivity stores it, and whose times the service fetched. */
    private void settle(String method, String state, String zone) {
        GeneralStorage storage = new GeneralStorage(context);
        storage.setNotFirstTime();
        storage.setAutomatic(false);
        storage.setMethod(method, false);
        storage.setAddressInfo(state, zone);
        context.startService(new Intent(context, BasePrayTimeService.class));
        app.host.step();
        final String before = todays().isEmpty() ? "" : value("subuh");
        EventBus.getDefault().post(new StateZoneSelectEvent());
        app.host.await(() -> todays().size() == 6 && !value("subuh").equals(before));
    }

    /** The device's clock shows hour:minute of today (UTC's date): its time zone is moved, the app reads the time of day in it. */
    static void clockAt(int hour, int minute) {
        long now = System.currentTimeMillis();
        long day = now - now % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (day + (hour * 60 + minute) * 60000L - now), "clock"));
    }

    /**
     * Today's stored rows, dated in the current default zone and sorted by time value, so the list
     * order is the order of the prayers.
     */
    static List<PrayTimeEntity> todays() {
        return new Select().from(PrayTimeEntity.class).where("cDate = ?", TimeUtil.getCurrentDate()).orderBy("cValue ASC").execute();
    }

    /**
     * The stored time text for one prayer key today, such as "subuh".
     */
    static String value(String key) {
        PrayTimeEntity time = new Select().from(PrayTimeEntity.class)
                .where("cDate = ? and cKey = ?", TimeUtil.getCurrentDate(), key).executeSingle();
        return time.value;
    }

    /**
     * Formats alarm trigger times as date and minute, in the same default zone the app and clockAt
     * use.
     */
    static String at(long millis) {
        return new SimpleDateFormat("yyyyMMdd HH:mm").format(new Date(millis));
    }

    /**
     * The drawable resource behind a list row's sound icon.
     */
    private static int soundIcon(ListView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.pray_time_sound_ic)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Inflates a widget row's RemoteViews into a throwaway parent so its views can be read.
     */
    private View row(RemoteViewsService.RemoteViewsFactory rows, int position) {
        return rows.getViewAt(position).apply(context, new FrameLayout(context));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
