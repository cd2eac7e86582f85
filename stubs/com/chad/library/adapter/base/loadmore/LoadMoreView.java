// Stand-in for BaseRecyclerViewAdapterHelper 2.x LoadMoreView: makes the footer shown under the list
// while load-more is on.
package com.chad.library.adapter.base.loadmore;

import android.view.View;
import android.view.ViewGroup;

public abstract class LoadMoreView {

    public abstract View createView(ViewGroup parent);
}
