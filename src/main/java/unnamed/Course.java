/*
 * Holds a golf course's names, length unit, per-tee ratings and slopes and one Tile per hole, and
 * serializes it as key;value; pairs. getDescription writes the fields and then six attributes per
 * hole under keys built by holeKey. parse collects all pairs into a Hashtable, builds the course
 * through the country-taking constructor, and then fills in ratings, slopes, the offset and the
 * hole attributes. The rating and slope arrays are indexed like teeColors, with 0 yellow, 1 red, 2
 * white and 3 blue, which matches the Y, R, W and B letters of the keys.
 */
package unnamed;

import java.util.Hashtable;

public class Course
extends TextSource
{

	// Name
	public String name;
	public String location;
	public String region;
	// Unit
	private String unit;
	// Country
	private Country country;
	// Number of holes
	public byte holeCount;
	// Unit of length, 'm' or 'y'
	public char unitType;
	public Tile[] holes;
	public static final String[] teeColors = {
	    "Yellow", "Red", "White", "Blue"
	};
	/**
	 * These start as empty strings, so unset tees are written as empty values.
	 */
	public String menSlopes[] = {"", "", "", ""};
	public String[] menRatings = {"", "", "", ""};
	public String[] womenSlopes = {"", "", "", ""};
	public String[] womenRatings = {"", "", "", ""};

	/**
	 * Optional: it is written under CTOS only when non-null, and parse sets it back to null when
	 * that key is absent.
	 */
	private Long clubOffset;

	public Course()
	{}

	public Course(
	    Course copy)
	{
		// Copies references only, so holes and the rating and slope arrays are shared with copy,
		// and a change to either course's holes or entries shows in both.
		this.name = copy.name;
		this.location = copy.location;
		this.region = copy.region;
		this.unit = copy.unit;
		this.country = copy.country;
		this.holeCount = copy.holeCount;
		this.unitType = copy.unitType;
		this.holes = copy.holes;
		this.menSlopes = copy.menSlopes;
		this.menRatings = copy.menRatings;
		this.womenSlopes = copy.womenSlopes;
		this.womenRatings = copy.womenRatings;
		this.clubOffset = copy.clubOffset;
	}

	public Course(
	    String name,
	    String region,
	    String location,
	    char unitType,
	    byte holeCount)
	{
		this.name = name;
		this.location = location;
		this.region = region;
		this.unitType = unitType;
		this.holeCount = holeCount;
		// holeCount is a byte, so there can be at most 127 holes; each Tile gets its 1-based hole
		// number, which holeKey later relies on.
		holes = new Tile[holeCount];
		for (int i = 0; i < this.holes.length; i++) {
			holes[i] = new Tile
			    (this, (byte) (i + 1), (byte) 4, (byte) 0, 0, 0, 0, 0);
		}
	}

	public Course(
	    String name,
	    String region,
	    Country country,
	    String location,
	    char unitType,
	    byte holeCount)
	{
		this(name, region, location, unitType, holeCount);
		this.country = country;
	}

	public final int sumPar(
	    int toHole)
	{
		int sum = 0;
		// Sums the first toHole holes, so 0 gives 0 and a toHole above the hole count throws
		// ArrayIndexOutOfBoundsException; the sumYards methods work the same way for each tee.
		for (int i = 0; i < toHole; i++) {
			sum += holes[i].par;
		}
		return sum;
	}

	public final int sumYardsYellow(
	    int toHole)
	{
		int sum = 0;
		for (int i = 0; i < toHole; i++) {
			sum += holes[i].yellowYards;
		}
		return sum;
	}

	public final int sumYardsRed(
	    int toHole)
	{
		int sum = 0;
		for (int i = 0; i < toHole; i++) {
			sum += holes[i].redYards;
		}
		return sum;
	}

	public final int sumYardsBlue(
	    int toHole)
	{
		int sum = 0;
		for (int i = 0; i < toHole; i++) {
			sum += holes[i].blueYards;
		}
		return sum;
	}

	public final int sumYardsWhite(
	    int toHole)
	{
		int sum = 0;
		for (int i = 0; i < toHole; i++) {
			sum += holes[i].whiteYards;
		}
		return sum;
	}

	/**
	 * Compares only par and handicap of each hole, over this course's hole count. o must be a
	 * Course with at least that many holes, or a cast or index exception is thrown.
	 */
	public boolean equals(
	    Object o)
	{
		final Course other = (Course) o;
		for (int i = 0; i < holes.length; i++) {
			if (holes[i].par != other.holes[i].par ||
			    holes[i].handicap != other.holes[i].handicap) {
				return false;
			}
		}
		return true;
	}

	public String getDescription()
	{
		final StringBuffer buffer = new StringBuffer();
		// Nulls are written as empty strings so each key keeps a value slot; unitType is written
		// as its character and holeCount as a number.
		buffer.append("C1").append(';') .append(nullToEmpty(this.name)) .append(';')
		    .append
		    ("C2") .append(';') .append(nullToEmpty(this.location)) .append(';') .append
		    ("C3") .append(';') .append(nullToEmpty(this.region)) .append(';') .append
		    ("CU") .append(';') .append(nullToEmpty(this.unit)) .append(';') .append
		    ("C6") .append(';') .append(this.unitType) .append(';') .append("C5")
		    .append(';')
		    .append(this.holeCount) .append(';');
		// The country is embedded through its own description, so a ';' inside that text would
		// split it apart when parsed.
		if (this.country != null) {
			buffer.append("CCR") .append(';') .append
			    (this.country.getDescription()) .append(';');
		}

		// CR and CS mean rating and slope, the next letter M or W picks men or women, and the last
		// letter is the tee.
		buffer.append("CRMY") .append(';') .append(nullToEmpty(this.menRatings[0]))
		    .append
		    (';') .append("CSMY") .append(';') .append(nullToEmpty(this.menSlopes[0]))
		    .append
		    (';') .append("CRMW") .append(';') .append(nullToEmpty(this.menRatings[2]))
		    .append
		    (';') .append("CSMW") .append(';') .append(nullToEmpty(this.menSlopes[2]))
		    .append
		    (';') .append("CRMR") .append(';') .append(nullToEmpty(this.menRatings[1]))
		    .append
		    (';') .append("CSMR") .append(';') .append(nullToEmpty(this.menSlopes[1]))
		    .append
		    (';') .append("CRMB") .append(';') .append(nullToEmpty(this.menRatings[3]))
		    .append
		    (';') .append("CSMB") .append(';') .append(nullToEmpty(this.menSlopes[3]))
		    .append
		    (';') .append("CRWY") .append(';') .append(nullToEmpty(this
		            .womenRatings[0]))
		    .append(';') .append("CSWY") .append(';') .append(nullToEmpty(this
		        .womenSlopes[0])) .append(';') .append("CRWW") .append(';') .append
		    (nullToEmpty(this.womenRatings[2])) .append(';') .append("CSWW")
		            .append(';')
		    .append(nullToEmpty(this.womenSlopes[2])) .append(';') .append("CRWR")
		    .append(';')
		    .append(nullToEmpty(this.womenRatings[1])) .append(';') .append("CSWR")
		    .append(';')
		    .append(nullToEmpty(this.womenSlopes[1])) .append(';') .append("CRWB")
		    .append(';')
		    .append(nullToEmpty(this.womenRatings[3])) .append(';') .append("CSWB")
		    .append(';')
		    .append(nullToEmpty(this.womenSlopes[3])) .append(';');
		if (clubOffset != null) {
			buffer.append("CTOS") .append(';') .append(clubOffset) .append(';');
		}
		// Attributes are written as 0 par, 1 handicap, 2 yellow, 3 white, 4 red, 5 blue, which matches the
		// keys parse reads.
		for (int i = 0; i < this.holeCount; i++) {
			Tile tile = this.holes[i];
			StringBuffer holeBuffer = new StringBuffer();
			// For hole 3 the six keys run from C30 to C35.
			holeBuffer.append(holeKey(tile.kind, 0)) .append(';') .append(tile.par)
			    .append(';')
			    .append(holeKey(tile.kind, 1)) .append(';') .append(tile.handicap) .append
			    (';')
			    .append
			    (holeKey(tile.kind, 2)) .append(';') .append(tile.yellowYards) .append(';') .append
			    (holeKey(tile.kind, 3)) .append(';') .append(tile.whiteYards) .append(';')
			    .append
			    (holeKey(tile.kind, 4)) .append(';') .append(tile.redYards) .append(';') .append
			    (holeKey(tile.kind, 5)) .append(';') .append(tile.blueYards) .append(';');
			buffer.append(new String(holeBuffer));
		};
		return new String(buffer);
	}

	public static TextSource parse(String source)
	{
		final Hashtable hashtable = new Hashtable();
		final StringTokenizer tokenizer = new StringTokenizer(source, ';');
		String key;
		String val;
		/*
		    * Parse all keys to a hash table and then use them in order of need.
		 */
		for (key = tokenizer.nextToken(), val = tokenizer.nextToken(); key != null; key
		    = tokenizer.nextToken(), val = tokenizer.nextToken()) {
			hashtable.put(key, val);
		}
		// C6 and C5 must be present: charAt on a missing C6 throws a NullPointerException, and
		// parseByte on a missing C5 throws a NumberFormatException.
		final Course course = new Course( (String) hashtable.get("C1"),
		                                 (String) hashtable.get("C3"),
		                                 (Country) Country.parse( (String)
		    hashtable.get("CCR")), (String) hashtable.get("C2"),
		                                 ( (String) hashtable.get("C6")).charAt(0),
		    Byte.parseByte( (String) hashtable.get("C5")));
		course.unit = (String) hashtable.get("CU");
		// A missing rating or slope key stores null here, which getDescription writes back as an
		// empty value.
		course.menRatings[0] = (String) hashtable.get("CRMY");
		course.menSlopes[0] = (String) hashtable.get("CSMY");
		course.menRatings[2] = (String) hashtable.get("CRMW");
		course.menSlopes[2] = (String) hashtable.get("CSMW");
		course.menRatings[1] = (String) hashtable.get("CRMR");
		course.menSlopes[1] = (String) hashtable.get("CSMR");
		course.menRatings[3] = (String) hashtable.get("CRMB");
		course.menSlopes[3] = (String) hashtable.get("CSMB");
		course.womenRatings[0] = (String) hashtable.get("CRWY");
		course.womenSlopes[0] = (String) hashtable.get("CSWY");
		course.womenRatings[2] = (String) hashtable.get("CRWW");
		course.womenSlopes[2] = (String) hashtable.get("CSWW");
		course.womenRatings[1] = (String) hashtable.get("CRWR");
		course.womenSlopes[1] = (String) hashtable.get("CSWR");
		course.womenRatings[3] = (String) hashtable.get("CRWB");
		course.womenSlopes[3] = (String) hashtable.get("CSWB");
		course.clubOffset = hashtable.get("CTOS") != null ? new Long(Long.parseLong( (
		    String) hashtable.get("CTOS"))) : null;
		// Hole kinds are reset to 1..holeCount in order, and every hole attribute is required: a
		// missing one makes parseByte or parseInt throw a NumberFormatException.
		byte holeCount = Byte.parseByte( (String) hashtable.get("C5"));
		for (byte i = 0; i < holeCount; i++) {
			course.holes[i].kind = (byte) (i + 1);
			course.holes[i].par = Byte.parseByte( (String) hashtable.get
			    (holeKey(course.holes[i].kind, 0)));
			course.holes[i].handicap = Byte.parseByte( (String)
			    hashtable.get(holeKey(course.holes[i].
			    kind, 1)));
			course.holes[i].yellowYards = Integer.parseInt( (String) hashtable.get(holeKey(course.
			    holes[i]
			    .kind, 2)));
			course.holes[i].redYards = Integer.parseInt( (String) hashtable.get(holeKey(course.
			    holes[i]
			    .kind, 4)));
			course.holes[i].blueYards = Integer.parseInt( (String) hashtable.get(holeKey(course.
			    holes[i]
			    .kind, 5)));
			course.holes[i].whiteYards = Integer.parseInt( (String) hashtable.get
			    (holeKey(course.holes[i].kind, 3)));
		};
		return course;
	}

	public final String getTitle()
	{
		return name;
	}

	public static String holeKey(
	    byte kind,
	    int attribute)
	{
		final StringBuffer buffer = new StringBuffer();
		// The key is kind·10 + attribute, so hole 12 blue yards (attribute 5) gives C125; because
		// kinds start at 1, the smallest hole key is C10, which stays clear of C1 to C6.
		buffer.append("C").append(Integer.toString(kind * 10 + attribute));
		return new String(buffer);
	}

	private static String nullToEmpty(
	    String value)
	{
		if (value == null) {
			return "";
		}
		return value;
	}

	public final String getSubtitle()
	{
		return "no.syneria.wegolf.client.Course";
	}
}
