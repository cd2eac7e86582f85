/*
 * Robolectric tests that drive the app's qibla compass, its bearing maths, the halal directory
 * map, place search and the place detail screen through the App rule's host, checking screen text,
 * map markers, outgoing intents and stored DirectoryEntry rows. setUp gives the phone an
 * accelerometer and a magnetometer before each test, sense() pushes readings through that same
 * shadow manager, and dialRotation() reads where the compass dial's animation ends. Tests that
 * point the server property at a socket that never answers set it back to app.server.url() and
 * wait for the network to go quiet, so that later requests reach the test server again.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.activeandroid.query.Select;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.directory.DirectoryDetailFragment;
import com.galvinex.solat.directory.DirectoryFragment;
import com.galvinex.solat.directory.entity.common.DirectoryEntry;
import com.galvinex.solat.host.App;
import com.galvinex.solat.qibla.QiblatUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import csu.org.dependency.volley.DefaultApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The qibla compass from the home grid, the halal directory tab, place search and place detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show the whole home grid
public class QiblaDirectoryTest {
    /**
     * Every tap, lookup, wait and clock advance goes through app.host; app.server.url() is the
     * address the tests restore after redirecting requests.
     */
    @Rule
    public final App app = new App();

    /**
     * Kept so that sense() can hand readings to whatever listeners the compass screen registered
     * with the application's sensor manager.
     */
    private ShadowSensorManager sensors;

    /** The phone has a compass: an accelerometer and a magnetometer. */
    @Before
    public void setUp() {
        // Both sensors are added before any screen opens, because getDefaultSensor, both here in
        // sense() and in the app, finds only the sensors added to the shadow.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Test
    public void qiblaPointsToTheKaabaFromTheStoredAndANewLocationOverTheCompass() {
        // The stored fix is in central Kuala Lumpur, so the compass names that state and shows the
        // bearing of 292.5° rounded to 293°.
        app.firstStartToHome(3.1579, 101.7116);
        app.host.tap("Qiblat");
        assertNotNull(app.host.find("Wilayah Persekutuan, Kuala Lumpur"));
        assertNotNull(app.host.find("293°"));

        // the phone lies flat, its top towards the east: the dial turns back by 90°
        for (int i = 0; i < 20; i++) {
            // Gravity lies on z, so the phone is flat; the horizontal field (-30, 0) points along
            // -x, so north is to the phone's left, its top faces east and the heading is 90°;
            // twenty repeats give the reading time to settle.
            sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            sense(Sensor.TYPE_MAGNETIC_FIELD, -30f, 0f, -40f);
        }
        // Half a degree of tolerance allows for rounding in the sensor maths.
        assertEquals(-90, dialRotation(), 0.5);

        // A new fix in Jakarta replaces the stored one, and the bearing shown changes with it.
        app.host.locate(-6.2, 106.8);
        assertNotNull(app.host.find("296°"));
    }

    @Test
    public void qiblaAsksForLocationAndWithoutOneSaysSoAfterFiveSeconds() {
        // Started without coordinates, so the compass has no stored location and must ask for one.
        app.firstStartToHome();
        app.host.tap("Qiblat");
        app.host.answerPermissions(true);
        assertNotNull(app.host.find("Loading…"));
        // Five seconds of app time pass without a fix being delivered.
        app.host.run(5000);
        assertNull(app.host.find("Loading…"));
        assertEquals("Could not get your location.", ShadowToast.getTextOfLatestToast());
        // The value is left empty rather than showing a bearing for some unknown place.
        assertEquals("", app.host.text("compass_value"));
    }

    @Test
    public void qiblaBearingIsTheInitialGreatCircleCourseToTheKaaba() {
        // The result is in degrees from north within -180..180, so Kuala Lumpur's 292.5° comes
        // back as 292.5 - 360, about -67.47.
        assertEquals(-67.47, QiblatUtils.caculateDirection(at(3.1579, 101.7116)), 0.01); // Kuala Lumpur, 292.5°
        assertEquals(118.98, QiblatUtils.caculateDirection(at(51.5074, -0.1278)), 0.01); // London
        assertEquals(58.48, QiblatUtils.caculateDirection(at(40.7128, -74.006)), 0.01); // New York
        // On the Kaaba's own longitude the course is due north (0) from the equator and due south
        // (180) from 60°N; a null location yields 0.
        assertEquals(0, QiblatUtils.caculateDirection(at(0, 39.82611)), 0.001); // due south of it
        assertEquals(180, QiblatUtils.caculateDirection(at(60, 39.82611)), 0.001); // due north of it
        assertEquals(0, QiblatUtils.caculateDirection(null), 0);
    }

    @Test
    public void directoryMapsTheNearbyHalalPlacesAndOpensThemFromMarkersAndTheNearbyList() {
        app.firstStartToHome(3.1579, 101.7116);
        // directory() returns only once the map holds at least one marker, so the list of titles
        // below is complete.
        GoogleMap map = directory();
        // the halal restaurants within 1 km, nearest first; not the cafe nor places further away
        assertEquals(Arrays.asList("Warung Nasi Lemak Ampang", "Restoran Bintang Mamak"), titles(map.getMarkers()));
        // Bounds on the camera show the map was fitted to the markers.
        assertNotNull(map.getCamera().bounds);

        // The locate button centres the map exactly on the stored fix, hence a tolerance of zero.
        app.host.tap("locate_me");
        assertEquals(3.1579, map.getCamera().target.latitude, 0);
        assertEquals(101.7116, map.getCamera().target.longitude, 0);

        // Index 1 is Restoran Bintang Mamak, following the nearest-first order asserted above.
        map.clickInfoWindow(map.getMarkers().get(1));
        // One step lets the click's navigation to the detail fragment run.
        app.host.step();
        assertTrue(app.host.topFragment() instanceof DirectoryDetailFragment);
        assertNotNull(app.host.find("Restoran Bintang Mamak"));
        app.host.back();

        // The More menu is given a second of app time before its Nearby entry is tapped.
        app.host.tap("More");
        app.host.run(1000);
        app.host.tap("Nearby");
        assertNotNull(app.host.find("Restoran Bintang Mamak"));
        app.host.tap("Warung Nasi Lemak Ampang");
        app.host.await("12 Jalan Ampang, 50450 Kuala Lumpur, Malaysia");
        // This place has two gallery pages; the other place detail has one.
        assertEquals(2, ((ViewPager) app.host.find("gallery")).getAdapter().getCount());
    }

    @Test
    public void placeSearchOpensTheDetailAndAPlaceFavouritedThereOpensAgainFromFavourites() throws InterruptedException {
        app.firstStartToHome(3.1579, 101.7116);
        directory();
        app.host.tap("More");
        app.host.run(1000);
        // The search fires only after typing stops, so pause() must follow before the result can
        // appear.
        app.host.type("mamak");
        pause();
        app.host.await("Restoran Bintang Mamak, Jalan Sultan Ismail, Kuala Lumpur");
        app.host.tap("Restoran Bintang Mamak, Jalan Sultan Ismail, Kuala Lumpur");
        app.host.await("40 Jalan Sultan Ismail, 50250 Kuala Lumpur, Malaysia");

        // Favouriting from the detail screen creates the single DirectoryEntry row, keyed by the
        // place id.
        app.host.tap("Favourites");
        DirectoryEntry row = new Select().from(DirectoryEntry.class).executeSingle();
        assertEquals("place-2", row.placeId);
        assertTrue(row.isFavourite);
        app.host.back();

        app.host.tap("More"); // closes the search
        app.host.run(1000);
        // More is tapped a second time to reopen the menu, now with the search closed, and reach
        // Favourites.
        app.host.tap("More");
        app.host.run(1000);
        app.host.tap("Favourites");
        app.host.tap("Restoran Bintang Mamak");
        app.host.await("03-2100 0002");
        assertTrue(app.host.topFragment() instanceof DirectoryDetailFragment);
    }

    @Test
    public void placeDetailShowsThePlaceAndFavouritesRoutesSharesAndCalls() {
        app.firstStartToHome(3.1579, 101.7116);
        GoogleMap map = directory();
        map.clickInfoWindow(map.getMarkers().get(1));
        app.host.await("03-2100 0002");
        // Each text is passed as the assertion message, so a failure names the missing text.
        for (String text : new String[]{"Restoran Bintang Mamak", "40 Jalan Sultan Ismail, 50250 Kuala Lumpur, Malaysia", "4.0", "Open now"}) {
            assertNotNull(text, app.host.find(text));
        }
        assertEquals(1, ((ViewPager) app.host.find("gallery")).getAdapter().getCount());

        app.host.tap("Route");
        // outside collects the intents sent out of the app, oldest first; removing index 0 each
        // time leaves the next tap's intent at the front.
        Intent route = app.host.outside.remove(0);
        // The route opens turn-by-turn navigation to the place's coordinates and is pinned to the
        // maps app's package.
        assertEquals("google.navigation:q=3.155,101.71", route.getDataString());
        assertEquals("com.google.android.apps.maps", route.getPackage());
        app.host.tap("Share");
        // Share sends a chooser; the actual send intent with the text rides in EXTRA_INTENT.
        Intent share = app.host.outside.remove(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://maps.google.com/?q=3.155"));
        app.host.tap("Call");
        Intent call = app.host.outside.remove(0);
        // ACTION_DIAL opens the dialler with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:03-2100 0002", call.getDataString());

        app.host.tap("Favourites");
        assertTrue(new Select().from(DirectoryEntry.class).<DirectoryEntry>executeSingle().isFavourite);
        app.host.back();
        app.host.tap("More");
        app.host.run(1000);
        app.host.tap("Favourites");
        app.host.tap("Restoran Bintang Mamak");
        app.host.await("03-2100 0002");
        app.host.tap("Favourites"); // no longer a favourite: the row is updated, the list drops it
        List<DirectoryEntry> rows = new Select().from(DirectoryEntry.class).execute();
        // Unfavouriting updates the existing row instead of deleting it, so one row remains.
        assertEquals(1, rows.size());
        assertFalse(rows.get(0).isFavourite);
        app.host.back();
        // After going back, a second of app time lets the favourites list refresh and drop the
        // place.
        app.host.run(1000);
        assertNull(app.host.find("Restoran Bintang Mamak"));
    }

    @Test
    public void placeDetailWithoutAMapsAppOrLeftBeforeItsAnswerDoesNotCrash() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The detail screen is started directly with the arguments for place-2, bypassing the map.
        SecondaryActivity.start(context, DirectoryDetailFragment.class, new DirectoryDetailFragment().getArgs("place-2"));
        app.host.step();
        app.host.await("03-2100 0002");
        // a phone without the maps app
        shadowOf(context).checkActivities(true);
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // Route tap has to catch that and show a toast instead of crashing.
        app.host.tap("Route");
        // Checking is turned off again so that later starts in this test are not affected.
        shadowOf(context).checkActivities(false);
        assertEquals("No maps app to show the route", ShadowToast.getTextOfLatestToast());
        app.host.back();

        // the place's answer is slow to come, and fails after the user has left
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // The socket accepts connections (backlog 50) but never replies, so the detail's
            // request stays pending while the screen is closed.
            System.setProperty(DefaultApplication.SERVER_PROPERTY, "http://127.0.0.1:" + slow.getLocalPort());
            SecondaryActivity.start(context, DirectoryDetailFragment.class, new DirectoryDetailFragment().getArgs("place-2"));
            app.host.step();
            assertTrue(app.host.topFragment() instanceof DirectoryDetailFragment);
            app.host.back(); // the loading dialog, which closes the screen
            // No activity is left on top once the dialog's back has closed the screen.
            assertNull(app.host.top());
        }
        // The server is restored before the wait, so nothing after this depends on the silent
        // socket.
        System.setProperty(DefaultApplication.SERVER_PROPERTY, app.server.url());
        // Waiting for the network to go quiet lets the pending request end and its failure reach a
        // screen that is already gone; a crash there would fail the test.
        app.host.await(App::networkQuiet);
        app.host.run(500);
    }

    /** Opens the directory tab and waits for its map's markers. */
    private GoogleMap directory() {
        app.host.tap("Directory");
        // Markers arrive asynchronously after the tab opens, so the wait polls until the map holds
        // one.
        app.host.await(() -> !((DirectoryFragment) app.host.topFragment()).getGoogleMap().getMarkers().isEmpty());
        return ((DirectoryFragment) app.host.topFragment()).getGoogleMap();
    }

    /** The user stops typing: real time passes (the search times its pause by the wall clock), then the app's. */
    private void pause() throws InterruptedException {
        // The search measures the pause by the wall clock, so real time must pass first; run(500)
        // then moves the app's scheduler on.
        Thread.sleep(500);
        app.host.run(500);
    }

    /**
     * Values are in the phone's own axes; the event is built for the default sensor of the given
     * type, which setUp must have added.
     */
    private void sense(int type, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type))
                .setValues(values).build());
    }

    /** The angle the compass dial is turned to when its animation ends. */
    private double dialRotation() {
        Animation animation = app.host.find("compass_groupview").getAnimation();
        Transformation t = new Transformation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call starts the animation's clock at now if it has not yet started; the second
        // asks for a time past the end, which yields the final transform.
        animation.getTransformation(now, t);
        animation.getTransformation(now + animation.getDuration() + 1, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // For a pure rotation, MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2 gives θ in degrees
        // within -180..180.
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    /**
     * Titles keep the map's marker order, which the assertions rely on.
     */
    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) titles.add(marker.getTitle());
        return titles;
    }

    private static Location at(double lat, double lng) {
        // The provider name is empty; only latitude and longitude are read.
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
