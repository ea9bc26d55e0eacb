/*
 * Shows a form with a phone number field of up to 20 characters and a numeric license field of up
 * to 10 characters. On the save command it checks both fields, cleans the phone number and hands
 * both values to the navigator as action 815 in an ArgMap. The back command goes to navigator menu
 * command 800 without reading the fields. validate fills the errors array that the failure branch
 * reads, so it must run before that branch.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

/**
 * The PhoneConfigForm allows you to configure the phone number and license code.
 */

public final class PhoneConfigForm implements CommandListener {

    private Command backCommand;
    private Form form;
    private TextField licenseField;
    private TextField phoneField;
    private Command saveCommand;
	private WindowControl navigator; 
	/**
	 * Two entries set by validate, a translated title and a translated message, passed to
	 * showError; both are null when validation passed.
	 */
	private String[] errors;

    public PhoneConfigForm(WindowControl navigator) {
    	this.navigator = navigator;
        phoneField = new TextField(I18n.translate("i.enter phone no"), null, 20, TextField.PHONENUMBER);
        licenseField = new TextField(I18n.translate("i.license code"), null, 10, TextField.NUMERIC);
		this.saveCommand = new Command(I18n.translate("a.next"), Command.OK, 0); // 0 is very first
		this.backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30); // 30 is very last
		this.form = new Form(I18n.translate("t.configuration"));
		this.form.append(phoneField);
		this.form.append(licenseField);
		this.form.addCommand(this.saveCommand);
		this.form.addCommand(this.backCommand);
		this.form.setCommandListener(this);
    }

    /**
     *
     * @param phone String
     */
    public void setPhoneNumber(String phone) {
    	phoneField.setString(phone);
    }

    /**
     *
     * @return Form
     */
    public Form getForm() {
        return this.form;
    }

    /**
     *
     *
     * @param command Command
     * @param displayable Displayable
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            Log.log("Back Command was pressed");
			this.navigator.handleMenuCommand(800);
        }
        if (command == saveCommand) {
            if (validate()) {
            	Log.log("Save Command was pressed");
            	String phone = this.phoneField.getString();
				// A leading + is removed and then a leading 00, so both "+4712345" and "004712345"
				// become "4712345", and "+004712345" loses both prefixes.
				if (phone != null && phone.startsWith("+")) {
					phone = phone.substring(1);
				}
				if (phone != null && phone.startsWith("00")) {
					phone = phone.substring(2);
				}
				ArgMap args = new ArgMap(); // action-target instance 
            	args.set("PhoneNo", phone);
            	String license = "";
            	if (this.licenseField != null) {
           			license = this.licenseField.getString();
            	}
            	args.set("LicenseCode", license);
				navigator.dispatchAction(815, args);
            }
            else {
 				navigator.showError(errors[0], errors[1]);
            }
        }
    }

    private boolean validate() {
		boolean validated = true;
		errors = new String[2];
		String phone = this.phoneField.getString();
		String license = this.licenseField.getString();
		// Lengths are checked before the prefixes are stripped, so a phone needs at least 7
		// characters and a license at least 5; "+123456" passes and is sent as "123456".
		if (phone == null 
			|| license == null 
			|| phone.length() <= 6
			|| license.length() <= 4
			) {
			errors[0] = I18n.translate("t.missing input");
			errors[1] = I18n.translate("i.invalid phoneno or license");
			validated = false;
		}
		return validated;
	}
}
