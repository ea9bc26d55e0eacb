/*
 * Walks the user through pressing twelve keys in a fixed order, records the key code each press
 * produces, then mails the mapping. The canvas starts on an intro screen, moves to learning when
 * Start is chosen, and moves to complete after the last key. Commands are swapped at each step, so
 * Submit appears only once every name has a code. Reset clears the map and returns to learning.
 * paint draws whichever screen the state selects, keyPressed advances keyIndex, and commandAction
 * drives the transitions.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.I18n;

public final class KeypadLearner extends Canvas implements CommandListener {
    private WindowControl navigator;

    /**
     * Keys are requested in this order, and these strings are also the keys of keyCodes and the
     * labels in the mailed report.
     */
    private String[] keyNames = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "#", "*"};
    /**
     * Maps each key name to an Integer key code; Reset replaces it with an empty table.
     */
    private Hashtable keyCodes = new Hashtable();

    private Command backCommand;
    private Command resetCommand;
    private Command submitCommand;
    private Command startCommand;

    private static int STATE_LEARNING = 0;
    private static int STATE_COMPLETE = 1;
    private static int STATE_INTRO = 2;

    /**
     * Starts on the intro screen, so key presses are ignored until Start is chosen.
     */
    private int state = STATE_INTRO;
    private int keyIndex = 0;

    /**
     * Flipped on every learning-state paint, so the requested key name is drawn only on every
     * other repaint.
     */
    private boolean cursorVisible = true;

    public KeypadLearner(WindowControl navigator) {
        this.navigator = navigator;

        // Create learn command
        startCommand = new Command(I18n.translate("Start"), Command.SCREEN, 1);

        // Create back command
        backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);

        // Create reset command
        resetCommand = new Command("Reset", Command.SCREEN, 0);

        // Create submit command
        submitCommand = new Command("Submit to Fairway", Command.OK, 0);

        // Add commands
        //
        addCommand(backCommand);
        // Only Back and Start are shown at first; Reset and Submit are added as the state changes.
        addCommand(startCommand);
        setCommandListener(this);
    }

    static boolean isLearning(KeypadLearner learner) {
        return learner.state == STATE_LEARNING;
    }

    protected final void paint(Graphics g) {
        // Clear display
        //
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);

        // Draw
        if (state == STATE_INTRO) {
            // Draw intro screen

            Font contentFont = Font.getDefaultFont();
            g.setFont(contentFont);
            int x = getWidth() / 2;
            int y = getHeight() / 2 - 2 * contentFont.getHeight();

            g.drawString("Please enter the", x, y, Graphics.HCENTER | Graphics.TOP);
            y += contentFont.getHeight();
            g.drawString("keys as requested.", x, y, Graphics.HCENTER | Graphics.TOP);

            y += 2 * contentFont.getHeight();

            g.drawString("Select '" + startCommand.getLabel() + "' to continue", x, y, Graphics.HCENTER | Graphics.TOP);
        } else if (state == STATE_LEARNING) {
            // Draw learning screen

            Font contentFont = Font.getDefaultFont();
            g.setFont(contentFont);
            int x = getWidth() / 2;
            int y = getHeight() / 2 - 2 * contentFont.getHeight();

            g.drawString("Press the key which represents", x, y, Graphics.HCENTER | Graphics.TOP);

            Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setFont(labelFont);
            y += 2 * contentFont.getHeight();

            if (cursorVisible) g.drawString(keyNames[keyIndex], x, y, Graphics.HCENTER | Graphics.TOP);

            cursorVisible = !cursorVisible;
        } else if (state == STATE_COMPLETE) {
            // Draw completed screen

            Font contentFont = Font.getDefaultFont();
            g.setFont(contentFont);
            int x = getWidth() / 2;
            int y = getHeight() / 2 - 2 * contentFont.getHeight();
            g.drawString("Mapping complete", x, y, Graphics.HCENTER | Graphics.TOP);

            y += 2 * contentFont.getHeight();
            g.drawString("Now select '" + submitCommand.getLabel() + "'", x, y, Graphics.HCENTER | Graphics.TOP);
        }
    }

    protected final void keyPressed(int code) {
        // Logged before the state check; keyIndex stays at 11 after completion, so this lookup
        // stays in range.
        Log.log("KeypadLearner.keyPressed: [ " + keyNames[keyIndex] + " ] => " + code);

        if (state == STATE_LEARNING) {
            keyCodes.put(keyNames[keyIndex], new Integer(code));

            // The twelfth press (keyIndex 11) completes the mapping and keyIndex is not advanced,
            // so later presses store nothing. A key pressed for two different names is recorded
            // under both.
            if (keyIndex == keyNames.length - 1) {
                // We're done - all key names have been mapped to keycodes!
                state = STATE_COMPLETE;

                // Also show submit command
                addCommand(submitCommand);
            } else
                keyIndex++;
        }

        repaint();
    }

    public final void commandAction(Command c, Displayable d) {
        // Back dispatches action 700 with no arguments, whatever the state.
        if (c == backCommand) {
            // Return to previous menu
            //
            navigator.dispatchAction(700, null);
        } else if (c == startCommand) {
            // Enter learn mode
            //
            state = STATE_LEARNING;
            // Start cannot be chosen twice because its command is removed here; Reset replaces it,
            // and a Task thread is started for this canvas.
            removeCommand(startCommand);
            addCommand(resetCommand);

            new Thread(new Task(this)).start();

            // Request paint
            repaint();
        } else if (c == resetCommand) {
            // Do the learning all over again

            state = STATE_LEARNING;
            // Restarting drops all recorded codes and goes back to the first key name; Submit
            // stays hidden until all twelve keys are pressed again.
            keyCodes = new Hashtable();
            keyIndex = 0;

            removeCommand(submitCommand);
            repaint();
        } else if (c == submitCommand) {
            // Mail the learned key mapping

            StringBuffer mail = new StringBuffer();

            // The report has version, user and platform lines, a blank gap, then one "name =>
            // code" line per key name in request order.
            mail.append("Fairway version: " + navigator.app.getVersion()).append("\n");
            mail.append("User: " + navigator.app.resolveUserName()).append("\n");
            mail.append("Terminal: " + System.getProperty("microedition.platform")).append("\n");
            mail.append("\n\n");

            for (int i = 0; i < keyNames.length; i++)
                mail.append(keyNames[i]).append(" => ").append(keyCodes.get(keyNames[i])).append("\n");

            // The sender address is built from the resolved user name with a fixed domain
            // appended.
            String user = navigator.app.resolveUserName();
            user = user + "@mail.example";

            String recipient = "system@mail.example";
            String sender = user;
            String subject = "Debug info";

            // Create a mail
            //
            MailMessage mail2 = new MailMessage(recipient, sender, subject, mail.toString());

            // Send as a message
            //
            ServerConnectWorker sw = navigator.app.buildMailRequest(mail2);

            // The mail worker runs under a progress view that gets 700 for both of its codes, and
            // that view is then made the current screen.
            MonitoredActivityView form = new MonitoredActivityView(navigator);
            form.startWithCodes(sw, "Key Learn", 700, 700);
            navigator.display.setCurrent(form);
        }
    }
}
