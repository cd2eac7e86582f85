/*
 * Deprecated gesture-control fragment. It supplies no list and no fragment instance, since both
 * getList and getFragment return null, and it ignores text size changes.
 */
package com.galvinex.solat.daily;

import android.os.Bundle;

import com.galvinex.solat.common.fragment.BaseGestureControlFragment;

import java.util.List;

@Deprecated
public class DailyVerseQuranFragment extends BaseGestureControlFragment<DailyVerseQuranFragment> {
    @Override
    protected List<?> getList() {
        return null;
    }

    @Override
    public void onTextSizeChange(float change) {

    }

    @Override
    protected DailyVerseQuranFragment getFragment(Bundle args) {
        return null;
    }
}
