/*
 * Holds the four text views of one verse row for the list adapter to fill: chapter and verse,
 * Arabic, romanised text, and translation. It keeps the adapter that created it. When the parent
 * class reports an audio change, it redraws the whole list through that adapter and falls back to
 * the parent's handling only when no adapter was given.
 */
package com.galvinex.solat.common.quran;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvinex.solat.R;

public class QuranViewHolder extends BaseQuranItemHolder {
    private BaseAdapter mAdapter;
    public TextView chapterTv;
    public TextView arabicTv;
    public TextView romajiTv;
    public TextView translationTv;


    public QuranViewHolder(Context context, View itemView, BaseAdapter adapter) {
        super(context,itemView);
        mAdapter = adapter;
        chapterTv = (TextView) itemView.findViewById(R.id.quran_detail_item_chapter_tv);
        arabicTv = (TextView) itemView.findViewById(R.id.base_quran_item_arabic_tv);
        romajiTv = (TextView) itemView.findViewById(R.id.base_quran_item_romaji_tv);
        translationTv = (TextView) itemView.findViewById(R.id.base_quran_item_translation_tv);

    }

    @Override
    protected void onAudioPlay(boolean isPlaying, String mp3Url) {
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
        else super.onAudioPlay(isPlaying, mp3Url);
    }
}
