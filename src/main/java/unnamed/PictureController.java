/*
 * Routes numeric picture events to screens: a picture menu, a plain list, the camera, viewing and
 * editing a stored picture, deleting after confirmation, publishing, and sharing by mail
 * invitation. handleEvent switches on the id, builds the screen or worker, and makes it current on
 * midlet's display. Most screens and workers are handed ids to send back here, so the cases form a
 * chain in which 500 redraws the picture menu and acts as the usual return target. The payload
 * type depends on the id: an ArgMap for most ids, a MessageItem for 505, and either one for 510.
 * Unknown ids fall back to the picture menu.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;

import no.syneria.wegolf.client.I18n;

/**
 * Controller handling photo capture, picture storage, and sharing flows.
 */
public final class PictureController {
    private WindowControl midlet;

    public PictureController(WindowControl controller) {
        midlet = controller;
    }

    /**
     * Process messages for picture handling.
     *
     * @param eventId numeric event identifier
     * @param payload optional {@link ArgMap} or {@link MessageItem}
     */
    public void handleEvent(int eventId, final Message payload) {
        switch (eventId) {
            case 500: { // from main menu menu
                showPictureMenu();
                break;
            }
            case 507: { // from main menu menu
                showPictureList(payload);
                break;
            }
            case 501: { // from NEW_MENU
                Log.log("PICTURE.handleMAIN");
                ArgMap argMap = (ArgMap) payload;
                // nextScreenOK and nextScreenCancel must be present as Integers, or the unboxing
                // throws. The menu's new-photo row sets them to 504 and 500 and leaves both event
                // entries unset, so null is passed for those.
                int successScreenId = ((Integer) argMap.get("nextScreenOK")).intValue();
                ArgMap successDispatch = (ArgMap) argMap.get("nextEventOK"); // may be null
                int cancelScreenId = ((Integer) argMap.get("nextScreenCancel")).intValue();
                ArgMap cancelDispatch = (ArgMap) argMap.get("nextEventCancel"); // may be null
                CameraCanvas c = new CameraCanvas(midlet);
                I18n.translate("t.camera");
                c.open(successScreenId, successDispatch, cancelScreenId, cancelDispatch);

                // Only a title present in the map replaces the view's own defaultName.
                if (argMap.get("Picture.Title") != null) c.defaultName = (String)argMap.get("Picture.Title");
                midlet.display.setCurrent(c);
                break;
            }
            case 504: {	// from CameraCanvas
                Log.log("PICTURE.handlePICTURE_TAKEN");
                showPictureMenu();
                break;
            }
            case 505: {	// from picture menu
                MessageItem mi = (MessageItem)payload;
                String title = mi.text;
                Log.log("PICTURE.handleDISPLAY: " + mi.text);

                // sanitycheck
                if (title.equals(I18n.translate("m.no pictures"))) {
                    // The placeholder row is rejected here, before any record lookup is tried.
                    midlet.showError(I18n.translate("m.no pictures"), I18n.translate("i.action not possible"));
                    break;
                }
                // load picture
                Picture picture = (Picture)midlet.app.loadRecord(mi.text, "Picture");
                // A missing record is only logged. The null picture is still given to the canvas
                // below.
                if (picture == null) {
                    Log.log("Picture was null!");
                }

                // show the stored picture instead of the live camera
                CameraCanvas c = new CameraCanvas(midlet);
                // The return and back targets are both 500 with no data, so leaving this view goes
                // back to the picture menu.
                c.returnScreen = 500;
                c.returnData = null;
                c.backScreen = 500;
                c.backData = null;
                c.photoRecord = picture;
                c.backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
                c.editCommand = new Command(I18n.translate("a.edit"), Command.OK, 0);
                c.addCommand(c.backCommand);
                c.addCommand(c.editCommand);
                c.livePreview = false;
                // The canvas handles its own back and edit commands, so those commands do not come
                // through this switch directly.
                c.setCommandListener(c);
                midlet.display.setCurrent(c);
                break;
            }
            case 506: {
                String name = (String)((ArgMap)payload).get("SelectString");
                // The "> " + new row is refused before any dialog appears, and any other name is
                // treated as a stored picture.
                if (name.equals("> " + I18n.translate("m.new"))) {
                    midlet.showError(I18n.translate("t.no pictures"), I18n.translate("i.action not possible"));
                    break;
                }
                // confirmation dialog
                ConfirmDialog dialog = new ConfirmDialog(midlet);
                // The original payload goes to the dialog together with 503 and 500. The 503 case
                // reads SelectString from it to know which record to delete, and 500 returns to
                // the menu.
                dialog.showWithCancel(
                        I18n.translate("t.delete"),
                        I18n.translate("i.are you sure you want to delete") + " ",
                        name + "?",
                        payload, 503, 500);
                midlet.display.setCurrent(dialog.getForm());
                break;
            }
            case 503: { // from ConfirmDialog
                String name = (String)((ArgMap)payload).get("SelectString");
                // The record is deleted first, and then dispatching 500 rebuilds the menu without
                // it.
                midlet.app.deleteRecord(name, "Picture");
                midlet.dispatchAction(500, null);
                break;
            }
            case 510: {
                Picture picture;
                // A MessageItem carries a name to load from storage, while an ArgMap must already
                // hold the Picture object under "Picture".
                if (payload instanceof MessageItem) {
                    MessageItem mi = (MessageItem)payload;
                    picture = (Picture)midlet.app.loadRecord(mi.text, "Picture");
                } else {
                    picture = (Picture)((ArgMap)payload).get("Picture");
                }
                // The form is given 500 and null twice, the same return pairing the other screens
                // here use.
                PictureEditForm form = new PictureEditForm(midlet, false, 500, null,
                        500, null);
                form.setPicture(picture);
                midlet.display.setCurrent(form.form);
                break;
            }
            case 508: {
                // Only the selected row is stored, as a one-element name array.
                String[] items = { (String)((ArgMap)payload).get("SelectString") };
                Log.log("PICTURE.handlePUBLISH: " + items[0]);
                if (items[0].equals("> " + I18n.translate("m.new"))) {
                    midlet.showError(I18n.translate("t.no pictures"), I18n.translate("i.action not possible"));
                    break;
                }

                // build a worker to store the selected picture
                ServerConnectWorker pictureUploader = midlet.app.buildStoreRequest(items, "Picture");

                // show activity view to user
                MonitoredActivityView activity = new MonitoredActivityView(midlet);
                // The activity view gets 509 and 500, and 509 leads back to the picture menu.
                activity.startWithCodes(pictureUploader,
                        I18n.translate("t.publish"),
                        509, 500);
                midlet.display.setCurrent(activity);
                break;
            }
            case 509: { // from PICTURE.handlePUBLISH
                ArgMap ret = (ArgMap)payload;
                ret.get("MonActivity.netResult");
                // Whatever the upload outcome, the picture menu is shown again.
                midlet.dispatchAction(500, null);
                break;
            }
            case 511: {  // from picture menu
                Log.log("ROUND.handleINVITE_AUDIENCE_MAIL_COLLECT");
                InviteForm form = new InviteForm(midlet, true);
                // Both targets carry the same payload, so SelectString reaches 512. Case 512 also
                // reads a Mail entry from its payload.
                form.setTargets(512, (ArgMap)payload,
                        500, (ArgMap)payload);
                midlet.display.setCurrent(form.getForm());
                break;
            }
            case 512: {
                Log.log("ROUND.handleINVITE_AUDIENCE_MAIL_COLLECTED");
                ArgMap ret = (ArgMap)payload;
                String mailAddress = (String)ret.get("Mail");
                String toName = (String)ret.get("SelectString");
                // The picture name is used as the message body, and "none" as the sender.
                MailMessage mailMsg = new MailMessage(mailAddress, "none", "WeGolfPictureInvitation", toName);
                // build a worker to send the invitation mail
                ServerConnectWorker mailSender = midlet.app.buildMailRequest(mailMsg);
                // build request to store the picture
                String[] toStore = { toName };
                ServerConnectWorker pictureStorer = midlet.app.buildStoreRequest(toStore, "Picture");
                // Only the first request of each worker is kept. The store request comes first
                // and the mail second, and both go out through one worker.
                StringStore[] combinedSS = {
                        pictureStorer.getRequests()[0],
                        mailSender.getRequests()[0]
                };
                ServerConnectWorker combinedConnector = new ServerConnectWorker(midlet.app.serverLink, combinedSS);
                // The combined worker runs on its own thread and this method does not wait for it,
                // so the menu is redrawn at once and the outcome is not reported here.
                new Thread((Runnable)combinedConnector).start();
                midlet.dispatchAction(500, null);
                break;
            }
            default: {
                showPictureMenu();
                break;
            }
        }
    }

    /**
     * Show the picture actions menu
     */
    private void showPictureMenu() {
        // Builds a menu with a new-photo row, one row per stored picture that dispatches 505 with
        // its name, and commands for back (700), publish (508), share (511), delete (506) and
        // help.
        MenuModel menu = new MenuModel();

        // Setup dispatch data for [New] item.
        ArgMap args = new ArgMap();
        // These values are passed to case 501. After a photo is taken the flow goes to 504, which
        // redraws this menu, and a cancel goes to 500.
        args.set("nextScreenOK", new Integer(504));
        args.set("nextScreenCancel", new Integer(500));

        // OK
        menu.addItem(TrackMenuController.iconFor("CameraNew"),
                I18n.translate("m.new photo"), new Integer(501), args);

        // insert existing pictures
        String[] items = midlet.app.getPictures();
        SortedStringList ssl = new SortedStringList(items);
        items = ssl.toArray();
        // Rows are added from the last sorted element to the first, so they appear in the reverse
        // of the order toArray returns.
        for (int i = items.length - 1; i >= 0; i--) {
            menu.addItem(null, items[i], new Integer(505), new MessageItem(items[i]));
        }

        menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 700);
        menu.addCommand(new Command(I18n.translate("m.publish"), Command.SCREEN, 1), 508);
        menu.addCommand(new Command(I18n.translate("m.share"), Command.SCREEN, 2), 511);
        menu.addCommand(new Command(I18n.translate("a.delete"), Command.SCREEN, 3), 506);

        ArgMap helpArgs = new ArgMap();
        helpArgs.set("nextOK", new Integer(500));
        helpArgs.set("text", I18n.translate("h.picture"));
        // Help uses a separate target, 6, whose args give the return id 500 and the help text to
        // show.
        menu.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20), 6, helpArgs);

        SelectList sel = new SelectList(midlet);
        // Row 0 is the new-photo row added first, so row 1 is the top picture row.
        sel.show(menu, I18n.translate("t.picture actions"), Choice.IMPLICIT);

        // head for the first existing picture
        sel.setCurrentIndex(1);

        midlet.display.setCurrent(sel.getList());
    }

    /**
     * List available pictures
     */
    private void showPictureList(Message payload) {

        // Each row carries a MessageItem with the picture name but no event id. Only the back
        // command has a target, 500, and payload is not used.
        Log.log("PICTURE.handleLIST");
        String[] pictures = midlet.app.getPictures();
        MenuModel menu = new MenuModel();
        MessageItem mi;
        for (int i = 0; i < pictures.length; i++) {
            mi = new MessageItem(pictures[i]);
            menu.addItem(null, pictures[i], null, mi);
        }
        menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 500);

        SelectList sl = new SelectList(midlet);
        sl.show(menu, I18n.translate("t.select"), Choice.IMPLICIT);
        midlet.display.setCurrent(sl.getList());
    }

}
