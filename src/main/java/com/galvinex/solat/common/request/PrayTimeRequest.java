/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvinex.solat.common.request;

public class PrayTimeRequest  {
}
