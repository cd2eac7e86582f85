/*
 * Holds one home grid cell: icon drawable, title string resource and fragment class opened on tap,
 * or null for no action.
 */
package com.galvinex.solat.home;

import com.galvinex.solat.common.fragment.BaseSecondaryFragment;

class HomeGridItem {

    public int drawable;
    public int string;
    Class<? extends BaseSecondaryFragment> target;

    HomeGridItem(int drawable, int string, Class<? extends BaseSecondaryFragment> target) {
        this.drawable = drawable;
        this.string = string;
        this.target = target;
    }
}
