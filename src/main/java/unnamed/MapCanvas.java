/*
 * Shows a map image centred on screen, shifted by a pan offset of at most three steps each way.
 * Its zoom commands request the same location with the zoom level changed by two. show must be
 * called before the canvas is painted, since it stores the image, the requested size and zoom, and
 * the screen size that paint uses. Every command clears the held image before dispatching.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.I18n;

public final class MapCanvas extends Canvas implements CommandListener {
    private WindowControl midlet;

    private GpsLocation location;
    private Image mapImage;

    private int width;
    private int height;
    private int zoomLevel;

    private int screenWidth;
    private int screenHeight;

    private int panX;
    private int panY;

    private int backScreenId;

    private Command backCommand;
    private Command zoomInCommand;
    private Command zoomOutCommand;

    public MapCanvas(WindowControl midlet) {
        this.midlet = midlet;
    }

    public final void show(GpsLocation l, Image mapImage, int width, int height, int zoomLevel, int backScreen) {
        location = l;

        this.mapImage = mapImage;

        this.width = width;
        this.height = height;
        this.zoomLevel = zoomLevel;

        this.backScreenId = backScreen;

        // Screen size is captured once here; paint uses these values, not the current canvas size.
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Setup commands
        backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
        // All three commands use the BACK type and priority 30.
        zoomInCommand = new Command(I18n.translate("a.zoom in"), Command.BACK, 30);
        zoomOutCommand = new Command(I18n.translate("a.zoom out"), Command.BACK, 30);

        addCommand(backCommand);
        addCommand(zoomInCommand);
        addCommand(zoomOutCommand);

        setCommandListener(this);
    }

    /**
     * Returns -3 for any value below -3, otherwise the value unchanged.
     */
    private static int clampMin(int min, int value) {
        if (-3 > value)
            return -3;

        return value;
    }

    /**
     * Returns 3 for any value above 3, otherwise the value unchanged.
     */
    private static int clampMax(int max, int value) {
        if (3 < value)
            return 3;

        return value;
    }

    protected final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        int xStep = 0;
        int yStep = 0;

        // A step is a third of half the overflow, so a pan of 3 moves the image edge to the screen
        // edge. An image 300 wide on a 180-wide screen gives step 20 and start x -60, and panX 3
        // gives x 0. With no overflow the step is 0 and panning has no effect.
        if (screenWidth < mapImage.getWidth())
            xStep = ((mapImage.getWidth() - screenWidth) / 2) / 3;

        if (screenHeight < mapImage.getHeight())
            yStep = ((mapImage.getHeight() - screenHeight) / 2) / 3;

        // Restrict the range of the variables to avoid drawing too far off.
        panX = panX < 0 ? clampMin(-3, panX) : clampMax(3, panX);
        panY = panY < 0 ? clampMin(-3, panY) : clampMax(3, panY);

        // See if we should move the image
        int imageX = (screenWidth - mapImage.getWidth()) / 2 + xStep * panX;
        int imageY = (screenHeight - mapImage.getHeight()) / 2 + yStep * panY;

        // Draw image
        g.drawImage(mapImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // Clear map
            mapImage = null;

            midlet.dispatchAction(backScreenId, null);
        } else if (command == zoomInCommand) {
            // Clear map
            mapImage = null;
            ArgMap args = new ArgMap();

            args.set("Location", location);
            args.set("Width", new Integer(this.width));
            args.set("Height", new Integer(this.height));
            // Zoom in asks action 421 for the same location and size at zoomLevel + 2; zoom out
            // sends zoomLevel - 2.
            args.set("ZoomLevel", new Integer(this.zoomLevel + 2));

            midlet.dispatchAction(421, args);
        } else if (command == zoomOutCommand) {
            // Clear map
            mapImage = null;
            ArgMap args = new ArgMap();

            args.set("Location", location);
            args.set("Width", new Integer(this.width));
            args.set("Height", new Integer(this.height));
            args.set("ZoomLevel", new Integer(this.zoomLevel - 2));

            midlet.dispatchAction(421, args);
        }
    }
}
