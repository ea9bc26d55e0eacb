/*
 * Paints the ToggleIcon held in content at (x, y), first drawing a black rounded box with a white
 * outline behind it unless nodim is set; nothing is drawn while content is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Highlight box drawn behind an icon at a given position.
 */

public final class Highlight {
    public ToggleIcon content;
    public int x;
    public int y;
    
    private final DesktopCanvas owner;
    
    public Highlight(final DesktopCanvas owner) {
        this.owner = owner;
    }
    
    public final void paint(final Graphics g, boolean nodim) {
        if (content != null) {
            if (!nodim) {
                // The frame starts half a cell before (x, y) and is one cell wider and taller than
                // items[0], e.g. baseCellSize 10 and x 50 give drawX 45 and a 5 px margin on each
                // side.
                int drawX = x - (owner.baseCellSize / 2);
                int drawY = y - (owner.baseCellSize / 2);
                g.setColor(0, 0, 0);
                g.fillRoundRect(drawX,
                			    drawY,
                			    owner.items[0].width + owner.baseCellSize, 
                			    owner.items[0].height + owner.baseCellSize, 5, 5);
                g.setColor(255, 255, 255);
                g.drawRect(drawX, drawY, owner.items[0].width + owner.baseCellSize, owner.items[0].height + owner.baseCellSize);
                
            }
        	content.paint(g, x, y, nodim);
        }
    }
}
