/*
 * Builds a bottom popup menu for a fragment, made of a row of icon items and a group for extra
 * views such as the text size slider. Each icon item comes from an IMenu that receives the popup
 * so it can close it. The constructor inflates the layout and prepares the popup, and show
 * displays it along the bottom of the parent's window.
 */
package com.galvinex.solat.menus;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;

public class BaseBottomMenu {

	protected Fragment fragment;
	private PopupWindow popupWindow;
	private ViewGroup mIconGroup, mMenuGroup;
	protected GeneralStorage mGeneralStorage;

	BaseBottomMenu(Context context, Fragment fragment) {
		this.fragment = fragment;
		mGeneralStorage = new GeneralStorage(context);
		//inflate view
		View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_menu, null);
		initViews(view);
		// The last argument makes the popup focusable; together with outside touch enabled, a tap
		// outside the popup closes it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		popupWindow.setAnimationStyle(R.style.MenuWindowAnim);
		popupWindow.setContentView(view);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
	}

	private void initViews(View view) {
		mIconGroup = (ViewGroup) view.findViewById(R.id.bottom_menu_icon_group);
		view.findViewById(R.id.bottom_menu_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		mMenuGroup = (ViewGroup) view.findViewById(R.id.bottom_menu_group);
	}

	public void show(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	void addMenu(IMenu ...	menus) {
		for (IMenu menu : menus) {
			// Items are appended in call order, so the factory's order of checks sets the icon
			// order.
			mIconGroup.addView(menu.getMenu(fragment, mIconGroup, popupWindow));
		}
	}

	void addViews(View view) {
		mMenuGroup.addView(view);
	}

	ViewGroup getMenuGroup() {
		return mMenuGroup;
	}
}
