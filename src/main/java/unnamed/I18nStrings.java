/*
 * Looks up translated strings by key in a Hashtable and returns the key itself when no entry
 * exists. translateWithArgs builds on translate by replacing placeholders such as {0} with
 * argument text. getDescription writes the table out as '|'-separated key and value pairs, and
 * decodeFromString reads that form back into a new instance.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Translated strings. This class deals with
 * the "index doesn't exist" problem by returning
 * the key, and makes metadata about the selected
 * language available.
 */
public final class I18nStrings extends TextSource {

	private Hashtable table = null;

	public I18nStrings() {
		table = new Hashtable();
	}

	private I18nStrings(Hashtable hash) {
		table = hash;
	}

	public final String translate(String s) {

		if(table.get(s) != null) {
			return (String) table.get(s);
		} else {
			return s;
		}
	}

	// Example string: How do I install this {0}?
	public final String translateWithArgs(String s, Object[] args) {

		StringBuffer result = new StringBuffer(translate(s));

		try {
			for(int i = 0; i < result.length(); i++) {
				if(result.charAt(i) == '{') {
					// Only one digit after '{' is read, and delete(i, i + 3) removes three
					// characters, so "Par {0}" with args {"4"} gives "Par 4". Any exception stops
					// further replacement and returns the text built so far.
					int x = Integer.parseInt("" + result.charAt(i + 1));
					result.delete(i, i + 3);
					result.insert(i, args[x].toString());
				}
			}

		} catch(Exception e) {
			// this does hide some potential problems.
		}

		return result.toString();
	}

	public final String getTitle() {
		if(table.get("id.language") != null) {
			return (String) table.get("id.language");
		} else {
			return "default";
		}
	}

	public final String getSubtitle() {
		return "no.syneria.wegolf.common.I18NStrings";
	}

	public final String getDescription() {

		StringBuffer result = new StringBuffer();
		String key;
		String value;

		Enumeration e = table.keys();
		while(e.hasMoreElements()) {
			key = (String) e.nextElement();
			value = (String) table.get(key);

			// Every key and value is followed by '|', which matches the separator decodeFromString
			// splits on.
			result.append(key).append("|").append(value).append("|");
		}
		return new String(result);
	}

	public static TextSource decodeFromString(String entityString) {
		Hashtable hash = new Hashtable();
		StringTokenizer tokenizer = new StringTokenizer(entityString, "|");

		String key = tokenizer.nextToken();
		String value = tokenizer.nextToken();

		int count = 1;
		// Tokens are read in pairs until no key is left, and a repeated key keeps its last value.
		while(key != null) {
			hash.put(key, value);
			key = tokenizer.nextToken();
			value = tokenizer.nextToken();
			count++;
		}

		System.out.println("I18N.decodeFromString: Number of strings: " + count);
		return new I18nStrings(hash);
	}
}
