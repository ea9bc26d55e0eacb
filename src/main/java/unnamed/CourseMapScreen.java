package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.I18n;

/**
 * This canvas shows the course hole layout to the user.
 */
public final class CourseMapScreen extends GestureCanvas
	implements  CommandListener {

    /** Reference to the WindowListener of this Canvas */
    private WindowControl listener;

    /** map whose zoom level is changed by the zoom commands */
    CourseEntry mapView;

    /** Image of the current hole layout */
    Image mapImage = null;

    /** Scrolling offset for the hole image portion */
    ScreenPoint panOffset = new ScreenPoint(null, 0, 0);

    /** size of the mobile's display */
    ScreenPoint screenSize = new ScreenPoint(null, 0, 0);

    /** size of the current hole image */
    ScreenPoint imageSize = new ScreenPoint(null, 0, 0);

    /** scaling factor of one cursor step */

    ScreenPoint scale = new ScreenPoint(null, 0, 0);

    /**
     * Cursor steps on each axis stay within -panLimit to panLimit, here -4 to 4.
     */
    int panLimit = 4;

    /** the selected course for browsing through the holes images */
    Course course;

    /** the index of the current hole to show */
    Byte currentHole;

    private ScreenPoint cursor = new ScreenPoint(null, 0, 0);

    Command backCommand = new Command(I18n.translate("a.back"), Command.BACK,
	    30);

    Command zoomInCommand = new Command(I18n.translate("a.zoom in"),
	    Command.SCREEN, 3);

    Command zoomOutCommand = new Command(I18n.translate("a.zoom out"),
	    Command.SCREEN, 4);

    Command nextHoleCommand;

    Command prevHoleCommand;

    public CourseMapScreen(WindowControl _listener) {
	listener = _listener;
	screenSize.x = getWidth();
	screenSize.y = getHeight();

	setCommandListener(this);

    }

    protected final void paint(Graphics g) {

	// The image centre is shifted from the screen centre by cursor times scale. For example, width
	// 176, cursor.x 2 and scale.x 10 put it at x 108.
	g.drawImage(mapImage,
		screenSize.x / 2 + (cursor.x * scale.x), screenSize.y / 2
			+ (cursor.y * scale.y), Graphics.VCENTER
			| Graphics.HCENTER);

    }

    public final void commandAction(Command c, Displayable d) {

	if (backCommand == c) {
	    ArgMap m = new ArgMap("Course", course);

	    m.set("Course.currHole", currentHole);
	    listener.dispatchAction(203, m);
	}
	// Step up to next hole
	else if (nextHoleCommand == c) {
	    // A null hole starts at 0; otherwise it moves up one and stops at the last index, e.g. 17
	    // for 18 holes.
	    currentHole = currentHole != null ? new Byte((byte) (currentHole
		    .byteValue() + 1)) : new Byte((byte) 0);

	    currentHole = new Byte((byte) Tally.min(currentHole.byteValue(),
		    course.holes.length - 1));

	    ArgMap m = new ArgMap();
	    m.set("Course", course);
	    m.set("Course.currHole", currentHole);
	    listener.dispatchAction(235, m);
	}

	// Step back to the previous hole
	else if (prevHoleCommand == c) {
	    // This moves down one hole, never below 0, and a null hole becomes 0.
	    currentHole = currentHole != null ? new Byte((byte) (currentHole
		    .byteValue() - 1)) : new Byte((byte) 0);

	    currentHole = new Byte((byte) Tally.max(currentHole.byteValue(), 0));

	    ArgMap m = new ArgMap();
	    m.set("Course", course);
	    m.set("Course.currHole", currentHole);
	    listener.dispatchAction(235, m);
	} else if (zoomOutCommand == c) {
	    currentHole = currentHole != null ? currentHole : new Byte((byte) 0);

	    ArgMap m = new ArgMap();
	    m.set("Course", course);
	    m.set("Course.currHole", currentHole);
	    // The zoom sent is the map's zoom minus one, never below 0; zoom in sends it plus one,
	    // capped at 19.
	    m.set("zoom", new Integer(Tally.max(mapView.zoom - 1, 0)));
	    listener.dispatchAction(235, m);
	} else if (zoomInCommand == c) {
	    currentHole = currentHole != null ? currentHole : new Byte((byte) 0);

	    ArgMap m = new ArgMap();
	    m.set("Course", course);
	    m.set("Course.currHole", currentHole);
	    m.set("zoom", new Integer(Tally.min(
		    mapView.zoom + 1,
		    19)));
	    listener.dispatchAction(235, m);
	}
    }

    /**
     * Handles the situation when key is pressed. This method handles only the
     * game actions delivered by mapping of the key code.
     */
    protected final void keyPressed(int keyCode) {
	int a = getGameAction(keyCode);

	switch (a) {
	// Up and down
	case Canvas.UP:
	    // Keys pan the view. RIGHT lowers cursor.x so the image moves left, and UP raises cursor.y
	    // so it moves down.
	    cursor.y = Tally.min(cursor.y + 1, panLimit);
	    break;
	case Canvas.DOWN:
	    cursor.y = Tally.max(cursor.y - 1, -1 * panLimit);
	    break;

	// Right and left
	case Canvas.RIGHT:
	    cursor.x = Tally.max(cursor.x - 1, -1 * panLimit);
	    break;
	case Canvas.LEFT:
	    cursor.x = Tally.min(cursor.x + 1, panLimit);
	    break;
	case Canvas.FIRE:
	    // FIRE zooms in through commandAction and returns before the repaint below.
	    commandAction(zoomInCommand,this);
	    return;
	}

	repaint();
    }

    /**
     * Handles the actions passed from the ControlListener.
     *
     * @param a
     *            action code for the selected layout
     */
    protected final void performAction(int a) {

	switch (a) {
	// Up and down
	case Canvas.UP:
	    cursor.y = Tally.min(cursor.y + 1, panLimit);
	    break;
	case Canvas.DOWN:
	    cursor.y = Tally.max(cursor.y - 1, -1 * panLimit);
	    break;

	// Right and left
	case Canvas.RIGHT:
	    // Here RIGHT raises cursor.x and LEFT lowers it.
	    cursor.x = Tally.min(cursor.x + 1, panLimit);
	    break;
	case Canvas.LEFT:
	    cursor.x = Tally.max(cursor.x - 1, -1 * panLimit);
	    break;
	case Canvas.FIRE:
	    // FIRE recentres the image by resetting the cursor.
	    cursor = new ScreenPoint(null, 0, 0);
	    break;
	}

	repaint();
    }

}
