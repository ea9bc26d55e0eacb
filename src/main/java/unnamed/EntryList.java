/*
 * Keeps a Vector of LabeledInt entries in the order addEntry is called, each built from a
 * description's current text and an index.
 */
package unnamed;

import java.util.Vector;

public final class EntryList {
    Vector entries = new Vector();

    public EntryList(RichTextScreen entryForm) {
    }

    public final void addEntry(StringBuffer description, int index) {
        entries.addElement(new LabeledInt(this, description.toString(), index));
    }
}
