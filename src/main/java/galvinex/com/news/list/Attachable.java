package galvinex.com.news.list;

/**
 * Told by ListViewItemDetachHelper when the list row of a position comes on or leaves the screen.
 */
public interface Attachable {
    void onAttached(int position);

    void onDetached(int position);
}
