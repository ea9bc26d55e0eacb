/*
 * Builds a message form with an OK command, and optionally a Cancel command, and turns the chosen
 * command into an action code sent to the owning WindowControl. A caller first runs showWithCancel
 * or showOkOnly, which store the action codes and data and build a fresh form, then fetches that
 * form with getForm to display it. OK dispatches its code with the stored data, and Cancel
 * dispatches its code with null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import no.syneria.wegolf.client.I18n;

public final class ConfirmDialog implements CommandListener {

    private Command okCommand;
    private Command cancelCommand;
    private int okAction;
    /**
     * Null until a show method runs, so getForm returns null before then; each show call replaces
     * it.
     */
    Form form;
    private String message;
    private int cancelAction;

    private WindowControl owner;

    private Message okData;

    public ConfirmDialog(WindowControl wc) {
        this.owner = wc;
    }

    public final void showWithCancel(final String headerText, final String message,
            String messageDetails,
            final Message okData,
            final int okAction,
            final int cancelAction) {

        this.okAction = okAction;
        this.cancelAction = cancelAction;
        this.okData = okData;

        // Null details add nothing; otherwise they follow a blank line, so "Saved" and "Id 4"
        // become "Saved\n\nId 4".
        messageDetails = messageDetails != null ? "\n\n" + messageDetails : "";

        this.message = message + messageDetails;

        this.okCommand = new Command(I18n.translate("a.ok"), Command.OK, 0);
        this.cancelCommand = new Command(I18n.translate("a.cancel"),
                Command.CANCEL, 0);

        form = new Form(headerText);
        form.append(this.message);

        form.addCommand(this.okCommand);
        form.addCommand(this.cancelCommand);

        form.setCommandListener(this);
    }

    public final void showOkOnly(final String headerText, final String message,
               String messageDetails,
               final Message okData,
               final int okAction) {

        this.okAction = okAction;
        this.okData = okData;

        messageDetails = messageDetails != null ? "\n\n" + messageDetails : "";

        this.message = message + messageDetails;

        this.okCommand = new Command(I18n.translate("a.ok"), Command.OK, 0);

        form = new Form(headerText);
        form.append(this.message);

        form.addCommand(this.okCommand);
        form.setCommandListener(this);
    }

    public final Form getForm() {
        return form;
    }

    public final void commandAction(final Command cmd, final Displayable d) {

        // The command is matched by identity against the commands made by the latest show call.
        if (cmd == okCommand) {
            owner.dispatchAction(okAction, okData);
        }
        if (cmd == cancelCommand) {
            owner.dispatchAction(cancelAction, null);
        }
    }
}
