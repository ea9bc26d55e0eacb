/*
 * Draws a vertical scroll indicator along the right edge of the owning canvas, between its header
 * and footer bars. The constructor sizes one thumb segment from the space left between the bars,
 * and paint draws a white track with a black thumb placed position segments down. Callers move the
 * thumb by setting position before the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//------------------------------------------------------------------------------------------------------------

final class ScrollIndicator {
    int position;
    private int segmentHeight;
    private int charWidth;
    private final DesktopCanvas owner;

    //------------------------------------------------------------------------------------------------------------

    public ScrollIndicator(DesktopCanvas parent, int visibleRows, int totalRows){
        owner = parent;

        this.position = 0;
        HeaderBar header = owner.header;
        BottomStatusBar footer = owner.footer;

        // The height between header and footer is split into visibleRows + 1 segments, less one
        // pixel; for example 320 - 20 - 20 = 280, and 280 / 10 - 1 = 27 for 9 visible rows.
        this.segmentHeight = ((parent.height - header.height) - footer.height)/(visibleRows + 1) - 1;
        this.charWidth     = Font.getDefaultFont().stringWidth("l");
    }

//------------------------------------------------------------------------------------------------------------

    final void paint(Graphics g){

        g.setColor(255, 255, 255);
        // The track runs through the middle of the thumb, which spans from width - charWidth - 1
        // to width - 1.
        g.drawLine(owner.width - this.charWidth/2 - 1, this.owner.header.height, owner.width - this.charWidth/2 - 1, owner.height - this.owner.footer.height);

        g.setColor(0, 0, 0);

        //the thumb at the current position
          g.fillRect(owner.width - this.charWidth - 1,
                           owner.header.height + (this.position * this.segmentHeight),
                           this.charWidth,
                           this.segmentHeight);

          g.setColor(255, 255, 255);
          g.drawRect(owner.width - this.charWidth - 1,
                           owner.header.height + (this.position * this.segmentHeight),
                           this.charWidth,
                           this.segmentHeight);
    }
}
//------------------------------------------------------------------------------------------------------------
