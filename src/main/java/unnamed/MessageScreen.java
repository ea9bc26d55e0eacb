/*
 * Shows a titled text on a form with Next and Back commands, and forwards each command to the
 * WindowControl. Each command carries an action code given at construction. One constructor uses
 * translated default labels, and the other takes the labels from the caller.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import no.syneria.wegolf.client.I18n;

public final class MessageScreen implements CommandListener {
    
    private Form form;
    private StringItem bodyItem;
    private int nextTarget;
    private int backTarget;
    private Command backCommand;
    private Command nextCommand;
    private WindowControl owner;
    
    /**
     * nextTarget and backTarget are passed to owner.dispatchAction unchanged, always with null
     * arguments.
     */
    public MessageScreen(final WindowControl owner, final String title, final String text, final int nextTarget, final int backTarget) {
        super();
        this.owner = owner;
        this.nextTarget = nextTarget;
        this.backTarget = backTarget;
        this.bodyItem = new StringItem(null, text);
        this.nextCommand = new Command(I18n.translate("a.next"), Command.SCREEN, 0);
        this.backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
        (this.form = new Form(title)).append(this.bodyItem);
        this.form.addCommand(this.nextCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }
    
    /**
     * Same form as the other constructor, but with caller-supplied command labels.
     */
    public MessageScreen(final WindowControl owner, final String title, final String text, final int nextTarget, final String nextCmdString, final int backTarget, final String backCmdString) {
        super();
        this.owner = owner;
        this.nextTarget = nextTarget;
        this.backTarget = backTarget;
        this.bodyItem = new StringItem(null, text);
        this.nextCommand = new Command(nextCmdString, Command.SCREEN, 0);
        this.backCommand = new Command(backCmdString, Command.BACK, 30);
        (this.form = new Form(title)).append(this.bodyItem);
        this.form.addCommand(this.nextCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }
    
    public final Form getForm() {
        return this.form;
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        // The two checks are independent; a command object matches at most one of them.
        if (command == this.backCommand) {
            this.owner.dispatchAction(this.backTarget, null);
        }
        if (command == this.nextCommand) {
            this.owner.dispatchAction(this.nextTarget, null);
        }
    }
}
