package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides methods for giving names to strings and storing them along with
 * a short serialization and parsing routine.
 */
public final class StringStore {
    /**
     * The character used to separate an array of strings as a single,
     * serialized string.
     */
    private static String arraySeparator = "§";
    
    /**
     * The caracter used to separate name and value (key) in the serialized
     * result.
     */
    private static String pairSeparator = "^";
    
    /**
     * A Hashtable for keeping values.
     */
    private Hashtable values;
    
    /**
     * Creates a new StringStore holding the given message type under the key "M2T".
     * 
     * @param messageType the message type, e.g. "TopicGetReq"
     */
    public StringStore(String messageType) {
        // A new store always starts with the message type under "M2T".
        values = new Hashtable(10);
        values.put("M2T", messageType);
    }
    
    private StringStore(Hashtable initialValues) {
        values = initialValues;
    }
    
    /**
     * Adds or replaces key in store.
     * 
     * @param name the name/key for this value
     * @param value the value to assign to name/key
     */
    public final void put(String name, String value) {
        // A null value is stored as an empty string, since Hashtable rejects null values.
        if (value != null) {
            values.put(name, value);
        } else {
            values.put(name, "");
        }        
    }
    
    /**
     * Serializes a TextSource Object's description into key/value property.
     * 
     * @param key the name of the key
     * @param item the object to serialize
     */
    public final void putItem(String key, TextSource item) {
        if (item != null) {
            put(key, item.getDescription());
        } else {
            put(key, (String)null);
        }
    }
    
    /**
     * Deserializes an encoded string List into an String array.
     * 
     * @param key the name of the List-type object
     * @return a deserialized string array
     */
    public final String[] getArray(String key) {
        // The value must hold a count token followed by that many items, e.g. "2§a§b" gives {"a",
        // "b"}. The key must be present.
        String fromKey = (String)values.get(key);
        StringTokenizer st = new StringTokenizer(fromKey, arraySeparator);
        int size = Integer.parseInt(st.nextToken());
        String[] fin = new String[size];
        for (int i = 0; i < fin.length; i++) {
            fin[i] = st.nextToken();
        }
        return fin;
    }
    
    /**
     * Fetches the value of the given key (will return null if nothing is found)
     * 
     * @param key the name of the key
     * @return the Object belonging to this key
     */
    public final String get(String key) {
        return (String)values.get(key);
    }
    
    /**
     * Serializes the contents of the Hashtable into a string representation
     * that can easily be converted back into a Hashtable using parse.
     * 
     * @return a string representation of this StringStores contents.
     */
    public final String serialize() {
        StringBuffer buff = new StringBuffer();
        
        // Hashtable enumeration order is unspecified, so the pair order in the output can vary
        // between calls. parse does not depend on it.
        Enumeration keys = values.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)values.get(key);
            // Every key and value is followed by a separator, e.g. "a^1^b^2^". Keys and values
            // must not contain pairSeparator, or later pairs shift.
            buff.append(key).append(pairSeparator).append(value).append(pairSeparator);
        }
        return buff.toString();
    }
    
    /**
     * Parses a serialized string and returns its contents into a new StringStore
     * Object.
     * 
     * @param s the string to parse
     * @return a StringStore
     */
    public static StringStore parse(String s) {
        Hashtable res = new Hashtable(10);
        
        StringTokenizer st = new StringTokenizer(s, pairSeparator);
        String key;
        String value;
        // Tokens are read two at a time until a key is null. An empty input yields an empty store.
        key = st.nextToken();
        value = st.nextToken();
           
        while (key != null) {
            res.put(key, value);
            key = st.nextToken();
            value = st.nextToken();
        }
        
        return new StringStore(res);
    }
}
