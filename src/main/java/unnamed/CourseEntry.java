package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Map image of a hole: its URL is baseUrl followed by query.
 */
public final class CourseEntry
{
    public String baseUrl;
    /**
     * Query part of the map image URL
     */
    public String query;
    /**
     * The downloaded map image
     */
    public Image image;
    /**
     * A Box is created with each entry, so pins is never null on a new object.
     */
    public Box pins = new Box();
    /**
     * Scaling of the course maps
     */
    public float scale;
    /**
     * Zoom level of the map
     */
    public int zoom;
}
