/*
 * Parses a string to a double, returning 0 for null, empty or unparseable input instead of
 * throwing.
 */
package com.galvinex.solat.util;

public class ValueUtils {
	public static double safeDoubleValueOf(String v) {
		double dv = 0;
		if(v != null && !v.isEmpty()) {
			try {
				dv = Double.valueOf(v);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return dv;
	}
}
