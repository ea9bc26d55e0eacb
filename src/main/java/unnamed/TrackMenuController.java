/*
 * Routes track-menu event codes. 600 builds the main list, 601 records a new track and connects
 * the GPS first if it is not running, 602 opens a saved track, and 603 publishes the selected
 * track to the server. Any other code falls back to 600. Static helpers pick list icons, with init
 * setting the icon size to 20 by 20.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import no.syneria.wegolf.client.AppController;
import no.syneria.wegolf.client.I18n;

public class TrackMenuController {
    private static int screenWidth;
    private static int screenHeight;
    private WindowControl midlet;

    public TrackMenuController(WindowControl controller) {
        midlet = controller;
    }

    public final void handleEvent(int event, Message message) {
        switch(event) {
            case 602:
            Log.log("TRACKS.handleEDIT");
            // 602 expects a MessageItem whose text is a track name. The "no tracks" placeholder
            // row opens nothing.
            String trackname = ((MessageItem)message).text;
            if(!trackname.equals(I18n.translate("m.no tracks"))) {
                Track track = (Track)midlet.app.loadRecord(trackname, "Track");
                TrackCanvas trackcanvas = new TrackCanvas(midlet);
                trackcanvas.initTrack(track);
                midlet.display.setCurrent(trackcanvas);
            }
            break;

            case 601:
            Log.log("TRACKS.handleNEW");
            GameHost host = GameHost.getInstance();
            // When GPS is not running, no tracking starts here. A progress view runs
            // GpsConnectTask instead, with 601 as its primary target and 600 as its alternate,
            // both carrying the same message, so the primary path comes back into this case.
            if(!GameHost.isRunning()) {
                // The phone's location API when built-in GPS is set, else the saved Bluetooth/serial url, as
                // AppController.startGps connects them.
                if(midlet.app.loadConfig().isBuiltInGps()) {
                    GameHost.setMode(1);
                    GameHost.getInstance();
                    GameHost.setConnectionUrl(null);
                } else if(!GameHost.isReady()) {
                    String gpsUrl = midlet.app.loadConfig().getGpsUrl();
                    GameHost.setConnectionUrl(gpsUrl);
                }
                GpsConnectTask gpsconnecttask = new GpsConnectTask(host);
                MonitoredActivityView monitoredactivityview = new MonitoredActivityView(midlet);
                ScreenTransition screentransition = monitoredactivityview.createResult();
                screentransition.primaryId = new Integer(601);
                screentransition.primaryParams = (ArgMap)message;
                screentransition.alternateId = new Integer(600);
                screentransition.alternateParams = (ArgMap)message;
                I18n.translate("t.conneting to gps");
                monitoredactivityview.start(gpsconnecttask, screentransition);
                midlet.display.setCurrent(monitoredactivityview);
                break;
            }
            // With GPS running, a LocationTracker is registered as a GPS listener. The canvas
            // shows its track and runs on its own thread.
            LocationTracker locationtracker = new LocationTracker(midlet.app);
            GameHost.addListener(locationtracker);
            TrackCanvas trackcanvas1 = new TrackCanvas(midlet);
            trackcanvas1.initTrackWithGranularity(locationtracker, locationtracker.track);
            new Thread(trackcanvas1).start();
            midlet.display.setCurrent(trackcanvas1);
            break;

            case 603:
            // 603 accepts either a MessageItem or an ArgMap carrying "SelectString" as the
            // selected row text.
            String selected = null;
            if(message instanceof MessageItem)
                selected = ((MessageItem)message).text;
            if(message instanceof ArgMap)
                selected = (String)((ArgMap)message).get("SelectString");
            // The "> new" and "> get from net" rows are actions and the "no tracks" row a
            // placeholder, not tracks, so they are never published.
            if(!selected.equals((new StringBuffer()).append("> ").append(I18n.translate("m.new")).toString()) && !selected.equals((new StringBuffer()).append("> ").append(I18n.translate("m.get from net")).toString()) && !selected.equals(I18n.translate("m.no tracks"))) {
                String names[] = new String[1];
                names[0] = selected;
                Log.log((new StringBuffer()).append("TRACKS.handlePUBLISH: ").append(selected).toString());
                ServerConnectWorker storeWorker = midlet.app.buildStoreRequest(names, "Track");
                MonitoredActivityView progressView = new MonitoredActivityView(midlet);
                // The publish progress view leads back to 600, the main menu, through both of its
                // codes.
                progressView.startWithCodes(storeWorker, I18n.translate("t.publish"), 600, 600);
                midlet.display.setCurrent(progressView);
            }
            break;
            case 600:
                Log.log("TRACKS.handleMAIN");
                MenuModel menu = new MenuModel();
                String newLabel = (new StringBuffer()).append("> ").append(I18n.translate("m.new")).toString();
                // The "> new" row comes first and maps to 601 with no arguments. Each sorted track
                // name maps to 602 with a MessageItem holding that name.
                menu.addItem(null, newLabel, new Integer(601), null);
                String trackNames[] = midlet.app.getTracks();
                SortedStringList sortedNames = new SortedStringList(trackNames);
                String sorted[] = sortedNames.toArray();
                for(int j = 0; j < sorted.length; j++)
                    menu.addItem(null, sorted[j], new Integer(602), new MessageItem(sorted[j]));

                // Back maps to code 0 and publish maps to 603.
                menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 0);
                menu.addCommand(new Command(I18n.translate("m.publish"), Command.SCREEN, 4), 603);
                SelectList selectlist = new SelectList(midlet);
                selectlist.show(menu, I18n.translate("t.tracks actions"), List.IMPLICIT);
                // Preselects index 1, the first row after "> new".
                selectlist.setCurrentIndex(1);
                midlet.display.setCurrent(selectlist.getList());
                break;

		default:
			Log.log( "Unhandled event, defaulting to MAIN: " + event );
			// Recurses only once, because 600 is always handled by its own case.
			handleEvent( 600, message );
                break;
        }
    }

    public static void init(Display display) {
            // The display is not consulted, so icons are always sized 20 by 20.
            screenWidth = 20;
            screenHeight = 20;
    }

    /**
     * Names ending in "New" or "Download" use scaled desktop icons. Other names load
     * /images/icons/<name>.png. Any null result falls back to a toned placeholder image.
     */
    public static Image iconFor(String s) {
        Image image = null;
        if(s.endsWith("New"))
            image = desktopIcon("Add");
        else
        if(s.endsWith("Download"))
            image = desktopIcon("Download");
        else
            image = trackIcon(s);
        if(image != null)
            return image;
        else
            return ToneImages.getToned(screenWidth, screenHeight, 3, true);
    }

    private static Image trackIcon(String s) {
        String s1 = (new StringBuffer()).append("/images/icons/").append(s).append(".png").toString();
        Image image = null;
        try {
            image = Image.createImage(s1);
        }
        catch(IOException _ex) { }
        return image;
    }

    private static Image desktopIcon(String s) {
        Image image = AppController.loadImage((new StringBuffer()).append("/images/desktop/").append(s).append(".png").toString());
        // Scales the loaded image to the 20-pixel icon width.
        return ImageScaler.scaleToWidth(image, screenWidth);
    }
}
