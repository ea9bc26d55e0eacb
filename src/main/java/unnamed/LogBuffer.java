/*
 * Keeps a static log of strings capped at 1000 entries, dropping the oldest first, and joins the
 * newest ones in reverse order.
 */
package unnamed;

import java.util.Vector;

public final class LogBuffer {
    private static Vector entries;
    private static int maxEntries;

    public static void addEntry(String s) {
        if(entries.size() >= maxEntries)
            entries.removeElementAt(0);
        entries.addElement(s);
    }

    public static String joinRecent(int numberOfElements, String joining) {
        StringBuffer drainedBuffer = new StringBuffer();
        // With 5 entries and numberOfElements 3, from is 2, so entries 4, 3 and 2 are appended.
        // Each one is followed by the separator, including the last.
        int from = Tally.max(entries.size() - numberOfElements, 0);
        int i = entries.size() - 1;
        for(; i >= from; i--)
            drainedBuffer.append(entries.elementAt(i)).append(joining);

        return drainedBuffer.toString();
    }

    public static void clearEntries() {
        entries = null;
        entries = new Vector();
    }

    static  {
        maxEntries = 1000;
        entries = new Vector();
    }
}
