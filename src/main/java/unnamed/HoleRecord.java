package unnamed;

/**
 * Yardage, par and handicap recorded for a hole.
 */
public final class HoleRecord
{
  /**
   * Number of the hole this record belongs to
   */
  public byte holeNumber;
  /**
   * Recorded yardage
   */
  public byte yardage;
  /**
   * Recorded par rating
   */
  public byte par;
  /**
   * Recorded handicap rating
   */
  public byte handicap;

  /**
   * Round this record belongs to
   */
  private final Round roundData;

  /**
   * Creates a record holding only the hole number. Use parse to read a full record.
   * @param roundData Round this record belongs to
   * @param holeNumber Number of the hole
   */
  public HoleRecord(final Round roundData, final byte holeNumber)
  {
    super();
    this.roundData = roundData;
    this.holeNumber = holeNumber;
  } 
  /**
   * Initialize all fields from input
   * @param roundData Round this record belongs to
   * @param holeNumber Number of the hole
   * @param yardage Recorded yardage
   * @param par Recorded par rating
   * @param handicap Recorded handicap rating
   */
  private HoleRecord(final Round roundData, final byte holeNumber, 
                     final byte yardage, final byte par, final byte handicap)
  {
    super();
    this.roundData = roundData;
    this.holeNumber = holeNumber;
    this.yardage = yardage;
    this.par = par;
    this.handicap = handicap;
  } 
  /**
   * Creates a record from a colon separated line of hole, yardage, par and handicap
   * @param record Single colon separated line
   * @return instance
   */
  public final HoleRecord parse(final String record)
  {
    StringTokenizer linestring;
    byte hole;
    byte distance;
    byte par;
    byte handicap;
    // Fields are read in the order hole:yardage:par:handicap. Byte.parseByte throws
    // NumberFormatException for values outside -128 to 127, such as "200".
    linestring = new StringTokenizer(record, ':');
    hole = Byte.parseByte(linestring.nextToken());
    distance = Byte.parseByte(linestring.nextToken());
    par = Byte.parseByte(linestring.nextToken());
    handicap = Byte.parseByte(linestring.nextToken());
    // The new record shares this record's round; this instance is left unchanged.
    return new HoleRecord(roundData, hole, distance, par, handicap);
  } 
  /**
   * Tests if yardage is positive and yardage minus par is at most the hole's distance minus 2
   * @return true iff the test holds
   * @param holeIndex Index for looking up distance in course layout
   */
  public final boolean isWithinRange(final byte holeIndex)
  {
    boolean toReturn;
    // The byte values are promoted to int, so the subtraction cannot wrap. For example, yardage 5,
    // par 4 and distance 3 give 5 - 4 = 1 <= 1, so true.
    if (yardage > 0 &&  
          yardage - par <= roundData.course.holes[holeIndex]. 
          par - 2)
    {
      toReturn = true;
    }
    else
    {
      toReturn = false;
    } 
    return toReturn;
  } 
  /**
   * Tests the yardage against the distance of a hole in the course layout.
   * @return true iff yardage equals the hole's distance plus offset
   * @param offset value added to the hole's distance
   * @param holeIndex Index for looking up distance in course layout
   */
  public final boolean matchesDistance(final byte offset, final byte holeIndex)
  {
    boolean toReturn ;
    Tile hole;
    // The offset is added after promotion to int. For example, distance 4 with offset -1 matches
    // yardage 3.
    if ((hole = roundData.course.holes[holeIndex]).par + offset == yardage)
    {
      toReturn = true;
    } 
    else
    {
      toReturn = false;
    } 
    return toReturn;
  } 
}
