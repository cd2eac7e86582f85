/*
 * Exposes Quran items and selection by position, and implementers get the verse item in the bottom
 * menu.
 */
package com.galvinex.solat.menus;

import com.galvinex.solat.quran.entity.QuranItem;

import java.util.List;

public interface Versable {

	List<QuranItem> getData();

	void select(int position);
}
