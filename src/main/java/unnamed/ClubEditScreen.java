/*
 * Builds a form for entering a golf club's name and range, where picking from a popup of
 * predefined club names fills in the name field. On save it checks that a name was entered,
 * converts a yard range to meters when the screen is not metric, and dispatches action 713 with
 * ClubName, ClubRangeMeters and, when set, ClubNameOld. Back dispatches 710 with no arguments.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

public final class ClubEditScreen implements CommandListener, ItemStateListener {
    private WindowControl app;
    private ChoiceGroup predefinedClubs;
    TextField clubNameField;
    TextField rangeField;
    private Command saveCommand;
    private Command backCommand;
    private String[] errors;
    /**
     * Stays null unless assigned from outside the class. Only a non-null value is sent on as
     * ClubNameOld.
     */
    String oldClubName = null;
    boolean useMetric;
    Form clubForm;
    float yardsToMeters = 0.9144f;

    public ClubEditScreen(WindowControl app, boolean useMetric) {
        this.app = app;
        this.useMetric = useMetric;
        clubForm = new Form(I18n.translate("t.golfclub data"));
        // The popup holds a prompt at index 0 and then Round.CLUB_NAMES shifted by one, so choice
        // k stands for CLUB_NAMES[k-1].
        String as[] = new String[Round.CLUB_NAMES.length + 1];
        as[0] = I18n.translate("l.select club");
        System.arraycopy(Round.CLUB_NAMES, 0, as, 1, Round.CLUB_NAMES.length);
        predefinedClubs = new ChoiceGroup(I18n.translate("l.predefined clubs"), ChoiceGroup.POPUP, as, null);
        // Names are capped at 10 characters. The range field takes at most 3 digits, so 999 in
        // whichever unit the label shows.
        clubNameField = new TextField(I18n.translate("l.club name"), null, 10, TextField.ANY);
        rangeField = new TextField((new StringBuffer()).append(I18n.translate("l.range")).append(" (").append(useMetric ? I18n.translate("l.meters") : I18n.translate("l.yards")).append(")").toString(), null, 3, TextField.NUMERIC);
        clubForm.append(predefinedClubs);
        clubForm.append(clubNameField);
        clubForm.append(rangeField);
        saveCommand = new Command(I18n.translate("a.save"), Command.SCREEN, 0);
        backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
        clubForm.addCommand(saveCommand);
        clubForm.addCommand(backCommand);
        clubForm.setCommandListener(this);
        clubForm.setItemStateListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Back and save are tested separately rather than with else, so each command only triggers
        // its own branch.
        if(command == backCommand)
            app.dispatchAction(710, null);
        if(command == saveCommand) {
            // Holds a title and a detail line, which are passed to showError when the name is
            // empty.
            errors = new String[2];
            boolean hasName = clubNameField != null && clubNameField.getString().length() > 0;
            if(!hasName) {
                errors[0] = I18n.translate("t.missing input");
                errors[1] = I18n.translate("l.club name");
            }
            if(hasName) {
                String s = clubNameField.getString();
                // An empty range is read as "0", so the club is saved with a range of 0 meters.
                String s1 = rangeField.getString() == null || rangeField.getString().length() <= 0 ? "0" : rangeField.getString();
                int i = Integer.parseInt(s1);
                // Yards are converted and rounded: 150 yards * 0.9144 = 137.16, saved as 137
                // meters.
                if(!useMetric)
                    i = (int)(i * yardsToMeters + 0.5f);
                ArgMap value1 = new ArgMap();
                value1.set("ClubName", s);
                value1.set("ClubRangeMeters", new Integer(i));
                if(oldClubName != null)
                    value1.set("ClubNameOld", oldClubName);
                app.dispatchAction(713, value1);
            } else {
                app.showError(errors[0], errors[1]);
            }
        }
    }

    public final void itemStateChanged(Item item) {
        // Index 0 is the prompt, so only a real club copies its name into the field. The name can
        // still be edited afterwards.
        if(item == predefinedClubs && predefinedClubs.getSelectedIndex() > 0) {
            String s = predefinedClubs.getString(predefinedClubs.getSelectedIndex());
            clubNameField.setString(s);
        }
    }
}
