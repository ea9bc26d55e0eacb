package unnamed;

import java.util.Vector;

// A list of strings which keeps itself in alphabetical order
//
public final class SortedStringList {
    private Vector items = new Vector();

    public SortedStringList() {
    }

    public SortedStringList(String[] items) {
        // Construct a sorted list from the given array
        addAll(items);
    }

    /**
     * Each add scans the list, so adding n items costs about n² comparisons.
     */
    public final void addAll(String[] contents) {
        // Add (i.e. merge) the elements of contents into this list
        for (int c = 0; c < contents.length; c++)
            add(contents[c]);
    }

    /**
     * Does a case-insensitive insertion. Null is ignored and duplicates are kept.
     */
    public final void add(String itemString) {
        if (itemString == null)
            return;

        // Find the first stored item that sorts after itemString,
        // ignoring case

        for (int i = 0; i < items.size(); i++) {
            // Store inside string temporarily
            String storedItem;

            storedItem = (String) items.elementAt(i);

            // If the current item is larger than itemString, we have located the position
            // to insert itemString before
            if (storedItem.toLowerCase().compareTo(itemString.toLowerCase()) > 0) {

                items.insertElementAt(itemString, i);
                return;
            }
        }

        // If we made it here, itemString is to be added at the end of the list
        items.addElement(itemString);
    }

    /**
     * Returns a copy in sorted order; an empty list gives a zero-length array.
     */
    public final String[] toArray() {
        // Return list in alphabetical order as an array

        // Make new array
        String[] contents = new String[items.size()];

        // Populate
        for (int i = 0; i < contents.length; i++)
            contents[i] = (String) items.elementAt(i);

        return contents;
    }
}
