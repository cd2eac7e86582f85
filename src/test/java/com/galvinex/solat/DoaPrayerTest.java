/*
 * Drives the doa, prayer, Quran verse, favourite and note screens through the app rule. Each check
 * covers both what the screens show and the ActiveAndroid rows behind them (DoaItem, PrayerItem,
 * QuranItem). favouriteAndNote seeds state through the UI: a favourite verse with a note and a
 * favourite doa, used by the settings test and the older-screen test. note writes through the note
 * dialog, and an empty text clears a note. travelled sends an intent through a Parcel, as a
 * delivery to another process would. rows counts an AdapterView's items. Some tests reset the
 * stored doa date in GeneralStorage so that the next open takes the server's doa as newer.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.galvinex.solat.common.TerminalActivity;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.daily.DailyVerseActivity;
import com.galvinex.solat.daily.DailyVerseFragment;
import com.galvinex.solat.daily.ReadTodayVerseEvent;
import com.galvinex.solat.doa.DoaDetailFragment;
import com.galvinex.solat.doa.DoaFragment;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.fav.FavActivity;
import com.galvinex.solat.halal.HalalActivity;
import com.galvinex.solat.host.App;
import com.galvinex.solat.note.NoteActivity;
import com.galvinex.solat.prayer.PrayerDetailFragment;
import com.galvinex.solat.prayer.PrayerFragment;
import com.galvinex.solat.prayer.PrayerItem;
import com.galvinex.solat.quran.QuranFragment;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.setting.collections.FavouriteFragment;
import com.galvinex.solat.setting.collections.NoteFragment;
import com.galvinex.solat.storage.GeneralStorage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Doa and prayers from the home grid, favourites and notes from Settings, and the older screens. */
@RunWith(RobolectricTestRunner.class)
public class DoaPrayerTest {
    @Rule
    public final App app = new App();

    /**
     * The Robolectric application, used for storage and for building intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void doaTypesPageTheirDoaAndTheDetailShowsTheChosenLanguage() {
        // The language is set before the screen opens, so the detail below shows the Malay
        // translation lines.
        new GeneralStorage(context).setLang(GeneralStorage.Language.LANG_MALAY);
        app.open(DoaFragment.class);
        app.host.await("Before eating");
        assertTrue(app.host.find("Daily") != null);
        app.host.tap("Before eating");
        app.host.await(() -> app.host.topFragment() instanceof DoaDetailFragment);
        app.host.await("1.Sebelum makan");
        app.host.await("Allahumma barik lana fima razaqtana wa qina 'adhaban nar");
        app.host.await("Ya Allah, berkatilah rezeki yang Engkau kurniakan kepada kami dan peliharalah kami daripada azab neraka.");
        app.host.tap("base_quran_item_fav");
        // Toggling the favourite icon must persist the flag on the DoaItem row, found here by its
        // title.
        DoaItem stored = new Select().from(DoaItem.class).where("doaTitleText = ?", "Before eating").executeSingle();
        assertTrue(stored.favourite);
        app.host.back();
        // the second type in the strip (travel, labelled "More" like the toolbar's menu)
        ((ViewGroup) app.host.find("doa_header_ll")).getChildAt(1).performClick();
        app.host.tap("Leaving home");
        app.host.await("1.Keluar rumah");
    }

    @Test
    public void storedDoaShowOnceWhenTheServerHasNothingNewAndWhenItHasNewerDoa() {
        app.open(DoaFragment.class);
        app.host.await("Before eating");
        app.host.back();
        // twice the server has nothing newer; then the stored date is older than the server's doa
        for (int open = 0; open < 3; open++) {
            if (open == 2) new GeneralStorage(context).setLastModifiedDateDoa("0");
            app.open(DoaFragment.class);
            app.host.await("Before eating");
            app.host.run(1000);
            // After every open, the shown type lists 3 doa and the table holds 4 rows. Reloading,
            // whether or not the server has something newer, neither duplicates the list nor the
            // stored rows.
            assertEquals(3, rows("doa_secondary_list"));
            assertEquals(4, new Select().from(DoaItem.class).execute().size());
            app.host.back();
        }
    }

    @Test
    public void newerDoaFromTheServerReplaceTheStoredPagesAndTheShownTypeIsSearched() {
        app.open(DoaFragment.class);
        app.host.await("Before eating");
        app.host.back();
        // the stored copy is older than the server's
        ActiveAndroid.getDatabase().execSQL("UPDATE DoaItem SET doaTitleText = 'Old title' WHERE doaTitleText = 'Before eating'");
        new GeneralStorage(context).setLastModifiedDateDoa("0");
        app.open(DoaFragment.class);
        // The test waits until no request is pending, then runs 500 ms more for the list to
        // redraw.
        app.host.await(App::networkQuiet);
        app.host.run(500);
        // The renamed title is gone while the count stays at 3, so the new doa replaced the stored
        // pages instead of adding to them.
        assertNull(app.host.find("Old title"));
        assertTrue(app.host.find("Before eating") != null);
        assertEquals(3, rows("doa_secondary_list"));

        DoaFragment doa = (DoaFragment) app.host.topFragment();
        // ReflectionHelpers reaches getList by reflection to read what the fragment holds for the
        // shown type.
        List<?> shown = ReflectionHelpers.callInstanceMethod(doa, "getList");
        assertEquals(3, shown.size());
        doa.search("eat");
    }

    @Test
    public void prayersListAndOpenTheirDetail() {
        app.open(PrayerFragment.class);
        app.host.await("Takbiratul Ihram");
        List<PrayerItem> rows = new Select().from(PrayerItem.class).orderBy("cIndex").execute();
        assertEquals("Takbiratul Ihram", rows.get(0).prayerTitleText);
        app.host.tap("Takbiratul Ihram");
        app.host.await(() -> app.host.topFragment() instanceof PrayerDetailFragment);
        app.host.await("1.Takbiratul Ihram");
        app.host.await("Allah is the Greatest.");
        // With the default language, the detail shows the English line and not the Malay one.
        assertNull(app.host.find("Allah Maha Besar."));
        app.host.tap("base_quran_item_fav");
        // The row is looked up again by its id, so the check reads the saved favourite flag and
        // not the list's copy.
        assertTrue(((PrayerItem) new Select().from(PrayerItem.class).where("Id = ?", rows.get(0).getAAId()).executeSingle()).favourite);
    }

    @Test
    public void settingsListFavouritesUnderTheirHeadersAndNotesToOpenEditAndRemove() {
        favouriteAndNote();
        new GeneralStorage(context).setNotFirstTime();
        app.host.start(new Intent(context, MainActivity.class));
        app.host.tap("Me");
        // One note (the verse) and two favourites (the verse and the doa), as seeded by
        // favouriteAndNote.
        assertEquals("1", app.host.text("me_notes_count"));
        assertEquals("2", app.host.text("me_favourite_count"));

        app.host.tap("Favourites");
        app.host.await(() -> app.host.topFragment() instanceof FavouriteFragment);
        app.host.await("QURAN");
        app.host.await("DOA");
        app.host.await("Before sleeping");
        // From the favourites list, a verse opens in DoaDetailFragment.
        app.host.tap("verse 1:1");
        app.host.await(() -> app.host.topFragment() instanceof DoaDetailFragment);
        app.host.tap("base_quran_item_fav");
        app.host.back();
        // After the verse is unfavoured in the detail, going back must drop it from the favourites
        // list, and the count on Me drops to 1.
        app.host.await(() -> app.host.find("verse 1:1") == null);
        app.host.back();
        assertEquals("1", app.host.text("me_favourite_count"));

        app.host.tap("Notes");
        app.host.await(() -> app.host.topFragment() instanceof NoteFragment);
        app.host.await("Al-Fatihah");
        app.host.await("Verse 1");
        // A note is written first and the list keeps its one row. The empty text written next
        // removes the verse from the note list.
        for (String note : new String[]{"Read at dusk", ""}) {
            app.host.tap("Al-Fatihah");
            app.host.await(() -> app.host.topFragment() instanceof DoaDetailFragment);
            note(note);
            app.host.back();
            assertEquals(note.isEmpty() ? 0 : 1, rows("note_list"));
        }
        app.host.back();
        assertEquals("0", app.host.text("me_notes_count"));
    }

    @Test
    public void versesThatTravelledThroughAnIntentWriteTheirRowsAndLeaveTheNoteList() {
        // a phone that stored many verses before: the verse rows' ids are above 127
        QuranItem earlier = new QuranItem();
        earlier.chapter = 2;
        earlier.verse = 255;
        earlier.save();
        // Setting every stored verse's Id to 300 makes SQLite give the next inserted row an id
        // above 300.
        ActiveAndroid.getDatabase().execSQL("UPDATE QuranItem SET Id = 300");
        new GeneralStorage(context).setNotFirstTime();
        app.host.start(new Intent(context, MainActivity.class));
        app.host.tap("Popular");
        app.host.tap("Verses");
        app.host.await("Surah 1, verse 2");
        app.host.tap("Surah 1, verse 2");
        app.host.await(() -> app.host.topFragment() instanceof DoaDetailFragment);
        // The intent that opened this detail is kept, so the same request can be sent again after
        // a parcel round trip.
        Intent sent = app.host.top().getIntent();
        app.host.back();

        // After the round trip the extras are rebuilt from bytes. Favouring and writing a note
        // must still reach the database.
        app.host.start(travelled(sent));
        app.host.tap("base_quran_item_fav");
        note("Praise");
        QuranItem row = new Select().from(QuranItem.class).where("chapter = 1 and verse = 2").executeSingle();
        // An id above 300 shows the verse was written as a new row after the stored one.
        assertTrue(row.getAAId() > 300);
        assertTrue(row.favourite);
        assertEquals("Praise", row.note);
        app.host.back();

        app.host.tap("Me");
        app.host.tap("Notes");
        app.host.await("Alhamdu lillahi rabbil 'alamin");
        app.host.start(travelled(sent));
        // Clearing the note through a travelled intent must also remove the verse from the note
        // list.
        note("");
        app.host.back();
        assertEquals(0, rows("note_list"));
    }

    @Test
    public void olderScreensOpenWithTheirIntents() {
        favouriteAndNote();
        app.host.start(new Intent(context, FavActivity.class));
        app.host.await("FAVORITE");
        app.host.await("DOA");
        app.host.tap("verse 1:1");
        // The older favourites screen opens a verse in QuranDetailFragment inside
        // TerminalActivity, while a doa opens DoaDetailFragment.
        app.host.top(TerminalActivity.class);
        app.host.await(() -> app.host.topFragment() instanceof QuranDetailFragment);
        app.host.await("1:1");
        app.host.back();
        app.host.tap("Before sleeping");
        app.host.await(() -> app.host.topFragment() instanceof DoaDetailFragment);
        app.host.await("2.Before sleeping");
        app.host.back();

        app.host.start(new Intent(context, NoteActivity.class));
        app.host.await("NOTE");
        app.host.tap("Al-Fatihah");
        app.host.await(() -> app.host.topFragment() instanceof QuranDetailFragment);
        app.host.await("1.Al-Fatihah");
        app.host.back();

        // DailyVerseActivity sets no layout and nothing in the app hosts DailyVerseFragment: the test
        // puts the fragment with today's verses into the activity
        FragmentActivity daily = (FragmentActivity) app.host.start(new Intent(context, DailyVerseActivity.class));
        List<QuranItem> verses = new Select().from(QuranItem.class).where("chapter = 1").orderBy("cIndex").execute();
        // commitNow adds the fragment at once, so the waits below can find its texts.
        daily.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DailyVerseFragment.getInstance(verses, true)).commitNow();
        app.host.await("1.Al-Fatihah");
        app.host.tap("1.Al-Fatihah");
        app.host.await(() -> app.host.topFragment() instanceof DoaDetailFragment);
        app.host.await("Daily Verse");
        app.host.back();
        app.host.await("1 : 1");
        // Posting the read event for verse 1:1 must remove that verse's "1 : 1" row from the daily
        // screen.
        EventBus.getDefault().post(new ReadTodayVerseEvent((QuranItem) new Select().from(QuranItem.class).where("chapter = 1 and verse = 1").executeSingle()));
        app.host.await(() -> app.host.find("1 : 1") == null);

        app.host.start(new Intent(context, HalalActivity.class));
        app.host.await("Halal");
        app.host.await("Halal places nearby");
    }

    /** Favours verse 1:1 with a note and the doa "Before sleeping" on their screens. */
    private void favouriteAndNote() {
        app.open(QuranFragment.class);
        app.host.await("1.Al-Fatihah");
        app.host.tap("1.Al-Fatihah");
        app.host.await("1:1");
        app.host.tap("base_quran_item_fav");
        note("Read at dawn");
        app.open(DoaFragment.class);
        app.host.await("Before sleeping");
        app.host.tap("Before sleeping");
        app.host.tap("base_quran_item_fav");
    }

    private void note(String text) {
        // The note icon opens the note dialog; the typed text is saved when Done is tapped.
        app.host.tap("base_quran_item_note");
        app.host.type(text);
        app.host.tap("Done");
    }

    /** The intent as another process gets it: written to a parcel and read back. */
    private static Intent travelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading; otherwise reading would begin where
        // writing ended. recycle returns the parcel to the pool once the copy exists.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The rows of the list shown under this id name; 0 when the list gives way to its empty view. */
    private int rows(String id) {
        AdapterView<?> list = (AdapterView<?>) app.host.find(id);
        // A list missing from the tree, replaced by its empty view, counts as 0 rows.
        return list == null ? 0 : list.getAdapter().getCount();
    }
}
