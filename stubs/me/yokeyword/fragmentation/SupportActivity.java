// Stand-in for the Fragmentation library's (a fork) SupportActivity: an AppCompatActivity that keeps
// its SupportFragments on the fragment manager's back stack, in the container setContainerId() names.
// Each start adds the fragment over the hidden top one as one back stack entry, named by a tag that
// is unique on the stack; back offers the top fragment onBackPressedSupport(), then pops, and
// finishes the activity on the last fragment.
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public abstract class SupportActivity extends AppCompatActivity {

    protected abstract int setContainerId();

    public void start(SupportFragment toFragment) {
        add(toFragment, null);
    }

    public void start(SupportFragment toFragment, Fragmentation.MoreTransaction mt) {
        add(toFragment, mt);
    }

    /** Starts the fragment in place of the top one, which leaves the stack. */
    public void startWithFinish(SupportFragment toFragment) {
        getSupportFragmentManager().popBackStackImmediate();
        start(toFragment);
    }

    private void add(SupportFragment toFragment, Fragmentation.MoreTransaction mt) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = toFragment.getClass().getName() + "#" + fm.getBackStackEntryCount();
        FragmentTransaction ft = fm.beginTransaction();
        SupportFragment top = getTopFragment();
        if (top != null) {
            ft.hide(top);
        }
        ft.add(setContainerId(), toFragment, tag);
        ft.addToBackStack(tag);
        if (mt != null) {
            mt.addMoreTransaction(ft);
        }
        ft.commit();
        fm.executePendingTransactions();
    }

    /** Pops the top fragment; a result it set goes to the fragment below. */
    public void pop() {
        SupportFragment top = getTopFragment();
        getSupportFragmentManager().popBackStackImmediate();
        SupportFragment below = getTopFragment();
        if (top != null && top.mHasResult && below != null) {
            below.onFragmentResult(0, top.mResultCode, top.mResultData);
        }
    }

    /** Pops down to the topmost fragment of this class, and that one too when includeSelf. */
    public void popTo(Class<?> fragmentClass, boolean includeSelf) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (getFragmentAt(i).getClass() == fragmentClass) {
                fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getName(),
                        includeSelf ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                return;
            }
        }
    }

    public SupportFragment getTopFragment() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        return count == 0 ? null : getFragmentAt(count - 1);
    }

    public SupportFragment getBottomFragment() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0 ? null : getFragmentAt(0);
    }

    private SupportFragment getFragmentAt(int index) {
        FragmentManager fm = getSupportFragmentManager();
        return (SupportFragment) fm.findFragmentByTag(fm.getBackStackEntryAt(index).getName());
    }

    public boolean isLastFragment() {
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        if (isLastFragment()) {
            finish();
        } else {
            pop();
        }
    }

    protected void log(String text) {
        Log.d(getClass().getSimpleName(), text);
    }

    protected void logFragments() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            log("stack " + i + ": " + fm.getBackStackEntryAt(i).getName());
        }
    }
}
