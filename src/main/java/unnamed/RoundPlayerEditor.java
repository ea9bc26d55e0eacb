/*
 * Builds a form with each player's name, a tee choice and a received-strokes field. setValues
 * loads the widgets from a Round, and readValues writes them back before dispatching. Changing a
 * tee replaces that player's strokes with the round's computed value for the new tee. Back and
 * Next both store the form into the round and dispatch action 136 with it; Next also sets the hole
 * in play to 0.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

/**
 * Index i of teeChoices and strokeFields corresponds to round.players[i].
 */
public final class RoundPlayerEditor implements CommandListener, ItemStateListener {
    Form form;
    ChoiceGroup[] teeChoices;
    TextField[] strokeFields;

    private Command backCommand;
    private Command nextCommand;

    Round round;

    private boolean modified = false;

    private WindowControl midlet;

    public RoundPlayerEditor(WindowControl midlet, Round round) {
        this.midlet = midlet;
        this.round = round;

        form = new Form(I18n.translate("t.player strokes"));

        // A choice's selected index is an index into Course.teeColors, and it is stored in
        // round.tees.
        String[] names = new String[Course.teeColors.length];

        // Each colour is shown as the translation of its lower-cased name prefixed with "l.".
        for (int i = 0; i < names.length; i++)
            names[i] = I18n.translate("l." + Course.teeColors[i].toLowerCase());

        teeChoices = new ChoiceGroup[round.players.length];
        strokeFields = new TextField[round.players.length];

        for (int i = 0; i < round.players.length; i++) {
            form.append(new StringItem(round.players[i].getFirstName() + " " + round.players[i].getLastName(), null));
            teeChoices[i] = new ChoiceGroup("-> " + I18n.translate("l.tee"), Choice.POPUP, names, null);
            form.append(teeChoices[i]);
            // Accepts at most two characters of numeric input.
            strokeFields[i] = new TextField("-> " + I18n.translate("l.received strokes"), null, 2, TextField.NUMERIC);
            form.append(strokeFields[i]);
        }

        nextCommand = new Command(I18n.translate("a.next"), Command.SCREEN, 0);
        backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);

        // Add commands
        form.addCommand(nextCommand);
        form.addCommand(backCommand);

        // The form reports both commands and item changes to this editor.
        form.setCommandListener(this);
        form.setItemStateListener(this);
    }

    public final void setValues(Round round) {
        this.round = round;

        // round must have no more players than the round given to the constructor, or the widget
        // arrays are indexed past their end.
        for (int i = 0; i < round.players.length; i++) {
            // Each tees value must lie within the range of Course.teeColors.
            teeChoices[i].setSelectedIndex(round.tees[i], true);
            System.out.print("RoundPlayerEdit.setValues: Trying to set: " + Integer.toString(round.receivedStrokes[i]));
            strokeFields[i].setString(Integer.toString(round.receivedStrokes[i]));
        }
    }

    public final void itemStateChanged(Item item) {
        // Compute score for the changed tee choice
        for (int i = 0; i < teeChoices.length; i++) {
            // Only the changed tee choice's row is updated; any strokes typed for that player are
            // overwritten by computeReceivedStrokes for the chosen tee index.
            if (item.equals(teeChoices[i])) {
                // Update internal info
                strokeFields[i].setString(Integer.toString(round.computeReceivedStrokes(round.players[i], teeChoices[i].getSelectedIndex())));
            }
        }
    }

    private void readValues() {
        // Read values from widgets
        for (int i = 0; i < round.players.length; i++) {
            // Writes straight into the round's tees and receivedStrokes arrays, so the round that
            // is dispatched is changed in place.
            round.tees[i] = teeChoices[i].getSelectedIndex();
            // An empty field counts as no strokes received.
            round.receivedStrokes[i] = Integer.parseInt(strokeFields[i].getString().equals("") ? "0" : strokeFields[i].getString());
        }
    }

    public final void commandAction(Command command, Displayable displayable) {

        if (command == backCommand) {
            readValues();

            ArgMap args = new ArgMap();
            args.set("Round", round);

            midlet.dispatchAction(136, args);
        }

        // Next differs from Back only by also setting Round.holeInPlay to byte 0.
        if (command == nextCommand) {
            readValues();

            ArgMap args = new ArgMap();
            args.set("Round", round);
            args.set("Round.holeInPlay", new Byte((byte) 0));

            midlet.dispatchAction(136, args);
        }
    }
}
