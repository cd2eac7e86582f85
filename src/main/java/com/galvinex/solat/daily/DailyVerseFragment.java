/*
 * Lists Quran verses handed in through the arguments. Each row shows its 1-based number with the
 * chapter title, then chapter and verse, then the Arabic text. A tap opens TerminalActivity with
 * the whole list and the tapped position. When built with removeWhenRead, the fragment registers
 * on the default EventBus in onCreateView. Each ReadTodayVerseEvent then removes that verse from
 * the shared list, and a VerseReadEvent is posted with how many remain. The fragment unregisters
 * again in onDestroyView.
 */
package com.galvinex.solat.daily;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.common.TerminalActivity;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranTitleItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DailyVerseFragment extends Fragment {
    private ListView mListView;
    private DailyVerseAdapter mAdapter;

    /**
     * Stores the list and the flag in the arguments bundle so setData can read them back. The cast
     * throws ClassCastException if the given List implementation is not Serializable.
     */
    public static DailyVerseFragment getInstance(List<QuranItem> data, boolean removeWhenRead){
        DailyVerseFragment fragment = new DailyVerseFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        args.putBoolean("rm", removeWhenRead);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the ListView itself, which is why it is cast directly on the
        // next line.
        View root = inflater.inflate(R.layout.layout_base_listview, container, false);
        mListView = (ListView) root;
        setData(mListView);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Under EventBus's default thread mode this runs on the thread that posted the event, and it
     * only arrives while the fragment is registered.
     */
    @Subscribe
    public void onEvent(ReadTodayVerseEvent event){
        mAdapter.remove(event.quran);
    }

    /**
     * Must run before onEvent can fire, because it both registers the fragment and creates
     * mAdapter.
     */
    private void setData(ListView listView){
        Bundle args = getArguments();
        final List<QuranItem> list = (List<QuranItem>) args.getSerializable("data");
        boolean remove = args.getBoolean("rm");

        // only the unread list drops verses once they are read
        if (remove){
            EventBus.getDefault().register(this);
        }

        // The adapter keeps this very list instance, so removals through the adapter also change
        // what the click listener passes on.
        mAdapter = new DailyVerseAdapter(getContext(), list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list the adapter shows, so after removals it still
                // matches the tapped row.
                TerminalActivity.startFragment(getContext(), 6, list, position, 0, "Daily Verse");
            }
        });
    }

    /**
     * Backs the rows with the caller's list and removes items from it in place.
     */
    class DailyVerseAdapter extends BaseAdapter{
        private Context context;
        private List<QuranItem> list;
        private HashMap<Integer, QuranTitleItem> quranTitles = new HashMap<>();

        public DailyVerseAdapter(Context context, List<QuranItem> quranItems) {
            this.context = context;
            this.list = quranItems;
        }

        @Override
        public int getCount() {
            // A missing list shows as empty rather than failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public QuranItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view. Recycled rows reuse the
            // ViewHolder stored in their tag, which skips repeated findViewById calls.
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.quran_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            QuranItem item = getItem(position);
            // For example, the third row begins with "3." followed by the romaji title of the
            // chapter given by item.belongToQuran.
            holder.latinTv.setText((position+1) + "." + getTitleByItem(item).romajiTitleText);
            holder.englishTv.setText(item.chapter + " : " + item.verse);
            holder.arabicTv.setText(item.arabicText);
            return convertView;
        }

        /**
         * Removes by index, so an index outside the list throws IndexOutOfBoundsException before
         * anything is posted.
         */
        public void remove(int position){
            list.remove(position);
            notifyDataSetChanged();
            // Posts the count left after removal: with 5 verses, removing one posts 4.
            EventBus.getDefault().post(new VerseReadEvent(mAdapter.getCount()));
        }

        public void remove(QuranItem quranItem){
            // List.remove(Object) matches with equals. If no item matches, the list stays as it
            // was, but the refresh and the event still happen with the unchanged count.
            list.remove(quranItem);
            notifyDataSetChanged();
            EventBus.getDefault().post(new VerseReadEvent(mAdapter.getCount()));
        }

        class ViewHolder{
            TextView englishTv;
            TextView latinTv;
            TextView arabicTv;

            ViewHolder(View view){
                latinTv = (TextView) view.findViewById(R.id.quran_item_latin);
                englishTv = (TextView) view.findViewById(R.id.quran_item_english);
                arabicTv = (TextView) view.findViewById(R.id.quran_item_arabic);
            }
        }

        /**
         * Checks the quranTitles map keyed by belongToQuran first. Otherwise it runs an
         * ActiveAndroid query for the QuranTitleItem row whose id equals belongToQuran.
         */
        private QuranTitleItem getTitleByItem(QuranItem item){
            QuranTitleItem title = quranTitles.get(item.belongToQuran);
            if (title == null){
                title = new Select().from(QuranTitleItem.class).where("id = ?", Long.valueOf(item.belongToQuran)).executeSingle();
            }
            return title;
        }
    }
}
