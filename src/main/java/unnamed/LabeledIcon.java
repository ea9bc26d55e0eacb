/*
 * Scales an icon, and optionally a highlighted version, to a given width and draws it with a
 * centred bold label underneath. The selection state decides which image is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A scaled image with an associated label text
public final class LabeledIcon {
    private Image image;
    private Image highlightImage;
    private String label;

    // Payload
    public ArgMap payload;

    // Overall dimensions of icon
    public int width;
    public int height;

    private static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * The label font's baseline offset is the space reserved below the image for the label.
     */
    private static int fontOffset = labelFont.getBaselinePosition();

    public LabeledIcon(Image icon, Image selectedIcon, String label, ArgMap payload, int width) {
        // Scale original icons
        this.image = ImageScaler.scaleToWidth(icon, width);

        // With no selected icon, the normal image is also used when the icon is selected.
        if (selectedIcon == null)
            highlightImage = this.image;
        else
            highlightImage = ImageScaler.scaleToWidth(selectedIcon, width);

        this.label = label;
        this.payload = payload;

        // Register icon dimensions
        this.width = image.getWidth();
        this.height = image.getHeight() + fontOffset;
    }

    public final void draw(Graphics g, int x, int y, boolean selected) {
        // Draw icon and label
        if (selected) {
            g.drawImage(highlightImage, x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
        } else {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
        }

        g.setFont(labelFont);
        // height - fontOffset equals the scaled image height, so the label's top sits right under
        // the image, centred on its width.
        g.drawString(label, x + width / 2, y + (height - fontOffset), Graphics.HCENTER | Graphics.TOP);
    }
}
