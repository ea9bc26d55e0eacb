/*
 * Pairs an LCDUI Command with the action id it triggers, an optional Message target and a hidden
 * flag. Only the target constructor sets target, and hidden stays false unless the flagged
 * constructor passes it.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandEntry {
    public Command command;
    public int actionId;
    
	public Message target;
    public boolean hidden = false;
    
    public CommandEntry(MenuModel model, Command command, int actionId) {
        this.command = command;
        this.actionId = actionId;
        this.target = null;
    }

    public CommandEntry(MenuModel model, Command command, int actionId, boolean hidden) {
        this.command = command;
        this.actionId = actionId;
        this.target = null;
        this.hidden = hidden;
    }

    public CommandEntry(MenuModel model, Command command, int actionId, Message target) {
        this.command = command;
        this.actionId = actionId;
        this.target = target;
    }
}
