/*
 * Shows one doa on the shared detail screen. It gives the base fragment a fresh instance of
 * itself, and builds the title from the user's stored language and the item's index.
 */
package com.galvinex.solat.doa;

import com.galvinex.solat.common.doa.BaseDoaDetailFragment;
import com.galvinex.solat.common.doa.IDoaItem;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.List;

public class DoaDetailFragment extends BaseDoaDetailFragment {

    @Override
    protected BaseDoaDetailFragment getFragment() {
        return new DoaDetailFragment();
    }

    @Override
    protected String getTitle(IDoaItem item) {
        int lang = new GeneralStorage(getContext()).getLang();
        String title = item.getTitle(lang);
        // An index of 0 leaves the title bare, while index 3 with title "Morning" yields
        // "3.Morning", with no space after the dot.
        return (item.getIndex() == 0 ? "" : item.getIndex() + ".") + title;
    }

    public static DoaDetailFragment getNewInstance(List<? extends IDoaItem> data, int position) {
        return (DoaDetailFragment) new DoaDetailFragment()
                .getInstance(data, position, 0);
    }
}
