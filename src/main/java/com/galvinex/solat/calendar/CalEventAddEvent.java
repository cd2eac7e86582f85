/*
 * Pairs a change flag with the CalEvent it applies to, for the fragments' onEvent handlers.
 */
package com.galvinex.solat.calendar;

class CalEventAddEvent {
  int flag;
  CalEvent item;

  CalEventAddEvent(int flag, CalEvent item) {
    this.flag = flag;
    this.item = item;
  }
}
