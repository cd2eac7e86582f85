/*
 * Reports which list positions start or stop being shown while a RecyclerView scrolls. On each
 * scroll callback it reads the Integer tags of the current child views. It compares them with the
 * set saved on the previous callback, passes new positions to onAttached and vanished ones to
 * onDetached, and then saves the current set. That saved set is the only state, and each
 * registration keeps its own.
 */
package galvinex.com.news.list;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class ListViewItemDetachHelper {

    private static final String TAG = "ListDetacher";

    /**
     * Reports list positions (taken from the item views' Integer tags) that become
     * attached or detached while the list scrolls.
     */
    public static void register(RecyclerView recyclerView, final Attachable attachable) {

        // Each call adds a separate listener with its own set. Registering twice on one list
        // therefore reports every change twice. Nothing is reported until the first onScrolled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // a set to hold the last attached views
            private Set<Integer> viewIndex = new HashSet();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // nothing to do; positions are checked in onScrolled
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // retrieve current attached positions.
                Set<Integer> current = new HashSet<>();
                // Only the views attached as children at this moment are inspected, so the
                // position comes from each view's tag, not from its index in the loop.
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    Object tag = child.getTag();

                    // Views whose tag is missing or not an Integer are logged and skipped, so they
                    // never reach either callback.
                    if (tag == null) {
                        Log.w(TAG, "tag from list item is null");
                    } else if (!(tag instanceof Integer)) {
                        Log.w(TAG, "tag from list item is not int");
                    } else {
                        Integer position = (Integer) tag;
                        current.add(position);
                    }
                }

                // compute the delta

                Set<Integer> attached = new HashSet<>();
                attached.addAll(current);
                attached.removeAll(viewIndex);

                for (Integer a : attached) {
                    if (a != null) {
                        attachable.onAttached(a);
                    }
                }

                Set<Integer> detached = new HashSet<>();
                detached.addAll(viewIndex);
                detached.removeAll(current);

                for (Integer d : detached) {
                    if (d != null) {
                        attachable.onDetached(d);
                    }
                }

                // Replacing the saved set after the callbacks makes the next pass diff against
                // this one rather than against older passes.
                viewIndex.clear();
                viewIndex.addAll(current);
            }
        });
    }
}
