package com.galvinex.solat.host;

import backend.BackendServer;

import csu.org.dependency.volley.DefaultApplication;

import com.activeandroid.query.Select;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.guide.GuideMethodActivity;
import com.galvinex.solat.home.HomeFragment;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.google.firebase.messaging.FirebaseMessaging;

import galvinex.com.news.SettingManager;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * A test's app: the backend stand-in on this machine, the app pointed at it through its setting, and
 * the host that drives the app.
 */
public class App extends ExternalResource {
    public BackendServer server;
    public Host host;
    private Locale locale;
    private TimeZone zone;

    @Override
    protected void before() throws Exception {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        forgetProcess();
        server = BackendServer.start(0);
        System.setProperty(DefaultApplication.SERVER_PROPERTY, server.url());
        host = new Host();
    }

    /**
     * A new user's first start: the guide offers sign-in, asks for the location (denied), takes
     * JAKIM, Kuala Lumpur by hand and opens the home tab.
     */
    public void firstStartToHome() {
        host.launch();
        host.run(2000);
        host.top(LoginActivity.class);
        host.tap("Skip");
        host.answerPermissions(false);
        host.top(GuideMethodActivity.class);
        host.tap("JAKIM");
        host.run(1000);
        host.tap("Done");
        host.await(() -> host.topFragment() instanceof HomeFragment);
    }

    /** A new user's first start at lat, lng, letting the guide locate the phone, to the home tab. */
    public void firstStartToHome(double lat, double lng) {
        host.launch();
        host.run(2000);
        host.tap("Skip");
        host.locate(lat, lng);
        host.answerPermissions(true);
        // the guide waits 6 s for the times: on a phone the network answers within them
        host.settle(() -> new Select().from(PrayTimeEntity.class).exists());
        host.run(7000);
        host.await(() -> host.topFragment() instanceof HomeFragment);
    }

    /** Opens the screen with this fragment as the home grid does (SecondaryActivity.start). */
    public void open(Class<? extends SupportFragment> fragment) {
        SecondaryActivity.start(RuntimeEnvironment.getApplication(), fragment, null);
        host.step();
    }

    /** The app's network queue, which all its requests go through. */
    public static RequestQueue network() {
        return ReflectionHelpers.getField(DefaultApplication.getInstance(), "mRequestQueue");
    }

    @Override
    protected void after() {
        System.clearProperty(DefaultApplication.SERVER_PROPERTY);
        stopNetwork();
        server.stop();
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
        forgetProcess();
    }

    /** Whether every request that the app made has had its answer handled. */
    public static boolean networkQuiet() {
        Set<?> current = ReflectionHelpers.getField(network(), "mCurrentRequests");
        synchronized (current) {
            return current.isEmpty();
        }
    }

    /** Stops the app's network queue and waits for its threads, so that no answer of this test reaches the next. */
    private static void stopNetwork() {
        RequestQueue queue = network();
        queue.stop();
        List<Thread> threads = new ArrayList<>(Arrays.<Thread>asList(ReflectionHelpers.<NetworkDispatcher[]>getField(queue, "mDispatchers")));
        threads.add(ReflectionHelpers.<CacheDispatcher>getField(queue, "mCacheDispatcher"));
        for (Thread thread : threads) {
            try {
                if (thread != null) thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Each test is a new start of the app's process on a new device, but the JVM keeps statics
     * (and, until after() stops it and its threads end, the app's network queue; after() also gives
     * the device back its locale and time zone): no services run, no one listens on the bus, the
     * news settings forget the earlier application, and no push topics are subscribed.
     */
    private static void forgetProcess() {
        ServiceHost.reset();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(SettingManager.class, "gSettingManager", null);
        for (String topic : FirebaseMessaging.getInstance().getTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }
}
