/*
 * Keeps one ScoreCell per player, a cursor over their count and putts stops, and a flag for an
 * extra totals position past the last stop. handleKey turns digits into counts or putts, '*' into
 * a par-plus-five default and arrow game actions into cursor moves; FIRE at totals fires the
 * owner's OK command. Any edit sets the owner's scoresChanged, and the owner's saveScores later
 * copies the cells into the round. drawScorecard centres a header (hole, par, handicap) and the
 * player rows on the owner's screen, fitting them above the keypad when zoomed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.I18n;

/**
 * Score card for one hole, with one row per entry of round.players. Each row has two cursor stops:
 * the count at even positions and the putts at odd ones. With 4 rows the cursor runs 0..7, and 5
 * is row 2's putts.
 */
public final class ScorecardHoleBar {

    /**
     * Indexed like round.players; the row under the cursor is cursor / cellsPerHole.
     */
    ScoreCell[] cells = null;
    Round round;
    int holeIndex;

    private Font numberFont;
    private int lineHeight;
    int rowHeight;
    private int digitWidth;
    int padding;
    int columnWidth;
    int boxHeight;
    int textBaseline;
    int[] columnOffsets;
    /**
     * Only its width is used, as the width of the name column.
     */
    String sampleText = "Bernard K";
    private int totalWidth;
    /**
     * True once the cursor has moved past the last stop; the cursor then rests on the last stop,
     * and no cell is highlighted or edited.
     */
    private boolean atTotals = false;
    private int cursor;
    /**
     * Two stops per row: the count, then the putts.
     */
    private int cellsPerHole = 2;

    private final HoleEditScreen2 owner;

    public ScorecardHoleBar(HoleEditScreen2 owner, Round round, int holeIndex) {
	this.owner = owner;
	this.cursor = 0;
	this.round = round;
	this.holeIndex = holeIndex;
	this.cells = new ScoreCell[round.players.length];
	for (int i = 0; i < cells.length; i++) {
	    this.cells[i] = new ScoreCell(this, this.round, this.holeIndex, i);
	}

	this.numberFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	lineHeight = numberFont.getHeight();

	this.digitWidth = numberFont.charWidth('0');
	// With a 20 px line: padding 5, rowHeight 25 and textBaseline 16 (20 - 4).
	padding = lineHeight / 4;
	rowHeight = lineHeight + padding;
	columnWidth = 3 * digitWidth;
	boxHeight = lineHeight;
	textBaseline = boxHeight - (boxHeight / 5);

	columnOffsets = new int[3];

	// Name column plus gap, count column plus gap, putts column. A name width of 70 and a digit
	// width of 8 give columnWidth 24, offsets 0, 78 and 110, and totalWidth 134, which equals
	// columnOffsets[2] + columnWidth.
	totalWidth = numberFont.stringWidth(this.sampleText) + digitWidth + columnWidth + digitWidth + columnWidth;
	columnOffsets[0] = 0;
	columnOffsets[1] = numberFont.stringWidth(this.sampleText) + digitWidth;
	columnOffsets[2] = columnOffsets[1] + columnWidth + digitWidth;

    }

    public final void handleKey(int keyCode) {
	Log.log("keyPressed: " + keyCode);

	int key = KeyRemapper.remap(keyCode);
	Log.log("remapped: " + key);

	switch (key) {
	case Canvas.KEY_POUND:
	    HoleEditScreen2.cycleModeOf(owner);
	    break;
	case Canvas.KEY_STAR:
	    // marks the hole as par + 5 with 2 putts
	    cells[cursor / cellsPerHole].setStrokes(round.course.holes[holeIndex].par + 5);
	    cells[cursor / cellsPerHole].putts = 2;
	    // Snaps to the row's count stop before moving down: with 4 rows, cursor 5 becomes 4 and
	    // then 6, the next row's count; from the last row the cursor lands on totals.
	    cursor = cursor / cellsPerHole * cellsPerHole;
	    moveCursor(Canvas.DOWN);

	    owner.scoresChanged = true;
	    break;

	// Digits return early, so they never reach the game-action switch below, where phones commonly
	// map 2, 4, 6, 8 and 5 to directions and fire.
	case HoleEditScreen2.KEY_NUM1:
	    recordScore(1);
	    return;
	case HoleEditScreen2.KEY_NUM2:
	    recordScore(2);
	    return;
	case HoleEditScreen2.KEY_NUM3:
	    recordScore(3);
	    return;

	case HoleEditScreen2.KEY_NUM4:
	    recordScore(4);
	    return;
	case HoleEditScreen2.KEY_NUM5:
	    recordScore(5);
	    return;
	case HoleEditScreen2.KEY_NUM6:
	    recordScore(6);
	    return;

	case HoleEditScreen2.KEY_NUM7:
	    recordScore(7);
	    return;
	case HoleEditScreen2.KEY_NUM8:
	    recordScore(8);
	    return;
	case HoleEditScreen2.KEY_NUM9:
	    recordScore(9);
	    return;
	case HoleEditScreen2.KEY_NUM0:
	    recordScore(0);
	    return;
	}

	// arrow keys move the cursor
	int action = HoleEditScreen2.gameActionOf(owner, key);
	switch (action) {
	case Canvas.DOWN:
	    moveCursor(Canvas.DOWN);
	    break;
	case Canvas.LEFT:
	    moveCursor(Canvas.LEFT);
	    break;
	case Canvas.UP:
	    moveCursor(Canvas.UP);
	    break;

	case Canvas.RIGHT:
	    moveCursor(Canvas.RIGHT);
	    break;
	case Canvas.FIRE:
	    // FIRE acts only at totals, where it saves and moves on like OK.
	    if (atTotals) {
		owner.commandAction(owner.okCommand, owner.getDisplayable());
	    }
	    break;
	}

    }

    /**
     * Stops run from 0 to 2n-1 for n rows. RIGHT or DOWN past the last stop sets atTotals and
     * clamps the cursor to the last stop, so with 4 rows, cursor 6 moved DOWN becomes 7 with
     * totals on. LEFT clamps at 0, and UP on the top row stays put. At totals only UP (to the last
     * row's count) and LEFT (to its putts) leave; other directions do nothing.
     */
    public final void moveCursor(int direction) {
	if (!atTotals) {
	    switch (direction) {
	    case Canvas.LEFT:
		cursor = HoleEditScreen2.maxOf(owner, 0, cursor - 1);
		break;
	    case Canvas.RIGHT:
		atTotals = cursor + 1 > cells.length * cellsPerHole - 1;
		cursor = HoleEditScreen2.minOf(owner, cells.length * cellsPerHole - 1, cursor + 1);
		break;
	    case Canvas.UP:
		cursor = cursor - cellsPerHole >= 0 ? cursor - cellsPerHole : cursor;
		break;
	    case Canvas.DOWN:
		atTotals = (cursor + cellsPerHole) > cells.length * cellsPerHole - 1;
		cursor = HoleEditScreen2.minOf(owner, cursor + cellsPerHole, cells.length * cellsPerHole - 1);
		break;
	    }
	} else {
	    switch (direction) {
	    case Canvas.UP:
		atTotals = false;
		cursor = cells.length * cellsPerHole - 2;
		break;
	    case Canvas.LEFT:
		atTotals = false;
		cursor = cells.length * cellsPerHole - 1;

		break;
	    }
	}
    }

    /**
     * Ignored at totals. On a count stop, a 1 stays put so that a second digit can follow: 1 then
     * 4 gives 14 and moves to putts. Any count that is already 1 is extended, so 1 then 0 gives
     * 10. A putts entry always advances, to the next row's count or, from the last row, to totals.
     */
    private void recordScore(int num) {
	if (!atTotals) {

	    if (cursor % cellsPerHole == 0) {
		if (cells[cursor / cellsPerHole].getStrokes() == 1) {
		    this.cells[cursor / cellsPerHole].setStrokes(10 + num);
		    moveCursor(Canvas.RIGHT);
		} else {
		    this.cells[cursor / cellsPerHole].setStrokes(num);

		    if (num != 1) // a leading 1 may start a two-digit count
			moveCursor(Canvas.RIGHT);
		}

	    } else {
		this.cells[cursor / cellsPerHole].putts = num;
		moveCursor(Canvas.RIGHT);
	    }
	    owner.scoresChanged = true;
	}
    }

    public final void drawScorecard(Graphics g) {

	// The columns block is centred through beginX; the header row is centred separately, with
	// scoringX holding its start relative to beginX.
	int beginX = (HoleEditScreen2.widthOf(owner) - totalWidth) / 2;

	int x = 0;
	int y = 0;

	int scoringX = 0;

	// fonts
	Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Font dataFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// calculate scorebox
	final int p = small.stringWidth("g");
	g.setFont(small);
	x += small.stringWidth(I18n.translate("t1.hole")) + p;
	g.setFont(this.numberFont);
	x += this.numberFont.stringWidth(Integer.toString(holeIndex + 1)) + p;
	g.setFont(small);
	x += this.numberFont.stringWidth(I18n.translate("t.par"));

	g.setFont(this.numberFont);
	x += this.numberFont.stringWidth(Integer.toString(round.course.holes[holeIndex].par)) + p;
	g.setFont(small);
	x += this.numberFont.stringWidth(I18n.translate("t3.handicap"));
	g.setFont(this.numberFont);
	x += this.numberFont.stringWidth(Integer.toString(round.course.holes[holeIndex].handicap));
	// With a screen 240 wide and totalWidth 134, beginX is 53; a header 150 wide gives (240-150)/2
	// - 53 = -8, so the header text starts at x 45.
	scoringX += (HoleEditScreen2.widthOf(owner) - (x - 0)) / 2 - beginX;

	// Frame height: header box, one padding, four player rows and one small-font caption line.
	y += boxHeight + 1 * padding + 4 * rowHeight + dataFont.getHeight();
	// For example, height 320, y 150, strip 20 and box 20 give begin (320 - 150 + 20 - 10) / 2 =
	// 90.
	int begin = (HoleEditScreen2.heightOf(owner) - y + HoleEditScreen2.textLineHeight() - boxHeight / 2) / 2;
	final KeypadLayout keypadLayout = this.owner.numberPad;
	// need to shift up
	if (owner.zoomed) {
	    // When zoomed, the card is centred between the strip and the keypad's top instead: keypad
	    // top 200, strip 20 and y 150 give 35.
	    begin = (keypadLayout.innerBox.second + HoleEditScreen2.textLineHeight() - y) / 2;
	}

	// draw scorecard
	g.setColor(153, 153, 153);
	// The outer frame starts half a header box down, so the header box straddles its top edge; it
	// is widened by one 'g' width on each side.
	g.drawRoundRect(beginX - dataFont.stringWidth("g"), begin + boxHeight / 2, totalWidth + 2 * dataFont.stringWidth("g"), y, padding, padding);

	g.setColor(240, 240, 240);
	// The header box spans all three columns: columnOffsets[2] + columnWidth, which equals
	// totalWidth.
	g.fillRoundRect(beginX, begin, columnOffsets[2] + columnWidth, boxHeight, padding, padding);
	g.setColor(153, 153, 153);
	g.drawRoundRect(beginX, begin, columnOffsets[2] + columnWidth, boxHeight, padding, padding);

	g.setColor(0, 0, 0);
	g.setFont(small);
	g.drawString(I18n.translate("t1.hole"), beginX + columnOffsets[0] + scoringX, begin + textBaseline, Graphics.BASELINE | Graphics.LEFT);
	scoringX += small.stringWidth(I18n.translate("t1.hole")) + p;
	g.setFont(this.numberFont);
	g.drawString(Integer.toString(holeIndex + 1), beginX + columnOffsets[0] + scoringX, begin + textBaseline, Graphics.BASELINE | Graphics.LEFT);
	scoringX += this.numberFont.stringWidth(Integer.toString(holeIndex + 1)) + p;
	g.setFont(small);
	g.drawString(I18n.translate("t.par"), beginX + columnOffsets[0] + scoringX, begin + textBaseline, Graphics.BASELINE | Graphics.LEFT);
	scoringX += this.numberFont.stringWidth(I18n.translate("t.par"));
	g.setFont(this.numberFont);

	g.drawString(Integer.toString(round.course.holes[holeIndex].par), beginX + columnOffsets[0] + scoringX, begin + textBaseline, Graphics.BASELINE | Graphics.LEFT);
	scoringX += this.numberFont.stringWidth(Integer.toString(round.course.holes[holeIndex].par)) + p;
	g.setFont(small);
	g.drawString(I18n.translate("t3.handicap"), beginX + columnOffsets[0] + scoringX, begin + textBaseline, Graphics.BASELINE | Graphics.LEFT);
	scoringX += this.numberFont.stringWidth(I18n.translate("t3.handicap"));
	g.setFont(this.numberFont);
	g.drawString(Integer.toString(round.course.holes[holeIndex].handicap), beginX + columnOffsets[0] + scoringX, begin + textBaseline, Graphics.BASELINE | Graphics.LEFT);

	scoringX += this.numberFont.stringWidth(Integer.toString(round.course.holes[holeIndex].handicap));

	// Rows start below the header after a gap of two paddings; each cell's draw returns the height
	// it used.
	y = boxHeight;
	y += 2 * padding;

	for (int i = 0; i < cells.length; i++) {

	    // The count is highlighted when the cursor is 2i and the putts when it is 2i+1; at totals
	    // nothing is highlighted.
	    y += cells[i].draw(g, beginX, begin + y, !atTotals && i * cellsPerHole == cursor, !atTotals && i * cellsPerHole + 1 == cursor);

	}
	g.setFont(dataFont);

	// Captions go under the last row: the score caption right-aligned to the end of the count
	// column, and the putts caption left-aligned at the start of its column.
	g.drawString(I18n.translate("th.score"), beginX + columnOffsets[1] + columnWidth, begin + y, Graphics.TOP | Graphics.RIGHT);
	g.drawString(I18n.translate("th.putts"), beginX + columnOffsets[2], begin + y, Graphics.TOP | Graphics.LEFT);

	g.setFont(this.numberFont);

    }

    static HoleEditScreen2 ownerOf(ScorecardHoleBar bar) {
	return bar.owner;
    }
}
