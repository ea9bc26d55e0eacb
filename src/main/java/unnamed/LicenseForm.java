/*
 * Builds the license registration form for a given step and reacts to its Next and Exit commands.
 * startStep has to run before the form is shown, since it creates the form, the step's input field
 * and both commands, and registers this object as listener. On Next, commandAction checks the
 * current step's input length. It then either hands an ArgMap with the input, plus any LicenseMode
 * from the stored params, to the parent's dispatchAction, or reports an error through showError.
 * Exit dispatches the stored exit action with no data.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import no.syneria.wegolf.client.I18n;

public final class LicenseForm implements CommandListener {

    private WindowControl midlet;
    /**
     * Step chosen by the last startStep; commandAction reads it to pick the check and the action
     * code.
     */
    private int step;
    /**
     * Reset to 2 by each startStep and sent unchanged when Exit is pressed.
     */
    private int exitAction;
    /**
     * Two slots, title then message, passed to showError when a check fails.
     */
    private String[] errors;
    /**
     * May be null; when present its LicenseMode entry is copied into every dispatched map.
     */
    private ArgMap licenseParams;

    /**
     * Replaced on each startStep call, so a caller must fetch it after that call.
     */
    Form form;
    private Command nextCommand;
    private Command exitCommand;

    private TextField phoneField;
    private TextField licenseField;
    private TextField emailField;
    private StringItem phoneInfo;

    public LicenseForm(WindowControl parent) {
        midlet = parent;
    }

    // Step 0 asks for the phone number, step 1 for the license code, step 2 for the e-mail address
    public final void startStep(int index, String number, int version, ArgMap params, int extra) {
        step = index;
        licenseParams = params;
        exitAction = 2;

        if (step == 0) {
            form = new Form(I18n.translate("l.phone"));
            phoneField = new TextField(I18n.translate("i.enter phone no"), null, 20, TextField.PHONENUMBER);
            Font stf = null;
            stf = Font.getFont(Font.STYLE_BOLD);
            // An image as wide as the form and one bold line high holds the step label, drawn
            // centred with its baseline 5 pixels above the bottom.
            Image canvas = ToneImages.getTonedNoCache(form.getWidth(), stf.getHeight(), 0, false);
            Graphics g = canvas.getGraphics();
            g.setFont(stf);
            g.setColor(0);
            String stepS = I18n.format("i.step {0} of {1}", new String[]{"1", "2"});
            g.drawString(stepS, (canvas.getWidth() / 2), canvas.getHeight() - 5, Graphics.BASELINE | Graphics.HCENTER);

            // A 5-pixel-high image used as a spacer between the field and the hint text.
            Image emptyLine = ToneImages.getTonedNoCache(form.getWidth(), 5, 3, false);

            form.append(phoneField);
            form.append(emptyLine);
            form.append(I18n.translate("i.we will validate the number by requesting an SMS to be sent"));

        } else if (1 == step) {
            form = new Form(I18n.translate("t.license"));
            licenseField = new TextField(I18n.translate("i.license code"), null, 10, TextField.NON_PREDICTIVE);
            Font stf = null;
            stf = Font.getFont(Font.STYLE_BOLD);
            Image canvas = ToneImages.getTonedNoCache(form.getWidth(), stf.getHeight(), 0, false);
            Graphics g = canvas.getGraphics();
            g.setFont(stf);
            g.setColor(0);
            String stepS = I18n.format("i.step {0} of {1}", new String[]{"2", "2"});
            g.drawString(stepS, (canvas.getWidth() / 2), canvas.getHeight() - 5, Graphics.BASELINE | Graphics.HCENTER);

            phoneInfo = new StringItem(I18n.translate("i.your phone no is"), number);

            Image emptyLine = ToneImages.getTonedNoCache(form.getWidth(), 5, 3, false);

            form.append(canvas);
            form.append(licenseField);
            form.append(emptyLine);
            form.append(I18n.translate("i.we will communicate with our servers to validate the license"));
        } else if (2 == step) {
            form = new Form(I18n.translate("l.email"));
            emailField = new TextField(I18n.translate("l.email"), null, 30, TextField.EMAILADDR);
            Font stf = null;
            stf = Font.getFont(Font.STYLE_BOLD);
            final int bottom_adjust = 5;
            Image canvas = Image.createImage(form.getWidth(), stf.getHeight());
            Graphics g = canvas.getGraphics();
            g.setFont(stf);
            g.setColor(0);
            String stepS = I18n.format("i.step {0} of {1}", new String[]{"2", "2"});
            g.drawString(stepS, (canvas.getWidth() / 2), canvas.getHeight() - bottom_adjust, Graphics.BASELINE | Graphics.HCENTER);

            phoneInfo = new StringItem(I18n.translate("i.your phone no is"), number);

            form.append(canvas);
            form.append(phoneInfo);
            form.append(emailField);
            form.append(I18n.translate("i.we will communicate with our servers to validate the license"));
        }

        // The same Next (OK, priority 0) and Exit (BACK, priority 30) commands are attached
        // whatever the step.
        nextCommand = new Command(I18n.translate("a.next"), Command.OK, 0);
        exitCommand = new Command(I18n.translate("a.exit"), Command.BACK, 30);
        form.addCommand(nextCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            midlet.dispatchAction(exitAction, null);
        }
        if (command == nextCommand) {
            boolean valid = true;
            // Recreated on each Next press and filled only when the check fails.
            errors = new String[2];
            // Only steps 0 and 1 are checked; any other step leaves valid true.
            if (step == 0) {
                String phoneData = phoneField.getString();
                // A phone number needs at least 7 characters: "5551234" passes, "555123" fails,
                // and null fails.
                if ((phoneData == null) || (phoneData.length() <= 6)) {
                    errors[0] = I18n.translate("t.missing input");
                    errors[1] = I18n.translate("i.invalid phoneno or license");
                    valid = false;
                }

            } else if (1 == step) {
                String license = licenseField.getString();
                // A license code needs at least 5 characters: "AB123" passes, "AB12" fails.
                if ((license == null) || (license.length() <= 4)) {
                    errors[0] = I18n.translate("t.missing input");
                    errors[1] = I18n.translate("i.invalid phoneno or license");
                    valid = false;
                }
            }
            if (valid == true) {
                Log.log("Next Command was pressed");
                if (step == 0) {
                    String phoneNoS = phoneField.getString();
                    ArgMap phoneMsg = new ArgMap();

                    phoneMsg.set("PhoneNo", phoneNoS);

                    if (licenseParams != null) {
                        phoneMsg.set("LicenseMode", licenseParams.get("LicenseMode"));
                    }
                    // The phone map goes to the parent under action code 815.
                    midlet.dispatchAction(815, phoneMsg);
                }
                if (1 == step) {
                    String licenseNo = licenseField.getString();
                    ArgMap licenseMsg = new ArgMap();

                    licenseMsg.set("LicenseCode", licenseNo);

                    if (licenseParams != null) {
                        licenseMsg.set("LicenseMode", licenseParams.get("LicenseMode"));
                    }
                    // The license map goes to the parent under action code 819.
                    midlet.dispatchAction(819, licenseMsg);
                }

            } else {
                midlet.showError(errors[0], errors[1]);
            }
        }
    }
}
