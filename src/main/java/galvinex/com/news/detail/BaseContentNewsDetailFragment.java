/*
 * Fits the user's text-size setting and a plain progress view into the detail page: subclasses
 * build the view, the saved factor is applied to their TextView, then loaded content is written
 * into it.
 */
package galvinex.com.news.detail;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galvinex.com.news.R;
import galvinex.com.news.SettingManager;
import galvinex.com.news.components.Utils;
import galvinex.com.news.detail.scaleable.ITextChange;
import galvinex.com.news.entity.NewsDetailBean;

/**
 * A detail page with the article's text, shown at the text size the user chose. Subclasses make
 * the view, hand out its content TextView and set progressBar, which shows while loading.
 */
public abstract class BaseContentNewsDetailFragment extends BaseNewsDetailFragment implements ITextChange {
    /**
     * Must be set in createDetailView; showing and hiding use it with no null check.
     */
    protected View progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createDetailView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super.onViewCreated starts the detail load, and needs getContentTv to return
        // the view by now.
        onTextSizeChange(SettingManager.getInstance(getContext()).getTextSizeChange());
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract View createDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract TextView getContentTv();

    @Override
    protected boolean onNewsLoaded(NewsDetailBean.NewsDetailInfo news) {
        getContentTv().setText(Utils.replaceHuanHang(news.getContent()));
        // True tells the caller to hide the progress view itself.
        return true;
    }

    @Override
    public void onTextSizeChange(float change) {
        // Base size from resources times the factor, in dp; e.g. 16 with factor 1.25 gives 20dp.
        getContentTv().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.text_size_content) * change);
    }

    @Override
    protected void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dismissProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }
}
