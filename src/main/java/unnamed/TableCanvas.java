/*
 * Shows a grid of string cells on a canvas with one active cell, which arrow keys, key repeats and
 * gestures move within the row and column counts. setRows or setTable must run first, since they
 * create the GridTable that painting, setCells and enableSelection use. With editing enabled, FIRE
 * toggles an edit mode: digit keys append, '*' and the clear key delete, '#' resets, and arrows
 * add to or subtract from the cell's integer value. Each change is written to cells and mirrored
 * into the table. Commands go either to the menu handler or out as dispatched actions carrying the
 * active row.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import no.syneria.wegolf.client.I18n;

public final class TableCanvas
	extends GestureCanvas
	implements PaintablePanel, CommandListener
{
    private WindowControl app;
    /**
     * These cache the canvas size that paint reads; setTitle and sizeChanged refresh them because
     * a title or a resize changes the drawable area.
     */
    private int width, height;

    private GridTable table;
    private String[] headers;
    private String[][] cells;
    
	/**
	 * These index data rows, not counting any header row: cells is read at activeRow + headerRows,
	 * while table.setCell takes activeRow directly.
	 */
	private int activeRow, activeCol;
    private int rowCount, colCount;
    
    /**
     * editEnabled lets FIRE enter edit mode; selectionEnabled makes FIRE, taps and the edit
     * command report activeRow to selectListener.
     */
    private boolean editEnabled      = false;
    private boolean selectionEnabled = false;
    
    private boolean editMode = false;
    private boolean compactMode = false;
    
    /**
     * commandAction matches these by identity. Entries with a null target go to the menu handler;
     * the others are dispatched with an ActiveRow argument.
     */
    private CommandEntry[] actions;
    private boolean dirty = false;
    private ResultListener selectListener;
    
    private javax.microedition.lcdui.Command editCommand;
	/**
	 * paint subtracts this from height for the background and the table area; nothing here changes
	 * it from 0.
	 */
	private int rowOffset = 0;
	// Rows of cells above the data: 1 after setRows (its header row), 0 after setTable
	private int headerRows = 0;

	public TableCanvas(WindowControl app) {
		this.app = app;

		// Canvas setup
		this.width  = getWidth();
		this.height = getHeight();

        // The canvas is its own CommandListener, so both the added actions and editCommand arrive
        // in commandAction.
        this.setCommandListener(this);
	}
    
    /**
     * rows[0] is the header row, so rowCount is maxRow - 1. The edit code reads cells[activeRow +
     * headerRows] to skip the header. For example, maxRow 5 gives data rows 0..3.
     */
    public final void setRows(String[][] rows, int maxRow, int maxCol, CommandEntry[] commandTable) {
    	cells = rows;
    	headerRows = 1;
    	rowCount = maxRow - 1;
    	colCount = maxCol;

        // Create table
        headers = new String[maxCol];
        for (int i = 0; i < maxCol; i++) {
            // Row 0 must hold at least maxCol entries, because its values become the column
            // headers.
            headers[i] = rows[0][i];
        }
        table = new GridTable();
        table.setData(rows, maxRow, maxCol);

		// Display commands
        this.actions = commandTable;
        if(actions != null) {
        	for(int i = 0; i < actions.length; i++) {
        		// Entries holding List.SELECT_COMMAND stay in actions but are not added to the
        		// canvas.
        		if(actions[i].command != List.SELECT_COMMAND)
					addCommand(actions[i].command);
	        }
		}
    }

    /**
     * Sets the table data, with a separate header row, to be displayed in the TableCanvas.
     */
	public final void setTable(String[] cols, String[][] cells, int rowCount, int maxCol, CommandEntry[] commandTable) {
		this.headers = cols;
		this.cells = cells;

		this.rowCount = rowCount;
		this.colCount = maxCol;
		
	    table = new GridTable();
	    // Fill the grid, replacing null headers and cells with empty strings
	    table.headers = cols;
	    // This changes the caller's cols and cells arrays in place, so this.cells, which the edit
	    // code reads, holds no null either.
	    for(int i = 0; i < cols.length; i++) {
	    	if(cols[i] == null)
	    		cols[i] = "";
	    }
	    table.columnCount = maxCol;
	    table.rowCount = rowCount;
	    // The grid gets its own row arrays holding the same strings, so every later edit must call
	    // table.setCell to keep the painted grid in step with cells.
	    table.cells = new String[table.rowCount][table.columnCount];
	    // cells must hold at least rowCount rows of maxCol entries; here cells[r] is data row r,
	    // with no header row in front.
	    for(int r = 0; r < table.rowCount; r++) {
	    	for(int c = 0; c < table.columnCount; c++) {
	    		if(cells[r][c] == null)
	    			cells[r][c] = "";
	    		table.cells[r][c] = cells[r][c];
	    	}
	    }
	    // Widths are measured after nulls have become empty strings, using the same default font
	    // that paint sets.
	    table.computeColumnWidths(Font.getDefaultFont());

		// Display commands
		this.actions = commandTable;
		if(actions != null) {
			for(int i = 0; i < actions.length; i++) {
				if(actions[i].command != List.SELECT_COMMAND)
					addCommand(actions[i].command);
			}
		}
	}
    
	/**
	 * This needs a prior setRows or setTable, because table is null until then.
	 */
	public final void setCells(GraphicsStyle[][] cells) {
		this.table.setCellItems(cells);
	}
    
	/**
	 * This only sets editEnabled and the track argument plays no part; edit mode itself starts
	 * when FIRE is pressed.
	 */
	public final void enableEdit(boolean track) {
		editEnabled = true;
	}
	
	public final void setCompact(boolean compact) {
		this.compactMode = compact;
	}
	
	/**
	 * This needs the table to exist. It turns on the selection highlight and adds an edit command,
	 * which commandAction maps to the same listener call; each call adds a new command.
	 */
	public final void enableSelection(ResultListener listener) {
		selectionEnabled = true;
		this.selectListener = listener;
		table.showSelection = true;

		editCommand = new javax.microedition.lcdui.Command(I18n.translate("a.edit"), Command.SCREEN, 0);
		
		addCommand(editCommand);
	}

	/**
	 * A tap reports the active row only when selection is enabled; otherwise it does nothing.
	 */
	protected final void onTap() {
		if(selectionEnabled)
			selectListener.onResult(activeRow, this);
	}

	public final void setActiveRow(int row) {
		activeRow = row;
	}

	public final Displayable getDisplayable() {
		return this;
	}

	// CommandListener interface ---
	public final void commandAction(Command cmd, Displayable disp) {
		// editCommand is created in enableSelection and so cannot be in actions; after the
		// listener is notified, the loop below finds no match for it.
		if(cmd == editCommand) { // "activate" focused row
			selectListener.onResult(activeRow, this);
		}
		
		for(int i = 0; i < actions.length; i++) {
			// The comparison is by identity, and every entry holding this command is handled, not
			// just the first.
			if(cmd == actions[i].command) {
				
				// If no action target defined, then this is an MenuCommand:
				if(actions[i].target == null) {
					// Find the related Action that matches this Command and dispatch it
					app.handleMenuCommand(actions[i].actionId);
				} 
				else { // dispatch externally, either by wrapping the user's arg, or else create new arg
					if(actions[i].target == null) {
						actions[i].target = new ArgMap("ActiveRow", new Integer(activeRow));
					}
					else {
						// The ActiveRow value is written into the entry's own target, so it stays
						// there until the next dispatch overwrites it.
						if(actions[i].target instanceof ArgMap) {
							((ArgMap)actions[i].target).set("ActiveRow", new Integer(activeRow));
						}
						// For a MessageItem, an existing child must be an ArgMap because it is
						// cast to one; with no child, a new ArgMap is set.
						if(actions[i].target instanceof MessageItem) {
							if(((MessageItem)actions[i].target).child != null) {
								((ArgMap)(((MessageItem)actions[i].target).child)).set("ActiveRow", new Integer(activeRow));
							} else {
								((MessageItem)actions[i].target).child = new ArgMap("ActiveRow", new Integer(activeRow));
							}
						}
					}
					
					// Dispatch the arg information
					app.dispatchAction(actions[i].actionId, actions[i].target);
				}
			}
		}
	}

	/**
	 * Example: clampMin(-1, 0) is 0, so UP on the first row leaves the active row in place.
	 */
	private static int clampMin(int v, int min) {
		return v > min ? v : min;
	}
	/**
	 * Example: with rowCount 4, clampMax(4, 3) is 3, so DOWN on the last row leaves the active row
	 * in place.
	 */
	private static int clampMax(int v, int max) {
		return v < max ? v : max;
	}

	public final void paint(Graphics g) {
		// The background is drawn first over the table area so that the table paints on top of it.
		Image i = ToneImages.getAppleToned(this.width, this.height - rowOffset, 0);
		g.drawImage(i, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);

		Font f = Font.getDefaultFont();
		g.setFont(f);

		// Compact mode uses the vertical-scroll painter and the default uses the horizontal one;
		// both receive the active cell to highlight.
		if(compactMode) {
			table.paintVerticalScroll(g, 0, 0, width, height - rowOffset, activeCol, activeRow);
		}
		else {
			table.paintHorizontalScroll(g, 0, 0, width, height - rowOffset, activeCol, activeRow);
		}
	}
	
	/**
	 * getGameAction throws IllegalArgumentException for an invalid key code. The -1 returned here
	 * matches no switch case, so such keys only reach the raw key code checks.
	 */
	private int toGameAction(int keyCode) {
		try {
			return getGameAction(keyCode);
		}
		catch(IllegalArgumentException e) {
			return -1; // illegal
		}
	}

	public final void keyPressed(int keyCode) {
		//#ifdef debug
		Log.log("keyPressed: "+keyCode);
        // This is logging only, between the debug markers; apart from the repaints it changes no
        // state.
        switch (keyCode) {
            case UP:
                Log.log("GAME_UP");
    			repaint();
            break;
            case LEFT:
                Log.log("GAME_LEFT");
            break;
            case RIGHT:
                Log.log("GAME_RIGHT");
            break;
            case DOWN:
                Log.log("KEY_POUND");
    			repaint();
            break;
            case FIRE:
                Log.log("GAME_FIRE");
            break;
            case KEY_POUND:
                Log.log("KEY_POUND");
            break;
            case KEY_STAR:
                Log.log("KEY_STAR");
            break;
            case KEY_NUM0:
                Log.log("KEY_NUM0");
            break;
            case KEY_NUM1:
                Log.log("KEY_NUM1");
            break;
            case KEY_NUM2:
                Log.log("KEY_NUM2");
            break;
            case KEY_NUM3:
                Log.log("KEY_NUM3");
            break;
            case KEY_NUM4:
                Log.log("KEY_NUM4");
            break;
            case KEY_NUM5:
                Log.log("KEY_NUM5");
            break;
            case KEY_NUM6:
                Log.log("KEY_NUM6");
            break;
            case KEY_NUM7:
                Log.log("KEY_NUM7");
            break;
            case KEY_NUM8:
                Log.log("KEY_NUM8");
            break;
            case KEY_NUM9:
                Log.log("KEY_NUM9");
            break;
            default:
            break;
        }
        //#endif

		int game = toGameAction(keyCode);
		
		// Not editing --- move the active cell
		if(!editMode) {

	        // Navigation moves one cell and clamps the row to 0..rowCount-1 and the column to
	        // 0..colCount-1.
	        switch(game) {
	            case UP:
					activeRow = clampMin(activeRow - 1, 0);
					repaint();
	            break;
	            case LEFT:
					activeCol = clampMin(activeCol - 1, 0);
					repaint();
	            break;
	            case RIGHT:
					activeCol = clampMax(activeCol + 1, colCount - 1);
					repaint();
	            break;
	            case DOWN:
					activeRow = clampMax(activeRow + 1, rowCount - 1);
					repaint();
	            break;
	            // With both editing and selection enabled, a single FIRE toggles edit mode and
	            // also reports the row.
	            case FIRE:
	            	// 1. If edit allowed, toggle mode to edit
	        		if(editEnabled) {
	        			toggleEditMode();
	        			repaint();
	        		}
	        		// 2. If selection is enabled, report the active row to the listener
	        		if(selectionEnabled)
	        			selectListener.onResult(activeRow, this);
	            break;
                default:
                break;
	        }	
        } // In edit mode ---
        else {
            // Raw key codes are checked first, so a digit key that the device also maps to a game
            // action appends its digit rather than acting as an arrow. Example: cell "12" with
            // KEY_NUM5 becomes "125".
            switch(keyCode) {
            	case KEY_NUM0:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "0";
            		// Each edit writes cells first and then copies the new string into the grid
            		// through table.setCell, so the next paint shows it.
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
            	break;
            	case KEY_NUM1:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "1";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
            	break;
            	case KEY_NUM2:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "2";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
            	break;
            	case KEY_NUM3:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "3";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
            	break;
            	case KEY_NUM4:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "4";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
            	break;
            	case KEY_NUM5:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "5";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
                break;
            	case KEY_NUM6:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "6";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
            	break;
            	case KEY_NUM7:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "7";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
            	break;
            	case KEY_NUM8:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "8";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
            	break;
            	case KEY_NUM9:
            		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol] + "9";
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
                break;
                case KEY_STAR: // remove digit
                	// An empty cell stays empty, but the grid is still updated and repainted.
                	if(cells[activeRow + headerRows][activeCol].length() > 0)
                		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol].substring(0, cells[activeRow + headerRows][activeCol].length() - 1);
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
                break;
                case KEY_POUND: // reset to zero
                	// Example: "125" with '#' becomes "0".
                	cells[activeRow + headerRows][activeCol] = Integer.toString(0);
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
                	
                break;
                case -8: // device-specific clear key: remove digit
                	if(cells[activeRow + headerRows][activeCol].length() > 0)
                		cells[activeRow + headerRows][activeCol] = cells[activeRow + headerRows][activeCol].substring(0, cells[activeRow + headerRows][activeCol].length() - 1);
            		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
        			repaint();
                break;
	            default:
	            	// An arrow on text that is no whole number, such as an emptied cell, leaves it as
	            	// it is.
	            	try {
				    // Only keys that are not digits, '*', '#' or -8 reach this game-action switch.
				    switch(game) {
				        case LEFT: // decrement by ten
	                		// The arrow keys parse the cell as an int. Values can go negative:
	                		// "5" with LEFT gives "-5".
	                		cells[activeRow + headerRows][activeCol] = Integer.toString(Integer.parseInt(cells[activeRow + headerRows][activeCol]) - 10);
	                		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
	            			repaint();
				        break;
			            case UP: // increment
	                		// Example: "9" with UP becomes "10", whereas RIGHT would give "19".
	                		cells[activeRow + headerRows][activeCol] = Integer.toString(Integer.parseInt(cells[activeRow + headerRows][activeCol]) + 1);
	                		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
	            			repaint();
			            break;
			            case RIGHT: // increment by ten
	                		cells[activeRow + headerRows][activeCol] = Integer.toString(Integer.parseInt(cells[activeRow + headerRows][activeCol]) + 10);
	                		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
	            			repaint();
			            break;
			            case DOWN: // decrement
	                		cells[activeRow + headerRows][activeCol] = Integer.toString(Integer.parseInt(cells[activeRow + headerRows][activeCol]) - 1);
	                		table.setCell(activeRow, activeCol, cells[activeRow + headerRows][activeCol]);
	            			repaint();
			            break;
			    		// FIRE leaves edit mode without parsing the cell, and unlike in navigation
			    		// mode it does not notify the selection listener.
			    		case FIRE:
			    			if(editEnabled){
			    				toggleEditMode();
			    				repaint();
			    			}
			    		break;
				    }
	            	} catch(NumberFormatException e) {
	            	}
			}
	        
		}
	}
	
	/**
	 * Only the mode flag and the table's selection colour fields change. Both callers repaint
	 * afterwards so that the new colour shows.
	 */
	private void toggleEditMode() {
		editMode = !editMode;
		
		// Different selection color when we are in edit mode
		if(editMode) {
			table.selectionRed = 242;
			table.selectionGreen = 255;
			table.selectionBlue = 100;
		}
		else {
			table.selectionRed = 0;
			table.selectionGreen = 200;
			table.selectionBlue = 200;
		}
		//#ifdef debug
		Log.log("Fired @ cell: ["+activeRow+"]["+activeCol+"] inEditMode="+editMode);
		//#endif
	}

	// Key repeated --- only for scrolling
	public final void keyRepeated(int keyCode) {
		//#ifdef debug
		Log.log("keyRepeated: "+keyCode);
		//#endif

		int game = toGameAction(keyCode);
		
		// Held keys only move the active cell. In edit mode repeats are ignored, so holding a
		// digit or arrow changes a value once, and FIRE is never repeated.
		if(!editMode) {
	        switch(game) {
	            case UP:
					activeRow = clampMin(activeRow - 1, 0);
					repaint();
	            break;
	            case LEFT:
					activeCol = clampMin(activeCol - 1, 0);
					repaint();
	            break;
	            case RIGHT:
					activeCol = clampMax(activeCol + 1, colCount - 1);
					repaint();
	            break;
	            case DOWN:
					activeRow = clampMax(activeRow + 1, rowCount - 1);
					repaint();
	            break;
	        }
	        return;
		}

	}
    
    /*
     * Moves the active cell for a directional gesture.
     */
	protected final void performAction(int act) {
		//#ifdef debug
		Log.log("TableView.onMove: "+act);
		//#endif
        if(!editMode && !selectionEnabled) {
	        // Gestures map differently from keys: with selection off, LEFT raises the column and
	        // RIGHT lowers it; with selection on, UP raises the row and DOWN lowers it. Example:
	        // with selection off and 3 columns, LEFT at column 0 moves to column 1. In edit mode,
	        // gestures do nothing.
	        switch(act) {
	            case UP:
					activeRow = clampMin(activeRow - 1, 0);
					repaint();
	            break;
	            case LEFT:
					activeCol = clampMax(activeCol + 1, colCount - 1);
					repaint();
	            break;
	            case RIGHT:
					activeCol = clampMin(activeCol - 1, 0);
					repaint();
	            break;
	            case DOWN:
					activeRow = clampMax(activeRow + 1, rowCount - 1);
					repaint();
	            break;
	        }
	
	        return;
        }
        else if(!editMode && selectionEnabled) {
	        switch(act) {
	            case UP:
					activeRow = clampMax(activeRow + 1, rowCount - 1);
					repaint();
	            break;
	            case LEFT:
					activeCol = clampMin(activeCol - 1, 0);
					repaint();
	            break;
	            case RIGHT:
					activeCol = clampMax(activeCol + 1, colCount - 1);
					repaint();
	            break;
	            case DOWN:
					activeRow = clampMin(activeRow - 1, 0);
					repaint();
	            break;
	        }
	        return;
        }
    }

	public final void setTitle(String title) {
		super.setTitle(title);
		// A title can change the drawable area, so the cached size is read again after
		// super.setTitle.
		this.width  = getWidth();
		this.height = getHeight();
	}

	protected final void sizeChanged(int w, int h) {
		// Only the cache is updated here; the next paint uses the new size.
		this.width = w;
		this.height = h;
	}

	public final void paintPanel(Graphics g) {
		// Lets a PaintablePanel host draw this canvas into its own Graphics through the same paint
		// code.
		paint(g);
	}
}
