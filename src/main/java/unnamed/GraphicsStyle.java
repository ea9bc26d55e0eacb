package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds optional font and color overrides. apply and applyColor change a Graphics, and restore
 * puts back the font and color that the first of those calls found.
 */
public final class GraphicsStyle {
    /**
     * Holds the graphic's Font's font size. Null means no change.
     */
    public Integer fontSize;

    /**
     * Holds the graphic's Font style (i.e. Font.STYLE_BOLD).
     */
    public Integer fontStyle;

    /**
     * Holds the graphic's color. null means no change.
     */
    public Integer color;

    /**
     * Holds the color set by applyColor. null means no change.
     */
    public Integer fillColor;

 	private Graphics targetGraphics;
    private Font savedFont;
    private Integer savedColor;
    private boolean saved = false;
    
    /**
     * Only the first call after a restore records state. Repeated apply or applyColor calls
     * therefore keep the original font and color, and restore acts on the Graphics passed in that
     * first call.
     */
    private void saveState(Graphics g) {
 		if (!saved) {
 			targetGraphics = g;
 			savedFont = g.getFont();
 			savedColor = new Integer(g.getColor());
 			saved = true;
 		}
    }
    
    /**
     * This method alters the system's Graphic colors and does not reset them,
     * they have to be reset by calling restore when necessary.
     */
    public final void apply(Graphics g) {
    	saveState(g);
        if (fontSize != null) {
            g.setFont(Font.getFont(g.getFont().getFace(), g.getFont().getStyle(),
                    fontSize.intValue()));
        }
        // This runs after the size step, so when both are set the font gets the new size and the
        // new style.
        if (fontStyle != null) {
            g.setFont(Font.getFont(g.getFont().getFace(), fontStyle.intValue(),
                    g.getFont().getSize()));
        }
        if (color != null) {
            g.setColor(color.intValue());
        }
    }
    
    /**
     * Applies a simple Graphics color change using the fill color.
     */
    public final void applyColor(Graphics g) {
    	saveState(g);
    	if (fillColor != null) {
    		g.setColor(fillColor.intValue());
    	} 
    }

    /**
     * Determines whether there is any style changes to apply.
     *
     * @return true if style information is found, else false.
     */
    public final boolean hasStyle() {
        // fillColor is not counted here; hasColor reports it.
        return (color != null) || (fontSize != null) || (fontStyle != null);
    }

    /**
     * 
     * @return true if a fill colour has been specified
     */
    public final boolean hasColor() {
    	return fillColor != null;
    }
    
    /**
     * Restores Graphics state, following apply calls.
     */
    public final void restore() {
    	// Needs an apply or applyColor call since the last restore. Clearing saved lets the next
    	// call record fresh state.
    	targetGraphics.setFont(savedFont);
    	targetGraphics.setColor(savedColor.intValue());
    	targetGraphics = null;
    	saved = false;
    }
}
