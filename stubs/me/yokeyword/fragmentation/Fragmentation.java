// Stand-in for the Fragmentation library's (a fork) Fragmentation class: only the MoreTransaction hook.
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentTransaction;

public class Fragmentation {

    /** Adds more to the transaction that starts a fragment, e.g. a shared element. */
    public interface MoreTransaction {
        void addMoreTransaction(FragmentTransaction ft);
    }
}
