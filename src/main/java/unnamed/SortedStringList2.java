package unnamed;

import java.util.Vector;

/**
 * Keeps strings in ascending order of the float value they start with: the whole string, or the
 * part before a '|' (a nearby course "12.5|Fjordside Golf" sorts by 12.5).
 */
public final class SortedStringList2
{

	private Vector sortedItems = new Vector();

	public SortedStringList2()
	{
	}

	public SortedStringList2(
	    String[] itemArray)
	{
		insertSorted(itemArray);
	}

	private void insertSorted(
	    String[] itemArray)
	{
		Object item;
		Object work;
		for (int i = 0; i < itemArray.length; i++) {
			item = itemArray[i];
			// Null entries are skipped. Text that does not parse as a float throws
			// NumberFormatException.
			if (item != null) {
				boolean found = false;
				for (int j = 0; j < sortedItems.size() && !found; j++) {
					work = sortedItems.elementAt(j);
					// A strictly greater test places an equal value after the ones already
					// present, so equal values keep their input order.
					found = valueOf( (String) work) > valueOf( (String) item);
					if (found) {
						sortedItems.insertElementAt(item, j);
					}
				}
				if (!found) {
					sortedItems.addElement(item);
				}
			}
		}
	}

	private static float valueOf(String item)
	{
		int bar = item.indexOf('|');
		return Float.parseFloat(bar == -1 ? item : item.substring(0, bar));
	}

	public final String[] toArray()
	{
		final String[] result = new String[sortedItems.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) sortedItems.elementAt(i);
		}
		return result;
	}
}
