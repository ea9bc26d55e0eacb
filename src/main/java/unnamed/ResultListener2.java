package unnamed;

// Used by DesktopCanvas
public interface ResultListener2 {
    /**
     * Called with the item of the icon chosen by the fire key or a tap release.
     */
    void onResult(final ArgMap map);
}
