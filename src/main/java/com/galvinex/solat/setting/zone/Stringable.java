/*
 * Gives a list item one display string; State and Zone return their name.
 */
package com.galvinex.solat.setting.zone;

public interface Stringable {
    public String getString();
}
