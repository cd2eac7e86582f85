/*
 * Contract for an item a downloader can fetch: the source URL and the file name to save it under.
 */
package galvinex.com.common.download;

public interface Downloadable {
    String getFileName();

    String getUrl();
}
