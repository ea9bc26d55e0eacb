/*
 * Wraps an Object array that callers cast element by element.
 */
package unnamed;

public final class NetResult {
    public Object[] results;

    public NetResult(Object[] list) {
        results = list;
    }
}
