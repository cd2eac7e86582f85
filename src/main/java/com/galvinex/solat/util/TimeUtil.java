/*
 * Converts between "HH:mm" time strings, minutes since midnight, "yyyyMMdd" date strings and epoch
 * milliseconds, using the device's default calendar and time zone. getMinsInTheDay is the shared
 * parser: minBefore, minsTo and getTime turn a string into minutes, and then formatTime turns
 * minutes back into text, or getTime adds them to a midnight. isLarge compares two times with its
 * own parser, which also accepts one-digit parts, and isCurrentTimeBetween uses it against
 * getCurrentTime. The date helpers read the clock on each call, so their results change at
 * midnight.
 */
package com.galvinex.solat.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/**
	 * Counts whole days from a "yyyyMMdd" date to today: both dates parse to midnight, and the
	 * millisecond gap is divided by 86,400,000. For example, a gap of 172,800,000 ms gives 2. An
	 * empty string or a parse failure gives 0, and a future date gives a negative count.
	 */
	public static int getDaysFrom(String day) {
		int days = 0;
		if (!day.equals("")) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Date d1;
			try {
				d1 = format.parse(getCurrentDate());
				Date d2 = format.parse(day);
				long diff = d1.getTime() - d2.getTime();
				days = (int) (diff / (1000 * 60 * 60 * 24));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return days;
	}

	/**
	 * Returns epoch milliseconds for an "HH:mm" time today, or tomorrow when the flag is set, as
	 * that day's midnight plus the parsed minutes times 60,000. For example, "05:30" adds 330
	 * minutes, or 19,800,000 ms. A string that is not five characters long adds nothing, so the
	 * result is midnight.
	 */
	public static long getTime(String str, boolean tomorrowTimeStamp) {
		Log.d("TimeUtil", "getTime: " + str);
		Calendar cal = Calendar.getInstance();
		if (tomorrowTimeStamp) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		// The hour, minute, second and millisecond are cleared so that only the parsed offset is added.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long today = cal.getTimeInMillis();
		
		int min = getMinsInTheDay(str);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm aa");
		// Even the largest five-character input, 99:99 (6,039 minutes), gives 362,340,000 ms,
		// which stays within int range before being widened.
		long time = today + 60 * 1000 * min;
		Log.d("TimeUtil", "today: " + sdf.format(new Date(today)));
		Log.d("TimeUtil", "time : " + sdf.format(new Date(time)));
		return time;
	}

	/**
	 * Adds 12 to the hour before the first colon and copies the text after it unchanged, so "7:05"
	 * gives "19:05".
	 */
	public static String to24fromAM(String t) {
		String[] splits = t.split(":");
		int hh = Integer.parseInt(splits[0]);
		hh += 12;
		return hh + ":" + splits[1];
	}

	/**
	 * Turns 24-hour "HH:mm" into 12-hour text: 12 stays 12 with PM, and hours above 12 lose 12, so
	 * "15:07" gives "03:07 PM". Hour 0 stays "00" with AM, and the minutes are copied from the
	 * input as written.
	 */
	public static String formatTime12(String t) {
		String[] splits = t.split(":");
		int hh = Integer.parseInt(splits[0]);
		int mm = Integer.parseInt(splits[1]);
		String timeof = " AM";
		if (hh == 12) {
			timeof = " PM";
		} else if (hh > 12) {
			timeof = " PM";
			hh -= 12;
		}

		String hhstr = "";
		String mmstr = "";
		if (hh >= 10)
			hhstr += hh;
		else hhstr += "0" + hh;
		mmstr += splits[1];
		return hhstr + ":" + mmstr + timeof;
	}

	/**
	 * Subtracts the given minutes and re-formats, so "05:10" with 15 gives "04:55". The result is
	 * not wrapped around midnight.
	 */
	public static String minBefore(String t, int min) {
		int mins = getMinsInTheDay(t);
		int newTime = mins - min;
		return formatTime(newTime);
	}

	/**
	 * Zero-padded 24-hour "HH:mm", the form the five-character parsers here expect.
	 */
	public static String getCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date());
	}

	/**
	 * Tomorrow as "yyyyMMdd"; adding to DAY_OF_YEAR rolls over month and year ends.
	 */
	public static String getTmr() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(cal.getTime());
	}

	/**
	 * Today as "yyyyMMdd"; getDaysFrom parses this back as its reference day.
	 */
	public static String getCurrentDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(new Date());
	}

	/**
	 * Gives the same result as getTmr.
	 */
	public static String getNextDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date date = calendar.getTime();
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	/**
	 * Reads only five-character "HH:mm" text by fixed positions and skips index 2, so "13:45"
	 * gives 13*60+45 = 825. Any other length gives 0, and a non-digit at a read position throws
	 * NumberFormatException.
	 */
	public static int getMinsInTheDay(String time) {
		int hour = 0;
		int min = 0;
		if (time.length() == 5) {
			hour += Integer.parseInt(String.valueOf(time.charAt(0))) * 10;
			hour += Integer.parseInt(String.valueOf(time.charAt(1)));
			min += Integer.parseInt(String.valueOf(time.charAt(3))) * 10;
			min += Integer.parseInt(String.valueOf(time.charAt(4)));
		}
		return hour * 60 + min;
	}

	/**
	 * Splits minutes into hours and minutes and zero-pads each to two digits, so 825 gives
	 * "13:45". Hours are not reduced modulo 24, so 1500 gives "25:00".
	 */
	public static String formatTime(int min) {
		int m = min % 60;
		int h = min / 60;
		String hstr = "";
		String mstr = "";
		if (h >= 10)
			hstr += h;
		else hstr += "0" + h;
		if (m >= 10)
			mstr += m;
		else mstr += "0" + m;
		return hstr + ":" + mstr;
	}

	/**
	 * True only when now is strictly after time1 and strictly before time2, compared to the
	 * minute. Being in the same minute as either bound gives false.
	 */
	public static boolean isCurrentTimeBetween(String time1, String time2) {
		String currentTime = getCurrentTime();
		return isLarge(currentTime, time1) && isLarge(time2, currentTime);
	}

	/**
	 * Signed minutes from t1 to t2, so "10:00" to "09:30" gives -30.
	 */
	public static int minsTo(String t1, String t2) {
		int m1 = getMinsInTheDay(t1);
		int m2 = getMinsInTheDay(t2);
		return m2 - m1;
	}
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7, so slot 0 is never read.
	 */
	private static String[] WEEKS = new String[]{"", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	/**
	 * Indexed by Calendar.MONTH, which is zero-based from January.
	 */
	private static String[] MONTHS = new String[]{"January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December"};

	/**
	 * Minutes from now until the given time; the result is negative once that time has passed
	 * today.
	 */
	public static int minsTo(String time) {
		return minsTo(getCurrentTime(), time);
	}

	/**
	 * True when t1 is strictly later than t2, comparing hours first and then minutes, so equal
	 * times give false. Each input may be "HH:mm", "H:m" (three characters) or "H:mm" (colon at
	 * index 1). Any other shape takes the hour from indexes 0 to 1 and a single minute digit from
	 * index 3, so "12:5" reads as 12:05.
	 */
	public static boolean isLarge(String t1, String t2) {
		boolean isLarge = false;
		int hour1 = 0, hour2 = 0, min1 = 0, min2 = 0;
		if (t1.length() == 5) {
			hour1 += Integer.parseInt(String.valueOf(t1.charAt(0))) * 10;
			hour1 += Integer.parseInt(String.valueOf(t1.charAt(1)));
			min1 += Integer.parseInt(String.valueOf(t1.charAt(3))) * 10;
			min1 += Integer.parseInt(String.valueOf(t1.charAt(4)));
		} else if (t1.length() == 3) {
			hour1 += Integer.parseInt(String.valueOf(t1.charAt(0)));
			min1 += Integer.parseInt(String.valueOf(t1.charAt(2)));
		} else if (t1.charAt(1) == ':') {
			hour1 += Integer.parseInt(String.valueOf(t1.charAt(0)));
			min1 += Integer.parseInt(String.valueOf(t1.charAt(2))) * 10;
			min1 += Integer.parseInt(String.valueOf(t1.charAt(3)));
		} else {
			min1 += Integer.parseInt(String.valueOf(t1.charAt(3)));
			hour1 += Integer.parseInt(String.valueOf(t1.charAt(0))) * 10;
			hour1 += Integer.parseInt(String.valueOf((t1.charAt(1))));
		}

		if (t2.length() == 5) {
			hour2 += Integer.parseInt(String.valueOf(t2.charAt(0))) * 10;
			hour2 += Integer.parseInt(String.valueOf(t2.charAt(1)));
			min2 += Integer.parseInt(String.valueOf(t2.charAt(3))) * 10;
			min2 += Integer.parseInt(String.valueOf(t2.charAt(4)));
		} else if (t2.length() == 3) {
			hour2 += Integer.parseInt(String.valueOf(t2.charAt(0)));
			min2 += Integer.parseInt(String.valueOf(t2.charAt(2)));
		} else if (t2.charAt(1) == ':') {
			hour2 += Integer.parseInt(String.valueOf(t2.charAt(0)));
			min2 += Integer.parseInt(String.valueOf(t2.charAt(2))) * 10;
			min2 += Integer.parseInt(String.valueOf(t2.charAt(3)));
		} else {
			min2 += Integer.parseInt(String.valueOf(t2.charAt(3)));
			hour2 += Integer.parseInt(String.valueOf(t2.charAt(0))) * 10;
			hour2 += Integer.parseInt(String.valueOf((t2.charAt(1))));
		}
		if (hour1 > hour2)
			isLarge = true;
		else if (hour1 == hour2) {
			if (min1 > min2)
				isLarge = true;
		}
		return isLarge;
	}

	public static String getSimpleDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date d = new Date();
		return format.format(d);
	}

	/**
	 * start is "yyyy-MM-dd", and its own week counts as 1. If parsing fails, cal stays in this week,
	 * so the result is 1.
	 */
	public static int getCurrentWeek(String start) {
		// Moves today back to the first day of its week, as the locale defines it, while keeping
		// the current time of day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		long currentWeekStart = cal.getTimeInMillis();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = format.parse(start);
			cal.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Weeks are counted between the first days of the two weeks, so a year's end is crossed.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		// The parsed start is at midnight but currentWeekStart keeps the clock time, so rounding
		// absorbs that leftover part of a day. For example, a start two weeks back gives diff 2
		// and returns 3.
		int diff = (int) Math.round((currentWeekStart - cal.getTimeInMillis()) / (7 * 24 * 60 * 60 * 1000.0));
		return diff + 1;
	}
	
	/**
	 * English name of today's weekday, looked up in WEEKS.
	 */
	public static String getWeekday () {
		Calendar c = Calendar.getInstance();
		int w = c.get(Calendar.DAY_OF_WEEK);
		return WEEKS[w];
	}
	
	/**
	 * Today as the day number without padding, the English month name and the year, separated by
	 * spaces.
	 */
	public static String getDate () {
		Calendar c = Calendar.getInstance();
		int d = c.get(Calendar.DAY_OF_MONTH);
		int m = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		return d + " " + MONTHS[m] + " " + year;
	}
}
