/*
 * Supplies one bottom menu item view, given the fragment, the parent and the popup.
 */
package com.galvinex.solat.menus;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public interface IMenu {

	View getMenu(Fragment fragment, ViewGroup parent, PopupWindow popupWindow);
}
