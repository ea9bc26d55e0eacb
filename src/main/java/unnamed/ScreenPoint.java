package unnamed;

/**
 * Description: Combination of x and y coordinates forming a point on a hole view canvas
 */
final class ScreenPoint
{
  //~ Instance/static variables ..................................................................................

  public int x;
  public int y;

  //~ Constructors ...............................................................................................

  /**
   * Create new screen point object
   * @param holeView Canvas containing this screen point
   * @param x Column number x coordinate to set
   * @param y Row number y
   */
  public ScreenPoint(final HoleView holeView, final int x, final int y)
  {
    // The canvas argument is not stored; only x and y are kept.
    this.x = x;
    this.y = y;
  } 

  //~ Methods ....................................................................................................

  /**
   * Prints members for information purposes
   * @return short description
   */
  public final String toString()
  {
    // For example, x 3 and y 7 give "x: 3, y: 7".
    return new StringBuffer().append("x: ").append(x).append(", y: ").
    append(y).toString();
  } 
}
