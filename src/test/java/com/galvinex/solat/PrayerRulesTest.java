package com.galvinex.solat;

import static com.galvinex.solat.PrayerTimesTest.at;
import static com.galvinex.solat.PrayerTimesTest.clockAt;
import static com.galvinex.solat.PrayerTimesTest.todays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.galvinex.solat.appwidget.AzanListProvider;
import com.galvinex.solat.common.entity.AddressChangeEvent;
import com.galvinex.solat.common.entity.PrayTimeEvent;
import com.galvinex.solat.common.entity.PrayTimeLoadingFailedEvent;
import com.galvinex.solat.common.service.BaseAddressService;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.common.service.SimpleAddress;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.host.App;
import com.galvinex.solat.host.ServiceHost;
import com.galvinex.solat.parytime.PraySoundService;
import com.galvinex.solat.parytime.PraySoundStorage;
import com.galvinex.solat.parytime.Reminder;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.solat.util.TimeUtil;

import common.LocationUtils;

import csu.org.dependency.volley.DefaultApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The rules the prayer-time jobs rest on: the next prayer across midnight, the reminder's day, automatic's names and failures. */
@RunWith(RobolectricTestRunner.class)
public class PrayerRulesTest {
    @Rule
    public final App app = new App();

    private final Application context = RuntimeEnvironment.getApplication();

    /** What the app's screens hear from the service. */
    public static class Events {
        int failed, loaded;
        SimpleAddress address;

        @Subscribe
        public void onAddress(AddressChangeEvent event) {
            address = event.address;
        }

        @Subscribe
        public void onFailed(PrayTimeLoadingFailedEvent event) {
            failed++;
        }

        @Subscribe
        public void onLoaded(PrayTimeEvent event) {
            loaded++;
        }
    }

    @Test
    public void nextPrayerAndReminderDayAcrossMidnight() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // 23:50, every time of today has passed: nothing is next today, the reminder is tomorrow's subuh.
        clockAt(23, 50);
        times(TimeUtil.getCurrentDate(), "05:50");
        Reminder.checkAndSetReminder(context, todays());
        assertEquals(TimeUtil.getTmr() + " 05:50", at(alarms.peekNextScheduledAlarm().triggerAtTime));
        assertEquals(-1, blackRow());

        // 00:30, past midnight: today's subuh is next.
        clockAt(0, 30);
        times(TimeUtil.getCurrentDate(), "05:50");
        new PraySoundStorage(context).setReminder(0); // the 23:50 one has rung
        Reminder.checkAndSetReminder(context, todays());
        assertEquals(TimeUtil.getCurrentDate() + " 05:50", at(alarms.peekNextScheduledAlarm().triggerAtTime));
        assertEquals(0, blackRow());

        // The alarm at isyak (a minute late) plays the azan and sets the next for tomorrow's own subuh.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        clockAt(20, 21);
        times(TimeUtil.getCurrentDate(), "05:50");
        times(TimeUtil.getTmr(), "05:51");
        alarms.peekNextScheduledAlarm().operation.send();
        app.host.step();
        assertEquals("isyak", ServiceHost.get(PraySoundService.class).getCurrentPlaying().key);
        assertEquals(R.raw.azan, shadowOf(players.get(0)).getSourceResId());
        assertEquals(TimeUtil.getTmr() + " 05:51", at(alarms.peekNextScheduledAlarm().triggerAtTime));
    }

    @Test
    public void geocodeNamesAreNormalisedBeforeTheyAreStored() throws Exception {
        context.startService(new Intent(context, BasePrayTimeService.class));
        app.host.step();
        BasePrayTimeService service = ServiceHost.get(BasePrayTimeService.class);
        Method normalise = BaseAddressService.class.getDeclaredMethod("normalizeAndSaveAddress", SimpleAddress.class, Location.class);
        normalise.setAccessible(true);
        GeneralStorage storage = new GeneralStorage(context);
        String[][] cases = {
                // geocoded country, state, zone -> stored state, zone
                {"Indonesia", "Kepulauan Riau", "Batam City", "Riau", "Kota Batam"},
                {"Indonesia", "Jawa Barat", "Kabupaten Bandung", "Jawa Barat", "Bandung"},
                {"Indonesia", "Jawa Timur", "Malang Regency", "Jawa Timur", "Malang"},
                {"Indonesia", "Daerah Khusus Ibukota Jakarta", "Central Jakarta", "DKI Jakarta", "Kota Jakarta"},
                {"Singapore", "Central Singapore", "Downtown Core", "Singapore", "Singapore"},
                {"Malaysia", "Selangor", "Shah Alam", "Selangor", "Shah Alam"},
        };
        for (String[] c : cases) {
            normalise.invoke(service, new SimpleAddress(c[0], c[1], c[2]), new Location("network"));
            assertEquals(c[2], c[3], storage.getLastKnownState());
            assertEquals(c[2], c[4], storage.getLastKnownZone());
            assertEquals(c[2], c[0], storage.getCountry());
        }

        // The times are asked for, and the screens told, under the names stored.
        app.host.await(App::networkQuiet);
        Events events = new Events();
        EventBus.getDefault().register(events);
        normalise.invoke(service, new SimpleAddress("Indonesia", "Jawa Barat", "Bandung City"), new Location("network"));
        app.host.await(() -> events.loaded == 1);
        assertEquals("Kota Bandung", events.address.getZone());
        assertEquals("Jawa Barat", events.address.getState());
    }

    @Test
    public void anotherGeocodeOnlyAfterMovingOverFiveKilometres() {
        // BaseAddressService looks for the address again when a fix is more than 5000 m from the last
        assertEquals(309252, LocationUtils.distance(3.139, 101.6869, 1.3521, 103.8198), 100); // to Singapore
        assertTrue(LocationUtils.distance(3.139, 101.6869, 3.148, 101.6869) < 5000); // 1 km north
        assertTrue(LocationUtils.distance(3.139, 101.6869, 3.073, 101.5183) > 5000); // Shah Alam, 20 km
    }

    @Test
    public void automaticTurnsOffWithoutFixOrTimesButALateFixStillWins() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Events events = new Events();
        EventBus.getDefault().register(events);
        context.startService(new Intent(context, BasePrayTimeService.class));
        app.host.step();
        BasePrayTimeService service = ServiceHost.get(BasePrayTimeService.class);
        GeneralStorage storage = new GeneralStorage(context);

        // No fix at all: automatic gives up after 6 s.
        service.onAutomatic();
        app.host.run(6500);
        assertEquals(1, events.failed);
        assertFalse(storage.getAutomatic());

        // A stored place the backend has no times for: its reply has no list.
        storage.setAutomatic(true);
        storage.setCountry("Indonesia", true);
        storage.setAddressInfo("Riau", "Kota Batam");
        service.onAutomatic();
        app.host.await(() -> events.failed == 2);
        assertFalse(storage.getAutomatic());
        assertTrue(todays().isEmpty());

        // A fix within the 6 s: the times load and the pending give-up is dropped.
        storage.setAutomatic(true);
        storage.setAddressInfo("", "");
        service.onAutomatic();
        app.host.locate(3.139, 101.6869);
        app.host.run(6500);
        assertEquals(2, events.failed);
        assertEquals(1, events.loaded);
        assertTrue(storage.getAutomatic());
        assertEquals("Kuala Lumpur", storage.getLastKnownZone());
        assertEquals(6, todays().size());

        // No network: the request for the stored place fails.
        System.setProperty(DefaultApplication.SERVER_PROPERTY, "http://127.0.0.1:1");
        service.onAutomatic();
        app.host.await(() -> events.failed == 3);
        assertFalse(storage.getAutomatic());
        System.setProperty(DefaultApplication.SERVER_PROPERTY, app.server.url());
    }

    /** The day's six times, subuh at the given one; the others are fixed. */
    private static void times(String date, String subuh) {
        new Delete().from(PrayTimeEntity.class).where("cDate = ?", date).execute();
        String[][] day = {{"subuh", subuh}, {"syuruk", "07:10"}, {"zohor", "13:10"}, {"asar", "16:30"}, {"maghrib", "19:10"}, {"isyak", "20:20"}};
        for (String[] time : day) new PrayTimeEntity(date, time[0], time[1]).save();
    }

    /** The widget row shown as the next prayer (in black), or -1. */
    private int blackRow() {
        AzanListProvider rows = new AzanListProvider(context);
        int black = context.getResources().getColor(R.color.black);
        for (int i = 0; i < rows.getCount(); i++) {
            TextView name = rows.getViewAt(i).apply(context, new FrameLayout(context)).findViewById(R.id.pray_time_name_tv);
            if (name.getCurrentTextColor() == black) return i;
        }
        return -1;
    }
}
