/*
 * Holds a geographic position as unsigned latitude and longitude magnitudes plus hemisphere flags
 * and an altitude, and converts it to and from text. getDescription writes key§value§ pairs. The
 * static parse reads them back through the private flag-taking constructor, so the hemispheres
 * survive the round trip. distanceTo gives an approximate distance in meters by scaling the
 * latitude and longitude differences with the ellipsoid's radii of curvature at this point.
 * formatLatitude and formatLongitude render degrees, minutes, seconds and hundredths of a second.
 */
package unnamed;

import java.util.Hashtable;

public final class Coordinate
extends TextSource
{

	/**
	 * Hemisphere flag; latitude holds only the magnitude, and getSignedLatitude reapplies the sign
	 * from this flag.
	 */
	private boolean north;
	public Decimal latitude;
	private boolean east;
	private Decimal longitude;
	private Decimal altitude;
	/**
	 * Equatorial radius in kilometers, so distanceTo multiplies its result by 1000 to give meters.
	 */
	private static Decimal equatorialRadius = Decimal.parse("6378.137", 10);
	private static Decimal flattening = Decimal.parse("1.0", 10).divideDecimal
	    ( Decimal.parse("298.257223563", 10));
	private static Decimal one = new Decimal(1L);
	private static Decimal two = new Decimal(2L);
	private static Decimal oneAndHalf = Decimal.parse("1.5", 10);
	/**
	 * First eccentricity squared, derived as e² = f(2 − f) from the flattening; static fields
	 * initialize in textual order, so flattening and two must stay declared above this line.
	 */
	private static Decimal eccentricitySquared = flattening.multiplyDecimal( two
	    .subtract(flattening));
	private static Decimal oneMinusEccentricitySquared = one.subtract(eccentricitySquared);

	public Coordinate(
	    Decimal lat,
	    Decimal lon,
	    Decimal alt)
	{
		// The comparison is strict, so a latitude or longitude of exactly zero is stored as south
		// or west; the signed value still comes out as zero.
		this.north = lat.greaterThan(new Decimal(0L));
		this.latitude = Decimal.abs(lat);
		this.east = lon.greaterThan(new Decimal(0L));
		this.longitude = Decimal.abs(lon);
		this.altitude = alt;
	}

	private Coordinate(
	    boolean north,
	    Decimal lat,
	    boolean east,
	    Decimal lon,
	    Decimal alt)
	{
		this.north = north;
		this.latitude = Decimal.abs(lat);
		this.east = east;
		this.longitude = Decimal.abs(lon);
		this.altitude = alt;
	}

	/**
	 * Creates a Coordinate from degrees and decimal minutes
	 * eg. North, 6320.13, East, 1020.7, 400.x
	 */

	public Coordinate(
	    boolean north,
	    String lat,
	    boolean east,
	    String lon,
	    String alt)
	{
		this.north = north;
		// Latitude is read as ddmm.mmm: the first two characters are whole degrees and the rest
		// are minutes divided by 60, so "6320.13" gives 63 + 20.13/60 = 63.3355.
		this.latitude = Decimal
		    .parse(lat.substring(0, 2), 10).add
		    (Decimal.parse(lat.substring(2, lat.length()), 10).divide(60L));
		this.east = east;
		// Longitude takes three degree characters, so it must be zero-padded: "01020.7" gives 10 +
		// 20.7/60 = 10.345.
		this.longitude = Decimal
		    .parse(lon.substring(0, 3), 10).add
		    (Decimal.parse(lon.substring(3, lon.length()), 10).divide(60L));
		this.altitude = Decimal.parse(alt, 10);
	}

	public final String getDescription()
	{
		final StringBuffer buffer = new StringBuffer();
		// Every key and every value is followed by '§', the last value included, which keeps the
		// tokens alternating key and value for parse.
		buffer.append("CONO").append('§') /* Coordinate North or South */.append
		    (this.north ? "N" : "S").append('§').append("COLA") .append('§') /*
		        Coordinate Latitude
		        */.append(this.latitude).append('§').append("COEA") /* Coordinate
		        East or West */.append('§').append
		    (this.east ? "E" : "W").append('§').append("COLO") /* Coordinate
		        Longitude */.append('§').append(this.longitude).append('§').append
		    ("COAL") /* Coordinate Altitude */.append('§').append(this.altitude).append
		    ('§');
		return new String(buffer);
	}

	/**
	 * Distance in meters, using the ellipsoid's radii of curvature at this
	 * coordinate's latitude.
	 */
	public final Decimal distanceTo(
	    Coordinate coordinate)
	{
		// The cosine of this point's latitude shrinks the longitude difference, because a radian
		// of longitude spans less ground toward the poles.
		Decimal cosLat = Decimal.cos(Decimal.toRadians(this.getSignedLatitude()));
		Decimal rad = Decimal.toRadians(this.getSignedLongitude());
		Decimal radOther = Decimal.toRadians(coordinate.getSignedLongitude());
		Decimal radDiff = rad.subtract(radOther).multiplyDecimal(cosLat);
		Decimal lat = Decimal.toRadians(this.getSignedLatitude());
		Decimal latOther = Decimal.toRadians(coordinate.getSignedLatitude());
		Decimal nordDiff = lat.subtract(latOther);
		// (1 − e² sin²φ)^1.5 with φ as this point's latitude; the meridional radius a(1 − e²)
		// divided by it is the north-south radius of curvature.
		Decimal pow = Decimal.pow(one.subtract(eccentricitySquared.multiplyDecimal(Decimal
		    .pow
		    (Decimal.sin(Decimal.toRadians(this.getSignedLatitude())), two))),
		            oneAndHalf);
		Decimal meridionalRadius = equatorialRadius.multiplyDecimal(oneMinusEccentricitySquared)
		    .divideDecimal(pow);
		// The prime vertical radius a / sqrt(1 − e² sin²φ) is the east-west radius of curvature at
		// the same latitude.
		Decimal primeVerticalRadius = equatorialRadius.divideDecimal(Decimal.sqrt(one.subtract
		    (eccentricitySquared.multiplyDecimal(Decimal.pow
		        (Decimal.sin(Decimal.toRadians(this.getSignedLatitude())), two)))));

		Decimal diffEast = radDiff.multiplyDecimal(primeVerticalRadius);
		Decimal diffNorth = nordDiff.multiplyDecimal(meridionalRadius);
		// Treats the east and north offsets in kilometers as a flat right triangle, so accuracy
		// falls as distance grows, and the radii come from this point rather than the other.
		Decimal root = Decimal.sqrt(diffEast.multiplyDecimal(diffEast).add
		                           (diffNorth.multiplyDecimal(diffNorth)));
		return root.multiply(1000L);
	}

	public static TextSource parse(
	    String source)
	{

		final Hashtable hashtable = new Hashtable();
		final StringTokenizer tokenizer = new StringTokenizer(source, '§');

		// Tokens alternate key and value, and the loop ends once nextToken yields null for a key;
		// a missing CONO or COEA entry then throws a NullPointerException on equals.
		String key = tokenizer.nextToken();
		String val = tokenizer.nextToken();
		while (key != null) {
			hashtable.put(key, val);
			key = tokenizer.nextToken();
			val = tokenizer.nextToken();
		}
		// This uses the private constructor, so the stored N/E letters, not the sign of a value,
		// decide the hemisphere.
		return new Coordinate(
		    ( (String) hashtable.get("CONO")).equals("N"), Decimal.parse( (String)
		    hashtable.get("COLA"), 10), ( (String) hashtable.get("COEA")).equals("E"),
		                      Decimal.parse( (String) hashtable.get("COLO"), 10),
		                      Decimal.parse( (String) hashtable.get("COAL"), 10));
	}

	public final String getTitle()
	{
		return new StringBuffer().append(this.north ? "N" : "S").append(this.latitude
		    .toString()).append("_").append(this.east ? "E" : "W")
		    .append(this.longitude.toString())
		    .toString();
	}

	public final String getSubtitle()
	{
		return "no.syneria.wegolf.common.gps.Coordinate";
	}

	public final Decimal getAltitude()
	{
		return this.altitude;
	}

	public final Decimal getSignedLatitude()
	{
		return this.latitude.multiply(this.north ? 1L : -1L);
	}

	public final String formatLatitude()
	{
		final StringBuffer sb = new StringBuffer();
		final Decimal thousand = new Decimal(1000L);
		final Decimal hundred = new Decimal(100L);
		final Decimal sixty = new Decimal(60L);
		final Decimal ten = new Decimal(10L);
		// Splits the magnitude into whole degrees, then multiplies the fractional part by 60 for
		// minutes and again for seconds: 63.3355 gives 63°, then 20.13 gives 20', then 7.8 gives 7
		// seconds.
		long deg = Decimal.truncate(this.latitude).toLong();
		Decimal dec = Decimal.fractionPart(latitude);
		Decimal dec2 = dec.multiplyDecimal(sixty);
		long min = Decimal.truncate(dec2).toLong();
		dec = Decimal.fractionPart(dec2);
		dec2 = dec.multiplyDecimal(sixty);
		long s = Decimal.truncate(dec2).toLong();
		dec = Decimal.fractionPart(dec2);
		dec2 = dec.multiplyDecimal(ten);
		Decimal.truncate(dec2);
		dec2 = dec.multiplyDecimal(hundred);
		// Hundredths and thousandths of a second come from the same fraction, so ms − 10·cs is the
		// thousandths digit; with 0.8 s left, cs = 80 and ms = 800, giving "N 63°20'07.80''".
		long cs = Decimal.truncate(dec2).toLong();
		dec2 = dec.multiplyDecimal(thousand);
		long ms = Decimal.truncate(dec2).toLong();
		// Rounds up only when the thousandths digit is 6 to 9; the checks below carry 100
		// hundredths into seconds, 60 seconds into minutes and 60 minutes into degrees.
		if ( (ms - (cs * 10L)) > 5L) {
			cs += 1L;
		}
		if (cs > 99) {
			cs = 0L;
			s += 1L;
		}
		if (s > 59) {
			s = 0L;
			min += 1L;
		}
		if (min > 59) {
			min = 0L;
			deg += 1L;
		}
		// Minutes, seconds and hundredths are zero-padded to two digits, while degrees are not
		// padded.
		sb.append(this.north ? "N " : "S ").append(deg).append("°").append(min < 10 ?
		    "0" : "").append(min).append("'").append(s < 10 ? "0" : "").append(s)
		    .append
		    (".").append(cs < 10 ? "0" : "").append(cs).append("''");

		return new String(sb);
	}

	/**
	 * Uses the same steps as formatLatitude, applied to the longitude magnitude with E or W as the
	 * prefix.
	 */
	public final String formatLongitude()
	{
		StringBuffer sb = new StringBuffer();
		final Decimal thousand = new Decimal(1000L);
		final Decimal hundred = new Decimal(100L);
		final Decimal sixty = new Decimal(60L);
		final Decimal ten = new Decimal(10L);
		Decimal dec2;
		long deg = Decimal.truncate(this.longitude).toLong();
		Decimal dec = Decimal.fractionPart(this.longitude);
		dec2 = dec.multiplyDecimal(sixty);
		long min = Decimal.truncate(dec2).toLong();
		dec = Decimal.fractionPart(dec2);
		dec2 = dec.multiplyDecimal(sixty);
		long s = Decimal.truncate(dec2).toLong();
		dec = Decimal.fractionPart(dec2);
		dec2 = dec.multiplyDecimal(ten);
		Decimal.truncate(dec2);
		dec2 = dec.multiplyDecimal(hundred);
		long cs = Decimal.truncate(dec2).toLong();
		dec2 = dec.multiplyDecimal(thousand);
		long ms = Decimal.truncate(dec2).toLong();
		if ( (ms - (cs * 10L)) > 5L) {
			cs += 1L;
		}
		if (cs > 99) {
			cs = 0L;
			s += 1L;
		}
		if (s > 59) {
			s = 0L;
			min += 1L;
		}
		if (min > 59) {
			min = 0L;
			deg += 1L;
		}
		sb.append(this.east ? "E " : "W ").append(deg).append("°").append(min < 10 ?
		    "0" : "").append(min).append("'").append(s < 10 ? "0" : "").append(s)
		    .append
		    (".").append(cs < 10 ? "0" : "").append(cs).append("''");

		return new String(sb);
	}

	public final Decimal getLatitudeRadians()
	{
		return Decimal.toRadians(getSignedLatitude());
	}

	public final Decimal getSignedLongitude()
	{
		return this.longitude.multiply(this.east ? 1L : -1L);
	}

	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Latitude    : ").append(formatLatitude()).append
		    ("\n")
		    .append
		    ("Longitude   : ").append(formatLongitude())
		    .append
		    ("\n").append("Altitude (m): ").append(altitude)
		    .append
		    ("\n");
		return sb.toString();
	}
}
