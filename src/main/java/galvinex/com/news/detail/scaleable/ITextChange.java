package galvinex.com.news.detail.scaleable;

/**
 * Takes the text size factor chosen by the user; 1 = normal size.
 */
public interface ITextChange {
    void onTextSizeChange(float change);
}
