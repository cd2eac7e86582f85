/*
 * Lists popular Quran chapters, first from the local database and then from the server, and opens
 * a chapter's detail screen on click. loadData shows the cached rows at once, then posts a request
 * that carries the stored lastModifiedDate. A non-empty reply replaces every stored title row,
 * keeps only the popular ones for display, and saves the new date. mData is shared by the adapter,
 * getList and both load paths.
 */
package com.galvinex.solat.popular;

import android.os.Bundle;
import android.view.View;

import com.activeandroid.query.Delete;
import com.android.volley.Response;
import com.galvinex.solat.common.Globals;
import com.galvinex.solat.common.entity.Searchable;
import com.galvinex.solat.common.quran.BaseQuranFragment;
import com.galvinex.solat.common.quran.IQuranTitle;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.database.QuranDAO;
import com.galvinex.solat.quran.entity.QuranTitleItem;
import com.galvinex.solat.quran.entity.QuranTitleList;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GenericRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularChapterFragment extends BaseQuranFragment {


    /**
     * Returned by getList and replaced by each load path.
     */
    protected List<QuranTitleItem> mData;

    public PopularChapterFragment() {
    }

    public static PopularChapterFragment getInstance() {
        return new PopularChapterFragment();
    }


    @Override
    protected void loadData() {
        showProgressBar();
        QuranDAO quranDAO = new QuranDAO();
        List<QuranTitleItem> list = quranDAO.getPopularChapters();
        log("load quran title from db:" + (list == null ? "null" : "" + list.size()));
        mData = list;
        getMAdapter().setData(mData);
        hideProgressBar(mData);
        // The server request goes out after the cached list is shown, so the screen is filled
        // before the network replies.
        loadFromServer();
    }

    @Override
    protected void onQuranClick(List<? extends IQuranTitle> list, View view, int chapter, int verse) {
        // The detail arguments are built from the whole displayed list plus the tapped chapter.
        Bundle args = QuranDetailFragment.getArgs(list, chapter);
        SecondaryActivity.start(getActivity(), QuranDetailFragment.class, args);
    }

    private List<QuranTitleItem> getPopular(List<QuranTitleItem> titles) {
        List<QuranTitleItem> pop = new ArrayList<>();
        for (QuranTitleItem item : titles) {
            // Every title is saved, popular or not, so the database holds the full set while only
            // popular items are returned for display.
            item.save();
            if (item.isPopular) {
                pop.add(item);
            }
        }
        return pop;
    }

    private void loadFromServer() {
        Response.Listener<QuranTitleList> responseListener = new Response.Listener<QuranTitleList>() {
            @Override
            public void onResponse(QuranTitleList quranTitleList) {
                if (quranTitleList == null) {
                    log("get null");
                } else {
                    // The date is stored even when contents is empty, so the next request sends it
                    // back.
                    mGeneralStorage.setLastModifiedDateQuranTitle("" + quranTitleList.lastModifiedDate);
                    if (quranTitleList.contents != null
                            && quranTitleList.contents.size() > 0) {
                        // Old rows are deleted before getPopular saves the new ones; reversing
                        // this order would wipe the fresh data.
                        new Delete().from(QuranTitleItem.class).execute();
                        mData = getPopular(quranTitleList.contents);
                        // isDestroyed guards the adapter update when the reply arrives after the
                        // view is gone; the database is updated either way.
                        if (!isDestroyed) getMAdapter().setData(mData);
                    }
                    hideProgressBar();
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifiedDate", mGeneralStorage.getLastModifiedDateQuranTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GenericRequest<QuranTitleList> request = new GenericRequest<QuranTitleList>(Globals.BASE_URL + "quran/titles", QuranTitleList.class, jsonObject.toString(), responseListener);
        DefaultApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void setData(List<? extends Searchable> list) {
        // Unchecked cast, so callers must pass QuranTitleItem lists.
        getMAdapter().setData((List<QuranTitleItem>) list);
    }

    @Override
    protected List<? extends Searchable> getList() {
        return mData;
    }
}
