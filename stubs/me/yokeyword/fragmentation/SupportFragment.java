// Stand-in for the Fragmentation library's (a fork) SupportFragment: a support Fragment that lives
// on its SupportActivity's back stack, with the members this app calls.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {
    protected SupportActivity _mActivity;

    boolean mHasResult;
    int mResultCode;
    Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onFragmentResume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // shown again when the fragment above it is popped
        if (!hidden && isResumed()) {
            onFragmentResume();
        }
    }

    /** Called when this fragment becomes the visible top one. */
    protected void onFragmentResume() {
    }

    /** Receives what the fragment above set with setFramgentResult, once that one is popped. */
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void setFramgentResult(int resultCode, Bundle bundle) {
        mHasResult = true;
        mResultCode = resultCode;
        mResultData = bundle;
    }

    /** Back press: true when handled here, otherwise the activity pops or finishes. */
    public boolean onBackPressedSupport() {
        return false;
    }

    protected FragmentAnimator onCreateFragmentAnimation() {
        return new DefaultVerticalAnimator();
    }

    public void start(SupportFragment toFragment) {
        _mActivity.start(toFragment);
    }

    public void startWithFinish(SupportFragment toFragment) {
        _mActivity.startWithFinish(toFragment);
    }

    public void pop() {
        _mActivity.pop();
    }
}
