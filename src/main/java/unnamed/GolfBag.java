/*
 * Keeps an ordered list of Club entries, each with a name and a distance, and turns it to text and
 * back. getDescription writes the count and then one entry per club as quote-separated key and
 * value pairs. parse reads those pairs into a table and builds a new bag, adding each club through
 * insertItem, so a parsed bag comes out ordered by distance.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class GolfBag extends TextSource {
    
    private Vector items;
    
    public GolfBag() {
        super();
        this.items = new Vector();
    }

    /**
     * Appends at the end with no sorting or name check, unlike insertItem.
     */
    public final void addItem(final String newName, final int newDistance) {
        this.items.addElement(new Club(this, newName, newDistance));
    }
    
    // Replaces any club with the same name and keeps the list sorted by distance
    private void insertItem(final Club c) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (c.name.toLowerCase().equals(((Club)this.items.elementAt(i)).name.toLowerCase())) {
                this.items.removeElementAt(i);
            }
        }
        insert: {
            // The club goes before the first one with an equal or larger distance. With distances
            // 100, 150 and 200, a new 150 lands at index 1, ahead of the old 150.
            for (int j = 0; j < this.items.size(); ++j) {
                if (c.distance <= ((Club)this.items.elementAt(j)).distance) {
                    this.items.insertElementAt(c, j);
                    break insert;
                }
            }
            this.items.addElement(c);
        }
    }
    
    /**
     * Matching ignores case; only the first match is removed, and an absent name changes nothing.
     */
    public final void removeItem(final String compareName) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (this.itemAt(i).name.toLowerCase().equals(compareName.toLowerCase())) {
                this.items.removeElementAt(i);
                break;
            }
        }
    }
    
    public final Club itemAt(final int n) {
        Club i;
        // A negative index yields a new "End" club with distance 0 that is not stored in the bag.
        // An index at or past the size throws from Vector.elementAt.
        if (n >= 0) {
            i = (Club)this.items.elementAt(n);
        }
        else {
            i = new Club(this, "End", 0);
        }
        return i;
    }
    
    public final Club[] toArray() {
        final Club[] arr = new Club[this.items.size()];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = this.itemAt(i);
        }
        return arr;
    }
    
    public final int getCount() {
        return this.items.size();
    }
    
    public final String getTitle() {
        return "GolfBag";
    }
    
    public final String getSubtitle() {
        return "no.syneria.wegolf.common.GolfBag";
    }
    
    public final String getDescription() {
        // Example with two clubs: GBNC'2'GBCN0'<first club>'GBCN1'<second club>'. Split on the
        // quote, the tokens alternate key and value, which is the pairing parse relies on.
        final StringBuffer description;
        (description = new StringBuffer()).append("GBNC").append("'").append(this.items.size()).append("'");
        for (int i = 0; i < this.items.size(); ++i) {
            description.append("GBCN").append(i).append("'").append(this.itemAt(i).getDescription()).append("'");
        }
        return description.toString();
    }
    
    public static TextSource parse(final String serialized) {
        final StringTokenizer stringTokenizer = new StringTokenizer(serialized, "'");
        final Hashtable hashtable = new Hashtable();
        String key = stringTokenizer.nextToken();
        String value = stringTokenizer.nextToken();
        // Relies on this tokenizer's nextToken returning null once the tokens run out.
        while (key != null) {
            hashtable.put(key, value);
            key = stringTokenizer.nextToken();
            value = stringTokenizer.nextToken();
        }
        final GolfBag bag = new GolfBag();
        // The count comes from the GBNC entry; without it Integer.parseInt gets null and throws
        // NumberFormatException.
        for (int m = Integer.parseInt((String)hashtable.get("GBNC")), j = 0; j < m; ++j) {
            final String clubClass = (String)hashtable.get("GBCN" + j);
            final StringTokenizer st = new StringTokenizer(clubClass, "\u00a8");
            st.nextToken();
            final String clubName = st.nextToken();
            st.nextToken();
            final int clubDistance = Integer.parseInt(st.nextToken());
            final Club club = new Club(bag, clubName, clubDistance);
            bag.insertItem(club);
        }
        return bag;
    }
}
