/*
 * Lists juz titles by first showing the cached rows of the Juz table and then asking the server
 * for changes since the stored last-modified date. A non-empty server reply replaces both the
 * whole table and the displayed list. The adapter holds the list that display and search read.
 */
package com.galvinex.solat.juz;

import android.os.Bundle;
import android.view.View;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.galvinex.solat.common.Globals;
import com.galvinex.solat.common.entity.Searchable;
import com.galvinex.solat.common.quran.BaseSecondaryQuranFragment;
import com.galvinex.solat.juz.entity.JuzList;
import com.galvinex.solat.juz.entity.JuzTitleItem;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GenericRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JuzFragment extends BaseSecondaryQuranFragment {

	public static JuzFragment getInstance() {
		return new JuzFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void loadData() {
		showProgressBar();

		List<JuzTitleItem> juzList = new Select()
				.all()
				.from(JuzTitleItem.class)
				.execute();
		log("load quran title from db:" + (juzList == null ? "null" : juzList.size() + ""));
		onQuransLoaded(juzList);
		hideProgressBar(juzList);

		// The server call runs after the cached list is shown, so cached titles appear without
		// waiting for the network.
		loadFromServer();
	}

	private void loadFromServer() {
		Response.Listener<JuzList> successListener = new Response.Listener<JuzList>() {
			@Override
			public void onResponse(JuzList result) {
				if (result != null) {
					// The stored date is updated before the contents check, so a reply with an
					// empty list still advances it.
					mGeneralStorage.setLastModifiedDateJuz(
							result.lastModifiedDate + "");
					if (result.contents != null && result.contents.size() > 0) {
						new Delete()
								.from(JuzTitleItem.class)
								.execute();
						// Chapters are renumbered 1, 2, 3 in reply order, so the third item saved
						// gets chapter 3.
						int i = 0;
						for (JuzTitleItem item : result.contents) {
							item.chapter = ++i;
							item.save();
						}
						// The response may arrive after the fragment is destroyed; the rows are
						// then still saved, but the views are left alone.
						if (!isDestroyed) {
							onQuransLoaded(result.contents);
							hideProgressBar(result.contents);
						}
					}
				}
			}
		};
		JSONObject json = new JSONObject();
		try {
			json.put("lastModifiedDate", mGeneralStorage.getLastModifiedDateJuz());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GenericRequest<JuzList> request = new GenericRequest<>(
				Globals.BASE_URL + "quran/juzinfos", JuzList.class, json.toString(),
				successListener);
		DefaultApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void setData(List<? extends Searchable> list) {
		// Unchecked cast: callers must pass a list of JuzTitleItem.
		getMAdapter().setData((List<JuzTitleItem>) list);
	}

	@Override
	protected List<? extends Searchable> getList() {
		return getMAdapter().getData();
	}
}
