/*
 * Robolectric tests for the Me tab's settings: theme, language, news source, Hijri adjustment,
 * automatic and manual location, method and zone pickers, push switches, feedback links and
 * clearing calendar events. Most tests open the tab through openSettings, tap rows through
 * app.host, and check the effect on GeneralStorage, on the FirebaseMessaging topic set, on the
 * locale or on the home screen. Topic changes are awaited rather than asserted at once. The last
 * test calls GeneralStorage directly to check how adjustment indexes map to days and how automatic
 * and manual modes keep separate zones and methods.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;

import com.activeandroid.query.Select;
import com.galvinex.solat.calendar.CalEvent;
import com.galvinex.solat.home.HomeFragment;
import com.galvinex.solat.host.App;
import com.galvinex.solat.newsfeed.NewsHomeFragment;
import com.galvinex.solat.setting.MethodActivity;
import com.galvinex.solat.setting.SettingFragment;
import com.galvinex.solat.setting.zone.StateZoneActivity;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.solat.util.HijriCalendarDate;
import com.google.firebase.messaging.FirebaseMessaging;

import galvinex.com.news.SettingManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/** The Me tab's settings, as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Every screen is driven through app.host, and app.firstStartToHome brings the app to its home
     * screen.
     */
    @Rule
    public final App app = new App();

    /**
     * Built fresh for each test over the application context, so its reads see what the screens
     * stored.
     */
    private GeneralStorage storage;

    @Before
    public void setUp() {
        storage = new GeneralStorage(RuntimeEnvironment.getApplication());
    }

    /**
     * The set of topics as the messaging instance reports it.
     */
    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getTopics();
    }

    private void tab(String name, Class<?> fragment) {
        app.host.tap(name);
        // Waits until the top fragment is of the given class, because switching tabs does not
        // happen at once.
        app.host.await(() -> fragment.isInstance(app.host.topFragment()));
    }

    private void openSettings() {
        // No coordinates are given, and the zone shown afterwards is Kuala Lumpur.
        app.firstStartToHome();
        tab("Me", SettingFragment.class);
    }

    private boolean checked(String id) {
        // Throws ClassCastException when the view with this id is not a Switch.
        return ((Switch) app.host.find(id)).isChecked();
    }

    @Test
    public void themeChangesTheHomeGridIcons() {
        openSettings();
        app.host.tap("Theme");
        app.host.tap("Green");
        assertEquals("Green", app.host.text("me_theme_value"));

        tab("Home", HomeFragment.class);
        GridView grid = (GridView) app.host.find("home_grid");
        // The first cell is built straight from the adapter, without waiting for the grid to lay
        // out.
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView icon = cell.findViewById(R.id.home_grid_icon);
        // Under the Green theme, the first icon is created from btn_time01.
        assertEquals(R.drawable.btn_time01, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void languageSwapsQuranTopicAndRestartsInThatLanguage() {
        openSettings();
        // The English topic must be present before the language changes, otherwise its removal
        // below would prove nothing.
        app.host.await(() -> topics().contains("muslimg-v1-en"));
        MainActivity before = app.host.top(MainActivity.class);
        app.host.tap("Language");
        app.host.tap("Bahasa Indonesia");
        // A new activity instance shows the restart; the wait also requires the home fragment to
        // be back on top.
        app.host.await(() -> app.host.top() != before && app.host.topFragment() instanceof HomeFragment);

        assertEquals("id", Locale.getDefault().getLanguage());
        String screen = app.host.screen();
        // Prayer names now appear in Indonesian, in upper case.
        assertTrue(screen, screen.contains("DZUHUR") && screen.contains("ASHAR"));
        app.host.await(() -> topics().contains("muslimg-v1-id"));
        // The old language's topic is dropped, not merely joined by the new one.
        assertFalse(topics().contains("muslimg-v1-en"));
    }

    @Test
    public void newsSourceSwapsNewsTopicAndOpensTheNewsTab() {
        openSettings();
        // The default news topic is awaited before the source changes.
        app.host.await(() -> topics().contains("muslimg-news-v1"));
        app.host.tap("News source");
        app.host.tap("Indonesia");
        app.host.await(() -> app.host.topFragment() instanceof NewsHomeFragment);

        // The news library's own setting manager records the chosen source's language.
        assertEquals("id", SettingManager.getInstance(RuntimeEnvironment.getApplication()).getStringLang());
        app.host.await(() -> topics().contains("muslimg-news-v1-id"));
        assertFalse(topics().contains("muslimg-news-v1"));
        // News from the new source reaches the screen.
        app.host.await(() -> app.host.screen().contains("Jadwal Ramadan kini ada di aplikasi"));
    }

    @Test
    public void hijriAdjustmentMovesTheHomeDate() {
        openSettings();
        app.host.tap("Hijri date adjustment");
        app.host.tap("+1");
        assertEquals("+1", app.host.text("setting_adjustment"));

        tab("Home", HomeFragment.class);
        // Tomorrow's Hijri date, as an adjustment of +1 should show it.
        String tomorrow = HijriCalendarDate.getSimpleDate(Calendar.getInstance(), 1);
        // Checks that today and tomorrow differ, so the assertion on home_date_tv can pass only if
        // the +1 was applied.
        assertNotEquals(HijriCalendarDate.getSimpleDate(Calendar.getInstance(), 0), tomorrow);
        assertEquals(tomorrow, app.host.text("home_date_tv"));
    }

    @Test
    public void automaticSwitchShowsTheLocatedZoneAndManualModeItsOwn() {
        openSettings();
        assertEquals("Kuala Lumpur", app.host.text("setting_zone_value"));
        // The fix is set in George Town, Penang, before automatic mode is switched on.
        app.host.locate(5.4141, 100.3288);
        app.host.tap("Automatic location");
        app.host.answerPermissions(true);
        app.host.await(() -> app.host.text("setting_zone_value").equals("George Town, Pulau Pinang"));
        // The lookup dialog must be closed before the zone row's state is checked.
        app.host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        app.host.await(App::networkQuiet); // every lookup that the fixes started has ended
        // While automatic mode is on, the zone row cannot be tapped.
        assertFalse(app.host.find("setting_zone_view").isEnabled());

        app.host.tap("Automatic location");
        assertFalse(storage.getAutomatic());
        // Manual mode shows its own zone again, separate from the located one.
        assertEquals("Kuala Lumpur", app.host.text("setting_zone_value"));
        assertTrue(app.host.find("setting_zone_view").isEnabled());
    }

    @Test
    public void automaticSwitchFallsBackToManualWhenDeniedOrNotLocated() {
        openSettings();
        app.host.tap("Automatic location");
        // With the permission denied, the switch returns to off and nothing is stored as
        // automatic.
        app.host.answerPermissions(false);
        assertFalse(checked("setting_auto_switch"));
        assertFalse(storage.getAutomatic());

        app.host.tap("Automatic location");
        app.host.answerPermissions(true);
        // Seven seconds of app time pass without a fix, after which a Location not found dialog is
        // shown.
        app.host.run(7000);
        assertTrue(app.host.screen().contains("Location not found"));
        app.host.tap("OK");
        assertFalse(checked("setting_auto_switch"));
        assertFalse(storage.getAutomatic());
        // The manual zone is unchanged after the failed attempt.
        assertEquals("Kuala Lumpur", app.host.text("setting_zone_value"));
    }

    @Test
    public void automaticOffWithNoZoneChosenPicksOneThroughTheMethodPicker() {
        // The app starts located; with no manual zone ever chosen, switching automatic off opens
        // the method picker.
        app.firstStartToHome(3.1579, 101.7116);
        tab("Me", SettingFragment.class);
        app.host.tap("Automatic location");
        // top(MethodActivity.class) requires the method picker to be the activity on top.
        app.host.top(MethodActivity.class);
        app.host.tap("SIHAT");
        app.host.await("Kota Bandung");
        app.host.tap("Kota Bandung");
        app.host.await(() -> app.host.topFragment() instanceof SettingFragment);
        assertFalse(checked("setting_auto_switch"));
        assertFalse(storage.getAutomatic());
        assertEquals("SIHAT", app.host.text("setting_method_value"));
        // The zone from the picker is stored along with its region and shown in that form.
        assertEquals("Kota Bandung, Jawa Barat", app.host.text("setting_zone_value"));
    }

    @Test
    public void methodAndZoneRowsPickTheManualZone() {
        openSettings();
        app.host.tap("Method");
        app.host.top(MethodActivity.class);
        app.host.tap("SIHAT");
        // Picking a method leads straight to the zone list for that method.
        app.host.top(StateZoneActivity.class);
        app.host.await("Kota Bandung");
        app.host.tap("Kota Bandung");
        app.host.await(() -> app.host.topFragment() instanceof SettingFragment);
        assertEquals("SIHAT", app.host.text("setting_method_value"));
        assertEquals("Kota Bandung, Jawa Barat", app.host.text("setting_zone_value"));

        // The Zone row alone changes the zone within the chosen method.
        app.host.tap("Zone");
        app.host.await("Kota Bogor");
        app.host.tap("Kota Bogor");
        app.host.await(() -> app.host.topFragment() instanceof SettingFragment);
        assertEquals("Kota Bogor, Jawa Barat", app.host.text("setting_zone_value"));
    }

    @Test
    public void pushSwitchesDropAndTakeTheirTopics() {
        openSettings();
        // Both topics must be present before the switches are tapped.
        app.host.await(() -> topics().contains("muslimg-news-v1") && topics().contains("muslimg-v1-en"));
        app.host.tap("News notifications");
        app.host.await(() -> !topics().contains("muslimg-news-v1"));
        app.host.tap("Daily verse notifications");
        app.host.await(() -> !topics().contains("muslimg-v1-en"));
        app.host.tap("News notifications");
        app.host.await(() -> topics().contains("muslimg-news-v1"));
        // Turning news back on does not bring back the verse topic.
        assertFalse(topics().contains("muslimg-v1-en"));
        // Each switch is stored under its own flag.
        assertTrue(storage.isPushEnable(GeneralStorage.FLAG_NEWS));
        assertFalse(storage.isPushEnable(GeneralStorage.FLAG_QURAN));
    }

    @Test
    public void feedbackRateAndLikeOpenTheirPages() {
        openSettings();
        app.host.tap("Feedback");
        // top(MainActivity.class) requires MainActivity to still be on top after the Feedback tap.
        app.host.top(MainActivity.class);
        app.host.tap("Rate us");
        app.host.tap("Like us on Facebook");
        // outside keeps the intents in the order they were sent: the store rating page first, then
        // the Like row's page.
        assertEquals("market://details?id=com.galvinex.solat", app.host.outside.get(0).getDataString());
        assertEquals("https://www.facebook.com/examplepage", app.host.outside.get(1).getDataString());
    }

    @Test
    public void clearDataDeletesTheCalendarEvents() {
        // A calendar event is saved before the settings open, so clearing has a row to delete.
        new CalEvent("2025-03-01", "Kenduri", "", CalEvent.CAT_EVENT).save();
        openSettings();
        app.host.tap("Clear calendar events");
        assertEquals(0, new Select().from(CalEvent.class).execute().size());
    }

    @Test
    public void rulesAdjustmentIndexAndAddressKeysPerMode() {
        // the adjustment index shown as ADJUSTMENT[index] moves the Hijri date by that many days
        String[] labels = new SettingFragment().getADJUSTMENT();
        // The label at index i is also the number of days, parsed after dropping a plus sign, e.g.
        // "+1" gives 1, and it doubles as the assertion message.
        for (int i = 0; i < labels.length; i++) {
            storage.setHijriAdjustment(i);
            assertEquals(labels[i], Integer.parseInt(labels[i].replace("+", "")), storage.getHijriAdjustValue());
        }

        // automatic and manual modes keep their own state, zone and method
        storage.setAutomatic(false);
        // Manual mode is written first (Malaysia, Shah Alam), then automatic mode (Singapore); the
        // calls after each setAutomatic switch show which set getLastKnownZone and getMethod read,
        // with the method following the country: MUIS for Singapore, JAKIM for Malaysia.
        storage.setCountry("Malaysia", false);
        storage.setAddressInfo("Selangor", "Shah Alam");
        storage.setAutomatic(true);
        storage.setCountry("Singapore", true);
        storage.setAddressInfo("Singapore", "Singapore");
        assertEquals("Singapore", storage.getLastKnownZone());
        assertEquals("MUIS", storage.getMethod());
        storage.setAutomatic(false);
        assertEquals("Shah Alam", storage.getLastKnownZone());
        assertEquals("JAKIM", storage.getMethod());
    }
}
