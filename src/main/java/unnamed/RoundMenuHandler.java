package unnamed;

import javax.microedition.lcdui.Command;

import no.syneria.wegolf.client.I18n;

/**
 * Handles round related menu items.
 */
public final class RoundMenuHandler extends RoundActionHandler {
    /**
     * New.
     *
     * @param windowHost     window host
     */
    public RoundMenuHandler(WindowControl windowHost) {
        super(windowHost);
    }

    /**
     * Handles an action.
     *
     * @param actionId   action identifier
     * @param info       parameters (the current position is stored in "Location")
     */
    public final void handleAction(int actionId, Message info) {
        // Ids 160 to 163 are handled here; every other id goes to the superclass, so a new round
        // action needs both a case and an id that does not clash with the superclass's ids.
        switch (actionId) {
        case 160:
            handleStartGps(info);
            break;

        case 161:
            handleRecordStrokePlot(info);
            break;

        case 162:
            handleSelectStrokePlotHole(info);
            break;

        case 163:
            handleShowStrokePlot(info);
            break;

        default:
            super.handleAction(actionId, info);
            break;
        }
    }

    /**
     * Shows the hole view, connecting to the game host first if it is not running.
     *
     * @param info     parameters
     */
    private void handleStartGps(Message info) {
        Log.log("Round_GPS.handleROUND_DISTANCE_TO_HOLE");

        // get parameters
        ArgMap params = (ArgMap) info;
        // This assigns the inherited round field rather than a local, so the round stays set on
        // the handler after this call returns.
        round = (Round) params.get("Round");
        // "Round.holeInPlay" must hold a Byte; if the key is missing, unboxing throws
        // NullPointerException, and a different type throws ClassCastException.
        byte hole = ((Byte) params.get("Round.holeInPlay")).byteValue();
                
        // ensure that the game host is running
        GameHost host = GameHost.getInstance();
        // When the host is not running, a monitoring view is shown and the method returns early;
        // the hole view appears only through the completion transition.
        if (!GameHost.isRunning()) {
            if (!GameHost.isReady()) {
                String name = app.getApp().loadConfig().getGpsUrl();
                GameHost.setConnectionUrl(name);
            }

            // connect to distance host
            GpsConnectTask task = new GpsConnectTask(host);

            // show view that monitors the start up
            MonitoredActivityView view =
                new MonitoredActivityView(app);

            // set up host details
            ScreenTransition onCompletion = view.createResult();
            // Because alternateParams is set, ScreenTransition.resolveId and resolveTarget yield
            // 105 with these params. No resolve method reads primaryId.
            onCompletion.primaryId = new Integer(160 /*eventId*/);
            onCompletion.primaryParams = (ArgMap) info;
            onCompletion.alternateId = new Integer(105 /*eventId*/);
            onCompletion.alternateParams = (ArgMap) info; 

            // launch the monitoring task
            String title = I18n.translate("t.connecting to gps");
            view.start(task, onCompletion);

            // show view while task is running
            app.display.setCurrent(view);
            return;
        }

        // show hole view immediately if there already is a host
        HoleView holeView = new HoleView(app);
        // Both destinations handed to the hole view are action 105 with the same params.
        holeView.setRound(round, hole,
                      105, params,
                      105, params);
        
        // The scrolling transition is used only when a SourceCanvas was passed and the setting is
        // enabled; otherwise the hole view replaces the screen directly.
        if (params.get("SourceCanvas")!=null &&
                app.app.loadConfig().hasVisualEffects()) {
            //request canvas scrolling
            PaintablePanel s = (PaintablePanel) params.get("SourceCanvas");
            app.display.setCurrent(
                    new ScrollCanvas(app.display, s, holeView, 2));
        } else {
            app.display.setCurrent(holeView);
        }
    }

    /**
     * Records a stroke location for the hole in play and shows the hole view.
     * 
     * @param info     parameters
     */
    private void handleRecordStrokePlot(Message info) {
        Log.log("Round_GPS.handleROUND_RECORD_STROKE_PLOT");
        
        // get parameters
        ArgMap params = (ArgMap) info;
        Round round = (Round) params.get("Round");
        
        // "Location" may be absent. Then nothing is recorded, but the hole view is still shown
        // below.
        GpsLocation line = (GpsLocation) params.get("Location");
        if (line!=null) {
            // add to round
            byte hole = ((Byte) params.get("Round.holeInPlay")).byteValue();
            // "ClubId" must be an Integer whenever a location is present.
            int clubId = ((Integer) params.get("ClubId")).intValue();
            round.addShot(hole, clubId, line);
            // The round is saved after every recorded stroke, so a stroke is not lost if the app
            // stops later.
            app.app.saveRecord(round);
        }
        
        // Recording reuses the GPS start path, so it also connects to the host when needed before
        // showing the hole view.
        handleStartGps(info);
    }
    /**
     * Shows menu for selecting hole to view stroke plot.
     * 
     * @param info     parameters
     */
    private void handleSelectStrokePlotHole(Message info) {
        ArgMap params = (ArgMap) info;
        Round round = (Round) params.get("Round");
        MenuModel menu = new MenuModel();
        ArgMap p;
        // The hole index is zero-based in the params but one-based in the label, e.g. i=0 shows
        // "Hole 1".
        for (int i=0; i<round.course.holeCount; i++) {
            p = new ArgMap();
            p.set("Round", round);
            p.set("Round.holeInPlay", new Byte((byte) i));
            // A hole is marked ok as soon as it has at least one recorded stroke.
            String info2 = "Hole "+(i+1)+
                    (round.getShots(i).length>0 ? 
                            "("+I18n.translate("m.ok")+")" : "("+I18n.translate("m.missing")+")") ;
            // Each item carries its own ArgMap, so selecting it dispatches 163 with that hole
            // only.
            menu.addItem(null, info2,
                     new Integer(163 /*eventId*/), p);
        }

        menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
            138, params);
        
        SelectList list = new SelectList(app);
        String title = I18n.translate("t.select hole");
        list.show(menu, title, 3);
        app.display.setCurrent(list.getList());
    }
    
    /**
     * Show the list of stroke plot entries for a hole.
     * 
     * @param info     parameters
     */
    private void handleShowStrokePlot(Message info) {
        Log.log("Round_GPS.handleROUND_SELECT_STROKE_PLOT_HOLE");

        ArgMap params = (ArgMap) info;
        Round round = (Round) params.get("Round");
        byte hole = ((Byte) params.get("Round.holeInPlay")).byteValue();
        Tally[] lines = round.getShots(hole);
        // header row plus one row per stroke (at least one row)
        String[][] rows = new String[(lines.length!=0 ? lines.length : 1)+1][3];
        rows[0][0] = I18n.translate("th2.number");
        rows[0][1] = I18n.translate("th4.club");
        rows[0][2] = I18n.translate("th4.distance");
        if (lines.length==0) {
            rows[1][0]= "";
            rows[1][1]= "";
            rows[1][2]= "";
        } else
        for (int i=0; i<lines.length; i++) {
            rows[i + 1][0] = Integer.toString(i+1);
            // This reads labels from round.golfBag, which showRoundStatistics checks for null before
            // offering this view.
            rows[i + 1][1] = round.golfBag.itemAt(lines[i].number).name;
            // Each distance runs from a stroke to the next one, and the last stroke shows "0". For
            // 3 strokes, rows 1 and 2 get distances and row 3 gets "0".
            rows[i + 1][2] = i<lines.length-1?
                Long.toString(lines[i].location.position.distanceTo(
                lines[i + 1].location.position).toLong()):"0";
        }
        
        // create command menu
        MenuModel menu = new MenuModel();
        // Back returns to hole selection (162); info still carries "Round", which that handler
        // needs.
        menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
            162, info);
        
        // show table
        TableCanvas table = new TableCanvas(app);
        table.setRows(rows, rows.length, 3, menu.getCommands());
        table.setTitle(I18n.translate("l.hole")+" "+(hole+1));
        table.setCompact(true);
        app.display.setCurrent(table.getDisplayable());
    }

    /**
     * Shows the statistics menu for a round.
     *
     * @param info     parameters
     */
    public final void showRoundStatistics(Message info) {
        ArgMap params = (ArgMap) info;
        // Stroke distances is offered only when the round has a golf bag, because the stroke table
        // reads club labels from it.
        Round round = (Round) params.get("Round");

        // build menu of stats
        MenuModel menu = new MenuModel();

        // show summary
        menu.addItem(null, I18n.translate("m.summary"),
            new Integer(117), params);

        // show score matrix
        menu.addItem(null, I18n.translate("m.score"),
            new Integer(118), params);

        // show stableford matrix
        menu.addItem(null, I18n.translate("m.stableford"),
            new Integer(119), params);

        // show stroke statistics
        if (round.golfBag!=null)
            menu.addItem(null, I18n.translate("m.stroke distances"),
                new Integer(162), params);

        // show side game results
        menu.addItem(null, I18n.translate("m.sidegames"),
            new Integer(131), params);

        // place items
        for (int i=0; i<round.players.length; i++) {
            // Each player item gets a fresh ArgMap holding the round and that player, dispatched
            // as 121.
            ArgMap p = new ArgMap();
            p.set("Round", round);
            p.set("Player", round.players[i]);
            menu.addItem(null, round.players[i].getTitle(),
                new Integer(121), p);
        }

        // create command menu
        ArgMap p = new ArgMap();
        // Back carries only the round, not the params this menu was opened with.
        p.set("Round", round);
        menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
            127, p);

        // show menu
        SelectList list = new SelectList(app);
        String title = I18n.translate("a.statistics");
        list.show(menu, title, 3);
        app.display.setCurrent(list.getList());
    }
}
