/*
 * Holds one image, built once from the DesktopCanvas width and the height of a small bold
 * system-font line, and draws it flush against that canvas's bottom edge; a later change of canvas
 * width does not rebuild it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Toned bar drawn along the bottom edge of the screen.
 */
public final class BottomStatusBar {
    int height;

    private Font font;
    private Image background;
    private final DesktopCanvas layout;


    public BottomStatusBar(DesktopCanvas l) {

	this.layout = l;
	this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	this.height = font.getHeight();
	this.background = ToneImages.getAppleToned(this.layout.width, height, 3);
    }

    public final void paintBar(Graphics g) {
	g.drawImage(background,0, this.layout.height - height, Graphics.TOP | Graphics.LEFT);
    }


}
