/*
 * Provides the language item of the bottom menu. A tap opens a single-choice dialog of the
 * languages array with the stored language checked. Picking a language stores it, broadcasts it
 * and tells the fragment.
 */
package com.galvinex.solat.menus;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.setting.LanguageChangeEvent;
import com.galvinex.solat.storage.GeneralStorage;

import org.greenrobot.eventbus.EventBus;

public class LanguageSelectMenu implements IMenu{

	@Override
	public View getMenu(final Fragment fragment, ViewGroup parent, final PopupWindow popupWindow) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(
				R.layout.item_bottom_menu, parent, false);
		ImageView icon = (ImageView) view.findViewById(R.id.item_bottom_menu_icon);
		TextView label = (TextView) view.findViewById(R.id.item_bottom_menu_label);
		icon.setImageResource(R.drawable.btn_language);
		label.setText(R.string.language);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final GeneralStorage storage = new GeneralStorage(fragment.getActivity());
				new AlertDialog.Builder(fragment.getActivity())
						.setSingleChoiceItems(fragment.getResources().getStringArray(R.array.languages),
								storage.getLang(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AnalysticsHelper.report(fragment.getContext(), "ChangeLanguage", "by", "menu");
								storage.setLang(which);
								// The EventBus post reaches other subscribers, while the direct
								// call below updates this fragment. The cast needs the fragment to
								// implement ILanguage, which the factory checks before adding this
								// item.
								EventBus.getDefault().post(new LanguageChangeEvent(which));
								dialog.dismiss();
								((ILanguage) fragment).onLanguageChanged(which);
								popupWindow.dismiss();
							}
						}).show();
			}
		});
		return view;
	}
}
