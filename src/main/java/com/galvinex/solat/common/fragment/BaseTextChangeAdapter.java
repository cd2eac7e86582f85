/*
 * Adapter base whose subclasses must react to a text size change.
 */
package com.galvinex.solat.common.fragment;

import android.widget.BaseAdapter;

public abstract class BaseTextChangeAdapter extends BaseAdapter {
    public abstract void onTextChange(float textChange);
}
