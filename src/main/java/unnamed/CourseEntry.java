package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Data object describing a single course.
 */
public final class CourseEntry
{
    public String name;
    /**
     * Location of the course
     */
    public String location;
    /**
     * Thumbnail image of the course
     */
    public Image thumbnail;
    /**
     * A Box is created with each entry, so pins is never null on a new object.
     */
    public Box pins = new Box();
    /**
     * Scaling of the course maps
     */
    public float scale;
    /**
     * # of holes in this course
     */
    public int holeCount;
}
