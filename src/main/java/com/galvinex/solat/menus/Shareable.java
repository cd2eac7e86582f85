/*
 * Lets a class receive text content to share.
 */
package com.galvinex.solat.menus;

public interface Shareable {

	void share(String content);
}
