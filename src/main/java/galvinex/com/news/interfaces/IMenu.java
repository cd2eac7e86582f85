/*
 * Declares one contract: an implementer reports an int menu identifier through getMenuId.
 */
package galvinex.com.news.interfaces;

public interface IMenu {
    int getMenuId();
}
