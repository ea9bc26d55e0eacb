/*
 * Edits the title and note of one Picture in a form, then saves the record through navigator.app
 * and moves to a screen chosen at construction. setPicture must be called before any command
 * fires, because both branches read the picture. The save command first copies the field text into
 * the picture. When saveOnBack is set, the back command saves the picture as it was, leaving the
 * field edits out.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

/**
 * The PictureEditForm allows you to edit the title and description of a picture.
 */

public final class PictureEditForm implements CommandListener {

	private Picture picture;
	Form form;
    private Command backCommand;
    private TextField titleField;
    private TextField descriptionField;
    private Command saveCommand;
	private WindowControl navigator;
	private int returnScreen;
	/**
	 * Kept across commands: once a map is given or created by a command, the same map is reused,
	 * and its Picture entry is overwritten on each later press.
	 */
	private ArgMap saveTarget;
	private int cancelScreen;
	private ArgMap cancelTarget;

    private boolean saveOnBack = false;

    /**
     * returnTarget and cancelTarget may be null; an ArgMap is then created when the command
     * fires.
     */
    public PictureEditForm(WindowControl navigator, boolean saveOnBack, int returnScreen, ArgMap returnTarget, int cancelScreen, ArgMap cancelTarget) {
    	this.navigator = navigator;
		this.saveOnBack = saveOnBack;
		this.returnScreen = returnScreen;
		this.saveTarget = returnTarget;
		this.cancelScreen = cancelScreen;
		this.cancelTarget = cancelTarget;

        titleField = new TextField(I18n.translate("l.title"), null, 100, TextField.ANY);
		descriptionField = new TextField(I18n.translate("l.description"), null, 512, TextField.ANY);
		this.saveCommand = new Command(I18n.translate("a.save"), Command.SCREEN, 0); // 0 is very first
		this.backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30); // 30 is very last
		this.form = new Form(I18n.translate("t.picture"));
		this.form.append(this.titleField);
		this.form.append(this.descriptionField);
		this.form.addCommand(this.saveCommand);
		this.form.addCommand(this.backCommand);
		this.form.setCommandListener(this);
    }

    public void setPicture(Picture picture) {
    	// The form title is the picture's getTitle value, while the title field shows
    	// picture.title, and a null value is shown as an empty field.
    	form.setTitle(picture.getTitle());
    	this.picture = picture;
        this.titleField.setString(picture.title != null ? picture.title : ""); // MicroEmulator's setString refuses null
        this.descriptionField.setString(picture.note != null ? picture.note : "");
    }

	/**
	 * Actions for the buttons
	 *
	 * @param command Command
	 * @param displayable Displayable
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			Log.log("PictureEdit.commandAction: Back Command was pressed");	
			if (saveOnBack) {
				if (cancelTarget != null) {
					cancelTarget.set("Picture", picture);
				}
				else {
					cancelTarget = new ArgMap("Picture", picture);
				}
				navigator.app.saveRecord(picture);				
			}			
			// When saveOnBack is false and no cancel target was given, cancelTarget is still null
			// here and is passed on as null.
			navigator.dispatchAction(cancelScreen, cancelTarget);
		}

		if (command == saveCommand) {
			Log.log("PictureEdit.commandAction: Save Command was pressed");
			// Fields are copied into the picture before saving, so the stored record holds the
			// edited text; an empty field gives an empty string rather than null.
			picture.title = titleField.getString();
			picture.note = descriptionField.getString();
			if (saveTarget != null) {
				saveTarget.set("Picture", picture);
			}
			else {
				saveTarget = new ArgMap("Picture", picture);
			}
			navigator.app.saveRecord(picture);				
			
			navigator.dispatchAction(returnScreen, saveTarget);
		}
	}
}
