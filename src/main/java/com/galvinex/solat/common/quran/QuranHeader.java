/*
 * Declares an empty class with no fields or methods.
 */
package com.galvinex.solat.common.quran;

public class QuranHeader {
}
