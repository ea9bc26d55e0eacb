package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.PhoneCapabilities;

/**
 * Command target for course creator and editor.
 * This also deals with course download and editing.
 */
public final class CourseHandler extends CourseHandler2 {

    public CourseHandler(WindowControl app) {
        super(app);
    }

    /**
     * Ids not handled here go on to CourseHandler2.handleCommand.
     */
    public final void handleCommand(int id, Message m) {
        switch (id) {
            case 250: {
                // show the holes of a course, with the number of points stored for each hole
                HoleLayout holeCourse = null;
                MessageItem backMsg = null;
                // m must be a KeyMessage (course loaded by key) or an ArgMap (Course object, else
                // loaded by Course.id). Either way the back command gets a KeyMessage for the
                // course.
                if (m instanceof MessageItem) {
                    backMsg = (MessageItem) m;
                    holeCourse = (HoleLayout) app.app.loadRecord(backMsg.text, "Course");
                }
                if (m instanceof ArgMap) {
                    holeCourse = (HoleLayout) ((ArgMap) m).get("Course");
                    if (holeCourse == null) {
                        holeCourse = (HoleLayout) app.app.loadRecord((String) ((ArgMap) m).get("Course.id"), "Course");
                    }
                    backMsg = new MessageItem(holeCourse.getTitle());
                }
                MenuModel holeMenu = new MenuModel();
                for (int i = 0; i < holeCourse.holeCount; i++) {
                    ArgMap holePars = new ArgMap();
                    holePars.set("Course", holeCourse);
                    holePars.set("Course.currHole", new Byte((byte) i));
                    // Each row shows the hole number counted from 1 and its stored point count.
                    // Choosing a row opens that hole's point list through 256.
                    holeMenu.addItem(null,
                            I18n.translate("l.hole") + " " + (i + 1) + " [" + holeCourse.listFeatures(i).length + "]",
                            new Integer(256), holePars);
                }
                holeMenu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 0x1E),
                        203, backMsg);
                ArgMap coursePars = new ArgMap();
                coursePars.set("Course", holeCourse);
                SelectList holeList = new SelectList(app);
                holeList.show(holeMenu, I18n.translate("t.select hole"), List.IMPLICIT);
                app.display.setCurrent(holeList.getList());
                break;
            }
            case 256:
                showHolePoints(m);
                break;
            case 259:
                showHolesForDistances(m);
                break;
            case 254:
                // delete the selected coordinate
                // then go back to a list of all coordinates
                Log.log("COURSE_GPS.handldeCOURSE_DELETE_HOLE_COORDINATE");
                ArgMap pars = (ArgMap) m;
                HoleLayout course = (HoleLayout) pars.get("Course");
                byte currHole = ((Byte) pars.get("Course.currHole")).byteValue();
                // List row 0 is the "new" entry added by showHolePoints, so row N is
                // coordinate N-1. Picking the "new" row gives -1 and deletes nothing.
                int delIndex = ((Integer) pars.get("SelectIndex")).intValue() - 1;
                if (delIndex >= 0) {
                    course.removeFeature(currHole, delIndex);
                    app.app.saveRecord(course);
                }
                // Rebuilds the coordinate list from the same map, which still holds Course and
                // Course.currHole, so the screen shows the saved change.
                app.dispatchAction(256, pars);
                break;
            case 257:
                // move the selected coordinate up
                // then go back to a list of all coordinates
                Log.log("COURSE_GPS.handleCOURSE_MOVE_COORDINATE_UP");
                ArgMap pars1 = (ArgMap) m;
                HoleLayout course1 = (HoleLayout) pars1.get("Course");
                byte currHole1 = ((Byte) pars1.get("Course.currHole")).byteValue();
                int moveIndex = ((Integer) pars1.get("SelectIndex")).intValue() - 1; // the one chosen
                // move it up one in the list
                if (moveIndex > 0) {
                    course1.swapFeatures(currHole1, moveIndex, -1);
                    app.app.saveRecord(course1);
                }
                app.dispatchAction(256, pars1);
                break;
            case 258:
                // move the selected coordinate down
                // then go back to a list of all coordinates
                Log.log("COURSE_GPS.handleCOURSE_MOVE_COORDINATE_DOWN");
                ArgMap pars2 = (ArgMap) m;
                HoleLayout course2 = (HoleLayout) pars2.get("Course");
                byte currHole2 = ((Byte) pars2.get("Course.currHole")).byteValue();
                int moveIndex2 = ((Integer) pars2.get("SelectIndex")).intValue() - 1;
                // The "new" row gives -1 and the last coordinate has nothing below it: both are
                // skipped.
                if (moveIndex2 >= 0 && moveIndex2 < course2.listFeatures(currHole2).length - 1) {
                    course2.swapFeatures(currHole2, moveIndex2, +1);
                    app.app.saveRecord(course2);
                }
                app.dispatchAction(256, pars2);
                break;
            case 260:
                Log.log("COURSE_GPS.handleCOURSE_SAVE_LANDMARK");
                break;
            case 217:
                handleCourseDownloadDone(m);
                break;
            case 261:
                // open NetDirectoryListReq() and request
                // courses that are close to the current position

                // get current position
                GameHost.getInstance();
                Coordinate coord = GameHost.getLastFix().position;

                // package data
                int radius = 100;
                StringStore[] arr = new StringStore[1];
                arr[0] = new StringStore("DirectoryListReq");
                arr[0].put("Topic", "Course");
                arr[0].put("Subscriber", app.app.userName);
                // The search string is "NearPosition:lat,lon,radius" with signed coordinates and
                // the radius fixed at 100.
                String latLon = coord.getSignedLatitude().toString() + "," + coord.getSignedLongitude().toString() + "," + radius;
                arr[0].put("DirListSearchString", "NearPosition:" + latLon);
                ServerConnectWorker task = new ServerConnectWorker(app.app.serverLink, arr);
                MonitoredActivityView activity = new MonitoredActivityView(app);
                // The result comes back as action 262, which showNearbyCourses handles.
                activity.startWithCodes(task, I18n.translate("t.downloading courses"), 262, 220);
                app.display.setCurrent(activity);
                break;
            case 262:
                showNearbyCourses(m);
                break;
            case 251:
                ArgMap pars3 = (ArgMap) m;
                HoleLayout course3 = (HoleLayout) pars3.get("Course");
                byte currHole3 = ((Byte) pars3.get("Course.currHole")).byteValue();

                PointOfInterestForm poiForm = new PointOfInterestForm(app, course3, currHole3);
                // Without CoordinateNo the form stays empty for a new point. With it, the index
                // must be valid for the hole's current feature list.
                if (pars3.get("CoordinateNo") != null) {
                    int index = ((Integer) pars3.get("CoordinateNo")).intValue();
                    CourseCoordinate[] coArr = course3.listFeatures(currHole3);
                    // send in data to view
                    poiForm.loadPointData(coArr[index]);
                }
                app.display.setCurrent(poiForm.form);
                break;
            case 253:
                // show the hole view, connecting to the gps first if needed
                pars = (ArgMap) m;
                course = (HoleLayout) pars.get("Course");
                // The hole comes from Course.currHole when present, otherwise from the selected
                // row. showHolesForDistances sets both to the same value.
                if (pars.get("Course.currHole") != null)
                    currHole = ((Byte) pars.get("Course.currHole")).byteValue();
                else
                    currHole = (byte) ((Integer) pars.get("SelectIndex")).intValue();

                // get the current game controller
                GameHost gameController = GameHost.getInstance();

                // no gps running and no location api: connect to the gps first
                if (!GameHost.isRunning() && !PhoneCapabilities.isSupported("jsr179")) {
                    GpsConnectTask gpsTask = new GpsConnectTask(gameController);
                    MonitoredActivityView gpsTimerTask = new MonitoredActivityView(app);
                    ScreenTransition tParams = gpsTimerTask.createResult();
                    tParams.primaryId = new Integer(253);
                    tParams.primaryParams = (ArgMap) pars;
                    tParams.alternateId = new Integer(201);
                    tParams.alternateParams = (ArgMap) pars;
                    I18n.translate("t.connecting to gps");

                    gpsTimerTask.start(gpsTask, tParams);
                    app.display.setCurrent(gpsTimerTask);
                    break;
                }

                // location api available but not running: start it
                if (!GameHost.isRunning() && PhoneCapabilities.isSupported("jsr179")) {
                    // With the location API present, the config is saved as built-in GPS with no URL
                    // before the game host is put in mode 1.
                    Config config = app.getApp().loadConfig();
                    config.setBuiltInGps(true);
                    config.setGpsUrl(null);
                    app.getApp().saveConfig(config);

                    GameHost.setMode(1);
                    GameHost.getInstance();
                    GameHost.setConnectionUrl(null);

                    // Blocks the calling thread for one second before the hole view is built. An
                    // interrupt only ends the wait early.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }

                // update hole view
                HoleView holeView = new HoleView(app);
                holeView.start2(course, currHole, 201, pars, 201, pars);

                ArgMap npars = new ArgMap("NextAction", new Integer(253));
                int nextHole = 0;
                // Next wraps around: with 18 holes, hole index 17 leads to 0.
                if (currHole < course.holeCount - 1) {
                    nextHole = currHole + 1;
                }
                npars.set("SelectIndex", new Integer(nextHole));
                npars.set("Course", course);
                holeView.setNextParams(npars);
                npars = new ArgMap("NextAction", new Integer(253));
                nextHole = course.holeCount - 1;
                // Back wraps the other way: with 18 holes, hole index 0 leads to 17.
                if (currHole > 0) {
                    nextHole = currHole - 1;
                }
                npars.set("SelectIndex", new Integer(nextHole));
                npars.set("Course", course);
                holeView.setBackParams(npars);

                // scroller from side
                if (pars.get("SourceCanvas") != null && app.app.loadConfig().hasVisualEffects()) {
                    PaintablePanel source = (PaintablePanel) pars.get("SourceCanvas");

                    Integer dir = new Integer(Canvas.LEFT);
                    // Only the string "right" slides to the right. Any other DIR value, or none,
                    // slides left.
                    if (pars.get("DIR") != null)
                        dir = (pars.get("DIR").equals("right")) ? new Integer(Canvas.RIGHT) : new Integer(Canvas.LEFT);
                    ScrollCanvas sc = new ScrollCanvas(app.display, source, holeView, dir.intValue());
                    app.display.setCurrent(sc);
                } else {
                    app.display.setCurrent(holeView);
                }
                break;
            default:
                super.handleCommand(id, m);
        }
        return;
    }

    /**
     * Shows the courses near the current position from a directory list result, with distances in
     * km or mi.
     */
    private void showNearbyCourses(Message m) {
        ArgMap pars;
        pars = (ArgMap) m;
        NetResult nr = (NetResult) pars.get("MonActivity.netResult");
        Object[] dirList = nr.results;

        // ---- should contain a dir. list result ---
        Log.log("COURSE_GPS.handleCOURSE_LIST_FROM_NET_NEAR_POSITION_DONE, got " + dirList.length + " responses");

        // sort distances
        String[] entries = new String[dirList.length];
        // Each response's DirList string "distance|name" is collected. SortedStringList2 orders
        // the entries by their distance as a number, so "9.5|B" comes before "12.5|A".
        for (int i = 0; i < dirList.length; i++) {
            StringStore obj = (StringStore) dirList[i];
            entries[i] = obj.get("DirList");
        }
        String[] sortDirList = new SortedStringList2(entries).toArray();

        String course;
        // no content
        if (sortDirList.length <= 0) {
            // no courses
            ConfirmDialog dialog = new ConfirmDialog(app);
            dialog.showWithCancel(I18n.translate("t.no courses"),
                    I18n.translate("i.nothing to download"), "", null,
                    201, 201);
            app.display.setCurrent(dialog.getForm());
            // ready
            return;
        }

        boolean metric = app.app.loadConfig().getUnits().equalsIgnoreCase("m");

        // build menu
        MenuModel menu = new MenuModel();
        for (int i = 0; i < sortDirList.length; i++) {
            // Each entry is "distance|course name". An entry needs both tokens to be read.
            String[] sl2 = (new StringTokenizer(sortDirList[i], "|")).tokens();
            float range = Float.parseFloat(sl2[0]);
            course = (sl2[1]);
            // With metric units the distance is shown as is. Otherwise it is multiplied by 0.6213
            // and truncated, e.g. 10.0 is shown as 6 [mi].
            int dist = (int) ((metric) ? range : range * 0.6213f);
            menu.addItem(null, course + " [" + dist + "]", null, null);
        }
        // return states
        menu.addCommandFlagged(new Command(I18n.translate("a.download"), // cmd
                Command.SCREEN, 0), // type
                216,
                true);
        menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 0x1E),
                201, m);

        SelectList holeSelect = new SelectList(app);
        String s = (metric) ? " [km]" : " [mi]";
        holeSelect.show(menu, I18n.translate("t.download courses") + s,
                List.MULTIPLE);

        app.display.setCurrent(holeSelect.getList());
    }

    /**
     * Lists the holes of the chosen course. Each row opens the hole view (253) with the hole index
     * in both Course.currHole and SelectIndex.
     */
    private void showHolesForDistances(Message m) {
        ArgMap pars1;
        HoleLayout holeLayout;
        // a course was selected > show holes for that course
        pars1 = (ArgMap) m;
        holeLayout = (HoleLayout) pars1.get("Course");

        MenuModel menuModel;
        menuModel = new MenuModel();
        for (int i = 0; i < holeLayout.holeCount; i++) {
            ArgMap pars2 = new ArgMap();
            pars2.set("Course", holeLayout);
            pars2.set("Course.currHole", new Byte((byte) i));
            pars2.set("SelectIndex", new Integer(i));
            menuModel.addItem(null,
                    I18n.translate("l.hole") + " " + (i + 1), new Integer(253), pars2);
        }
        menuModel.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 0x1E),
                253, m);

        // show menu
        SelectList hsl = new SelectList(app);
        hsl.show(menuModel, I18n.translate("t.select hole"), List.IMPLICIT);
        app.display.setCurrent(hsl.getList());
    }

    /**
     * Lists the stored points of one hole after a "new" entry. Back, move and delete commands all
     * carry this same parameter map.
     */
    private void showHolePoints(Message m) {
        ArgMap pars1;
        HoleLayout holeLayout1;
        // selected a hole, show the points inside the hole
        pars1 = (ArgMap) m;
        holeLayout1 = (HoleLayout) pars1.get("Course");
        int holeNo = ((Byte) pars1.get("Course.currHole")).byteValue();

        String id = holeLayout1.name;
        // Stored so that case 250, reached by the back command, can reload the course by id when
        // no Course object is passed.
        pars1.set("Course.id", id);

        MenuModel menuModel1 = new MenuModel();
        // add coordinate
        ArgMap pars2 = pars1;
        menuModel1.addItem(TrackMenuController.iconFor("New"),
                I18n.translate("m.new"),
                new Integer(251),
                pars2);

        // build menu of the list of points in the hole sorted by index
        CourseCoordinate[] coArr = null;
        coArr = holeLayout1.listFeatures(holeNo);
        if (coArr != null) {
            for (int i = 0; i < coArr.length; i++) {
                CourseCoordinate obj = coArr[i];
                pars2 = new ArgMap();
                pars2.set("Course", holeLayout1);
                pars2.set("Course.currHole", new Byte((byte) holeNo));
                pars2.set("CoordinateNo", new Integer(i));
                menuModel1.addItem(null,
                        I18n.translate(obj.name) + " [" + I18n.translate(obj.position) + "/" + I18n.translate(obj.side) + "]",
                        new Integer(251),
                        pars2);
            }
        }
        menuModel1.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 0x1E),
                250, pars1);
        menuModel1.addCommandTarget(new Command(I18n.translate("a.move up"), Command.SCREEN, 0x01),
                257, pars1);
        menuModel1.addCommandTarget(new Command(I18n.translate("a.move down"), Command.SCREEN, 0x01),
                258, pars1);
        menuModel1.addCommandTarget(new Command(I18n.translate("a.delete"), Command.SCREEN, 0x01),
                254, pars1);

        // show menu
        SelectList hsl1 = new SelectList(app);
        hsl1.show(menuModel1, I18n.translate("h.point of interest"), List.IMPLICIT);

        // mark the first point as the default item, to make easy move up and move down
        hsl1.setCurrentIndex(1);
        app.display.setCurrent(hsl1.getList());
    }

    /**
     * Saves every course in the download result, then goes to 201. Each result must hold parseable
     * course text under "Course".
     */
    public final void handleCourseDownloadDone(Message m) {
        ArgMap pars;
        pars = (ArgMap) m;
        NetResult nr = (NetResult) pars.get("MonActivity.netResult");
        Object[] objArr = nr.results;
        StringStore[] requestArr = new StringStore[objArr.length];
        for (int i = 0; i < requestArr.length; i++) {
            StringStore item = (StringStore) objArr[i];
            requestArr[i] = item;
            Log.log("Course.handleCOURSE_DOWNLOAD_DONE: getSubscriber(): " + item.get("Subscriber"));
        }

        for (int i = 0; i < requestArr.length; i++) {
            String recxml = requestArr[i].get("Course");
            HoleLayout record = (HoleLayout) HoleLayout.parse(recxml);
            boolean isPublic = "Public".equals(requestArr[i].get("Subscriber"));
            // mark course as private
            record.name += (isPublic) ? "" : " (private)";
            app.app.saveRecord(record);
        }
        app.dispatchAction(201, null);
        return;
    }
}
