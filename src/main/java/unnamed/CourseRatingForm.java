/*
 * Shows a form with four text fields for the men's and women's slope and course rating of one tee,
 * filled from the course's arrays at that tee index. show must run before any command arrives,
 * because it sets the course, tee index, fields and commands that commandAction reads. On Next,
 * commandAction checks the fields and reports the first problem it finds as a two-part error. If
 * nothing fails, it writes the values back into the course and dispatches action 228, passing the
 * course and a next action of 227. On Back, it dispatches 227 with the course, without copying the
 * fields into it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

/**
 * Asks for USGA-style course ratings
 */
public final class CourseRatingForm implements CommandListener {
    Form form;
    private TextField menSlopeField;
    private TextField menRatingField;
    private TextField womenSlopeField;
    private TextField womenRatingField;
    private Course course;
    private Command backCommand;
    private Command nextCommand;

    private WindowControl controller;
    /**
     * Holds the title and text of the first problem found; it is allocated again on each Next
     * press, and only read when validation fails.
     */
    private String[] messages = null;
    private int teeIndex;

    /**
     * New.
     *
     * @param controller   application window control
     */
    public CourseRatingForm(WindowControl controller) {
        // The controller is the only way out of this form: it receives the dispatched actions and
        // shows validation errors.
        this.controller = controller;
    }

    /**
     * Shows form to enter USGA-style slope and rating numbers.
     *
     * @param course   course to edit
     * @param teeIndex tees to show
     */
    public final void show(Course course, int teeIndex) {
        this.course = course;
        this.teeIndex = teeIndex;

        // The title's translation key comes from the lowercased tee color at teeIndex, so teeIndex
        // must be a valid index into Course.teeColors and into the course's slope and rating
        // arrays.
        String title = I18n.translate("t."+
            Course.teeColors[teeIndex].toLowerCase())+" - "+
            I18n.translate("t.usga rating");
        form = new Form(title);
        menSlopeField = new TextField(I18n.translate("l.slope, men"), null,
            4/* max size */,
            TextField.NUMERIC);
        form.append(menSlopeField);
        // The rating label shows an example built from 72, the separator and 5. The input
        // constraint is PHONENUMBER when WindowControl.starInputSupported is set and ANY
        // otherwise.
        menRatingField = new TextField(I18n.translate("l.cr (ex")+" 72"+
            VersionStrings.separator+"5)", null,
            4/* max size */,
            WindowControl.starInputSupported ?
                TextField.PHONENUMBER :
                TextField.ANY);
        form.append(menRatingField);
        womenSlopeField = new TextField(I18n.translate("l.slope, women"), null,
            4/* max size */,
            TextField.NUMERIC);
        form.append(womenSlopeField);
        womenRatingField = new TextField(I18n.translate("l.cr (ex")+" 72"+
            VersionStrings.separator+"5)", null,
            4/* max size */,
            WindowControl.starInputSupported ?
                TextField.PHONENUMBER :
                TextField.ANY);
        form.append(womenRatingField);

        // add commands
        nextCommand = new Command(I18n.translate("a.next"),
            Command.SCREEN, 0 /*priority*/);
        new Command(I18n.translate("a.save"), Command.SCREEN, 1 /*priority*/);
        new Command(I18n.translate("a.cancel"),
            Command.SCREEN, 25 /*priority*/);
        backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
        form.addCommand(backCommand);
        form.addCommand(nextCommand);
        form.setCommandListener(this);
        
        // show existing values
        menSlopeField.setString(course.menSlopes[teeIndex]);
        // Ratings are loaded through normalizeDotted and saved through normalizeStarred in
        // commandAction, so the text shown in the field can differ from the form stored in the
        // course.
        menRatingField.setString(
            VersionStrings.normalizeDotted(course.menRatings[teeIndex]));
        womenSlopeField.setString(course.womenSlopes[teeIndex]);
        womenRatingField.setString(
            VersionStrings.normalizeDotted(course.womenRatings[teeIndex]));
    }

    /**
     * Determines if field is empty or null.
     *
     * @param textField    field to access value
     */
    private static boolean hasText(TextField textField) {
        // A null string and an empty string both count as no text, so a blank field is treated as
        // not filled in.
        String s = textField.getString();
        return s != null && s.length() > 0;
    }

    /**
     * Handles command keys.
     *
     * @param command the command that was activated
     * @param displayable determines which screen is affected
     */
    public final void commandAction(Command command, Displayable displayable) {
        // next button
        if (command==nextCommand) {
            // validate...
            messages = new String[2];
            // The checks run in a fixed order: men's pair, women's pair, men's syntax and limits,
            // then women's syntax and limits. Each failure sets both messages and breaks, so later
            // checks do not run.
            boolean valid = true;

            for (int i=0; i<Course.teeColors.length; i++) {
                // only one is filled in
                if ((hasText(menSlopeField) && !hasText(menRatingField)) ||
                    (hasText(menRatingField) && !hasText(menSlopeField))) 
                {
                    // Slope and rating must be both filled or both blank. For example, a slope of
                    // "130" with an empty rating fails here, while two empty fields pass and are
                    // saved empty.
                    messages[0] = I18n.translate("t.men's");
                    messages[1] = I18n.translate("i.slope and rating must be filled in");
                    valid = false;
                    break;
                }

                // only one of the women's values is filled in
                if ((hasText(womenSlopeField) && !hasText(womenRatingField)) ||
                    (hasText(womenRatingField) && !hasText(womenSlopeField)))
                {
                    messages[0] = I18n.translate("t.women's");
                    messages[1] = I18n.translate("i.slope and rating must be filled in");
                    valid = false;
                    break;
                }

                // check men's values
                if (hasText(menSlopeField)) {
                    // The syntax checks only run when the slope has text. By the pair check above,
                    // the rating then has text too, so neither string is empty here.
                    if (!VersionStrings.isVersionNumber(menSlopeField.getString())) {
                        // syntax error in slope values
                        messages[0] = I18n.translate("t.men's slope");
                        messages[1] = I18n.translate("i.must be a number. valid example is")+" 130";
                        valid = false;
                        break;
                    }

                    if (!VersionStrings.isVersionNumber(menRatingField.getString())) {
                        // syntax error in rating values
                        messages[0] = I18n.translate("t.men's cr");
                        messages[1] = I18n.translate("i.must be a number. valid examples are")+
                            ": 73 73"+ VersionStrings.separator+"4";
                        valid = false;
                        break;
                    }

                    // The slope is parsed as a plain integer and must not exceed 299; for example,
                    // "300" is rejected and "299" passes.
                    if (Integer.parseInt(menSlopeField.getString())>299) {
                        messages[0] = I18n.translate("t.men's slope");
                        messages[1] = I18n.translate("i.value should not be greater than")+" 299";
                        valid = false;
                        break;
                    }
                    // The rating's limit is checked on the integer that parseLeadingInt returns
                    // for the field text, against 99.
                    if (VersionStrings.parseLeadingInt(
                        menRatingField.getString())>99)
                    {
                        messages[0] = I18n.translate("t.men's cr");
                        messages[1] = I18n.translate("i.value should not be greater than")+" 99";
                        valid = false;
                        break;
                    }
                }

                // check women's values
                if (hasText(womenSlopeField)) {
                    // The women's checks repeat the men's steps in the same order, with the same
                    // limits of 299 and 99.
                    if (!VersionStrings.isVersionNumber(womenSlopeField.getString())) {
                        // syntax error in slope values
                        messages[0] = I18n.translate("t.women's slope");
                        messages[1] = I18n.translate("i.must be a number. valid example is")+" 130";
                        valid = false;
                        break;
                    }

                    if (!VersionStrings.isVersionNumber(womenRatingField.getString())) {
                        // syntax error in rating values
                        messages[0] = I18n.translate("t.women's cr");
                        messages[1] = I18n.translate("i.must be a number. valid examples are")+
                            ": 73 73"+ VersionStrings.separator+"4";
                        valid = false;
                        break;
                    }

                    if (Integer.parseInt(womenSlopeField.getString())>299) {
                        messages[0] = I18n.translate("t.women's slope");
                        messages[1] = I18n.translate("i.value should not be greater than")+" 299";
                        valid = false;
                        break;
                    }
                    if (VersionStrings.parseLeadingInt(
                        womenRatingField.getString())>99)
                    {
                        messages[0] = I18n.translate("t.women's cr");
                        messages[1] = I18n.translate("i.value should not be greater than")+" 99";
                        valid = false;
                        break;
                    }
                }
            }
            
            // Values are copied into the course only after every check has passed, so a failed
            // Next leaves the course arrays as they were.
            if (valid) {
                // update structure
                course.menSlopes[teeIndex] = menSlopeField.getString();
                // Ratings are stored through normalizeStarred, the counterpart of the
                // normalizeDotted call used when the form is filled in show.
                course.menRatings[teeIndex] =
                    VersionStrings.normalizeStarred(menRatingField.getString());
                course.womenSlopes[teeIndex] = womenSlopeField.getString();
                course.womenRatings[teeIndex] =
                    VersionStrings.normalizeStarred(womenRatingField.getString());
                // The handler for action 228 receives the updated course, plus action 227 under
                // "NextAction" as the step to take afterwards.
                ArgMap params = new ArgMap();
                params.set("Course", course);
                params.set("NextAction", new Integer(227 /*eventId*/));
                controller.dispatchAction(228, params);
            } else {
                // display messages
                controller.showError(messages[0], messages[1]);
            }
        }

        // back button
        if (command==backCommand) {
            // go back
            ArgMap params = new ArgMap();
            params.set("Course", course);
            // Back dispatches 227 directly, the same action that Next passes on as its next step,
            // but field edits are not copied into the course first.
            controller.dispatchAction(227, params);
        }
    }
}
