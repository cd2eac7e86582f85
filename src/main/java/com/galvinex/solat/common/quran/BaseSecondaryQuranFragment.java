/*
 * Lists Quran titles through an adapter and opens a QuranDetailFragment for a tapped chapter and
 * verse. A chapter and verse passed in the arguments are stored zero-based in onCreate. Once
 * onQuransLoaded receives titles, that chapter and verse are replayed as a tap half a second
 * later. On Lollipop and newer, the detail opens with explode transitions, plus a shared element
 * when the tapped view carries an adapter ViewHolder tag. Otherwise it starts plainly.
 */
package com.galvinex.solat.common.quran;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.transition.TransitionInflater;
import android.view.View;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseTabsFragment;

import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.SupportFragment;

import org.jetbrains.annotations.Nullable;

public abstract class BaseSecondaryQuranFragment extends BaseQuranFragment {

    public static final String EXTRA_CHAPTER = "squran.chapter",
        EXTRA_VERSE = "squran.verse";

    private int chapter = -1,
        verse = -1;

    /**
     * Callers pass 1-based numbers, since onCreate subtracts one from each.
     */
    public static Bundle getBundle(int chapter, int verse) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CHAPTER, chapter);
        bundle.putInt(EXTRA_VERSE, verse);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys give -1, which becomes -2 and fails the later >= 0 checks. For example,
            // chapter 2 and verse 5 become 1 and 4.
            chapter = getArguments().getInt(EXTRA_CHAPTER, -1) - 1;
            verse = getArguments().getInt(EXTRA_VERSE, -1) - 1;
        }
    }

    @Override
    protected void onQuranClick(List<? extends IQuranTitle> data, final View view, int chapterId, final int verseId) {
        log("onQuranClick: " + chapterId + ":" +verseId);
        // The detail receives the adapter's full list, not the data argument.
        final QuranDetailFragment detailFragment = QuranDetailFragment.getNewInstance(getMAdapter().getData(), chapterId, verseId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementReturnTransition(TransitionInflater.from(_mActivity)
                    .inflateTransition(R.transition.base_transition));
            setExitTransition(TransitionInflater.from(_mActivity).inflateTransition(android.R.transition.explode));

            detailFragment.setSharedElementEnterTransition(TransitionInflater.from(_mActivity)
                    .inflateTransition(R.transition.base_transition));
            detailFragment.setEnterTransition(TransitionInflater.from(_mActivity)
                    .inflateTransition(android.R.transition.explode));
            // A null view, as sent by the delayed replay, or a view without a ViewHolder tag still
            // gets the explode transitions but no shared element.
            if (view != null) {
                if (view.getTag() != null && view.getTag() instanceof QuranAdapter.ViewHolder) {
                    log("start with transition");
                    final QuranAdapter.ViewHolder viewHolder = (QuranAdapter.ViewHolder) view.getTag();
                    _mActivity.start(detailFragment, new Fragmentation.MoreTransaction() {
                        @Override
                        public void addMoreTransaction(FragmentTransaction ft) {
                            // The row's Latin text view is paired with the detail's element
                            // through the transition_quran_title name.
                            ft.addSharedElement(viewHolder.getLatinTv(), getString(R.string.transition_quran_title));
                        }
                    });
                }
                else {
                    log("start without transition 0");
                    _mActivity.start(detailFragment);
                }
            }
            else {
                log("start without transition 1");
                _mActivity.start(detailFragment);
            }

        }
        else {
            log("start without transition 2");
            _mActivity.start(detailFragment);
        }
        // The top fragment is read after start. Hiding applies only when the activity's top
        // fragment is a BaseTabsFragment.
        SupportFragment supportFragment = _mActivity.getTopFragment();
        if (supportFragment instanceof BaseTabsFragment) {
            ((BaseTabsFragment)supportFragment).hideUnselectedTab();
        }
    }

    protected void onQuransLoaded(final List<? extends IQuranTitle> data) {
        getMAdapter().setData(data);
        // Only the chapter is bounded by the list size; the verse only has to be non-negative. For
        // example, chapter 0 with 114 titles passes.
        if (data != null && chapter >= 0 && chapter < data.size() && verse >= 0) {
            // The Handler posts to the calling thread's looper, so this must run on a looper
            // thread such as the main one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onQuranClick(data, null, chapter, verse);
                }
            }, 500);
        }
    }
}
