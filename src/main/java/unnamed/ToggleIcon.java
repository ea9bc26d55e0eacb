/*
 * Holds a normal and a selected image, both scaled to one target width, together with a label and
 * an ArgMap item. width and height come from the scaled normal image, and paint draws one of the
 * two images and then leaves the Graphics colour set to white.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ToggleIcon {

	private Image normalImage;
	private Image selectedImage;
	public String label;
	public ArgMap item;
	public int width;
	public int height;
	private static Font font;

        static {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            
        }
	public ToggleIcon (Image normalImage, Image selectedImage, String label, ArgMap item, int targetWidth) {

            this.normalImage = ImageScaler.scaleToWidth(normalImage, targetWidth);
            // With no selected image, both states share the scaled normal image, so paint draws
            // the same picture either way.
            if (selectedImage == null) {
                this.selectedImage = this.normalImage;
            }
            else {
                this.selectedImage = ImageScaler.scaleToWidth(selectedImage, targetWidth);
            }
            this.label = label;
            this.item = item;
            this.width = this.normalImage.getWidth();
            this.height = this.normalImage.getHeight();
	}

	/**
	 * (x, y) is the image's top-left corner; normal true draws normalImage and false draws
	 * selectedImage.
	 */
	public final void paint(Graphics graphics, int x, int y, boolean normal) {
            if (normal) {
                graphics.drawImage(normalImage, x, y, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(255, 255, 255);
            }
            else {
                graphics.drawImage(selectedImage, x, y, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(255, 255, 255);
            }

        }
}
