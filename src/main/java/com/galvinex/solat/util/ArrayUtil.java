/*
 * Checks whether a string array holds an element equal to the given string; a null array gives
 * false.
 */
package com.galvinex.solat.util;

public class ArrayUtil {
    public static boolean contains(String[] arr, String t) {
        boolean contains = false;
        if (arr != null) {
            for (String e : arr) {
                if (e.equals(t)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }
}
