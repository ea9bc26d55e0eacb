/*
 * Edits a player's name, gender, handicap, phone and e-mail on one form. setPlayer fills the
 * fields and remembers a "first last" id for the player being edited. Save runs its checks in a
 * fixed order and shows the first failing message through the owner. When all checks pass, it
 * builds a PlayerRecord and dispatches action 305 with the record and the old id. Back dispatches
 * action 301.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

public final class PlayerScreen implements CommandListener {
    
    Form form;
    private TextField firstNameField;
    private TextField lastNameField;
    private TextField emailField;
    private ChoiceGroup genderChoice;
    private TextField handicapField;
    private TextField phoneField;
    /**
     * Set only by setPlayer when a name is given, and sent as "Player.oldId"; it stays null for a
     * player never loaded.
     */
    private String oldId;
    private String[] errorMessages;
    private Command backCommand;
    private Command saveCommand;
    private String[] genderOptions;
    private WindowControl owner;
    
    public PlayerScreen(final WindowControl owner) {
        super();
        this.errorMessages = null;
        this.genderOptions = new String[] { I18n.translate("l.male"), I18n.translate("l.female") };
        this.owner = owner;
        this.firstNameField = new TextField(I18n.translate("l.first name"), (String)null, 100, 0);
        this.lastNameField = new TextField(I18n.translate("l.last name"), (String)null, 100, 0);
        // Choice type 4 is Choice.POPUP, so exactly one option is selected.
        this.genderChoice = new ChoiceGroup(I18n.translate("l.gender"), 4, this.genderOptions, (Image[])null);
        // Constraint 3 is TextField.PHONENUMBER when the device supports star input, otherwise 0
        // (ANY); the field holds at most 10 characters.
        this.handicapField = new TextField(String.valueOf(I18n.translate("l.hcp (ex")) + " 20" + VersionStrings.separator + "4)", (String)null, 10, WindowControl.starInputSupported ? 3 : 0);
        // Constraints 1 and 3 are TextField.EMAILADDR and PHONENUMBER; command types 1 and 2 are
        // Command.SCREEN and Command.BACK.
        this.emailField = new TextField(I18n.translate("l.email"), (String)null, 100, 1);
        this.phoneField = new TextField(I18n.translate("l.phone"), (String)null, 100, 3);
        this.saveCommand = new Command(I18n.translate("a.save"), 1, 0);
        this.backCommand = new Command(I18n.translate("a.back"), 2, 30);
        (this.form = new Form(I18n.translate("t.player"))).append(this.firstNameField);
        this.form.append(this.lastNameField);
        this.form.append(this.genderChoice);
        this.form.append(this.handicapField);
        this.form.append(this.phoneField);
        this.form.append(this.emailField);
        this.form.addCommand(this.saveCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }
    
    public final void setPlayer(final String firstName, final String lastName, final char gender, final String handicap, final String email, final String phone) {
        if (firstName != null || lastName != null) {
            // String concatenation turns a null half into "null", so first name "A" with a null
            // last name gives "A null". When both are null, the previous id is kept.
            this.oldId = String.valueOf(firstName) + " " + lastName;
        }
        this.firstNameField.setString(firstName);
        this.lastNameField.setString(lastName);
        // Any gender other than 'm' selects the second option.
        if (gender == 'm') {
            this.genderChoice.setSelectedIndex(0, true);
        }
        else {
            this.genderChoice.setSelectedIndex(1, true);
        }
        // The handicap is shown through normalizeDotted and saved through normalizeStarred.
        this.handicapField.setString(VersionStrings.normalizeDotted(handicap));
        this.emailField.setString(email);
        this.phoneField.setString(phone);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            this.owner.dispatchAction(301, null);
        }
        if (command == this.saveCommand) {
            boolean rv = true;
            this.errorMessages = new String[2];
            final String firstName = this.firstNameField.getString();
            final String lastName = this.lastNameField.getString();
            // The order is names, then handicap present, then handicap form and value under 100,
            // then e-mail, then phone. Only the first failing check sets a message.
            if (firstName != null && lastName != null && firstName.length() > 0 && lastName.length() > 0) {
                final String handicap = this.handicapField.getString();
                if (handicap != null && handicap.length() > 0) {
                    if (VersionStrings.isVersionNumber(handicap) && VersionStrings.parseLeadingInt(handicap) < 100) {
                        final String email = this.emailField.getString();
                        // E-mail is optional, but if given, its first '@' must be neither the
                        // first nor the last character; unlike EmailScreen, no characters are
                        // forbidden.
                        if (email == null || email.length() <= 0 || (email.indexOf('@') > 0 && email.indexOf('@') != email.length() - 1)) {
                            final String phone = this.phoneField.getString();
                            // Phone is optional, but 1 to 4 characters are rejected, so "1234"
                            // fails and "12345" passes.
                            if (phone != null && phone.length() > 0 && phone.length() < 5) {
                                this.errorMessages[0] = I18n.translate("t.check phone number");
                                this.errorMessages[1] = I18n.translate("i.phone number is not valid");
                                rv = false;
                            }
                        }
                        else {
                            this.errorMessages[0] = I18n.translate("t.check email");
                            this.errorMessages[1] = I18n.translate("t.email does not seem to be valid");
                            rv = false;
                        }
                    }
                    else {
                        this.errorMessages[0] = I18n.translate("t.check handicap");
                        this.errorMessages[1] = String.valueOf(I18n.translate("t.handicap must be a number less than 100. Valid examples are: 25 and 7")) + VersionStrings.separator + "9";
                        rv = false;
                    }
                }
                else {
                    this.errorMessages[0] = I18n.translate("t.missing input");
                    this.errorMessages[1] = I18n.translate("i.handicap must be filled in");
                    rv = false;
                }
            }
            else {
                this.errorMessages[0] = I18n.translate("t.missing input");
                this.errorMessages[1] = I18n.translate("i.first and last name must be filled in");
                rv = false;
            }
            if (rv) {
                // The first option maps back to 'm' and the second to 'f', matching setPlayer.
                final char gender2 = (this.genderChoice.getSelectedIndex() == 0) ? 'm' : 'f';
                final PlayerRecord player = new PlayerRecord(this.firstNameField.getString(), this.lastNameField.getString(), gender2, VersionStrings.normalizeStarred(this.handicapField.getString()), this.emailField.getString(), this.phoneField.getString());
                final ArgMap args = new ArgMap();
                args.set("Player", player);
                args.set("Player.oldId", this.oldId);
                this.owner.dispatchAction(305, args);
            }
            else {
                this.owner.showError(this.errorMessages[0], this.errorMessages[1]);
            }
        }
    }
}
