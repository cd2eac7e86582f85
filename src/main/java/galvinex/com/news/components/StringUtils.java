/*
 * True for null or zero-length strings; a whitespace-only string counts as content.
 */
package galvinex.com.news.components;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
