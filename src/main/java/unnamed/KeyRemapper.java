/*
 * Translates raw key codes into the standard MIDP keypad codes: 48 to 57 for digits 0 to 9, 42 for
 * star and 35 for pound. The table is built once, on the first remap call, from the
 * microedition.platform property, and is reused after that. Keys missing from the table are
 * returned unchanged.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Normalizes raw key codes across handsets so menus and shortcuts behave predictably.
 */
public final class KeyRemapper {
    private static Hashtable keyMap = null;

    /**
     * Token 0 is a label and the odd tokens are key labels. Only the even tokens from 2 to 24 are
     * parsed as raw codes, and they are mapped in turn to digits 0 to 9, then star, then pound. In
     * the second table tokens[2] is "112", so raw code 112 maps to 48. The string needs at least
     * 25 tokens.
     */
    private static void loadKeyMap(String mapping) {
        StringTokenizer token = new StringTokenizer(mapping, ',');
        String[] tokens = token.tokens();
        keyMap = new Hashtable();
        keyMap.put(new Integer(Integer.parseInt(tokens[2])), new Integer(48));
        keyMap.put(new Integer(Integer.parseInt(tokens[4])), new Integer(49));
        keyMap.put(new Integer(Integer.parseInt(tokens[6])), new Integer(50));
        keyMap.put(new Integer(Integer.parseInt(tokens[8])), new Integer(51));
        keyMap.put(new Integer(Integer.parseInt(tokens[10])), new Integer(52));
        keyMap.put(new Integer(Integer.parseInt(tokens[12])), new Integer(53));
        keyMap.put(new Integer(Integer.parseInt(tokens[14])), new Integer(54));
        keyMap.put(new Integer(Integer.parseInt(tokens[16])), new Integer(55));
        keyMap.put(new Integer(Integer.parseInt(tokens[18])), new Integer(56));
        keyMap.put(new Integer(Integer.parseInt(tokens[20])), new Integer(57));
        keyMap.put(new Integer(Integer.parseInt(tokens[22])), new Integer(42));
        keyMap.put(new Integer(Integer.parseInt(tokens[24])), new Integer(35));
    }

    /**
     * Translate the supplied key code using the active mapping table.
     */
    public static int remap(int key) {
        Log.log("KeyRemapper.remap: key: "+key);
        // create keymap for this handset on first run
        if (keyMap == null) {
            String s = System.getProperty("microedition.platform");
            Log.log("KeyRemapper.remap: platform: "+s);
            if (s == null) {
                // A missing property becomes "unknown", which matches none of the patterns and so
                // gets the identity table.
                s = new String("unknown");
            }
            // The branches are tried in order with case-insensitive substring tests. Any platform
            // string that contains the first vendor word plus "e6" or "e7" anywhere takes the
            // first table, even if it would also match a later branch.
            if (matchesPlatform("nokia", s) && (matchesPlatform("e6", s) || matchesPlatform("e7", s))) {
                loadKeyMap(new String("E61,0,109,1,114,2,116,3,121,4,102,5,103,6,104,7,118,8,98,9,110,*,117,#,106"));
            } else if (matchesPlatform("nokia", s) && (matchesPlatform("n97", s) || matchesPlatform("3250", s))) {
                loadKeyMap(new String("N97,0,112,1,113,2,119,3,101,4,114,5,116,6,121,7,117,8,105,9,111,*,106,#,104"));
            }
            else if (matchesPlatform("rim", s) || matchesPlatform("blackberry", s)) {
                loadKeyMap(new String("RIM,0,48,1,119,2,101,3,114,4,115,5,100,6,102,7,122,8,120,9,99,*,97,#,113"));
            }
            else {
                // The twelve keypad codes map to themselves, so on other handsets every key,
                // listed or not, comes back unchanged.
                keyMap = new Hashtable();
                keyMap.put(new Integer(48), new Integer(48));
                keyMap.put(new Integer(49), new Integer(49));
                keyMap.put(new Integer(50), new Integer(50));
                keyMap.put(new Integer(51), new Integer(51));
                keyMap.put(new Integer(52), new Integer(52));
                keyMap.put(new Integer(53), new Integer(53));
                keyMap.put(new Integer(54), new Integer(54));
                keyMap.put(new Integer(55), new Integer(55));
                keyMap.put(new Integer(56), new Integer(56));
                keyMap.put(new Integer(57), new Integer(57));
                keyMap.put(new Integer(35), new Integer(35));
                keyMap.put(new Integer(42), new Integer(42));
            }
        }
        // do the mapping
        int ret = key;				// default to pass through
        // After the first call keyMap is already built, so each later call does only this single
        // lookup.
        if (keyMap != null) {
            Integer i = (Integer)keyMap.get(new Integer(key));
            if (i != null) {
                ret = i.intValue();
            }
        }
        return ret;
    }

    // returns true if the candidate string matches the user agent
    private static boolean matchesPlatform(String candidate, String target) {
        // Both sides are lowercased, so the candidate matches regardless of letter case anywhere
        // in the target.
        return target.toLowerCase().indexOf(candidate.toLowerCase()) != -1;
    }
}
