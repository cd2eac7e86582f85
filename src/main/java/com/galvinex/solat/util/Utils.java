/*
 * Device and display helpers: one returns the Settings.Secure.ANDROID_ID string and logs it, and
 * the other turns a past epoch time into a localized relative "ago" label built from string
 * resources.
 */
package com.galvinex.solat.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.galvinex.solat.R;

import java.util.Date;

public class Utils {

	public static String getMacAddress(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d("DeviceInfo", "getIMEI: " + androidId);
		return androidId;
	}

	/**
	 * Splits elapsed minutes into whole days, leftover hours and leftover minutes, and shows only
	 * the largest nonzero unit. For example, 1,530 minutes gives 1 day, 1 hour and 30 minutes, so
	 * only the day text appears. Less than one minute, or a time in the future, gives the
	 * moment-ago string.
	 */
	public static String getDisplayTime (Context context, long newsTime) {
		Resources res = context.getResources();
		String tms = "";
		Date nd = new Date(newsTime);
		long diff = (new Date().getTime() - nd.getTime()) / 1000 / 60;
		long hours = diff / 60;
		long days = hours / 24;

		diff = diff % 60;
		hours = hours % 24;

		String mday = res.getString(R.string.time_day);
		String mhour = res.getString(R.string.time_hour);
		String mmin = res.getString(R.string.time_min);
		// Plural suffix, placed after the unit whenever the count is not 1.
		String enWithS = res.getString(R.string.time_s);
		String endb4 = res.getString(R.string.time_ago);

		if (days > 0) {
			if (days == 1) {
				tms += days + " " + mday + endb4;
			} else {
				tms += days + " " + mday + enWithS + endb4;
			}
		} else if (hours > 0) {
			if (hours == 1) {
				tms += hours + " " + mhour + endb4;
			} else {
				tms += hours + " " + mhour + enWithS + endb4;
			}
		} else if (diff > 0) {
			if (diff == 1) {
				tms += diff + " " + mmin + endb4;
			} else {
				tms += diff + " " + mmin + enWithS + endb4;
			}
		} else {
			tms = res.getString(R.string.time_moment_ago);
		}
		return tms;
	}
}
