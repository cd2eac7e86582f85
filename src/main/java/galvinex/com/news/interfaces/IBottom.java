/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package galvinex.com.news.interfaces;

public interface IBottom {
}
