/*
 * Turns numbered course actions into screens: the course menu, a scorecard table, edit and
 * new-course forms, delete and publish confirmations, country and course download lists, a weather
 * forecast table, a hole map and an icon desktop. handleCommand switches on the action id, and
 * most cases build a MenuModel whose items and commands carry further action ids and ArgMap
 * payloads, so a user's choice leads to another id handled here. Network steps build a
 * ServerConnectWorker and run it in a MonitoredActivityView with a success id and a failure id.
 * The success handler then reads the NetResult stored under "MonActivity.netResult". The download
 * flow runs 220, then 214, then 215 or 221, then 222 and 223, then 216, then 217, and ends back at
 * 201.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import no.syneria.wegolf.client.AppController;
import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.PhoneCapabilities;

/**
 * Holds no state of its own beyond the application reference, so every screen it builds is rebuilt
 * from the message payload each time an action arrives.
 */
public class CourseHandler2 {
	/**
	 * Every screen is created with this reference and shown through its display; its inner app
	 * supplies records, config, properties and network request builders.
	 */
	protected WindowControl app;

	public CourseHandler2(WindowControl app) {
		this.app = app;
	}

	/**
	 * The shape of msg depends on the action: an ArgMap, a MessageItem, or null. Each case casts
	 * it to what it expects. Ids with no case fall to default and do nothing.
	 */
	public void handleCommand(int actionId, Message msg) {
		MenuModel menu;
		SelectList list;
		ServerConnectWorker ScWorker;
		MonitoredActivityView podView;
		switch (actionId) {
		case 201:
			// Course menu: two fixed entries (download and new) come first, then every stored
			// course in sorted order.
			menu = new MenuModel();
			menu.addItem(TrackMenuController.iconFor("CourseDownload"), I18n.translate("m.get from net"),
					new Integer(220), null);
			menu.addItem(TrackMenuController.iconFor("CourseNew"), I18n.translate("m.new"), new Integer(206), null);
			String[] courses = app.app.getCourses();
			// SortedStringList sorts the stored course names so the menu lists them
			// alphabetically.
			SortedStringList courseList = new SortedStringList(courses);
			courses = courseList.toArray();
			for (int i = 0; i < courses.length; i++) {
				ArgMap args = new ArgMap();
				// Each course item carries its name as Course.id; action 203 then reaches
				// showScorecard, whose ArgMap branch loads the record by that id.
				args.set("Course.id", courses[i]);
				menu.addItem(null, courses[i], new Integer(203), args);
			}
			menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 0);
			ArgMap hargs = new ArgMap();
			// The help command's payload names 201 as nextOK, together with the course help text.
			hargs.set("nextOK", new Integer(201));
			hargs.set("text", I18n.translate("h.course"));
			menu.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20), 6, hargs);
			// These commands act on the highlighted entry; 208, 212 and 232 read it back as
			// MessageItem text or the ArgMap SelectString value.
			menu.addCommand(new Command(I18n.translate("m.new round"), Command.SCREEN, 4), 147);
			menu.addCommand(new Command(I18n.translate("m.show position"), Command.SCREEN, 5), 232);
			menu.addCommand(new Command(I18n.translate("m.publish"), Command.SCREEN, 6), 212);
			menu.addCommand(new Command(I18n.translate("a.delete"), Command.SCREEN, 7), 208);
			list = new SelectList(app);
			list.show(menu, I18n.translate("t.course actions"), List.IMPLICIT);
			// Index 2 is the first stored course, because indexes 0 and 1 hold the two fixed
			// entries.
			list.setCurrentIndex(2);
			app.display.setCurrent(list.getList());
			break;
		case 203:
			showScorecard(msg);
			break;
		case 204:
			showSelectCourse(msg);
			break;
		case 205:
			// Expects an ArgMap holding the Course object under "Course", as built by
			// showScorecard for the details command.
			Course editCourse = (Course)((ArgMap)msg).get("Course");
			CourseForm courseForm = new CourseForm(app);
			courseForm.course = editCourse;
			String name = editCourse.name;
			// Strips the " (private)" suffix so the name field shows the bare name. Case 228 adds
			// the suffix back when the course is stored again.
			if(editCourse.name.endsWith(" (private)")) {
				name = editCourse.name.substring(0,editCourse.name.length() - " (private)".length());
			}
			courseForm.nameField.setString(name);
			courseForm.addressField.setString(editCourse.region);
			courseForm.phoneField.setString(editCourse.location);
			// A unit of 'm' selects the first unit choice; any other unit selects the second.
			if (editCourse.unitType == 'm') {
				courseForm.unitChoice.setSelectedIndex(0, true);
			} else {
				courseForm.unitChoice.setSelectedIndex(1, true);
			}
			// editing: swap the store command for the update command and drop the third form item
			courseForm.form.removeCommand(courseForm.nextCommand);
			courseForm.form.addCommand(courseForm.saveCommand);
			courseForm.form.delete(2);
			app.display.setCurrent(courseForm.form);
			break;
		case 206:
			// The form is only shown when hasRoomForCourse() returns true. Otherwise the storage-full
			// error is shown and no form appears.
			if (app.app.hasRoomForCourse()) {
				CourseForm cf = new CourseForm(app);
				// The category is fixed to "m", so a new course starts on the first unit choice,
				// and the holes choice starts at its first entry.
				String category = "m";
				cf.nameField.setString("");
				cf.addressField.setString("");
				cf.phoneField.setString("");
				if (category.toUpperCase().equals("M")) {
					cf.unitChoice.setSelectedIndex(0, true);
				} else {
					cf.unitChoice.setSelectedIndex(1, true);
				}
				cf.holesChoice.setSelectedIndex(0, true);
				app.display.setCurrent(cf.form);
			} else {
				app.showError(I18n.translate("t.storage is full"), 
						I18n.translate("i.please make room on the phone"));
				break;
			}
			break;
		case 208:
			// The selected name comes from a MessageItem's text or from an ArgMap's SelectString;
			// msg is expected to be one of these two.
			String recidd = null;
			if(msg instanceof MessageItem) {
				MessageItem md = (MessageItem)msg;
				recidd = md.text;
			}
			if(msg instanceof ArgMap) {
				recidd = (String)((ArgMap)msg).get("SelectString");
			}
			// The two fixed menu entries show up as "> " plus their label; picking delete on
			// either of them does nothing.
			if (recidd.equals("> " + I18n.translate("m.new")) || recidd.equals("> " + I18n.translate("m.get from net"))) {
				break;
			}
			// The list shows this placeholder when no courses exist, so deleting it gives an error
			// instead.
			if (recidd.equals(I18n.translate("m.no courses"))) {
				app.showError(I18n.translate("t.no courses"), I18n.translate("i.action not possible"));
				break;
			}
			ConfirmDialog ldcf = new ConfirmDialog(app);
			// The dialog keeps msg so the selected name reaches the next step; 209 and 201 are its
			// two follow-up actions.
			ldcf.showWithCancel(I18n.translate("t.delete course"), 
					I18n.translate("i.are you sure you want to delete") + " ",recidd + "?", msg, 209, 201);
			app.display.setCurrent(ldcf.getForm());
			break;
		case 209:
			String recid = null;
			if(msg instanceof MessageItem) {
				MessageItem c = (MessageItem)msg;
				recid = c.text;
			}
			if(msg instanceof ArgMap) {
				recid = (String)((ArgMap)msg).get("SelectString");
			}
			
			Log.log("COURSE_DELETE: " + recid);
			// The display name serves as the record id, then the course menu is rebuilt so the
			// deleted entry is gone.
			app.app.deleteRecord(recid, "Course");
			app.handleMenuCommand(201);
			break;
		case 210:
			ArgMap aargs = (ArgMap)msg;
			Course detCourse = (Course)aargs.get("Course");
			// The current hole arrives as a Byte and selects which hole HoleEditScreen shows
			// first.
			byte chole = ((Byte)aargs.get("Course.currHole")).byteValue();
			HoleEditScreen detailForm = new HoleEditScreen(app,detCourse,chole);
			detailForm.showHole(chole, detCourse);
			app.display.setCurrent(detailForm.form);
			break;
		case 212:
			String pubrecid = null;
			if(msg instanceof MessageItem) {
				MessageItem c = (MessageItem)msg;
				pubrecid = c.text;
			}
			if(msg instanceof ArgMap) {
				pubrecid = (String)((ArgMap)msg).get("SelectString");
			}
			
			if (pubrecid.equals("> " +  I18n.translate("m.new")) || pubrecid.equals("> " +  I18n.translate("m.get from net"))) {
				break;
			}
			// buildStoreRequest takes an array of ids, so the single selected name is wrapped in a
			// one-element array.
			String [] recidArr = new String[1];
			recidArr[0] = pubrecid;
			Log.log("COURSE_PUBLISH: " + recidArr[0]);
			if(recidArr[0].equals(I18n.translate("m.no courses"))) {
				app.showError(I18n.translate("t.no courses"), I18n.translate("i.action not possible"));
				break;
			}
			ServerConnectWorker scw = app.app.buildStoreRequest(recidArr, "Course");
			MonitoredActivityView mv = new MonitoredActivityView(app);
			// Success and failure both return to the course menu.
			mv.startWithCodes(scw, I18n.translate("t.publish"), 201, 201);
			app.display.setCurrent(mv);
			break;
		case 213:
			app.dispatchAction(201, null);
			break;
		case 214:
			ArgMap argdl = (ArgMap)msg;
			String country = (String)argdl.get("Country");
			// "World" is searched but never saved as a favourite country. Its result goes to 221,
			// a country list; any single country's result goes to 215, a course list.
			boolean noSave = country.equals("World");
			if(!noSave) {
				// A named country is added to the saved favourites before the search starts, so it
				// later appears in the download menu.
				Config dlconfig = app.app.loadConfig();
				dlconfig.addCountry(country);
				app.app.saveConfig(dlconfig);				
			}
			ScWorker = app.app.buildCountrySearchRequest(noSave ? "World" : country);
			
			podView = new MonitoredActivityView(app);
			// If the search fails, the user returns to the download menu, action 220.
			podView.startWithCodes(ScWorker, I18n.translate("t.downloading courses"), noSave ? 221 : 215, 220);
			app.display.setCurrent(podView);
			break;
		case 215:
			handleListFromNet(msg);
			break;
		case 216:
			downloadCourses(msg);
			break;
		case 217:
			handleCourseDownloadDone(msg);
			break;
		case 218:
			Course teeCourse = (Course)((ArgMap)msg).get("Course");
			// The tee index travels as an Integer under "Course.tee" and picks which rating the
			// form edits.
			Integer tee = (Integer)((ArgMap)msg).get("Course.tee");
			CourseRatingForm teeScreen = new CourseRatingForm(app);
			teeScreen.show(teeCourse, tee);
			app.display.setCurrent(teeScreen.form);
			break;
		case 219:
			ArgMap teeArgs = (ArgMap)msg;
			Course teeCourse2 = (Course)teeArgs.get("Course");
			Integer tee2 = (Integer)teeArgs.get("Course.tee");
			CourseRatingForm teeScreen2 = new CourseRatingForm(app);
			teeScreen2.show(teeCourse2, tee2);
			app.display.setCurrent(teeScreen2.form);
			break;
		case 220:
			showDownloadMenu();
			break;
		case 221:
			handleListFromNetMain(msg);
			break;
		case 222:
			showCourseListPage(msg);
			break;
		case 223:
			showCoursePage(msg);
			break;
		case 224:
			ArgMap fargs = (ArgMap)msg;
			HoleLayout fCourse = (HoleLayout)fargs.get("Course");
			// The first feature of type 0 with a coordinate gives the weather location. With no
			// such feature, the view returns to the course menu and an info message is shown.
			CourseCoordinate[] list4 = fCourse.listFeatures(0);
			int located = 0;
			while(located < list4.length && list4[located].detail == null) located++;
			if(located < list4.length) {
				CourseCoordinate coord = list4[located];
				// Uses the signed latitude and longitude of the found feature. A successful
				// download shows the forecast (225); a failure returns to the course menu.
				ServerConnectWorker wcw = app.app.buildWeatherRequest(coord.detail.getSignedLatitude(), coord.detail.getSignedLongitude());
				MonitoredActivityView wypw = new MonitoredActivityView(app);
				wypw.startWithCodes(wcw, I18n.translate("t.download"), 225, 201);
				app.display.setCurrent(wypw);
			} else {
				app.dispatchAction(201, msg);
				app.showInfo(I18n.translate("th.unavailable"), I18n.translate("i.no forecast available"));
			}
			break;
		case 225:
			showForecast(msg);
			break;
		case 227:
			ArgMap cargs = (ArgMap)msg;
			Course ratingCourse = (Course)cargs.get("Course");
			// Four tee rows in yellow, red, white and blue order, by men and women columns. Each
			// cell is rating "/" slope; a men's rating of 70 with slope 125 shows "70/125".
			String[][] ratings = new String[4][3];
			String [] rcols = new String[3];
			// The first header is left null because that column holds the tee labels, not data.
			rcols[0] = null;
			rcols[1] = I18n.translate("l.men");
			rcols[2] = I18n.translate("l.women");
			ratings[0][0] = I18n.translate("l.yellow");
			ratings[0][1] = ratingCourse.menRatings[0] + "/" + ratingCourse.menSlopes[0];
			ratings[0][2] = ratingCourse.womenRatings[0] + "/" + ratingCourse.womenSlopes[0];
			ratings[1][0] = I18n.translate("l.red");
			ratings[1][1] = ratingCourse.menRatings[1] + "/" + ratingCourse.menSlopes[1];
			ratings[1][2] = ratingCourse.womenRatings[1] + "/" + ratingCourse.womenSlopes[1];
			ratings[2][0] = I18n.translate("l.white");
			ratings[2][1] = ratingCourse.menRatings[2] + "/" + ratingCourse.menSlopes[2];
			ratings[2][2] = ratingCourse.womenRatings[2] + "/" + ratingCourse.womenSlopes[2];
			ratings[3][0] = I18n.translate("l.blue");
			ratings[3][1] = ratingCourse.menRatings[3] + "/" + ratingCourse.menSlopes[3];
			ratings[3][2] = ratingCourse.womenRatings[3] + "/" + ratingCourse.womenSlopes[3];
			MenuModel hcmenu = new MenuModel();
			// Back goes to 203 with the same msg, so the scorecard reopens for this course.
			hcmenu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),203, msg);
			TableCanvas tablec = new TableCanvas(app);
			tablec.setTable(rcols, ratings, 4, 3, hcmenu.getCommands());
			tablec.setTitle(I18n.translate("m.course rating"));
			tablec.enableEdit(true);
			// TeeChangeListener gets the course so a selected row can open that tee's rating.
			tablec.enableSelection(new TeeChangeListener(this,ratingCourse));
			app.display.setCurrent(tablec.getDisplayable());
			break;
		case 228:
			Log.log("COURSE.handleCOURSE_STORE_AND_NEXT_ACTION");
			ArgMap cwnmarg = (ArgMap)msg;
			Course storeNCourse = (Course)cwnmarg.get("Course");
			Integer nextAction = (Integer)cwnmarg.get("NextAction");
			// The suffix is added only once, so storing an already private course leaves its name
			// unchanged.
			if(!storeNCourse.name.endsWith(" (private)")) {
				storeNCourse.name += " (private)";
			}
			app.app.saveRecord(storeNCourse);
			// The same msg is passed on, so the next action still sees the stored course under
			// "Course".
			app.dispatchAction(nextAction.intValue(),msg);
		break;
		case 229:
			Log.log("COURSE.handleCOURSE_LIST_FAVOURITES_START");
			// The favourites screen starts from the full world country list; a successful search
			// leads to 230 and a failed one to the download menu.
			ScWorker = app.app.buildCountrySearchRequest("World");
			podView = new MonitoredActivityView(app);
			podView.startWithCodes(ScWorker, I18n.translate("t.downloading courses"), 230, 220);
			app.display.setCurrent(podView);
			break;
		case 230:
			handleFavouritesList(msg);
			break;
		case 231:
			handleFavouritesSelected(msg);
			break;
		case 232:
			String recidLoc = null;
			if(msg instanceof MessageItem) {
				MessageItem courseMessageItem = (MessageItem)msg;
				recidLoc = courseMessageItem.text;
			}
			if(msg instanceof ArgMap) {
				recidLoc = (String)((ArgMap)msg).get("SelectString");
			}
			Log.log("COURSE.SHOW_LOCATION_IN_BROWSER: " + recidLoc);
			// The selected display name is used as the record id to load the course layout.
			HoleLayout myCourse = (HoleLayout)app.app.loadRecord(recidLoc, "Course");
			CourseCoordinate[] locations = myCourse.listFeatures(0);
			int locIndex = 0;
			while(locIndex < locations.length && locations[locIndex].detail == null) locIndex++;
			if(locIndex < locations.length) {
				Coordinate detail = locations[locIndex].detail;
				// Each signed coordinate is turned into a string and parsed to a double, so it can
				// be appended to the query as a plain decimal.
				double lat = Double.parseDouble(detail.getSignedLatitude().toString());
				double lon = Double.parseDouble(detail.getSignedLongitude().toString());
				// Latitude and longitude go into the page query as lat and lng.
				String url = "http://location.example/portal/location/view_wap/index.jsp?lat=" + lat + "&lng=" + lon;
				try {
					// Under MIDP, platformRequest returns true when the MIDlet must exit before
					// the request is served; in that case menu command 3 is issued.
					if(app.midlet.platformRequest(url)) {
						app.handleMenuCommand(3);
					}
				} catch (ConnectionNotFoundException cnfe) {
					cnfe.printStackTrace();
					app.showError(I18n.translate("t.no wap browser"), 
						I18n.translate("i.could not open page"));
				}
			} else {
				// With no coordinate in any type 0 feature, the view returns to the course menu
				// and shows the same unavailable message used for weather.
				app.dispatchAction(201, msg);
				app.showInfo(I18n.translate("th.unavailable"), I18n.translate("i.no forecast available"));
			}
			break;
			case 233:
				MessageItem md1 = (MessageItem)msg;
				// The row data comes from the MessageItem's child ArgMap, filled in by the
				// scorecard table with the active row.
				ArgMap largs2 = (ArgMap)md1.child;
				int adj =0;
				int hindex = ((Integer)largs2.get("ActiveRow")).intValue();
				// row 9 is the OUT summary row, rows after it are shifted by one
				if(hindex == 9 || hindex > 18) {
					adj = 0;
				} else {
					if(hindex < 9) {adj = hindex;}
					if(hindex > 9) {adj = hindex-1;}
				}
				// The hole index is stored back into the same ArgMap, which is then passed on to
				// action 147.
				largs2.set("Course.currHole",new Integer(adj));
				app.dispatchAction(147, md1);
			break;
			case 234:
				CourseDownloadScreen down = new CourseDownloadScreen(app);
				app.display.setCurrent(down.form);
			break;
			case 235:
				ArgMap bargs = (ArgMap)msg;
				HoleLayout bCourse = (HoleLayout)bargs.get("Course");
				Byte choleB = (Byte)bargs.get("Course.currHole");
				// When a table row is given, it overrides the stored hole index. Rows below 9 map
				// straight to a hole; later rows drop one for the OUT row, so row 12 gives index
				// 11.
				if(bargs.get("ActiveRow") != null) {
					int hindex2 = ((Integer)bargs.get("ActiveRow")).intValue();
					if(hindex2 < 9) {
						choleB = new Byte((byte)hindex2);
					} else {
						choleB = new Byte((byte)(hindex2-1));
					}
				}
				Integer z = (Integer)bargs.get("zoom");
				// The map tile is made for the chosen hole at the requested zoom, and
				// ImageDownloader fetches its image.
				CourseEntry mapHole = ScoreCell.createMap(bCourse, choleB.byteValue(), z);
				ImageDownloader gaHole = new ImageDownloader(mapHole);
				MonitoredActivityView monaHole = new MonitoredActivityView(app);
				// On success the transition goes to 236 with the course, tile and hole; on failure
				// it goes back to the course menu.
				ScreenTransition transHole = monaHole.createResult();
				transHole.primaryId = new Integer(236);
				transHole.primaryParams = new ArgMap();
				transHole.primaryParams.set("Course", bCourse);
				transHole.primaryParams.set("MapTile", mapHole);
				transHole.primaryParams.set("Course.currHole", choleB);
				transHole.secondaryId = new Integer(201);
				I18n.translate("t.download");
				monaHole.start(gaHole, transHole);
				app.display.setCurrent(monaHole);
			break;
			case 236:
				ArgMap rangeargs = (ArgMap)msg;
				NetResult nr = (NetResult)rangeargs.get("MonActivity.netResult");
				// The first result is the downloaded map image, which is stored on the tile so the
				// map screen can draw it.
				Image got = (Image)nr.results[0];
				CourseEntry me = (CourseEntry)rangeargs.get("MapTile");
				me.image = got;
				CourseMapScreen cms = new CourseMapScreen(app);
				HoleLayout rangeCourse = (HoleLayout)rangeargs.get("Course");
				Byte rangeHole = (Byte)rangeargs.get("Course.currHole");
				cms.mapView = me;
				cms.mapImage = me.image;
				cms.course = rangeCourse;
				cms.currentHole = rangeHole;
				// The stored index counts from zero, so index 0 shows as hole 1.
				cms.setTitle(I18n.translate("l.hole") + " " + (rangeHole.byteValue() + 1));
				cms.imageSize.x = cms.mapImage.getWidth();
				cms.imageSize.y = cms.mapImage.getHeight();
				// a cursor step pans 1/8 of the overhang, so panLimit steps reach the image edge
				cms.scale.x = Tally.max((cms.imageSize.x - cms.screenSize.x) / (2 * cms.panLimit), 1);
				cms.scale.y = Tally.max((cms.imageSize.y - cms.screenSize.y) / (2 * cms.panLimit), 1);
				// start in the middle of an image that is larger than the view
				cms.panOffset.x = cms.imageSize.x > cms.screenSize.x ? (cms.imageSize.x - cms.screenSize.x) / (2 * cms.scale.x) : 0;
				cms.panOffset.y = cms.imageSize.y > cms.screenSize.y ? (cms.imageSize.y - cms.screenSize.y) / (2 * cms.scale.y) : 0;
				cms.addCommand(cms.backCommand);
				if (rangeHole.byteValue() > 0) {
					// The label shows the previous hole's number: on index 3 (hole 4) this reads
					// hole 3, and the next-hole command below reads hole 5.
					cms.prevHoleCommand = new Command(I18n.translate("l.hole") + " " + rangeHole.byteValue(), Command.SCREEN, 1);
					cms.addCommand(cms.prevHoleCommand);
				}
				// The next-hole command is added on every hole but the last.
				if (rangeHole.byteValue() < rangeCourse.holes.length - 1) {
					cms.nextHoleCommand = new Command(I18n.translate("l.hole") + " " + (rangeHole.byteValue() + 2), Command.SCREEN, 2);
					cms.addCommand(cms.nextHoleCommand);
				}
				cms.addCommand(cms.zoomInCommand);
				cms.addCommand(cms.zoomOutCommand);
				app.display.setCurrent(cms);
			break;
			case 237:
				// The width of "Players" in small bold system font is handed to every icon, so all
				// items share one label width.
				int stringWidth = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL).stringWidth("Players");
				Image courseIcon = AppController.loadImage("/images/desktop/Courses.png");
				Image playersIcon = AppController.loadImage("/images/desktop/Players.png");
				Image roundsIcon = AppController.loadImage("/images/desktop/Rounds.png");
				Image toolsIcon = AppController.loadImage("/images/desktop/Tools.png");
				Image aboutIcon = AppController.loadImage("/images/desktop/About.png");
				AppController.loadImage("/images/desktop/Help.png");
				AppController.loadImage("/images/desktop/Exit.png");
				AppController.loadImage("/images/desktop/Buy.png");
				Vector courseMenuItems = new Vector();
				// Each icon uses the same image for both states and carries its target under
				// NextAction; NextActionListener receives the clicks.
				courseMenuItems.addElement(new ToggleIcon(courseIcon, courseIcon, I18n.translate("a.start round"), new ArgMap("NextAction",new Integer(201)), stringWidth));
				courseMenuItems.addElement(new ToggleIcon(roundsIcon, roundsIcon, I18n.translate("a.scorecard"), new ArgMap("NextAction",new Integer(100)), stringWidth));
				courseMenuItems.addElement(new ToggleIcon(playersIcon, playersIcon, I18n.translate("a.coordinates"), new ArgMap("NextAction",new Integer(301)), stringWidth));
				courseMenuItems.addElement(new ToggleIcon(toolsIcon, toolsIcon, I18n.translate("m.settings"),new ArgMap("NextAction",new Integer(700)), stringWidth));
				courseMenuItems.addElement(new ToggleIcon(aboutIcon, aboutIcon, I18n.translate("m.about"),new ArgMap("NextAction",new Integer(720)), stringWidth));
				final DesktopCanvas cc = new DesktopCanvas();
				NextActionListener courseClickListener = new NextActionListener(this);
				cc.setItems(courseMenuItems, courseClickListener);
				app.display.setCurrent(cc);
			break;
			default:
			break;
		}

	}
	
	/**
	 * A linear equality scan; it returns a wrapped true on the first match and false for an empty
	 * array.
	 */
	private static Boolean containsString(String value, String [] arr) {
		for(int i = 0; i < arr.length; i++) {
			if(value.equals(arr[i])) {
				return new Boolean(true);
			}
		}
		return new Boolean(false);
	}
	
	private void handleFavouritesList(Message msg) {
		// Every response is a StringStore whose "DirList" array adds country names; all are merged
		// into one sorted list.
		ArgMap is = (ArgMap)msg;
		NetResult ret6 = (NetResult)is.get("MonActivity.netResult");
		Object[] retList6 = ret6.results;
		Log.log("COURSE.handleCOURSE_LIST_FAVOURITES_END, got " + retList6.length + " responses");
		SortedStringList allCList = new SortedStringList();
		for(int i = 0; i < retList6.length; i++) {
			StringStore ss6 = (StringStore)retList6[i];
			String [] lArr6 = ss6.getArray("DirList");
			allCList.addAll(lArr6);
		}
		String [] cList = allCList.toArray();
		Config config = app.app.loadConfig();
		// Countries already saved in the config come up pre-flagged in the list.
		String [] selectedCountry = config.getCountries();
		if(cList.length > 0) {
			MenuModel favMenu = new MenuModel();
			for (int i = 0; i < cList.length; i++) {
				Boolean alreadySelected = containsString(cList[i],selectedCountry);
				favMenu.addItemFlagged(null, cList[i], null, null, alreadySelected);
			}				
			// The save command leads to 231 with the checked names, and back returns to the
			// download menu.
			favMenu.addCommandFlagged(new Command(I18n.translate("a.save"),Command.SCREEN,0), 231, true);
			favMenu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 220);
			SelectList l6 = new SelectList(app);
			l6.show(favMenu, I18n.translate("t.select countries"), List.MULTIPLE);
			app.display.setCurrent(l6.getList());
		} else {
			// An empty country list gives a dialog whose two follow-up actions both return to the
			// course menu.
			ConfirmDialog cd = new ConfirmDialog(app);
			cd.showWithCancel(I18n.translate("t.no courses"), I18n.translate("i.nothing to download"), "", null, 201, 201);
			app.display.setCurrent(cd.getForm());			
		}
	}
	
	private void handleFavouritesSelected(Message msg) {
		Log.log("COURSE.handleCOURSE_LIST_FAVOURITES_SELECTED");
		MessageItem mis = (MessageItem)msg;
		// items holds the names checked in the multiple-choice list; they are sorted before being
		// stored.
		String [] sclub = mis.items;
		SortedStringList sslist = new SortedStringList(sclub);
		String [] scList = sslist.toArray();
		Config fconfig = app.app.loadConfig();
		// The saved favourites are replaced, not merged: the list is cleared, then every checked
		// country is added and the config saved.
		fconfig.clearCountries();
		for (int i = 0; i < scList.length; i++) {
			fconfig.addCountry(scList[i]);
			app.app.saveConfig(fconfig);
		}
		// Returns to the download menu, which now lists the new favourite countries.
		app.dispatchAction(220, null);		
	}
	
	private void showDownloadMenu() {
		MenuModel favMenu = new MenuModel();
		// The nearby entry appears only when GPS is supported, GameHost is initialized and
		// GameHost has a valid fix.
		if(PhoneCapabilities.isSupported("gps") && GameHost.isInitialized()) {
			GameHost.getInstance();
			if(GameHost.isFixValid()) {
				favMenu.addItem(TrackMenuController.iconFor("CourseDownload"), I18n.translate("m.nearby courses"), new Integer(261), null);
			}
		}
		// Name search opens the search form (234). World and every saved favourite country each
		// lead to a country search (214), with the country passed under "Country".
		favMenu.addItem(TrackMenuController.iconFor("CourseDownload"), I18n.translate("l.name search"), new Integer(234), null);
		favMenu.addItem(TrackMenuController.iconFor("CourseDownload"), I18n.translate("m.world"), new Integer(214), new ArgMap("Country", "World"));
		Config cfg = app.app.loadConfig();
		String [] clubs = cfg.getCountries();
		for(int i = 0; i < clubs.length; i++) {
			favMenu.addItem(TrackMenuController.iconFor("CourseDownload"), clubs[i], new Integer(214), new ArgMap("Country", clubs[i]));
		}
		// The favourites command (229) opens country selection, and back returns to the course
		// menu.
		favMenu.addCommand(new Command(I18n.translate("a.favourites"), Command.SCREEN, 1), 229);
		favMenu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 201);
		SelectList list = new SelectList(app);
		list.show(favMenu, I18n.translate("t.download courses"), List.IMPLICIT);
		app.display.setCurrent(list.getList());		
	}
	
	private void handleListFromNetMain(Message msg) {
		ArgMap agg = (ArgMap)msg;
		// Handles the World search result: the merged country names each become an item that runs
		// a country search (214). That search also saves the picked country as a favourite.
		NetResult ret5 = (NetResult)agg.get("MonActivity.netResult");
		Object[] retList5 = ret5.results;
		Log.log("COURSE.handleCOURSE_LIST_FROM_NET_MAIN_DONE, got " + retList5.length + " responses");
		SortedStringList allCList = new SortedStringList();
		for(int i = 0; i < retList5.length; i++) {
			StringStore ss5 = (StringStore)retList5[i];
			String [] lArr5 = ss5.getArray("DirList");
			allCList.addAll(lArr5);
		}
		String [] cList = allCList.toArray();
		if(cList.length > 0) {
			MenuModel courseMenu = new MenuModel();
			for (int i = 0; i < cList.length; i++) {
				courseMenu.addItem(null, cList[i], new Integer(214), new ArgMap("Country",cList[i]));
			}
			courseMenu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 220);
			SelectList list = new SelectList(app);
			list.show(courseMenu, I18n.translate("t.download courses"), List.IMPLICIT);
			app.display.setCurrent(list.getList());
		} else {
			ConfirmDialog cd = new ConfirmDialog(app);
			cd.showWithCancel(I18n.translate("t.no courses"), I18n.translate("i.nothing to download"), "", null, 201, 201);
			app.display.setCurrent(cd.getForm());			
		}
	}
	
	private void showSelectCourse(Message msg) {
		// Lists stored course names sorted. Each item carries a MessageItem holding its name and
		// no action id of its own.
		String [] ids2 = app.app.getCourses();
		SortedStringList sls = new SortedStringList();
		for(int i = 0; i < ids2.length; i++) {
			sls.add(ids2[i]);
		}
		ids2 = sls.toArray();
		MenuModel menu = new MenuModel();
		for (int i = 0; i < ids2.length; i++) {
			menu.addItem(null, ids2[i], null, new MessageItem(ids2[i]));
		}
		menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 201);
		SelectList list = new SelectList(app);
		list.show(menu, I18n.translate("t.select course"), List.IMPLICIT);
		app.display.setCurrent(list.getList());
	}
	
	private void showScorecard(Message msg) {
		Course data = null;
		byte currHole = 0;
		// A MessageItem supplies a course name to load. An ArgMap supplies either the Course
		// object with an optional current hole, or a Course.id to load.
		if(msg instanceof MessageItem) {
			MessageItem md = (MessageItem)msg;
			data = (Course)app.app.loadRecord(md.text, "Course");
		}
		if(msg instanceof ArgMap) {
			ArgMap arg = (ArgMap)msg;
			if(arg.get("Course") != null) {
				data = (Course)arg.get("Course");
				if(arg.get("Course.currHole") != null) {
					currHole = ((Byte)arg.get("Course.currHole")).byteValue();
				}
			} else {
				String rid = (String)((ArgMap)msg).get("Course.id");
				data = (Course)app.app.loadRecord(rid, "Course");
			}
		}		
		String [][] ms = null;
		String [] cs = null;
		int row = 0;
		int yindex = 0;
		int sindex = 0;
		int bindex = 0;
		int rindex = 0;
		int lastpar = 0;
		int frontpar = 0;
		// one row per hole, plus OUT and IN rows for more than nine holes, plus the total row
		int numRows = data.holeCount+1+(data.holeCount>9?1:0)+(data.holeCount == 18?1:0);
		int numCols = 3;
		// Tee columns are chosen from the first hole's yardage and appended after the three fixed
		// columns in yellow, red, white, blue order. With yellow and white only, yindex is 3,
		// sindex is 4 and numCols is 5. An index of 0 means that tee is absent.
		if(data.holes[0].yellowYards > 0) {
			yindex = numCols;
			numCols += 1;
		}
		if(data.holes[0].redYards > 0) {
			rindex = numCols;
			numCols += 1;
		}
		if(data.holes[0].whiteYards > 0) {
			sindex = numCols;
			numCols += 1;
		}
		if(data.holes[0].blueYards > 0) {
			bindex = numCols;
			numCols += 1;
		}
		ms = new String[numRows][numCols];
		cs = new String[numCols];
		GraphicsStyle[][] gs = new GraphicsStyle[numRows][numCols];
		// This shared style, small font on a light grey fill, marks the OUT, IN and total cells.
		GraphicsStyle sty = new GraphicsStyle();
		sty.fontSize = new Integer(8);
		sty.fillColor = new Integer(0xEEEEEE);
		cs[0] = I18n.translate("th.hole");
		cs[1] = I18n.translate("th.par");
		cs[2] = I18n.translate("th3.handicap");
		if(yindex>0) {cs[yindex] = I18n.translate("th.yel");}
		if(rindex>0) {cs[rindex] = I18n.translate("th.red");}
		if(sindex>0) {cs[sindex] = I18n.translate("th.whi");}
		if(bindex>0) {cs[bindex] = I18n.translate("th.blu");}
		for(int i = 0; i < data.holeCount; i++) {
			lastpar += data.holes[i].par;
			ms[row][0] = Integer.toString(i+1);
			ms[row][1] = (new Byte(data.holes[i].par)).toString();
			ms[row][2] = new Byte(data.holes[i].handicap).toString();
			if(yindex>0) {ms[row][yindex] = (new Integer(data.holes[i].yellowYards)).toString();}
			if(rindex>0) {ms[row][rindex] = (new Integer(data.holes[i].redYards)).toString();}
			if(sindex>0) {ms[row][sindex] = (new Integer(data.holes[i].whiteYards)).toString();}
			if(bindex>0) {ms[row][bindex] = (new Integer(data.holes[i].blueYards)).toString();}
			// After the ninth hole of a longer course, the OUT row gets the par of holes 1 to 9
			// and the yardage of the first nine holes.
			if(i == 8 && data.holeCount > 9) {
				row++;
				frontpar = lastpar;
				ms[row][0] = I18n.translate("th.out");
				gs[row][0] = sty;
				ms[row][1] = Integer.toString(frontpar);
				gs[row][1] = sty;
				ms[row][2] = "";
				gs[row][2] = sty;
				if(yindex>0) {
					ms[row][yindex] = Integer.toString(data.sumYardsYellow(9));
					gs[row][yindex] = sty;
				}
				if(rindex>0) {
					ms[row][rindex] = Integer.toString(data.sumYardsRed(9));
					gs[row][rindex] = sty;
				}
				if(sindex>0) {
					ms[row][sindex] = Integer.toString(data.sumYardsWhite(9));
					gs[row][sindex] = sty;
				}
				if(bindex>0) {
					ms[row][bindex] = Integer.toString(data.sumYardsBlue(9));
					gs[row][bindex] = sty;
				}
			}
			// After hole 18, the IN row takes the back nine as the total minus the front: par from
			// lastpar minus frontpar, and yardage from 18 holes minus 9.
			if(i == 17) {
				row++;
				int backpar = lastpar-frontpar;
				ms[row][0] = I18n.translate("th.in");
				gs[row][0] = sty;
				ms[row][1] = Integer.toString(backpar);
				gs[row][1] = sty;
				ms[row][2] = "";
				gs[row][2] = sty;
				if(yindex>0) {
					ms[row][yindex] = Integer.toString(data.sumYardsYellow(18)-data.sumYardsYellow(9));
					gs[row][yindex] = sty;
				}
				if(rindex>0) {
					ms[row][rindex] = Integer.toString(data.sumYardsRed(18)-data.sumYardsRed(9));
					gs[row][rindex] = sty;
				}
				if(sindex>0) {
					ms[row][sindex] = Integer.toString(data.sumYardsWhite(18)-data.sumYardsWhite(9));
					gs[row][sindex] = sty;
				}
				if(bindex>0) {
					ms[row][bindex] = Integer.toString(data.sumYardsBlue(18)-data.sumYardsBlue(9));
					gs[row][bindex] = sty;
				}
			}
			row++;
		}
		// The total row is always the last row and sums par and yardage over holeCount holes.
		ms[numRows-1][0] = I18n.translate("th.tot");
		gs[numRows-1][0] = sty;
		ms[numRows-1][1] = Integer.toString(lastpar);
		gs[numRows-1][1] = sty;
		ms[numRows-1][2] = "";
		gs[numRows-1][2] = sty;
		if(yindex>0) {
			ms[numRows-1][yindex] = (new Integer(data.sumYardsYellow(data.holeCount))).toString();
			gs[numRows-1][yindex] = sty;
		}
		if(rindex>0) {
			ms[numRows-1][rindex] = (new Integer(data.sumYardsRed(data.holeCount))).toString();
			gs[numRows-1][rindex] = sty;
		}
		if(sindex>0) {
			ms[numRows-1][sindex] = (new Integer(data.sumYardsWhite(data.holeCount))).toString();
			gs[numRows-1][sindex] = sty;
		}
		if(bindex>0) {
			ms[numRows-1][bindex] = (new Integer(data.sumYardsBlue(data.holeCount))).toString();
			gs[numRows-1][bindex] = sty;
		}
		// The details, rating, weather and map commands use this ArgMap with the course under
		// "Course"; the map command also needs the hole index added below.
		ArgMap args = new ArgMap("Course",data);
				
		MenuModel courseMenu2 = new MenuModel();
		MessageItem cs2 = new MessageItem(data.name);
		// New round goes to 233 with a MessageItem of the course name; the table later attaches
		// the active row for the hole mapping.
		courseMenu2.addCommandTarget(new Command(I18n.translate("m.new round"), Command.SCREEN, 1), 233, cs2);
		courseMenu2.addCommandTarget(new Command(I18n.translate("m.details"), Command.SCREEN, 2), 205, args);
		courseMenu2.addCommandTarget(new Command(I18n.translate("m.course rating"), Command.SCREEN, 3), 227, args);
		if(PhoneCapabilities.isSupported("gps")) {
			courseMenu2.addCommandTarget(new Command(I18n.translate("m.gps coordinates"), Command.SCREEN, 4), 250, args);
		}
		// The weather command is left out when the exclude property contains "weather".
		if(app.app.readProperty("Wegolf-Exclude") == null || 
				app.app.readProperty("Wegolf-Exclude").indexOf("weather") == -1) {
			courseMenu2.addCommandTarget(new Command(I18n.translate("m.weather"), Command.SCREEN, 5), 224, args);
		}
		args.set("Course.currHole", new Byte((byte)0));
		courseMenu2.addCommandTarget(new Command(I18n.translate("a.coordinates on map"), Command.SCREEN, 5), 235, args);
		ArgMap oargs = new ArgMap();
		oargs.set("nextOK", new Integer(203));
		// Help returns to 203 with the original msg, so the same scorecard is rebuilt afterwards.
		oargs.set("nextOKEvent", msg);
		oargs.set("text", I18n.translate("h.course.scorecard"));
		courseMenu2.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20), 6, oargs);
		courseMenu2.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30), 201, null);
		TableCanvas table = new TableCanvas(app);		
		table.setTable(cs, ms, numRows, numCols, courseMenu2.getCommands());
		table.setTitle(I18n.translate("m.scorecard"));
		table.setCompact(true);
		table.setCells(gs);
		table.enableSelection(new HoleSelectionListener(this,data));
		// Hole indexes past the front nine skip the OUT row, so index 10 highlights row 11.
		table.setActiveRow(currHole < 9 ? currHole : currHole+1);
		app.display.setCurrent(table.getDisplayable());

	}

	private void handleListFromNet(Message msg) {
		ArgMap netArgs = (ArgMap)msg;
		NetResult ret2 = (NetResult)netArgs.get("MonActivity.netResult");
		Object[] retList2 = ret2.results;
		Log.log("COURSE.handleCOURSE_LIST_FROM_NET_DONE, got " + retList2.length + " responses");
		SortedStringList allCList = new SortedStringList();
		for(int i = 0; i < retList2.length; i++) {
			StringStore ss2 = (StringStore)retList2[i];
			String [] lArr2 = ss2.getArray("DirList");
			allCList.addAll(lArr2);
		}
		String [] cList = allCList.toArray();
		if(cList.length > 0) {
			// A non-empty list is handed to 222 under "List", which decides whether to split it
			// into pages.
			ArgMap margs = new ArgMap();			
			margs.set("List", cList);
			app.dispatchAction(222, margs);
		} else {
			ConfirmDialog cd = new ConfirmDialog(app);
			cd.showWithCancel(I18n.translate("t.no courses"), I18n.translate("i.nothing to download"), "", null, 201, 201);
			app.display.setCurrent(cd.getForm());			
		}
	}
	
	/**
	 * Returns the smaller of two ints; for equal values it returns b, the same number.
	 */
	private static int minOf(int a, int b) {
		if(a < b) {
			return a;
		}
		return b;
		
	}
	
	private void showCourseListPage(Message msg) {
		ArgMap margs;
		// A MessageItem arrives when a page's back command returns here; its child ArgMap still
		// holds the list.
		if(msg instanceof ArgMap) {
			margs = (ArgMap)msg;
		} else {
			MessageItem mi = (MessageItem)msg;
			margs = (ArgMap)mi.child;
		}
		String[] cList = (String[])margs.get("List");
		int mainPartOfListSize = 25;
		// Pages are made only with three or more full parts, so at least 75 names. With 80 names,
		// parts start at 0, 25 and 50, and a rest page covers names 75 to 79 with MaxItems 5.
		int numMainParts = cList.length/mainPartOfListSize;
		// long lists are split into pages of 25 names
		if(numMainParts > 2) {
			MenuModel courseMenu = new MenuModel();
			for(int i = 0; i < numMainParts; i++) {
				int startIndex = i*mainPartOfListSize;
				int endIndex = ((i+1)*mainPartOfListSize)-1;
				// Each page label shows up to seven characters of its first and last names, each
				// followed by "...".
				int lengthToUse = minOf(7,cList[startIndex].length());
				String from = cList[startIndex].substring(0,lengthToUse)+"...";
				int lengthToUse2 = minOf(7,cList[endIndex].length());
				String to = cList[endIndex].substring(0,lengthToUse2)+"...";
				
				ArgMap args = new ArgMap();
				args.set("List", cList);
				args.set("StartIndex", new Integer(startIndex));
				args.set("MaxItems", new Integer(mainPartOfListSize));
				args.set("BackAction", new Integer(222));
				courseMenu.addItem(null, "[" + from + "  -  " + to + "]", new Integer(223), args);
			}
			if(cList.length > numMainParts*mainPartOfListSize) {
				int startIndex = numMainParts*mainPartOfListSize;
				int endIndex = cList.length-1;
				int restPartOfListSize = endIndex-startIndex+1;
				int lengthToUse = minOf(7,cList[startIndex].length());
				String from = cList[startIndex].substring(0,lengthToUse)+"...";
				int lengthToUse2 = minOf(7,cList[endIndex].length());
				String to = cList[endIndex].substring(0,lengthToUse2)+"...";
				
				ArgMap args = new ArgMap();
				args.set("List", cList);
				args.set("StartIndex", new Integer(startIndex));
				args.set("MaxItems", new Integer(restPartOfListSize));
				args.set("BackAction", new Integer(222));
				courseMenu.addItem(null, "[" + from + "  -  " + to + "]", new Integer(223), args);
			}
			courseMenu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 220);
			SelectList list = new SelectList(app);
			list.show(courseMenu, I18n.translate("t.download courses"), List.IMPLICIT);
			app.display.setCurrent(list.getList());
		} else {
			margs.set("StartIndex", new Integer(0));
			margs.set("MaxItems", new Integer(cList.length));
			margs.set("BackAction", new Integer(220));
			app.dispatchAction(223, margs);
		}
	}
	
	private void showCoursePage(Message msg) {
		ArgMap margs = (ArgMap)msg;
		String[] cList = (String[])margs.get("List");
		int startIndex = ((Integer)margs.get("StartIndex")).intValue();
		int maxItems = ((Integer)margs.get("MaxItems")).intValue();
		// The end is clamped to the list length, so a short last page never reads past the array.
		int endIndex = minOf(startIndex+maxItems, cList.length);
		MenuModel courseMenu = new MenuModel();
		for(int i = startIndex; i < endIndex; i++) {
			courseMenu.addItem(null, cList[i], null, null);
		}
		// Download passes the checked names to 216, and back returns to the action stored in
		// BackAction along with this page's msg.
		courseMenu.addCommandFlagged(new Command(I18n.translate("a.download"), Command.SCREEN, 0), 216, true);
		int backAction = ((Integer)margs.get("BackAction")).intValue();
		courseMenu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30), backAction, msg);
		SelectList list = new SelectList(app);
		list.show(courseMenu, I18n.translate("t.download courses"), List.MULTIPLE);
		app.display.setCurrent(list.getList());
	}
	
	private void downloadCourses(Message msg) {
		MessageItem mi = (MessageItem)msg;
		String [] allItems = mi.items;
		// strip a trailing " [...]" annotation from the selected names
		if(allItems.length > 0 && allItems[0].indexOf(" [") != -1) {
			for(int i = 0; i < allItems.length; i++) {
				int lastIndex = allItems[i].indexOf(" [");
				allItems[i] = allItems[i].substring(0, lastIndex);
			}
		}
		Log.log("COURSE_DOWNLOAD ");
		// The chosen names become one get request; a success goes to 217 and a failure back to the
		// course menu.
		ServerConnectWorker scw = app.app.buildGetRequest(allItems, "Course");
		MonitoredActivityView mv = new MonitoredActivityView(app);
		mv.startWithCodes(scw, I18n.translate("t.download"), 217, 201);
		app.display.setCurrent(mv);
	}
	
	public void handleCourseDownloadDone(Message msg) {
		ArgMap a1 = (ArgMap)msg;
		NetResult res = (NetResult)a1.get("MonActivity.netResult");
		Object[] rs1 = res.results;
		StringStore[] ss1 = new StringStore[rs1.length];
		// Each result is a StringStore holding a parsed course and its Subscriber value, which is
		// logged per result.
		for(int i = 0; i < ss1.length; i++) {
			ss1[i] = (StringStore)rs1[i];
			Log.log("Course.handleCOURSE_DOWNLOAD_DONE: " + "getSubscriber(): " + ss1[i].get("Subscriber"));
		}
		for(int i = 0; i < ss1.length; i++) {
			Course myCourse = (Course)Course.parse(ss1[i].get("Course"));
			// Only a Subscriber of exactly "Public" keeps the plain name; anything else, including
			// a missing value, gets the " (private)" suffix that the edit form strips.
			boolean publicCourse = "Public".equals(ss1[i].get("Subscriber"));
			myCourse.name = myCourse.name+(publicCourse ? "" : " (private)");
			app.app.saveRecord(myCourse);
		}
		// After all results are saved, the course menu is rebuilt and shows the new courses.
		app.dispatchAction(201, null);
	}
	
	private void showForecast(Message msg) {
		ArgMap args = (ArgMap)msg;
		NetResult ret3 = (NetResult)args.get("MonActivity.netResult");
		Object[] retList3 = ret3.results;
		// Only the first response is read, and its "Forecast" entry holds the serialized forecast.
		StringStore ss3 = (StringStore)retList3[0];
		if(ss3.get("Forecast") != null) {
			ForecastData fcd = (ForecastData)ForecastData.parse(ss3.get("Forecast"));
			String cs1[] = {I18n.translate("th.date"), I18n.translate("th.from-to"), I18n.translate("th.temp"), I18n.translate("th.precipitation"), 
					I18n.translate("th.wind dir"), I18n.translate("th.wind speed")};
			String [][] ms1 = new String[fcd.getItems().size()][cs1.length];
			Vector itms = fcd.getItems();
			for(int i = 0; i < itms.size(); i++) {
				WeatherData wd = (WeatherData)itms.elementAt(i);
				Calendar cal = Calendar.getInstance();
				cal.setTime(wd.getFromDate());
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(wd.getToDate());
				// Calendar months start at zero, hence the +1; 3 March shows as "3/3".
				String day = Integer.toString(cal.get(Calendar.DATE));
				String month = Integer.toString(cal.get(Calendar.MONTH)+1);
				ms1[i][0] = day+"/"+month;
				// Hours below 10 get a leading zero, so a period from 7 to 13 shows as "07-13".
				String firsth = cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "";
				String secondh = cal2.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "";
				ms1[i][1] = firsth+cal.get(Calendar.HOUR_OF_DAY)+"-"+secondh+cal2.get(Calendar.HOUR_OF_DAY);
				ms1[i][2] = Float.toString(wd.getTemperature());
				ms1[i][3] = Float.toString(wd.getPrecipitation());
				ms1[i][4] = wd.getWindCompass();
				ms1[i][5] = Float.toString(wd.getWindSpeed());
			}
			MenuModel fmMenu = new MenuModel();
			fmMenu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30), 201, msg);
			TableCanvas tablef = new TableCanvas(app);
			// The title is the forecast's region and code, both lower-cased and joined by "/".
			tablef.setTitle(fcd.getRegion().toLowerCase() + "/" + fcd.getCode().toLowerCase());
			tablef.setTable(cs1, ms1, itms.size(), cs1.length, fmMenu.getCommands());
			tablef.setCompact(true);
			app.display.setCurrent(tablef.getDisplayable());
		} else {
			// Without a forecast, the view returns to the course menu and shows the unavailable
			// message.
			app.dispatchAction(201, msg);
			app.showInfo(I18n.translate("th.unavailable"), I18n.translate("i.no forecast available"));
		}
	}



}
