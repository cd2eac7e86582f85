/*
 * Fragment base for swipe-back screens. It creates the shared GeneralStorage in onCreate and
 * reports each page start and end to analytics under the class's simple name. It also manages one
 * loading dialog per fragment. isDestroyed is false from onCreate to onDestroy, and the hide
 * methods use it to skip dismissing after the fragment is gone.
 */
package com.galvinex.solat.common.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.Collection;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

public class BaseFragment extends SwipeBackFragment {
    protected boolean hasPaused = false;
    protected boolean isDestroyed = true;
    /**
     * Only available after onCreate, so subclasses must call super.onCreate before using it.
     */
    protected GeneralStorage mGeneralStorage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        mGeneralStorage = new GeneralStorage(getActivity());
        isDestroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        isDestroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        hasPaused = false;
        AnalysticsHelper.onPageStart(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        hasPaused = true;
        AnalysticsHelper.onPageEnd(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log("onHiddenChanged" + hidden );
    }

    public void log(String text) {
        Log.d(this.getClass().getSimpleName(), text);
    }

    protected ProgressDialog dialog;

    /**
     * Always builds a new dialog the user cannot cancel, replacing any earlier reference in
     * dialog.
     */
    protected void showUncancellableProgressBar() {
        dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true, false);
    }

    /**
     * Reuses an existing dialog, or creates a cancellable one. Cancelling it, for example with
     * Back, finishes the whole host activity.
     */
    protected void showProgressBar() {
        if (dialog == null)
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    });
        else {
            dialog.show();
        }
    }

    public void hideProgressBar() {
        if (dialog != null && !isDestroyed)
            dialog.dismiss();
    }

    /**
     * Dismisses only when the result has items. A null or empty result leaves the dialog showing.
     */
    protected void hideProgressBar(Collection<?> result) {
        if (result == null || result.size() == 0) {
            return;
        }
        if (isDestroyed) {
            return;
        }
        if (dialog != null)
            dialog.dismiss();
    }
}
