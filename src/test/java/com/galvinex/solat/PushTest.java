/*
 * Feeds push payloads into the app's FCM listener and checks the notifications that result and the
 * screens they open. Each test passes key and value pairs to push and then reads the result back
 * from the shadow NotificationManager by id. A verse push is read back at id 100. A news push is
 * read back at its news_id. Pushes whose version list leaves out the tested version, or that lack
 * a version list or a type, leave no notification. A separate test drives MainActivity with debug
 * logging on and checks, through Robolectric's captured log, that the analytics SDKs were reached.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.flurry.android.FlurryAgent;
import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.fcm.MyFcmListenerService;
import com.galvinex.solat.host.App;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.newsfeed.NewsDetailActivity;
import com.galvinex.solat.popular.PopularFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.umeng.analytics.MobclickAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** Push messages become notifications that open the verse or the news item; analytics reach their SDKs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Fresh app harness per test: screen host plus stub server.
     */
    @Rule
    public final App app = new App();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void quranPushNotifiesAndOpensTheVerse() {
        // A type 1 push names a chapter and verse; title and subtitle become the notification's
        // title and text.
        push("limit_versions", "0.1.2,0.1.3", "type", "1", "chapter", "1", "verse", "6",
                "title", "Verse of the day", "subtitle", "Al-Fatihah 6");
        Notification n = notification(100);
        assertEquals("Verse of the day", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Al-Fatihah 6", n.extras.getString(Notification.EXTRA_TEXT));

        // Starts the content intent itself, as tapping the notification would.
        app.host.start(shadowOf(n.contentIntent).getSavedIntent());
        app.host.await("Ihdinas siratal mustaqim");
        assertTrue(app.host.screen(), app.host.topFragment() instanceof QuranDetailFragment);
        app.host.run(600);
        String screen = app.host.screen();
        assertTrue(screen, screen.contains("1:6") && screen.contains("Ihdinas siratal mustaqim"));
        // Verse 1 is absent from the screen, so the list opened at verse 6 and not at the top.
        assertNull(screen, app.host.find("1:1")); // opened at its verse
        app.host.back();
        app.host.back();
        // leaving the Quran that a push opened goes on to the app (its guide on a first run)
        app.host.await(() -> app.host.top() instanceof LoginActivity);
    }

    @Test
    public void newsPushNotifiesWithItsImageAndOpensTheItem() {
        // A type 2 push names a news item; its id is also the id the notification is looked up by.
        push("limit_versions", "0.1.3", "type", "2", "news_type", "1", "news_id", "1002",
                "title", "Mosque opens a new learning centre", "subtitle", "Classes for children start next week.",
                "news_head_img", "https://api.content.example/img/blue.png");
        // Polls until the notification exists, and then expects a large icon built from the head
        // image.
        app.host.await(() -> notification(1002) != null);
        Notification n = notification(1002);
        assertEquals("Mosque opens a new learning centre", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());

        app.host.start(shadowOf(n.contentIntent).getSavedIntent());
        app.host.run(3000);
        app.host.top(NewsDetailActivity.class);
        assertTrue(app.host.screen(), app.host.screen().contains("Mosque opens a new learning centre\n  Solat News\n"
                + "  A new learning centre opened beside the mosque."));
    }

    @Test
    public void newsOpenedFromAPushGoesOnToTheAppWhenLeftNotWhenRecreated() {
        push("limit_versions", "0.1.3", "type", "2", "news_type", "1", "news_id", "1002", "title", "Mosque opens a new learning centre");
        app.host.await(() -> notification(1002) != null);
        app.host.start(shadowOf(notification(1002).contentIntent).getSavedIntent());
        app.host.run(3000);
        // Keeps the launching intent so a second controller can open the same item by itself.
        Intent opened = app.host.top(NewsDetailActivity.class).getIntent();

        // the system recreates the screen (a rotation): nothing else opens
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup();
        detail.recreate();
        assertNull(shadowOf(context).getNextStartedActivity());
        // the user leaves it: the app's guide opens (a first run)
        detail.get().finish();
        // Runs the rest of the lifecycle after finish, which is when the app's next screen is
        // started.
        detail.pause().stop().destroy();
        assertEquals(LoginActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesForOtherVersionsOrWithoutATypeAreDropped() {
        // Each push lacks one requirement: a version list without 0.1.3, no version list, or no
        // type.
        push("limit_versions", "0.1.2", "type", "1", "chapter", "112", "verse", "3", "title", "Other version");
        push("type", "1", "chapter", "112", "verse", "3", "title", "No version");
        push("limit_versions", "0.1.3", "chapter", "112", "verse", "3", "title", "No type");
        // Gives any asynchronous handling time to post before checking that nothing was posted.
        app.host.run(1000);
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void analyticsReachFacebookFlurryAndUmengWhileTheScreensWork() {
        // Debug logging makes the Facebook and Umeng calls visible in ShadowLog.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        MobclickAgent.setDebugMode(true);
        app.host.start(new Intent(context, MainActivity.class));
        app.host.run(2000);
        assertTrue(FlurryAgent.isSessionActive());
        app.host.tap("Popular");
        app.host.run(2000);
        assertTrue(app.host.topFragment() instanceof PopularFragment);

        // Leaving the home page reports its time to Umeng and Facebook.
        boolean facebook = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            // Any one matching log entry is enough, so the scan ORs each entry into the flag.
            facebook |= item.msg.contains("\"_eventName\":\"mHomeFragment\"") && item.msg.contains("_valueToSum");
        }
        assertTrue(facebook);
        assertFalse(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException. Each
     * call builds a new listener service and hands it one message.
     */
    private void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("m", data));
    }

    private Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
