/*
 * Lets a class report a menu id as an int.
 */
package com.galvinex.solat.menus;

public interface IFragmentMenu {

	int getMenuId();
}
