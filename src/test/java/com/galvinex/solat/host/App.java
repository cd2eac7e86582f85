package com.galvinex.solat.host;

import backend.BackendServer;

import csu.org.dependency.volley.DefaultApplication;

import com.android.volley.RequestQueue;
import com.galvinex.solat.home.HomeFragment;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Locale;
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

    /** A new user's first start, through the guide without location (JAKIM, Kuala Lumpur by hand), to the home tab. */
    public void firstStartToHome() {
        host.launch();
        host.run(2000);
        host.tap("Skip");
        host.answerPermissions(false);
        host.tap("JAKIM");
        host.run(1000);
        host.tap("Done");
        host.await(() -> host.topFragment() instanceof HomeFragment);
    }

    @Override
    protected void after() {
        System.clearProperty(DefaultApplication.SERVER_PROPERTY);
        server.stop();
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
        try {
            Field queue = DefaultApplication.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(DefaultApplication.getInstance())).stop();
            forgetProcess();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test is a new start of the app's process on a new device, but the JVM keeps statics
     * (and, until after() stops it, the app's network queue; after() also gives the device back its
     * locale and time zone): no services run, no one listens on the bus, the news settings forget
     * the earlier application, and no push topics are subscribed.
     */
    private static void forgetProcess() throws ReflectiveOperationException {
        ServiceHost.reset();
        for (String[] field : new String[][]{{"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"galvinex.com.news.SettingManager", "gSettingManager"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        for (String topic : FirebaseMessaging.getInstance().getTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }
}
