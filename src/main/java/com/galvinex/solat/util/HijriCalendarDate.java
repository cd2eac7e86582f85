package com.galvinex.solat.util;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;

/**
 * Hijri (Umm al-Qura) dates, the same conversion the calendar's day cells use.
 */
public class HijriCalendarDate {
	private static String[] MONTHS = new String[]{"Muharram", "Safar", "Rabi' al-Awwal",
			"Rabi' al-Thani", "Jumada al-Awwal", "Jumada al-Thani", "Rajab", "Sha'ban", "Ramadan",
			"Shawwal", "Dhu al-Qi'dah", "Dhu al-Hijjah"};

	/**
	 * The Hijri date of calendar's day moved by adjust days, as "d Month yyyy" like
	 * TimeUtil.getDate: 1 March 2025 with adjust 0 gives "1 Ramadan 1446".
	 */
	public static String getSimpleDate(Calendar calendar, int adjust) {
		LocalDate date = LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)).plusDays(adjust);
		HijrahDate hijri = HijrahDate.from(date);
		return hijri.get(ChronoField.DAY_OF_MONTH) + " " + MONTHS[hijri.get(ChronoField.MONTH_OF_YEAR) - 1]
				+ " " + hijri.get(ChronoField.YEAR);
	}
}
