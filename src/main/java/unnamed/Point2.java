package unnamed;

/**
 * A point on the track canvas, in pixels.
 */
final class Point2
{
    /** The X coordinate of this point. */
    public int x ;
    /** The Y coordinate of this point. */
    public int y ;

    /**
     * Create a new point.
     * @param owner The TrackCanvas that owns this point.
     * @param x The point x coordinate, in pixels
     * @param y The point y coordinate, in pixels
     */
    public Point2 (TrackCanvas owner, final int x, final int y)
    {
        this.x = x ;
        this.y = y ;
    }

    /**
     * A string representing this point.
     */
    public final String toString ()
    {
        // Example output: "x: 3, y: 7".
        return "x: " + this.x + ", y: " + this.y ;
    }

}
