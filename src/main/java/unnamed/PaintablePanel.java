package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Minimal contract for renderable panels used by {@link ScrollCanvas}.
 */
public interface PaintablePanel {

	/** Paint the panel into the supplied graphics surface. */
	void paintPanel(Graphics g);

	/** @return the underlying {@link Displayable} for the panel. */
	Displayable getDisplayable();
}
