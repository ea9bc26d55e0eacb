/*
 * Shows icon items in a grid on a full-screen canvas, between a header and a footer. The user
 * moves through the grid with keys or taps, and the chosen item's `item` goes to a
 * ResultListener2. setItems must run first: it copies the items, sizes the grid from the font and
 * the first item's size, and fills the cells. sizeChanged repeats the layout only once items
 * exist. The cells stay fixed on screen while pageOffset, counted in item rows, picks which items
 * they show. Paging therefore means changing pageOffset and then calling refreshCells. moveCursor
 * wraps key moves across rows and pages and backs off empty cells, while FIRE or a tap on a filled
 * cell fires the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DesktopCanvas extends Canvas {
    
    int width;
    int height;
    private int charWidth;
    private int cellHeight;
    /**
     * Width of "m" in the default font, kept as the vertical gap between grid rows after charWidth
     * is reused for the horizontal gap.
     */
    int baseCellSize;
    private int gridStartX;
    private int gridStartY;
    private int visibleRows;
    private int columnsFit;
    private int totalRows;
    private int maxPageOffset;
    /**
     * Index of the item row shown in the top grid row, kept between 0 and maxPageOffset.
     */
    private int pageOffset;
    private ResultListener2 listener;
    ToggleIcon[] items;
    /**
     * Fixed rowCount by columnCount grid whose positions never move; paging only swaps each cell's
     * content.
     */
    Highlight[][] cells;
    private int rowCount;
    private int columnCount;
    Point cursor;
    private ScrollIndicator scrollBar;
    Image background;
    BottomStatusBar footer;
    HeaderBar header;
    /**
     * When false, every cell paints unhighlighted; pointer events switch it on for a press and off
     * for a release on empty space.
     */
    private boolean showCursor;
    
    public DesktopCanvas() {
        super();
        this.cursor = new Point(this, 0, 0);
        this.showCursor = true;
    }

    
    /**
     * Needs at least one ToggleIcon, because layoutCells reads items[0]. The screen must also fit
     * one item plus a gap, or the column count is 0 and the row count divides by it. All items are
     * laid out with the first item's size.
     */
    public final void setItems(final Vector items, final ResultListener2 listener) {
        this.items = new ToggleIcon[items.size()];
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = (ToggleIcon)items.elementAt(i);
        }
        this.listener = listener;
        // On a device with a pointer the cursor starts hidden, and a press on a cell shows it.
        this.showCursor = !this.hasPointerEvents();
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.layoutCells();
        this.refreshCells();
    }
    
    private void layoutCells() {
        this.charWidth = Font.getDefaultFont().stringWidth("m");
        this.cellHeight = this.charWidth;
        this.baseCellSize = this.charWidth;
        this.header = new HeaderBar(this);
        this.footer = new BottomStatusBar(this);
        ToneImages.getToned(this.width, this.height - this.footer.height, 0, false);
        // Example: width 240, "m" 10 px wide, item 40 px wide gives (240 - 10) / (40 + 10) = 4
        // columns.
        this.columnsFit = (this.width - this.charWidth) / (this.items[0].width + this.charWidth);
        // The header takes two lines: the logo, then the cursor item's label below header.height.
        this.visibleRows = (this.height - 2 * this.header.height - this.footer.height) / (this.items[0].height + this.cellHeight);
        // Ceiling division: 10 items over 4 columns give 2 full rows plus 1 partial row, so 3.
        this.totalRows = this.items.length / this.columnsFit + ((this.items.length % this.columnsFit == 0) ? 0 : 1);
        this.pageOffset = 0;
        // The cells may be fewer now, so the cursor starts again on the first item.
        this.cursor = new Point(this, 0, 0);
        // visibleRows example: height 320, header and footer 20 px each, item 40 px high gives
        // (320 - 40 - 20) / (40 + 10) = 5. With 3 item rows no paging is needed and maxPageOffset
        // stays 0; with only 2 visible rows it would be 1.
        this.maxPageOffset = Tally.max(0, this.totalRows - this.visibleRows);
        this.columnCount = this.columnsFit;
        // The grid never has more rows than there are item rows, so a short list does not leave
        // blank rows to step into.
        this.rowCount = Tally.min(this.visibleRows, this.totalRows);
        final int itemsWidth = this.columnCount * this.items[0].width;
        // From here on charWidth holds the horizontal gap between cells
        this.charWidth = (this.width - itemsWidth) / (this.columnCount + 1);
        this.cellHeight = this.baseCellSize;
        final int itemsHeight = this.rowCount * (this.items[0].height + this.cellHeight);
        // In the example the gap is (240 - 4 * 40) / 5 = 16 px, used before the first column,
        // between columns and after the last.
        this.gridStartX = this.charWidth;
        // Centred between the header's label line (down to 2 * header.height) and the footer.
        this.gridStartY = this.header.height + (this.height - this.footer.height - itemsHeight) / 2;
        // The scroll indicator exists only when the item rows exceed the rows on screen.
        if (this.maxPageOffset > 0) {
            this.scrollBar = new ScrollIndicator(this, this.maxPageOffset, 0);
        }
        // Every grid position gets a Highlight, even past the last item; refreshCells assigns what
        // each shows.
        this.cells = new Highlight[this.rowCount][this.columnCount];
        int x = this.gridStartX;
        int y = this.gridStartY;
        for (int i = 0; i < this.rowCount; ++i) {
            for (int j = 0; j < this.columnCount; ++j) {
                (this.cells[i][j] = new Highlight(this)).x = x;
                // Columns step by one gap plus one item width, rows by one vertical gap plus one
                // item height.
                this.cells[i][j].y = y;
                x += this.charWidth + this.items[0].width;
            }
            y += this.cellHeight + this.items[0].height;
            x = this.gridStartX;
        }
    }
    
    private void refreshCells() {
        Log.log("DesktopCanvas.populateCells");
        for (int i = 0; i < this.rowCount; ++i) {
            for (int j = 0; j < this.columnCount; ++j) {
                // Equals (pageOffset + i) * columnCount + j; for example, page offset 1, 4
                // columns, row 0 and column 2 give item 6.
                final int index = this.pageOffset * this.columnCount + i * this.columnCount + j;
                if (index < this.items.length) {
                    this.cells[i][j].content = this.items[index];
                }
                else {
                    // Positions past the last item get null content, which moveCursor and cellAt
                    // treat as empty.
                    this.cells[i][j].content = null;
                }
            }
        }
        // Keeps the scroll indicator in step with the page after every refresh.
        if (this.scrollBar != null) {
            this.scrollBar.position = this.pageOffset;
        }
    }
    
    public final void paint(final Graphics g) {
        // The whole canvas is cleared first because header, footer and cells paint only their own
        // areas.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        this.header.paint(g);
        this.footer.paintBar(g);
        for (int i = 0; i < this.rowCount; ++i) {
            for (int j = 0; j < this.columnCount; ++j) {
                if (this.cells[i][j] != null) {
                    // The second argument is false only for the cursor cell, and only while
                    // showCursor is set.
                    this.cells[i][j].paint(g, this.cursor.row != i || this.cursor.column != j || !this.showCursor);
                }
            }
        }
        // Painted last so the indicator sits on top of the cells.
        if (this.scrollBar != null) {
            this.scrollBar.paint(g);
        }
    }
    
    protected final void keyRepeated(final int keyCode) {
        // A held key repeats the same single step as a press.
        this.keyPressed(keyCode);
    }
    
    protected final void sizeChanged(final int width, final int height) {
        this.width = width;
        this.height = height;
        // Before setItems there is nothing to lay out; a relayout also puts the cursor and page
        // back to the start.
        if (this.items != null) {
            this.layoutCells();
            this.refreshCells();
            this.repaint();
        }
    }
    
    private int toGameAction(final int keyCode) {
        int rv;
        try {
            // getGameAction throws IllegalArgumentException for a key code that is not valid; -1
            // matches no case, so such keys are ignored.
            rv = this.getGameAction(keyCode);
        }
        catch (IllegalArgumentException exception) {
            rv = -1;
        }
        return rv;
    }
    
    protected final void keyPressed(final int keyCode) {
        final int gameAction;
        // Game actions other than the four directions and FIRE fall through and do nothing.
        switch (gameAction = this.toGameAction(keyCode)) {
            case UP -> {
                this.moveCursor(UP);
            }
            case LEFT -> {
                this.moveCursor(LEFT);
            }
            case RIGHT -> {
                this.moveCursor(RIGHT);
            }
            case DOWN -> {
                this.moveCursor(DOWN);
            }
            case FIRE -> {
                Log.log("FIRE!");
                // Sends the `item` of the cell under the cursor to the listener given in setItems.
                if (this.cells[this.cursor.row][this.cursor.column] != null) {
                    this.listener.onResult(this.cells[this.cursor.row][this.cursor.column].content.item);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * The loop settles horizontal moves, turning them into vertical ones at row ends. The vertical
     * steps below then move, scroll or wrap pages. Finally a move that ends on an empty cell is
     * undone before repainting.
     */
    private void moveCursor(int direction) {
        int oldRow;
        int oldColumn;
        int oldPageOffset;
        while (true) {
            // Position to roll back to if the move lands on an empty cell
            oldRow = this.cursor.row;
            oldColumn = this.cursor.column;
            oldPageOffset = this.pageOffset;
            if (direction == RIGHT) {
                if (this.cursor.column < this.columnCount - 1) {
                    // An empty next cell means the current row's items end here, so RIGHT goes to
                    // column 0 and continues as DOWN.
                    if (this.cells[this.cursor.row][this.cursor.column + 1].content == null) {
                        this.cursor.column = 0;
                        direction = DOWN;
                        continue;
                    }
                    ++this.cursor.column;
                }
                else if (this.cursor.row < this.rowCount - 1) {
                    // At the last column, RIGHT moves to the start of the next grid row without
                    // paging.
                    ++this.cursor.row;
                    this.cursor.column = 0;
                }
                else {
                    // At the bottom-right, the move continues as DOWN so it can scroll a row or
                    // wrap to the top. The next pass saves column 0 of this row as the rollback
                    // position.
                    this.cursor.column = 0;
                    direction = DOWN;
                    continue;
                }
            }
            // RIGHT, UP and DOWN leave the loop here; only LEFT goes on.
            if (direction != LEFT) {
                break;
            }
            if (this.cursor.column > 0) {
                --this.cursor.column;
                break;
            }
            if (this.cursor.row > 0) {
                --this.cursor.row;
                this.cursor.column = this.columnCount - 1;
                break;
            }
            // At the top-left, LEFT takes the last column and continues as UP, which scrolls back
            // a row or wraps to the last page.
            this.cursor.column = this.columnCount - 1;
            direction = UP;
        }
        // UP moves within the grid if it can, otherwise scrolls back one item row, otherwise wraps
        // to the last page.
        if (direction == UP) {
            if (this.cursor.row > 0) {
                --this.cursor.row;
            }
            else if (this.pageOffset > 0) {
                --this.pageOffset;
                this.refreshCells();
            }
            else {
                // Example: 10 items, 4 columns and 2 visible rows give maxPageOffset 1, so the
                // bottom row shows items 8 to 11. If the cursor was in column 3, item 11 is
                // missing, and the scan below settles on column 1 (item 9).
                this.pageOffset = this.maxPageOffset;
                this.cursor.row = this.rowCount - 1;
                this.refreshCells();
                if (this.cells[this.cursor.row][this.cursor.column].content == null) {
                    for (int i = this.columnCount - 1; i >= 0; --i) {
                        if (this.cells[this.cursor.row][i].content != null) {
                            this.cursor.column = i;
                            break;
                        }
                    }
                }
            }
        }
        if (direction == DOWN) {
            if (this.cursor.row < this.rowCount - 1) {
                ++this.cursor.row;
                // Landing in a shorter last row moves the cursor left to that row's rightmost
                // filled cell.
                if (this.cells[this.cursor.row][this.cursor.column].content == null) {
                    for (int i = this.columnCount - 1; i >= 0; --i) {
                        if (this.cells[this.cursor.row][i].content != null) {
                            this.cursor.column = i;
                            break;
                        }
                    }
                }
            }
            else if (this.pageOffset < this.maxPageOffset) {
                // At the bottom grid row, DOWN scrolls one item row instead of moving the cursor.
                ++this.pageOffset;
                this.refreshCells();
            }
            else {
                // Past the last page DOWN wraps to the top of the first page, keeping the column.
                this.pageOffset = 0;
                this.cursor.row = 0;
                this.refreshCells();
            }
        }
        // Restores the saved page and position; refreshCells is needed because the page may have
        // changed.
        if (this.cells[this.cursor.row][this.cursor.column].content == null) {
            this.pageOffset = oldPageOffset;
            this.cursor.row = oldRow;
            this.cursor.column = oldColumn;
            this.refreshCells();
        }
        this.repaint();
    }
    
    protected final void pointerPressed(final int x, final int y) {
        super.pointerPressed(x, y);
        Log.log("DesktopCanvas.pointerPressed: (" + x + ", " + y + ")");
        final Point p = this.cellAt(x, y);
        // cellAt returns null for misses and empty cells. On a hit, the cursor moves to the
        // pressed cell and is shown as press feedback, and the item is fired on release.
        if (p != null && this.cells[this.cursor.row][this.cursor.column].content != null) {
            this.cursor = p;
            this.showCursor = true;
            this.repaint();
        }
    }
    
    protected final void pointerReleased(final int x, final int y) {
        super.pointerReleased(x, y);
        Log.log("DesktopCanvas.pointerReleased: (" + x + ", " + y + ")");
        final Point p = this.cellAt(x, y);
        if (p != null) {
            Log.log("DesktopCanvas.pointerReleased: Hit cell: (" + p.row + ", " + p.column + ")");
            Log.log("DesktopCanvas.pointerReleased: Hit cell: (" + this.cells[p.row][p.column].x + ", " + this.cells[p.row][p.column].y + ")");
            // Releasing on a filled cell selects it at once, with no FIRE needed.
            this.cursor = p;
            if (this.cells[this.cursor.row][this.cursor.column].content != null) {
                this.listener.onResult(this.cells[this.cursor.row][this.cursor.column].content.item);
            }
            else {
                this.showCursor = false;
                this.repaint();
            }
        }
        else {
            // Releasing outside every filled cell hides the cursor again.
            this.showCursor = false;
            this.repaint();
        }
    }
    
    /**
     * Scans for a filled cell that contains the point, using the first item's size for every cell.
     * The bounds are exclusive: a cell at x 16 and 40 px wide takes x 17 to 55, so 16 and 56 miss.
     * Returns a new Point, not the cursor object.
     */
    private Point cellAt(final int x, final int y) {
        for (int i = 0; i < this.rowCount; ++i) {
            for (int j = 0; j < this.columnCount; ++j) {
                if (this.cells[i][j].content != null) {
                    final int relX = x - this.cells[i][j].x;
                    final int relY = y - this.cells[i][j].y;
                    if (relX > 0 && relX < this.items[0].width && relY > 0 && relY < this.items[0].height) {
                        return new Point(this, i, j);
                    }
                }
            }
        }
        return null;
    }
}
