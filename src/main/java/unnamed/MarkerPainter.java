package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of the main menu grid (DesktopCanvas2): the icon drawn at a position.
 *
 */
public final class MarkerPainter {
    public LabeledIcon content;
    public int x;
    public int y;
    private final DesktopCanvas2 metrics;

    /**
     * New.
     *
     * @param  metrics  default metrics
     */
    public MarkerPainter(DesktopCanvas2 metrics) {
        this.metrics = metrics;
    }

    /**
     * Draws the marker content, with a shadow and frame unless forceDraw is set.
     *
     * @param g        display context
     * @param forceDraw if true, shadow and frame are skipped; passed on to the content
     */
    public final void paint(Graphics g, boolean forceDraw) {
        if (content!=null) {
            // add shadow
            if (!forceDraw) {
                // The frame starts half a margin before the marker and is a full margin larger.
                // With margin 4 and a 40x30 item at (10,10), the rect is at (8,8) and 44x34.
                int x2 = x -metrics.margin/2;
                int y2 = y -metrics.margin/2;
                g.setColor(0, 0, 0);
                // The size always comes from metrics.items[0], not from the content being drawn.
                g.fillRoundRect(x2, y2,
                    metrics.items[0].width +metrics.margin,
                    metrics.items[0].height +metrics.margin,
                    5, 5);

                // add thumbnail frame
                g.setColor(255, 255, 255);
                // The white frame is drawn after the shadow so it stays visible on top of it.
                g.drawRect(x2, y2,
                    metrics.items[0].width +metrics.margin,
                    metrics.items[0].height +metrics.margin);
            }

            // draw thumbnail
            content.draw(g, x, y, forceDraw);
        }
    }
}
