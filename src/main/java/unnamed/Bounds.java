package unnamed;

/**
 * Describes the boundaries of a rectangle.
 */
public final class Bounds {
    
    /** The width  */
    public int width;
    
    /** The height */
    public int height;
    
    /**
     * width and height stay 0 until the caller sets them.
     */
    public Bounds(ToolbarButtons buttons) {
    }
}
