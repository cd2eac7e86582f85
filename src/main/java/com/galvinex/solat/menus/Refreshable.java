/*
 * Fragments implementing this get a refresh item in the bottom menu.
 */
package com.galvinex.solat.menus;

public interface Refreshable {

	void refresh();
}
