/*
 * Mutable grid position holding a row and a column.
 */
package unnamed;

final class Point
{
	public int row;
	public int column;

	public Point(
	    DesktopCanvas owner,
	    int row,
	    int column)
	{
		this.row = row;
		this.column = column;
	}
}
