/*
 * Flattens a two-level list of groups and their children into one RecyclerView position range,
 * where each group's header row is followed by its child rows. Subclasses supply the counts and
 * create and bind the two kinds of view holder. getItemCount, getItemViewType and onBindViewHolder
 * all map positions back through findLocation, which walks the groups from the first on every
 * call, so the counts must not change between those calls.
 */
package common;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

public abstract class GroupRecyclerViewAdapter extends RecyclerView.Adapter {


    public static final int TYPE_GROUP = 0;
    private static final String TAG = "GrouprViewAdapter";
    public static final int TYPE_CHILD = 1;

    @Override
    public int getItemViewType(int position) {
        int[] location = findLocation(position);
        // A negative child index marks a header row.
        int viewType = (location[1] < 0) ? TYPE_GROUP : TYPE_CHILD;
        Log.d(TAG, "getItemViewType: "+position+", "+viewType);
        return viewType;
    }

    /**
     * Maps an adapter position to {group, child}; child is -1 when the position is a group header.
     */
    public int[] findLocation(int value) {
        // Starts at group 0 with no child, so position 0 comes back as the header of group 0.
        int[] result = {0,-1};
        while (value > 0) {
            // step over the current group's header
            value--;
            int childCount = getChildCount(result[0]);
            // Example with groups of 2 and 3 children, position 4: value becomes 3, 2 is not above
            // 3, so value drops to 1 in group 1; then value becomes 0 and 3 > 0, giving {1, 0}.
            if (childCount > value) {
                result[1] = value;
                break;
            }
            value -= childCount;
            result[0]++;
        }
        // Logs the remaining offset, not the position passed in.
        Log.d(TAG, "findLocation: "+value+":"+result[0]+", "+result[1]);
        return result;
    }

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int group);

    protected abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    protected abstract void onGroupBindViewHolder(RecyclerView.ViewHolder holder, int group);

    protected abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onChildBindViewHolder(RecyclerView.ViewHolder holder, int group, int child);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than TYPE_CHILD gets a group holder.
        return (viewType == TYPE_CHILD) ? onCreateChildViewHolder(parent) : onCreateGroupViewHolder(parent);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = findLocation(position);
        if (location[1] < 0) {
            onGroupBindViewHolder(holder, location[0]);
        } else {
            onChildBindViewHolder(holder, location[0], location[1]);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        final int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            count += getChildCount(i);
        }

        // Adds one header row per group, so groups of 2 and 3 children give 7 rows.
        count += groupCount;
        Log.d(TAG, "getItemCount: "+count);

        return count;
    }
}
