package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ScrollIndicator2 {
    int index;
    private int stepHeight;
    private int markerWidth;
    private final DesktopCanvas2 canvas;

    public ScrollIndicator2(DesktopCanvas2 canvas, int valueRange, int init) {
        this.canvas = canvas;
        this.index = 0;
        // The space between logo and footer is split into valueRange + 1 steps. drawRect covers
        // stepHeight + 1 pixels, so a thumb fills one step. Example: height 320, logo 20, footer
        // 20, range 9 gives 280 / 10 - 1 = 27.
        stepHeight =
            (canvas.height - canvas.logo.fontHeight - canvas.footer.lineHeight)
            /
            (valueRange + 1)
            - 1;
        markerWidth = Font.getDefaultFont().stringWidth("l");
    }

    final void paintThumb(Graphics g) {
        g.setColor(255, 255, 255);
        g.drawLine(canvas.width - markerWidth / 2 - 1,
                   canvas.logo.fontHeight,
                   canvas.width - markerWidth / 2 - 1,
                   canvas.height - canvas.footer.lineHeight);

        g.setColor(0, 0, 0);
        // The thumb sits index steps below the logo height.
        g.fillRect(canvas.width - markerWidth - 1, canvas.logo.fontHeight + index * stepHeight,
                   markerWidth, stepHeight);
        g.setColor(255, 255, 255);
        g.drawRect(canvas.width - markerWidth - 1, canvas.logo.fontHeight + index * stepHeight,
                   markerWidth, stepHeight);
    }
}
