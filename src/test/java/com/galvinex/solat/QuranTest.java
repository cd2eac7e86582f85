/*
 * Robolectric tests for the Quran screens: surah and juz lists, the verse detail with its
 * favourite, note, share and play-through audio, text size set from the menu's seek bar and by
 * pinching, swiping between surahs, the popular tab, verses opened from a push, and recreation.
 * Results are checked through the QuranItem rows stored in the database (ordered by cIndex),
 * through GeneralStorage values, and through the events an Events subscriber collects on the
 * default EventBus. Audio tests destroy the AudioPlayer singleton first and give ShadowMediaPlayer
 * each verse URL's media info or an exception before play is tapped. The touch, press and fling
 * helpers build MotionEvents and dispatch them straight to the views, with times taken from
 * SystemClock.uptimeMillis.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.component.AudioPlayer;
import com.galvinex.solat.doa.DoaDetailFragment;
import com.galvinex.solat.host.App;
import com.galvinex.solat.popular.PopularAyatFragment;
import com.galvinex.solat.quran.QuranFragment;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.setting.collections.FavouriteEvent;
import com.galvinex.solat.setting.collections.NoteChangeEvent;
import com.galvinex.solat.storage.GeneralStorage;

import csu.org.dependency.volley.DefaultApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The Quran from the home grid: surahs and juz, their verses, and what a verse offers. */
@RunWith(RobolectricTestRunner.class)
public class QuranTest {
    /**
     * The app is driven through app.host; app.server.url() is the address restored after requests
     * are pointed elsewhere.
     */
    @Rule
    public final App app = new App();

    /** The events the Quran screens post for the others (Settings' counts, the notes list). */
    public static class Events {
        /**
         * Holds every FavouriteEvent and NoteChangeEvent received while registered, in arrival
         * order; the test checks only how many arrived.
         */
        final List<Object> got = new ArrayList<>();

        /**
         * EventBus delivers to these methods only between register and unregister, on the posting
         * thread by default.
         */
        @Subscribe
        public void on(FavouriteEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(NoteChangeEvent e) {
            got.add(e);
        }
    }

    @Test
    public void surahOpensItsVersesThatPlayOnAndTakeNoteFavouriteAndShare() {
        // AudioPlayer is a singleton that lives across tests, so it is destroyed first; otherwise
        // a verse still playing from an earlier test would count here.
        AudioPlayer.getInstance().destroy();
        Events events = new Events();
        EventBus.getDefault().register(events);
        app.open(QuranFragment.class);
        app.host.await("1.Al-Fatihah");
        app.host.tap("1.Al-Fatihah");
        app.host.await("1:1");
        assertTrue(app.host.topFragment() instanceof QuranDetailFragment);
        // Opening a surah records its name as the last one read.
        assertEquals("Al-Fatihah", new GeneralStorage(RuntimeEnvironment.getApplication()).getLastReadQuran());
        // Al-Fatihah's seven verses are stored as rows; ordering by cIndex makes rows.get(0) the
        // first verse.
        List<QuranItem> rows = new Select().from(QuranItem.class).orderBy("cIndex").execute();
        assertEquals(7, rows.size());
        QuranItem first = rows.get(0), second = rows.get(1);
        assertEquals(1, first.verse);

        // The favourite and then the note each post one event, which is why exactly two are
        // expected below.
        app.host.tap("base_quran_item_fav");
        app.host.tap("base_quran_item_note");
        app.host.type("Read at dawn");
        app.host.tap("Done");
        // The row is read again by its id, so the check sees what was saved rather than the copy
        // held in the list.
        QuranItem stored = new Select().from(QuranItem.class).where("Id = ?", first.getAAId()).executeSingle();
        assertTrue(stored.favourite);
        assertEquals("Read at dawn", stored.note);
        assertEquals(2, events.got.size());
        // Unregistering here keeps later actions from adding to the list and the subscriber from
        // outliving the test.
        EventBus.getDefault().unregister(events);

        app.host.tap("base_quran_item_share");
        // The newest outgoing intent is a chooser; its EXTRA_INTENT carries the text, which equals
        // the verse's englishUrl.
        Intent send = app.host.outside.get(app.host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(first.englishUrl, send.getStringExtra(Intent.EXTRA_TEXT));

        for (QuranItem row : rows) {
            // Every verse URL is given a duration of 1000 ms, so each one can load and reach its
            // end in shadow time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.mp3Url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        app.host.tap("base_quran_item_play");
        app.host.await(() -> AudioPlayer.getInstance().isAudioPlaying());
        assertTrue(AudioPlayer.getInstance().isPlaying(first.mp3Url));
        // One second of app time lets verse 1 finish; the player should then move on to verse 2
        // and keep playing.
        app.host.run(1000);
        app.host.await(() -> AudioPlayer.getInstance().isPlaying(second.mp3Url) && AudioPlayer.getInstance().isAudioPlaying());
    }

    @Test
    public void aVerseWhoseAudioCannotLoadIsNotTakenAsPlaying() {
        AudioPlayer.getInstance().destroy();
        app.open(QuranFragment.class);
        app.host.await("1.Al-Fatihah");
        app.host.tap("1.Al-Fatihah");
        app.host.await("1:1");
        QuranItem first = new Select().from(QuranItem.class).orderBy("cIndex").executeSingle();
        // Loading this URL now throws IOException, as a failed download would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(first.mp3Url), new IOException("offline"));
        app.host.tap("base_quran_item_play");
        // After the failed load, the player must not report that URL as playing.
        app.host.await(() -> !AudioPlayer.getInstance().isPlaying(first.mp3Url));
    }

    @Test
    public void menuLanguageAndTextSizeVersesPinchAndFlingChangeWhatTheVersesShow() {
        GeneralStorage storage = new GeneralStorage(RuntimeEnvironment.getApplication());
        // The stored scale starts at 1, so the seek bar opens at 100.
        storage.setTextSizeChange(1f);
        app.open(QuranFragment.class);
        app.host.await("1.Al-Fatihah");
        app.host.tap("1.Al-Fatihah");
        app.host.await("1:1");
        app.host.tap("More");
        app.host.tap("Language");
        app.host.tap("Bahasa Melayu");
        app.host.await("Dengan nama Allah, Yang Maha Pemurah, lagi Maha Mengasihani.");
        // Choosing Bahasa Melayu stores language 1 and shows the Malay translation.
        assertEquals(1, storage.getLang());
        app.host.tap("base_quran_item_share");
        Intent send = app.host.outside.get(app.host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link carries the chosen language as lang=ms.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/quran/1/1?lang=ms"));

        TextView translation = (TextView) app.host.find("base_quran_item_translation_tv");
        float normal = translation.getTextSize();
        app.host.tap("More");
        SeekBar bar = (SeekBar) app.host.find("bottom_menu_text_size_pb");
        assertEquals(100, bar.getProgress());
        // x lies 70% of the way along the track, measured inside the bar's padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.7f;
        press(bar, x);
        int progress = bar.getProgress();
        float scale = storage.getTextSizeChange();
        // The stored scale is 1 + 0.005 × (progress - 100); a progress of 140, for example, gives
        // 1.2.
        assertEquals(1 + 0.005f * (progress - 100), scale, 0.0001f);
        // The translation text is redrawn at normal × scale once the change takes effect.
        app.host.await(() -> Math.abs(translation.getTextSize() - normal * scale) < 0.01f);
        // reopened, the bar shows the stored size, and a touch that does not move it keeps that size
        app.host.tap("Close");
        app.host.tap("More");
        bar = (SeekBar) app.host.find("bottom_menu_text_size_pb");
        assertEquals(progress, bar.getProgress());
        press(bar, x);
        // Exact equality: a press that does not move the bar must write back the same scale.
        assertEquals(scale, storage.getTextSizeChange(), 0);
        app.host.tap("Verses");
        // The Verses menu jumps straight to 1:5.
        app.host.tap("Verse 1 : 5");
        app.host.await("1:5");

        ListView list = (ListView) app.host.find("quran_detail_list");
        long t = SystemClock.uptimeMillis();
        // A pinch: one finger goes down at x 100, a second at x 400, and the two spread from 300
        // px apart to 600 px apart before both lift.
        touch(list, t, MotionEvent.ACTION_DOWN, 100);
        // POINTER_DOWN with pointer index 1 shifted into the action bits marks the second finger
        // going down.
        touch(list, t + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 400);
        touch(list, t + 20, MotionEvent.ACTION_MOVE, 50, 500);
        touch(list, t + 30, MotionEvent.ACTION_MOVE, 0, 600);
        touch(list, t + 40, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 600);
        touch(list, t + 50, MotionEvent.ACTION_UP, 0);
        // After the pinch the stored scale is 1.25, and the shown text follows it.
        assertEquals(1.25f, storage.getTextSizeChange(), 0.001f);
        TextView shown = (TextView) app.host.find("base_quran_item_translation_tv");
        app.host.await(() -> Math.abs(shown.getTextSize() - normal * 1.25f) < 0.01f);

        // Direction -1 swipes right to left; from 1:5 this lands on 112:1, which becomes the last
        // surah read.
        fling(list, -1);
        app.host.await("112:1");
        assertEquals("Al-Ikhlas", storage.getLastReadQuran());
        // The list is looked up again, since a different surah is now shown, and the opposite
        // swipe returns to 1:1.
        fling((ListView) app.host.find("quran_detail_list"), 1);
        app.host.await("1:1");
    }

    @Test
    public void juzShowsTheVerseLinesOfItsSurahsAlsoWhenOneSurahIsStored() {
        app.open(QuranFragment.class);
        // Surah 112 is opened and stored first, so the juz has to add its other lines to rows that
        // already exist.
        app.host.await("112.Al-Ikhlas");
        app.host.tap("112.Al-Ikhlas");
        app.host.await("112:1");
        app.host.back();
        app.host.tap("Juz");
        app.host.tap("2.Juz 30 - 'Amma");
        app.host.await("112:1");
        assertEquals("Juz 30 - 'Amma", new GeneralStorage(RuntimeEnvironment.getApplication()).getLastReadJuz());
        List<QuranItem> lines = new Select().from(QuranItem.class).orderBy("cIndex").execute();
        // Ten lines at index 7..16: 112:1-4 followed by 114:1-6; for example, i = 4 gives index
        // 11, verse 114:1.
        assertEquals(10, lines.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(7 + i, lines.get(i).index);
            assertEquals(i < 4 ? 112 : 114, lines.get(i).chapter);
            assertEquals(i < 4 ? i + 1 : i - 3, lines.get(i).verse);
        }
        app.host.back();
        app.host.tap("Surah");
        app.host.tap("114.An-Nas");
        app.host.await("114:1");
        // Opening surah 114 afterwards leaves the count at ten, so its stored lines are reused
        // rather than added again.
        assertEquals(10, new Select().from(QuranItem.class).execute().size());
    }

    @Test
    public void popularTabOpensPopularSurahsAndPagesPopularVersesFromTheTable() {
        app.open(QuranFragment.class);
        app.host.await("112.Al-Ikhlas");
        app.host.tap("112.Al-Ikhlas");
        app.host.await("112:1");
        // The app is marked past its first run before MainActivity is started on top.
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        app.host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.host.tap("Popular");
        app.host.await("112.Al-Ikhlas");
        // The popular surahs include 112 but not 114.
        assertTrue(app.host.find("114.An-Nas") == null);
        app.host.tap("Verses");
        app.host.await("Surah 112, verse 1");
        app.host.tap("Surah 112, verse 1");
        app.host.await(() -> app.host.topFragment() instanceof DoaDetailFragment);
        app.host.await("Qul huwallahu ahad");
        app.host.back();
        app.host.tap("Surah");
        app.host.tap("1.Al-Fatihah");
        app.host.await(() -> app.host.topFragment() instanceof QuranDetailFragment);
        app.host.await("1:1");
        // Seven rows have a cIndex below 7, so Al-Fatihah's verses come before any others.
        assertEquals(7, new Select().from(QuranItem.class).where("cIndex < 7").execute().size());
        app.host.back();

        // later visits page the popular verses from the table, in surah and verse order
        app.host.tap("Home");
        app.host.tap("Popular");
        app.host.tap("Verses");
        app.host.await("Surah 112, verse 1");
        String screen = app.host.screen();
        assertTrue(screen, screen.indexOf("Surah 1, verse 2") < screen.indexOf("Surah 1, verse 5")
                && screen.indexOf("Surah 1, verse 5") < screen.indexOf("Surah 112, verse 1"));
        // The first and last positions of 112:1 are equal, so it appears once and is not repeated
        // after paging.
        assertEquals(screen, screen.indexOf("Surah 112, verse 1"), screen.lastIndexOf("Surah 112, verse 1"));
    }

    @Test
    public void aVerseFromAPushOpensTheAppWhenLeftButNotWhenThePhoneTurns() {
        Application context = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        // The push bundle names the verse with the squran.chapter and squran.verse keys.
        push.putInt("squran.chapter", 1);
        push.putInt("squran.verse", 1);
        SecondaryActivity.start(context, QuranFragment.class, push);
        ActivityController<SecondaryActivity> screen = Robolectric.buildActivity(SecondaryActivity.class,
                shadowOf(context).getNextStartedActivity()).setup();
        // Recreating the activity, as a screen rotation does, must not start any other activity.
        screen.recreate();
        assertNull(shadowOf(context).getNextStartedActivity());
        screen.get().finish();
        screen.pause().stop().destroy();
        // Only after the screen is finished and destroyed does LoginActivity start.
        assertEquals(LoginActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popularVersesSayWhenTheyFailAndLoadWhenTheTabReopensDuringTheirRequest() throws Exception {
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        app.host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // offline: the spinner goes and the user is told
        System.setProperty(DefaultApplication.SERVER_PROPERTY, "http://127.0.0.1:1");
        app.host.tap("Popular");
        // Both conditions are needed: no request is still in flight and the spinner has been
        // hidden.
        app.host.await(() -> App.networkQuiet() && popularVerses().getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());

        // the tab is left and opened again while the verses' first request still waits for its answer
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // The silent socket keeps the verses' first request waiting while the tab is left and
            // opened again.
            System.setProperty(DefaultApplication.SERVER_PROPERTY, "http://127.0.0.1:" + slow.getLocalPort());
            app.host.tap("Me");
            app.host.tap("Popular");
            // The real server is restored before the second return, so the request made then can
            // succeed.
            System.setProperty(DefaultApplication.SERVER_PROPERTY, app.server.url());
            app.host.tap("Me");
            app.host.tap("Popular");
            app.host.tap("Verses");
            app.host.await("Surah 112, verse 1");
        }
    }

    @Test
    public void quranTabsStayOneRowWhenTheScreenIsRecreated() {
        app.open(QuranFragment.class);
        app.host.await("112.Al-Ikhlas");
        ActivityController<SecondaryActivity> quran = Robolectric.buildActivity(SecondaryActivity.class, app.host.top().getIntent()).setup();
        quran.recreate();
        ViewGroup titleBar = quran.get().getTitleBar();
        // After recreation the title bar still holds one row with two tabs, not a second copy
        // added on top.
        assertEquals(1, titleBar.getChildCount());
        assertEquals(2, ((ViewGroup) titleBar.getChildAt(0)).getChildCount());
    }

    private PopularAyatFragment popularVerses() {
        // The popular verses are a child fragment of the top fragment; an AssertionError is thrown
        // when none is present.
        for (Fragment f : app.host.topFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof PopularAyatFragment) return (PopularAyatFragment) f;
        }
        throw new AssertionError("no popular verses");
    }

    private static void fling(View list, int direction) {
        long t = SystemClock.uptimeMillis();
        // Four events 20 ms apart at x = 160 + direction × (i × 80 - 120): 40, 120, 200, 280 for
        // direction 1 and the reverse for -1, so 240 px in 60 ms.
        for (int i = 0; i < 4; i++) {
            touch(list, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    160 + direction * (i * 80 - 120));
        }
    }

    /** A finger put down on the bar at x and lifted there. */
    private static void press(SeekBar bar, float x) {
        // Down and up are 100 ms apart at the same x and half the bar's height, so the press
        // neither drags nor moves the thumb.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** One touch event at y 40 (over a verse's text, not its buttons) with a finger at each x. */
    private static void touch(View view, long time, int action, float... xs) {
        // Pointer ids 0..n-1 follow the order of xs, so pointer index 1 in the action is the
        // second x.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 40;
        }
        // The remaining arguments are metaState 0, buttonState 0, precisions 1 and device, edge
        // flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
