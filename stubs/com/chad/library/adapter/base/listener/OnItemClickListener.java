// Stand-in for BaseRecyclerViewAdapterHelper 2.x OnItemClickListener: a RecyclerView touch listener
// that reports a tap on an item (not on the load-more footer) with the item's position.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private float mDownX, mDownY;
    private boolean mMoved;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mMoved = false;
            return false;
        }
        int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
        mMoved |= Math.abs(e.getX() - mDownX) > slop || Math.abs(e.getY() - mDownY) > slop;
        if (e.getActionMasked() != MotionEvent.ACTION_UP || mMoved) {
            return false;
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
        if (position < 0 || position >= adapter.getData().size()) {
            return false;
        }
        onSimpleItemClick(adapter, child, position);
        // taking the up event cancels the row's own click, so the tap is reported once
        return true;
    }
}
