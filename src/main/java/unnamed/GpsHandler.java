/*
 * Routes numeric GPS action codes from a WindowControl to screens and background tasks. These
 * cover picking a GPS source (built-in location API, Bluetooth discovery, serial port or a saved
 * URL), showing status, sharing the last fix by SMS, mail, map image or WAP page, and fetching a
 * weather forecast. handleAction is the single entry point: each handler either sets a screen on
 * midlet.display or dispatches another code back through midlet.dispatchAction, so control keeps
 * looping through the switch. Network work runs in a MonitoredActivityView or a new Thread, whose
 * results return as a message holding "MonActivity.netResult" under codes 416 and 422.
 * GameHost.getInstance() is the shared GPS state that most handlers read; code 400 is the GPS menu
 * most screens return to, and 700 leaves it.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.UUID;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.PhoneCapabilities;

public final class GpsHandler
{

    /**
     * Window controller that gives access to the display, the app, dispatchAction and the dialogs;
     * set once in the constructor and used by every handler.
     */
    private WindowControl midlet;

    public GpsHandler( WindowControl midlet )
    {
        this.midlet = midlet;
    }

    /**
     * Each case calls exactly one handler and returns, and unknown codes also show the GPS menu.
     * The message is null for codes dispatched without arguments (400, 402, 417), so handlers that
     * cast it to ArgMap need a caller that passes one.
     */
    public final void handleAction( int actionCode, Message message )
    {
        switch (actionCode)
        {
            // 400 is the hub: the menu itself redirects to the continuous view when a GPS
            // connection is already running.
            case 400:
                showMainMenu();
                return;


            case 402:
                GpsHandler.this.handleGPS_DISCOVER_GPS();

                return;

            case 403:
                GpsHandler.this.handleGPS_URL_FOUND( message );
                return;


            case 404:
                GpsHandler.this.handleGPS_STATUS( message );
                return;

            case 405:
                GpsHandler.this.handleGPS_CONTINOUS_VIEW( message );
                return;

        case 408:
                GpsHandler.this.handleGPS_RECORD_LOCATION( message );

                return;

            case 409:
                GpsHandler.this.handleGPS_MEASURE_DISTANCE( message );
                return;

            case 410:
                GpsHandler.this.handleGPS_DISCONNECT( message );
                return;


            case 411:
                handleGPS_METERS_CONTINOUS( message );
                return;

            case 412:
                handleGPS_SPEED_CONTINOUS( message );
                return;

            case 413:
                handleGPS_TEST_CONTINOUS( message );
                return;

            case 414:
                connectJsr179( message );
                return;

            case 415:
                fetchForecast( message );
                return;

            case 416:
                showForecast( message );
                return;

            case 417:
                showComPortList();
                return;

            case 418:
                comPortSelected( message );
                return;

            case 419:
                inviteSms( message );
                return;

            case 420:
                sendLocationSms( message );
                return;

            case 421:
                inviteMap( message );
                return;

            case 422:
                showMap( message );
                return;

            // Codes 406 and 407 sit out of numeric order; case order has no effect on which case
            // matches.
            case 406:
                inviteMail( message );
                return;

            case 407:
                sendMail( message );
                return;

            case 423:
                wapInvite( message );
                return;

            default:
                showMainMenu();
                return;
        }
    }



    /**
     * Opens the position from the "Location" entry in the phone's browser through platformRequest,
     * then hands off to the window controller.
     */
    private void wapInvite( Message message )
    {
        ArgMap args = (ArgMap)message;
        GpsLocation location = (GpsLocation)args.get("Location");

        if(args.get("ZoomLevel")!=null)
        {
            ((Integer)args.get("ZoomLevel")).intValue();
        }
        if(args.get("Width")!=null)
        {
            ((Integer)args.get("Width")).intValue();
        }
        if(args.get("Height")!=null)
        {
            ((Integer)args.get("Height")).intValue();
        }

        // The signed coordinates are printed with toString and parsed back, so they must print as
        // plain decimal numbers or parseDouble throws NumberFormatException.
        double latitude = Double.parseDouble(location.position.getSignedLatitude().toString());
        double longitude = Double.parseDouble(location.position.getSignedLongitude().toString());

        String url = "http://maps.example/portal/location/view_wap/index.jsp?lat="+latitude+"&lng="+longitude;

        try
        {
            // By the MIDP contract a true result means the MIDlet must exit before the platform
            // can serve the request; only in that case is menu command 3 issued.
            boolean isOpen = midlet.midlet.platformRequest(url);
            if(isOpen)
            {
                midlet.handleMenuCommand(3);
            }
        }
        catch (ConnectionNotFoundException ex)
        {
            // A missing browser ends in an error dialog and the current screen stays as it was.
            ex.printStackTrace();
            midlet.showError(I18n.translate("t.no wap browser"), I18n.translate("i.could not open page"));
        }
    }

    /**
     * Handles 407, the submit target of the mail InviteForm. It builds a mail from the "Mail"
     * recipient and the "Location" fix, sends it on a new thread, and returns to the menu without
     * waiting, so send failures are not reported here.
     */
    private void sendMail( Message message )
    {
        Log.log("GPS.GPS_INVITE_AUDIENCE_MAIL_COLLECTED");

        ArgMap args = (ArgMap)message;

        String recipient = (String)args.get("Mail");

        // The sender is derived from the app's user name plus a fixed mail domain.
        String sender = midlet.app.resolveUserName()+ "@mail.example";
        String subject = "My current position";

        GpsLocation location = (GpsLocation)args.get("Location");


        StringBuffer body = new StringBuffer();
        // Location is null when inviteMail found no last fix, and the apology text is sent
        // instead.
        if(location!=null)
        {
            StringBuffer mapUrl = new StringBuffer();
            mapUrl.append("http://maps.example/portal/showLocation.do?");
            mapUrl.append("lat=");
            mapUrl.append(location.position.getSignedLatitude());
            mapUrl.append("&lng=");
            mapUrl.append(location.position.getSignedLongitude());


            // The timestamp is the phone's time at send, not the fix time. Calendar months start
            // at zero, hence the +1. Hour and minute are zero-padded while day and month are not,
            // so 9 h 5 min prints as "09:05".
            Calendar time = Calendar.getInstance();
            body.append("Hi there,\n\nMy position at ");

            body.append(time.get(Calendar.DATE));
            body.append("/");
            body.append(time.get(Calendar.MONTH)+1);

            body.append(" ");
            body.append(time.get(Calendar.YEAR));

            body.append(" ");
            body.append((time.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : ""));
            body.append(Integer.toString(time.get(Calendar.HOUR_OF_DAY)));

            body.append(":");
            body.append((time.get(Calendar.MINUTE) < 10 ? "0" : ""));
            body.append(Integer.toString(time.get(Calendar.MINUTE)));


            body.append(" is:\n\n");

            // The position text comes from GpsLocation's own toString.
            body.append(location);
            body.append("\n");
            body.append("Click this link to see where that is:\n");
            body.append(mapUrl);
            body.append("\n");
        }
        else
        {
            body.append("Hi there,\n");
            body.append(" Wanted to show you something cool, but the GPS was not connected...");
            body.append("\n\nSorry!");
        }
        MailMessage mail = new MailMessage(recipient, sender, subject, body.toString());
        ServerConnectWorker worker = midlet.app.buildMailRequest(mail);
        // The worker runs unattended; nothing here joins it or checks its result.
        new Thread(worker).start();

        //Dont wait for eventual error
        midlet.dispatchAction(400, null);
    }

    /**
     * Captures the last fix when the form opens, so the mail later shows that position even if the
     * GPS moves on. The form goes to 407 on its first target and 400 on its second, both with the
     * same args.
     */
    private void inviteMail( Message message )
    {
        Log.log("GPS.GPS_INVITE_AUDIENCE_MAIL_COLLECT");
        GameHost gps = GameHost.getInstance();
        GpsLocation location = gps.getLastFix();

        ArgMap args = new ArgMap();
        args.set("Location",location);

        // True selects the mail variant of the form; inviteSms passes false.
        InviteForm form = new InviteForm(midlet, true);
        form.setTargets(407, args, 400, args);
        midlet.display.setCurrent(form.getForm());
    }

    /**
     * Same flow as inviteMail, but the form's first target is 420 (sendLocationSms). The fix may
     * be null here if the GPS has none yet.
     */
    private void inviteSms( Message message )
    {
        Log.log("GPS.handleGPS_INVITE_AUDIENCE_SMS_COLLECT");
        GameHost gps = GameHost.getInstance();
        GpsLocation location = gps.getLastFix();

        ArgMap args = new ArgMap();
        args.set("Location",location);

        InviteForm form = new InviteForm(midlet, false);
        form.setTargets(420, args, 400, args);

        midlet.display.setCurrent(form.getForm());
    }

    /**
     * Starts a background MapImageTask for the given location and, on success, routes the
     * downloaded image to 422 (showMap) together with the zoom and size used. The alternate route
     * goes back to the menu.
     */
    private void inviteMap( Message message )
    {
        ArgMap args = (ArgMap)message;

        GpsLocation location = (GpsLocation)args.get("Location");

        // Zoom 13 and a 200×200 image are the defaults when the message lacks these entries;
        // showMap repeats the same defaults so both sides agree.
        int zoomLevel = 13;
        if(args.get("ZoomLevel")!=null)
        {
            zoomLevel = ((Integer)args.get("ZoomLevel")).intValue();
        }

        int width = 200;
        if(args.get("Width")!=null)
        {
            width = ((Integer)args.get("Width")).intValue();
        }

        int height = 200;
        if(args.get("Height")!=null)
        {
            height = ((Integer)args.get("Height")).intValue();
        }

        double lat = Double.parseDouble(location.position.getSignedLatitude().toString());
        double lng = Double.parseDouble(location.position.getSignedLongitude().toString());


        // The location, zoom level and size are passed on to 422; the map image arrives as the
        // activity's net result.
        ArgMap newArgs = new ArgMap("Location", location);
        newArgs.set("ZoomLevel", new Integer(zoomLevel));
        newArgs.set("Width", new Integer(width));
        newArgs.set("Height", new Integer(height));
        // The task uses the parsed doubles, while newArgs keeps the original GpsLocation for the
        // canvas.
        MapImageTask task = new MapImageTask(lat,lng,width,height,zoomLevel);

        MonitoredActivityView monitoredActivity = new MonitoredActivityView(midlet);
        // The activity view owns the transition: primaryId is taken on success, alternateId
        // otherwise, and the alternate carries no parameters.
        ScreenTransition transition = monitoredActivity.createResult();
        transition.primaryId = new Integer(422);
        transition.primaryParams = newArgs;
        transition.alternateId = new Integer(400);
        transition.alternateParams = null;

        I18n.translate("t.download");
        // The task starts before the view is made current, so the download may already be running
        // when the screen appears.
        monitoredActivity.start(task, transition);

        midlet.display.setCurrent(monitoredActivity);
    }

    /**
     * Handles 416, the success code of fetchForecast. It turns the StringStore in the net result
     * into a six-column forecast table, or falls back to the continuous view with an info dialog
     * when the result has no "Forecast" entry.
     */
    private void showForecast( Message message )
    {
        ArgMap args = (ArgMap)message;
        NetResult result = (NetResult)args.get("MonActivity.netResult");
        Object [] params = result.results;

        StringStore results = (StringStore)params[0];

        if(results.get("Forecast") == null )
        {
            // The continuous view is dispatched first and the info dialog is shown after it, so
            // the dialog appears over that view.
            midlet.dispatchAction(405, message);

            midlet.showInfo(I18n.translate("th.unavailable"), I18n.translate("i.no forecast available"));

            return;
        }

        ForecastData forecast = (ForecastData)ForecastData.parse(
                results.get("Forecast"));



        String [] headers = new String [] {
           I18n.translate("th.date"),
           I18n.translate("th.from-to"),
           I18n.translate("th.temp"),
           I18n.translate("th.precipitation"),
           I18n.translate("th.wind dir"),
           I18n.translate("th.wind speed")
        };

        // One row per forecast item and one column per header (six), filled in header order by the
        // loop.
        String [] [] rows = new String [forecast.getItems().size()] [headers.length];

        Vector items = forecast.getItems();
        for (int i = 0; i < items.size(); i++)
        {
            WeatherData weather = (WeatherData)items.elementAt(i);
            Calendar from = Calendar.getInstance();
            from.setTime(weather.getFromDate());

            Calendar to = Calendar.getInstance();
            to.setTime(weather.getToDate());


            String day = Integer.toString(from.get(Calendar.DATE));
            String month = Integer.toString(from.get(Calendar.MONTH)+1);
            rows[i][0] = day+"/"+month;

            // Hours are zero-padded, so an interval from hour 6 to hour 12 prints as "06-12"; the
            // date column is day and one-based month without padding.
            String fromHour = (from.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "")+from.get(Calendar.HOUR_OF_DAY);
            String toHour = (to.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "")+to.get(Calendar.HOUR_OF_DAY);
            rows[i][1] = fromHour+"-"+toHour;

            rows[i][2] = Float.toString(weather.getTemperature());

            rows[i][3] = Float.toString(weather.getPrecipitation());

            rows[i][4] = weather.getWindCompass();

            rows[i][5] = Float.toString(weather.getWindSpeed());
        }


        MenuModel menu = new MenuModel();

        // Back returns to the GPS menu and passes the original message on.
        menu.addCommandTarget(new Command(I18n.translate("a.back"),Command.BACK,30), 400, message);

        TableCanvas table = new TableCanvas(midlet);
        // The title is the forecast's region and code, lower-cased and joined by a slash.
        table.setTitle(forecast.getRegion().toLowerCase()+"/"+forecast.getCode().toLowerCase());
        table.setTable(headers, rows, items.size(), headers.length, menu.getCommands());
        table.setCompact(true);
        midlet.display.setCurrent(table.getDisplayable());
    }

    /**
     * Requests the weather for the last fix's signed coordinates; the monitored view goes to 416
     * on success and 400 otherwise.
     */
    private void fetchForecast( Message message )
    {
        GameHost gps = GameHost.getInstance();
        GpsLocation location = gps.getLastFix();

        ServerConnectWorker worker = midlet.app.buildWeatherRequest( location.position.getSignedLatitude(), location.position.getSignedLongitude());
        MonitoredActivityView monitoredActivity = new MonitoredActivityView(midlet);
        monitoredActivity.startWithCodes(worker, I18n.translate("t.downloading courses"), 416, 400);
        midlet.display.setCurrent(monitoredActivity);
    }

    /**
     * Switches to the built-in location mode. builtInGps=true marks this mode, and clearing gpsUrl
     * drops the saved Bluetooth/serial URL.
     */
    private void connectJsr179( Message message )
    {
        // The config is saved before the mode switch, so the next start already sees built-in mode
        // and no saved URL.
        Config config = midlet.getApp().loadConfig();
        config.setBuiltInGps(true);
        config.setGpsUrl(null);
        midlet.getApp().saveConfig(config);

        // 1: JSR-179 location mode
        GameHost.setMode(1);
        // The connection URL on the host is also cleared so that it matches the saved config.
        GameHost gps = GameHost.getInstance();
        gps.setConnectionUrl(null);
        try
        {
            // Pause briefly after switching the GPS mode
            Thread.sleep(1000);
        }
        catch (InterruptedException ex)
        {
            // An interrupted pause is only printed; the menu is still dispatched.
            ex.printStackTrace();
        }

        // The menu redirects to the continuous view if the host reports it is running.
        midlet.dispatchAction(400, null);
    }

    /**
     * The three continuous handlers differ only in the first value passed to
     * GpsStatusCanvas.start: 2 here, 1 for meters, 0 for speed. All use 400 for both follow-up
     * codes.
     */
    private void handleGPS_TEST_CONTINOUS( Message message )
    {
        Log.log("GPS.handleGPS_TEST_CONTIONOUS");
        GpsStatusCanvas screen = new GpsStatusCanvas(midlet);
        screen.start(2,400, 400);
        midlet.display.setCurrent(screen);
    }

    private void handleGPS_SPEED_CONTINOUS( Message message )
    {
        Log.log("GPS.handleGPS_METERS_CONTIONOUS");
        GpsStatusCanvas screen = new GpsStatusCanvas(midlet);
        I18n.translate("t.speed");
        screen.start(0, 400, 400);
        // Only the speed variant sets a title on the canvas.
        screen.setTitle(I18n.translate("t.speed"));
        midlet.display.setCurrent(screen);
    }

    private void handleGPS_METERS_CONTINOUS( Message message )
    {
        Log.log("GPS.handleGPS_METERS_CONTIONOUS");
        GpsStatusCanvas screen = new GpsStatusCanvas(midlet);
        screen.start(1, 400, 400);
        midlet.display.setCurrent(screen);

    }

    /**
     * Handles 418 from the port list or the quick menu item. It builds a serial URL such as
     * "comm:COM0;baudrate=9600" from the chosen port and sends it through 403, so it is saved and
     * connected exactly like a discovered Bluetooth URL.
     */
    private void comPortSelected( Message message )
    {
        Log.log("GPS.handleGPS_COM_PORT_SELECTED");
        MessageItem item = (MessageItem)message;
        String comPort = item.text;
        String serialGpsUrl = "comm:"+comPort+";baudrate=9600";
        ArgMap args = new ArgMap("GPSUrl",serialGpsUrl);
        midlet.dispatchAction(403, args);
    }

    /**
     * Handles 420 from the SMS InviteForm. A null "PhoneNo" just returns to the menu. Otherwise
     * the comma-separated list is split and trimmed, so "123, 456" gives two entries, and one
     * ImageScaler is built per number, all carrying the same link text. A single ServerConnectTask
     * then runs them, and the menu follows either way.
     */
    private void sendLocationSms( Message message )
    {
        Log.log("GPS.handleGPS_INVITE_AUDIENCE_MAIL_SMS_COLLECTED");
        ArgMap args = (ArgMap)message;
        String phoneNo = (String)args.get("PhoneNo");
        if(phoneNo == null)
        {
            midlet.dispatchAction(400, null);
            return;
        }

        GpsLocation location = (GpsLocation)args.get("Location");

        // The link embeds the signed coordinates as they print from the coordinate objects.
        String linkUrl = "http://maps.example/portal/location/view_wap/index.jsp?lat="+location.position.getSignedLatitude()+"&lng="+location.position.getSignedLongitude();

        StringBuffer buffer = new StringBuffer();
        buffer.append(I18n.translate("i.my location"));
        buffer.append(": ");
        buffer.append(linkUrl);

        StringTokenizer st = new StringTokenizer(phoneNo, ",");
        String [] mobileNos = st.tokens();

        ImageScaler [] workers = new ImageScaler[mobileNos.length];

        for (int i = 0; i < mobileNos.length; i++)
        {
            workers[i] = new ImageScaler(mobileNos[i].trim(), buffer.toString());
        }

        ServerConnectTask task = new ServerConnectTask(workers);
        MonitoredActivityView view = new MonitoredActivityView(midlet);
        view.startWithCodes(task, I18n.translate("t.send SMS"), 400, 400);

        midlet.display.setCurrent(view);
    }

    /**
     * Handles 422 after inviteMap's download. It expects this map to hold both the net result
     * (image at index 0) and the location, zoom and size entries set in inviteMap, and passes them
     * to a MapCanvas whose exit code is 400.
     */
    private void showMap( Message message )
    {

        ArgMap args = (ArgMap)message;
        NetResult result = (NetResult)args.get("MonActivity.netResult");
        Object [] params = result.results;

        Image image = (Image)params[0];

        GpsLocation location = (GpsLocation)args.get("Location");

        int zoomLevel = 13;
        if(args.get("ZoomLevel")!=null)
        {
            zoomLevel = ((Integer)args.get("ZoomLevel")).intValue();
        }

        int width = 200;
        if(args.get("Width")!=null)
        {
            width = ((Integer)args.get("Width")).intValue();
        }

        int height = 200;
        if(args.get("Height")!=null)
        {
            height = ((Integer)args.get("Height")).intValue();
        }

        MapCanvas mapCanvas = new MapCanvas(midlet);
        mapCanvas.show(location,image, width, height,zoomLevel,400);
        midlet.display.setCurrent(mapCanvas);
    }

    /**
     * Shows the distance between the two most recent fixes in the host's history (the last and the
     * one before it), as recorded by code 408. With fewer than two fixes the dialog holds only its
     * heading.
     */
    private void handleGPS_MEASURE_DISTANCE( Message message )
    {
        Log.log("GPS.handleGPS_MEASURE_DISTANCE");
        GameHost gps = GameHost.getInstance();
        GpsLocation [] locations = gps.getFixHistory();
        StringBuffer buffer = new StringBuffer();
        buffer.append("Distance:\n");

        if(locations.length>1)
        {
            Coordinate pointG = locations[locations.length-1].position;
            Coordinate pointH = locations[locations.length-2].position;

            Decimal d = pointG.distanceTo(pointH);

            buffer.append("Distance (m): "+d+"\n");
            buffer.append("A: "+pointG+"\n");
            buffer.append("B: "+pointH+"\n");
        }
        midlet.showInfo("GPS Info", buffer.toString());
    }

    /**
     * Starts a Bluetooth device and service search with the general inquiry access code and short
     * UUID 3, and shows the discovery screen. The result list is created before discovery starts,
     * and the screen is set current afterwards.
     */
    private void handleGPS_DISCOVER_GPS()
    {
        Log.log("GPS.handleGPS_DISCOVER_GPS_URL");
        CommandHandler ref = new CommandHandler(midlet);
        ref.discoveryScreen = new BluetoothDiscovery(ref);

        ref.discoveryScreen.createResultList();

        Display disp = midlet.display;

        UUID[] uuids = new UUID[]{new UUID(3)};

        ref.discoveryScreen.startDiscovery(DiscoveryAgent.GIAC,uuids);

        disp.setCurrent(ref.discoveryScreen.getScreen());
    }

    /**
     * Saves the URL with builtInGps=false, so the main menu can offer "reconnect" on a later start.
     * Then it connects in URL mode.
     */
    private void handleGPS_URL_FOUND( Message message )
    {
        Log.log("GPS.handleGPS_URL_FOUND");
        ArgMap args = (ArgMap)message;

        // The URL may come from Bluetooth discovery, from the menu's reconnect item, or from
        // comPortSelected.
        String url = (String)args.get("GPSUrl");

        //Store the GPS url so it can be reconnected from the menu
        Config config = midlet.getApp().loadConfig();
        config.setGpsUrl(url);
        config.setBuiltInGps(false);
        midlet.getApp().saveConfig(config);

        // 0: Bluetooth/serial url mode
        GameHost.setMode(0);
        GameHost gps = GameHost.getInstance();
        gps.setConnectionUrl(url);

        // Both outcomes of the connect task lead to 400, and the menu forwards to the continuous
        // view once the host is running, so success needs no separate code.
        GpsConnectTask task = new GpsConnectTask(gps);
        MonitoredActivityView monitored = new MonitoredActivityView(midlet);

        monitored.startWithCodes(task, I18n.translate("t.connecting to gps"), 400, 400);

        midlet.display.setCurrent(monitored);
    }

    /**
     * Resets the shared GPS host but leaves the saved URL in the config, so the menu can still
     * offer reconnect.
     */
    private void handleGPS_DISCONNECT( Message message )
    {
        Log.log("GPS.handleGPS_DISCONNECT");
        GameHost gps = GameHost.getInstance();
        gps.reset();

        midlet.dispatchAction(400, null);
    }

    /**
     * Adds the current fix to the host's history only when the fix is valid, then reports the
     * connection state, the lock state and the recorded position. The recorded fixes feed
     * handleGPS_MEASURE_DISTANCE.
     */
    private void handleGPS_RECORD_LOCATION( Message message )
    {
        Log.log("GPS.handleGPS_RECORD_LOCATION");
        GameHost gps = GameHost.getInstance();

        StringBuffer buffer = new StringBuffer();
        buffer.append("Captured:\n");
        buffer.append("Connected: "+gps.isRunning()+"\n");
        buffer.append("Satelite lock: "+gps.isFixValid()+"\n");
        if(gps.isFixValid())
        {
            gps.recordFix();
            GpsLocation location = gps.getLastFix();
            if(location!=null)
            {
                buffer.append(location.position.toString()+"\n");
            }
        }
        midlet.showInfo("GPS Info", buffer.toString());
    }

    /**
     * The screen runs on its own thread. Of the commands set here, back, disconnect and speed are
     * added at this point (the screen adds the others on a fix), and back uses action 700 like the
     * main menu's back command.
     */
    private void handleGPS_CONTINOUS_VIEW( Message message )
    {
        Log.log("GPS.handleGPS_CONTINOUS_VIEW");
        GpsStatusScreen screen = new GpsStatusScreen(midlet);
        GameHost gps = GameHost.getInstance();

        // The screen reads positions from the same shared GameHost instance that the other
        // handlers use.
        screen.locationSource = gps;
        screen.doneCode = 700;
        screen.doneCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
        screen.speedCommand = new Command(I18n.translate("m.continous speed"), Command.SCREEN, 3);
        screen.mailCommand = new Command(I18n.translate("m.mail current position"), Command.SCREEN, 2);
        screen.smsCommand = new Command(I18n.translate("m.sms position"), Command.SCREEN, 1);
        screen.showPositionCommand = new Command(I18n.translate("m.show position"), Command.SCREEN, 0);
        screen.weatherCommand = new Command(I18n.translate("m.weather"), Command.SCREEN, 4);
        screen.disconnectCommand = new Command(I18n.translate("a.disconnect"), Command.SCREEN, 5);
        screen.mapCommand = new Command(I18n.translate("a.coordinates on map"), Command.SCREEN, 6);
        screen.addCommand(screen.doneCommand);
        screen.addCommand(screen.disconnectCommand);
        screen.addCommand(screen.speedCommand);
        // The screen is its own command listener, so the commands set here are handled inside
        // GpsStatusScreen.
        screen.setCommandListener(screen);
        // The screen's thread starts before it becomes current.
        new Thread(screen).start();

        midlet.display.setCurrent(screen);
    }

    /**
     * Builds a translated status dialog. Position lines appear only with a valid fix and a
     * non-null last fix; altitude is shown as a whole number and accuracy comes from the host.
     */
    private void handleGPS_STATUS( Message message )
    {
        Log.log("GPS.handleGPS_STATUS");
        GameHost gps = GameHost.getInstance();

        StringBuffer buffer = new StringBuffer();
        buffer.append(I18n.translate("i.connected")+": "+(gps.isRunning()?I18n.translate("i.true"):I18n.translate("i.false")));

        buffer.append("\n");
        buffer.append(I18n.translate("i.satelite lock")+": "+( gps.isFixValid() ? I18n.translate("i.true") : I18n.translate("i.false")));
        buffer.append("\n");
        if(gps.isFixValid())
        {
            GpsLocation location = gps.getLastFix();
            if(location!=null)
            {
                buffer.append(I18n.translate("i.latitude")+": "+location.position.formatLatitude());
                buffer.append("\n");
                buffer.append(I18n.translate("i.longitude")+": "+location.position.formatLongitude());
                buffer.append("\n");
                buffer.append(I18n.translate("i.altitude")+" ("+I18n.translate("i1.meter")+")"+": "+location.position.getAltitude().toLong());
                buffer.append("\n");
                buffer.append(I18n.translate("i.accuracy")+" ("+I18n.translate("i1.meter")+")"+": "+gps.getAccuracy());
            }
        }
        midlet.showInfo(I18n.translate("t.gps info"), buffer.toString());
    }

    /**
     * Builds the GPS menu from the phone's capabilities, unless a running GPS host makes it jump
     * straight to the continuous view. Items exist only for supported connection types, while the
     * tracks item (600), back (700) and help are always present.
     */
    private void showMainMenu()
    {
        Log.log("GPS.handleGPS_MAIN_MENU");
        MenuModel model = new MenuModel();

        // isInitialized is checked first, so the menu never creates the host just to test whether
        // it is running.
        if(GameHost.isInitialized())
        {
            GameHost gps = GameHost.getInstance();
            if(gps.isRunning())
            {
                midlet.dispatchAction(405, null);
                return;
            }
        }

        if(PhoneCapabilities.getInstance().isSupported("jsr179"))
        {
            model.addItem( null, I18n.translate("m.gps-jsr179"), new Integer(414), null);
        }


        if(PhoneCapabilities.getInstance().isSupported("btooth"))
        {
            Config config = midlet.getApp().loadConfig();

            String gpsUrl = null;
            if(config!=null)
            {
                // The config gpsUrl field holds the last GPS connection URL saved by
                // handleGPS_URL_FOUND. connectJsr179 clears it, which hides the reconnect item.
                gpsUrl = midlet.getApp().loadConfig().getGpsUrl();
            }
            // The reconnect item reuses 403 with the saved URL, the same path a fresh discovery
            // takes.
            if(gpsUrl!=null)
            {
                ArgMap gpsArgs = new ArgMap();
                gpsArgs.set("GPSUrl", gpsUrl);model.addItem( null, I18n.translate("m.reconnect gps"), new Integer(403),gpsArgs);
            }

            model.addItem( null, I18n.translate("m.discover gps"), new Integer(402), null);
        }

        if(PhoneCapabilities.getInstance().isSupported("comPortGps"))
        {
            boolean serialGps = false;

            // The platform lists serial ports as a comma-separated system property; it may be
            // null, and then no quick item is added.
            String portList = System.getProperty("microedition.commports");
            String defaultPort = "AT5";

            if(portList != null)
            {
                // A substring match: a list such as "COM0,AT5" contains the default port, and its
                // quick item then dispatches 418 directly with that port.
                int defaultPortPos = portList.indexOf(defaultPort);
                serialGps = defaultPortPos!=-1;
            }

            if(serialGps)
            {
                model.addItem(null, I18n.translate("m.sonyericsson hge-100"), new Integer(418), new MessageItem(defaultPort));
            }

            model.addItem( null, I18n.translate("m.serial ports"), new Integer(417), null);
        }

        model.addItem( null, I18n.translate("m.tracks"), new Integer(600), null);

        model.addCommand(new Command(I18n.translate("a.back"),Command.BACK,30), 700);

        ArgMap args = new ArgMap();
        args.set("nextOK",new Integer(400));
        args.set("text", I18n.translate("h.gps"));
        // Help goes to code 6 with the help text and "nextOK" set to 400, so closing help comes
        // back to this menu.
        model.addCommandTarget(new Command(I18n.translate("a.help"),Command.HELP,20), 6, args);

        SelectList menu = new SelectList(midlet);
        menu.show(model, I18n.translate("t.gps actions"), List.IMPLICIT);

        midlet.display.setCurrent(menu.getList());
    }

    /**
     * Lists every port named in the platform's comma-separated serial port property as an item
     * that dispatches 418 with its name; back returns to 400.
     */
    private void showComPortList()
    {
        Log.log("GPS.handleGPS_LIST_COM_PORTS");
        MenuModel comPortModel = new MenuModel();

        String portList = System.getProperty("microedition.commports");
        StringTokenizer st = new StringTokenizer(portList, ',');
        String [] tokens = st.tokens();

        for (int i = 0; i < tokens.length; i++)
        {
            comPortModel.addItem( null, tokens[i], new Integer(418), new MessageItem(tokens[i]));
        }

        comPortModel.addCommand(new Command(I18n.translate("a.back"),Command.BACK,30), 400);

        SelectList portMenu = new SelectList(midlet);
        portMenu.show(comPortModel, I18n.translate("t.select com port"), List.IMPLICIT);

        midlet.display.setCurrent(portMenu.getList());
    }

}
