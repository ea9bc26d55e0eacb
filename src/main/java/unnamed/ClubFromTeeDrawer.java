/*
 * Draws one scorecard row, a black caption in the first column and a rounded cell in the third,
 * using offsets and sizes from the shared ScorecardHoleView metrics and returning the row height
 * so callers can stack rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClubFromTeeDrawer {

	private final ScorecardHoleView metrics;
	
	public ClubFromTeeDrawer(ScorecardHoleView metrics) {
		this.metrics = metrics;
	}
	
	public final int drawLabel(Graphics graphics, int left, int top, boolean selected) {
		String label = "Club from tee";
		graphics.setColor(0x00000000);
		graphics.drawString(label, left+this.metrics.columnOffsets[0], top, Graphics.TOP | Graphics.LEFT);
		if (selected) {
			graphics.setColor(0x009CCBE1);
		} else {
			graphics.setColor(0x00FFFFFF);
		}
		// The cell starts half a padding above top, and its selection fill is drawn before the
		// black outline so the border stays visible.
		graphics.fillRoundRect(left + this.metrics.columnOffsets[2], top - this.metrics.padding / 2, this.metrics.cellWidth,
				this.metrics.lineHeight, this.metrics.padding, this.metrics.padding);
		graphics.setColor(0x00000000);
		graphics.drawRoundRect(left + this.metrics.columnOffsets[2], top - this.metrics.padding / 2, this.metrics.cellWidth,
				this.metrics.lineHeight, this.metrics.padding, this.metrics.padding);
		return this.metrics.rowHeight;
	}
	
}
