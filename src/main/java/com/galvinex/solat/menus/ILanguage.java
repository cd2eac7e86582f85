/*
 * Callback a fragment implements to receive the newly chosen language index.
 */
package com.galvinex.solat.menus;

public interface ILanguage {

	void onLanguageChanged(int lang);
}
