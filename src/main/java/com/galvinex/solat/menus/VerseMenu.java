/*
 * Supplies one bottom-menu entry that, when tapped, opens a dialog listing verses taken from the
 * hosting fragment and passes the tapped row index back to that fragment. getMenu builds the entry
 * and stores the fragment. The click runs verse() and then dismisses the enclosing popup, so
 * verse() depends on the stored fragment being a Versable.
 */
package com.galvinex.solat.menus;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.quran.entity.QuranItem;

import java.util.List;

public class VerseMenu implements IMenu {
    private Fragment fragment;

    @Override
    public View getMenu(
            final Fragment fragment, ViewGroup container, final PopupWindow popupWindow) {
        // Kept so verse(), which runs later on click, can reach the fragment's context and its
        // data; each getMenu call replaces it.
        this.fragment = fragment;
        View view = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.item_bottom_menu, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_bottom_menu_icon);
        imageView.setImageResource(R.drawable.btn_sentence);
        TextView textView = (TextView) view.findViewById(R.id.item_bottom_menu_label);
        textView.setText(R.string.sentence);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verse();
                // 隐藏 PopupWindow
                popupWindow.dismiss();
            }
        });
        return view;
    }

    private void verse() {
        // The fragment must implement Versable, or this cast throws ClassCastException.
        final List<QuranItem> mData = ((Versable) fragment).getData();

        View view = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.layout_simple_verse, null);

        // The root of layout_simple_verse must itself be a ListView for this cast to succeed.
        ListView listView = (ListView) view;
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list gives an empty dialog instead of an exception.
                return mData == null ? 0 : mData.size();
            }

            @Override
            public QuranItem getItem(int i) {
                return mData.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(fragment.getContext())
                            .inflate(R.layout.simple_verse_item, viewGroup, false);
                }
                QuranItem item = getItem(i);
                TextView textView = (TextView) view;
                // The row layout root must be a TextView; for example, chapter 2 and verse 255
                // read "Verse 2 : 255".
                textView.setText("Verse " + item.chapter + " : " + item.verse);
                return view;
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(fragment.getContext())
                .setView(view).create();
        dialog.show();

        // The position handed to select is the row index, which matches the order of the list
        // returned by getData.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((Versable) fragment).select(i);
                dialog.dismiss();
            }
        });
    }
}
