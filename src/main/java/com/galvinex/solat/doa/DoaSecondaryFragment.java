/*
 * Lists the doa of one type, read back from the fragment arguments, and opens DoaDetailFragment
 * for a tapped row. mData keeps the full argument list for getList, while setData changes only
 * what the adapter shows, so a narrowed list can be shown without losing the full one. The row
 * click passes the adapter's list, so its position indexes what is on screen.
 */
package com.galvinex.solat.doa;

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

import com.galvinex.solat.R;
import com.galvinex.solat.common.entity.Searchable;
import com.galvinex.solat.common.fragment.BaseSearchableFragment;
import com.galvinex.solat.doa.entity.DoaItem;

import java.io.Serializable;
import java.util.List;

public class DoaSecondaryFragment extends BaseSearchableFragment {

    public static final String EXTRA_DATA = "doa_data";
    private SecondaryAdapter mAdapter;
    private List<DoaItem> mData;


    public static DoaSecondaryFragment getInstance(List<DoaItem> data) {
        DoaSecondaryFragment df = new DoaSecondaryFragment();
        Bundle args = new Bundle();
        // The cast requires a list that implements Serializable, such as the ArrayList values
        // DoaFragment passes.
        args.putSerializable(EXTRA_DATA, (Serializable) data);
        df.setArguments(args);
        return df;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doa_secondary, container, false);
        mAdapter = new SecondaryAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.doa_secondary_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the adapter's current list rather than mData, so after setData narrows the
                // rows the position still picks the tapped item.
                _mActivity.start(DoaDetailFragment.getNewInstance(mAdapter.getData(), position));
            }
        });
        // Must run after mAdapter is created, since loadData writes into it.
        loadData();
        return view;
    }

    @Override
    protected void onFragmentResume() {

    }

    private void loadData() {
        List<DoaItem> data = (List<DoaItem>) getArguments().getSerializable(EXTRA_DATA);
        mData = data;
        mAdapter.setData(data);
    }

    @Override
    protected void setData(List<? extends Searchable> data) {
        mAdapter.setData((List<DoaItem>) data);
    }

    @Override
    protected List<? extends Searchable> getList() {
        return mData;
    }


    /**
     * Keeps its own list reference, separate from the fragment's mData, and refreshes its rows
     * whenever setData replaces it.
     */
    class SecondaryAdapter extends BaseAdapter {

        private Context context;
        private List<DoaItem> mData;

        SecondaryAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<DoaItem> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public List<DoaItem> getData() {
            return mData;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public DoaItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses only the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, which skips the findViewById
            // lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.doa_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DoaItem item = getItem(position);
            holder.titleTv.setText(item.doaTitleText);
            // Numbers follow the row position, not the item's own index: row 0 shows "1.", and a
            // narrowed list is numbered again from 1.
            holder.indexTv.setText(position + 1 + ".");

            return convertView;
        }

        class ViewHolder {
            TextView indexTv;
            TextView titleTv;

            public ViewHolder(View view) {
                indexTv = (TextView) view.findViewById(R.id.doa_item_index);
                titleTv = (TextView) view.findViewById(R.id.doa_item_title);
            }
        }
    }
}
