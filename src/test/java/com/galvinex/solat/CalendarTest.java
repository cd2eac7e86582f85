/*
 * Drives the calendar screen the way a user does, through the app rule's host: it taps labels and
 * ids, pages months with the arrows and sets dates in the editor's date dialog. It then checks the
 * calendar tab's list ("calendar_event_list") and the events tab's list ("cal_event_list") against
 * the CalEvent rows in the database. The helpers walk view trees. cell finds a day cell by its
 * date, and texts collects every non-empty TextView of a list in order, so each check compares one
 * flat sequence of titles, dates and headers. One test calls the Hijri date formatter directly,
 * with no screen.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galvinex.solat.calendar.CalEvent;
import com.galvinex.solat.calendar.EventAddFragment;
import com.galvinex.solat.calendar.EventDialog;
import com.galvinex.solat.calendar.MuslinEventLoader;
import com.galvinex.solat.host.App;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.solat.util.HijriCalendarDate;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DoubleLineDayView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The Hijri calendar, the event list and the event editor, opened from the home grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show the whole home grid
public class CalendarTest {
    @Rule
    public final App app = new App();

    @Test
    public void calendarShowsAdjustedHijriDaysAndTheMonthsEventsThatOpenTheirLinkOrTheEditor() {
        // The language and the Hijri offset are stored after home is reached but before the tap
        // that opens the calendar, so the calendar checked below is built with Malay texts and the
        // +1 offset.
        app.firstStartToHome();
        GeneralStorage storage = new GeneralStorage(RuntimeEnvironment.getApplication());
        storage.setLang(GeneralStorage.Language.LANG_MALAY);
        storage.setHijriAdjustment(1); // the setting's "+1"
        app.host.tap("Calendar");

        CalendarDay today = CalendarDay.today();
        assertTrue(cell(today).isChecked());
        // CalendarDay months count from 0, like java.util.Calendar, so one is added for LocalDate.
        // With the +1 offset, today's cell shows tomorrow's Hijri day: if today is Hijri day 14,
        // the cell reads 15.
        LocalDate tomorrow = LocalDate.of(today.getYear(), today.getMonth() + 1, today.getDay()).plusDays(1);
        assertEquals("" + HijrahDate.from(tomorrow).get(ChronoField.DAY_OF_MONTH), line(cell(today), 1));

        page(2026, Calendar.AUGUST);
        DoubleLineDayView maulid = cell(CalendarDay.from(2026, Calendar.AUGUST, 25));
        assertEquals("25", line(maulid, 0));
        assertEquals("13", line(maulid, 1)); // 12 Rabi' al-Awwal 1448, one day on
        // A built-in special day adds three texts to the list: its title, its subtitle and its
        // date.
        assertEquals(Arrays.asList("Maulidur Rasul", "Maulidur Rasul, 12 Rabiulawal 1448", "2026-08-25"),
                texts("calendar_event_list"));

        app.host.tap("Maulidur Rasul");
        // Tapping the special day's title sends its link out of the app. The first recorded
        // outgoing intent is taken, and it must be a view intent for that page.
        Intent link = app.host.outside.remove(0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://ms.wikipedia.org/wiki/Maulidur_Rasul", link.getDataString());

        // Tapping the day cell itself opens the editor with that day's date. step lets the
        // fragment transaction run before the check.
        maulid.performClick();
        app.host.step();
        assertTrue(app.host.topFragment() instanceof EventAddFragment);
        assertEquals("2026-08-25", app.host.text("dialog_event_date"));
        app.host.type("Kenduri");
        app.host.tap("Done");
        // an own event on the special day's date: both listed, by row id
        assertEquals(Arrays.asList("Maulidur Rasul", "Maulidur Rasul, 12 Rabiulawal 1448", "2026-08-25", "Kenduri", "2026-08-25"),
                texts("calendar_event_list"));

        app.host.tap("Kenduri");
        assertTrue(app.host.topFragment() instanceof EventAddFragment);
        assertEquals("Kenduri", app.host.text("dialog_event_title"));
        // An event that is opened for editing offers Delete; a new one from Add does not (see the
        // Add test).
        assertNotNull(app.host.find("Delete"));
    }

    @Test
    public void eventsTabGroupsTheUsersEventsByMonthUnderAFloatingHeader() {
        // These rows are saved before the app starts, so the events tab loads them when it is
        // first built.
        new CalEvent("2027-01-05", "Umrah", "", CalEvent.CAT_EVENT).save();
        new CalEvent("2026-12-31", "Year end", "", CalEvent.CAT_EVENT).save();
        new CalEvent("2026-12-03", "Kenduri", "", CalEvent.CAT_EVENT).save();
        new CalEvent("2026-12-03", "Anniversary", "", CalEvent.CAT_SPECIAL).save();
        // This built-in row is dated 2026-12-10 but missing from the expected list below, so
        // built-in imports are left out of the events tab. The special "Anniversary" row does
        // appear.
        new CalEvent("2026-12-10", "Imported", "", CalEvent.CAT_BUILD_IN).save();
        // Fifteen February rows make the list long enough to scroll past the earlier headers.
        for (int day = 10; day < 25; day++) new CalEvent("2027-02-" + day, "Class", "", CalEvent.CAT_EVENT).save();
        app.firstStartToHome();
        app.host.tap("Calendar");
        app.host.tap("Events");

        // Each month header adds two texts, its month and its year. The two rows on 2026-12-03
        // keep their save order, Kenduri first.
        assertEquals(Arrays.asList("December", "2026", "Kenduri", "2026-12-03", "Anniversary", "2026-12-03",
                "Year end", "2026-12-31", "January", "2027", "Umrah", "2027-01-05", "February", "2027"),
                texts("cal_event_list").subList(0, 14));
        RecyclerView list = (RecyclerView) app.host.find("cal_event_list");
        // The floating header is not in the tree until the list has scrolled.
        assertNull(app.host.find("cal_event_title_tv"));
        scrollPast(list, 0);
        TextView header = (TextView) app.host.find("cal_event_title_tv");
        assertEquals("December 2026", header.getText().toString());
        // By the order asserted above, adapter positions 0 to 3 are December's header and its
        // three events, so position 4 is January's header. Once it leaves the top, the floating
        // header switches to January 2027.
        scrollPast(list, 4);
        assertEquals("January 2027", header.getText().toString());

        app.host.tap("Umrah");
        assertTrue(app.host.topFragment() instanceof EventAddFragment);
        assertEquals("2027-01-05", app.host.text("dialog_event_date"));
    }

    @Test
    public void eventsAreAddedEditedAndDeletedInBothTabs() {
        app.firstStartToHome();
        app.host.tap("Calendar");
        app.host.tap("Add");
        assertNull(app.host.find("Delete"));
        // The date the editor shows by default is captured so the saved row can be compared with
        // it.
        String today = app.host.text("dialog_event_date");
        app.host.type("Sadaqah");
        app.host.tap("Event");
        app.host.tap("Done");
        CalEvent row = new Select().from(CalEvent.class).executeSingle();
        assertEquals("Sadaqah", row.eventTitle);
        assertEquals(today, row.getDate());
        // The "Event" tap leaves the saved row with category CAT_SPECIAL.
        assertEquals(CalEvent.CAT_SPECIAL, row.category);
        // Both lists are looked up in the current view tree, so adding an event must update the
        // calendar tab and the events tab at once.
        assertTrue(texts("calendar_event_list").contains("Sadaqah"));
        assertTrue(texts("cal_event_list").contains("Sadaqah"));

        app.host.tap("Events");
        app.host.tap("Sadaqah");
        app.host.type("Sadaqah Jariah");
        app.host.tap("Done");
        List<CalEvent> rows = new Select().from(CalEvent.class).execute();
        assertEquals(1, rows.size());
        // The same row id shows that editing updates the existing row instead of inserting a
        // second one.
        assertEquals(row.getAAId(), rows.get(0).getAAId());
        assertEquals("Sadaqah Jariah", rows.get(0).eventTitle);
        assertTrue(texts("calendar_event_list").contains("Sadaqah Jariah"));
        assertTrue(texts("cal_event_list").contains("Sadaqah Jariah"));

        app.host.tap("Sadaqah Jariah");
        app.host.tap("Delete");
        assertTrue(new Select().from(CalEvent.class).execute().isEmpty());
        // Comparing with an empty list checks that no text, not even a header, is left in either
        // list.
        assertEquals(new ArrayList<String>(), texts("calendar_event_list"));
        assertEquals(new ArrayList<String>(), texts("cal_event_list"));
    }

    @Test
    public void aNewDateMovesTheEventInBothTabsTheDialogKeepsItsTextAndSpecialDaysImport() {
        new CalEvent("2026-09-10", "Kenduri", "", CalEvent.CAT_EVENT).save();
        new CalEvent("2026-09-20", "Umrah", "", CalEvent.CAT_EVENT).save();
        new CalEvent("2026-10-05", "Class", "", CalEvent.CAT_EVENT).save();
        app.firstStartToHome();
        app.host.tap("Calendar");
        page(2026, Calendar.SEPTEMBER);

        // Moving an event inside the month re-sorts both lists by date.
        redate("Umrah", 2026, Calendar.SEPTEMBER, 5); // within the month, before Kenduri
        assertEquals(Arrays.asList("Umrah", "2026-09-05", "Kenduri", "2026-09-10"), texts("calendar_event_list"));
        assertEquals(Arrays.asList("September", "2026", "Umrah", "2026-09-05", "Kenduri", "2026-09-10",
                "October", "2026", "Class", "2026-10-05"), texts("cal_event_list"));
        redate("Umrah", 2026, Calendar.OCTOBER, 15); // to the next month
        // Moved to October, Umrah leaves the September page of the calendar. In the events tab it
        // moves under October, after Class, by date.
        assertEquals(Arrays.asList("Kenduri", "2026-09-10"), texts("calendar_event_list"));
        assertEquals(Arrays.asList("September", "2026", "Kenduri", "2026-09-10",
                "October", "2026", "Class", "2026-10-05", "Umrah", "2026-10-15"), texts("cal_event_list"));
        // ">" pages the calendar to October, where the moved event now shows.
        app.host.tap(">");
        assertEquals(Arrays.asList("Class", "2026-10-05", "Umrah", "2026-10-15"), texts("calendar_event_list"));
        app.host.tap("Umrah"); // a new date, then deleted instead
        // A date picked in the dialog and then followed by Delete still removes the row. Umrah
        // then shows in no list, including under November.
        pick(2026, Calendar.NOVEMBER, 1);
        app.host.tap("Delete");
        assertEquals(Arrays.asList("Class", "2026-10-05"), texts("calendar_event_list"));
        assertEquals(Arrays.asList("September", "2026", "Kenduri", "2026-09-10",
                "October", "2026", "Class", "2026-10-05"), texts("cal_event_list"));

        CalEvent kenduri = new Select().from(CalEvent.class).where("eventTitle = ?", "Kenduri").executeSingle();
        // The subtitle is changed only on the object and is never saved. The dialog must show the
        // notes of the object it is given.
        kenduri.subtitle = "At home";
        EventDialog.showDialog(app.host.top(), null, kenduri);
        // step lets the dialog's fragment attach before its fields are read.
        app.host.step();
        assertEquals("Kenduri", app.host.text("dialog_event_title"));
        assertEquals("At home", app.host.text("dialog_event_notes"));

        // Importing the built-in days must add exactly one CAT_BUILD_IN row for each day that
        // provide returns.
        MuslinEventLoader.loadEvents(RuntimeEnvironment.getApplication(), 0);
        assertEquals(MuslinEventLoader.provide(RuntimeEnvironment.getApplication()).size(),
                new Select().from(CalEvent.class).where("category = ?", CalEvent.CAT_BUILD_IN).execute().size());
    }

    /** Opens the event with this title, picks the date in the date dialog and taps Done. */
    private void redate(String title, int year, int month, int day) {
        app.host.tap(title);
        pick(year, month, day);
        app.host.tap("Done");
    }

    /** Picks the date in the editor's date dialog, as a user does. */
    private void pick(int year, int month, int day) {
        // The date row opens a DatePickerDialog. Robolectric's ShadowDialog.getLatestDialog
        // returns the dialog shown most recently.
        app.host.tap("dialog_event_date_group");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0 here, as in Calendar constants. Pressing the positive button
        // delivers the date to the editor as the OK button does.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.step();
    }

    @Test
    public void hijriDateOfADayWithAndWithoutAdjustment() {
        // getInstance keeps the current time of day; only year, month and day are set.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.JUNE, 16);
        assertEquals("1 Muharram 1448", HijriCalendarDate.getSimpleDate(day, 0));
        assertEquals("3 Muharram 1448", HijriCalendarDate.getSimpleDate(day, 2));
        // A -1 offset goes back across the Hijri year: the day before 1 Muharram 1448 is 29 Dhu
        // al-Hijjah 1447.
        assertEquals("29 Dhu al-Hijjah 1447", HijriCalendarDate.getSimpleDate(day, -1));
        day.set(2025, Calendar.MARCH, 1);
        assertEquals("1 Ramadan 1446", HijriCalendarDate.getSimpleDate(day, 0));
    }

    /** Pages the calendar from today's month to the given one with its arrows. */
    private void page(int year, int month) {
        CalendarDay today = CalendarDay.today();
        // Months are counted as year*12+month. From March 2026 (month 2) to August 2026 (month 7),
        // the difference is 5, so ">" is tapped five times. A negative count taps "<", and 0 taps
        // nothing.
        int months = year * 12 + month - (today.getYear() * 12 + today.getMonth());
        for (int i = 0; i < Math.abs(months); i++) app.host.tap(months > 0 ? ">" : "<");
    }

    /** Scrolls the list as a finger does until the item at position has just left the top. */
    private void scrollPast(RecyclerView list, int position) {
        // The first scroll brings the item's top to the list's top. The view holder is looked up
        // again for the second scroll because the first one moved it. The item must be laid out at
        // both calls, or findViewHolderForAdapterPosition returns null.
        list.scrollBy(0, list.findViewHolderForAdapterPosition(position).itemView.getTop());
        // Scrolling its height plus one pixel leaves the item just above the top edge, which is
        // what makes the floating header change.
        list.scrollBy(0, list.findViewHolderForAdapterPosition(position).itemView.getHeight() + 1);
        app.host.step();
    }

    private DoubleLineDayView cell(CalendarDay day) {
        DoubleLineDayView cell = cell(app.host.find("calendar_cal"), day);
        assertNotNull("no cell for " + day, cell);
        return cell;
    }

    /**
     * This is a depth-first search that returns the first DoubleLineDayView whose date equals day.
     * A leaf that does not match gives null.
     */
    private static DoubleLineDayView cell(View view, CalendarDay day) {
        if (view instanceof DoubleLineDayView && ((DoubleLineDayView) view).getDate().equals(day)) return (DoubleLineDayView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            DoubleLineDayView found = cell(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    private static String line(DoubleLineDayView cell, int index) {
        return ((TextView) cell.getChildAt(index)).getText().toString();
    }

    /** The texts that the list with this id shows, in order. */
    private List<String> texts(String listId) {
        List<String> texts = new ArrayList<>();
        collect(app.host.find(listId), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // The walk is depth-first in child order, which is the on-screen order the checks rely on.
        // Empty TextViews are skipped, and visibility is not checked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
