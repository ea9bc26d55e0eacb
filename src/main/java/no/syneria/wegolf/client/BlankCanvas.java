/*
 * A canvas whose constructor and paint method do nothing, so it draws nothing.
 */
package no.syneria.wegolf.client;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class BlankCanvas extends Canvas {

	BlankCanvas(PhoneCapabilities p) {
	}

	protected final void paint(Graphics g) {
	}
}
