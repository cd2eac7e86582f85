package com.galvinex.solat.common.doa;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseGestureControlFragment;
import com.galvinex.solat.common.quran.QuranViewHolder;
import com.galvinex.solat.component.AudioPlayer;
import com.galvinex.solat.menus.ILanguage;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.List;

/**
 * Detail page of the item at mIndex in the list of the arguments: its title, Arabic text,
 * romanisation and the translation of the chosen language, in a Quran verse row, so favourite and
 * share (and play and note for a verse) work as in the Quran pages. Swipes move through the list.
 */
public abstract class BaseDoaDetailFragment extends BaseGestureControlFragment<BaseDoaDetailFragment>
        implements ILanguage {
    protected int lang;
    protected TextView romajiTv;
    private List<? extends IDoaItem> mData;
    private IDoaItem mItem;
    private QuranViewHolder mHolder;

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lang = mGeneralStorage.getLang();
        mData = (List<? extends IDoaItem>) getArguments().getSerializable(EXTRA_DATA);
        mItem = mData.get(mIndex);

        ScrollView view = new ScrollView(getActivity());
        View itemView = inflater.inflate(R.layout.quran_detail_item, view, false);
        view.addView(itemView);
        mHolder = new QuranViewHolder(getActivity(), itemView, null);
        mHolder.bindData(mItem);
        mHolder.arabicTv.setText(mItem.getArabic());
        romajiTv = mHolder.romajiTv;
        romajiTv.setText(mItem.getRomaji());
        onLanguageChanged(lang);
        onTextSizeChange(mGeneralStorage.getTextSizeChange());
        return attachToSwipeBack(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // As on the Quran pages, a verse played here stops when the page goes.
        AudioPlayer.getInstance().destroy();
    }

    protected abstract BaseDoaDetailFragment getFragment();

    protected abstract String getTitle(IDoaItem item);

    @Override
    protected BaseDoaDetailFragment getFragment(Bundle args) {
        return getFragment();
    }

    @Override
    protected List<?> getList() {
        return mData;
    }

    /**
     * 1 selects Malay, 2 Indonesian, and any other value English, as on the Quran pages.
     */
    @Override
    public void onLanguageChanged(int lang) {
        this.lang = lang;
        mHolder.chapterTv.setText(getTitle(mItem));
        switch (lang) {
            case GeneralStorage.Language.LANG_MALAY:
                mHolder.translationTv.setText(mItem.getMalay());
                break;
            case GeneralStorage.Language.LANG_INDONESIA:
                mHolder.translationTv.setText(mItem.getIndonesia());
                break;
            default:
                mHolder.translationTv.setText(mItem.getEnglish());
        }
    }

    @Override
    public void onTextSizeChange(float change) {
        Resources resources = getResources();
        mHolder.chapterTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.text_size_chapter) * change);
        mHolder.arabicTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.text_size_arabic) * change);
        romajiTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.text_size_romaji) * change);
        mHolder.translationTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.text_size_englis) * change);
    }

    @Override
    public int getMenuId() {
        return R.menu.base_menu;
    }
}
