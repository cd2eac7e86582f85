/*
 * Provides the refresh item of the bottom menu, which calls the fragment's refresh and then closes
 * the popup.
 */
package com.galvinex.solat.menus;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvinex.solat.R;

public class RefreshBottomMenu implements IMenu {

	@Override
	public View getMenu(final Fragment fragment, ViewGroup parent, final PopupWindow popupWindow) {
		// Inflating with the parent but without attaching lets the parent's layout params apply,
		// while addMenu attaches the view later.
		View view = LayoutInflater.from(fragment.getContext()).inflate(
				R.layout.item_bottom_menu, parent, false);
		ImageView icon = (ImageView) view.findViewById(R.id.item_bottom_menu_icon);
		TextView label = (TextView) view.findViewById(R.id.item_bottom_menu_label);
		icon.setImageResource(R.drawable.btn_refresh);
		label.setText(R.string.refresh);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Refreshable) fragment).refresh();
				popupWindow.dismiss();
			}
		});
		return view;
	}
}
