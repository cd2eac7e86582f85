/*
 * Lists favourite Quran verses, doa items and prayers under sticky headers, in that order, and
 * opens a tapped one in TerminalActivity with its sibling list and position. Each onResume calls
 * loadData, which queries the three tables for favourite = 1, concatenates the results and records
 * each group's size. FavAdapter uses those sizes to map a flat position to a section for headers
 * and the section index. The click handler casts the item by getType, loads the list it belongs to
 * and finds its index with getIndexIn.
 */
package com.galvinex.solat.fav;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.common.BaseTitleBarActivity;
import com.galvinex.solat.common.TerminalActivity;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.doa.entity.DoaType;
import com.galvinex.solat.juz.entity.JuzTitleItem;
import com.galvinex.solat.prayer.PrayerItem;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranTitleItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Deprecated
public class FavActivity extends BaseTitleBarActivity{

    private StickyListHeadersListView mListView;
    private FavAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("FAVORITE");

        mListView = (StickyListHeadersListView) findViewById(R.id.fav_list);
        mAdapter = new FavAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Favouritable item = mAdapter.getItem(position);
                // Only the listed types open anything; any other type does nothing on tap.
                switch (item.getType()){
                    case Favouritable.TYPE_JUZ:
                    case Favouritable.TYPE_QURAN:
                        List<? extends Model> data;
                        // Both types are read as QuranItem, whose belongToJuz or belongToQuran id
                        // locates its parent and whose verse field locates it within that parent.
                        QuranItem quranItem = (QuranItem)item;
                        int index;
                        // type 4 is a verse opened from a juz, otherwise from a surah
                        if(item.getType() == Favouritable.TYPE_JUZ){
                            data = loadJuzs();
                            index = getIndexIn(data, quranItem.belongToJuz);
                        }else{
                            data = loadQurans();
                            index = getIndexIn(data, quranItem.belongToQuran);
                        }
                        // Converts the 1-based verse to a 0-based index, so verse 5 gives 4.
                        int verseIndex = quranItem.verse - 1;

                        TerminalActivity.startFragment(FavActivity.this,
                                2, data, index, verseIndex);
                        break;
                    case Favouritable.TYPE_DOA:
                        DoaItem doaItem = (DoaItem) item;
                        List<DoaItem> doas = loadDoas(doaItem.doaTypeId);
                        // Finds the tapped doa by its row id among the items of its own DoaType.
                        int doaIndex = getIndexIn(doas, item.getAAId());
                        TerminalActivity.startFragment(FavActivity.this,
                                1, doas, doaIndex, 0);
                        break;
                    case Favouritable.TYPE_PRAYER:
                        List<PrayerItem> prayers = loadPrayers();
                        int prayerIndex = getIndexIn(prayers, item.getAAId());
                        TerminalActivity.startFragment(FavActivity.this,
                                4, prayers, prayerIndex, 0);
                        break;
                }
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_fav);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate makes favourites changed on another screen show
        // on return.
        loadData();
    }

    /**
     * Linear scan comparing each row id with id, returning the first match. With no match it
     * returns list.size(), so three rows without a match give 3.
     */
    private int getIndexIn(List<? extends Model> list, long id){
        int index = 0;
        for(Model item : list){
            if(item.getAAId() == id){
                break;
            }
            index++;
        }

        return index;
    }

    private List<QuranItem> loadJuzs(){
        return new Select().all().from(JuzTitleItem.class).execute();
    }

    private List<QuranTitleItem> loadQurans(){
        return new Select().all().from(QuranTitleItem.class).execute();
    }

    private List<DoaItem> loadDoas(long id){
        // Fetches the DoaType whose id equals the item's doaTypeId, then every DoaItem in that
        // type, in table order.
        DoaType doaType = new Select().all().from(DoaType.class).where("id = ?", id).executeSingle();
        return new Select().from(DoaItem.class).where("doaType = ?", doaType.getAAId()).execute();
    }

    private List<PrayerItem> loadPrayers(){
        return new Select().all().from(PrayerItem.class).execute();
    }

    private void loadData(){
        // The sections indexes, concatenation order and names must line up: 0 Quran, 1 doa, 2
        // prayer. For 2 verses, 0 doas and 3 prayers, sections is {2,0,3}, so positions 0–1 are
        // Quran and 2–4 are prayers.
        int[] sections = new int[3];
        List<Favouritable> datas = new ArrayList<>();

        //add quran
        List<QuranItem> quranItems = new Select().from(QuranItem.class).where("favourite = 1").execute();
        sections[0] = quranItems.size();
        datas.addAll(quranItems);

        //add doa
        List<DoaItem> doaItems = new Select().from(DoaItem.class).where("favourite = 1").execute();
        sections[1] = doaItems.size();
        datas.addAll(doaItems);

        //add prayer
        List<PrayerItem> prayerItems = new Select().from(PrayerItem.class).where("favourite = 1").execute();
        sections[2] = prayerItems.size();
        datas.addAll(prayerItems);

        String[] names = new String[]{"QURAN", "DOA", "PRAYER"};

        // Replaces the adapter's data and sizes together and refreshes the list.
        mAdapter.setData(datas, sections, names);
    }

    /**
     * Holds the flat favourites list plus per-section counts and names. getIndex turns a position
     * into a section index, and that index serves as header id, header label index and
     * SectionIndexer section.
     */
    class FavAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer{

        private List<Favouritable> mData;
        private int[] sizes;
        private String[] names;

        private Context context;

        public FavAdapter(Context context){
            this.context = context;
        }

        public void setData(List<Favouritable> data, int[] sizes, String[] names){
            this.mData = data;
            this.sizes = sizes;
            this.names = names;
            notifyDataSetChanged();
        }

        /**
         * Appends to mData, creating the list when none was set; sizes and names are left as they
         * are.
         */
        public void add(Favouritable item){
            if(mData == null){
                mData = new ArrayList<>();
            }

            mData.add(item);
        }

        /**
         * Removes by position when data exists; sizes are left as they are.
         */
        public void remove(int index){
            if(mData != null){
                mData.remove(index);
            }

        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.layout_fav_group, parent, false);
            }

            ((TextView)convertView).setText(names[getIndex(position)]);

            return convertView;
        }

        /**
         * Adds section sizes in order, skipping empty ones, and returns the first section whose
         * running total exceeds position. With {2,0,3}, position 1 gives 0 (total 2), and position
         * 2 skips section 1 and gives 2 (total 5). A position past the total falls through to 0.
         */
        private int getIndex(int position){
            int sum = 0;
            for(int i = 0; i < sizes.length; i++){
                if(sizes[i] == 0) continue;
                sum += sizes[i];
                if(position < sum){
                    return i;
                }
            }

            return 0;
        }

        @Override
        public long getHeaderId(int position) {
            return getIndex(position);
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Favouritable getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.doa_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Numbers run across the whole list and do not restart per section; the fourth row
            // shows "4.".
            holder.indexTv.setText((position + 1) + ".");
            Favouritable item = getItem(position);
            // The title language comes from mGeneralStorage.getLang(), so getTitle decides which
            // title column shows.
            holder.titleTv.setText(item.getTitle(mGeneralStorage.getLang()));
            return convertView;
        }

        @Override
        public Object[] getSections() {
            // The section objects are the plain header names, in section order.
            return names;
        }

        /**
         * Sums sizes before section, giving its first position. With {2,0,3}, section 0 gives 0
         * and section 2 gives 2. A section above 3 throws ArrayIndexOutOfBoundsException.
         */
        @Override
        public int getPositionForSection(int section) {
            int pos = 0;
            for(int i = 0; i< section; i++){
                pos += sizes[i];
            }
            return pos;
        }

        @Override
        public int getSectionForPosition(int position) {
            return getIndex(position);
        }

        class ViewHolder{
            public TextView indexTv;
            public TextView titleTv;

            public ViewHolder(View v){
                indexTv = (TextView) v.findViewById(R.id.doa_item_index);
                titleTv = (TextView) v.findViewById(R.id.doa_item_title);
            }
        }
    }
}
