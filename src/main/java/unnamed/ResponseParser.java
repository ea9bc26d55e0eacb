/*
 * Splits a colon-separated message into alternating keys and values and returns a new parser for
 * the same owner, whose hsfkCode holds the HSFK value. The receiver keeps its own code, which
 * starts at 5.
 */
package unnamed;

import java.util.Hashtable;

public final class ResponseParser {
	public int hsfkCode;
	private final Round owner;

	public ResponseParser(final Round owner) {
		this.owner = owner;
		this.hsfkCode = 5;
	}

	public final ResponseParser parseResponse(String msg) {
		StringTokenizer st = new StringTokenizer(msg, ":");

		Hashtable dataMap = new Hashtable();

		// The message alternates keys and values.
		for (String key = st.nextToken(); key != null; key = st.nextToken()) {
			dataMap.put(key, st.nextToken());
		}

		ResponseParser result = new ResponseParser(this.owner);

		result.hsfkCode = Integer.parseInt((String) dataMap.get("HSFK"));

		return result;
	}
}
