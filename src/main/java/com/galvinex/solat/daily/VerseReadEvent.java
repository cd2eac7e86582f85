/*
 * Event carrying how many verses remain in the list after a removal.
 */
package com.galvinex.solat.daily;

public class VerseReadEvent {
    public int count;

    public VerseReadEvent(int count) {
        this.count = count;
    }
}
