/*
 * Keeps one static, application-wide Hashtable from string ids to ArgMap entries behind put, get,
 * remove and contains.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Static registry of ArgMaps containing action state, keyed by id.
 */

public final class ActionRegistry {
    
    private static Hashtable registry = new Hashtable();
    
    
    public static void put(String id, ArgMap setMap) {
        registry.put(id, setMap);
    }
    
    
	public static ArgMap get(String id) {
		return (ArgMap) registry.get(id);
	}
	

	public static void remove(String id) {
		registry.remove(id);
	}

	
	/**
	 * Hashtable stores no null values, so a non-null lookup means the id is registered.
	 */
	public static boolean contains(String id) {
		return registry.get(id) != null;
	}
}
