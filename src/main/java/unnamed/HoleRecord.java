package unnamed;

/**
 * Strokes, putts and handicap recorded for a hole.
 */
public final class HoleRecord
{
  /**
   * Number of the hole this record belongs to
   */
  public byte holeNumber;
  /**
   * Recorded strokes
   */
  public byte strokes;
  /**
   * Recorded putts
   */
  public byte putts;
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
   * @param strokes Recorded strokes
   * @param putts Recorded putts
   * @param handicap Recorded handicap rating
   */
  private HoleRecord(final Round roundData, final byte holeNumber, 
                     final byte strokes, final byte putts, final byte handicap)
  {
    super();
    this.roundData = roundData;
    this.holeNumber = holeNumber;
    this.strokes = strokes;
    this.putts = putts;
    this.handicap = handicap;
  } 
  /**
   * Creates a record from a colon separated line of hole, strokes, putts and handicap
   * @param record Single colon separated line
   * @return instance
   */
  public final HoleRecord parse(final String record)
  {
    StringTokenizer linestring;
    byte hole;
    byte strokes;
    byte putts;
    byte handicap;
    // Fields are read in the order hole:strokes:putts:handicap. Byte.parseByte throws
    // NumberFormatException for values outside -128 to 127, such as "200".
    linestring = new StringTokenizer(record, ':');
    hole = Byte.parseByte(linestring.nextToken());
    strokes = Byte.parseByte(linestring.nextToken());
    putts = Byte.parseByte(linestring.nextToken());
    handicap = Byte.parseByte(linestring.nextToken());
    // The new record shares this record's round; this instance is left unchanged.
    return new HoleRecord(roundData, hole, strokes, putts, handicap);
  } 
  /**
   * Tests for a green in regulation: strokes positive, strokes minus putts at most par minus 2
   * @return true iff the test holds
   * @param holeIndex Index for looking up par in course layout
   */
  public final boolean isGreenInRegulation(final byte holeIndex)
  {
    // The byte values are promoted to int, so the subtraction cannot wrap. For example, strokes 5,
    // putts 4 and par 3 give 5 - 4 = 1 <= 1, so true.
    return strokes > 0 &&  
          strokes - putts <= roundData.course.holes[holeIndex]. 
          par - 2;
  } 
  /**
   * Tests the strokes against the par of a hole in the course layout.
   * @return true iff strokes equal the hole's par plus offset
   * @param offset value added to the hole's par
   * @param holeIndex Index for looking up par in course layout
   */
  public final boolean isParPlus(final byte offset, final byte holeIndex)
  {
    // The offset is added after promotion to int. For example, par 4 with offset -1 matches
    // strokes 3.
    return roundData.course.holes[holeIndex].par + offset == strokes;
  } 
}
