/*
 * Shows the verses of one Quran chapter or juz as a scrolling list, picked from a title list
 * passed in the arguments. On view creation it records the title as last read, then reads the
 * verses from the local database. If the stored count differs from the title's verse count, it
 * fetches them from the server, saves them, and then binds them. The adapter draws each verse with
 * a translation chosen by language and text sizes scaled by a factor. Audio is chained: the row
 * that starts playing sets currentPlaying, and the completion listener moves on to the next
 * position.
 */
package com.galvinex.solat.common.quran;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.galvinex.solat.R;
import com.galvinex.solat.common.Globals;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.common.fragment.BaseGestureControlFragment;
import com.galvinex.solat.component.AudioPlayer;
import com.galvinex.solat.menus.ILanguage;
import com.galvinex.solat.menus.Versable;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranList;
import com.galvinex.solat.storage.GeneralStorage;

import csu.org.dependency.volley.BaseStringRequest;
import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.GsonHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Versable and ILanguage so that outside menus can drive text size, language, verse
 * data and scrolling through the forwarding methods below.
 */
public class QuranDetailFragment extends BaseGestureControlFragment<QuranDetailFragment> implements Versable, ILanguage {
    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_CHAPTER = "chapter";
    private ListView mListView;
    private QuranDetailAdapter mAdapter;
    private int mChapter;
    private List<?extends IQuranTitle> mTitleData ;
    protected TextView titleTv;
    private View progressBar;
    /**
     * Searched by position in the completion listener below; it holds only rows inflated since the
     * last onDestroyView.
     */
    private List<BaseQuranItemHolder> holders = new ArrayList();

    @Nullable
    @Override
    @SuppressWarnings("all")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quran_detail, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        titleTv = ((TextView) view.findViewById(R.id.quran_head_title));
        mListView = ((ListView) view.findViewById(R.id.quran_detail_list));
        // The adapter must be attached before loadData, because a local cache hit calls setData,
        // and so mAdapter, right away.
        mAdapter = new QuranDetailAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        loadData(view);

        return attachToSwipeBack(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared player's completion callback points back into this fragment's list and
        // holders, so it is torn down with the view.
        AudioPlayer.getInstance().destroy();
        // The rows' holders go with the views; a new view makes new ones.
        holders.clear();
    }

    private void setData(List<QuranItem> data) {
        // Hides the spinner only for a non-empty list; an empty result leaves it showing.
        hideProgressBar(data);
        mAdapter.setData(data);
        // The jump runs 500 ms after the adapter is notified; mChapter is used as a row position
        // within this list, not as a chapter number.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mChapter);
            }
        }, 500);

        // Replaces the plain title set in loadData with "chapter.title", for example chapter 2
        // gives "2.<title>".
        IQuranTitle item = mTitleData.get(mIndex);
        titleTv.setText(item.getChapter() + "." + item.getTitle());
    }

    @SuppressWarnings("all")
    private void loadData(View view) {
        Bundle args = getArguments();
        // The arguments must hold both the title list and the chapter; mIndex picks the entry
        // shown.
        mTitleData = (List<?extends IQuranTitle>) args.getSerializable(EXTRA_DATA);
        mChapter = args.getInt(EXTRA_CHAPTER);
        IQuranTitle item = mTitleData.get(mIndex);
        log("quran title: " + item.getDbId());
        // The title's type decides which last-read slot in storage is updated.
        if (item.getType() == Favouritable.TYPE_QURAN) {
            mGeneralStorage.setLastReadQuran(item.getTitle());
        }else{
            mGeneralStorage.setLastReadJuz(item.getTitle());
        }

        int startIndex = item.getStartIndex();
        int totalVerse = item.getTotalVerse();
        String title = item.getTitle();


        ((TextView) view.findViewById(R.id.quran_head_title)).setText(title);


        // The range is half-open: startIndex 10 with totalVerse 5 matches cIndex 10 through 14.
        List<QuranItem> data = new Select().from(QuranItem.class)
                .where("cIndex >= ? and cIndex < ?", startIndex, startIndex + totalVerse).execute();
        log("list size:" + (data == null ? "nil" : data.size()));
        // fall back to the server when the local copy is missing or incomplete
        if (data == null || data.size() != totalVerse) {
            showProgressBar();
            loadFromServer(startIndex, totalVerse);
        } else {
            setData(data);
        }
    }

    @SuppressWarnings("all")
    private void loadFromServer(final int startIndex, int totalVerse) {
        Response.Listener<String> stringListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                QuranList result = GsonHelper.getGson().fromJson(s, QuranList.class);
                // An unparsable body returns with no data set, so the spinner stays up.
                if (result == null) {
                    return;
                }

                // Indexes are assigned in sequence from startIndex, for example 10, 11, 12, in
                // server order. Saved rows then fall in the same cIndex range that loadData
                // queries next time.
                int index = startIndex;
                if (result.contents != null && result.contents.size() > 0) {
                    log("start handling");
                    // All saves run in one database transaction rather than one commit per verse.
                    ActiveAndroid.beginTransaction();
                    for (QuranItem item : result.contents) {
                        item.index = index++;
                        // Each verse is tagged with the id of its chapter or juz, according to the
                        // current title's type.
                        IQuranTitle title = mTitleData.get(mIndex);
                        if (title.getType() == Favouritable.TYPE_QURAN) {
                            item.belongToQuran = title.getDbId();
                        }else{
                            item.belongToJuz = title.getDbId();
                        }
                        item.save();
                    }

                    ActiveAndroid.setTransactionSuccessful();
                    ActiveAndroid.endTransaction();
                    log("end handling");

                    // The response can arrive after the view is gone, and setData touches views.
                    if(!isDestroyed) setData(result.contents);

                }

            }
        };


        // The request body names the same range as the local query: the first line index and the
        // number of verses.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startLineIndex", startIndex);
            jsonObject.put("verseLineCount", totalVerse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a success listener is given here, so a failed request leaves the spinner showing.
        BaseStringRequest request = new BaseStringRequest(Globals.BASE_URL + "quran/list", jsonObject.toString(), stringListener);
        DefaultApplication.getInstance().addToRequestQueue(request);
    }

    public static QuranDetailFragment getNewInstance(List<?extends IQuranTitle> titleList, int index, int chapter) {
        // Built through the inherited getInstance; the chapter is then added to the same arguments
        // Bundle, where loadData reads it back.
        QuranDetailFragment detailFragment = new QuranDetailFragment().getInstance(titleList, index, 0);
        detailFragment.getArguments().putInt(EXTRA_CHAPTER, chapter);
        return detailFragment;
    }

    @Override
    protected QuranDetailFragment getFragment(Bundle args) {
        return new QuranDetailFragment();
    }

    @Override
    protected List<?> getList() {
        // Null until loadData has read the title list from the arguments.
        return mTitleData;
    }

    @Override
    public void onTextSizeChange(float change) {
        mAdapter.onTextSizeChange(change);
    }

    @Override
    public void onLanguageChanged( int lang) {
        mAdapter.onLanguageChanged(lang);
    }

    @Override
    public List<QuranItem> getData() {
        // Null until the first setData.
        return mAdapter.getData();
    }

    @Override
    public void select(int position) {
        mListView.setSelection(position);
    }

    @Override
    public int getMenuId() {
        return R.menu.base_menu;
    }

    public class QuranDetailAdapter extends BaseAdapter {
        private List<QuranItem> mData;
        private Context context;
        /**
         * Multiplier applied to every base text size. It starts from the stored value and is
         * replaced by onTextSizeChange.
         */
        private float textSizeChange ;
        private int lang;

        public QuranDetailAdapter(Context context) {
            this.context = context;
            textSizeChange = mGeneralStorage.getTextSizeChange();
            lang = mGeneralStorage.getLang();
        }

        public void setData(List<QuranItem> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        public List<QuranItem> getData() {
            return mData;
        }

        @Override
        public int getCount() {
            // Zero rows until data arrives.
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

            QuranViewHolder holder;
            // A recycled row reuses the holder kept in its tag instead of inflating and adding a
            // new one.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.quran_detail_item, parent, false);
                holder = new QuranViewHolder(context, convertView, this);
                // Every inflated holder is kept so the completion listener can find the one
                // showing the next position. Holders are removed only when the view is destroyed.
                holders.add(holder);
                convertView.setTag(holder);
            } else {
                holder = (QuranViewHolder) convertView.getTag();
            }

            QuranItem item = getItem(position);
            // Reset on every bind, so the completion listener matches the row's current position,
            // not the one it was inflated for.
            holder.index = position;

            // Starting playback from a row makes that row's position the base that the completion
            // listener advances from.
            holder.bindData(item, new BaseQuranItemHolder.OnQuranPlayListener() {
                @Override
                public void onQuranPlay() {
                    currentPlaying = position;
                }
            }, onCompletionListener);
            changeTextSize(holder, textSizeChange);
            // Any language value other than Malay or Indonesian shows the English text.
            switch (lang) {
                case GeneralStorage.Language.LANG_MALAY:
                    holder.translationTv.setText(item.bahasaText);
                    break;
                case GeneralStorage.Language.LANG_INDONESIA:
                    holder.translationTv.setText(item.indonesiaText);
                    break;
                default:
                    holder.translationTv.setText(item.englishText);
            }

            holder.romajiTv.setText(item.romajiText);
            holder.arabicTv.setText(item.arabicText);
            // For example chapter 2, verse 255 displays as "2:255".
            holder.chapterTv.setText(item.chapter + ":" + item.verse);

            return convertView;
        }

        public void onTextSizeChange(float change) {
            textSizeChange = change;
            notifyDataSetChanged();
        }

        private void changeTextSize(QuranViewHolder holder, float change) {
            // While hasPaused is set, rows bound now keep whatever sizes they already had.
            if(hasPaused) return;
            Resources resources = getResources();
            // Size in dip is the integer resource times the factor, for example 20 × 1.5 = 30 dip.
            holder.chapterTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.text_size_chapter) * change);
            holder.arabicTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.text_size_arabic) * change);
            holder.romajiTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.text_size_romaji) * change);
            holder.translationTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.text_size_englis) * change);
        }

        public void onLanguageChanged(int lang) {
            this.lang = lang;
            notifyDataSetChanged();
        }
    }

    /**
     * -1 means nothing has played yet; the play listener sets it to a row position.
     */
    private int currentPlaying = -1;
    // plays the following verse once the current one finishes
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Moves to the position after the verse that just finished.
            currentPlaying++;
            log("on complete: next " + currentPlaying);
            boolean isInHolder = false;
            for (BaseQuranItemHolder holder : holders) {
                if (holder.index == currentPlaying) {
                    log("looking for: "+ holder.index);
                    isInHolder = true;
                    holder.play();
                    // Scrolls to the verse now playing and redraws the rows.
                    mListView.setSelection(currentPlaying);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // With no row holding that position, the next verse's mp3 is played directly through
            // the same listener. The chain continues this way until currentPlaying reaches the
            // list size.
            if(!isInHolder && currentPlaying < getData().size()){
                QuranItem next = getData().get(currentPlaying);
                log("not found. playing: " + next.verse);
                AudioPlayer.getInstance().play(next.mp3Url, onCompletionListener, null);
            }
        }
    };

    @Override
    protected void showProgressBar() {
        // This and both hide methods return early once isDestroyed is set, so a late callback does
        // not touch the progress bar.
        if(isDestroyed) return;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        if(isDestroyed) return;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void hideProgressBar(Collection<?> list) {
        if(isDestroyed) return;
        if(list != null && !list.isEmpty()) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
