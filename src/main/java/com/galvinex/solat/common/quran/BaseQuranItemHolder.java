/*
 * Connects a Quran or doa row's play, loading, note, favourite and share views to one Favouritable
 * item. A single click listener serves all five views and dispatches on the view id. Audio goes
 * through the AudioPlayer singleton and applies only to QuranItem. The play button's look is
 * recomputed in resetPlayBtn from whether the singleton holds this item's mp3 URL and whether
 * audio is running. Notes and favourites are written back through QuranDAO, and each action is
 * reported through AnalysticsHelper. bindData must run before any click, since it sets the item
 * and attaches the listeners.
 */
package com.galvinex.solat.common.quran;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.common.doa.IDoaItem;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.component.AudioPlayer;
import com.galvinex.solat.database.QuranDAO;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.prayer.PrayerItem;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.solat.util.CommonUtils;

public class BaseQuranItemHolder {

    private Context mContext;

    private GeneralStorage mStorage;
    public int index;

    private ImageView playBtn;

    private ImageView shareBtn;

    private ImageView noteBtn;

    private ImageView favBtn;

    private View loadingView;

    private Favouritable item;

    /**
     * Passed to AudioPlayer on every play or toggle. The one-argument bindData supplies one that
     * resets this row to the play icon.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener;

    /**
     * May be null. When set, it is told each time a tap leaves this item's audio playing.
     */
    private OnQuranPlayListener onQuranPlayListener;

    /**
     * All five views share this listener. The note branch calls item.note.equals, so item.note
     * must be non-null.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.base_quran_item_play:
                case R.id.base_quran_item_loading:
                    if (item instanceof QuranItem) {
                        QuranItem qi = (QuranItem) item;
                        // The toggle's returned flag decides whether the play listener and
                        // analytics fire. onAudioPlay runs either way, so the button can follow
                        // the new state.
                        boolean isPlaying = AudioPlayer.getInstance().onClick(qi.mp3Url, onCompletionListener, bufferingUpdateListener);
                        if (isPlaying) {
                            if (onQuranPlayListener != null) {
                                onQuranPlayListener.onQuranPlay();
                            }

                            AnalysticsHelper.report(mContext, "QuranPlayVerse", "name", qi.englishText);
                        }
                        onAudioPlay(isPlaying, qi.mp3Url);
                    }
                    break;

                case R.id.base_quran_item_note:
                    // The editor is prefilled with the current note. Cancel discards the edits,
                    // while Done writes them to item.note and persists them.
                    final EditText editText = new EditText(mContext, null);
                    editText.setText(item.note);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    AlertDialog noteDialog = builder.setView(editText)
                        .setTitle(R.string.add_note_title)
                        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                item.note = editText.getText().toString();
                                AnalysticsHelper.report(mContext, "QuranAddNote", "name", item.getTitle(0));
                                new QuranDAO().addNote(item);
                                // After saving, an empty note shows btn_note and any other text
                                // shows btn_note1, the same rule bindData applies.
                                dialog.dismiss();
                                ((ImageView) v).setImageResource(item.note.equals("") ? R.drawable.btn_note : R.drawable.btn_note1);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                    noteDialog.show();
                    break;
                case R.id.base_quran_item_fav:
                    QuranDAO dao = new QuranDAO();
                    // The icon below is chosen from item.favourite as read after flipFav, with
                    // btn_fav1 marking a favourite.
                    dao.flipFav(item);
                    ((ImageView)v).setImageResource(item.favourite ? R.drawable.btn_fav1 : R.drawable.btn_fav);
                    AnalysticsHelper.report(mContext, "Favorite", "name", item.getTitle(0));
                    break;

                case R.id.base_quran_item_share:
                    String shareUrl = null;
                    // The URL follows the stored language. Malay and Indonesian each get their own
                    // URL, and every other language falls back to English. Items that are neither
                    // IDoaItem nor QuranItem leave shareUrl null.
                    if (item instanceof IDoaItem) {
                        IDoaItem doa = (IDoaItem) item;
                        switch (mStorage.getLang()) {
                            case GeneralStorage.Language.LANG_MALAY:
                                shareUrl = doa.getMalayUrl();
                                break;
                            case GeneralStorage.Language.LANG_INDONESIA:
                                shareUrl = doa.getIndonesiaUrl();
                                break;
                            default:
                                shareUrl = doa.getEnglishUrl();
                                break;
                        }

                    }
                    else if (item instanceof QuranItem) {
                        QuranItem qi = (QuranItem) item;
                        switch (mStorage.getLang()) {
                            case GeneralStorage.Language.LANG_MALAY:
                                shareUrl = qi.bahasaUrl;
                                break;
                            case GeneralStorage.Language.LANG_INDONESIA:
                                shareUrl = qi.indonesiaUrl;
                                break;
                            default:
                                shareUrl = qi.englishUrl;
                                break;
                        }
                    }
                    AnalysticsHelper.report(mContext, "Share", "name", item.getTitle(0));
                    // Analytics is reported even when no URL was found; only the share itself is
                    // skipped on null.
                    if (shareUrl != null) {
                        CommonUtils.share(mContext, shareUrl);
                    }
                    break;
                default: break;
            }
        }
    };

    /**
     * Buffering progress below 100 is only logged, so values such as 40 and 80 change nothing on
     * screen. At 100 the button is recomputed, so a finished load is reflected in the row.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.d("QuranDetail", "onBufferingUpdate: " + percent);
            if (percent == 100) {
                resetPlayBtn();
            }
        }
    };

    /**
     * The view must contain all five ids looked up in findViews. The share language is read from
     * GeneralStorage each time share is clicked, not here.
     */
    public BaseQuranItemHolder(Context mContext, View view) {
        this.mContext = mContext;
        mStorage = new GeneralStorage(mContext);
        findViews(view);
    }

    private void findViews(View view) {
        playBtn = view.findViewById(R.id.base_quran_item_play);
        shareBtn = view.findViewById(R.id.base_quran_item_share);
        noteBtn  = view.findViewById(R.id.base_quran_item_note);
        favBtn  = view.findViewById(R.id.base_quran_item_fav);
        loadingView = view.findViewById(R.id.base_quran_item_loading);
    }

    /**
     * Used for doa and prayer items: the play, loading and note views are hidden. resetPlayBtn
     * does nothing for non-Quran items.
     */
    private void onDoa() {
        loadingView.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        noteBtn.setVisibility(View.GONE);
    }

    public void bindData(Favouritable item) {
        // Binds without a play listener; on completion the row goes back to the play icon.
        bindData(item, null, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onQuranStop();
            }
        });
    }

    public void bindData(Favouritable item, OnQuranPlayListener onQuranPlayListener,
                         MediaPlayer.OnCompletionListener onCompletionListener) {
        this.item = item;
        this.onQuranPlayListener = onQuranPlayListener;
        this.onCompletionListener = onCompletionListener;
        if (item instanceof DoaItem || item instanceof PrayerItem) {
            onDoa();
        }

        // item.note must be non-null, and an empty string counts as no note.
        final boolean hasNote = !item.note.equals("");
        noteBtn.setImageResource(hasNote ? R.drawable.btn_note1 : R.drawable.btn_note);
        // The view's tag keeps the Boolean note state alongside the icon.
        noteBtn.setTag(hasNote);

        final boolean isFav = item.favourite;
        favBtn.setImageResource(isFav ? R.drawable.btn_fav1 : R.drawable.btn_fav);

        // Recomputed on every bind, so the button matches whatever AudioPlayer holds at that
        // moment, including this item's audio started earlier.
        resetPlayBtn();
        loadingView.setOnClickListener(mOnClickListener);
        playBtn.setOnClickListener(mOnClickListener);
        noteBtn.setOnClickListener(mOnClickListener);
        favBtn.setOnClickListener(mOnClickListener);
        shareBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * A QuranItem has three outcomes. If its URL is current but audio is not running, the loading
     * view shows. If its URL is current and audio is running, the pause icon shows. Any other URL
     * shows the play icon. Other item types are left untouched.
     */
    public void resetPlayBtn() {
        if (item instanceof QuranItem) {
            QuranItem qi = (QuranItem) item;
            boolean isMine = AudioPlayer.getInstance().isPlaying(qi.mp3Url);
            boolean isPlaying = AudioPlayer.getInstance().isAudioPlaying();
            Log.d("QuranDetail", "resetPlayBtn: " + isMine + ", " + isPlaying);
            if (isMine) {
                if (!isPlaying) {
                    onQuranLoading();
                }
                else {
                    onQuranPlaying();
                }
            }
            else {
                onQuranStop();
            }
        }
    }

    private void onQuranPlaying() {
        loadingView.setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
        playBtn.setImageResource(R.drawable.btn_pause);
    }

    private void onQuranLoading() {
        loadingView.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.GONE);
    }

    private void onQuranStop() {
        loadingView.setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
        playBtn.setImageResource(R.drawable.btn_play);
    }

    /**
     * Starts this item's audio directly instead of toggling, and reports it under the autoplay
     * key. No button refresh happens here, so the row updates through the buffering or completion
     * listeners.
     */
    public void play() {
        if (item instanceof QuranItem) {
            QuranItem quranItem = (QuranItem) item;
            AnalysticsHelper.report(mContext, "QuranPlayVerse", "autoplay", quranItem.englishText);
            AudioPlayer.getInstance().play(quranItem.mp3Url, onCompletionListener, bufferingUpdateListener);
        }
    }

    /**
     * Hook for subclasses after a tap on play or loading. The default only recomputes the button
     * and ignores both arguments.
     */
    protected void onAudioPlay(boolean isPlaying, String mp3Url) {
        resetPlayBtn();
    }

    public interface OnQuranPlayListener {
        void onQuranPlay();
    }
}
