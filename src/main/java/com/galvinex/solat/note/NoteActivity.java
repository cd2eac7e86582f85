/*
 * Lists every stored verse with a non-empty note, showing its position, its owning title's names
 * and its chapter number. Tapping a row opens that verse's title entry in TerminalActivity. Data
 * are reloaded from the ActiveAndroid tables on every onResume, so notes changed elsewhere appear
 * on return. Both row rendering and the click handler look up the verse's belongToQuran id in
 * mTitleData with getIndexIn, so titles must be loaded before the adapter receives verses, which
 * loadData does in that order.
 */
package com.galvinex.solat.note;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.common.BaseTitleBarActivity;
import com.galvinex.solat.common.TerminalActivity;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranTitleItem;

import java.util.List;

public class NoteActivity extends BaseTitleBarActivity {
    /**
     * Created in onCreate and filled with data in onResume.
     */
    private NoteAdapter mAdapter;
    /**
     * All title rows, refreshed together with the notes; positions in this list are used both by
     * the adapter and by TerminalActivity.
     */
    private List<QuranTitleItem> mTitleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("NOTE");
        mAdapter = new NoteAdapter(this);
        ListView mListView = (ListView) findViewById(R.id.note_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuranItem item = mAdapter.getItem(position);
                int index = getIndexIn(mTitleData, item.belongToQuran);
                // Passes the whole title list and the position of this verse's title in it; the 2
                // and 0 are handed through unchanged.
                TerminalActivity.startFragment(NoteActivity.this,2,mTitleData, index,0);
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_notes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    // Position of the entry with the given id, or the list size if absent
    private int getIndexIn(List<? extends Model> list, long id) {
        // Linear scan over ActiveAndroid ids; for example, ids [5, 7, 9] with id 7 give 1.
        int index = 0;
        for (Model item : list) {
            if (item.getAAId().longValue() == id) {
                break;
            }
            index++;
        }
        return index;
    }

    private List<QuranTitleItem> loadQurans() {
        return new Select().all().from(QuranTitleItem.class).execute();
    }

    private void loadData() {
        // Titles are loaded first because setData below triggers a redraw, and getView looks up
        // titles.
        mTitleData = loadQurans();

        // In SQL a NULL note also fails the != comparison, so verses without a note at all are
        // left out along with empty ones.
        List<QuranItem> data = new Select()
                .from(QuranItem.class).where("note != ?", "").execute();

        mAdapter.setData(data);
    }

    @Override
    public void close(View view) {
        finish();
    }

    /**
     * Non-static inner class, so getView can use the activity's mTitleData and getIndexIn.
     */
    class NoteAdapter extends BaseAdapter {
        private List<QuranItem> mData;
        private Context context;

        public NoteAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<QuranItem> mData) {
            this.mData = mData;
            notifyDataSetChanged();
        }

        public List<QuranItem> getData() {
            return mData;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public QuranItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates note_item and caches its four TextViews in a ViewHolder tag; a
            // recycled row reuses the cached holder and skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.note_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            QuranItem item = getItem(position);
            int index = getIndexIn(mTitleData, item.belongToQuran);
            QuranTitleItem titleItem = mTitleData.get(index);

            // Rows are numbered from 1, so position 0 shows "1".
            holder.indexTv.setText("" + (position + 1));
            holder.titleTv.setText(titleItem.romajiTitleText);
            // The sub-line shows only the chapter number, not the verse.
            holder.subTv.setText("Verse " + item.chapter);
            holder.arabicTv.setText(titleItem.arabicTitleText);
            return convertView;
        }

        class ViewHolder {
            public TextView indexTv;

            public TextView titleTv;

            public TextView subTv;

            public TextView arabicTv;

            public ViewHolder(View view) {
                indexTv = (TextView) view.findViewById(R.id.note_item_index);
                titleTv = (TextView) view.findViewById(R.id.note_item_title);
                subTv = (TextView) view.findViewById(R.id.note_item_sub);
                arabicTv = (TextView) view.findViewById(R.id.note_item_arabic);
            }
        }
    }
}
