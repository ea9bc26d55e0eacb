package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * <code>SelectionWatcher</code> is a <code>Runnable</code> that polls
 * the list until the owner is finished. Every time the selected index or list of
 * checked items in the list changes, it updates all relevant commands.
 */
public final class SelectionWatcher implements Runnable {
	/**
	 * A reference to the owner object (SelectList)
	 */
	private final SelectList owner;
	private int lastSelectedIndex;
	private final boolean[] lastSelection;
	
	/**
	 * Applies the commands for the initial index on the caller's thread, before the list is shown,
	 * so they do not change while the display shows it. No selection (-1) applies nothing. The checked
	 * flags are taken here too, so a change made before the thread runs is not lost.
	 */
	protected SelectionWatcher(SelectList owner) {
		this.owner = owner;
		lastSelectedIndex = owner.list.getSelectedIndex();
		if (lastSelectedIndex != -1)
			onSelectionChanged(lastSelectedIndex);
		lastSelection = new boolean[owner.list.size()];
		// This is the baseline for change detection. updateCommands runs only after a flag differs
		// from it, not for the initial flags.
		owner.list.getSelectedFlags(lastSelection);
	}

    /**
     * Compares against owner.currentIndex. Before it, screen commands are removed; at or after it,
     * all commands except SELECT_COMMAND are added.
     */
    private void onSelectionChanged(int selectedIndex) {
    	// while the selected index is before the current index, screen commands
    	// are removed; otherwise all commands are added
        if (selectedIndex < owner.currentIndex) {
            if (owner.commands != null) {
                for (int i = 0; i < owner.commands.length; i++) {
                    // Only SCREEN commands are removed, and other command types stay on the list.
                    if ((owner.commands[i].command != List.SELECT_COMMAND) &&
                            (owner.commands[i].command.getCommandType() == Command.SCREEN)) {
                        owner.list.removeCommand(owner.commands[i].command);
                    }
                }
            }
        } else {
            if (owner.commands != null) {
                for (int i = 0; i < owner.commands.length; i++) {
                    if (owner.commands[i].command != List.SELECT_COMMAND) {
                        owner.list.addCommand(owner.commands[i].command);
                    }
                }
            }
        }
    }
    
    /**
     * Only commands marked hidden are toggled; the rest are left untouched.
     */
    private void updateCommands(boolean[] newSelection) {
    	// modify commands based on if there are items in the list
    	// that are selected or not
    	int selectedCount = 0;
    	for (int o = 0; o < newSelection.length; o++) {
    		if (newSelection[o]) {
    			selectedCount++;
    		}
    	}
    	// if there are selected items, enable list commands
    	// else, disable
    	if (owner.commands != null && selectedCount > 0) {
            // enable commands for using once items have been selected
            for (int o = 0; o < owner.commands.length; o++) {
                if (owner.commands[o].hidden) {
                    owner.list.addCommand(owner.commands[o].command);
                }
            }   
    	} else if (owner.commands != null) {
            for (int o = 0; o < owner.commands.length; o++) {
                if (owner.commands[o].hidden) {
                    owner.list.removeCommand(owner.commands[o].command);
                }
            }   
    	} 
    }
    
    public final void run() {
        int selectedIndex;
        while (!owner.finished) {
            selectedIndex = owner.list.getSelectedIndex();
            if (lastSelectedIndex != selectedIndex) {   
                Log.log("ListItemStateListener.run selectedIndex CHANGED to: " +
                        selectedIndex);
                onSelectionChanged(selectedIndex);
                lastSelectedIndex = selectedIndex;
            }
    
            // every time a selection CHANGES, updateCommands is called completely
            boolean[] curSelection = 
                new boolean[owner.list.size()];
            owner.list.getSelectedFlags(curSelection);
            for (int i = 0; i < lastSelection.length; i++) {
                if (lastSelection[i] != curSelection[i]) {   
                    updateCommands(curSelection);
                    // Refreshes the baseline so the next change is measured from here. One update
                    // covers all flags, hence the break.
                    owner.list.getSelectedFlags(lastSelection);
                    break;
                }
            }
            // An interrupt is ignored. Only owner.finished ends the loop.
            try {Thread.sleep(150);} catch (InterruptedException ex) {}
        }

    }
}
