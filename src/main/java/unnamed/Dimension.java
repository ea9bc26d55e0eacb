/*
 * Accepts an x and a y in its constructor but stores neither, holding no state.
 */
package unnamed;

public final class Dimension {
    public Dimension(final int x, final int y) {
    }
}
