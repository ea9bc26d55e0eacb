/*
 * Turns numeric action codes from the settings and tools area into screens, server requests and
 * stored preference changes. The only entry point is menuAction; each code either builds a menu,
 * table or form and makes it current on the shared display, or starts a MonitoredActivityView with
 * a worker plus two follow-up codes. The handlers for those first follow-up codes read the server
 * reply from the message under "MonActivity.netResult". Several flows span more than one code:
 * languages (721, 722, 723, 724), account status (717, 718), upgrade (709, 715, 716) and the golf
 * bag (710, 711, 712, 713, 714). Preferences are read and written through context.app.loadConfig
 * and saveConfig, and each change is followed by a redisplay.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.PhoneCapabilities;

/**
 * Keeps no state of its own apart from the window context, so each action rebuilds its screen from
 * config, records or the incoming message.
 */
public final class MenuController {

    /**
     * Gives access to the application (requests, records, config), the display, the MIDlet and
     * dispatchAction, which re-enters this controller with another code.
     */
    private WindowControl context;

    public MenuController(WindowControl context) {
        this.context = context;
    }

    /**
     * Starts action 717 by asking the server for the "Subscriber" entry filed under the resolved
     * user name. Success is handed to 718 (showAccountStatus), and the other code, 700, goes back
     * to the settings menu.
     */
    private void downloadSubscriber() {
        Log.log("ABOUT.handleACCOUNT_STATUS_START");

        String[] directories = new String[] {
            context.app.resolveUserName()
        };

        ServerConnectWorker worker = context.app.buildGetRequest(directories, "Subscriber");

        MonitoredActivityView activity = new MonitoredActivityView(context);
        activity.startWithCodes(worker, I18n.translate("t.download"),
                718, 700);

        context.display.setCurrent(activity);
    }

    /**
     * Handles 718 with the reply from downloadSubscriber. It parses the first result store into a
     * Subscription, writes the license class and the expiry into the config, and then shows the
     * data as a two-column table.
     */
    private void showAccountStatus(final Message message) {

        Log.log("ABOUT.handleACCOUNT_STATUS_END");

        ArgMap tuple = (ArgMap) message;

        NetResult result = (NetResult) tuple.get("MonActivity.netResult");
        // Each result is cast to StringStore. With an empty results array, stores[0] two lines
        // below throws ArrayIndexOutOfBoundsException.
        StringStore[] stores = new StringStore[result.results.length];
        for (int i = 0; i < stores.length; i++) {
            stores[i] = (StringStore) result.results[i];
        }

        final Subscription subscription = (Subscription) Subscription.parse(stores[0].get("Subscriber"));
        Log.log("Subscriber lifecycle: " + subscription.getLicenseClass());

        // Store the subscription state on the client
        Config config = context.app.loadConfig();
        config.setStatus(subscription.getLicenseClass());
        config.setClientId(subscription.getExpiry());
        context.app.saveConfig(config);

        // Five rows of label and value pairs. Row 0 acts as a heading with an empty label cell,
        // and setRows below is given the same 5 by 2 size.
        String[][] listItems = new String[5][2];
        listItems[0][0] = "";
        listItems[0][1] = I18n.translate("i.status");
        listItems[1][0] = I18n.translate("i.account type");
        listItems[1][0] = I18n.translate("i.license key");
        listItems[1][1] = subscription.getSsn();
        listItems[2][0] = I18n.translate("i.suspended");
        // The boolean is shown as translated "i.true" or "i.false" text rather than as a Java
        // literal.
        listItems[2][1] = subscription.isActive() ? I18n.translate("i.true") : I18n.translate("i.false");
        listItems[3][0] = I18n.translate("i.license expires");
        // A missing expiry is shown as an empty cell so the table never holds a null value.
        listItems[3][1] = subscription.getExpiry() != null ? subscription.getExpiry() : "";
        listItems[4][0] = I18n.translate("l.password");
        listItems[4][1] = subscription.getSwp(); // Software password

        MenuModel menu = new MenuModel();
        // Back returns to the settings menu (700) and passes the original message along as its
        // argument.
        menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
                700, message);

        TableCanvas canvas = new TableCanvas(context);
        canvas.setRows(listItems, 5, 2, menu.getCommands());
        canvas.setCompact(true);
        canvas.setTitle(I18n.translate("m.account status"));
        context.display.setCurrent(canvas.getDisplayable());
    }

    /**
     * Handles 722, the reply to the directory request from 721. The "DirList" array in the first
     * store is sorted and each name becomes a list entry that dispatches 723 with a MessageItem
     * holding that name.
     */
    private void showLanguageList(final Message message) {

        Log.log("LANGUAGE_LIST_FROM_NET_DONE");

        ArgMap tuple = (ArgMap) message;

        NetResult result = (NetResult) tuple.get("MonActivity.netResult");

        // An empty reply and an empty directory list both end in a dialog whose OK and Cancel
        // codes return to 700.
        if (result.results.length > 0) {

            StringStore store = (StringStore) result.results[0];
            SortedStringList languages = new SortedStringList(store.getArray("DirList"));
            String[] list = languages.toArray();

            // toArray may yield null or a zero-length array; in both cases nothing can be chosen,
            // so the dialog is shown and the method returns.
            if (list == null || list.length <= 0) {
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.showWithCancel(I18n.translate("t.no languages"),
                        I18n.translate("i.nothing to download"), "",
                        null, 700, 700);
                context.display.setCurrent(dialog.getForm());
                return;
            }

            MenuModel menu = new MenuModel();
            for (int i = 0; i < list.length; i++) {
                MessageItem item = new MessageItem(list[i]);
                // The MessageItem carries the directory name, and downloadLanguage uses it as the
                // topic id.
                menu.addItem(null, list[i], new Integer(723), item);
            }
            menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30),
                    700);

            SelectList main = new SelectList(context);
            main.show(menu, I18n.translate("t.select language"), List.IMPLICIT);
            context.display.setCurrent(main.getList());

        } else {

            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.showWithCancel(I18n.translate("t.no players"),
                    I18n.translate("i.nothing to download"), "",
                    null, 700, 700);
            context.display.setCurrent(dialog.getForm());
        }
    }

    /**
     * Handles 703, the list of languages built into the application, read from an application
     * property.
     */
    private void showLanguageMenu() {

        String languages = context.midlet.getAppProperty("Wegolf-Languages");
        // The property holds name and id tokens in turn, separated by "|". For example
        // "English|en|Norsk|no" gives two entries, each dispatching 704 with Locale and Language
        // set.
        StringTokenizer st = new StringTokenizer(languages, "|");
        String english = st.nextToken();
        String id = st.nextToken();

        MenuModel menu = new MenuModel();

        // Tokens are taken in pairs, name first, and the loop ends when the name token comes back
        // null.
        while (english != null) {
            ArgMap args = new ArgMap("Locale", id);
            args.set("Language", english);
            // The display text is the translated name, while the untranslated name travels in the
            // args so 704 can translate it again after the switch.
            menu.addItem(null, I18n.translate(english),
                    new Integer(704), args);
            english = st.nextToken();
            id = st.nextToken();
        }

        menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30),
                700);

        SelectList main = new SelectList(context);
        main.show(menu, I18n.translate("t.select language"), List.IMPLICIT);
        context.display.setCurrent(main.getList());
    }

    /**
     * Handles 723 by requesting the "I18NStrings" record named by the chosen directory entry;
     * success goes to 724.
     */
    private void downloadLanguage(final Message message) {
        Log.log("LANGUAGE_DOWNLOAD ");

        MessageItem item = (MessageItem) message;

        String[] topicIds = new String[] {
            item.text
        };

        ServerConnectWorker worker = context.app.buildGetRequest(topicIds, "I18NStrings");

        MonitoredActivityView activity = new MonitoredActivityView(context);
        activity.startWithCodes(worker, I18n.translate("t.download"),
                724, 700);

        context.display.setCurrent(activity);
    }

    /**
     * Handles 724 by decoding the downloaded strings, replacing the stored language record and
     * making the strings current at once.
     */
    private void onLanguageDownloaded(final Message message) {

        Log.log("LANGUAGE_DOWNLOAD_DONE ");

        ArgMap tuple = (ArgMap) message;

        NetResult result = (NetResult) tuple.get("MonActivity.netResult");
        StringStore[] stores = new StringStore[result.results.length];
        for (int i = 0; i < stores.length; i++) {
            stores[i] = (StringStore) result.results[i];
        }

        String i18nStore = stores[0].get("I18NStrings");

        I18nStrings strings = (I18nStrings) I18nStrings.decodeFromString(i18nStore);

        // The record for the previously stored language is deleted before the new one is saved, so
        // one downloaded language record is kept at a time. When no language is stored, nothing is
        // deleted.
        String locale = context.app.getStoredLanguage();
        if (locale != null) {
            context.app.deleteRecord(locale, "I18NStrings");
        }

        // Strings are installed before 700 is dispatched, so the rebuilt settings menu and the
        // timed notice are already in the new language.
        context.app.saveRecord(strings);

        // Set the loaded strings
        I18n.setStrings(strings);

        // Total refresh required
        context.dispatchAction(700, null);
        context.showTimedInfo(3000, "", I18n.translate("i.language changed to") + " " + I18n.translate("id.language"));
    }

    /**
     * Handles 705 by offering a multiple-choice list of players who have a non-empty phone value
     * in their stored record.
     */
    private void selectPlayersForEmail(final Message message) {
        String[] players = context.app.getPlayers();

        // getPlayers marks "no players" with a translated placeholder as its first entry, so that
        // text is compared instead of checking for an empty array.
        if (players[0].equals(I18n.translate("m.no players"))) {
            context.showInfo(I18n.translate("t.missing phone"), I18n.translate("i.please make sure there are players with email addresses"));
            return;
        }

        SortedStringList sortedPlayers = new SortedStringList(players);
        String[] playersArray = sortedPlayers.toArray();

        MenuModel menu = new MenuModel();
        boolean somePlayers = false;
        for (int i = 0; i < playersArray.length; i++) {
            // Each player's record is loaded by name. Players whose phone is null or empty are
            // left out, and if none remain the info below is shown.
            PlayerRecord pr = (PlayerRecord) context.app.loadRecord(playersArray[i], "Player");
            if (pr.getPhone() != null && pr.getPhone().length() > 0) {
                // Items carry no action code; in this MULTIPLE list, selection marks players, and
                // Next (125) carries the original message on.
                menu.addItem(null, playersArray[i], null, null);
                somePlayers = true;
            }
        }

        if (!somePlayers) {
            context.showInfo(I18n.translate("t.missing email addresses"),
                I18n.translate("i.please make sure there are players with email addresses"));
            return;
        }

        menu.addCommandTarget(new Command(I18n.translate("a.next"), Command.SCREEN, 0),
                125, message);
        menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30),
                100);

        SelectList main = new SelectList(context);
        main.show(menu, I18n.translate("t.select players"), List.MULTIPLE);
        context.display.setCurrent(main.getList());
    }

    /**
     * Handles 715 by comparing the version string from the server's first result with the
     * installed version and offering an upgrade only when the server's version is higher.
     */
    private void checkSoftwareVersion(final Message message) {
        ArgMap tuple = (ArgMap) message;

        NetResult result = (NetResult) tuple.get("MonActivity.netResult");
        StringStore[] stores = new StringStore[1];
        stores[0] = (StringStore) result.results[0];

        String myVersion = context.app.getVersion();
        String latestVersionAvailable = stores[0].get("Version");
        Log.log("ABOUT.handleSOFTWARE_UPGRADE_END: myVersion = "
                + myVersion + " latestVersionAvailable = "
                + latestVersionAvailable);

        // The dotted parts compare as numbers (1.10.0 is above 1.9.0); a missing part counts as 0.
        String[] latest = new StringTokenizer(latestVersionAvailable, '.').tokens();
        String[] mine = new StringTokenizer(myVersion, '.').tokens();
        int order = 0;
        // The loop stops at the first part that differs. For example, latest "1.10" against mine
        // "1.9.2": part 0 gives 1-1=0, part 1 gives 10-9=1, so order is 1 and an upgrade is
        // offered. A non-numeric part makes Integer.parseInt throw NumberFormatException.
        for (int i = 0; order == 0 && i < Math.max(latest.length, mine.length); i++) {
            order = (i < latest.length ? Integer.parseInt(latest[i]) : 0)
                    - (i < mine.length ? Integer.parseInt(mine[i]) : 0);
        }
        // Equal versions (order 0) and an older server version (order below 0) both lead to the
        // OK-only dialog.
        boolean upgrade = order > 0;

        if (upgrade) {

            ConfirmDialog dialog = new ConfirmDialog(context);
            // OK dispatches 716, which opens the download in the platform browser, and Cancel
            // returns to 700.
            dialog.showWithCancel(I18n.translate("m.sw upgrade"),
                    I18n.translate("i.new version is available"), 
                    I18n.translate("i.click ok to downlad"), null, 716, 700);
            context.display.setCurrent(dialog.getForm());

        } else {

            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.showOkOnly(I18n.translate("m.sw upgrade"),
                    I18n.translate("i.you have the latest version installed"), "",
                    null, 700);
            context.display.setCurrent(dialog.getForm());
        }
    }

    /**
     * Handles 710. With an empty or missing golf bag it goes straight to the help screen (action
     * 6), whose OK opens the new-club editor (712) and whose Back returns to 700. Otherwise it
     * lists the clubs.
     */
    private void showGolfbag() {

        Log.log("ABOUT.handleGOLFBAG_MAIN");
        Config config = context.app.loadConfig();

        Club[] clubs = new Club[0];
        if (config.getGolfBag() != null) {
            clubs = config.getGolfBag().toArray();
        }

        if (clubs.length == 0) {

            ArgMap params = new ArgMap();

            params.set("nextOK", new Integer(712));
            params.set("nextBack", new Integer(700));
            params.set("text", I18n.translate("h." + "golfbag"));

            context.dispatchAction(6, params);
            return;
        }

        MenuModel menu = new MenuModel();
        Config c = context.app.loadConfig();
        boolean metric = c.isMetric();

        // The clubs are walked from the last array element to the first, so the list shows them in
        // reverse of the order toArray returns.
        for (int i = clubs.length - 1; i >= 0; i--) {
            // Distances are stored in meters. Yards are meters divided by 0.9144, rounded half up,
            // so 150 m gives 164.04 + 0.5, truncated to 164.
            int distanceInYards = (int) (clubs[i].distance / 0.9144f + 0.5f);
            int distance = metric ? clubs[i].distance : distanceInYards;
            // The label has the form "name [distance] ". Action 714 takes the club name back by
            // cutting at the first " [", so a name that itself contains " [" would be cut short
            // there.
            menu.addItem(null, new StringBuffer(clubs[i].name).append(" [").append(distance).
                    append("] ").toString(),
                    new Integer(711), new ArgMap("Club", clubs[i]));
        }

        menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 700);
        // Delete dispatches 714, which reads the selected label from the "SelectString" entry of
        // its message.
        menu.addCommand(new Command(I18n.translate("a.delete"), Command.SCREEN, 5), 714);

        ArgMap params = new ArgMap();
        params.set("nextOK", new Integer(710));
        params.set("text", I18n.translate("h." + "golfbag"));
        // Help returns to this golf bag list (710) when confirmed.
        menu.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20), 6, params);

        menu.addCommandTarget(new Command(I18n.translate("a.new"), Command.SCREEN, 0), 712, null);

        SelectList main = new SelectList(context);
        String header = new StringBuffer(I18n.translate("t.golfbag"))
        .append(" [").append(metric
                ? I18n.translate("l.meters") : I18n.translate("l.yards")).append("]").toString();
        main.show(menu, header, List.IMPLICIT);
        context.display.setCurrent(main.getList());
    }


    /**
     * Selects behaviour by comparing the action code against each known value in turn; a code that
     * matches none of them does nothing. The message is cast to the type each branch expects, so a
     * caller must pass the matching argument type.
     */
    public final void menuAction(int action, Message message) {

        // Code 700 builds the main settings menu. The debug and leaderboard entries appear only
        // when their application properties are present, and the GPS, camera and share entries
        // only when the phone reports that capability.
        if (action == 700) {
            MenuModel menu = new MenuModel();
            if (context.app.readProperty("Wegolf-Debug") != null) {
                menu.addItem(null, I18n.translate("Send debug log"), new Integer(
                        -197), null);
            }

            if (context.app.readProperty("Wegolf-Tournament") != null) {
                menu.addItem(null, I18n.translate("m.leaderboard"), new Integer(
                        146), null);
            }

            // Buy version
            menu.addItem(TrackMenuController.iconFor("Buy"), I18n.translate("m.shop"),
                    new Integer(826), null);

            PhoneCapabilities.getInstance();
            if (PhoneCapabilities.isSupported("gps")) {
                menu.addItem(TrackMenuController.iconFor("GPS"), I18n.translate("m.gps"),
                        new Integer(400), null);
            }

            if (PhoneCapabilities.isSupported("camera")) {
                // Camera is given return codes so that both confirming and cancelling the camera
                // screen come back to this menu.
                ArgMap onReturn = new ArgMap();

                onReturn.set("nextScreenOK", new Integer(700));
                onReturn.set("nextScreenCancel", new Integer(700));
                menu.addItem(TrackMenuController.iconFor("Camera"), I18n.translate("m.camera"), new Integer(
                        500), onReturn);
            }

            if (PhoneCapabilities.isSupported("sms")) {
                menu.addItem(TrackMenuController.iconFor("ShareWeGolf"), I18n.translate("m.share app"),
                        new Integer(707), null);
            }

            menu.addItem(TrackMenuController.iconFor("MyGolfbag"), I18n.translate("m.golfbag"), new Integer(
                    710), null);

            menu.addItem(TrackMenuController.iconFor("Language"), I18n.translate("m.language"), new Integer(
                    721), null);

            menu.addItem(TrackMenuController.iconFor("Upgrade"), I18n.translate("m.sw upgrade"), new Integer(
                    709), null);

            // Configurations
            menu.addItem(TrackMenuController.iconFor("Configuration"), I18n.translate("m.configuration"),
                    new Integer(725), null);

            menu.addItem(TrackMenuController.iconFor("Account"), I18n.translate("m.account status"), new Integer(
                    717), null);

            // News
            menu.addItem(TrackMenuController.iconFor("News"), I18n.translate("m.news"), new Integer(
                    719), null);

            ArgMap args = new ArgMap();
            args.set("nextOK", new Integer(700));
            args.set("text", I18n.translate("h." + "tools"));
            menu.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20), 6, args);

            // Back from the settings menu uses code 0 and leaves this controller's screens.
            menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 0);

            SelectList main = new SelectList(context);
            main.show(menu, I18n.translate("m.settings"), List.IMPLICIT);
            context.display.setCurrent(main.getList());

        } else if (action == 701) {

            // Code 701: a header row plus four record stores, each showing used and available
            // kilobytes, which matches the 5 by 3 size passed to setRows.
            String[][] list = new String[][]{
                {
                    "", I18n.translate("th.used"), I18n.translate("th.avail")
                },
                {
                    I18n.translate("th.players"),
                    Integer.toString(context.app.usedKilobytes("Player")),
                    Integer.toString(context.app.availableKilobytes("Player"))
                },
                {
                    I18n.translate("th.courses"),
                    Integer.toString(context.app.usedKilobytes("Course")),
                    Integer.toString(context.app.availableKilobytes("Course"))
                },
                {
                    I18n.translate("th.rounds"),
                    Integer.toString(context.app.usedKilobytes("Round")),
                    Integer.toString(context.app.availableKilobytes("Round"))
                },
                {
                    I18n.translate("th.pictures"),
                    Integer.toString(context.app.usedKilobytes("Picture")),
                    Integer.toString(context.app.availableKilobytes("Picture"))
                }
            };

            MenuModel menu = new MenuModel();
            menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30), 700, null);

            TableCanvas form = new TableCanvas(context);
            form.setRows(list, 5, 3, menu.getCommands());

            context.display.setCurrent(form.getDisplayable());

        } else if (action == 702) {

            // Code 702: a missing version, platform or locale is shown as translated "unknown"
            // text instead of null.
            String version = context.app.getVersion();
            version = version != null ? version : I18n.translate("th.unknown");
            String platform = System.getProperty("microedition.platform");
            platform = platform != null ? platform : I18n.translate("th.unknown");
            // The platform string is cut to its first 10 characters to fit the table cell.
            if (platform.length() > 10) {
                platform = platform.substring(0, 10);
            }
            String locale = System.getProperty("microedition.locale");
            locale = locale != null ? locale : I18n.translate("th.unknown");

            String[][] list = new String[][]{
                {
                    I18n.translate("th.licensee"), context.app.resolveUserName()
                },
                {
                    I18n.translate("th.version"), version
                },
                {
                    I18n.translate("th.platform"), platform
                },
                {
                    I18n.translate("th.locale"), locale
                }
            };

            MenuModel menu = new MenuModel();
            menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30), 700, null);

            TableCanvas form = new TableCanvas(context);
            form.setRows(list, 4, 2, menu.getCommands());

            context.display.setCurrent(form.getDisplayable());

        } else if (action == 703) {

            showLanguageMenu();

        } else if (action == 704) {

            // Code 704 applies a language picked from the built-in list and stores its locale in
            // the config.
            ArgMap params = (ArgMap) message;
            String locale = (String) params.get("Locale");
            String language = (String) params.get("Language");
            Log.log("WindowControl.menuAction(LANGUAGE_SELECTED): locale selected: " + locale);
            Config config = context.app.loadConfig();
            // When no config has been saved yet, a new one is created so the locale can still be
            // stored.
            if (config == null) {
                config = new Config();
            }
            config.setLocale((String) params.get("Locale"));
            context.app.saveConfig(config);

            // Set the selected langauge
            I18n.initialize(config.getLocale());

            // Refresh menu
            context.dispatchAction(703, null);
            // The language name is translated after the switch, so it appears in the newly chosen
            // language.
            context.showTimedInfo(3000, "", I18n.translate("i.language changed to") + " " + I18n.translate(language));

        } else if (action == 721) {

            Log.log("LANGUAGE_LIST_FROM_NET");

            // Code 721 asks the server which "I18NStrings" entries exist; the reply goes to 722
            // (showLanguageList).
            ServerConnectWorker worker = context.app.buildDirectoryRequest("I18NStrings");

            MonitoredActivityView activity = new MonitoredActivityView(context);
            activity.startWithCodes(worker, I18n.translate("t.download languages"),
                    722, 700);

            context.display.setCurrent(activity);

        } else if (action == 722) {

            showLanguageList(message);

        } else if (action == 723) {

            downloadLanguage(message);

        } else if (action == 724) {

            onLanguageDownloaded(message);

        } else if (action == 705) {
            selectPlayersForEmail(message);

        } else if (action == 707) {
            InviteFriendScreen form = new InviteFriendScreen(context);
            context.display.setCurrent(form.form);

        } else if (action == 708) { // Send sms
            // Code 708 sends the invitation text message to the number given under "phoneNo".
            ArgMap arg = (ArgMap) message;
            String phone = (String) arg.get("phoneNo");

            new SmsServer(null);
            StringBuffer sms = new StringBuffer();
            sms.append(I18n.translate("i.share invitation message"));
            sms.append(" ").append(context.app.jadUrl(phone)).append(" ");
            sms.append(I18n.translate("i.your web password is")).append(" ");
            // The password text is the last four characters of the phone number; a number shorter
            // than four characters makes substring throw StringIndexOutOfBoundsException.
            sms.append(phone.substring(phone.length() - 4));

            // The recipient is the number with a leading "+", so phoneNo is expected without one.
            ImageScaler message1 = new ImageScaler("+" + phone, sms.toString());

            ServerConnectTask worker = new ServerConnectTask(new ImageScaler[]{message1});
            MonitoredActivityView sendSms = new MonitoredActivityView(context);
            // Both the success and the cancel code return to the settings menu.
            sendSms.startWithCodes(worker, I18n.translate("th.sms"),
                    700, 700);
            context.display.setCurrent(sendSms);

        } else if (action == 710) {

            showGolfbag();

        } else if (action == 712) {

            // Code 712 opens an empty club editor that uses the stored unit preference.
            ClubEditScreen clubEditScreen = new ClubEditScreen(context, context.app.loadConfig().isMetric());
            context.display.setCurrent(clubEditScreen.clubForm);

        } else if (action == 713) { // Insert/Update club action

            // Code 713 saves a club from the editor. The range always arrives in meters, and
            // "ClubNameOld" is set only when an existing club is being edited.
            ArgMap params = (ArgMap) message;
            String clubName = (String) params.get("ClubName");
            int clubRangeMeters = ((Integer) params.get("ClubRangeMeters")).intValue();
            String clubNameOld = (String) params.get("ClubNameOld");

            Config config = context.app.loadConfig();
            // The golf bag is created on first use, so adding the first club works on a fresh
            // config.
            if (config.getGolfBag() == null) {
                config.setGolfBag(new GolfBag());
            }

            // The old entry is removed before the new one is added, so renaming a club does not
            // leave the old name in the bag.
            if (clubNameOld != null) {
                config.getGolfBag().removeItem(clubNameOld);
            }

            config.getGolfBag().addItem(clubName, clubRangeMeters);
            context.app.saveConfig(config);
            context.dispatchAction(710, null);

        } else if (action == 714) {

            ArgMap params = (ArgMap) message;

            String selectString = (String) params.get("SelectString");
            // The club name is taken back from the list label: "Driver [220] " gives "Driver".
            String clubName = selectString.substring(0, selectString.indexOf(" ["));

            Config config = context.app.loadConfig();
            config.getGolfBag().removeItem(clubName);
            context.app.saveConfig(config);
            int available = config.getGolfBag().toArray().length;

            context.dispatchAction(710, null);

        } else if (action == 709) {

            // Code 709 asks the server for "LatestSwVersion" on behalf of the current user; the
            // reply goes to 715.
            StringStore[] parm = new StringStore[1];
            parm[0] = new StringStore("LatestSwVersion");
            parm[0].put("Subscriber", context.app.userName);
            ServerConnectWorker worker = new ServerConnectWorker(context.app.serverLink, parm);

            MonitoredActivityView activity = new MonitoredActivityView(context);
            activity.startWithCodes(worker, I18n.translate("m.sw upgrade"),
                    715, 700);

            context.display.setCurrent(activity);

        } else if (action == 715) {

            checkSoftwareVersion(message);

        } else if (action == 715) {

            checkSoftwareVersion(message);

        } else if (action == 716) {

            // Code 716 builds a download address from the user name and the installed version.
            String url = "http://ota.example/portal/ota/tdw/" + context.app.resolveUserName() + "/" + context.app.resolveUserName() + ".jad?version=" + context.app.getVersion();

            try {
                // In MIDP, platformRequest returning true means the MIDlet must exit before the
                // request can proceed, so code 3 is passed to handleMenuCommand. A platform
                // without this support throws ConnectionNotFoundException, which returns to the
                // menu and shows an error.
                if (context.midlet.platformRequest(url)) {
                    context.handleMenuCommand(3);
                }

            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();

                context.handleMenuCommand(700);
                context.showError("t.direct upgrade not supported", "i.direct upgrade not supported");
            }

        } else if (action == 711) {

            // Edit an existing club
            ArgMap params = (ArgMap) message;
            // Code 711 opens the editor already filled with an existing club taken from the list
            // item's "Club" argument.
            Club club = (Club) params.get("Club");
            ClubEditScreen screen = new ClubEditScreen(context, context.app.loadConfig().isMetric());

            screen.clubNameField.setString(club.name);

            if (screen.useMetric) {
                screen.rangeField.setString(Integer.toString(club.distance));
            } else {
                // In yards mode the stored meters are converted back with the editor's factor and
                // rounded half up, matching the golf bag list.
                screen.rangeField.setString(Integer.toString((int) (club.distance / screen.yardsToMeters + 0.5f)));
            }

            // Setting oldClubName lets 713 remove the entry under its old name before adding the
            // edited one.
            screen.oldClubName = club.name;
            screen.clubForm.delete(0);
            context.display.setCurrent(screen.clubForm);

        } else if (action == 717) {

            downloadSubscriber();

        } else if (action == 718) {

            showAccountStatus(message);

        } else if (action == 719) {

            Log.log("ABOUT.handleNEWS_START");

            // Code 719 opens the news page named by an application property, with the user name
            // added as the phoneNo query value.
            String url = context.app.readProperty("Wegolf-News-Url") +
                    "?phoneNo=" + context.app.userName;

            try {
                // When platformRequest returns false, the browser can open without exiting the
                // MIDlet, so the settings menu is shown again.
                if (context.midlet.platformRequest(url)) {
                    context.handleMenuCommand(3);
                } else {
                    context.dispatchAction(700, null);
                }

            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();

                context.handleMenuCommand(700);
                context.showError(I18n.translate("t.no wap browser"),
                        I18n.translate("i.could not open page"));
            }

        } else if (action == 720) {
            // Code 720 builds the about screen as marked-up text, with <b> for labels and </br>
            // for line breaks, listing application details and the phone capabilities as
            // translated true or false.
            RichTextScreen aboutScreen = new RichTextScreen();

            // Fill text with static info
            StringBuffer buffer = new StringBuffer();

            buffer.append("<b> ").append(I18n.translate("th.vendor")).append(" : </b> ");
            buffer.append(context.app.getVendor()).append(" </br> ");
            buffer.append("<b> ").append(I18n.translate("th.app name")).append(" : </b> ");
            buffer.append(context.app.getAppName()).append(" </br> ");
            buffer.append("<b> ").append(I18n.translate("th.version")).append(" : </b> ");
            buffer.append(context.app.getVersion()).append(" </br> ");

            String platform = System.getProperty("microedition.platform");
            if (platform == null) {
                I18n.translate("th.unknown");
            }

            String locale = System.getProperty("microedition.locale");
            if (locale == null) {
                I18n.translate("th.unknown");
            }

            buffer.append(" <b> ").append(I18n.translate("th.licensee")).append(" : </b> ");
            buffer.append(context.app.resolveUserName()).append(" </br> ");
            buffer.append(" <b> ").append(I18n.translate("th.sms")).append(" : </b> ");
            buffer.append(I18n.translate(PhoneCapabilities.isSupported("sms") ? "i.true" : "i.false")).append(" </br> ");
            buffer.append(" <b> ").append(I18n.translate("m.camera")).append(" : </b> ");
            buffer.append(I18n.translate(PhoneCapabilities.isSupported("camera") ? "i.true" : "i.false")).append(" </br> ");
            buffer.append(" <b> ").append(I18n.translate("th.jsr82")).append(" : </b> ");
            buffer.append(I18n.translate(PhoneCapabilities.isSupported("btooth") ? "i.true" : "i.false")).append(" </br> ");
            buffer.append(" <b> ").append(I18n.translate("th.jsr179")).append(" : </b> ");
            buffer.append(I18n.translate(PhoneCapabilities.isSupported("jsr179") ? "i.true" : "i.false")).append(" </br> ");
            buffer.append(" <b> ").append(I18n.translate("m.serial ports")).append(" : </b> ");
            buffer.append(I18n.translate(PhoneCapabilities.isSupported("comPortGps") ? "i.true" : "i.false")).append(" </br> ");

            buffer.append(" </br> ").append(I18n.translate("i.for support contact")).append(" </br> ");
            buffer.append(" </br> ").append(I18n.translate("i.about yr.no")).append(" </br> ");

            aboutScreen.setContent(context, I18n.translate("m.about"),
                    new Integer(0), null, null, null,
                    buffer.toString());
            context.display.setCurrent(aboutScreen);

        } else if (action == 725) {

            // Code 725 opens the settings form set from the config. In each choice, index 0 means
            // effects on or metric units.
            Config config = context.app.loadConfig();
            boolean verbose = config.hasVisualEffects();
            // Units count as metric unless a value is set and differs from "m", so a config
            // without units shows metric.
            boolean metric = !(config.getUnits() != null && !config.getUnits().equals("m"));

            SettingsForm settings = new SettingsForm(context);
            if (verbose) {
                settings.effectsChoice.setSelectedIndex(0, true);
            } else {
                settings.effectsChoice.setSelectedIndex(1, true);
            }

            if (metric) {
                settings.unitChoice.setSelectedIndex(0, true);
            } else {
                settings.unitChoice.setSelectedIndex(1, true);
            }

            context.display.setCurrent(settings.form);

        } else if (action == 726) {

            // Code 726 saves the settings form. "VisualEffects" and "Meters" must both be present
            // as Booleans, and the units are stored as "m" or "y".
            ArgMap params = (ArgMap) message;
            boolean verboseOn = ((Boolean) params.get("VisualEffects")).booleanValue();
            boolean metric = ((Boolean) params.get("Meters")).booleanValue();

            Config config = context.app.loadConfig();

            config.setVisualEffects(verboseOn);
            config.setUnits(metric ? "m" : "y");

            // Physical key press
            if (params.get("PreferPhysicalKeyboard") != null) {
                boolean pickValue = ((Boolean) params.get("PreferPhysicalKeyboard")).booleanValue();
                config.setPicked(pickValue);
            }

            context.app.saveConfig(config);

            // Refresh menu
            context.dispatchAction(700, null);

        } else if (action == 727) {
            // Code 727 opens the keypad learning screen.
            KeypadLearner kpl = new KeypadLearner(context);
            context.display.setCurrent(kpl);
        }
    }
}
