/*
 * Pairs a text label with an integer value; the list argument is ignored.
 */
package unnamed;

public final class LabeledInt {
    public String label;
    public int value;
    
    public LabeledInt(final EntryList list, final String label, final int value) {
        this.label = label;
        this.value = value;
    }
}
