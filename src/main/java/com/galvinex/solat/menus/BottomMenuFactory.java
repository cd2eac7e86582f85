/*
 * Assembles a bottom menu from the interfaces a fragment implements, adding one icon item for each
 * interface found. Items are added in a fixed order: verse, refresh, mute all, then language.
 */
package com.galvinex.solat.menus;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galvinex.solat.common.fragment.BaseGestureControlFragment;

import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.detail.scaleable.ITextChange;

public class BottomMenuFactory {

	public static BaseBottomMenu getBottomMenu(Context context, Fragment fragment) {
		BaseBottomMenu menu = new BaseBottomMenu(context, fragment);
		if (fragment instanceof Versable) { //verse
			menu.addMenu(new VerseMenu());
		}
		if (fragment instanceof Refreshable) {
			menu.addMenu(new RefreshBottomMenu());
		}

		if (fragment instanceof Mutable) {
			menu.addMenu(new PrayTimeBottomMenu());
		}

		if (fragment instanceof ILanguage) {
			menu.addMenu(new LanguageSelectMenu());
		}

		// At most one text size slider is added; a gesture-control fragment takes precedence over
		// a news detail fragment that also implements ITextChange.
		if (fragment instanceof BaseGestureControlFragment) {
			menu.addViews(new TextSizeChangeView(context,
					(BaseGestureControlFragment) fragment).getView(menu.getMenuGroup()));
		}
		else if (fragment instanceof BaseNewsDetailFragment && fragment instanceof ITextChange) {
			menu.addViews(new TextSizeChangeView(context,
					(ITextChange) fragment).getView(menu.getMenuGroup()));
		}
		return menu;
	}

}
