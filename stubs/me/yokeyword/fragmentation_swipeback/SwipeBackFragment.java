// Stand-in for the Fragmentation library's SwipeBackFragment. The swipe-to-close gesture is not
// rebuilt: attachToSwipeBack hands back the fragment's own view, and back or pop() closes it.
package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    protected View attachToSwipeBack(View view) {
        return view;
    }
}
