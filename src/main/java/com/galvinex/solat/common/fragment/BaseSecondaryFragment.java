/*
 * Gives secondary screens an invisible menu and makes the host rebuild its options menu each time
 * the fragment resumes, so the menu follows the visible fragment.
 */
package com.galvinex.solat.common.fragment;

import android.view.MenuItem;

import com.galvinex.solat.R;
import com.galvinex.solat.menus.IFragmentMenu;

public class BaseSecondaryFragment extends BaseFragment implements IFragmentMenu {

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        log("resume fragment");
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public int getMenuId() {
        return R.menu.invisible_menu;
    }

    /**
     * Reports every menu item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
