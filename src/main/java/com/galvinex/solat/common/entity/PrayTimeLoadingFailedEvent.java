package com.galvinex.solat.common.entity;

/**
 * Posted when automatic mode could not load prayer times.
 */
public class PrayTimeLoadingFailedEvent {
}
