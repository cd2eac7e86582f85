/*
 * Robolectric tests that drive the news tab, the news detail screens and Main's news preload as a
 * user would, through the App rule's host, which starts screens, taps views by text or id, runs
 * the looper and waits on conditions. Feed content comes from the rule's server, whose address
 * sits in DefaultApplication.SERVER_PROPERTY; tests that point it at a dead port put it back
 * before going on. The static helpers at the end turn gestures into MotionEvents sent straight to
 * views, so every scroll, pull, drag and pinch takes the same touch path a finger would. Two tests
 * check request parsing and text size conversion directly.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.activeandroid.query.Select;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.galvinex.solat.host.App;
import com.galvinex.solat.host.Host;
import com.galvinex.solat.newsfeed.NewsDetailActivity;
import com.galvinex.solat.storage.GeneralStorage;
import com.google.gson.JsonObject;

import csu.org.dependency.volley.BaseJsonRequest;
import csu.org.dependency.volley.BaseStringRequest;
import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GenericRequest;

import galvinex.com.news.SettingManager;
import galvinex.com.news.components.Utils;
import galvinex.com.news.detail.LargeVideoActivity;
import galvinex.com.news.detail.impl.ImageNewsDetailFragment;
import galvinex.com.news.detail.impl.NormalNewsDetailFragment;
import galvinex.com.news.detail.impl.VideoNewsDetailFragment;
import galvinex.com.news.detail.impl.WebNewsDetailFragment;
import galvinex.com.news.detail.youtube.FullscreenYoutubeActivity;
import galvinex.com.news.entity.NewsItem;
import galvinex.com.news.list.NewsFeedAdapter;
import galvinex.com.news.list.NewsFeedFragment;
import galvinex.com.video.VideoController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The news tab, the news details by type, and Main's news preload (red dot, home hub). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The Malay feed's first title. Tests expect it at the head of the feed and use its presence
     * on the home screen to tell whether the news hub is shown.
     */
    static final String TJ = "Jadual Ramadan kini dalam aplikasi";

    /**
     * Each test gets a fresh rule, so host, server and stored data do not carry over from one test
     * to the next.
     */
    @Rule
    public final App app = new App();

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with storage already marked as past the first
        // run.
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
    }

    @Test
    public void newsTabShowsServerPagesThenTheCacheAndOpensTheDetail() throws ReflectiveOperationException {
        // opened at the news tab (as after a pushed news), nothing is cached: the server's first page
        openNewsTab(app.host);
        // With nothing cached, the first server page gives 11 rows.
        List<String> first = titles(app.host);
        assertEquals(11, first.size());
        assertEquals(TJ, first.get(0));
        // The first row is TJ, and it is drawn as a headline row rather than an ordinary one.
        assertEquals(NewsItem.NewsType.NEWS_TYPE_HEADLINE, feed(app.host).getItem(0).getItemType());

        // load more: the news older than the last row
        scrollTo(app.host, feed(app.host).getItemCount() - 1);
        // Scrolling to the last row asks for the next page; 19 rows means the 8 older news were
        // added to the 11.
        app.host.await(() -> titles(app.host).size() == 19);
        List<String> all = titles(app.host);
        // Older news are appended after the first page, which stays unchanged in order.
        assertEquals(first, all.subList(0, 11));
        assertEquals("Masjid negeri dibaiki sebelum Ramadan", all.get(18));
        // The 19 titles are all distinct, so no news is appended twice.
        assertEquals(19, new HashSet<>(all).size());

        open(app.host, "Masjid buka pusat pembelajaran baharu", NormalNewsDetailFragment.class);
        app.host.await(() -> app.host.screen().contains("Kelas al-Quran kanak-kanak bermula minggu depan"));
        app.host.back();

        // pull to refresh: the first page again
        scrollTo(app.host, 0);
        pull(app.host);
        // A refresh replaces the list with the first page alone, dropping the 8 loaded after it.
        assertEquals(first, titles(app.host));

        // back on the tab later: every saved news at once, from the cache
        app.host.tap("Popular");
        app.host.tap("News");
        // Back on the tab, the feed shows all 19 from the cache in one go, in the order they were
        // loaded.
        assertEquals(all, titles(app.host));
    }

    @Test
    public void newsTabKeepsOneFeedThroughTabChangesAndARecreation() {
        openNewsTab(app.host);
        app.host.tap("Popular");
        app.host.tap("News");
        // Switching tabs must reuse the news feed fragment rather than add a second one.
        assertEquals(1, feeds((MainActivity) app.host.top()));

        // A second MainActivity is built from the same intent, so it also opens at the news tab;
        // after recreate its restored fragments must still hold one feed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, app.host.top().getIntent()).setup();
        main.recreate();
        assertEquals(1, feeds(main.get()));
    }

    @Test
    public void textDetailTakesTheChosenTextSizeAndItsPicturesOpenInAPager() {
        openNewsTab(app.host);
        open(app.host, "Masjid buka pusat pembelajaran baharu", NormalNewsDetailFragment.class);
        app.host.await(() -> app.host.screen().contains("Kelas al-Quran kanak-kanak bermula minggu depan"));
        assertTrue(app.host.screen().contains("Pusat baharu Tap the picture to see more"));
        TextView content = (TextView) app.host.find("tx_news_detail_main_news_content");
        // Baseline size of the body text, taken before the size setting changes.
        float normal = content.getTextSize();

        app.host.tap("More");
        // The text-size bar is dragged from its middle to 70% of its width, which must raise the
        // stored scale above 1.1.
        drag(app.host.find("bottom_menu_text_size_pb"), 0.7f);
        app.host.tap("Close");
        float scale = SettingManager.getInstance(RuntimeEnvironment.getApplication()).getTextSizeChange();
        assertTrue(scale > 1.1f);
        // The open article applies the new scale at once: a 0.01 px tolerance on normal times
        // scale.
        assertEquals(normal * scale, content.getTextSize(), 0.01f);

        app.host.tap("iv_news_detail_head_image");
        // Tapping the head picture opens the picture pager on its first of two pictures.
        app.host.await(() -> app.host.topFragment() instanceof ImageNewsDetailFragment && app.host.screen().contains("1/2"));
        assertTrue(app.host.screen().contains("Pusat baharu"));
        ViewGroup pager = (ViewGroup) app.host.find("image_pager");
        swipeLeft(pager);
        assertTrue(app.host.screen(), app.host.screen().contains("2/2") && app.host.screen().contains("Bilik darjah"));
        // After one left swipe the second picture is child 1 of the pager.
        ImageView picture = (ImageView) pager.getChildAt(1);
        // Waits for the bitmap, as the image matrix only holds a fitted scale once a drawable is
        // set.
        app.host.await(() -> picture.getDrawable() != null);
        float fitted = scaleOf(picture);
        pinch(picture);
        // A pinch must enlarge the picture beyond its fitted scale.
        assertTrue(scaleOf(picture) > fitted);

        // another article opens at the chosen size
        app.host.back();
        // Two backs: the first leaves the pager, the second the article.
        app.host.back();
        open(app.host, "Kaunter zakat dibuka lebih lama", NormalNewsDetailFragment.class);
        assertEquals(normal * scale, ((TextView) app.host.find("tx_news_detail_main_news_content")).getTextSize(), 0.01f);
    }

    @Test
    public void videoWebAndYoutubeDetailsOpenFromTheFeed() {
        openNewsTab(app.host);
        open(app.host, "Video: cara berwuduk yang betul", VideoNewsDetailFragment.class);
        VideoView video = (VideoView) app.host.top().findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        assertEquals("https://media.example/video/wuduk.mp4", player.getVideoPath());
        app.host.tap("video_play_huge_btn");
        // The shadow player does not prepare by itself, so the duration is set and the prepared
        // listener is called by hand; step then runs whatever the listener posted.
        player.setDuration(120000);
        player.getOnPreparedListener().onPrepared(null);
        app.host.step();
        assertTrue(video.isPlaying());

        // Controls hide on their own after a while, so they are shown again right before each tap
        // on one of them.
        controls(app.host.topFragment().getView());
        app.host.tap("video_play_btn");
        assertFalse(video.isPlaying());
        controls(app.host.topFragment().getView());
        app.host.tap("video_play_btn");
        assertTrue(video.isPlaying());

        controls(app.host.topFragment().getView());
        drag(app.host.find("video_seekbar"), 0.5f);
        // Dragging to half the bar on a 120000 ms video lands near 60000, within 1 s.
        assertEquals(60000, video.getCurrentPosition(), 1000);
        int seeked = video.getCurrentPosition();

        // enlarged, it plays on from there; back, the page plays on from where it got to
        controls(app.host.topFragment().getView());
        app.host.tap("video_enlarge_btn");
        VideoView large = (VideoView) app.host.top(LargeVideoActivity.class).findViewById(R.id.video_view);
        // The enlarged player starts at the position the page reached and keeps playing.
        assertEquals(seeked, large.getCurrentPosition());
        assertTrue(large.isPlaying());
        large.seekTo(90000);
        controls(app.host.top().findViewById(android.R.id.content));
        app.host.tap("video_back_ll");
        assertTrue(app.host.topFragment() instanceof VideoNewsDetailFragment);
        // Coming back, the page takes up the enlarged player's last position, 90000, and plays on.
        assertEquals(90000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        app.host.back();

        // a web page: back walks its history first
        open(app.host, "Panduan zakat fitrah tahun ini", WebNewsDetailFragment.class);
        WebView web = (WebView) app.host.topFragment().getView();
        ShadowWebView engine = shadowOf(web);
        assertEquals("https://zakat.example/panduan", engine.getLastLoadedUrl());
        // the page loads, and the user follows a link in it
        engine.pushEntryToHistory("https://zakat.example/panduan");
        engine.getWebViewClient().onPageFinished(web, "https://zakat.example/panduan");
        // The client lets a followed link load in the same view: the last loaded URL becomes the
        // link.
        engine.getWebViewClient().shouldOverrideUrlLoading(web, "https://zakat.example/kadar");
        engine.pushEntryToHistory("https://zakat.example/kadar");
        assertEquals("https://zakat.example/kadar", engine.getLastLoadedUrl());
        app.host.back();
        // The first back walks the page history and keeps the web detail open.
        assertTrue(app.host.topFragment() instanceof WebNewsDetailFragment);
        assertEquals("https://zakat.example/panduan", web.getUrl());
        app.host.back();
        // The second back, with no history left, closes the detail and returns to Main.
        app.host.top(MainActivity.class);

        // a Play link opens outside
        open(app.host, "Tempah pakej umrah lebih awal", null);
        app.host.top(MainActivity.class);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.umrah", app.host.outside.get(0).getDataString());

        open(app.host, "Video: tazkirah Jumaat minggu ini", null);
        ViewGroup page = (ViewGroup) app.host.top(FullscreenYoutubeActivity.class).findViewById(android.R.id.content);
        // A YouTube news opens a full-screen activity whose first content child is a WebView
        // loading the video's page.
        assertEquals("https://www.youtube.com/watch?v=tazkirah", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void videoDragsSeekFromWhereItPlaysAndLeaveAPausedVideoPaused() {
        openNewsTab(app.host);
        open(app.host, "Video: cara berwuduk yang betul", VideoNewsDetailFragment.class);
        View page = app.host.topFragment().getView();
        VideoView video = (VideoView) page.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        app.host.tap("video_play_huge_btn");
        player.setDuration(120000);
        player.getOnPreparedListener().onPrepared(null);
        app.host.step();

        // played on to 1:00, a short drag right goes on a little from there
        video.seekTo(60000);
        // A 30 px drag right from x=100 while playing seeks forward from 60000, by less than 15 s.
        swipe(page, 30);
        int ahead = video.getCurrentPosition();
        assertTrue("at " + ahead, ahead > 60000 && ahead < 75000);
        assertTrue(video.isPlaying());
        // played on to 1:30, a short drag left goes back a little from there
        video.seekTo(90000);
        // A 30 px drag left from 90000 seeks back, again by less than 15 s, and play goes on.
        swipe(page, -30);
        int back = video.getCurrentPosition();
        assertTrue("at " + back, back > 75000 && back < 90000);
        assertTrue(video.isPlaying());

        // paused: a drag over the picture seeks nothing, the seek bar sets where play goes on
        controls(page);
        app.host.tap("video_play_btn");
        assertFalse(video.isPlaying());
        swipe(page, 30);
        assertFalse(video.isPlaying());
        // While paused, a drag over the picture leaves position and pause untouched.
        assertEquals(back, video.getCurrentPosition());
        controls(page);
        drag(app.host.find("video_seekbar"), 0.25f);
        int chosen = video.getCurrentPosition();
        // A quarter of the bar on 120000 ms is about 30000; the range allows for thumb and
        // rounding offsets, and play stays paused.
        assertTrue("at " + chosen, chosen > 20000 && chosen < 40000);
        assertFalse(video.isPlaying());
        app.host.tap("video_play_huge_btn");
        assertTrue(video.isPlaying());
        // Play resumes exactly where the seek bar put it.
        assertEquals(chosen, video.getCurrentPosition());

        // a player told to keep its video on pause keeps showing it
        VideoController keeping = new VideoController(app.host.top(), (ViewGroup) page, 320, false, "");
        // A second controller over the same page; with setVideoViewGoneOnPause(false), pausing
        // must not hide the video view.
        keeping.setVideoViewGoneOnPause(false);
        keeping.pause(false);
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void aPageThatFailsIsAskedForAgainWhenTheFooterIsTapped() {
        openNewsTab(app.host);
        System.setProperty(DefaultApplication.SERVER_PROPERTY, "http://127.0.0.1:1"); // no network
        scrollTo(app.host, feed(app.host).getItemCount() - 1);
        // Waits until the failed request for the next page has settled before the server address
        // is restored.
        app.host.await(App::networkQuiet);
        System.setProperty(DefaultApplication.SERVER_PROPERTY, app.server.url());
        // The failure adds no rows.
        assertEquals(11, titles(app.host).size());
        RecyclerView list = (RecyclerView) app.host.find("recyclerView");
        // The footer row sits one past the last news row, at the data size; tapping it asks for
        // the failed page again.
        list.findViewHolderForAdapterPosition(feed(app.host).getData().size()).itemView.performClick();
        app.host.await(() -> titles(app.host).size() == 19);
    }

    @Test
    public void mainPreloadsNewsForTheRedDotAndTheHomeHub() {
        app.host.launch();
        // Waits for a news title on the home screen, which shows the preload reached the hub.
        app.host.await(() -> app.host.screen().contains("Kaunter zakat dibuka lebih lama"));
        String home = app.host.screen();
        // TJ comes first on the hub, ahead of the other news.
        assertTrue(home, home.contains(TJ) && home.indexOf(TJ) < home.indexOf("Masjid buka pusat pembelajaran baharu"));
        // This picture news is loaded but must not appear on the hub.
        assertFalse(home.contains("Gambar: bazar Ramadan"));
        // The preload stores the 11 Malay news in the database.
        assertEquals(11, new Select().from(NewsItem.class).where("lang = ?", "ms").execute().size());
        View dot = app.host.top().findViewById(R.id.news_dot);
        // The red dot on the news tab shows there are news not yet seen.
        assertEquals(View.VISIBLE, dot.getVisibility());
        app.host.tap("Kaunter zakat dibuka lebih lama");
        // A hub row opens NewsDetailActivity directly.
        app.host.top(NewsDetailActivity.class);
        app.host.back();

        app.host.tap("News");
        // Visiting the news tab clears the dot.
        assertEquals(View.GONE, dot.getVisibility());

        app.host.tap("Me");
        // Switching the setting off removes the hub from Home.
        app.host.tap("News on the home screen");
        app.host.tap("Home");
        assertFalse(app.host.screen().contains(TJ));

        // a later start with no news not seen: no dot, and the hub stays off
        app.host.launch();
        app.host.await(() -> app.host.top() instanceof MainActivity && app.host.screen().contains("Prayer Times"));
        // Extra time for a preload to finish, so a dot shown late would still be caught.
        app.host.run(1000);
        assertEquals(View.GONE, app.host.top().findViewById(R.id.news_dot).getVisibility());
        assertFalse(app.host.screen().contains(TJ));

        // switched on again, the hub comes back
        app.host.tap("Me");
        // The switch-off from the earlier start is still stored.
        assertFalse(((Switch) app.host.find("setting_news_hub_cb")).isChecked());
        app.host.tap("News on the home screen");
        app.host.tap("Home");
        app.host.await(() -> app.host.screen().contains(TJ));
    }

    @Test
    public void detailScreenFollowsTheTypeAndTheVideoHost() {
        Application context = RuntimeEnvironment.getApplication();
        // A bare Activity is enough to start details, as only the started intent is checked.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // Each case: news type, video URL, advertorial flag, expected screen. Type 3 plays in the
        // app only from the listed video hosts; another host falls to the web detail, YouTube to
        // its full-screen activity, and an advertorial goes to the web detail whatever its type.
        Object[][] cases = {
                {0, "", false, NormalNewsDetailFragment.class},
                {1, "", false, NormalNewsDetailFragment.class},
                {2, "", false, ImageNewsDetailFragment.class},
                {3, "https://media.example/v.mp4", false, VideoNewsDetailFragment.class},
                {3, "https://videohost.example/v.mp4", false, VideoNewsDetailFragment.class},
                {3, "https://other.example/v.mp4", false, WebNewsDetailFragment.class},
                {3, "https://www.youtube.com/watch?v=x", false, FullscreenYoutubeActivity.class},
                {103, "", false, WebNewsDetailFragment.class},
                {2, "", true, WebNewsDetailFragment.class},
                {3, "https://www.youtube.com/watch?v=x", true, WebNewsDetailFragment.class},
        };
        for (Object[] c : cases) {
            NewsItem item = new NewsItem();
            item.setType((int) c[0]);
            item.setVideoUrl((String) c[1]);
            item.isAdvertorial = (boolean) c[2];
            // Both advertorial fields are set together in each case.
            item.advertorialLink = (boolean) c[2];
            NewsDetailActivity.Companion.start(feed, item);
            Intent started = shadowOf(context).getNextStartedActivity();
            // Details shown as fragments name their class in the "fragment" extra; any other
            // screen is named by the intent's component.
            String screen = started.hasExtra("fragment") ? started.getStringExtra("fragment") : started.getComponent().getClassName();
            // The case itself is the failure message, so a wrong row is easy to find.
            assertEquals(Arrays.toString(c), ((Class<?>) c[3]).getName(), screen);
        }
    }

    @Test
    public void feedKeepsToTheChosenLanguageAndHeadsWithAPictureWithoutTj() {
        openNewsTab(app.host);
        // Under the default language, TJ heads the feed.
        assertEquals(TJ, titles(app.host).get(0));

        SettingManager.getInstance(RuntimeEnvironment.getApplication()).setLanguage(SettingManager.Language.LANG_INDONESIA);
        app.host.tap("Popular");
        app.host.tap("News");
        // After switching to Indonesian and back to the tab, only the 3 Indonesian news remain.
        app.host.await(() -> titles(app.host).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("Jadwal Ramadan kini ada di aplikasi", "Masjid membuka pusat belajar baru",
                "Loket zakat buka lebih lama")), new HashSet<>(titles(app.host)));
        NewsItem head = feed(app.host).getItem(0);
        // The head is a TJ item with a picture, shown as a headline.
        assertTrue(head.isTj() && !head.getHeadImg().isEmpty());
        assertEquals(NewsItem.NewsType.NEWS_TYPE_HEADLINE, head.getItemType());
    }

    @Test
    public void detailsShowWhatLoadsAfterTheItemAndOpenAnAddressWithoutScheme() {
        Application context = RuntimeEnvironment.getApplication();
        // a news from a push has no head image; the loaded detail's picture and caption show
        NewsItem pushed = new NewsItem(2002);
        // A pushed news carries only an id and a type; its picture and caption come from the
        // loaded detail.
        pushed.setType(1);
        NewsDetailActivity.Companion.start(context, pushed);
        app.host.await(() -> app.host.screen().contains("Kelas al-Quran kanak-kanak bermula minggu depan"));
        assertTrue(app.host.screen(), app.host.find("iv_news_detail_head_image") != null
                && app.host.screen().contains("Pusat baharu Tap the picture to see more"));
        app.host.back();

        // a picture news: a tap on the picture hides the caption, another shows it again
        NewsItem pictures = new NewsItem(2004);
        pictures.setType(2);
        NewsDetailActivity.Companion.start(context, pictures);
        // News 2004 has three pictures, counted 1/3 on the first.
        app.host.await(() -> app.host.screen().contains("1/3"));
        View caption = app.host.find("news_imagenews_text_detail_layout");
        View picture = ((ViewGroup) app.host.find("image_pager")).getChildAt(0);
        // Each tap waits out the double-tap window before its effect is checked.
        tapOn(picture);
        assertEquals(View.GONE, caption.getVisibility());
        tapOn(picture);
        assertEquals(View.VISIBLE, caption.getVisibility());
        app.host.back();

        // a web news whose address has no scheme opens it
        NewsItem web = new NewsItem(2007);
        web.setType(103);
        // An address with no scheme is passed to the WebView as it is.
        web.setUrl("zakat.example/panduan");
        NewsDetailActivity.Companion.start(context, web);
        // One looper step lets the detail screen attach its fragment.
        app.host.step();
        assertTrue(app.host.describe(), app.host.topFragment() instanceof WebNewsDetailFragment);
        assertEquals("zakat.example/panduan", shadowOf((WebView) app.host.topFragment().getView()).getLastLoadedUrl());
    }

    @Test
    public void repliesWithoutACharsetReadAsUtf8AndTextSizesArePixels() throws Exception {
        // a JSON reply whose content type names no charset
        String text = "Jadual \u0631\u0645\u0636\u0627\u0646";
        // The content type names no charset; read as ISO-8859-1, Volley's usual fallback, the
        // multibyte characters would not survive.
        NetworkResponse reply = new NetworkResponse(("{\"title\":\"" + text + "\"}").getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json"));
        // Five request classes, each expected to decode such a reply as UTF-8.
        Request<?>[] requests = {
                new GenericRequest<>("u", JsonObject.class, "", null, null),
                new BaseJsonRequest("u", "", null, null),
                new BaseStringRequest("u", ""),
                new galvinex.com.news.components.KotlinGenericRequest<>("u", Map.class, "", null, null),
                new com.galvinex.solat.internet.KotlinGenericRequest<>("u", Map.class, "", null, null),
        };
        for (Request<?> request : requests) {
            // getDeclaredMethod looks only at the class itself, so each class must declare its own
            // parseNetworkResponse.
            Method parse = request.getClass().getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
            parse.setAccessible(true);
            Object result = ((Response<?>) parse.invoke(request, reply)).result;
            // String.valueOf covers JsonObject, String and Map results alike.
            assertTrue(request.getClass() + ": " + result, String.valueOf(result).contains(text));
        }

        // a dimension is in pixels once, at any density
        RuntimeEnvironment.setQualifiers("xhdpi");
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getTextSize must equal the dimension in pixels rounded once, with no tolerance.
        assertEquals(Math.round(res.getDimension(R.dimen.home_pray_time_pager_margin)),
                Utils.getTextSize(res, R.dimen.home_pray_time_pager_margin), 0f);
    }

    // ---- what a user does, shared with AdsTest ----

    /** Main opened at its news tab. */
    static void openNewsTab(Host host) {
        // The extra.tab extra picks the tab Main opens at.
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra.tab", R.id.main_tab_news));
        // Waits until the list exists and its adapter holds at least one news.
        host.await(() -> host.find("recyclerView") != null && feed(host).getData().size() > 0);
    }

    static NewsFeedAdapter feed(Host host) {
        return (NewsFeedAdapter) ((RecyclerView) host.find("recyclerView")).getAdapter();
    }

    /** The rows of the news list; an ad's shows "(ad) " and its title. */
    static List<String> titles(Host host) {
        List<String> titles = new ArrayList<>();
        // Ads get a prefix so tests can tell them apart from news with the same title.
        for (NewsItem item : feed(host).getData()) titles.add(item.isAd() ? "(ad) " + item.getTitle() : item.getTitle());
        return titles;
    }

    /** The news feeds that Main holds, in its own fragments and in its top fragment's. */
    private static int feeds(MainActivity main) {
        int feeds = 0;
        for (FragmentManager manager : Arrays.asList(main.getSupportFragmentManager(), main.getTopFragment().getChildFragmentManager())) {
            if (manager.getFragments() == null) continue; // none yet
            for (Fragment fragment : manager.getFragments()) {
                if (fragment instanceof NewsFeedFragment) feeds++;
            }
        }
        return feeds;
    }

    /** Scrolls the list until this row is whole on the screen, showing each row on the way down. */
    static void scrollTo(Host host, int position) {
        RecyclerView list = (RecyclerView) host.find("recyclerView");
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // A row above the view is reached with a jump; rows below are reached by scrolling.
        if (position < rows.findFirstCompletelyVisibleItemPosition()) list.scrollToPosition(position);
        while (position > rows.findLastCompletelyVisibleItemPosition() && list.canScrollVertically(1)) list.scrollBy(0, 100);
        // Lets any loads and layouts set off by the scroll run.
        host.run(200);
    }

    /** Scrolls to the news with this title and taps it; the screen it opens is shown. */
    static void open(Host host, String title, Class<?> fragment) {
        scrollTo(host, titles(host).indexOf(title));
        host.tap(title);
        // Gives the opened screen time to attach before its fragment is checked.
        host.run(300);
        if (fragment != null) assertTrue(host.describe(), fragment.isInstance(host.topFragment()));
    }

    /** Pulls the list down, as a user asks for the latest news. */
    static void pull(Host host) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) host.find("swipeRefreshLyt");
        long t = SystemClock.uptimeMillis();
        // Touch starts at y=50 and moves down in 40 px steps to 600, well past the pull distance
        // that starts a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Release after the long pull must leave the layout refreshing.
        assertTrue(layout.isRefreshing());
        // the spinner's animation, which tells the listener at its end, is not drawn here
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Refresh ends once the first page has come back.
        host.await(() -> !layout.isRefreshing());
    }

    /**
     * A tap on the picture (between its top bar and its middle button), which shows the controls;
     * no step after it, as they hide again on their own.
     */
    private static void controls(View page) {
        long t = SystemClock.uptimeMillis();
        // At (40, 60), the tap hits the picture and not its top bar or middle button.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 60, 0));
    }

    /** A tap on the view, told apart from a double tap once the wait for a second one is over. */
    private void tapOn(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 60, 0));
        // 500 ms passes the double-tap timeout, so the tap is delivered as a single one.
        app.host.run(500);
    }

    /** A drag of dx across the picture, from left of its middle button. */
    private static void swipe(View page, int dx) {
        long t = SystemClock.uptimeMillis();
        // One move of dx from x=100, the smallest drag that can be read as a seek.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 60, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 60, 0));
    }

    /** Drags a seek bar's thumb from its middle to this fraction of its width. */
    private static void drag(View bar, float to) {
        long t = SystemClock.uptimeMillis();
        // The touch stays at half the bar's height so it hits the track.
        float y = bar.getHeight() / 2f;
        // Down at the middle, then a move and up at the fraction, give a to of 0.25 on a 400 px
        // bar: 200 to 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
    }

    private void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 260; x >= 20; x -= 40) {
            // x goes from 300 down to 20 in 40 px steps while time runs from 40 ms to 280 ms, a
            // steady fling to the left.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
        // Lets the page settle before the next picture is read.
        app.host.run(500);
    }

    /** Two fingers spread apart over the view's middle. */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1 keep the two fingers apart from one event to the next.
        fingers[1].id = 1;
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (int step = 0; step <= 5; step++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            // Each step spreads the fingers by 40 px: 40 apart at step 0, 240 at step 5.
            a.x = x - 20 - step * 20;
            b.x = x + 20 + step * 20;
            a.y = b.y = y;
            if (step == 0) {
                // The first finger goes down alone, as a pinch starts with ACTION_DOWN for one
                // pointer.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            // Step 0 adds the second finger with ACTION_POINTER_DOWN and its index 1 shifted into
            // the action; later steps are moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, fingers, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix is the picture's horizontal scale, which a pinch raises.
        return values[Matrix.MSCALE_X];
    }
}
