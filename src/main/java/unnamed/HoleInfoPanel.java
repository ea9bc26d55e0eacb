/*
 * Paints a five-row, two-column text table for the hole that the linked edit screen is showing.
 * The top row pairs the tee label with the hole number, par and handicap. The other four rows give
 * the red, yellow, blue and white yardages, all read from the round's course at holeIndex. Each
 * paint builds a fresh GridTable from these strings.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import no.syneria.wegolf.client.I18n;

public final class HoleInfoPanel {
    private final HoleEditScreen2 holeView;
    
    public HoleInfoPanel(final HoleEditScreen2 holeView) {
        this.holeView = holeView;
    }
    
    public final void paint(final Graphics g) {
        final String[][] arr = new String[5][2];
        // 2 columns, tee and hole, par and handicap
        arr[0][0] = I18n.translate("l.tee");
        // holeIndex is zero-based and is shown one higher, so index 0 reads as hole 1.
        arr[0][1] = I18n.translate("t1.hole") + " " + Integer.toString(this.holeView.holeIndex + 1) + " " + I18n.translate("t.par") + " " 
        + Integer.toString(this.holeView.round.course.holes[this.holeView.holeIndex].par) + " " + I18n.translate("t3.handicap") + " " 
        + this.holeView.round.course.holes[this.holeView.holeIndex].handicap;
        // 2 columns, text and number
        arr[1][0] = I18n.translate("l.red");
        arr[1][1] = Integer.toString(this.holeView.round.course.holes[this.holeView.holeIndex].redYards);
        // 2 columns, text and number
        arr[2][0] = I18n.translate("l.yellow");
        arr[2][1] = Integer.toString(this.holeView.round.course.holes[this.holeView.holeIndex].yellowYards);
        // 2 columns, text and number
        arr[3][0] = I18n.translate("l.blue");
        arr[3][1] = Integer.toString(this.holeView.round.course.holes[this.holeView.holeIndex].blueYards);
        // 2 columns, text and number
        arr[4][0] = I18n.translate("l.white");
        arr[4][1] = Integer.toString(this.holeView.round.course.holes[this.holeView.holeIndex].whiteYards);
        g.setFont(Font.getDefaultFont());
        final GridTable gridTable = new GridTable();
        gridTable.setData(arr, 5, 2);
        // When zoomed, the table's height is limited to the keypad's innerBox.second value instead
        // of the full screen height.
        if (this.holeView.zoomed) {
            final KeypadLayout pad = this.holeView.numberPad;
            gridTable.paintVerticalScroll(g, 0, 0, HoleEditScreen2.widthOf(this.holeView), pad.innerBox.second, 0, 0);
        }
        else {
            gridTable.paintVerticalScroll(g, 0, 0, HoleEditScreen2.widthOf(this.holeView), HoleEditScreen2.heightOf(this.holeView), 0, 0);
        }
    }
}
