package unnamed;

import java.util.Hashtable;

/**
 * Contains pairs of key and value "arguments". Arguments of this type are passed 
 * to actions. Callers and handlers should document values they will provide or 
 * read from the arguments. It is an object implementation of "keyword arguments".
 */
public final class ArgMap extends Message {
    /**
     * Hashtable rejects null keys and values with NullPointerException, and setting an existing
     * key replaces its value.
     */
    private Hashtable values = new Hashtable();
    
    /**
     * New.
     */
    public ArgMap() {
    }

    /**
     * New.
     * 
     * @param key      a key
     * @param value    value
     */
    public ArgMap(String key, Object value) {
        set(key, value);
    }

    /**
     * Adds an argument.
     *
     * @param key      a key
     * @param value    value
     */
    public final void set(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Gets an argument.
     *
     * @param key      a key
     *
     * @return value   value
     */
    public final Object get(String key) {
        // An absent key returns null; callers cast and unbox the result, so the key and type must
        // match what the caller set.
        return values.get(key);
    }
}
