/*
 * Lists chapter titles for the Quran tabs. loadData first shows the titles stored in the local
 * database, then asks the server for newer ones, sending the last-modified date kept in
 * mGeneralStorage. A non-empty reply replaces every stored title and the shown list. mData holds
 * whichever list is current and is what getList returns to the base class.
 */
package com.galvinex.solat.quran;

import android.app.Activity;
import android.os.Bundle;

import com.activeandroid.query.Delete;
import com.android.volley.Response;
import com.galvinex.solat.common.Globals;
import com.galvinex.solat.common.entity.Searchable;
import com.galvinex.solat.common.quran.BaseSecondaryQuranFragment;
import com.galvinex.solat.database.QuranDAO;
import com.galvinex.solat.quran.entity.QuranTitleItem;
import com.galvinex.solat.quran.entity.QuranTitleList;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GenericRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterFragment extends BaseSecondaryQuranFragment {
    protected List<QuranTitleItem> mData;

    public static ChapterFragment getInstance() {

        // -1 marks no chapter and no verse, but both keys are still put into the arguments.
        return getInstance(-1, -1);
    }

    public static ChapterFragment getInstance(Bundle args) {
        ChapterFragment fragment = new ChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ChapterFragment getInstance(int chapter, int verse) {
        ChapterFragment fragment = new ChapterFragment();

        Bundle args = new Bundle();
        // QuranFragment checks for the presence of the verse key alone, whatever its value.
        args.putInt("squran.chapter", chapter);
        args.putInt("squran.verse", verse);
        fragment.setArguments(args);
        return fragment;
    }

    public ChapterFragment() {
        log("construct");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log("attached");
    }

    @Override
    protected void loadData() {
        showProgressBar();
        // Reads synchronously on the calling thread, so the stored titles appear before the server
        // answers.
        List<QuranTitleItem> list = new QuranDAO().getAllChapters();
        log("load quran title from db:" + list.size());
        mData = list;
        onQuransLoaded(mData);
        hideProgressBar(mData);

        loadFromServer();
    }

    @SuppressWarnings("unchecked")
    private void loadFromServer() {
        Response.Listener<QuranTitleList> listener = new Response.Listener<QuranTitleList>() {
            @Override
            public void onResponse(QuranTitleList response) {
                if (response == null) return;

                // The date is saved even when the reply has no contents, and is sent with the next
                // request.
                mGeneralStorage.setLastModifiedDateQuranTitle(response.lastModifiedDate + "");

                if (response.contents != null && response.contents.size() > 0) {
                    // clean first
                    new Delete().from(QuranTitleItem.class).execute();
                    //save all
                    for (QuranTitleItem item : response.contents) {
                        // Follows the delete above, so the table ends up holding only this reply's
                        // items.
                        item.save();
                    }

                    // The database is already updated at this point; only the UI work is skipped
                    // once the fragment is destroyed.
                    if (isDestroyed) return;

                    mData = response.contents;
                    onQuransLoaded(mData);
                    hideProgressBar(mData);
                }
            }
        };

        String lastModifiedDate = mGeneralStorage.getLastModifiedDateQuranTitle();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifiedDate", lastModifiedDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The stored date goes in the JSON body; the request is queued on the application's shared
        // Volley queue, and the listener above runs on its reply.
        GenericRequest request = new GenericRequest<>(Globals.BASE_URL + "quran/titles", QuranTitleList.class, jsonObject.toString(), listener);
        DefaultApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void setData(List<? extends Searchable> list) {
        // Assumes the list holds QuranTitleItem objects, as mData does.
        getMAdapter().setData((List<QuranTitleItem>) list);
    }

    @Override
    protected List<? extends Searchable> getList() {
        // Null until loadData has run.
        return mData;
    }
}
