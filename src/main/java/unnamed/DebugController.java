/*
 * Shows a debug menu and carries out its choices: viewing recent log entries, clearing the log
 * buffer, and mailing the log with version, user and platform details. Each choice arrives at
 * handleEvent as a numeric event id. Ids not listed here are ignored, and payload is never read.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;

import no.syneria.wegolf.client.I18n;

public final class DebugController {
    private WindowControl midlet;

    public DebugController(WindowControl c) {
        midlet = c;
    }

    public void handleEvent(int eventID, final Message payload) {
        switch (eventID) {
            // The two menu rows dispatch -199 and -197, the clear command dispatches -198, and
            // back goes to 700.
            case -200: {
                MenuModel menu = new MenuModel();
                menu.addItem(null, I18n.translate("View debug log"), new Integer(-199), null);
                menu.addItem(null, I18n.translate("Send debug log"), new Integer(-197), null);
                menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 700);
                menu.addCommand(new Command(I18n.translate("Clear buffer"), Command.SCREEN, 4), -198);
                SelectList sel = new SelectList(midlet);
                sel.show(menu, I18n.translate("Debug actions"), Choice.IMPLICIT);
                midlet.display.setCurrent(sel.getList());
                break;
            }
            case -199: {
                RichTextScreen documentation = new RichTextScreen();
                // Recent entries, with a limit of 300, are joined with a break tag between them.
                // Both targets below are -200, so leaving the view returns to the debug menu.
                String content = LogBuffer.joinRecent(300, " <br> ");
                documentation.setContent(midlet, I18n.translate("Debug"), new Integer(-200), null, new Integer(-200), null,
                        content);
                midlet.display.setCurrent(documentation);
                break;
            }
            case -198: {
                LogBuffer.clearEntries();
                // Once the buffer is emptied, dispatching -200 rebuilds and shows the debug menu.
                midlet.dispatchAction(-200, null);
                break;
            }
            case -197: {
                // create mail message
                StringBuffer body = new StringBuffer();
                body.append("WeGolf version: " + midlet.app.getVersion()).append("\n");
                body.append("User: ").append(midlet.app.resolveUserName()).append("\n");
                body.append("Terminal: ").append(System.getProperty("microedition.platform")).append("\n");
                body.append("\n\n");
                // The mail uses a larger limit, 2000, and plain newlines, after a header of
                // version, user name and platform. A missing platform property appears as the text
                // null.
                body.append(LogBuffer.joinRecent(2000, "\n"));

                // sanitize string
                String mailtext = body.toString().replace(';','/');
                String sender = midlet.app.resolveUserName() + "@mailhost.example";

                // create worker
                MailMessage mailMsg = new MailMessage("system@mailhost.example", sender, "Debug info", mailtext);
                // The sender address is built from the resolved user name, and the worker is built
                // from the finished message.
                ServerConnectWorker mailSender = midlet.app.buildMailRequest(mailMsg);

                // show activity view to user
                MonitoredActivityView activity = new MonitoredActivityView(midlet);
                // Both outcome codes are 700, the same target as the debug menu's back command.
                activity.startWithCodes(mailSender,
                        I18n.translate("t.debug"),
                        700, 700);
                midlet.display.setCurrent(activity);
                break;
            }
        }
    }

}
