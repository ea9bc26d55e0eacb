package unnamed;

/**
 * Two ints: a position (first = x, second = y) or a size (first = width, second = height).
 */
public final class Box {
    public int first;
    public int second;
}
