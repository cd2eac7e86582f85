/*
 * Fragment base that logs each lifecycle step and tracks pause and view state for its subclasses.
 * It also reaches the prayer-time service through the host activity.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.galvinex.solat.MainActivity;
import com.galvinex.solat.common.service.BasePrayTimeService;

public class BaseComponentFragment extends BaseFragment {
    /**
     * These fields hide BaseFragment's fields of the same names. Subclass code reads these copies,
     * while BaseFragment's own methods, such as hideProgressBar, still read theirs.
     */
    protected boolean hasPaused = false;
    protected boolean isDestroyed = true;

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        // hasPaused is true between onPause and the next onResume.
        hasPaused = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        hasPaused = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log("onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        log("onViewStateRestored");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate: " + (savedInstanceState == null));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated");
        // Here isDestroyed follows the view: false from onViewCreated until onDestroyView.
        isDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log("onViewDestroyed");
        isDestroyed = true;
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        log("onFragmentResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log("onHiddenChanged");

    }

    /**
     * The host must be a MainActivity and the fragment must be attached. Otherwise the cast or
     * getActivity fails.
     */
    protected BasePrayTimeService getPrayTimeService() {
        return ((MainActivity) getActivity()).getService();
    }
}
