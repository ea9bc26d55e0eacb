/*
 * The constructor measures the bold medium system font once and derives padding, row height, cell
 * width and three column offsets from it. paintHole uses these to centre a bordered table on the
 * HoleEditScreen2 canvas, and it centres the header text separately by a measured offset.
 * handleKey remaps each key, ignores digits and turns UP and DOWN into focus moves. LEFT and RIGHT
 * go to the fairway control's moveSelection. selected is the shared state that paintHole reads to
 * highlight the score row at 0, or the FairwayHitControl when selected equals focusIndex.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import no.syneria.wegolf.client.I18n;

/**
 * Draws one hole of a round as a table: a header with hole number, par and handicap, a score row,
 * and the fairway hit control. It also tracks which row has focus.
 */
public final class ScorecardHoleView {
    private Round scorecard;
    private int holeIndex;

    private Font font;
    private int fontHeight;
    private int digitWidth;
    int padding;
    int rowHeight;
    int cellWidth;
    int lineHeight;
    int textBaseline;
    int[] columnOffsets;
    private int totalWidth;
    private ClubFromTeeDrawer scoreRow;
    FairwayHitControl fairwayHit;

    private String playerName;

    private int minValue;
    private int maxSelect;
    private int selected;
    private int focusIndex;

    private boolean dirty;

    private final HoleEditScreen2 canvas;

    public ScorecardHoleView(HoleEditScreen2 canvas,
                             Round scorecard, int hole) {
        this.canvas = canvas;
        this.playerName = "Pat Q";

        // selected runs from 0 to maxSelect. Row 0 is the score row, and focusIndex 1 is the
        // fairway hit control.
        this.minValue = 0;
        this.maxSelect = 1;
        this.focusIndex = 1;
        this.dirty = false;
        this.selected = 0;

        this.scorecard = scorecard;
        this.holeIndex = hole;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        digitWidth = font.charWidth('0');
        // Example: font height 16 and a '0' width of 8 give padding 4, rowHeight 20, cellWidth 24
        // and textBaseline 16 - 3 = 13, the baseline offset from the top of a row.
        padding = fontHeight / 4;
        rowHeight = fontHeight + padding;
        cellWidth = 3 * digitWidth;
        lineHeight = fontHeight;
        textBaseline = (lineHeight - lineHeight / 5);

        columnOffsets = new int[3];

        totalWidth = font.stringWidth(playerName) + digitWidth +
            cellWidth + digitWidth + cellWidth;

        // With a player name 40 pixels wide and digitWidth 8, the offsets are 0, 48 and 80.
        // columnOffsets[2] + cellWidth then equals totalWidth, 104, and the header box relies on
        // this to match the table width.
        columnOffsets[0] = 0;
        columnOffsets[1] = font.stringWidth(playerName) + digitWidth;
        columnOffsets[2] = columnOffsets[1] + cellWidth + digitWidth;

        scoreRow = new ClubFromTeeDrawer(this);
        // The fairway control gets this hole's entry from scorecard.holeNotes, indexed by
        // holeIndex.
        this.fairwayHit =
            new FairwayHitControl(this, scorecard.holeNotes[holeIndex]);
    }


    // 0 moves the focus up, 1 moves it down
    public final void moveFocus(final int dir) {
        switch (dir) {
        case 0:
            // selected moves one row at a time through the canvas helpers, which receive 0 or
            // maxSelect as the other bound.
            selected = HoleEditScreen2.maxOf(canvas, 0, selected - 1);
            break;
        case 1:
            selected = HoleEditScreen2.minOf(canvas, maxSelect, selected + 1);
            break;
        default:
            break;
        }

        dirty = false;
    }

    public final void handleKey(final int key) {
        Log.log("keyPressed: " + key);
        final int kred = KeyRemapper.remap(key);
        Log.log("remapped: " + kred);

        switch (kred) {
        // '#' cycles the canvas mode but breaks rather than returns, so the key still reaches
        // gameActionOf below.
        case '#':
            HoleEditScreen2.cycleModeOf(canvas);
            break;
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            // Digit keys return here and never reach the game action mapping, so a digit that a
            // phone maps to a direction does not move the focus.
            return;
        default:
            break;
        }

        switch (HoleEditScreen2.gameActionOf(canvas, kred)) {
        case Canvas.UP:
            moveFocus(0);
            return;
        case Canvas.LEFT:
            // Left and right go to the fairway hit control only while it has focus. Otherwise they do
            // nothing.
            if (selected == focusIndex) {
                fairwayHit.moveSelection(2);
                return;
            }
            break;
        case Canvas.RIGHT:
            if (selected == focusIndex) {
                fairwayHit.moveSelection(3);
                return;
            }
            break;
        case Canvas.DOWN:
            moveFocus(1);
            return;
        case Canvas.FIRE:
            break;
        default:
            break;
        }
    }

    public final void paintHole(Graphics g) {
        // These row counts only size the outer border height. The rows themselves advance y by
        // what each drawer returns.
        final int HEADER_ROWS = 1;
        final int SCORECARD_ROWS = 4;
        int xbase =
            (HoleEditScreen2.widthOf(canvas) - totalWidth)
            / 2;

        final Font bigFont = Font.getFont(Font.FACE_SYSTEM,
                                          Font.STYLE_PLAIN,
                                          Font.SIZE_SMALL);
        final Font med = Font.getFont(Font.FACE_SYSTEM,
                                      Font.STYLE_PLAIN,
                                      Font.SIZE_SMALL);
        // padlen, the width of 'g' in the small font, is the gap placed after the hole number and
        // after the par value.
        final int padlen = bigFont.stringWidth("g");
        int xsize;
        int ysize;

        {
            // This block measures the header in the same order, with the same fonts, as the
            // drawing block below advances posX. The two must change together, or the centring
            // offset will be off.
            xsize = xbase;
            g.setFont(bigFont);
            xsize += bigFont.stringWidth(I18n.translate("t1.hole")) + padlen;
            g.setFont(font);
            xsize += font.stringWidth(Integer.toString(holeIndex + 1)) + padlen;
            g.setFont(bigFont);
            xsize += font.stringWidth(I18n.translate("t.par"));
            g.setFont(font);
            xsize += font.stringWidth(Integer.toString(scorecard.course.holes[holeIndex].par))
                + padlen;
            g.setFont(bigFont);
            xsize += font.stringWidth(I18n.translate("t3.handicap"));
            g.setFont(font);
            xsize += font.stringWidth(Integer.toString(scorecard.course.holes[holeIndex].handicap));
        }

        // horizontal shift that centres the header text on the screen
        final int xoffset = (HoleEditScreen2.widthOf(canvas) - (xsize - xbase)) / 2 - xbase;

        // The height covers the header line, one padding, four score rows and one line of the
        // small font for the column labels.
        ysize =
            lineHeight
            + padding * HEADER_ROWS
            + rowHeight * SCORECARD_ROWS
            + med.getHeight();

        // The border below starts lineHeight / 2 under ybase, so the header box straddles its top
        // edge.
        final int ybase =
            (HoleEditScreen2.heightOf(canvas) - ysize
             + HoleEditScreen2.textLineHeight()
             - lineHeight / 2)
            / 2;

        int y = ybase;

        // outer border
        g.setColor(0x99, 0x99, 0x99);
        // The border reaches one small-font 'g' width past the table on each side.
        g.drawRoundRect(xbase - med.stringWidth("g"),
            ybase + lineHeight / 2,
            totalWidth + 2 * med.stringWidth("g"),
            ysize, padding, padding);

        // header
        g.setColor(0xf0, 0xf0, 0xf0);
        g.fillRoundRect(xbase, y,
                        columnOffsets[2] + cellWidth,
                        lineHeight,
                        padding, padding);
        g.setColor(0x99, 0x99, 0x99);
        g.drawRoundRect(xbase, y,
                        columnOffsets[2] + cellWidth,
                        lineHeight,
                        padding, padding);

        g.setColor(0, 0, 0);

        {
            int posX = xbase + columnOffsets[0] + xoffset;
            int posY = y;

            g.setFont(bigFont);
            g.drawString(I18n.translate("t1.hole"), posX, posY + textBaseline,
                         Graphics.BASELINE | Graphics.LEFT);
            posX += bigFont.stringWidth(I18n.translate("t1.hole")) + padlen;
            g.setFont(font);
            g.drawString(Integer.toString(holeIndex + 1), posX, posY + textBaseline,
                         Graphics.BASELINE | Graphics.LEFT);
            posX += font.stringWidth(Integer.toString(holeIndex + 1)) + padlen;
            g.setFont(bigFont);
            g.drawString(I18n.translate("t.par"), posX, posY + textBaseline,
                         Graphics.BASELINE | Graphics.LEFT);
            posX += font.stringWidth(I18n.translate("t.par"));
            g.setFont(font);
            g.drawString(Integer.toString(scorecard.course.holes[holeIndex].par),
                posX, posY + textBaseline, Graphics.BASELINE | Graphics.LEFT);
            posX += font.stringWidth(Integer.toString(scorecard.course.holes[holeIndex].par))
                + padlen;
            g.setFont(bigFont);
            g.drawString(I18n.translate("t3.handicap"), posX, posY + textBaseline,
                         Graphics.BASELINE | Graphics.LEFT);
            posX += font.stringWidth(I18n.translate("t3.handicap"));
            g.setFont(font);
            g.drawString(Integer.toString(scorecard.course.holes[holeIndex].handicap),
                         posX, posY + textBaseline,
                         Graphics.BASELINE | Graphics.LEFT);
            posX += font.stringWidth(Integer.toString(scorecard
                                                      .course
                                                      .holes[holeIndex]
                                                      .handicap));
        }

        // Skips the header line plus two paddings. The value each drawer returns is then added to
        // y as the height it used.
        y += lineHeight + 2 * padding;

        y += scoreRow.drawLabel(g, xbase, y, selected == 0);

        y += fairwayHit.paint(g, xbase, y, focusIndex == selected);

        g.setFont(med);
        // The score label ends at the right edge of column 1's cell, and the putts label starts at
        // column 2.
        g.drawString(I18n.translate("th.score"), xbase + columnOffsets[1] + cellWidth, y,
                     Graphics.TOP | Graphics.RIGHT);
        g.drawString(I18n.translate("th.putts"), xbase + columnOffsets[2], y,
                     Graphics.TOP | Graphics.LEFT);
        // Restores the bold font measured in the constructor as the current font.
        g.setFont(font);
    }
}
