/*
 * Builds a form for editing one hole of a course: a par popup offering 3 to 6, a handicap popup,
 * and four three-digit numeric length fields for the yellow, red, white and blue tees. showHole
 * loads a hole's values into these controls and stores the course and hole index. The save command
 * writes the controls back into that hole; the back command does not. Both commands pass the
 * course, the hole index and this screen to the WindowControl through dispatchAction in an ArgMap.
 * showHole must run before any command arrives, because commandAction reads the course field and
 * only showHole sets it.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import no.syneria.wegolf.client.I18n;

public final class HoleEditScreen implements CommandListener {
    Form form;
    ChoiceGroup parChoice;
    ChoiceGroup handicapChoice;
    TextField yellowField;
    TextField redField;
    TextField whiteField;
    TextField blueField;

    private Command backCommand;
    private Command saveCommand;
    private WindowControl controller;
    Course course;
    byte currHole;

    /**
     * taken is the number of leading holes whose handicaps are already used. The course passed
     * here only feeds the handicap list and is not stored.
     */
    public HoleEditScreen(WindowControl controller, Course course, int taken) {
        this.controller = controller;
        
        form = new Form(I18n.translate("t.holes"));
        backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
        saveCommand = new Command(I18n.translate("a.save"), Command.OK, 0);
        new Command(I18n.translate("a.cancel"), Command.SCREEN, 2);
        new Command(I18n.translate("a.camera"), Command.SCREEN, 3);
        form.addCommand(saveCommand);
        form.addCommand(backCommand);

        String[] parStrings = {"3", "4", "5", "6"};
        parChoice = new ChoiceGroup(I18n.translate("l.par"),
                                    ChoiceGroup.POPUP, parStrings, null);

        // Offer only the handicap numbers not yet used by the first holes
        String[] handicapStrings = new String[course.holeCount - taken];
        // i marks where the search resumes, so the list comes out in ascending order. Example: 18
        // holes, taken 2, with handicaps 5 and 1 on holes 0 and 1, gives 16 entries: 2, 3, 4, 6
        // and so on up to 18. Filling every slot relies on the taken holes holding distinct
        // handicaps within 1 to holeCount.
        for (int i = 1, ix = 0; ix < handicapStrings.length; ix++) {
            for (int s = i; s < course.holeCount + 1; s++) {
                boolean skip = false;
                for (int k = 0; k < taken; k++) {
                    if (course.holes[k].handicap == s) {
                        skip = true;
                    }
                }

                if (!skip) {
                    handicapStrings[ix] = Integer.toString(s);
                    i = s + 1;
                    break;
                }
            }
        }
    
        handicapChoice = new ChoiceGroup(I18n.translate("l.handicap"),
                                         ChoiceGroup.POPUP,
                                         handicapStrings, null);

        yellowField = new TextField(I18n.translate("l.length")
                                    + " " + I18n.translate("l.yellow"),
                                    "", 3, TextField.NUMERIC);
        redField = new TextField(I18n.translate("l.length")
                                 + " " + I18n.translate("l.red"),
                                 "", 3, TextField.NUMERIC);
        whiteField = new TextField(I18n.translate("l.length")
                                   + " " + I18n.translate("l.white"),
                                   "", 3, TextField.NUMERIC);
        blueField = new TextField(I18n.translate("l.length")
                                  + " " + I18n.translate("l.blue"),
                                  "", 3, TextField.NUMERIC);
        form.append(parChoice);
        form.append(handicapChoice);
        form.append(yellowField);
        form.append(redField);
        form.append(whiteField);
        form.append(blueField);
        form.setCommandListener(this);
    }

    /**
     * hole is a zero-based index, and the title shows it plus one, so hole 0 is titled 1.
     */
    public final void showHole(byte hole, Course course) {
        this.course = course;
        currHole = hole;
        final String title =
            I18n.translate("t.hole no") + " "
            + new Byte((byte) (hole + 1)).toString();
        form.setTitle(title);

        String par = new Byte(course.holes[hole].par).toString();
        // If the stored par is not one of 3 to 6, for example 0 on a new hole, the first entry 3
        // stays selected.
        int index = 0;
        for (int i = 0; i < parChoice.size(); i++) {
            if (parChoice.getString(i).equals(par)) {
                index = i;
                break;
            }
        }
        parChoice.setSelectedIndex(index, true);

        String handicap = new Byte(course.holes[hole].handicap).toString();
        // A handicap missing from the list, such as one held by a taken hole, falls back to the
        // first entry.
        index = 0;
        for (int i = 0; i < handicapChoice.size(); i++) {
            if (handicapChoice.getString(i).equals(handicap)) {
                index = i;
                break;
            }
        }
        handicapChoice.setSelectedIndex(index, true);

        // A length of zero or less shows as an empty field. This matches the save path, which
        // stores an empty field as 0.
        yellowField.setString(course.holes[hole].yellowYards > 0
                ? new Integer(course.holes[hole].yellowYards).toString() : "");
        redField.setString(course.holes[hole].redYards > 0
                ? new Integer(course.holes[hole].redYards).toString() : "");
        whiteField.setString(course.holes[hole].whiteYards > 0
                ? new Integer(course.holes[hole].whiteYards).toString() : "");
        blueField.setString(course.holes[hole].blueYards > 0
                ? new Integer(course.holes[hole].blueYards).toString() : "");
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == saveCommand) {
            // Par and handicap are read back from the selected popup text, so the stored value is
            // the number the user saw.
            course.holes[currHole].par =
                Byte.parseByte(parChoice.getString(parChoice
                                                   .getSelectedIndex()));
            course.holes[currHole].handicap =
                Byte.parseByte(handicapChoice.getString(handicapChoice
                                                        .getSelectedIndex()));
            course.holes[currHole].yellowYards =
                Integer.parseInt(yellowField.getString().equals("")
                                 ? "0" : yellowField.getString());
            course.holes[currHole].redYards =
                Integer.parseInt(redField.getString().equals("")
                                 ? "0" : redField.getString());
            course.holes[currHole].blueYards =
                Integer.parseInt(blueField.getString().equals("")
                                 ? "0" : blueField.getString());
            course.holes[currHole].whiteYards =
                Integer.parseInt(whiteField.getString().equals("")
                                 ? "0" : whiteField.getString());
            // After a save, the ArgMap also carries NextAction 203, the same action code that the
            // back command dispatches directly.
            ArgMap dest = new ArgMap();
            dest.set("Course", course);
            dest.set("Course.currHole", new Byte(currHole));
            dest.set("Course.holeEdit", this);
            dest.set("NextAction", new Integer(203));
            controller.dispatchAction(228, dest);
        } else if (c == backCommand) {
            ArgMap dest = new ArgMap();
            dest.set("Course", course);
            dest.set("Course.currHole", new Byte(currHole));
            dest.set("Course.holeEdit", this);
            controller.dispatchAction(203, dest);
        }
    }
}
