package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One "Fairway hit" row on the hole view. The field selected indexes labels, so it must stay
 * within 0..maxIndex or paint throws ArrayIndexOutOfBoundsException.
 */
public final class FairwayHitControl {
	private final ScorecardHoleView holeView;
    private int state = NONE;
    private static final int NONE = 0;
	private static final int LAST_LABEL = 5;
	/**
	 * Last index of labels: six entries, indices 0 to 5.
	 */
	private int maxIndex = LAST_LABEL;
    private String[] labels = { "<<", "<", "|", ">", ">>", "?" };
	int selected; 

	/**
	 * Creates a fairway hit shot entry control.
	 */
	public FairwayHitControl(ScorecardHoleView holeView, ResponseParser parser) {
        this.holeView = holeView;
		selected = NONE;
		// The parser code becomes the initial index. It must be 0..5 because paint uses it
		// unchecked.
		selected = parser.hsfkCode; 
    }

	/**
	 * Only 2 and 3 move the selection; any other dir leaves it unchanged.
	 */
	public final void moveSelection(int dir) {
        switch (dir) {
        case 2: // previous label, wrapping to the last
        	selected = (selected == NONE) ? maxIndex : selected - 1;
			break;
        case 3: // next label, wrapping to the first
        	selected = (selected == maxIndex) ? NONE : selected + 1;
			break;
		}
	}

	/**
	 * Renders the fairway hit row.
	 * 
	 * @param g Graphics
	 * @param x starting x coordinate
	 * @param y starting y coordinate
	 * @param selected value field is highlighted when true
	 * @return int row height
	 */
	public final int paint(Graphics g, int x, int y, boolean selected) {
        String label = "Fairway hit";
        int textColor = 0x000000;
		g.setColor(textColor);
		g.drawString(label, x + this.holeView.columnOffsets[0], y, Graphics.TOP | Graphics.LEFT);
		if (selected) {
			g.setColor(0x9ccbe1);
		}
		else {
			g.setColor(0xFFFFFF);
		}
		g.fillRoundRect(x + this.holeView.columnOffsets[2], y - this.holeView.padding / 2, this.holeView.cellWidth, this.holeView.lineHeight, this.holeView.padding, this.holeView.padding);
		g.setColor(0x000000);
		// The outline is drawn after the fill so the fill does not cover it.
		g.drawRoundRect(x + this.holeView.columnOffsets[2], y - this.holeView.padding / 2, this.holeView.cellWidth, this.holeView.lineHeight, this.holeView.padding, this.holeView.padding);

        // The paint parameter selected hides the field, so this.selected is needed here.
        g.drawString(this.labels[this.selected], x + this.holeView.columnOffsets[2] + this.holeView.cellWidth / 2, y - this.holeView.padding / 2 + this.holeView.textBaseline, Graphics.BASELINE | Graphics.HCENTER);
		return this.holeView.rowHeight;
	}

}
