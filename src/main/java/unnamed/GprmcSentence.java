package unnamed;

/**
 * Description: Recommended minimum data for gps GPRMC sentence, this object is a
 * storage used for transfer between UI and internal logic of application.
 */
public final class GprmcSentence
{
  //~ Instance/static variables ..................................................................................

  /**
   * UTC time of the fix
   */
  public String timeUtc;
  /**
   * true if the receiver has a lock on satelites
   */
  public boolean satelliteLock;
  /**
   * current latitude
   */
  public String latitude;
  /**
   * true iff latitude is north of equator
   */
  public boolean north;
  /**
   * current longitude
   */
  public String longitude;
  /**
   * true iff longitude is east of prime meridian
   */
  public boolean east;
  /**
   * speed in knots
   */
  public String speedKnots;
  /**
   * Course in degrees
   */
  public String courseDegrees;
  /**
   * Date of fix
   */
  public String date;

  //~ Methods ....................................................................................................

  /**
   *  Tostring for debugging
   *
   * @return something that is understandable to humans
   */
  public final String toString()
  {
    StringBuffer toReturn;
    toReturn = new StringBuffer();
    // The hemisphere letter comes before the value, for example north with "5959.12" prints
    // "N5959.12". The course value is quoted so empty or padded values stay visible.
    toReturn.append("GPRMC").append("\n").append("TimeUTC         :").
    append(timeUtc).append("\n").append("Lock on Satelite:").append(satelliteLock)
    .append("\n").append("Latitude        :").append(north ? "N" : "S")
    .append(latitude).append("\n").append("Longitude       :").append(east ? "E" : "W")
    .append(longitude).append("\n").append("Speed (knots)   :").append(speedKnots).
    append("\n").append("Course (deg)    :").append(new StringBuffer().append("'").append(courseDegrees)
    .append("'").toString()).
    append("\n").append("Date            :").append(date).append("\n");
    return toReturn.toString();
  }
}
