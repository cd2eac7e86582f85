package com.galvinex.solat;

import static com.galvinex.solat.NewsTest.feed;
import static com.galvinex.solat.NewsTest.open;
import static com.galvinex.solat.NewsTest.pull;
import static com.galvinex.solat.NewsTest.scrollTo;
import static com.galvinex.solat.NewsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.activeandroid.query.Select;
import com.galvinex.solat.host.App;
import com.galvinex.solat.host.Host;
import com.galvinex.solat.newsfeed.NewsDetailActivity;
import com.galvinex.solat.storage.GeneralStorage;
import com.google.gson.JsonObject;

import galvinex.com.news.SettingManager;
import galvinex.com.news.ads.AdsDataInfo;
import galvinex.com.news.detail.impl.NormalNewsDetailFragment;
import galvinex.com.news.detail.impl.WebNewsDetailFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Ads: the splash's preload and server settings, ad rows in the feed, the detail's ad, reports. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String AD = "Jangan terlepas solat";

    @Rule
    public final App app = new App();
    private SettingManager settings;

    @Before
    public void setUp() {
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashPreloadsTheAdsOfEachLanguageAndTakesTheServerSettings() {
        settings.setNewsDetailAd(false);
        app.host.launch();
        app.host.await(() -> settings.getThirdPartyAd() && new Select().from(AdsDataInfo.class).execute().size() == 3);
        for (String lang : new String[]{"en", "ms", "id"}) {
            assertEquals(lang, 1, new Select().from(AdsDataInfo.class).where("lang = ?", lang).execute().size());
        }
        assertTrue(settings.getNewsDetailAd());
        GeneralStorage storage = new GeneralStorage(RuntimeEnvironment.getApplication());
        assertTrue(storage.isNewsHubEnable());

        // once the user has switched the hub, the server's default no longer applies
        app.host.await(() -> app.host.top() instanceof MainActivity);
        app.host.tap("Me");
        app.host.tap("News on the home screen");
        app.host.launch();
        app.host.run(2000);
        app.host.top(MainActivity.class);
        assertFalse(storage.isNewsHubEnable());
        assertEquals(3, new Select().from(AdsDataInfo.class).execute().size());
    }

    @Test
    public void feedAdsTakeTurnsAndReportWhatTheUserSees() throws ReflectiveOperationException {
        openNewsAfterSplash(app.host);
        // the preloaded first page, an ad row after nine news: the backend's turn
        scrollTo(app.host, 9);
        assertEquals("(ad) " + AD, titles(app.host).get(9));
        assertTrue(app.host.screen().contains(AD));
        assertEquals("102", reported(1, 1, 1).get("advertId").getAsString());

        // the next page brings a row at 18, Facebook's turn; unfilled, it goes after 3 s
        scrollTo(app.host, feed(app.host).getItemCount() - 1);
        app.host.await(() -> titles(app.host).size() == 21);
        assertEquals("(ad) ", titles(app.host).get(18));
        scrollTo(app.host, 18);
        app.host.run(3500);
        assertEquals(20, titles(app.host).size());
        assertFalse(titles(app.host).contains("(ad) "));

        // a tap on the backend ad opens its link through the news detail's action
        scrollTo(app.host, 9);
        app.host.tap(AD);
        app.host.top(NewsDetailActivity.class);
        assertTrue(app.host.topFragment() instanceof WebNewsDetailFragment);
        WebView web = (WebView) app.host.topFragment().getView();
        assertEquals(app.server.url() + "/store/apps/details?id=com.galvinex.solat", shadowOf(web).getLastLoadedUrl());
        assertEquals("102", reported(2, 1, 1).get("advertId").getAsString());
        app.host.await(() -> app.host.find("Loading") == null); // the ad has no news detail: its spinner goes
        app.host.back();
        app.host.top(MainActivity.class);

        // third-party ads off: every row is the backend's
        settings.setThirdPartyAd(false);
        scrollTo(app.host, 0);
        pull(app.host);
        scrollTo(app.host, 9);
        assertEquals("(ad) " + AD, titles(app.host).get(9));
    }

    @Test
    public void detailAdSectionShowsTheBackendAdThenFacebooks() throws ReflectiveOperationException {
        openNewsAfterSplash(app.host);
        open(app.host, "Masjid buka pusat pembelajaran baharu", NormalNewsDetailFragment.class);
        app.host.await(() -> app.host.screen().contains(AD));
        // the page scrolls with the ad in view: one impression
        View page = app.host.find("lv_news_detail_view");
        page.scrollBy(0, 10);
        // what the next frame tells the page's listeners after a scroll (no frames are drawn here)
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        scrolled.invoke(page.getViewTreeObserver());
        app.host.run(300);
        JsonObject seen = reported(1, 1, 2);
        assertEquals(2002, seen.get("newsId").getAsLong());

        app.host.tap(AD);
        assertTrue(app.host.topFragment() instanceof WebNewsDetailFragment);
        assertEquals(2002, reported(2, 1, 2).get("newsId").getAsLong());
        app.host.await(() -> app.host.find("Loading") == null);
        app.host.back();
        app.host.back();
        app.host.top(MainActivity.class);

        // the next detail's turn is Facebook's, which fills nothing: no ad section
        open(app.host, "Kaunter zakat dibuka lebih lama", NormalNewsDetailFragment.class);
        app.host.await(() -> app.host.screen().contains("supaya pekerja boleh membayar"));
        app.host.run(3500);
        assertFalse(app.host.screen().contains(AD));
    }

    @Test
    public void droppedAdRowsLeaveEveryNewsRowInPlace() throws ReflectiveOperationException {
        openNewsAfterSplash(app.host);
        scrollTo(app.host, feed(app.host).getItemCount() - 1);
        app.host.await(() -> titles(app.host).size() == 21);
        List<String> news = news();
        assertEquals(19, news.size());

        // refreshed, the row at 9 is Facebook's and goes; the next page's row at 18 comes after that
        scrollTo(app.host, 0);
        pull(app.host);
        scrollTo(app.host, 9);
        app.host.run(3500);
        assertEquals(11, titles(app.host).size());
        scrollTo(app.host, feed(app.host).getItemCount() - 1);
        app.host.await(() -> titles(app.host).size() == 20);
        scrollTo(app.host, 18);
        app.host.run(3500);
        assertEquals(news, titles(app.host));

        // from the cache: rows at 9 (Facebook's, goes) and 18 (the backend's, filled once shown)
        app.host.tap("Popular");
        app.host.tap("News");
        scrollTo(app.host, 9);
        app.host.run(3500);
        scrollTo(app.host, 17);
        assertEquals("(ad) " + AD, titles(app.host).get(17));
        assertEquals(news, news());
        // a page with nothing older adds no second row for the same ad
        scrollTo(app.host, feed(app.host).getItemCount() - 1);
        app.host.run(1000);
        assertEquals(20, titles(app.host).size());
    }

    @Test
    public void aRefreshedListKeepsItsAdRowWhenTheOldRowsTimeRunsOut() throws ReflectiveOperationException {
        openNewsAfterSplash(app.host);
        // the row at 9 shows the backend's ad; within its 3 s the list goes back up and is refreshed
        scrollTo(app.host, 9);
        scrollTo(app.host, 0);
        settings.setThirdPartyAd(false);
        pull(app.host);
        app.host.run(3500);
        // the new list's row at 9, the backend's again, waits for the user there
        scrollTo(app.host, 9);
        assertEquals("(ad) " + AD, titles(app.host).get(9));
    }

    /** The app started as usual (splash: ads and settings), then its news tab. */
    private void openNewsAfterSplash(Host host) {
        host.launch();
        host.await(() -> host.top() instanceof MainActivity && host.screen().contains("Kaunter zakat dibuka lebih lama"));
        host.tap("News");
        host.await(() -> titles(host).size() == 12);
    }

    /** The news rows of the list, without its ad rows. */
    private List<String> news() {
        List<String> news = new ArrayList<>();
        for (String title : titles(app.host)) if (!title.startsWith("(ad) ")) news.add(title);
        return news;
    }

    /** The report the activity endpoint received: activity 1 impression, 2 click; type 1 backend ad. */
    private JsonObject reported(int activity, int type, int placement) {
        app.host.await(() -> find(activity, type, placement) != null);
        return find(activity, type, placement);
    }

    private JsonObject find(int activity, int type, int placement) {
        for (JsonObject report : new ArrayList<>(app.server.getActivities())) {
            if (report.get("activity").getAsInt() == activity && report.get("type").getAsInt() == type
                    && report.get("placement").getAsInt() == placement) return report;
        }
        return null;
    }
}
