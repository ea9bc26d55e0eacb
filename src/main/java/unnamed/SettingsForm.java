/*
 * Shows a configuration form with two popup choices, visual effects and unit of measure, built
 * once in the constructor from translated labels. Back asks the parent WindowControl to handle
 * menu command 700. Save converts each selection to a Boolean and dispatches both in an ArgMap
 * under action 726.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import no.syneria.wegolf.client.I18n;

public final class SettingsForm implements CommandListener {


    private WindowControl navigator;
    private String[] pendingValues; // tmp
    Form form;
    ChoiceGroup effectsChoice;
    ChoiceGroup unitChoice;
    private Command saveCommand;
    private Command backCommand;

    /**
     * Untranslated keys in display order; index 0 of each array is the option that saves as true.
     */
    private String[] yesNoOptions = {"l.yes", "l.no"};
    private String[] unitOptions = {"l.meters", "l.yards"};


    public SettingsForm(WindowControl parent) {
        navigator = parent;

        // Translate options
        String[] transEffects = { I18n.translate(yesNoOptions[0]), I18n.translate(yesNoOptions[1])};
        // Both choice groups list the translated options in the same order as the key arrays,
        // which the save step relies on.
        effectsChoice = new ChoiceGroup(I18n.translate("l.visual effects"), ChoiceGroup.POPUP, transEffects, null);

        String[] transUnits = { I18n.translate(unitOptions[0]), I18n.translate(unitOptions[1])};
        unitChoice = new ChoiceGroup(I18n.translate("l.unit of measure"), ChoiceGroup.POPUP, transUnits, null);

        saveCommand = new Command(I18n.translate("a.save"), Command.OK, 0);
        backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
        form = new Form(I18n.translate("t.configuration"));

        form.append(effectsChoice);
        form.append(unitChoice);

        form.addCommand(saveCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            Log.log("SettingsEdit.commandAction: Back");
            navigator.handleMenuCommand(700);
        }
        if (command == saveCommand) {
            pendingValues = new String[2];
            Log.log("SettingsEdit.commandAction: Save");
            ArgMap arg_map = new ArgMap();

            // The selected index maps back to its key: index 0 ("l.yes") stores true, index 1
            // stores false.
            arg_map.set("VisualEffects", new Boolean(yesNoOptions[effectsChoice.getSelectedIndex()].equals(yesNoOptions[0])));

            // Index 0 ("l.meters") stores Meters true; index 1 (yards) stores false.
            arg_map.set("Meters", new Boolean(unitOptions[unitChoice.getSelectedIndex()].equals(unitOptions[0])));

            navigator.dispatchAction(726, arg_map);
        }
    }
}
