/*
 * Drives the player screens for the parent WindowControl from numeric action codes given to
 * handleMessage. Code 301 builds the main list of stored players with fixed New and Get-from-net
 * entries. Other codes open a PlayerScreen for a new or existing player, confirm and perform a
 * delete, save an edited player, or run publish and download requests. Network work is a
 * ServerConnectWorker from midlet.app shown in a MonitoredActivityView started with two action
 * codes. For example, 308 starts a directory request with 309; the list 309 shows offers Download
 * as 312, and 312 starts the fetch with 313 to save the players. Saving, deleting and finished
 * publishes or downloads dispatch 301 to rebuild the list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import no.syneria.wegolf.client.I18n;

public final class PlayerActions {
    /**
     * Gives access to the app data, the display and dispatchAction.
     */
    private WindowControl midlet;

    public PlayerActions(WindowControl parent) {
        midlet = parent;
    }

    /**
     * Shows every stored player name in sorted order, each row carrying a MessageItem with that
     * name, plus a Back command to 301; the msg argument is not read.
     */
    private void showPlayerSelection(Message msg) {
        String[] players = midlet.app.getPlayers();
        SortedStringList sortedList = new SortedStringList();
        for (int i = 0; i < players.length; i++) {
            sortedList.add(players[i]);
        }
        String[] sorted = sortedList.toArray();
        MenuModel mm = new MenuModel();
        for (int i = 0; i < sorted.length; i++) {
            mm.addItem(null, sorted[i], null, new MessageItem(sorted[i]));
        }
        mm.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 301);
        SelectList sl = new SelectList(midlet);
        int listStyle = 3;
        sl.show(mm, I18n.translate("t.select player"), listStyle);
        midlet.display.setCurrent(sl.getList());
    }

    // List entries look like "<id> [<markings>] "; the id is the part before " ["
    private static String extractPlayerId(String selectString) {
        // Keeps the text before the first " [": "Ann [12.4/#] " gives "Ann". A string without " ["
        // makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
        return selectString.substring(0, selectString.indexOf(" ["));
    }


    private void showDownloadList(Message dispatchObj) {
        // Only the first result is read, and only its DirList array. An empty result array and an
        // empty or null sorted list both lead to the same "no players" dialog, with code 301
        // passed twice.
        Object net_result_obj = ((ArgMap) dispatchObj).get("MonActivity.netResult");
        NetResult n_result = (NetResult) net_result_obj;
        if (n_result.results.length > 0) {
            StringStore content = (StringStore) n_result.results[0];
            String[] players = content.getArray("DirList");
            String[] names;
            SortedStringList sorted_list = new SortedStringList(players);
            names = sorted_list.toArray();
            if ((names == null) || (names.length <= 0)) {
                ConfirmDialog cd = new ConfirmDialog(midlet);
                cd.showWithCancel(I18n.translate("t.no players"), I18n.translate("i.nothing to download"), "", null, 301, 301);
                midlet.display.setCurrent(cd.getForm());
            } else {
                MenuModel mm = new MenuModel();
                for (int i = 0; i < names.length; i++) {
                    mm.addItem(null, names[i], null, null);
                }
                // Download sends 312, handled by startPlayerDownload, and Back sends 301.
                mm.addCommandFlagged(new Command(I18n.translate("a.download"), Command.SCREEN, 0), 312, true);
                mm.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 301);
                SelectList sl = new SelectList(midlet);
                int listStyle = 2;
                sl.show(mm, I18n.translate("t.download players"), listStyle);
                midlet.display.setCurrent(sl.getList());
            }
        } else {
            ConfirmDialog cd = new ConfirmDialog(midlet);
            cd.showWithCancel(I18n.translate("t.no players"), I18n.translate("i.nothing to download"), "", null, 301, 301);
            midlet.display.setCurrent(cd.getForm());
        }
    }

    private void onPlayersDownloaded(Message msg) {
        Object result_obj = ((ArgMap) msg).get("MonActivity.netResult");
        NetResult n_result = (NetResult) result_obj;
        // All results are cast in a first pass, so a non-StringStore element throws
        // ClassCastException before any player is saved.
        StringStore[] retrieved_players = new StringStore[n_result.results.length];
        for (int i = 0; i < retrieved_players.length; i++) {
            StringStore store_obj = (StringStore) n_result.results[i];
            retrieved_players[i] = store_obj;
        }
        for (int i = 0; i < retrieved_players.length; i++) {
            // Each store's "Player" text is parsed into a PlayerRecord and saved; afterwards 301
            // rebuilds the list.
            PlayerRecord player = (PlayerRecord) PlayerRecord.parse(retrieved_players[i].get("Player"));
            midlet.app.saveRecord(player);
        }
        midlet.dispatchAction(301, null);
    }

    private void startPlayerDownload(Message msg) {
        // Expects a MessageItem whose items are the chosen names. They are requested as "Player"
        // records, and 313, handled by onPlayersDownloaded, is passed as both of the monitor
        // view's codes.
        String[] message_items = ((MessageItem) msg).items;

        Log.log("PLAYER_DOWNLOAD ");
        ServerConnectWorker server_worker = midlet.app.buildGetRequest(message_items, "Player");
        MonitoredActivityView mon_view = new MonitoredActivityView(midlet);
        mon_view.startWithCodes(server_worker, I18n.translate("t.download"), 313, 313);
        midlet.display.setCurrent(mon_view);
    }


    // Dispatches the numeric player action codes
    public final void handleMessage(int action, Message dispatchObj) {
        // Target of the Back command on the player list.
        final int main_menu = 0;

        if (action == 301) {
            MenuModel menu_data = new MenuModel();
            // The two fixed entries come first, so players start at index 2, which
            // setCurrentIndex(2) selects below.
            menu_data.addItem(TrackMenuController.iconFor("PlayerDownload"), I18n.translate("m.get from net"), new Integer(308), null);
            menu_data.addItem(TrackMenuController.iconFor("PlayerNew"), I18n.translate("m.new"), new Integer(304), null);
            String[] all_names = midlet.app.getPlayers();
            SortedStringList sorted_list = new SortedStringList(all_names);
            String[] names = sorted_list.toArray();
            for (int i = 0; i < names.length; i++) {
                // Each name is loaded to build its label: "Ann" with handicap text "12.4", a phone
                // and no e-mail gives "Ann [12.4/#] ", the form extractPlayerId reads back.
                PlayerRecord player_record = (PlayerRecord) midlet.app.loadRecord(names[i], "Player");

                String markings = new StringBuffer(names[i]).append(" [").append(player_record.getHandicapText())
                        .append(player_record.hasPhone() ? "/" : "").append(player_record.hasPhone() ? "#" : "")
                        .append(player_record.hasEmail() ? "/" : "").append(player_record.hasEmail() ? "@" : "")
                        .append("] ").toString();
                // The row dispatches 303 with a MessageItem of the bare name rather than the
                // label.
                menu_data.addItem(null, markings, new Integer(303), new MessageItem(names[i]));
            }
            menu_data.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), main_menu);
            menu_data.addCommand(new Command(I18n.translate("m.publish"), Command.SCREEN, 4), 310);
            menu_data.addCommand(new Command(I18n.translate("a.delete"), Command.SCREEN, 5), 306);
            ArgMap helpData = new ArgMap();
            helpData.set("nextOK", new Integer(301));
            helpData.set("text", I18n.translate("h.player"));
            // Help is bound to code 6 with an ArgMap naming 301 as nextOK and the translated
            // player help text.
            menu_data.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20), 6, helpData);

            SelectList menu_screen = new SelectList(midlet);
            int menu_style = 3;
            menu_screen.show(menu_data, I18n.translate("t.player actions"), menu_style);
            int selected = 2;
            menu_screen.setCurrentIndex(selected);
            midlet.display.setCurrent(menu_screen.getList());
        } else if (action == 302) {
            showPlayerSelection(dispatchObj);
        } else if (action == 304) {
            // A new player opens an empty PlayerScreen with gender 'm' and handicap "36.0", but
            // only while the app reports room.
            if (midlet.app.hasRoomForPlayer()) {
                PlayerScreen screen = new PlayerScreen(midlet);
                screen.setPlayer("", "", 'm', "36.0", "", "");

                midlet.display.setCurrent(screen.form);
            } else {
                midlet.showError(I18n.translate("t.storage is full"), I18n.translate("i.please make room on the phone"));
            }
        } else if (action == 305) {
            final int top_index = 0;

            // Expects an ArgMap with the edited PlayerRecord under "Player" and, optionally, the
            // previous id under "Player.oldId".
            PlayerRecord player = (PlayerRecord) ((ArgMap) dispatchObj).get("Player");
            String old_id = (String) ((ArgMap) dispatchObj).get("Player.oldId");

            String id = player.getTitle();

            // For a renamed player, e.g. old id "Ann" and new title "Anne", the "Ann" record is
            // deleted before the new record is saved.
            if ((old_id != null) && (!old_id.equals(id))) {
                Log.log("PLAYER_ADDED player id was updated, removing: " + old_id);
                midlet.app.deleteRecord(old_id, "Player");
            }
            midlet.app.saveRecord(player);

            String[] names = new String[1];
            names[top_index] = id;
            // The store request for that one id runs on a plain background thread with no progress
            // view, while 301 redraws the list straight away.
            ServerConnectWorker sync_worker = midlet.app.buildStoreRequest(names, "Player");
            Thread worker_thread = new Thread(sync_worker);
            worker_thread.start();

            midlet.dispatchAction(301, null);
        } else if (action == 303) {
            MessageItem c_item = (MessageItem) dispatchObj;
            String player_name = c_item.text;

            // The "m.no players" placeholder text is not a player, so an error is shown instead of
            // loading it.
            if (!player_name.equals(I18n.translate("m.no players"))) {
                PlayerRecord player = (PlayerRecord) midlet.app.loadRecord(player_name, "Player");
                Log.log("Player found: " + player.getDescription());

                PlayerScreen screen = new PlayerScreen(midlet);
                String first_name = player.getFirstName();
                String last_name = player.getLastName();
                player.getDisplayName();
                screen.setPlayer(first_name, last_name, player.getGender(), player.getHandicapText(), player.getEmail(), player.getPhone());

                midlet.display.setCurrent(screen.form);
            } else {
                midlet.showError(I18n.translate("m.no players"), I18n.translate("i.action not possible"));
            }
        } else if (action == 306) {
            String select_string = null;

            // Accepts either a MessageItem, using its text, or an ArgMap, using SelectString; if
            // both checks fail select_string stays null.
            if (dispatchObj instanceof MessageItem) {
                MessageItem o_item = (MessageItem) dispatchObj;
                select_string = o_item.text;
            }
            if (dispatchObj instanceof ArgMap) {
                ArgMap arg_map = (ArgMap) dispatchObj;
                select_string = (String) arg_map.get("SelectString");
            }

            // The fixed entries are not players, so nothing happens for them.
            if (!(select_string.equals(new StringBuffer().append(I18n.translate("m.new")).toString())
                    || select_string.equals(new StringBuffer().append(I18n.translate("m.get from net")).toString()))) {

                // The id is the label text before " [", as built by code 301.
                String player_id = extractPlayerId(select_string);
                ConfirmDialog cd = new ConfirmDialog(midlet);
                // The dialog is given dispatchObj unchanged along with codes 307 and 301; 307
                // below accepts the same two object shapes.
                cd.showWithCancel(I18n.translate("t.delete player"), I18n.translate("i.are you sure you want to delete") + " ",
                        player_id + "?", dispatchObj, 307, 301);
                midlet.display.setCurrent(cd.getForm());
            }
        } else if (action == 307) {
            String select_string = null;

            if (dispatchObj instanceof MessageItem) {
                MessageItem o_item = (MessageItem) dispatchObj;
                select_string = o_item.text;
            }
            if (dispatchObj instanceof ArgMap) {
                ArgMap arg_map = (ArgMap) dispatchObj;
                select_string = (String) arg_map.get("SelectString");
            }

            // Unlike 306 and 310, no fixed-entry check is made here before extracting the id.
            String player_id = extractPlayerId(select_string);

            Log.log("Player found (to be deleted): " + player_id);
            midlet.app.deleteRecord(player_id, "Player");

            midlet.dispatchAction(301, null);
        } else if (action == 310) {
            String select_string = null;

            if (dispatchObj instanceof MessageItem) {
                MessageItem o_item = (MessageItem) dispatchObj;
                select_string = o_item.text;
            }
            if (dispatchObj instanceof ArgMap) {
                ArgMap arg_map = (ArgMap) dispatchObj;
                select_string = (String) arg_map.get("SelectString");
            }

            // Same fixed-entry check as 306: New and Get-from-net rows do nothing.
            if (!(select_string.equals(new StringBuffer().append(I18n.translate("m.new")).toString())
                    || select_string.equals(new StringBuffer().append(I18n.translate("m.get from net")).toString()))) {

                String player_id_str = extractPlayerId(select_string);

                String[] names = new String[1];
                names[0] = player_id_str;

                Log.log("PLAYER_PUBLISH: " + player_id_str);
                ServerConnectWorker sync_worker = midlet.app.buildStoreRequest(names, "Player");
                MonitoredActivityView mon_view = new MonitoredActivityView(midlet);
                // Publishing runs in a monitored view with codes 311 and 301; 311 below goes back
                // to 301.
                mon_view.startWithCodes(sync_worker, I18n.translate("t.publish"), 311, 301);
                midlet.display.setCurrent(mon_view);
            }
        } else if (action == 311) {
            ((ArgMap) dispatchObj).get("MonActivity.netResult");
            midlet.dispatchAction(301, null);
        } else if (action == 308) {
            // Asks for the directory of "Player" entries; 309 then shows it through
            // showDownloadList.
            ServerConnectWorker server_worker = midlet.app.buildDirectoryRequest("Player");
            MonitoredActivityView mon_view = new MonitoredActivityView(midlet);
            mon_view.startWithCodes(server_worker, I18n.translate("t.downloading players"), 309, 301);
            midlet.display.setCurrent(mon_view);
        } else if (action == 309) {
            showDownloadList(dispatchObj);
        } else if (action == 313) {
            onPlayersDownloaded(dispatchObj);
        } else if (action == 312) {
            startPlayerDownload(dispatchObj);
        }

    }

}
