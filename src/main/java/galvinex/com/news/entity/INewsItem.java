/*
 * Read-only accessors that a news entry type implements.
 */
package galvinex.com.news.entity;

public interface INewsItem {
    long getNewsId();

    String getTitle();

    String getSourceText();

    int getChannelId();

    String getHeadImg();

    int getType();
}
