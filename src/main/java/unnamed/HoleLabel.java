/*
 * Draws a toned image strip along the bottom of a canvas, one line of small bold system font high
 * and as wide as the canvas was when the label was built.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HoleLabel {
    private final DesktopCanvas2 context;
    private Font font;
    int lineHeight;
    private Image image;
    
    public HoleLabel(final DesktopCanvas2 picker) {
        this.context = picker;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // This height sets both the strip's size and how far above the bottom edge it is drawn.
        this.lineHeight = this.font.getHeight();
        this.image = ToneImages.getAppleToned(picker.width, this.lineHeight, 3);
    }
    
    public final void paint(final Graphics g) {
        // The strip sits flush with the bottom edge of the canvas.
        g.drawImage(this.image, 0, this.context.height - this.lineHeight, Graphics.TOP | Graphics.LEFT);
    }
}
