/*
 * Holds string keys with values stored as decimal text, and writes them as one string where each
 * key and value is followed by '^'; parse splits such a string back into pairs inside a new
 * instance.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PictureLog extends TextSource {

	private Hashtable entries;
	
	public PictureLog() {
		this.entries = new Hashtable();
	}
	
	private PictureLog(Hashtable entries) {
		this.entries = entries;
	}
	
	public final boolean hasKey(String key) {
		return this.entries.containsKey(key);
	}

	public final void putLong(String key, long value) {
		this.entries.put(key, Long.toString(value));
	}

	/**
	 * Pairs follow Hashtable enumeration order, which is not fixed, so equal logs may give
	 * differently ordered strings.
	 */
	public final String getDescription() {
		StringBuffer result = new StringBuffer();
		for (Enumeration enumeration = this.entries.keys(); enumeration.hasMoreElements(); ) {
			String key = (String)enumeration.nextElement();
			String value = (String)this.entries.get(key);
			result.append(key).append('^').append(value).append('^');
		}
		return new String(result);
	}
	
	// Reads the '^'-separated key/value pairs written by getDescription()
	public static TextSource parse(String data) {
		Hashtable parsedEntries = new Hashtable();
		StringTokenizer tokenizer = new StringTokenizer(data, '^');
		String key = tokenizer.nextToken();
		String value = tokenizer.nextToken();
		// The loop ends once nextToken returns null for a key; for example "a^1^b^2^" gives a
		// mapped to "1" and b mapped to "2".
		while (key != null) {
			parsedEntries.put(key, value);
			key = tokenizer.nextToken();
			value = tokenizer.nextToken();
		}
		return new PictureLog(parsedEntries);
	}

	public final String getTitle() {
		return "PictureLog";
	}

	public final String getSubtitle() {
		return "no.syneria.wegolf.client.picture.PictureLog";
	}

}
