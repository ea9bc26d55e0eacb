/*
 * Lets the user search for courses by name and pick results to download, and reports each choice
 * to the owning WindowControl as an action code. Search starts a DirectoryListTask on a new
 * thread. While the task runs, Search and Download are hidden and the choice list is labelled as
 * connecting; showResults then fills the list and restores Search. Download is offered only while
 * at least one result is selected, which itemStateChanged and showResults keep in step. The choice
 * list is created on the first accepted search.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

public final class CourseDownloadScreen implements CommandListener,
		ItemStateListener {

	Form form;
	private TextField nameField;
	ChoiceGroup courseChoices;

	private Command backCommand;
	private Command downloadCommand;
	Command searchCommand;
	WindowControl owner;
	/**
	 * The query must be longer than this, so "ab" is rejected and "abc" is searched.
	 */
	private int minNameLength = 2;

	public CourseDownloadScreen(WindowControl owner) {
                
            this.owner = owner;
		form = new Form(I18n.translate("t.download courses"));

		nameField = new TextField(I18n.translate("l.name"), null, 40,
				TextField.ANY);

		form.append(nameField);
		form.setItemStateListener(this);

		downloadCommand = new Command(I18n.translate("a.download"),
				Command.OK, 0);

		searchCommand = new Command(I18n.translate("a.search"), Command.SCREEN,
				1);
		backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);

		form.addCommand(searchCommand);
		form.addCommand(backCommand);

		form.setCommandListener(this);
                
                
	}

	public final void commandAction(Command c, Displayable d) {

		if (c == downloadCommand) {

			// Collects the labels of the selected entries in list order and sends them as a
			// MessageItem with action 216.
			Vector selections = new Vector();
			for (int i = 0; i < courseChoices.size(); i++) {
				if (courseChoices.isSelected(i)) {
					selections.addElement(courseChoices.getString(i));
				}
			}

			String[] selectionArr = new String[selections.size()];
			for (int i = 0; i < selectionArr.length; i++) {
				selectionArr[i] = (String) selections.elementAt(i);
			}

			MessageItem item = new MessageItem(selectionArr);

			owner.dispatchAction(216, item);

		} else if (c == backCommand) {
			owner.dispatchAction(220, null);
		} else if (c == searchCommand) {
			if (nameField.getString().length() > minNameLength) {

				String query = nameField.getString();

				if (courseChoices == null) {
					courseChoices = new ChoiceGroup(I18n.translate("l.found"),
							Choice.MULTIPLE);

					form.append(courseChoices);
				}

				// Old results are cleared before each new search.
				courseChoices.deleteAll();

				form.removeCommand(searchCommand);
				form.removeCommand(downloadCommand);
				courseChoices.setLabel(I18n
						.translate("i.connecting to server..."));

				// The lookup runs on its own thread, so this command handler returns at once.
				Runnable task = new DirectoryListTask(this, query);
				new Thread(task).start();

			} else {
				owner.showError(I18n.translate("t.missing input"), I18n
						.translate("l.name"));
			}
		}
	}

	public final void showResults(String[] resultArray) {
		courseChoices.setLabel(I18n.translate("l.found") + " ("
				+ resultArray.length + ")");

		// With no results the list stays empty, and only the count label and Search are updated.
		if (resultArray.length > 0) {

			SortedStringList res = new SortedStringList(resultArray);

			String[] names = res.toArray();

			for (int i = 0; i < names.length; i++) {
				courseChoices.append(names[i], null);
			}
                        
                        

			// A lone result is preselected. Programmatic selection does not notify the item state
			// listener, so Download is added here directly.
			if (names.length == 1) {
				courseChoices.setSelectedIndex(0, true);
				form.addCommand(downloadCommand);
			}
		}

		form.addCommand(searchCommand);
	}

	public final void itemStateChanged(final Item item) {
		if (item.equals(courseChoices)) {
			for (int i = 0; i < courseChoices.size(); i++) {
				if (courseChoices.isSelected(i)) {
					form.addCommand(downloadCommand);
					return; // as soon as we find a selected item, we can bail
							// out
				}
			}

			// At least 1 item needs to be selected for the download button to
			// be available.
			form.removeCommand(downloadCommand);
			form.addCommand(searchCommand);
		}
	}
}
