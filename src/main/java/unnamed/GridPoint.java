package unnamed;

/**
 * Description: Combination of col and row number forming a point on canvas grid
 */
final class GridPoint
{
  //~ Instance/static variables ..................................................................................

  /**
   * Column number to use by user when identifying the point
   */
  public int column;
  /**
   * Row number to use by user when identifying the point
   */
  public int row;

  //~ Constructors ...............................................................................................

  /**
   * Create new grid point object
   * @param desktopCanvas2 Canvas containing this grid
   * @param column Column number x coordinate to set
   * @param row Row number y coordinate to set
   */
  public GridPoint(final DesktopCanvas2 desktopCanvas2, final int column, final int row)
  {
    // The canvas argument is not stored; the point keeps only column and row.
    this.column = column;
    this.row = row;
  }
}
