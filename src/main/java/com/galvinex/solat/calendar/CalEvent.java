/*
 * Defines a calendar entry stored as an ActiveAndroid row, with its day kept as a yyyy-MM-dd
 * string that getCal parses back into a Calendar. The parsed date gives the year * 100 + month key
 * that the fragments group by. Together with serializableId, it also sets the sort order of their
 * TreeSets. serializableId mirrors the row id once one is assigned, and the fragments match on it
 * when editing or removing.
 */
package com.galvinex.solat.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;
import com.galvinex.solat.R;
import com.galvinex.solat.util.CommonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@Table(name = "CalEvent")
public class CalEvent extends Model implements Serializable, Comparable<CalEvent> {

  private static final String TAG = "CalEvent";

  public static final int CAT_EVENT = 0;
  public static final int CAT_SPECIAL = 1;
  public static final int CAT_BUILD_IN = 2;

  @Column(name = "serializableId")
  public long serializableId;
  @Column(name = "eventDate")
  protected String date = null;
  @Column(name = "eventTitle")
  public String eventTitle;
  @Column(name = "subtitle")
  public String subtitle;
  @Column(name = "category")
  public int category;

  public CalEvent() {
    super();
  }

  @Override
  protected void onIdSet(long id) {
    // Stores the row id both in this field and in its own column, so the value is present on this
    // object and again whenever the row is loaded.
    serializableId = id;
    new Update(CalEvent.class).set("serializableId = ?", serializableId)
        .where("Id = ?", id).execute();
  }

  public CalEvent(Calendar cal) {
    this();
    date = CommonUtils.formateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH));
  }

  public CalEvent(String date, String title, String subTitle, int type) {
    this();
    this.date = date;
    this.eventTitle = title;
    this.subtitle = subTitle;
    this.category = type;
  }

  public String getDate() {
    // A missing date is filled with today on the first read and then kept, so later reads and
    // getCal agree.
    if (date == null) {
      Calendar calendar = Calendar.getInstance();
      date = CommonUtils.formateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DAY_OF_MONTH));
    }
    return date;
  }

  void setDate(String date) {
    this.date = date;
  }

  Calendar getCal() {
    Calendar cal = Calendar.getInstance();
    if (date != null) {
      try {
        // The pattern must match the stored string; if parsing fails, or if date is null, the
        // calendar keeps the current time.
        cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return cal;
  }

  public int getKey() {
    int key = getCal().get(Calendar.YEAR);
    int mon = getCal().get(Calendar.MONTH);
    // Calendar.MONTH counts from 0, so a date in the third month of 2020 gives 2020 * 100 + 2 =
    // 202002.
    key = key * 100 + mon;
    Log.d(TAG, "getKey: " + key);
    return key;
  }

  /**
   * Any category other than CAT_EVENT, including CAT_BUILD_IN, gets the special label.
   */
  String getCategory(Context context) {
    return category == CAT_EVENT ? context.getString(R.string.category_event) : context
        .getString(R.string.category_special);
  }

  int getCategory() {
    return category;
  }

  void changeCategory() {
    // Increments first, then keeps the remainder by 2, so 0 becomes 1, 1 becomes 0 and 2 becomes
    // 1.
    category = ++category % 2;
  }

  @Override
  public int compareTo(@NonNull CalEvent another) {
    // When dates are equal, the row id (serializableId, 0 for the unsaved special days) decides
    // the order. A TreeSet drops any item that compares equal to one it already holds.
    int result = getCal().compareTo(another.getCal());
    if (result == 0) {
      result = Long.compare(serializableId, another.serializableId);
    }
    return result;
  }

  public void copy(CalEvent another) {
    // serializableId is not copied, so the receiver keeps its identity while taking the other
    // item's fields.
    category = another.category;
    subtitle = another.subtitle;
    eventTitle = another.eventTitle;
    date = another.date;
  }
}
