/*
 * Offers case-insensitive substring filtering over a subclass's list.
 */
package com.galvinex.solat.common.fragment;

import com.galvinex.solat.common.entity.Searchable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchableFragment extends BaseSecondaryFragment {

    /**
     * Lower-cases both sides with the default locale. Empty text matches every item, and null text
     * throws. The matches replace the shown data through setData.
     */
    public void search(String text) {
        List<? extends Searchable> data = getList();
        List<Searchable> result = new ArrayList<>();
        for (Searchable searchable : data) {
            if (searchable.getSeachable().toLowerCase().contains(text.toLowerCase())) {
                result.add(searchable);
            }
        }
        setData(result);
    }

    protected abstract List<? extends Searchable> getList();

    protected abstract void setData(List<? extends Searchable> data);
}
