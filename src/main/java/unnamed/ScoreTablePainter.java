/*
 * Paints a per-player round summary. paintScores rebuilds a fresh table of strings from the game's
 * round on every call, then hands it to a GridTable that paints it from the top left corner. Row 0
 * holds player initials, and rows 1 to 6 hold gross score, plus-minus, stableford, putts, gir and
 * par counts, each labelled in column 0 and computed over course.holeCount holes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.I18n;

/**
 * Builds a 7-row table with labels in column 0 and one column per player, then paints it.
 */
public final class ScoreTablePainter {
	private final HoleEditScreen2 game;
    /**
     * Creates the ScoreTablePainter
     */
    public ScoreTablePainter(HoleEditScreen2 canvas) {
		super();
    	this.game = canvas; 
	}

    public final void paintScores(Graphics g) {
        String[][] data ;

        // One label column plus one per player; for example, 4 players give 5 columns.
        int colCount = 1 + this.game.round.players.length;
        // The row count is fixed at 7 whatever the player count; with no players the table is only
        // the label column.
        int rowCount = 7;
        data = new String[rowCount][colCount];
        data[0][0] = "";
        for (int colIdx = 1; colIdx < colCount; colIdx++) {
            // Header is the first letter of the first and last names, padded with spaces. An
            // empty name throws StringIndexOutOfBoundsException.
            data[0][colIdx] = " " 
            	+ this.game.round.players[colIdx - 1].getFirstName().charAt(0) 
            	+ this.game.round.players[colIdx - 1].getLastName().charAt(0)
            	+ " ";
        }
        // Rows are filled by fixed index, so writing row 3 before row 2 still puts plus-minus
        // above stableford on screen.
        data[1][0] = I18n.translate("th.score");
        for (int colIdx = 1; colIdx < colCount; colIdx++) {
            data[1][colIdx] = Integer.toString(this.game.round.getGrossScore(
                this.game.round.players[colIdx - 1],
                this.game.round.course.holeCount));
        }
        data[3][0] = I18n.translate("th.stableford");
        for (int colIdx = 1; colIdx < colCount; colIdx++) {
            data[3][colIdx] = Integer.toString(this.game.round.getStableford(
                this.game.round.players[colIdx - 1],
                this.game.round.course.holeCount));
        }
        
        data[2][0] = I18n.translate("th.plusMinus");
        for (int colIdx = 1; colIdx < colCount; colIdx++) {
            data[2][colIdx] = Integer.toString(this.game.round.getPlusMinus(
                this.game.round.players[colIdx - 1],
                this.game.round.course.holeCount));
        }
 
        data[4][0] = I18n.translate("th.putts");
        for (int colIdx = 1; colIdx < colCount; colIdx++) {
            data[4][colIdx] = Integer.toString(this.game.round.getPutts(
                this.game.round.players[colIdx - 1],
                this.game.round.course.holeCount));
        }
        data[5][0] = I18n.translate("th.gir");
        for (int colIdx = 1; colIdx < colCount; colIdx++) {
            data[5][colIdx] = Integer.toString(this.game.round.getGir(
                this.game.round.players[colIdx - 1],
                this.game.round.course.holeCount));
        }
        
        data[6][0] = I18n.translate("th.par");
        for (int colIdx = 1; colIdx < colCount; colIdx++) {
            data[6][colIdx] = Integer.toString(this.game.round.countHolesAtPar(
                (byte)0,
                this.game.round.players[colIdx - 1],
                this.game.round.course.holeCount));
        }

        // The font is reset to the default before painting, so the table does not inherit whatever
        // font the canvas last set.
        g.setFont(Font.getDefaultFont());

    	// A new GridTable is built on every paint and given the full 7 by colCount array.
    	GridTable table = new GridTable();
		table.setData(data, rowCount, colCount);
		// When zoomed, the paint height stops at numberPad.innerBox.second, the top of the number
		// pad grid, so the table stays above the keypad; otherwise it uses the full canvas height.
		if (this.game.zoomed) {	
	        table.paintVerticalScroll(
	        	g, 0, 0, 
	        	HoleEditScreen2.widthOf(this.game), this.game.numberPad.innerBox.second, 
	        	0, 0);
			return;
			}
		else {	
	        table.paintVerticalScroll(
	        	g, 0, 0, 
	        	HoleEditScreen2.widthOf(this.game), HoleEditScreen2.heightOf(this.game), 
	        	0, 0);
		}
    }

}
