/*
 * Draws a header strip for a DesktopCanvas: a scaled letter image, then the label of the cell
 * under the canvas cursor. The constructor measures the default font and stores the scaled image
 * in canvas.background, which paint then draws.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.AppController;

public final class HeaderBar {

	int height;

	private int baseline;

	private int descent;

	private Font font;

	private final DesktopCanvas canvas;

	/**
	 * The image fits within the canvas width less a tenth and the font baseline height; a 240
	 * pixel canvas gives 216.
	 */
	public HeaderBar(DesktopCanvas canvas) {
		this.canvas = canvas;
		font = Font.getDefaultFont();
		height = font.getHeight();
		baseline = font.getBaselinePosition();
		descent = height - baseline;

		/*
		 * Resolution depenent letter image.
		 */
		canvas.background = ImageScaler
				.fitWithin(AppController
						.loadImage("/images/desktop/WegolfLetters.png"),
						canvas.width - (canvas.width / 10), baseline);
	}

	public final void paint(Graphics canvasGraphics) {

		/*
		 * Draws letters.
		 */
		canvasGraphics.drawImage(canvas.background, canvas.width / 2, descent,
				Graphics.TOP | Graphics.HCENTER);

		/*
		 * Label font and text color.
		 */
		canvasGraphics.setFont(font);
		canvasGraphics.setColor(255, 255, 255);

		/*
		 * Title label text.
		 */
		canvasGraphics.drawString(canvas.cells[canvas.cursor.row][canvas.cursor.column].content.label,
				canvas.width / 2, height, Graphics.TOP | Graphics.HCENTER);
	}
}
