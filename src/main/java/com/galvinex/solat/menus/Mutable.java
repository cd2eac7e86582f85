/*
 * Fragments implementing this get a mute all item in the bottom menu.
 */
package com.galvinex.solat.menus;

public interface Mutable {

	void muteAll();
}
