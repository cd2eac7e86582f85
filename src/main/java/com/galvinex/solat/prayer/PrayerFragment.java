/*
 * Lists prayers by title and opens a detail screen for the tapped one. The list is first filled on
 * the calling thread from the PrayerItem table. A request that carries the stored lastModifiedDate
 * then fetches fresh content. A non-empty reply replaces all stored rows, numbers them in server
 * order, and is shown unless the fragment has been destroyed. The inner adapter holds whatever
 * list was last set, and that same list is passed to the detail screen.
 */
package com.galvinex.solat.prayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.galvinex.solat.R;
import com.galvinex.solat.common.Globals;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GenericRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrayerFragment extends BaseSecondaryFragment {

    /**
     * Created in onCreateView; loadData and the server callback both depend on it existing.
     */
    private PrayerAdapter mAdapter;
    public PrayerFragment() {
    }

    public static PrayerFragment getInstance() {
        return new PrayerFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prayer, container, false);
        getActivity().setTitle(R.string.main_prayer);

        ListView listView = (ListView) view.findViewById(R.id.prayer_list);
        mAdapter = new PrayerAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passes the adapter's current list and the row position, so the detail opens at
                // that index in the same data.
                _mActivity.start(PrayerDetailFragment.getNewInstance(mAdapter.getData(), position));
            }
        });
        // Called after mAdapter is set, because loadData writes to it straight away.
        loadData();
        return view;
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    private void loadData() {
        showProgressBar();
        // Database read on the calling thread; the rows come back in query order with no sort
        // applied.
        List<PrayerItem> list =  new Select().all().from(PrayerItem.class).execute();
        log("load quran title from db:" + (list == null ? "null" : "" + list.size()));
        mAdapter.setData(list);
        hideProgressBar(list);
        loadFromServer();
    }

    private void loadFromServer() {
        Response.Listener<PrayerList> responseListener = new Response.Listener<PrayerList>() {
            @Override
            public void onResponse(PrayerList result) {
                if (result != null) {
                    // The date is saved before contents is checked, so an empty reply still
                    // updates it.
                    mGeneralStorage.setLastModifiedDatePrayer("" + result.lastModifiedDate);
                    int i = 0;
                    if (result.contents != null
                            && result.contents.size() > 0) {
                        // All old rows are removed before the new ones are saved, so the table
                        // holds exactly the latest list.
                        new Delete().from(PrayerItem.class).execute();
                        for (PrayerItem it : result.contents) {
                            // Numbers the items 0, 1, 2 and so on in server order;
                            // PrayerItem.getIndex later shows them as 1, 2, 3.
                            it.index = i++;
                            it.save();
                        }
                        // Skips the view updates after destruction, while the database write above
                        // still happens.
                        if (!isDestroyed) {
                            mAdapter.setData(result.contents);
                            hideProgressBar(result.contents);
                        }
                    }
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastModifiedDate", mGeneralStorage.getLastModifiedDatePrayer());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GenericRequest<PrayerList> request = new GenericRequest<PrayerList>(Globals.BASE_URL + "prayer/content", PrayerList.class, jsonObject.toString(), responseListener);
        DefaultApplication.getInstance().addToRequestQueue(request);
    }

    class PrayerAdapter extends BaseAdapter {

        private List<PrayerItem> mData;
        private Context context;
        public PrayerAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<PrayerItem> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public List<PrayerItem> getData() {
            return mData;
        }
        @Override
        public int getCount() {
            // A null list shows as empty; getItem has no such check and expects data to be set.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public PrayerItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses only the position.
            return 0;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            // Reuses recycled rows and the ViewHolder kept in the view tag, which avoids repeated
            // findViewById lookups.
            ViewHolder holder = null;
            if (cv == null) {
                cv = LayoutInflater.from(context).inflate(R.layout.prayer_item, parent, false);
                holder = new ViewHolder(cv);
                cv.setTag(holder);
            } else {
                holder = (ViewHolder) cv.getTag();
            }
            PrayerItem item = getItem(position);
            // The shown number is the position plus one, not the item's stored index.
            holder.indexTv.setText((position + 1) + ".");
            holder.titleTv.setText(item.prayerTitleText);
            return cv;
        }


        class ViewHolder {
            TextView titleTv;
            TextView indexTv;
            ViewHolder(View contentView) {
                titleTv = (TextView) contentView.findViewById(R.id.prayer_item_title);
                indexTv = (TextView) contentView.findViewById(R.id.prayer_item_index);
            }
        }
    }


}
