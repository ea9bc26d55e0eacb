/*
 * Collects menu items and commands in two vectors that keep insertion order. Each add method wraps
 * its arguments in a MenuItem or CommandEntry and passes this model along. The getters return the
 * entries in the order they were added.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class MenuModel {
    private Vector items    = new Vector();
	private Vector commands = new Vector();

    public final void addCommand(Command cmd, int actionId) {
        commands.addElement(new CommandEntry(this, cmd, actionId));
    }

    /**
     * The hidden flag is stored on the entry; nothing in this model reads it.
     */
    public final void addCommandFlagged(Command cmd, int actionId, boolean hidden) {
        commands.addElement(new CommandEntry(this, cmd, actionId, hidden));
    }
    
    // Add menu command, but link the target object to the Command as well (don't just store the Action ID)
    public final void addCommandTarget(Command cmd, int actionId, Message target) {
    	commands.addElement(new CommandEntry(this, cmd, actionId, target));
    }

    public final void addItem(Image icon, String label, Integer action, Message target) {
        items.addElement(new MenuItem(this, label, icon, action, target));
    }

    public final void addItemFlagged(Image icon, String label, Integer action, Message target, Boolean flag) {
        items.addElement(new MenuItem(this, label, icon, action, target, flag));
    }

	/**
	 * Builds a new array on each call, so callers may reorder it without changing the model,
	 * though the MenuItem objects themselves are shared.
	 */
	public final MenuItem[] getItems() {
		MenuItem[] arr = new MenuItem[items.size()];
		for(int i = 0, n = arr.length; i < n; i++) {
			arr[i] = (MenuItem)items.elementAt(i);
		}

		return arr;
	}

	/**
	 * The index must be in range; Vector.elementAt throws ArrayIndexOutOfBoundsException
	 * otherwise.
	 */
	public final MenuItem getItem(int n) {
		return (MenuItem)items.elementAt(n);
	}

	/**
	 * Like getItems, this returns a fresh array whose entries are the stored CommandEntry objects.
	 */
	public final CommandEntry[] getCommands() {
		CommandEntry[] arr = new CommandEntry[commands.size()];
		for(int i = 0, n = arr.length; i < n; i++) {
			arr[i] = (CommandEntry)commands.elementAt(i);
		}

		return arr;
	}
}
