/*
 * Asks for an e-mail address on a form and passes the result to the WindowControl. Send checks the
 * trimmed text and either dispatches action 804 with the address under "email" or shows an error
 * through the owner. Back dispatches action 800 with no arguments.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

public final class EmailScreen implements CommandListener {
    
    private Form form;
    private TextField emailField;
    private String[] errorMessages;
    private Command backCommand;
    private Command sendCommand;
    private WindowControl owner;
    private final char[] forbiddenChars;
    
    public EmailScreen(final WindowControl owner) {
        super();
        this.errorMessages = null;
        // Any of these characters anywhere in the address makes it invalid, space included, so "a
        // b@c" fails.
        this.forbiddenChars = new char[] { ' ', ':', ';', '\"', '\'', '&', '/', '(', ')', '*', '#' };
        this.owner = owner;
        // An e-mail address field with at most 100 characters.
        this.emailField = new TextField(I18n.translate("l.email"), null, 100, TextField.EMAILADDR);
        // In MIDP a lower priority value ranks as more important, so Send (0) outranks Back (30)
        // when the device places commands.
        this.sendCommand = new Command(I18n.translate("a.send"), Command.SCREEN, 0);
        this.backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
        (this.form = new Form(I18n.translate("l.email"))).append(I18n.translate("i.enter email for license"));
        this.form.append(this.emailField);
        this.form.addCommand(this.sendCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }
    
    public final Form getForm() {
        return this.form;
    }
    
    public final void setEmail(final String email) {
        this.emailField.setString(email);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            this.owner.dispatchAction(800, null);
        }
        if (command == this.sendCommand) {
            boolean rv = true;
            // A fresh pair is made on each Send; it is filled only when a check fails.
            this.errorMessages = new String[2];
            // Trimming first means leading or trailing spaces do not trip the space rule.
            final String email = this.emailField.getString().trim();
            if (email != null && email.length() > 0) {
                boolean invalid = false;
                for (int i = 0; i < forbiddenChars.length; ++i) {
                    if (email.indexOf(forbiddenChars[i]) != -1) {
                        invalid = true;
                        break;
                    }
                }
                // The first '@' must exist, must not come first and must not come last.
                // Example: "a@b" passes, while "@b", "a@" and "ab" fail.
                if (invalid || (email.indexOf('@') <= 0 || email.indexOf('@') == email.length() - 1)) {
                    this.errorMessages[0] = I18n.translate("t.check email");
                    this.errorMessages[1] = I18n.translate("t.email does not seem to be valid");
                    rv = false;
                }
            }
            else {
                // Empty text, including text that is only spaces, gets the same message as a
                // malformed address.
                this.errorMessages[0] = I18n.translate("t.check email");
                this.errorMessages[1] = I18n.translate("t.email does not seem to be valid");
                rv = false;
            }
            if (rv) {
                // The field is read and trimmed again, so the sent value is the text that was
                // checked.
                final ArgMap args = new ArgMap("email", this.emailField.getString().trim());
                this.owner.dispatchAction(804, args);
            }
            else {
                this.owner.showError(this.errorMessages[0], this.errorMessages[1]);
            }
        }
    }
}
