/*
 * Asks for a country code and a phone number to invite a friend. Back dispatches action 700 with
 * no data. Next validates the input, then either dispatches action 708 with an ArgMap holding
 * phoneNo or shows a missing input error through the owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

public final class InviteFriendScreen implements CommandListener {
	Form form;
	private TextField phoneField;
	/**
	 * Numeric only, and at most three characters.
	 */
	private TextField countryCodeField;
	private String[] errors = null;

	private Command nextCommand;
	private Command backCommand;

	private WindowControl owner;

	public InviteFriendScreen(WindowControl owner) {
		this.owner = owner;

		countryCodeField = new TextField(I18n.translate("l.country code"),
                        null, 3, TextField.NUMERIC);
                
		phoneField = new TextField(I18n.translate("l.phone"), null, 20,
                        TextField.PHONENUMBER);

                nextCommand = new Command(I18n.translate("a.next"), Command.SCREEN, 0);


		backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);

		form = new Form(I18n.translate("t.share wegolf"));

		form.append(I18n.translate("i.recruit a friend"));

		form.append(countryCodeField);

                form.append(phoneField);

                form.addCommand(nextCommand);

		form.addCommand(backCommand);
		form.setCommandListener(this);
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == backCommand) {
			this.owner.dispatchAction(700, null);
		}
		if (c == nextCommand) {

			// A fresh pair is made each time Next is pressed: the title, then the message, for
			// showError.
			this.errors = new String[2];
			boolean valid = true;

			String phone = this.phoneField.getString();
			String countryCode = this.countryCodeField.getString();

			// The country code is checked first; the number must then have at least five
			// characters, so "1234" fails and "12345" passes.
			if (countryCode == null || countryCode.length() <= 0) {
				valid = false;
				this.errors[0] = I18n.translate("t.missing input");
				this.errors[1] = I18n.translate("i.please enter a valid phone no");
			} else if (phone == null || phone.length() <= 4) {
				valid = false;
				this.errors[0] = I18n.translate("t.missing input");
				this.errors[1] = I18n.translate("i.please enter a valid phone no");
			}

			if (valid) {
				ArgMap args = new ArgMap();//A map of arguments to be sent to the next screen.

				// A leading zero of the local number is dropped after the country code.
                                String newPhone = phoneField.getString().startsWith("0") ? phoneField.getString().substring(1) : phoneField.getString();

				// For example, country code "47" and number "0912345" give "47912345".
				args.set("phoneNo", countryCodeField.getString() + newPhone);

				this.owner.dispatchAction(708,
						args);
			} else {
				
				owner.showError(errors[0], errors[1]);
			}
		}
	}
}
