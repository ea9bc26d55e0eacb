package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Displays tabular data in a grid.
 */
public final class GridTable {

    //------------------------------------------------------------------------
    String[]               headers;          //the names of the columns
    String[][]             cells;            //data in the table
                                             //   [row][col]
    private int[]          columnWidths;     //widths of the columns
    private String[]       widestText;       //the longest text in each column
    private int            rowHeight;        //the minimum height of every row
    int                    columnCount;      //the number of columns in the table
    int                    rowCount;         //the number of rows in the table
    private int            lineGap = 1;      //the amount of space between lines
    private int            cellPadding = 3;  //the margin between borders and data in cell
    private boolean        showFocus = true; //if this table will use a focus effect
    boolean                showSelection = false; //if the whole selected row is highlighted
    int                    selectionRed = 156,
                           selectionGreen = 203,
                           selectionBlue = 225;
    private GraphicsStyle[][] cellItems;      //the styles of the cells in the data table

    //------------------------------------------------------------------------------------------------------------

    public GridTable(){
    }

    //------------------------------------------------------------------------------------------------------------

    public final void setData(String[][] data, int rows, int cols){
        // The first row of data holds the column names, so rows counts that header row. A null
        // header becomes "".
        headers = new String[cols];

        for(int col = 0; col < headers.length; col++){
            headers[col] = data[0][col];

            if(headers[col] == null){
                headers[col] = "";
            }
        }

        columnCount = cols;
        // The header row is not a data row. For example, rows = 5 gives 4 data rows. With rows = 0
        // the array size below is negative and the allocation throws.
        rowCount    = rows - 1;
        cells       = new String[rowCount][columnCount];

        //the first row of the data holds the headers
        for(int row = 0; row < rowCount; row++){
            for(int col = 0; col < columnCount; col++){
                // Null data cells become "", so cells holds no null after setData.
                cells[row][col] = (data[row + 1][col] != null) ? data[row + 1][col] : "";
            }
        }

        // The widths are measured with the default font. The paint methods measure the row height
        // with the Graphics font instead.
        computeColumnWidths(Font.getDefaultFont());
    }

    /**
     * The reference is kept as given. It is read as [row][col] alongside cells, so it needs at
     * least the same shape. A null entry draws that cell unstyled.
     */
    public final void setCellItems(GraphicsStyle[][] itemData){
        this.cellItems = itemData;
    }

    /**
     * Each width is the pixel width of the widest text in the column, header included, plus
     * padding on both sides. For example, 40 px of text with padding 3 gives 46.
     */
    public final void computeColumnWidths(Font dataFont){

        // Both arrays are reallocated, so every column starts again from its header.
        columnWidths = new int[columnCount];
        widestText   = new String[columnCount];

        for(int col = 0; col < columnCount; col++){
            //start from the header text
            if(this.widestText[col] == null){
                this.widestText[col] = this.headers[col];
            }

            if(dataFont.stringWidth(this.widestText[col]) < dataFont.stringWidth(headers[col])){
                this.widestText[col] = this.headers[col];
            }

            for(int row = 0; row < this.rowCount; row++){
                if(this.cells[row][col] == null){
                    Log.log("contents[" + row + "][" + col + "] was null");
                }

                if(this.widestText[col] == null){
                    this.widestText[col] = this.cells[row][col];
                }

                if(dataFont.stringWidth(widestText[col]) < dataFont.stringWidth(cells[row][col])){
                    widestText[col] = cells[row][col];
                }
            }

            //the width of the column is that of the longest text plus two times the cell padding
            this.columnWidths[col] = dataFont.stringWidth(widestText[col]) + (2 * cellPadding);
        }
    }

    //------------------------------------------------------------------------------------------------------------

    public final void setCell(int rowIndex, int column, String change){

        // Only a change in character count triggers a new width,
        // so same-length text keeps the old width even where a proportional font draws it wider. A
        // null change throws here.
        boolean itemChanged = this.cells[rowIndex][column].length() != change.length();

        this.cells[rowIndex][column] = change;

        // This recomputes this column alone, with the same rules and default font as
        // computeColumnWidths.
        if(itemChanged){
            Font     dataFont = Font.getDefaultFont();

            //this column is no longer valid
            this.columnWidths[column] = 0;
            this.widestText[column] = null;

            //start from the header text
            if(this.widestText[column] == null){
                this.widestText[column] = this.headers[column];
            }

            if(dataFont.stringWidth(this.widestText[column]) < dataFont.stringWidth(this.headers[column])){
                this.widestText[column] = this.headers[column];
            }

            for(int row = 0; row < this.rowCount; row++){
                if(this.cells[row][column] == null){
                    Log.log("contents[" + row + "][" + column + "] was null");
                }

                if(this.widestText[column] == null){
                    this.widestText[column] = this.cells[row][column];
                }

                if(dataFont.stringWidth(this.widestText[column]) < dataFont.stringWidth(this.cells[row][column])){
                    this.widestText[column] = this.cells[row][column];
                }
            }

            //the width of the column is that of the longest text plus two times the cell padding
            this.columnWidths[column] = dataFont.stringWidth(this.widestText[column]) + (2 * this.cellPadding);
        }
    }

    //------------------------------------------------------------------------------------------------------------

    public final void paintHorizontalScroll(Graphics g, int xi, int yi, int w, int h, int startColumn, int startRow){
        // The upper clamp runs before the lower one, so an empty table still yields 0 and never
        // -1.
        startColumn = startColumn < (columnCount - 1) ? startColumn : (columnCount - 1);
        startColumn = 0 < startColumn ? startColumn : 0;
        startRow = startRow < (rowCount - 1) ? startRow : (rowCount - 1);
        startRow = 0 < startRow ? startRow : 0;

        Font defaultFont = g.getFont();

        // The anchor column is always shown, even when it is wider than w. In that case the tally
        // goes negative and nothing else is added.
        int startCol   = startColumn,
            endCol     = startColumn,
            widthTally = w - columnWidths[startColumn];

        //grow the visible columns to the left and to the right while they still fit
        boolean startGrowStop = false,
                endGrowStop = false;

        // One column is added on each side per pass, which keeps the anchor near the middle. The
        // strict comparison leaves out a column that would exactly fill the rest.
        while((! startGrowStop) || (! endGrowStop)){
            if(0 < startCol){
                int leftColumn = startCol - 1;
                if(widthTally > columnWidths[leftColumn]){
                    widthTally -= columnWidths[leftColumn];
                    startCol = leftColumn;
                }else{
                    startGrowStop = true;
                }
            }else{
                startGrowStop = true;
            }

            if(endCol < (columnCount - 1)){
                int rightColumn = endCol + 1;
                if(widthTally > columnWidths[rightColumn]){
                    widthTally -= columnWidths[rightColumn];
                    endCol = rightColumn;
                }else{
                    endGrowStop = true;
                }
            }else{
                endGrowStop = true;
            }
        }

        // This is the sum of the shown widths. For example, w = 100 with columns of 30 and 40
        // leaves 30, giving 70.
        int finishedWidth = w - widthTally;

        // The row height follows the current Graphics font and is stored for later use.
        rowHeight = defaultFont.getHeight() + lineGap;

        // The height left over after the header row and the anchor row is what further rows can
        // take.
        int h_02 = h - rowHeight,
            h_03 = h_02 - rowHeight;

        //grow the visible rows upwards and downwards while they still fit
        // A table without data rows ends at -1, before its start, so no row is drawn.
        int startRowBound    = startRow,
            endRowBound      = smaller(startRow, rowCount - 1);

        boolean topSegmentStop    = false,
                bottomSegmentStop = false;

        while((! topSegmentStop) || (! bottomSegmentStop)){
            if(0 < startRowBound){
                int topRowBound = startRowBound - 1;
                if(h_03 > rowHeight){
                    h_03 -= rowHeight;
                    startRowBound = topRowBound;
                }else{
                    topSegmentStop = true;
                }
            }else{
                topSegmentStop = true;
            }

            if(endRowBound < (rowCount - 1)){
                int bottomRowBound = endRowBound + 1;
                if(h_03 > rowHeight){
                    h_03 -= rowHeight;
                    endRowBound = bottomRowBound;
                }else{
                    bottomSegmentStop = true;
                }
            }else{
                bottomSegmentStop = true;
            }
        }

        //center the table horizontally
        if(finishedWidth < w){
            // xi is replaced by the offset from 0. The incoming xi therefore only counts when the
            // columns fill w.
            xi = (w - finishedWidth) / 2;
        }

        // Half of the unused height goes above the table. y_posnC is the bottom edge of the row
        // being drawn.
        int visibleYi = yi + (h_03 / 2),
            arcRadius = 6,
            x_posnC   = xi,
            y_posnC   = visibleYi + rowHeight;

        // 1. paint the header
        g.setColor(0, 0, 0);
        // The order is fill, outline, then a square strip over the lower part. This leaves only
        // the top corners of the header rounded.
        g.setColor(200, 200, 200);
        g.fillRoundRect(xi, visibleYi, finishedWidth, rowHeight, arcRadius, arcRadius);
        g.setColor(0, 0, 0);
        g.drawRoundRect(xi, visibleYi, finishedWidth, rowHeight, arcRadius, arcRadius);
        g.setColor(200, 200, 200);
        g.fillRect(xi, visibleYi + rowHeight - arcRadius, finishedWidth, arcRadius);
        g.setColor(0, 0, 0);

        for(int index = startCol; index <= endCol; index++){
            x_posnC += columnWidths[index];
            // Text is anchored right and bottom at the column's right edge. cellPadding / 2 is an
            // integer, so padding 3 gives 1.
            g.drawString(headers[index], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
        }

        // 2. paint the background of the rows and the header division
        g.setColor(255, 255, 255);
        // endRowBound is inclusive here, so this covers endRowBound - startRowBound + 1 rows.
        g.fillRect(xi, y_posnC, finishedWidth, rowHeight + rowHeight * (endRowBound - startRowBound));
        g.setColor(0, 0, 0);
        g.drawLine(xi, y_posnC, xi + finishedWidth, y_posnC);

        // From here, y_posnC is the bottom edge of the current data row.
        y_posnC = y_posnC + rowHeight;
        x_posnC = xi;

        // 3. paint the rows
        for(int ribs = startRowBound; ribs <= endRowBound; ribs++){

            //the selected row gets a colored band
            if(showSelection && ribs == startRow){
                // After clamping, startRow is the selected row. The band replaces the per-cell
                // focus below.
                g.setColor(selectionRed, selectionGreen, selectionBlue);
                g.fillRect(x_posnC, y_posnC - rowHeight, finishedWidth, rowHeight);
                g.setColor(0, 0, 0);
                g.drawLine(xi, y_posnC - rowHeight, xi + finishedWidth, y_posnC - rowHeight);
            }

            for(int cc = startCol; cc <= endCol; cc++){
                x_posnC += columnWidths[cc];

                //the focused cell gets a colored background
                if(! showSelection && showFocus && ribs == startRow && cc == startColumn){
                    // This logs on every paint of the focused cell.
                    Log.log("row: " + ribs + " col: " + cc);
                    g.setColor(selectionRed, selectionGreen, selectionBlue);
                    g.fillRect(x_posnC - columnWidths[cc], y_posnC - rowHeight, columnWidths[cc], rowHeight);
                    g.setColor(0, 0, 0);
                    g.drawLine(xi, y_posnC - rowHeight, xi + finishedWidth, y_posnC - rowHeight);
                }

                // A colored cell is filled first, then its top line is drawn again. The style is
                // reset after each use so it cannot leak into the next cell.
                if(cellItems != null){
                    if(cellItems[ribs][cc] != null){
                        if(cellItems[ribs][cc].hasColor()){ // if it has a color
                            cellItems[ribs][cc].applyColor(g);
                            g.fillRect(x_posnC - columnWidths[cc], y_posnC - rowHeight, columnWidths[cc], rowHeight);
                            g.setColor(0, 0, 0);
                            g.drawLine(xi, y_posnC - rowHeight, xi + finishedWidth, y_posnC - rowHeight);
                            cellItems[ribs][cc].restore();
                        }

                        if(cellItems[ribs][cc].hasStyle()){ // if it has a style
                            cellItems[ribs][cc].apply(g);
                            g.drawString(cells[ribs][cc], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
                            cellItems[ribs][cc].restore();
                        }else{
                            g.drawString(cells[ribs][cc], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                    }else{
                        g.drawString(cells[ribs][cc], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }else{
                    g.drawString(cells[ribs][cc], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
                }
            }

            g.drawLine(xi, y_posnC, xi + finishedWidth, y_posnC);

            x_posnC = xi;
            y_posnC = y_posnC + rowHeight;
        }

        // 4. paint the column borders
        int lineX      = xi,
            lineBottom = y_posnC - rowHeight;

        for(int vertical = startCol; vertical <= endCol; vertical++){
            if(vertical == startCol){
                // The outer borders start halfway down the header so they stay clear of the
                // rounded corners.
                g.drawLine(lineX, visibleYi + (rowHeight / 2), lineX, lineBottom);
            }else{
                g.drawLine(lineX, visibleYi, lineX, lineBottom);
            }

            lineX += columnWidths[vertical];
        }

        g.drawLine(lineX, visibleYi + (rowHeight / 2), lineX, lineBottom);
    }

    public final void paintVerticalScroll(Graphics g, int xi, int yi, int w, int h, int startColumn, int startRow){
        // The bound here is columnCount, not columnCount - 1. Taking the smaller value with
        // firstFitting below still gives a valid index.
        startColumn = startColumn < (columnCount) ? startColumn : (columnCount);
        startColumn = 0 < startColumn ? startColumn : 0;
        startRow = startRow < (rowCount) ? startRow : (rowCount);
        startRow = 0 < startRow ? startRow : 0;

        Font defaultFont = g.getFont();

        // 10 px at the bottom and right are kept for the scroll bars.
        int h_02 = h - 10,   // top of the horizontal scroll bar
            w_02 = w - 10;   // left of the vertical scroll bar

        int endCol = startColumn;

        //find the first column from which all the remaining columns fit
        int widthTally   = w_02,
            firstFitting = 0;

        // This scans from the last column leftwards. firstFitting is the leftmost column from
        // which every column to the end fits. For example, a width of 100 with columns of 30, 40
        // and 50 gives 1. If even the last column does not fit, it stays 0.
        for(int col = columnCount - 1; col >= 0 && widthTally >= columnWidths[col]; col--){
            widthTally -= columnWidths[col];
            firstFitting = col;
        }

        // Starting no later than firstFitting keeps the right side of the view filled.
        int startCol = smaller(startColumn, firstFitting);

        //add columns from the start column while they fit
        int remainingWidth = w_02;

        for(int col = startCol; col < columnCount && remainingWidth >= columnWidths[col]; col++){
            remainingWidth -= columnWidths[col];
            endCol = col;
        }

        int visibleWidth = w_02 - remainingWidth;

        rowHeight = defaultFont.getHeight() + lineGap;

        // Here endRowBound is exclusive. Capping the start keeps the last page full. For example,
        // 20 rows with 8 visible and startRow 15 gives rows 12 to 19. With fewer rows than fit,
        // the start is 0 and all rows are shown.
        int h_03          = h_02 - rowHeight,
            visibleRows   = h_03 / rowHeight,
            startRowBound = smaller(startRow, atLeastZero(0, rowCount - visibleRows)),
            endRowBound   = startRowBound + smaller(rowCount, visibleRows),
            spareHeight   = h_03 - rowHeight * (endRowBound - startRowBound);

        //center the table horizontally
        int visibleXi = 0;
        // Centering is measured from x 0 within w_02, and xi is not read.
        if(visibleWidth < w_02){
            visibleXi = (w_02 - visibleWidth) / 2;
        }

        int visibleYi = yi + (spareHeight / 2),
            arcRadius = 6,
            x_posnC   = visibleXi,
            y_posnC   = visibleYi + rowHeight;

        // 1. paint the header
        g.setColor(200, 200, 200);
        g.fillRoundRect(visibleXi, visibleYi, visibleWidth, rowHeight, arcRadius, arcRadius);
        g.setColor(0, 0, 0);
        g.drawRoundRect(visibleXi, visibleYi, visibleWidth, rowHeight, arcRadius, arcRadius);
        g.setColor(200, 200, 200);
        g.fillRect(visibleXi, visibleYi + rowHeight - arcRadius, visibleWidth, arcRadius);
        g.setColor(0, 0, 0);

        for(int index = startCol; index <= endCol; index++){
            x_posnC += columnWidths[index];
            g.drawString(headers[index], x_posnC - (cellPadding / 2), y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
        }

        // 2. paint the background of the rows and the header division
        int dataTop    = y_posnC,
            dataBottom = y_posnC + (endRowBound - startRowBound) * rowHeight;

        g.setColor(255, 255, 255);
        // Unlike the horizontal method, this covers exactly the shown rows.
        g.fillRect(visibleXi, y_posnC, visibleWidth, rowHeight * (endRowBound - startRowBound));
        g.setColor(0, 0, 0);
        g.drawLine(visibleXi, y_posnC, visibleXi + visibleWidth, y_posnC);

        y_posnC = y_posnC + rowHeight;
        x_posnC = visibleXi;

        // 3. paint the rows
        for(int ribs = startRowBound; ribs < endRowBound; ribs++){

            //the selected row gets a colored band
            if(showSelection && ribs == startRow){
                g.setColor(selectionRed, selectionGreen, selectionBlue);
                g.fillRect(x_posnC, y_posnC - rowHeight, visibleWidth, rowHeight);
                g.setColor(0, 0, 0);
                g.drawLine(visibleXi, y_posnC - rowHeight, visibleXi + visibleWidth, y_posnC - rowHeight);
            }

            for(int cc = startCol; cc <= endCol; cc++){
                x_posnC += columnWidths[cc];

                if(cellItems != null){
                    if(cellItems[ribs][cc] != null){
                        if(cellItems[ribs][cc].hasColor()){ // if it has a color
                            cellItems[ribs][cc].applyColor(g);
                            g.fillRect(x_posnC - columnWidths[cc], y_posnC - rowHeight, columnWidths[cc], rowHeight);
                            g.setColor(0, 0, 0);
                            g.drawLine(visibleXi, y_posnC - rowHeight, visibleXi + visibleWidth, y_posnC - rowHeight);
                            cellItems[ribs][cc].restore();
                        }

                        if(cellItems[ribs][cc].hasStyle()){ // if it has a style
                            cellItems[ribs][cc].apply(g);
                            g.drawString(cells[ribs][cc], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
                            cellItems[ribs][cc].restore();
                        }else{
                            g.drawString(cells[ribs][cc], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                    }else{
                        g.drawString(cells[ribs][cc], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }else{
                    g.drawString(cells[ribs][cc], x_posnC - cellPadding / 2, y_posnC + lineGap, Graphics.RIGHT | Graphics.BOTTOM);
                }
            }

            g.drawLine(visibleXi, y_posnC, visibleXi + visibleWidth, y_posnC);

            x_posnC = visibleXi;
            y_posnC = y_posnC + rowHeight;
        }

        // 4. paint the column borders
        int lineX      = visibleXi,
            lineBottom = y_posnC - rowHeight;

        for(int vertical = startCol; vertical <= endCol; vertical++){
            if(vertical == startCol){
                g.drawLine(lineX, visibleYi + (rowHeight / 2), lineX, lineBottom);
            }else{
                g.drawLine(lineX, visibleYi, lineX, lineBottom);
            }

            lineX += columnWidths[vertical];
        }

        g.drawLine(lineX, visibleYi + (rowHeight / 2), lineX, lineBottom);

        // 5. paint the vertical scroll bar if not all rows are visible
        if((endRowBound - startRowBound) < rowCount){
            g.setColor(0xAAAAAA);
            g.fillRoundRect(w_02, dataTop, 8, dataBottom - dataTop, 5, 5);
            g.setColor(0);
            g.drawRoundRect(w_02, dataTop, 8, dataBottom - dataTop, 5, 5);
            g.setColor(0xFFFFFF);

            // The thumb is proportional. For example, a 160 px track showing 8 of 20 rows gives
            // 160 * 8 / 20 - 2 = 62.
            int indexBarHeight = -2 + (dataBottom - dataTop) * (endRowBound - startRowBound) / rowCount;
            // The top offset is startRowBound / rowCount of the track, inset by 2.
            g.fillRoundRect(w - 9, 2 + (dataTop + startRowBound * (dataBottom - dataTop) / rowCount), 7, indexBarHeight, 3, 3);
            g.setColor(0);
        }

        // 6. paint the horizontal scroll bar if not all columns are visible
        if((endCol + 1 - startCol) < columnCount){
            g.setColor(0xAAAAAA);
            g.fillRoundRect(visibleXi, h_02, visibleWidth, 8, 5, 5);
            g.setColor(0);
            g.drawRoundRect(visibleXi, h_02, visibleWidth, 8, 5, 5);
            g.setColor(0xFFFFFF);

            int indexBarWidth = -2 + visibleWidth * (endCol + 1 - startCol) / columnCount;
            g.fillRoundRect(2 + (visibleXi + startCol * visibleWidth / columnCount), h - 9, indexBarWidth, 7, 3, 3);
            g.setColor(0);
        }
    }

    //------------------------------------------------------------------------------------------------------------

    //returns the value, or 0 if it is negative; the first argument is not used
    private static int atLeastZero(int floor, int value){
        if(value < 0){
            return 0;
        }
        return value;
    }

    private static int smaller(int first, int second){
        if(first < second){
            return first;
        }
        return second;
    }
}
