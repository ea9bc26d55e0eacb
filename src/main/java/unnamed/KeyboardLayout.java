/*
 * Sizes a label box from the translated i.keyboard text in a large bold font. Its first coordinate
 * is centred within width and its second makes the box end at height. It then fetches a banded
 * background of tone 6 at that size.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import no.syneria.wegolf.client.I18n;

public final class KeyboardLayout {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Box bounds = new Box();
    Box size = new Box();
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_SMALL);
    int textBaseline;
    
    Image background;
    
    public KeyboardLayout(HoleEditScreen2 parent, int width, int height) {
    	size.first = font.stringWidth(I18n.translate("i.keyboard"));
        size.second = (font.getHeight() * 3) / 2;
        bounds.first = (width - size.first) / 2;
        bounds.second = height - size.second;
        // The baseline sits two thirds down the box; for a box 30 high it is 20.
        textBaseline = size.second - (size.second / 3);

        background = ToneImages.getAppleToned(size.first, size.second, 6);
    }
}
