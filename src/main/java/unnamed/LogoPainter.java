/*
 * Loads the logo once, scaled to fit within the owner's width less a tenth and the default font's
 * baseline height, and stores it as the owner's background. It paints the logo centred
 * horizontally, with its top at the font's descent.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.AppController;

public final class LogoPainter {

	int fontHeight;

	private int descent;
	private int baseline;
	private final DesktopCanvas2 owner;

	public LogoPainter(final DesktopCanvas2 owner) {
		this.owner = owner;

		final Font f = Font.getDefaultFont();
		this.fontHeight = f.getHeight();
		this.baseline = f.getBaselinePosition();

		this.descent = this.fontHeight - this.baseline;
                
		this.owner.background = ImageScaler.fitWithin(AppController.loadImage("/images/desktop/WegolfLetters.png"), owner.width - owner.width/10, this.baseline);
	}

	public final void paint(final Graphics g) {
		 g.drawImage(owner.background, this.owner.width / 2,
		 this.descent,
		 Graphics.HCENTER |Graphics.TOP) ;

	}

}
