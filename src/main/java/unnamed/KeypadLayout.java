/*
 * Lays out an on-screen number pad of four rows by three columns, plus two smaller keys sitting
 * just above it, and maps a touch point to the value of the pressed key. The constructor derives
 * every box from the canvas size and the large bold font, so it must run before hitTest reads any
 * box. Each Box pairs two ints: for buttonBox, cellBox and keyBox they are a width and a height,
 * and for innerBox, leftKeyBox and rightKeyBox they are a left and a top position.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class KeypadLayout {
	private int width;
	private int height;
	Box innerBox = new Box();
	Box buttonBox = new Box();
	Box cellBox = new Box();
	Box keyBox = new Box();
	Box rightKeyBox = new Box();
	Box leftKeyBox = new Box();
	Image bodyImage;
	Image keyHighlight;
	String[][] labels = { {"1","2","3"}, {"4","5","6"}, {"7","8","9"}, {"#","0","*"} };
	/**
	 * Parallel to labels cell by cell, so the hit cell at row r, column c returns codes[r][c],
	 * while labels[r][c] is its caption.
	 */
	private Integer[][] codes = { 
		{ new Integer(49),new Integer(50),new Integer(51) },
		{ new Integer(52),new Integer(53),new Integer(54) },
		{ new Integer(55),new Integer(56),new Integer(57) },
		{ new Integer(35),new Integer(48),new Integer(42) }
	};
	Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);	

	/**
	 * Description of Keypad Layout. 
	 * 
	 */
	public KeypadLayout(HoleEditScreen2 screen, int width, int height) {
		this.width = width;
		this.height = height;

		// buttonBox is the full width less two character widths
		this.buttonBox.first = this.width - 2 *this.largeFont.stringWidth("8");

		// buttonBox is 6 lines high
		this.buttonBox.second = 6 *this.largeFont.getHeight();
		this.innerBox.first = (this.width - this.buttonBox.first) / 2;
		
		// centered, bottom kept above the font descent
		this.innerBox.second = this.height - this.buttonBox.second - (this.largeFont.getHeight() - this.largeFont.getBaselinePosition());
		// The grid is split into 3 columns and 4 rows; for a 220 by 120 pad the cells are 73 by
		// 30, which leaves 1 pixel of width belonging to no cell.
		this.cellBox.first = this.buttonBox.first / 3;
		this.cellBox.second = this.buttonBox.second / 4;
		this.bodyImage = ToneImages.getAppleToned(this.buttonBox.first, this.cellBox.second, 6);

		this.keyBox.second = this.cellBox.second;
		// Soft keys are two thirds of a cell wide and one cell high, e.g. 146 / 3 = 48 for a
		// 73-pixel cell.
		this.keyBox.first = (this.cellBox.first << 1)/3;
		this.rightKeyBox.first = this.innerBox.first + this.buttonBox.first - this.keyBox.first;
		// Soft keys sit one key height above the grid top, pushed down 3 pixels so that they
		// overlap the grid by that much.
		this.rightKeyBox.second = this.innerBox.second - this.keyBox.second + 3;
		this.keyHighlight = ToneImages.getAppleToned(this.keyBox.first, this.keyBox.second, 6);
		this.leftKeyBox.first = this.innerBox.first;
		this.leftKeyBox.second = this.rightKeyBox.second;
	}

	/**
	 * Determines the selection token for given coordinates.
	 * 
	 * @param layout
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return Integer
	 */
	static Integer hitTest(KeypadLayout layout, int x, int y) {
		Integer result = null;
		// Soft keys are tested before the grid, so the 3-pixel overlap goes to them; the strict
		// comparisons make border pixels miss every box and return null.
		if (x > layout.leftKeyBox.first && x < layout.leftKeyBox.first + layout.keyBox.first
			&& y > layout.leftKeyBox.second && y < layout.leftKeyBox.second + layout.keyBox.second) {
	        result = HoleEditScreen2.getOkToken();
		}
		else if (x > layout.rightKeyBox.first && x < layout.rightKeyBox.first + layout.keyBox.first
			&& y > layout.rightKeyBox.second && y < layout.rightKeyBox.second + layout.keyBox.second) {
	        result = HoleEditScreen2.getCloseToken();
		}
	    else if (x > layout.innerBox.first && x < layout.innerBox.first + layout.buttonBox.first
	    	&& y > layout.innerBox.second && y < layout.innerBox.second + layout.buttonBox.second) {
	    	// With a 21-pixel font the pad is 126 high and the cells are 31 high, so a touch 125
	    	// pixels below the top gives row 4, which the next line clamps to 3.
	    	int row = (y - layout.innerBox.second) / layout.cellBox.second;
	    	int col = (x - layout.innerBox.first) / layout.cellBox.first;
	    	// edge pixels left over by the integer cell division belong to the last row or column
	    	row = Math.min(row, layout.codes.length - 1);
	    	col = Math.min(col, layout.codes[row].length - 1);
	    	result = layout.codes[row][col];
	    }
		return result;
	}
}
