package unnamed;

import java.util.Hashtable;

/**
 * Description: Represents housekeeping data of snapshot. This class
 * acts as a struct, any method calls are only metadata housekeeping requests and are
 * intended to be used on client side only
 */
public final class EncodingParams
{
  //~ Instance/static variables ..................................................................................

  /**
   * Name of the encoding to be used, null if not given
   */
  String encoding;
  /**
   * width and height stay null unless a width value is given.
   */
  private Integer width;
  private Integer height;

  /**
   * Parses encoding parameters from a string of name=value pairs separated by '&'
   * @param snapshot Snapshot the parameters belong to
   * @param parameters A parameter string - encoding={encoding} width={target-width-in-pixels}
   *        height={target-height-in-pixels}
   */
  public EncodingParams(final CameraSnapshot snapshot, final String parameters)
  {
    super();
    StringTokenizer pairs;
    String pair;
    // Pairs are split on '&' and each name from its value on '='. For example,
    // "width=160&height=120" gives an area of 19200.
    pairs = new StringTokenizer(parameters, "&");
    Hashtable table;
    table = new Hashtable();
    for (pair = pairs.nextToken(); pair != null;
          pair = pairs.nextToken())
    {
      StringTokenizer dualValues;
      String temp;
      dualValues = new StringTokenizer(pair, "=");
      temp = dualValues.nextToken();
      // A repeated name replaces the earlier value in the table.
      table.put(temp, dualValues.nextToken());
    } 
    if (table.get("encoding") != null)
    {
      this.encoding = (String)table.get("encoding");
    } 
    // Height is read only when a width is present.
    if (table.get("width") != null)
    {
      this.width = new Integer(Integer.parseInt((String)table.
                                                get("width")));
      this.height = new Integer(Integer.parseInt((String)table.
                                                 get("height")));
    } 
  } 
  /**
   * Print encoding parameters
   * @return encoding information
   */
  public final String toString()
  {
    StringBuffer toReturn;
    toReturn = new StringBuffer();
    // Rebuilds the same pair format and omits missing parts. Width 160 and height 120 without an
    // encoding give "width=160&height=120".
    if (this.encoding != null)
    {
      toReturn.append("encoding=").append(this.encoding);
    } 
    if (this.width != null)
    {
      if (this.encoding != null)
      {
        toReturn.append("&");
      } 
      toReturn.append("width=").append(this.width);
      toReturn.append("&");
      toReturn.append("height=").append(this.height);
    } 
    return toReturn.toString();
  } 
  /**
   * Integer number representing total number of pixels in this version of image
   * @return Integer number representing total number of pixels in this version of image
   */
  public final int area()
  {
    // The area is 0 when no size was given.
    int toReturn = 0;
    if (this.width != null)
    {
      // int multiplication, for example 160 * 120 = 19200.
      toReturn = this.width.intValue() * this.height.intValue();
    } 
    return toReturn;
  } 
}
