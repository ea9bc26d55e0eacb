/*
 * setItems copies the entries and builds a fixed grid of MarkerPainter cells, all sized from the
 * first entry. select then maps the visible rows onto those cells, so scrolling changes only each
 * cell's content and never its position. Key presses move the selection with wrap-around. FIRE, or
 * a pointer release inside a filled cell, hands the chosen entry's payload to the ResultListener2.
 * paint only draws the state these calls leave behind.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu: a grid of labelled icons below the logo and above a toned strip
 * (footer). Rows scroll when they do not all fit; the cursor moves over the items in order.
 */
public final class DesktopCanvas2 extends Canvas {

    int width;
    int height;
    int margin;
    Image background;
    LabeledIcon[] items;
    LogoPainter logo;
    HoleLabel footer;
    private MarkerPainter[][] cells;
    private GridPoint cursor;
    private ScrollIndicator2 scrollBar;
    private ResultListener2 listener;
    private int columns;
    private int rows;
    private int firstRow;
    private int selected;

    /**
     * The vector must hold at least one entry, because layoutCells sizes every cell from items[0].
     */
    public final void setItems(final Vector items, final ResultListener2 listener) {
        this.items = new LabeledIcon[items.size()];
        items.copyInto(this.items);
        this.listener = listener;
        setFullScreenMode(true);
        layoutCells(getWidth(), getHeight());
    }

    private void layoutCells(final int w, final int h) {
        width = w;
        height = h;
        // The width of "m" in the default font is the spacing used between cells and at the grid
        // edges.
        margin = Font.getDefaultFont().stringWidth("m");
        logo = new LogoPainter(this);
        footer = new HoleLabel(this);
        final int cellWidth = items[0].width + margin;
        final int cellHeight = items[0].height + margin;
        // For example, width 240, margin 8 and 48x48 icons give cellWidth 56 and (240-8)/56 = 4
        // columns; ten items then need (10+3)/4 = 3 rows. At least one column and one row are kept
        // on narrow screens.
        columns = Tally.max(1, (width - margin) / cellWidth);
        final int totalRows = (items.length + columns - 1) / columns;
        final int space = height - logo.fontHeight - footer.lineHeight;
        rows = Tally.max(1, Tally.min(totalRows, space / cellHeight));
        // The scroll bar exists only when some rows are hidden, and its range is the number of
        // rows that can be scrolled past.
        scrollBar = totalRows > rows ? new ScrollIndicator2(this, totalRows - rows, 0) : null;
        // Icons are spread with equal gaps: four 48-wide columns on 240 pixels leave (240-192)/5 =
        // 9 pixels before, between and after them.
        final int gap = (width - columns * items[0].width) / (columns + 1);
        // Centres the rows between logo and footer; adding margin cancels the trailing margin
        // counted in the last row's cellHeight.
        final int top = logo.fontHeight + (space - rows * cellHeight + margin) / 2;
        cells = new MarkerPainter[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                cells[r][c] = new MarkerPainter(this);
                cells[r][c].x = gap + c * (items[0].width + gap);
                cells[r][c].y = top + r * cellHeight;
            }
        }
        // The selection survives a relayout: scrolling restarts at the top, then select brings the
        // selected row back into view.
        firstRow = 0;
        select(selected);
    }

    /**
     * Moves the cursor to an item, scrolling its row into view.
     */
    private void select(final int index) {
        selected = index;
        // Scrolls just enough. With 4 columns, 2 visible rows and firstRow 0, index 9 is in row 2,
        // so firstRow becomes 1 and the cursor sits at column 1 of visible row 1.
        final int row = index / columns;
        if (row < firstRow)
            firstRow = row;
        else if (row >= firstRow + rows)
            firstRow = row - rows + 1;
        cursor = new GridPoint(this, index % columns, row - firstRow);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // Cells past the last entry get null content, which paint and pointerReleased
                // treat as empty.
                final int i = (firstRow + r) * columns + c;
                cells[r][c].content = i < items.length ? items[i] : null;
            }
        }
        if (scrollBar != null)
            scrollBar.index = firstRow;
        repaint();
    }

    protected final void paint(final Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        logo.paint(g);
        footer.paint(g);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // Only the cursor cell is drawn framed.
                cells[r][c].paint(g, r != cursor.row || c != cursor.column);
            }
        }
        if (scrollBar != null)
            scrollBar.paintThumb(g);
    }

    /**
     * Before setItems there are no entries to size cells from, so a resize is ignored until then.
     */
    protected final void sizeChanged(final int w, final int h) {
        if (items != null)
            layoutCells(w, h);
    }

    protected final void keyRepeated(final int keyCode) {
        keyPressed(keyCode);
    }

    protected final void keyPressed(final int keyCode) {
        int action;
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key, so
            // such keys are ignored.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return;
        }
        final int n = items.length;
        switch (action) {
        case LEFT:
            // Adding n before subtracting keeps the remainder non-negative, so from item 0 LEFT
            // wraps to n - 1.
            select((selected + n - 1) % n);
            break;
        case RIGHT:
            select((selected + 1) % n);
            break;
        case UP:
            // UP from the first row jumps to the last entry, and DOWN past the end jumps to entry
            // 0, rather than keeping the column.
            select(selected >= columns ? selected - columns : n - 1);
            break;
        case DOWN:
            select(selected + columns < n ? selected + columns : 0);
            break;
        case FIRE:
            listener.onResult(items[selected].payload);
            break;
        }
    }

    /**
     * A release on an item chooses it.
     */
    protected final void pointerReleased(final int x, final int y) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                final MarkerPainter cell = cells[r][c];
                // The strict comparisons leave a release exactly on a cell's edge unmatched, and
                // empty cells below the last entry are skipped.
                if (cell.content != null && x > cell.x && x < cell.x + items[0].width
                        && y > cell.y && y < cell.y + items[0].height) {
                    select((firstRow + r) * columns + c);
                    listener.onResult(items[selected].payload);
                    return;
                }
            }
        }
    }
}
