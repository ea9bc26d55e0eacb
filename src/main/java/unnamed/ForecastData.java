/*
 * Holds a forecast's name, region, code, version and a list of WeatherData items, and turns it to
 * and from a flat text record. getDescription writes each field as key[value[, with the items
 * keyed I0, I1 and so on after an IN count. parse splits such text at '[' into a Hashtable, and
 * the private map constructor rebuilds the object from it. Each item string goes to parseItem,
 * which splits it at '{' into its own key/value table for a WeatherData.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ForecastData extends TextSource {
    private String name;
    private String region;
    private String code;
    private int version;

    private Vector items; // WeatherData
    
    /**
     * Reads tokens as key, value pairs until a null key ends the loop. A repeated key keeps the
     * last value, because Hashtable.put replaces it.
     */
    private WeatherData parseItem(String input) {
        Hashtable data = new Hashtable();
        StringTokenizer tokens = new StringTokenizer(input, "{");
        String token = tokens.nextToken();
        String value = tokens.nextToken();
        while (token != null) {
            data.put(token, value);
            token = tokens.nextToken();
            value = tokens.nextToken();
        }
        return new WeatherData(this, data);
    }

    private ForecastData(String name, String region, String code, int version) {
        this.items = new Vector();
        this.name = name;
        this.region = region;
        this.code = code;
        this.version = version;
    }

    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(name).append("\n");
        buf.append(region).append("\n");
        buf.append(code).append("\n");
        for (int i = 0; i < items.size(); i++) {
            buf.append(((WeatherData) items.elementAt(i)).toString())
                .append("\n");
        }
        return buf.toString();
    }

    public final String getRegion() {
        return region;
    }

    public final String getCode() {
        return code;
    }
    
    public final Vector getItems() {
        return items;
    }

    public final String getTitle() {
        return name + region + code;
    }

    public final String getSubtitle() {
        return ".Forecast";
    }

    private static StringBuffer appendField(StringBuffer buf, String name, String value) {
        return buf.append(name).append("[").append(value).append("[");
    }

    /**
     * Example: name Oslo, region East, code 0150, version 2 and no items give
     * C[Oslo[R[East[P[0150[U[2[IN[0[, which parse reads back. No field value may contain '[',
     * since parse splits on it.
     */
    public final String getDescription() {
        StringBuffer buf = new StringBuffer();

        appendField(buf, "C", name);
        appendField(buf, "R", region);
        appendField(buf, "P", code);
        appendField(buf, "U", Integer.toString(version));
        
        appendField(buf, "IN", Integer.toString(items.size()));
        for (int i = 0; i < items.size(); i++) {
            appendField(buf, "I" + i, ((WeatherData) items.elementAt(i)).serialize());
        }
        
        return buf.toString();
    }

    /**
     * U and IN must be present and numeric, or Integer.parseInt throws NumberFormatException. The
     * items are looked up under the rebuilt keys I0 to I(IN-1).
     */
    private ForecastData(Hashtable map) {
        this((String) map.get("C"),
             (String) map.get("R"),
             (String) map.get("P"),
             Integer.parseInt((String) map.get("U")));
        final int itemCount = Integer.parseInt((String) map.get("IN"));

        for (int i = 0; i < itemCount; i++) {
            items.addElement(parseItem((String) map.get("I" + i)));
        }
    }

    public static TextSource parse(String input) {
        Hashtable map = new Hashtable();
        StringTokenizer tok = new StringTokenizer(input, "[");
        String key = tok.nextToken();
        String value = tok.nextToken();
        
        while (key != null) {
            map.put(key, value);
            key = tok.nextToken();
            value = tok.nextToken();
        }

        return new ForecastData(map);
    }
}
