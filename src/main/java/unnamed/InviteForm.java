package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

/**
 * The InviteForm page.<BR>
 * Lets the user enter one or more phone numbers or email addresses.
 */
public final class InviteForm implements CommandListener
{
	/** The form displayed by this object. */
	private Form form ;

	/** Stores the address entered by the user */
	private TextField addressField;

	/** Displays the addresses the user already entered */
	private StringItem recipientsItem ;

	/** This variable keeps the basic text of the error message. */
	private String[] errorMessage = null ;

	/** User can choose to return to the screen that brought him here. */
	private Command backCommand ;

	/** User activate this command to send the entered addresses. */
	private Command sendCommand ;

	/** User activate this command to add address to list */
	private Command addCommand ;


	/** The window control object for this page. */
	private WindowControl navigator ;

	/** Whether we are creating an email form, or a phone number form */
	private boolean isEmail ;

	/** When user clicks "send", the update is sent here */
	private int targetIndex ;
	private ArgMap target;

	/** When user clicks "back", we return here */
	private int returnIndex ;
	private ArgMap returnTarget ;

    /** Characters that make an email address invalid */
	private char[] forbiddenChars = {' ',':',';','"','\'','&','/','(',')','*','#' };


	/**
	 * @param navigator The window control object.
	 * @param isEmail Whether email addresses or phone numbers are entered.
	 */
	public InviteForm (final WindowControl navigator, final boolean isEmail)
	{
		this.navigator = navigator ;
		this.isEmail = isEmail;

		//Create the text fields
		addressField=new TextField(I18n.translate("l.to")+":",null,100, isEmail ? TextField.EMAILADDR : TextField.PHONENUMBER);

		//Create the command buttons
		this.sendCommand = new Command (
				I18n.translate ("a.send"), Command.SCREEN, 0) ;
		this.backCommand = new Command (
				I18n.translate ("a.back"), Command.BACK, 30) ;
		this.addCommand = new Command (
				I18n.translate ("a.add"), Command.SCREEN, 1) ;
		this.recipientsItem = new StringItem("", "", Item.PLAIN);

		//Compose the form
		String title = isEmail ? I18n.translate("l.email") : I18n.translate("l.phone");
		this.form = new Form (title);
		this.form.append(this.addressField);
		this.form.append(this.recipientsItem) ;
		this.form.addCommand (this.sendCommand) ;
		this.form.addCommand (this.backCommand) ;
		this.form.addCommand (this.addCommand);
		this.form.setCommandListener (this) ;
	}

	/**
	 * Set the targets for the navigation commands.
	 */
	public final void setTargets (final int targetIndex,
			final ArgMap target,
			final int returnIndex,
			final ArgMap returnTarget)
	{
		this.targetIndex = targetIndex ;
		this.target = target ;
		this.returnIndex = returnIndex ;
		this.returnTarget = returnTarget ;
	}

	/**
	 * Get a handle to the MIDP 1.0 Form object.
	 * This form contains the address field and the list of added addresses.
	 */
	public final Form getForm ()
	{
		return this.form ;
	}

	/**
	 * Handle commands from the softkeys or select button.
	 * Handles the Back command, the Send command and the Add command.
	 */
	public final void commandAction (final Command cmd, final Displayable d)
	{
		if (cmd == this.backCommand)
		{
			this.navigator.dispatchAction (this.returnIndex, this.returnTarget) ;
		}

		if (cmd == this.sendCommand)
		{
			// A typed address must pass validation; with the field empty, an address already in
			// the list is enough to send.
			if(addressField.getString().length() > 0 ? validate() : recipientsItem.getText().length() > 0)
			{
				String result = recipientsItem.getText();
				if(addressField.getString().length() > 0)
				{
					String addr = addressField.getString().trim();
					result += (result.length() != 0 ? ","+ " " : "") + addr;
				}
				// The key depends on the mode, so the target page reads either "Mail" or
				// "PhoneNo".
				target.set(isEmail ? "Mail" : "PhoneNo", result) ;
				this.navigator.dispatchAction (this.targetIndex, this.target) ;
			}
			else
			{
				// Called again because the condition above may skip validate() when the field is
				// empty. showError reads errorMessage, which only validate() fills.
				validate() ;
				showError() ;
			}
		}

		if(cmd == addCommand)
		{
			if(validate())
			{
				String result = recipientsItem.getText();
				String address = addressField.getString().trim();
				recipientsItem.setText(result + (result.length() != 0 ? "," + " " : "") + address);
				// Clears the field so the next address can be typed.
				addressField.setString("");
			}
			else
				showError() ;
		}

	}



	/**
	 * Validate the form.
	 * Checks if required data has been entered.
	 */
	private boolean validate ()
	{
		if(isEmail)
		{
			boolean addressOk = true ;
			// A fresh array is made on every call, so showError always shows the result of the
			// latest check. On success both entries stay null.
			this.errorMessage = new String[2] ;

			String address = addressField.getString().trim();
			if(address == null || address.length() <= 0)
			{
				errorMessage[0] = I18n.translate("t.check email") ;
				errorMessage[1] = I18n.translate("t.email does not seem to be valid") ;
				addressOk = false ;
			}
			else
			{
				boolean containsWeird = false;
				for(int i = 0; i<forbiddenChars.length; i++)
				{
					if(address.indexOf(forbiddenChars[i]) != -1)
					{
						containsWeird = true;
						break;
					}
				}
				// indexOf <= 0 rejects both a missing '@' and a leading one, and the second test
				// rejects a trailing one. For example "a@b" passes, while "@b" and "a@" fail. Only
				// the first '@' is checked.
				if(containsWeird || address.indexOf('@') <= 0 || address.indexOf('@') == address.length()-1)
				{
					errorMessage[0] = I18n.translate("t.check email") ;
					errorMessage[1] = I18n.translate("t.email does not seem to be valid") ;
					addressOk = false;
				}
			}

			return addressOk;
		}
		else
		{
			this.errorMessage = new String[2] ;
			String phoneNo = this.addressField.getString() ;
			// The number is not trimmed and needs at least 5 characters: "12345" passes, "1234"
			// fails.
			if(phoneNo == null || phoneNo.length() <= 4)
			{
				this.errorMessage[0] = I18n.translate("t.missing input") ;
				this.errorMessage[1] = I18n.translate("i.please enter a valid phone no") ;
				return false ;
			}
		}
		return true ;
	}



	/** Show error */
	private void showError()
	{
		this.navigator.showError(
				this.errorMessage[0], this.errorMessage[1]) ;
	}

}
