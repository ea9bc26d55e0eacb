/*
 * Groups the bounds of three buttons, each Bounds made with this holder passed to its constructor,
 * in public fields read or replaced directly.
 */
package unnamed;

/**
 * Holds the bounds of three buttons.
 */
public final class ToolbarButtons {
    public Bounds  first;
    public Bounds  second;
    public Bounds  third;

    //------------------------------------------------------------------------------------------------------------

    public ToolbarButtons(){
        first  = new Bounds(this);
        second = new Bounds(this);
        third  = new Bounds(this);
    }
}
