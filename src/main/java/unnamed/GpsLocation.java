/*
 * Converts a GPS fix (position, timestamp, course, speed and an optional HDOP) to and from a
 * tagged text form. getDescription writes key and value pairs split by one separator character,
 * and parse splits the same text into a table and rebuilds the object, so the tags in both methods
 * must stay matched. getTitle joins position and timestamp, and toString gives display text.
 */
package unnamed;

import java.util.Hashtable;

public final class GpsLocation extends TextSource {

	public Coordinate position;

	public Decimal course;

	public Decimal speed;

	public long timestamp;

	private Decimal hdop;

	public GpsLocation(Coordinate pposition, long ptimestamp, Decimal pcourse,
			Decimal pspeed) {
		position = pposition;
		timestamp = ptimestamp;
		course = pcourse;
		speed = pspeed;
	}

	/**
	 * Only this constructor sets hdop; the other leaves it null, so getDescription then omits the
	 * LOCHDOP pair.
	 */
	public GpsLocation(Coordinate pposition, long ptimestamp, Decimal pcourse,
			Decimal pspeed, Decimal phdop) {
		position = pposition;
		timestamp = ptimestamp;
		course = pcourse;
		speed = pspeed;
		hdop = phdop;
	}

	@Override
	public final String getDescription() {
		// Must equal the separator in parse, which splits on the same character.
		final char SEPERATOR = 163;
		StringBuffer out = new StringBuffer();

		// Each field is written as key, separator, value, separator, so the text always ends with
		// a separator.
		out.append("LOCO").append(SEPERATOR);
		out.append(position.getDescription()).append(SEPERATOR);

		out.append("LOCTSP").append(SEPERATOR);
		out.append(Long.toString(timestamp)).append(SEPERATOR);

		out.append("LOCCRS").append(SEPERATOR);
		// Course and speed go through StringBuffer.append(Object), so their toString text is what
		// parse later reads in base 10.
		out.append(course).append(SEPERATOR);

		out.append("LOCSPEED").append(SEPERATOR);
		out.append(speed).append(SEPERATOR);

		if (hdop != null) {
			out.append("LOCHDOP").append(SEPERATOR);
			out.append(hdop).append(SEPERATOR);
		}

		return new String(out);
	}

	public static TextSource parse(String description) {
		char SEPERATOR = 163;
		Hashtable params = new Hashtable();
		StringTokenizer stringTokenizer = new StringTokenizer(description,
				SEPERATOR);

		// Tokens are read in pairs; the first pair is read before the loop.
		String itemKey = stringTokenizer.nextToken();
		String itemValue = stringTokenizer.nextToken();

		// The loop ends when the tokenizer yields a null key; a repeated key overwrites the
		// earlier value in the table.
		while (itemKey != null) {
			params.put(itemKey, itemValue);

			itemKey = stringTokenizer.nextToken();
			itemValue = stringTokenizer.nextToken();
		}

		GpsLocation loc = new GpsLocation((Coordinate) Coordinate
				.parse((String) params.get("LOCO")), Long
				.parseLong((String) params.get("LOCTSP")), Decimal.parse(
				(String) params.get("LOCCRS"), 10), Decimal.parse((String) params
				.get("LOCSPEED"), 10));

		// HDOP is optional, so an absent key leaves hdop null.
		if (params.get("LOCHDOP") != null)
			loc.hdop = Decimal.parse((String) params.get("LOCHDOP"), 10);

		return loc;
	}

	/**
	 * For example, a position whose text is P and timestamp 1200 gives "P_1200".
	 */
	public final String getTitle() {
		return new StringBuffer().append(position.toString()).append("_").append(
				Long.toString(timestamp)).toString();
	}

	public final String getSubtitle() {
		return "no.syneria.wegolf.common.gps.Location";
	}

	/**
	 * Returns speed, course and position as display text.
	 */
	public final String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("Speed (km/h): ").append(speed).append("\n");
		buffer.append("Course (deg): ").append(course).append("\n");
		buffer.append(position);

		return buffer.toString();
	}
}
