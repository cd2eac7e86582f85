/*
 * Base activity on the Fragmentation library's SupportActivity that tells subclasses of each
 * started fragment and passes permission results on.
 */
package com.galvinex.solat.common;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Tells subclasses of every fragment started here, and hands permission results to the top
 * fragment as MainActivity does.
 */
public abstract class BaseSupportActivity extends SupportActivity {

    @Override
    public void start(SupportFragment toFragment) {
        super.start(toFragment);
        // Runs after super.start, so the library already holds the fragment when subclasses hear
        // of it; both start overloads do this.
        onFragmentAdded(toFragment);
    }

    @Override
    public void start(SupportFragment toFragment, Fragmentation.MoreTransaction mt) {
        super.start(toFragment, mt);
        onFragmentAdded(toFragment);
    }

    protected void onFragmentAdded(SupportFragment fragment) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the top fragment gets the result; fragments beneath it are not told.
        Fragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
