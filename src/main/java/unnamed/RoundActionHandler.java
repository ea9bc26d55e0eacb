/*
 * Routes numbered round commands to the screens and background jobs for a golf round: starting a
 * round, entering scores, showing statistics tables, publishing and inviting an audience.
 * handleAction switches on the command code. Most screens pass the next code and an ArgMap back
 * through app.dispatchAction or menu targets, so screens chain to each other by these codes rather
 * than by direct calls. The round field holds the round in play: handlers that find a Round in
 * their message replace it, and 101 and 102 depend on it having been set earlier by 103 or 101.
 * publishOnChange is a static flag shared by every instance. roundNo, set by 145, prefixes the
 * course name of rounds created after it.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import no.syneria.wegolf.client.AppController;
import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.PhoneCapabilities;

/**
 * Each case either builds a screen and passes it to app.display.setCurrent, or does its work and
 * chains on by dispatching another code through app. Codes not listed fall to the default case and
 * do nothing.
 */
public class RoundActionHandler {
	
	/**
	 * The window controller that owns the display and the application object (app.app); every
	 * screen and record operation goes through it.
	 */
	public WindowControl app;
	/**
	 * Round currently in play, shared across commands; 101, 102 and 130 read it without getting a
	 * round from their message.
	 */
	public Round round;
	/**
	 * Static, so one setting holds for all handler instances; 114, 125 and 142 set it to true, and
	 * 133 sets it to the value chosen in the configuration menu.
	 */
	public static boolean publishOnChange = true;

	/**
	 * Prefix such as "R3", set only by 145 and applied by createRound to the course name of each
	 * round created after that.
	 */
	private String roundNo = null;
	
	/**
	 * Only stores the controller; no round exists until 103 creates one or a message supplies one.
	 */
	public RoundActionHandler(WindowControl app) {
		this.app = app;
		Log.log("ROUND.init Creating ROUNDExtraHandler");
	}
	
	/**
	 * message may be null (145 dispatches 109 with null), an ArgMap, or a MessageItem whose child
	 * is an ArgMap, depending on the caller; each case casts it to the type its screen was set up
	 * to send.
	 */
	public void handleAction(int command, Message message) {
		switch (command) {
		// Round list screen, also the back target of most round menus.
		case 100:
			showRoundActions();
			break;
		case 101:
			createRound(message);
			break;
		case 102:
			showStrokesEditor();
			break;
		case 103:
			startNewRound(message);
			break;
		case 104:
			Log.log("Implementation removed: ROUND.ROUND_STROKES_UPDATED");
			break;
		case 105:
			// Hole updates can arrive either as a MessageItem from a list, whose child carries the
			// arguments, or as a bare ArgMap, so both shapes are unwrapped to the same map.
			ArgMap holeArgs;
			if (message instanceof MessageItem) {
				holeArgs = (ArgMap) ((MessageItem) message).child;
			} else {
				holeArgs = (ArgMap) message;
			}
			// Round.holeInPlay must be present as a Byte; the unboxing cast fails if it is
			// missing.
			byte holeInPlay = (Byte) holeArgs.get("Round.holeInPlay");
			Log.log("ROUND_HOLE_UPDATED hole: "+holeInPlay);
			// A Round in the message replaces the shared round, so the hole screen and the save
			// below work on the same object.
			if (holeArgs.get("Round")!= null) {
				round = (Round) holeArgs.get("Round");
			}
			HoleEditScreen2 visitor = new HoleEditScreen2(this.app, round, holeInPlay);
			// The scroll transition is used only when a source canvas is given and visual effects
			// is on. DIR "right" gives RIGHT, and a missing or any other DIR gives LEFT.
			if (holeArgs.get("SourceCanvas") != null && app.app.loadConfig().hasVisualEffects()) {
				PaintablePanel src = (PaintablePanel) holeArgs.get("SourceCanvas");
				Integer dir = new Integer(Canvas.LEFT);
				if (holeArgs.get("DIR") != null) {
					if (holeArgs.get("DIR").equals("right")) {
						dir = new Integer(Canvas.RIGHT);
					} else {
						dir = new Integer(Canvas.LEFT);
					}
				}
				app.display.setCurrent(new ScrollCanvas(app.display, src, visitor,dir.intValue()));
			} else {
				app.display.setCurrent(visitor.getDisplayable());
			}
			// Saved after the new screen is set, so each hole change is written to the record
			// store.
			app.app.saveRecord(this.round);
			break;
		case 106:
			Log.log("Implementation removed: ROUND.ROUND_HOLE_PLAYER_EDIT");
			break;
		case 107:
			Log.log("Implementation removed: ROUND.ROUND_HOLE_PLAYER_EDIT");
			break;
		case 109:
			showCourseSelection();
			break;
		case 111:
			confirmDeleteRound(message);
			break;
		case 112:
			Log.log("ROUND_DELETE");
			// Round.courseName was copied from SelectString by confirmDeleteRound before the
			// confirm dialog passed this same map to 112.
			String courseName = (String) (((ArgMap) message).get("Round.courseName"));
			app.app.deleteRecord(courseName, "Round");
			// Rebuilds the round list so the deleted entry no longer shows.
			app.handleMenuCommand(100);
			break;
		case 114:
			publishSelectedRound(message);
			break;
		case 117:
			showScoreTable(message);
			break;
		case 118:
			showStrokeSummary(message);
			break;
		case 119:
			showStablefordSummary(message);
			break;
		case 120:
			showDetailMenu(message);
			break;
		case 121:
			showPlayerDetails(message);
			break;
		case 124:
			showPlayerPicker(message);
			break;
		case 125:
			collectInvitees(message);
			break;
		case 126:
			publishNextHole(message);
			break;
		case 127:
			showScorecard(message);
			break;
		case 129:
			showTimer(message);
			break;
		case 130:
			publishRound();
			break;
		case 131:
			showSideGames(message);
			break;
		case 132:
			Log.log("ROUND_PICTURE_TAKEN_ON_HOLE");
			// The Picture and, if present, the Round come from the same map that is then forwarded
			// to 105, so the hole screen reopens on the round that now lists the photo.
			Picture photo = (Picture)(((ArgMap) message).get("Picture"));
			if (photo != null) {
				Log.log("Picture.id: "+photo.getTitle()+" title: "+photo.title);
				if (((ArgMap) message).get("Round")!= null) {
					round = (Round)((ArgMap)message).get("Round");
				}
				// Only the picture title is stored on the round; publishRound and publishNextHole
				// later send photos by these titles.
				round.addPhoto(photo.getTitle());
			}
			// Runs whether or not a picture came back, so cancelling the camera also returns to
			// the hole screen.
			app.dispatchAction(105, message);
			break;
		case 133:
			handleROUND_SET_PUBLISH_ON_CHANGE(message);
			break;
		case 134:
			addPlayers(message);
			break;
		case 135:
			handleROUND_ADD_PLAYER_END(message);
			break;
		case 136:
			showStrokesView(message);
			break;
		case 137:
			ArgMap showArgs;
			if (message instanceof MessageItem) {
				showArgs = (ArgMap) ((MessageItem) message).child;
			} else {
				showArgs = (ArgMap) message;
			}
			// Shows the scorecard first and then saves the shared round, which showStrokesView's
			// map has already set.
			Log.log("ROUND_UPDATE_SHOW_SCORE");
			if (showArgs.get("Round")!= null) {
				round = (Round) showArgs.get("Round");
			}
			app.dispatchAction(127, showArgs);
			app.app.saveRecord(this.round);
			break;
		case 138:
			showRoundStatistics(message);
			break;
		case 139:
			showRoundConfiguration(message);
			break;
		case 140:
			showRoundInviteAudience(message);
			break;
		case 141:
			handleROUND_INVITE_AUDIENCE_MAIL_COLLECT(message);
			break;
		case 142:
			sendInvitations(message);
			break;
		case 143:
			handleROUND_INVITE_AUDIENCE_SMS_COLLECT(message);
			break;
		case 144:
			showRoundNumbers();
			break;
		case 145:
			handleROUND_NEW_SET_REF(message);
			break;
		case 146:
			// Opens the leaderboard page for app.app.userName in the platform browser.
			Log.log("ROUND.handleROUND_SHOW_LEADERBOARD");
			String wapLink = "http://wap.scoreboard.example/tournament/"+app.app.userName;
			try {
				// In MIDP, platformRequest returns true when the MIDlet must exit before the
				// request can be served; menu command 3 runs only in that case.
				if (app.midlet.platformRequest(wapLink)) {
					app.handleMenuCommand(3);
				}
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				app.handleMenuCommand(700);
				app.showError(I18n.translate("t.no wap browser"),I18n.translate("i.could not open page"));
			}
			break;
		case 147:
			showRoundModes(message);
			break;
		default:
			break;
		}
	}

	/**
	 * Edits the shared round, so it relies on 101 or 127 having set round before 102 is chosen.
	 */
	private void showStrokesEditor() {
		RoundPlayerEditor editor = new RoundPlayerEditor(app, round);
		editor.setValues(round);
		app.display.setCurrent(editor.form);
	}

	/**
	 * Storage is checked first, so no course list is built when a new round could not be saved.
	 */
	private void showCourseSelection() {
		if (app.app.hasRoomForRound()) {
			// Course names are sorted before being listed; each becomes an item that sends 147
			// with a MessageItem holding the name.
			String[] courses = new SortedStringList(app.app.getCourses()).toArray();
			app.app.getPlayers();
			MenuModel menu = new MenuModel();
			menu.addItem(TrackMenuController.iconFor("CourseDownload"), I18n.translate("m.get from net"),
					new Integer(220), null);
			// The nearby-courses entry needs GPS support, an initialized GameHost and a valid fix
			// taken just now; if any of these is missing, only the download entry sits above the
			// course list.
			if (PhoneCapabilities.isSupported("gps") && GameHost.isInitialized()) {
				GameHost.recordFix();
				if (GameHost.isFixValid()) {
					menu.addItem(TrackMenuController.iconFor("CourseDownload"), I18n.translate("m.nearby courses"),
							new Integer(261), null);
				}
			}
			// Registers under INTERCEPT_MENU_ACTION a map with InterceptAction 201 and NextAction
			// 109, so whatever the intercept runs can return to this course list.
			ArgMap intercept = new ArgMap("InterceptAction", new Integer(201));
			intercept.set("NextAction", new Integer(109));
			ActionRegistry.put("INTERCEPT_MENU_ACTION", intercept);
			for (int i = 0; i < courses.length; i++) {
				menu.addItem(null, courses[i], new Integer(147), new MessageItem(courses[i]));
			}
			// Back returns to the round list (100).
			menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), 100);
			SelectList display = new SelectList(app);
			display.show(menu, I18n.translate("t.select course"), 3);
			app.display.setCurrent(display.getList());
			return;
		}
		app.showError(I18n.translate("t.storage is full"), I18n.translate("i.please make room on the phone"));
	}

	/**
	 * The "new" entry and the "no rounds" placeholder are not rounds. "new" is ignored silently
	 * and "no rounds" shows an error.
	 */
	private void confirmDeleteRound(Message message) {
		// The map comes from the round list, whose SelectString is the chosen row's text.
		ArgMap arg = (ArgMap) message;
		String selected = (String) arg.get("SelectString");
		// Copied now so that the confirm dialog's OK path (112) finds the name in the same map.
		arg.set("Round.courseName", selected);
		if (!selected.equals(I18n.translate("m.new"))) {
			if (!selected.equals(I18n.translate("m.no rounds"))) {
				// OK dispatches 112 with this message; cancel dispatches 100.
				ConfirmDialog confirm = new ConfirmDialog(app);
				confirm.showWithCancel(I18n.translate("t.delete round"),
						I18n.translate("i.are you sure you want to delete") + " ", selected + "?", message,
						112, 100);
				app.display.setCurrent(confirm.getForm());
				return;
			}
			app.showError(I18n.translate("t.no rounds"), I18n.translate("i.action not possible"));
		}
	}

	/**
	 * Uses SelectString from the round list, with the same rules as confirmDeleteRound: "new" does
	 * nothing and "no rounds" shows an error.
	 */
	private void publishSelectedRound(Message message) {
		Log.log("ROUND_PUBLISH");
		// Set before the checks, so the flag becomes true even when the selected row is not a
		// round.
		publishOnChange = true;
		ArgMap arg = (ArgMap) message;
		String[] titles = new String[1];
		titles[0] = (String) arg.get("SelectString");
		if (!titles[0].equals(I18n.translate("m.new"))) {
			if (!titles[0].equals(I18n.translate("m.no rounds"))) {
				// Builds a store request for the single named round; MonitoredActivityView runs it
				// and goes to 100 for both of the codes it is given.
				ServerConnectWorker postman = app.app.buildStoreRequest(titles, "Round");
				MonitoredActivityView screen = new MonitoredActivityView(app);
				screen.startWithCodes(postman, I18n.translate("t.publish"), 100, 100);
				app.display.setCurrent(screen);
				return;
			}
			app.showError(I18n.translate("t.no rounds"), I18n.translate("i.action not possible"));
		}
	}

	/**
	 * The map must carry a Round; the timer starts from round.date, the time set when the round
	 * was created, and gets the map back.
	 */
	private void showTimer(Message message) {
		ArgMap arg = (ArgMap) message;
		Round timedRound = (Round) arg.get("Round");
		LockCanvas timer = new LockCanvas(app);
		timer.start(timedRound.date, arg);
		timer.setTitle(I18n.translate("a.timer"));
		app.display.setCurrent(timer);
	}

	/**
	 * Shares one map among all items and the help entry, so every choice sees the same Round and
	 * the PublishOnChange value written below.
	 */
	private void showRoundConfiguration(Message message) {
		ArgMap arg = (ArgMap) message;
		Round configRound = (Round) arg.get("Round");
		MenuModel menu = new MenuModel();
		// Each item carries the opposite of the current flag. When on, the item reads "publish
		// off" and carries false, and 133 stores that and redisplays this menu.
		if (publishOnChange) {
			arg.set("PublishOnChange", new Boolean(false));
			menu.addItem(null, I18n.translate("a.publish off"), new Integer(133), arg);
		} else {
			arg.set("PublishOnChange", new Boolean(true));
			menu.addItem(null, I18n.translate("a.publish on"), new Integer(133), arg);
		}
		// Adding players is offered only while the round has fewer than four, the same upper limit
		// createRound enforces.
		if (configRound.players.length < 4) {
			menu.addItem(null, I18n.translate("m.add player"), new Integer(134), arg);
		}
		menu.addItem(null, I18n.translate("m.received strokes"), new Integer(136), arg);
		// The help screen returns to 139 with the same map when OK is chosen.
		ArgMap help = new ArgMap();
		help.set("nextOK", new Integer(139));
		help.set("nextOKEvent", arg);
		help.set("text", I18n.translate("h.round.configuration"));
		menu.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20), 6, help);
		// Back goes to the scorecard through a fresh map that holds only the Round.
		ArgMap returnArgs = new ArgMap();
		returnArgs.set("Round", configRound);
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30), 127, returnArgs);
		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("a.round configuration"), 3);
		app.display.setCurrent(display.getList());
	}

	/**
	 * Two senders: a MessageItem from the course list (back to 100, optional Course.currHole in
	 * its child) and an ArgMap with SelectString (back to 201). holeIndex stays 0 unless a hole is
	 * given.
	 */
	private void showRoundModes(Message message) {
		String course = null;
		Integer holeIndex = new Integer(0);
		int backAction = 0;
		if (message instanceof MessageItem) {
			MessageItem item = (MessageItem) message;
			course = item.text;
			if (item.child != null) {
				holeIndex = (Integer) ((ArgMap) item.child).get("Course.currHole");
			}
			backAction = 100;
		}
		if (message instanceof ArgMap) {
			course = (String) ((ArgMap) message).get("SelectString");
			backAction = 201;
		}
		AppController controller = app.app;
		Config config = controller.loadConfig();
		// Each new round counts one round point (the trial ends at 60), saved before any mode is
		// chosen.
		config.incrementRoundPoints();
		// Saved right away, so the count holds even if the user backs out of this menu.
		controller.saveConfig(config);
		// The course record is loaded as HoleLayout for the distances-only mode; startNewRound
		// loads the same record again as Course.
		HoleLayout entry = (HoleLayout) app.app.loadRecord(course, "Course");
		ArgMap distanceArgs = new ArgMap();
		distanceArgs.set("Course", entry);
		distanceArgs.set("SelectIndex", holeIndex);
		// The scoring path needs only the course name, which startNewRound reads from
		// SelectString.
		ArgMap scoreArgs = new ArgMap();
		scoreArgs.set("SelectString", course);
		distanceArgs.set("SelectIndex", holeIndex);
		MenuModel menu = new MenuModel();
		// 253 gets the loaded course and start hole; 103 gets just the name.
		menu.addItem(null, I18n.translate("i.distances only"), new Integer(253), distanceArgs);
		menu.addItem(null, I18n.translate("i.distances and score"), new Integer(103), scoreArgs);
		menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30), backAction);
		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("m.new round"), 3);
		app.display.setCurrent(display.getList());
	}

	/**
	 * The map must carry Round and NextAction; Mail and PhoneNo are optional, and each one present
	 * starts its own background thread. Control goes on to NextAction at once, without waiting for
	 * the threads.
	 */
	private void sendInvitations(Message message) {
		Log.log("ROUND.handleROUND_INVITE_AUDIENCE_MAIL_SMS_COLLECTED");
		publishOnChange = true;
		
		ArgMap arg = (ArgMap) message;
		Round round = (Round) (arg.get("Round"));
		String email = (String) (arg.get("Mail"));
		String phone = (String) (arg.get("PhoneNo"));
		
		// One worker sends the round store request first and the mail request second, in that
		// order on one thread, and the mail carries round.date as text.
		if (email != null) {
			MailMessage message_ = new MailMessage(email, "none",
					"WeGolfScoreInvitation", Long
							.toString(round.date));
			ServerConnectWorker sender = app.app.buildMailRequest(message_);
			ServerConnectWorker postman = app.app
					.buildStoreRequest(new String[] { round.getTitle() },
							"Round");
			// Only the first request of each built worker is taken, and the two are combined into
			// one request array for a single connection run.
			ServerConnectWorker mailWorker = new ServerConnectWorker(
					app.app.serverLink, new StringStore[] {
							postman.getRequests()[0],
							sender.getRequests()[0] });
			Thread mailSender = new Thread(mailWorker);
			mailSender.start();
		}
		
		// Phone invitations store the round on their own thread, and the messages are sent by a
		// separate task.
		if (phone != null) {
			ServerConnectWorker postman = app.app
					.buildStoreRequest(new String[] { round.getTitle() },
							"Round");
			ServerConnectWorker storageWorker = new ServerConnectWorker(
					app.app.serverLink, new StringStore[] {
							postman.getRequests()[0]});
			Thread storageSender = new Thread(storageWorker);
			storageSender.start();
			
			// Message text is the translated invitation, then a link made from the base URL, the
			// subscriber from resolveUserName, roundkey set to round.date and access set to wap.
			StringBuffer topicBuffer = new StringBuffer();
			topicBuffer.append(I18n.translate("i.watch my round of golf here")).append(": ").append(app.app.getBaseUrl());
			topicBuffer.append("fetchTopicVisitor.do?subscriber=").append(app.app.resolveUserName());
			topicBuffer.append("&roundkey=").append(Long.toString(round.date));
			topicBuffer.append("&access=wap");
			
			// collectInvitees joins numbers with ", ", so each token is trimmed. "111, 222" gives
			// "111" and "222", and each gets its own ImageScaler with the same text.
			StringTokenizer phones = new StringTokenizer(phone,",");
			String[] numbers = phones.tokens();
			ImageScaler[] messages = new ImageScaler[numbers.length];
			for (int i = 0; i < numbers.length; i++) {
				messages[i] = new ImageScaler(numbers[i].trim(),topicBuffer.toString());
			}
			
			ServerConnectTask sender_ = new ServerConnectTask(messages);
			// The controller is set as listener on the task so it can be told about the send.
			sender_.setListener(this.app);
			Thread worker = new Thread(sender_);
			worker.start();
		}
		
		// The code to run next comes from the caller's map; the round list sets it to 100 and the
		// scorecard to 127.
		int incAction = ((Integer) arg.get("NextAction"))
		.intValue();
		app.dispatchAction(incAction, arg);
	}

	/**
	 * Lists sorted player names. Each item carries its own map with the Round and Player.id and
	 * sends 135, which adds that player.
	 */
	private void addPlayers(Message message) {
		Log.log("handleROUND_ADD_PLAYER");
		ArgMap arg = (ArgMap) message;
		String[] nodes_ = app.app.getPlayers();
		SortedStringList dict = new SortedStringList(nodes_);
		String[] names = dict.toArray();

		MenuModel menu = new MenuModel();

		// The intercept entry returns to 134 with the same map, so this list is rebuilt after
		// whatever command 301 does.
		ArgMap intercept = new ArgMap(
				"InterceptAction",
				new Integer(301));
		intercept.set("NextAction",new Integer(134));
		intercept.set("NextEvent", arg);
		ActionRegistry.put("INTERCEPT_MENU_ACTION", intercept);

		Round round = (Round) (arg.get("Round"));
		for (int i = 0; i < names.length; i++) {
			ArgMap args = new ArgMap("Round", round);
			args.set("Player.id",names[i]);
			menu.addItem(null, names[i],
					new Integer(135), args);
		}
		menu.addCommand(new Command(I18n.translate("m.new"), Command.SCREEN, 1),
				304);
		menu.addCommand(new Command(I18n.translate("m.get from net"), Command.SCREEN, 2),
				308);
		// The round title is put into the shared map before it becomes the back target (139).
		arg.set("Round.courseName",
				round.getTitle());
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				139, arg);

		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("t.select players"), 3);
		app.display.setCurrent(display.getList());
	}
	
	/**
	 * One row per hole. A player cell is blank when the hole has no score, "-" when
	 * teeOrder.winnerOf gives null, and otherwise the TeeOrder grid value.
	 */
	private void showSideGames(Message event) {
		Log.log("menuAction: handleROUND_SIDE_GAMES");
		ArgMap args = (ArgMap) event;
		Round round = (Round) args.get("Round");

		// TeeOrder is built from the whole round, and its grid is read below as
		// grid[player][hole].
		TeeOrder teeOrder = new TeeOrder(round);
		// One row per hole, with no total rows; columns are hole, handicap and then one per
		// player.
		byte len = round.course.holeCount;
		String[][] cells = new String[len][2 + round.players.length];
		String[] columns = new String[2 + round.players.length];
		GraphicsStyle[][] styles = new GraphicsStyle[len][2 + round.players.length];

		GraphicsStyle enter = new GraphicsStyle();
		enter.fontSize = new Integer(Font.SIZE_SMALL);

		columns[0] = I18n.translate("th.hole");
		columns[1] = I18n.translate("th3.handicap");
		// Header is a space plus the first letters of the first and last names, so both names must
		// be non-empty.
		for (int i = 0; i < round.players.length; i++) {
			columns[2 + i] = " " + new String(round.players[i].getFirstName().substring(0,1)+round.players[i].getLastName().substring(0,1));
		}

		for (int i = 0; i < round.course.holeCount; i++) {
			cells[0 + i][0] = Integer.toString(i + 1);
			styles[0 + i][0] = enter;
			cells[0 + i][1] = new Byte(round.course.holes[i].handicap)
					.toString();
			styles[0 + i][1] = enter;

			for (int j = 0; j < round.players.length; j++) {
				// round.cells is indexed [player][hole], the same way as TeeOrder.grid.
				if (round.cells[j][i].strokes != 0) {
					if (teeOrder.winnerOf(i) != null) {
						cells[0 + i][2 + j] = Integer.toString(teeOrder.grid[j][i]);
					} else {
						cells[0 + i][2 + j] = "-";
					}
				} else {
					cells[0 + i][2 + j] = "";
				}
			}
		}

		// Back returns to the statistics menu (138) with the original event.
		MenuModel menu = new MenuModel();
		menu.addCommandTarget(new Command(I18n.translate("a.back"),
				Command.BACK, 30),
				138, event);

		TableCanvas table = new TableCanvas(app);
		table.setTitle(I18n.translate("m.sidegames"));
		table.setTable(columns, cells, len, 2 + round.players.length,
				menu.getCommands());
		table.setCells(styles);
		table.setCompact(true);

		app.display.setCurrent(table.getDisplayable());
	}
	
	/**
	 * The map must carry a Round. Players with neither email nor phone are left off, and if none
	 * is left, only an info message is shown.
	 */
	private void showPlayerPicker(Message action) {
		ArgMap arg = (ArgMap) action;
		String[] nodes_ = app.app.getPlayers();
		// getPlayers returns the translated "no players" text as its first entry when there are
		// none, which this check looks for.
		if (nodes_[0].equals(I18n.translate("m.no players"))) {
			app.showInfo(I18n.translate("t.missing email addresses"),
					I18n.translate("i.please make sure there are players with email addresses"));
			return;
		}
		SortedStringList dict = new SortedStringList(nodes_);
		String[] names = dict.toArray();

		MenuModel menu = new MenuModel();
		boolean valid = false;
		// Loads each player record to test contact details; items carry no command, so choosing
		// one here dispatches nothing.
		for (int i = 0; i < names.length; i++) {
			PlayerRecord p = (PlayerRecord) app.app.loadRecord(
					names[i], "Player");
			if ((p.getEmail() != null && p.getEmail().length() > 0) || 
					(p.getPhone() != null && p.getPhone().length() > 0)) {
				menu.addItem(null, names[i], null, null);
				valid = true;
			}
		}
		if (!valid) {
			app.showInfo(I18n.translate("t.missing email addresses"),
					I18n.translate("i.please make sure there are players with email addresses"));
			return;
		}

		// The intercept entry returns to 124 with the same map, so the picker is rebuilt with the
		// same round and NextAction.
		ArgMap intercept = new ArgMap(
				"InterceptAction",
				new Integer(301));
		intercept.set("NextAction",new Integer(124));
		intercept.set("NextEvent", arg);
		ActionRegistry.put("INTERCEPT_MENU_ACTION", intercept);

		// Next sends 125 with the action; collectInvitees reads the chosen names from it as a
		// MessageItem.
		menu.addCommandTarget(new Command(I18n.translate("a.next"), Command.SCREEN, 0),
				125, action);
		menu.addCommand(new Command(I18n.translate("m.new"), Command.SCREEN, 1),
				304);
		menu.addCommand(new Command(I18n.translate("m.get from net"), Command.SCREEN, 2),
				308);
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				140, arg);

		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("t.select players"), 2);
		app.display.setCurrent(display.getList());
	}
	
	/**
	 * Turns the chosen player names into comma-separated mail and phone lists in the map, then
	 * hands on to 142.
	 */
	private void collectInvitees(Message message) {
		Log.log("ROUND_INVITE_AUDIENCE_PLAYERS_COLLECTED");
		publishOnChange = true;
		
		MessageItem action = (MessageItem) message;
		ArgMap arg = (ArgMap) (action.child);
		// An empty selection stops here with an info message, so 142 is never reached without
		// receivers.
		String[] players = action.items;
		if (players.length == 0) {
			app.showInfo(I18n.translate("t.missing receivers"),
				I18n.translate("i.please select at least one"));
			return;
		}
		
		StringBuffer emails = new StringBuffer();
		StringBuffer phones = new StringBuffer();
		// A player with both an email and a phone is added to both lists.
		for (int i = 0; i < players.length; i++) {
			PlayerRecord p = (PlayerRecord) app.app.loadRecord(
					players[i], "Player");
			if ((p.getEmail() != null && p.getEmail().length() > 0)) {
				if (emails.length() > 0) emails.append(", ");
				emails.append(p.getEmail());
			}
			if ((p.getPhone() != null && p.getPhone().length() > 0)) {
				if (phones.length() > 0) phones.append(", ");
				phones.append(p.getPhone());
			}
		}
		// A key is set only when its list is non-empty, so sendInvitations skips a channel whose
		// key is absent.
		if (emails.length() > 0) {
			arg.set("Mail",emails.toString());
		}
		if (phones.length() > 0) {
			arg.set("PhoneNo",phones.toString());
		}
		app.dispatchAction(142, arg);
	}
	
	/**
	 * Index 0 is always "new"; the rounds follow in reverse storage order, and the cursor starts
	 * on index 1, the first round.
	 */
	private void showRoundActions() {
		MenuModel menu = new MenuModel();
		// When the Wegolf-Tournament property is set, "new" first asks for a round number (144)
		// before the course list.
		int command = 109;
		if (app.app.readProperty("Wegolf-Tournament") != null) {
			command = 144;
		}
		menu.addItem(TrackMenuController.iconFor("RoundNew"),I18n.translate("m.new"),
				new Integer(command), null);

		String[] nodes_ = app.app.getRounds();
		// Iterates from the last stored round to the first, so the last stored round is listed
		// first.
		for (int i = (nodes_.length - 1); i >= 0; i--) {
			ArgMap arg = new ArgMap();
			// 127 loads the round by this name, since the map has no Round.
			arg.set("Round.courseName",nodes_[i]);
			menu.addItem(null, nodes_[i],
					new Integer(127), arg);
		}
		menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30),
				0);
		// Publish (114) and delete (111) read SelectString, the chosen row, rather than an item
		// argument.
		menu.addCommand(new Command(I18n.translate("m.publish"), Command.SCREEN, 5),
				114);
		// The invite map sets NextAction to 100, so the invitation flow comes back to this list.
		menu.addCommandTarget(new Command(I18n.translate("a.invite audience"), Command.SCREEN, 6),
				140,new ArgMap("NextAction",new Integer(100)));
		menu.addCommand(new Command(I18n.translate("a.delete"), Command.SCREEN, 7),
				111);
		ArgMap help = new ArgMap();
		help.set("nextOK",new Integer(100));
		help.set("text",I18n.translate("h.round"));
		menu.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20),6,help);
		
		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("t.round actions"), 3);
		display.setCurrentIndex(1);
		app.display.setCurrent(display.getList());
	}
	
	/**
	 * Accepts the same two message shapes as showRoundModes. It replaces the shared round with a
	 * new one for the chosen course, dated now, and then asks for players.
	 */
	private void startNewRound(Message action) {
		String course = null;
		if (action instanceof MessageItem) {
			course = ((MessageItem) action).text;
		}
		if (action instanceof ArgMap) {
			course = (String)((ArgMap) action).get("SelectString");
		}
		// Rebuilt as a MessageItem so the intercept below can redisplay this screen for the same
		// course.
		Message message = new MessageItem(course);
		
		// The new round replaces any round held before; it is not saved until a later step saves
		// it.
		round = new Round();
		round.course = (Course) app.app.loadRecord(course,
				"Course");

		round.setDate(System.currentTimeMillis());

		String[] nodes_ = app.app.getPlayers();
		SortedStringList dict = new SortedStringList(nodes_);
		String[] names = dict.toArray();
		MenuModel menu = new MenuModel();

		// The intercept returns to 103 with the course item, so this list comes back after
		// whatever command 301 does.
		ArgMap intercept = new ArgMap(
				"InterceptAction",
				new Integer(301));
		intercept.set("NextAction",new Integer(103));
		intercept.set("NextEvent", message);
		ActionRegistry.put("INTERCEPT_MENU_ACTION", intercept);

		// Items have no command, so choosing players only marks them; Next (101) reads the chosen
		// names as MessageItem.items.
		for (int i = 0; i < names.length; i++) {
			menu.addItem(null, names[i], null, null);
		}
		menu.addCommand(new Command(I18n.translate("a.next"), Command.SCREEN, 0),
				101);
		menu.addCommand(new Command(I18n.translate("m.new"), Command.SCREEN, 1),
				304);
		menu.addCommand(new Command(I18n.translate("m.get from net"), Command.SCREEN, 2),
				308);
		menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30),
				109);

		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("t.select players"), 2);
		app.display.setCurrent(display.getList());
	}
	
	/**
	 * Accepts one to four players. It builds the per-player arrays on the round set by 103,
	 * applies defaults and the configured golf bag, and moves on to the received-strokes screen
	 * (136).
	 */
	private void createRound(Message message) {
		String players[] = ((MessageItem) message).items;
		// Example: 6 selected shows "6 … 2", the number to deselect to get down to four.
		if (players.length > 4) {
			app.showInfo(I18n.translate("t.too many players"),
					players.length+" "+I18n.translate("i.players in round, please deselect")+" "+(players.length-4));
			return;
		}
		if (players.length == 0) {
			app.showInfo(I18n.translate("t.missing players"),
					I18n.translate("i.no players in round, please select at least one"));
			return;
		}
		// The per-player arrays are sized before the player records are loaded into them.
		// initDefaults, resetCells and setGolfBag then run in that order, with setGolfBag using the
		// configured golf bag.
		round.receivedStrokes = new int[players.length];
		round.players = new PlayerRecord[players.length];
		for (int i = 0; i < players.length; i++) {
			round.players[i] = (PlayerRecord) app.app.loadRecord(
					players[i], "Player");
		}

		round.initDefaults();
		round.resetCells();
		GolfBag selected = app.app.loadConfig().getGolfBag();
		round.setGolfBag(selected);
		
		// With roundNo "R3" and course "Oak Hill", the course name becomes "R3 - Oak Hill".
		if (roundNo != null) {
			round.course.name = roundNo + " - " + round.course.name;
		}
		
		// The round is not saved here; 137, reached from the strokes view, saves it.
		ArgMap arg = new ArgMap("Round", round);
		app.dispatchAction(136, arg);
	}
	
	/**
	 * Offers round numbers 1 to 9. Each item sends 145 with RoundNo "R1" to "R9".
	 */
	private void showRoundNumbers() {
		MenuModel menu = new MenuModel();
		
		for (int i = 1; i < 10; i++) {
			ArgMap args = new ArgMap("RoundNo","R"+i);
			menu.addItem(null, I18n.translate("t.round no")+" "+i, new Integer(145), args);
		}
		
		menu.addCommand(new Command(I18n.translate("a.back"), Command.BACK, 30),
				100);
		
		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("t.select round"), 3);
		app.display.setCurrent(display.getList());
	}
	
	/**
	 * The table always has four rows; players beyond that number are not covered by its arrays.
	 */
	private void showStrokesView(Message message) {
		Log.log("menuAction: ROUND_PLAYERS_STROKE_VIEW");
		ArgMap args = (ArgMap) message;
		Round round = (Round) args.get("Round");

		String[] columns = new String[3];
		String[][] cells = new String[4][3];
		GraphicsStyle[][] styles = new GraphicsStyle[4][3];

		// Only indices 0-3 get a fill colour, so Course.teeColors needs at least four entries. The
		// strokes cell is coloured by the player's tees value.
		GraphicsStyle[] bgColor = new GraphicsStyle[Course.teeColors.length];
		bgColor[0] = new GraphicsStyle();
		bgColor[0].fillColor = new Integer(0xFFFF92);
		bgColor[2] = new GraphicsStyle();
		bgColor[2].fillColor = new Integer(0xFFFFFF);
		bgColor[1] = new GraphicsStyle();
		bgColor[1].fillColor = new Integer(0xF7572E);
		bgColor[3] = new GraphicsStyle();
		bgColor[3].fillColor = new Integer(0x97B2E9);

		columns[0] = I18n.translate("l.name");
		columns[1] = I18n.translate("t3.handicap");
		columns[2] = I18n.translate("l.strokes");

		for (int i = 0; i < round.players.length; i++) {
			if (i < round.players.length) {
				cells[i][0] = round.players[i].getDisplayName();
				cells[i][1] = round.players[i].getHandicapText();
				cells[i][2] = Integer.toString(round.receivedStrokes[i]);
				// round.tees[i] picks the fill colour by tee index, so it must lie in 0 to 3 to
				// get a set style.
				styles[i][2] = bgColor[round.tees[i]];
			}
		}

		MenuModel menu = new MenuModel();
		
		// The next hole to play is stored as Round.holeInPlay in the map that Next (137), Edit
		// (102) and Back (139) all share.
		byte best = (byte) round.findNextHole();
		args.set("Round.holeInPlay", new Byte(best));
		ArgMap roundArgs = new ArgMap();
		roundArgs.set("Round",round);
		ArgMap nextArgs = new ArgMap();
		nextArgs.set("Round", round);
		nextArgs.set("nextScreenOK", new Integer(127));
		nextArgs.set("nextEventOK", roundArgs);
		nextArgs.set("nextScreenCancel", new Integer(127));
		nextArgs.set("nextEventCancel", roundArgs);
		menu.addCommandTarget(
				new Command(I18n.translate("a.next"), Command.OK, 0),
				137, args);
		menu
				.addCommandTarget(new Command(I18n.translate("a.edit"), Command.SCREEN, 1),
						102, args);
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				139, args);

		TableCanvas table = new TableCanvas(app);
		table.setTable(columns, cells, 4, 3, menu.getCommands());
		table.setTitle(I18n.translate("l.received strokes"));
		table.setCells(styles);
		table.setCompact(true);
		app.display.setCurrent(table.getDisplayable());
	}
	
	/**
	 * Saves the shared round, redraws the scorecard, and then sends the round and each of its
	 * photos on background threads without waiting.
	 */
	private void publishRound() {
		ArgMap args = new ArgMap();
		if (args.get("Round") != null) {
			round = (Round) args.get("Round");
		}
		// The map gets the shared round before 127, so the scorecard shows it rather than loading
		// one by name.
		args.set("Round", round);
		app.app.saveRecord(round);
		app.dispatchAction(127, args);

		ServerConnectWorker postman = app.app
				.buildStoreRequest(new String[] { round.getTitle() },
						"Round");
		Thread mailSender = new Thread(postman);
		mailSender.start();
		// Photo titles are collected in stored order and sent by one MonitoredPictureSender on its
		// own thread.
		if (round.getPhotoCount()>0) {
			String[] pictures = new String[round.getPhotoCount()];
			for (int i = 0; i < round.getPhotoCount(); i++) {
				pictures[i] = round.getPhoto(i);
			}
			MonitoredPictureSender pictureSender = new MonitoredPictureSender(app.app, pictures);
			Thread sender = new Thread(pictureSender);
			sender.start();
		}
	}
	
	/**
	 * Items get the message map, but the player items and the back target use the shared round
	 * field.
	 */
	private void showDetailMenu(Message message) {
		ArgMap args = (ArgMap) message;
		args.get("Round");
		MenuModel menu = new MenuModel();
		
		menu.addItem(null, I18n.translate("m.score"), new Integer(118), args);
		menu.addItem(null, I18n.translate("m.stableford"), new Integer(119), args);
		menu.addItem(null, I18n.translate("m.sidegames"), new Integer(131), args);
		for (int i = 0; i < round.players.length; i++) {
			ArgMap player = new ArgMap();
			player.set("Round",round);
			player.set("Player",round.players[i]);
			menu.addItem(null, round.players[i].getTitle(), new Integer(121), player);
		}
		ArgMap returnArgs = new ArgMap();
		returnArgs.set("Round",round);
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				127, returnArgs);
		
		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("t.select for details"), 3);
		app.display.setCurrent(display.getList());
	}
	
	/**
	 * Returns count when it is below 9 and otherwise 9. A 6-hole course gives 6, and an 18-hole
	 * course gives 9.
	 */
	private static int clampToNine(int count, int max) {
		if (count < 9) {
			return count;
		} else {
			return 9;
		}
	}
	
	/**
	 * Fixed 21-row layout: rows 0-2 gross total/out/in, 3-5 net, 6-8 Stableford, 9-11 putts, 12
	 * greens in regulation, 13-17 relative-to-par counts, 18-20 averages. Rows are filled out of
	 * order but placed by index.
	 */
	private void showScoreTable(Message message) {
		Round round = (Round) ((ArgMap) message).get("Round");

		String[] columns = new String[1 + round.players.length];
		String[][] cells = new String[21][1 + round.players.length];
		GraphicsStyle[][] styles = new GraphicsStyle[21][1 + round.players.length];
		
		GraphicsStyle enter = new GraphicsStyle();
		enter.fontSize = new Integer(Font.SIZE_SMALL);

		// Column 0 holds the row labels; player columns start at 1, so players[i-1] is the player
		// for column i.
		columns[0] = "";
		for (int i=1; i < columns.length; i++) {
			columns[i] = ""+round.players[i-1].getFirstName().charAt(0)+round.players[i-1].getLastName().charAt(0);
		}

		// Total, net and out/in scores for all columns
		cells[0][0] = I18n.translate("th.score");
		for (int i=1; i < columns.length; i++) {
			cells[0][i] = Integer.toString(round.getGrossScore(round.players[i-1], round.course.holeCount));
		}
		cells[3][0] = I18n.translate("th.scoreNet");
		for (int i=1; i < columns.length; i++) {
			cells[3][i] = Integer.toString(round.getNetScore(round.players[i-1], round.course.holeCount));
		}
		cells[4][0] = I18n.translate("th.scoreNetOut");
		styles[4][0] = enter;
		for (int i=1; i < columns.length; i++) {
			// Out uses the first nine holes, or fewer on a shorter course.
			cells[4][i] = Integer.toString(round.getNetScore(round.players[i-1], clampToNine(round.course.holeCount, 9)));
			styles[4][i] = enter;
		}
		cells[5][0] = I18n.translate("th.scoreNetIn");
		styles[5][0] = enter;
		for (int i=1; i < columns.length; i++) {
			// In is the total minus the first nine. With net 70 over 18 holes and 34 after nine,
			// in is 36.
			cells[5][i] =
				round.course.holeCount > 9 ?
					Integer.toString(round.getNetScore(round.players[i-1], round.course.holeCount)-round.getNetScore(round.players[i-1], 9))
					: Integer.toString(0); // No values for 9 holes
			styles[5][i] = enter;
		}
		
		cells[6][0] = I18n.translate("th.stableford");
		for (int i=1; i < columns.length; i++) {
			cells[6][i] = Integer.toString(round.getStableford(round.players[i-1], round.course.holeCount));
		}
		
		cells[9][0] = I18n.translate("th.putts");
		for (int i=1; i < columns.length; i++) {
			cells[9][i] = Integer.toString(round.getPutts(round.players[i-1], round.course.holeCount));
		}
		cells[10][0] = I18n.translate("th.puttsOut");
		styles[10][0] = enter;
		for (int i=1; i < columns.length; i++) {
			cells[10][i] = Integer.toString(round.getPutts(round.players[i-1], clampToNine(round.course.holeCount, 9)));
			styles[10][i] = enter;
		}
		cells[11][0] = I18n.translate("th.puttsIn");
		styles[11][0] = enter;
		for (int i=1; i < columns.length; i++) {
			cells[11][i] =
				round.course.holeCount > 9 ?
					Integer.toString(round.getPutts(round.players[i-1], round.course.holeCount)-round.getPutts(round.players[i-1], 9))
					: Integer.toString(0); // No values for 9 holes
			styles[11][i] = enter;
		}
		
		// Greens in Regulation
		cells[12][0] = I18n.translate("th.gir");
		for (int i=1; i < columns.length; i++) {
			cells[12][i] = Integer.toString(round.getGir(round.players[i-1], round.course.holeCount));
		}
		
		// Non-regular scores - aka birdies, boogies etc...
		cells[14][0] = I18n.translate("th.par");
		for (int i=1; i < columns.length; i++) {
			// The byte argument is the score relative to par that the row counts: 0 par here, -1
			// birdie, 1, 2 and 3 for the rows below.
			cells[14][i] = Integer.toString(round.countHolesAtPar((byte) 0, round.players[i-1], round.course.holeCount));
		}
		cells[13][0] = I18n.translate("th.birdie");
		for (int i=1; i < columns.length; i++) {
			cells[13][i] = Integer.toString(round.countHolesAtPar((byte) -1, round.players[i-1], round.course.holeCount));
		}
		cells[15][0] = I18n.translate("th.boogie");
		for (int i=1; i < columns.length; i++) {
			cells[15][i] = Integer.toString(round.countHolesAtPar((byte) 1, round.players[i-1], round.course.holeCount));
		}
		cells[16][0] = I18n.translate("th.dboogie");
		for (int i=1; i < columns.length; i++) {
			cells[16][i] = Integer.toString(round.countHolesAtPar((byte) 2, round.players[i-1], round.course.holeCount));
		}
		cells[17][0] = I18n.translate("th.triplesplus");
		for (int i=1; i < columns.length; i++) {
			cells[17][i] = Integer.toString(round.countHolesAtPar((byte) 3, round.players[i-1], round.course.holeCount));
		}
		
		// Score out & in
		cells[1][0] = I18n.translate("th.scoreOut");
		styles[1][0] = enter;
		for (int i=1; i < columns.length; i++) {
			cells[1][i] = Integer.toString(round.getGrossScore(round.players[i-1], clampToNine(round.course.holeCount, 9)));
			styles[1][i] = enter;
		}
		cells[2][0] = I18n.translate("th.scoreIn");
		styles[2][0] = enter;
		for (int i=1; i < columns.length; i++) {
			cells[2][i] =
				round.course.holeCount > 9 ?
					Integer.toString(round.getGrossScore(round.players[i-1], round.course.holeCount)-round.getGrossScore(round.players[i-1], 9))
					: Integer.toString(0); // No values for 9 holes
			styles[2][i] = enter;
		}
		
		cells[7][0] = I18n.translate("th.stfrdOut");
		styles[7][0] = enter;
		for (int i=1; i < columns.length; i++) {
			cells[7][i] = Integer.toString(round.getStableford(round.players[i-1], clampToNine(round.course.holeCount, 9)));
			styles[7][i] = enter;
		}
		cells[8][0] = I18n.translate("th.strfdIn");
		styles[8][0] = enter;
		for (int i=1; i < columns.length; i++) {
			cells[8][i] =
				round.course.holeCount > 9 ?
					Integer.toString(round.getStableford(round.players[i-1], round.course.holeCount)-round.getStableford(round.players[i-1], 9))
					: Integer.toString(0); // No values for 9 holes
			styles[8][i] = enter;
		}
		
		// Averages are formatted by the round for par-3, par-4 and par-5 holes, matching the row
		// labels.
		cells[18][0] = I18n.translate("th.avg 3");
		for (int i=1; i < columns.length; i++) {
			cells[18][i] = round.formatAverage(round.players[i-1],3);
		}
		cells[19][0] = I18n.translate("th.avg 4");
		for (int i=1; i < columns.length; i++) {
			cells[19][i] = round.formatAverage(round.players[i-1],4);
		}
		cells[20][0] = I18n.translate("th.avg 5");
		for (int i=1; i < columns.length; i++) {
			cells[20][i] = round.formatAverage(round.players[i-1],5);
		}
		
		MenuModel menu = new MenuModel();
		// Back returns to the statistics menu (138) with the same message.
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),138, message);

		TableCanvas table = new TableCanvas(app);
		table.setTable(columns, cells, 21, 1 + round.players.length,
				menu.getCommands());
		table.setCells(styles);
		table.setCompact(true);
		table.setTitle(I18n.translate("m.summary"));

		app.display.setCurrent(table.getDisplayable());
	}
	
	/**
	 * Uses the round in the message, or loads it by "Round.courseName" as the round list items
	 * provide, and keeps it as the handler's round (102 edits it). Scores below par are bold red,
	 * above par bold blue, equal to par bold black. A hole with no score stays blank.
	 */
	private void showScorecard(Message message) {
		Log.log("ROUND_SCORECARD");
		
		ArgMap args;
		// Accepts the same two message shapes as command 105.
		if (message instanceof MessageItem) {
			args = (ArgMap) ((MessageItem) message).child;
		} else {
			args = (ArgMap) message;
		}
		
		// Without a Round in the map, the round is loaded by Round.courseName, the shape the round
		// list sends; either way it becomes the shared round.
		if (args.get("Round") != null) {
			round = (Round) (args.get("Round"));
		} else {
			round = (Round) app.app.loadRecord((String) args.get("Round.courseName"),"Round");
		}
		
		byte len = round.course.holeCount;
		// Three fixed columns (hole, par, hole handicap) come before one column per player.
		String[][] cells = new String[len][3 + round.players.length];
		String[] columns = new String[3 + round.players.length];
		GraphicsStyle[][] styles = new GraphicsStyle[len][3 + round.players.length];
		
		// These three styles are shared by all cells; only the per-hole styles below are created
		// fresh for each row.
		GraphicsStyle under = new GraphicsStyle();
		under.color = new Integer(0xFF0000);
		under.fontStyle = new Integer(Font.STYLE_BOLD);
		GraphicsStyle over = new GraphicsStyle();
		over.color = new Integer(0x0000FF);
		over.fontStyle = new Integer(Font.STYLE_BOLD);
		GraphicsStyle par = new GraphicsStyle();
		par.color = new Integer(0x000000);
		par.fontStyle = new Integer(Font.STYLE_BOLD);

		// Headers are a space plus the first letter of each translated label, so the translations
		// must be non-empty.
		columns[0] = " " + I18n.translate("th.hole").substring(0, 1);
		columns[1] = " " + I18n.translate("th.par").substring(0, 1);
		columns[2] = " "+ I18n.translate("t3.handicap").substring(0, 1);
		for (int i = 0; i < round.players.length; i++) {
			columns[3 + i] = " "
					+ round.players[i].getFirstName().substring(0, 1)
					+ round.players[i].getLastName().substring(0, 1)
					+ "";
		}

		for (int i = 0; i < round.course.holeCount; i++) {

			cells[0 + i][0] = Integer.toString(i + 1);
			cells[0 + i][1] = "" + round.course.holes[i].par;
			cells[0 + i][2] = "" + round.course.holes[i].handicap;

			GraphicsStyle read = new GraphicsStyle();
			read.fontSize = new Integer(Font.SIZE_SMALL);
			read.fillColor = new Integer(0xEEEEEE);
			
			GraphicsStyle head = new GraphicsStyle();
			head.fontSize = new Integer(Font.SIZE_SMALL);
			head.fontStyle = new Integer(Font.STYLE_BOLD);
			
			styles[i][0] = head;
			styles[i][1] = read;
			styles[i][2] = read;

			for (int j = 0; j < round.players.length; j++) {

				// Strokes of 0 or below count as not played and leave the cell blank and unstyled.
				if (round.cells[j][i].strokes > 0) {
					cells[0 + i][3 + j] = Integer.toString(round.cells[j][i].strokes);
					if (round.cells[j][i].strokes < round.course.holes[i].par) {
						styles[0 + i][3 + j] = under;
					} else if (round.cells[j][i].strokes > round.course.holes[i].par) {
						styles[0 + i][3 + j] = over;
					} else if (round.cells[j][i].strokes == round.course.holes[i].par) {
						styles[0 + i][3 + j] = par;
					}
				} else {
					cells[0 + i][3 + j] = "";
				}
			}

		}

		MenuModel menu = new MenuModel();
		// findNextHole can be negative; that value is still stored as holeInPlay, and only the
		// active row is clamped to 0.
		byte best = (byte) round.findNextHole();
		args.set("Round.holeInPlay", new Byte(best));
		ArgMap roundArgs = new ArgMap();
		roundArgs.set("Round",round);
		// One map serves statistics, invite and configuration; NextAction 127 makes the invitation
		// flow come back here.
		ArgMap screenArgs = new ArgMap();
		screenArgs.set("Round", round);
		screenArgs.set("nextScreenOK", new Integer(127));
		screenArgs.set("nextEventOK", roundArgs);
		screenArgs.set("nextScreenCancel", new Integer(127));
		screenArgs.set("nextEventCancel", roundArgs);
		screenArgs.set("NextAction", new Integer(127));
		menu.addCommandTarget(
				new Command(I18n.translate("a.statistics"), Command.SCREEN, 1),
				138, screenArgs);
		menu.addCommandTarget(
				new Command(I18n.translate("a.invite audience"), Command.SCREEN, 2),
				140, screenArgs);
		menu.addCommandTarget(
				new Command(I18n.translate("a.round configuration"), Command.SCREEN, 3),
				139, screenArgs);
		// Back goes to the round list with the original map.
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				100, args);
		
		ArgMap help = new ArgMap();
		help.set("nextOK",new Integer(127));
		help.set("nextOKEvent",roundArgs);
		help.set("text",I18n.translate("h.round.scorecard"));
		menu.addCommandTarget(new Command(I18n.translate("a.help"), Command.HELP, 20),6,help);

		TableCanvas table = new TableCanvas(app);
		table.setTable(columns, cells, len, 3 + round.players.length,
				menu.getCommands());
		table.setCells(styles);
		// Selecting a row is handled by RowActivatedHandler with this handler and the round.
		table.enableSelection(new RowActivatedHandler(this, round));
		table.setActiveRow(best < 0 ? 0 : best);
		
		// Same transition rules as command 105, with the table as the target screen.
		if (args.get("SourceCanvas") != null && app.app.loadConfig().hasVisualEffects()) {
			PaintablePanel src = (PaintablePanel)args.get("SourceCanvas");
			Integer dir = new Integer(Canvas.LEFT);
			if (args.get("DIR") != null) {
				if (args.get("DIR").equals("right")) {
					dir = new Integer(Canvas.RIGHT);
				} else {
					dir = new Integer(Canvas.LEFT);
				}
			}
			app.display.setCurrent(new ScrollCanvas(app.display, src, table,dir.intValue()));
		} else {
			app.display.setCurrent(table.getDisplayable());
		}
	}
	
	/**
	 * Rows: a total row, then each hole, with an out row after hole 9 and an in row after hole 18.
	 * Colours mark strokes below or above par, and a hole played at par keeps the default style.
	 */
	private void showStrokeSummary(Message message) {
		Log.log("menuAction: ROUND_SUMMARY_STROKES");
		Round round = (Round) ((ArgMap) message).get("Round");

		// Par sums are taken here because the table shows par totals; out is captured at index 8,
		// so on a course shorter than nine holes out stays 0 and in equals the total.
		int total = 0;
		int out = 0;
		for (int i = 0; i < round.course.holeCount; i++) {
			total += round.course.holes[i].par;
			if (i == 8) {
				out = total;
			}
		}
		int in = total - out;

		// 18 holes give 18 + 1 + 2 = 21 rows and 9 holes give 11; a course with fewer than nine
		// holes gets no extra row.
		int rows = round.course.holeCount + 1 + (round.course.holeCount / 9); // One total row plus an out/in row per nine holes
		int cols = 2 + round.players.length;
		String[][] cells = new String[rows][cols];
		String[] columns = new String[cols];
		GraphicsStyle[][] styles = new GraphicsStyle[rows][cols];
		
		GraphicsStyle enter = new GraphicsStyle();
		enter.fontSize = new Integer(Font.SIZE_SMALL);
		GraphicsStyle under = new GraphicsStyle();
		under.color = new Integer(0xFF0000);
		GraphicsStyle over = new GraphicsStyle();
		over.color = new Integer(0x0000FF);

		columns[0] = I18n.translate("th.hole");
		columns[1] = I18n.translate("th.par");
		for (int i = 0; i < round.players.length; i++) {
			columns[2 + i] = " "
					+ new String(round.players[i].getFirstName().substring(0, 1) + round.players[i].getLastName().substring(0, 1));
		}

		cells[0][0] = I18n.translate("th.tot");
		styles[0][0] = enter;
		cells[0][1] = Integer.toString(total);
		styles[0][1] = enter;
		for (int j = 0; j < round.players.length; j++) {
			cells[0][2 + j] = Integer.toString(round.getGrossScore(round.players[j],
					round.course.holeCount));
			styles[0][2 + j] = enter;
		}

		int offSet = 1; // First row holds the totals
		for (int i = 0; i < round.course.holeCount; i++) {
			cells[offSet + i][0] = Integer.toString((i + 1));
			styles[offSet + i][0] = enter;
			cells[offSet + i][1] = new Byte(round.course.holes[i].par)
					.toString();
			styles[offSet + i][1] = enter;

			for (int j = 0; j < round.players.length; j++) {
				// Only played holes (strokes > 0) are shown; an unplayed hole is left blank.
				if (round.cells[j][i].strokes > 0) {
					cells[offSet + i][2 + j] = Integer
							.toString(round.cells[j][i].strokes);
					if (round.cells[j][i].strokes < round.course.holes[i].par) {
						styles[offSet + i][2 + j] = under;
					} else if (round.cells[j][i].strokes > round.course.holes[i].par) {
						styles[offSet + i][2 + j] = over;
					}
				} else {
					cells[offSet + i][2 + j] = "";
				}
			}

			// After hole 9 (i = 8) the shift grows by one: hole 9 sits on row 9 and the out row on
			// row 10, so hole 10 (i = 9) lands on row 11.
			if (i == 8) {
				offSet += 1; // Add one row for out totals
				cells[offSet + i][0] = I18n.translate("th.out");
				styles[offSet + i][0] = enter;
				cells[offSet + i][1] = Integer.toString(out);
				styles[offSet + i][1] = enter;
				for (int j = 0; j < round.players.length; j++) {
					cells[offSet + i][2 + j] = Integer.toString(round.getGrossScore(round.players[j], 9));
					styles[offSet + i][2 + j] = enter;

				}
			}

			// After hole 18 the shift becomes 3, so the in row is 17 + 3 = row 20, the last of 21.
			// In is the 18-hole gross minus the 9-hole gross.
			if (i == 17) {
				offSet += 1; // Add one row for total in
				cells[offSet + i][0] = I18n.translate("th.in");
				styles[offSet + i][0] = enter;
				cells[offSet + i][1] = Integer.toString(in);
				styles[offSet + i][1] = enter;
				for (int j = 0; j < round.players.length; j++) {
					cells[offSet + i][2 + j] = Integer.toString(
						round.getGrossScore(round.players[j], 18) - round.getGrossScore(round.players[j], 9));
					styles[offSet + i][2 + j] = enter;
				}
			}
		}

		MenuModel menu = new MenuModel();
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				138, message);

		TableCanvas table = new TableCanvas(app);
		table.setTitle(I18n.translate("m.score"));
		table.setTable(columns, cells, rows, cols, menu.getCommands());
		table.setCells(styles);
		table.setCompact(true);
		app.display.setCurrent(table.getDisplayable());
	}
	
	/**
	 * Same row layout as the stroke summary, for one player with columns hole, par, score,
	 * Stableford and putts. Column indexes are set out of order, but score is column 2 and
	 * Stableford column 3.
	 */
	private void showPlayerDetails(Message message) {
		Log.log("menuAction: ROUND_DETAILS_PLAYER");
		ArgMap args = (ArgMap) message;
		PlayerRecord player = (PlayerRecord) (args.get("Player"));
		Round round = (Round) (args.get("Round"));
		
		int rows = round.course.holeCount + 1 + (round.course.holeCount / 9); // One total row plus an out/in row per nine holes
		String[][] cells = new String[rows][5];
		String[] columns = new String[5];
		GraphicsStyle[][] styles = new GraphicsStyle[rows][5];
		
		GraphicsStyle enter = new GraphicsStyle();
		enter.fontSize = new Integer(Font.SIZE_SMALL);
		GraphicsStyle under = new GraphicsStyle();
		under.color = new Integer(0xFF0000);
		GraphicsStyle over = new GraphicsStyle();
		over.color = new Integer(0x0000FF);
		
		columns[0] = I18n.translate("th.hole");
		columns[1] = I18n.translate("th.par");
		columns[3] = I18n.translate("th.stableford");
		columns[2] = I18n.translate("th.score");
		columns[4] = I18n.translate("th.putts");
		
		cells[0][0] = I18n.translate("th.tot");
		styles[0][0] = enter;
		// Par totals come from course.sumPar over the first n holes, not from a local sum.
		cells[0][1] = Integer.toString(round.course.sumPar(round.course.holeCount));
		styles[0][1] = enter;
		cells[0][3] = Integer.toString(round.getStableford(player, round.course.holeCount));
		styles[0][3] = enter;
		cells[0][2] = Integer.toString(round.getGrossScore(player, round.course.holeCount));
		styles[0][2] = enter;
		cells[0][4] = Integer.toString(round.getPutts(player, round.course.holeCount));
		styles[0][4] = enter;
		
		int offSet = 1; // First row holds the totals
		for (int i = 0; i < round.course.holeCount; i++) {
			cells[offSet+i][0] = Integer.toString((i + 1));
			styles[offSet+i][0] = enter;
			cells[offSet+i][1] = new Byte(round.course.holes[i].par).toString();
			styles[offSet+i][1] = enter;
			HoleRecord hole = round.getCell(player, (byte) i);
			// A hole with no strokes shows blank score, Stableford and putts cells.
			cells[offSet+i][3] = (hole.strokes != 0) ? Integer.toString(round.getStablefordPoints(player, i)) : "";
			// Red for more than 2 Stableford points, blue for fewer, and no style at exactly 2.
			if (round.getStablefordPoints(player, i) > 2) {
				styles[offSet+i][3] = under;
			} else if (round.getStablefordPoints(player, i) < 2) {
				styles[offSet+i][3] = over;
			}
			cells[offSet+i][2] = (hole.strokes != 0) ? new Byte(hole.strokes).toString() : "";
			if (hole.strokes != 0 && hole.strokes < round.course.holes[i].par) {
				styles[offSet+i][2] = under;
			} else if (hole.strokes != 0 && hole.strokes > round.course.holes[i].par) {
				styles[offSet+i][2] = over;
			}
			cells[offSet+i][4] = (hole.strokes != 0) ? new Byte(hole.putts).toString() : "";
			// Out row totals use the first i + 1 = 9 holes.
			if (i == 8) {
				offSet += 1; // Add one row for out totals
				cells[offSet+i][0] = I18n.translate("th.out");
				styles[offSet+i][0] = enter;
				cells[offSet+i][1] = Integer.toString(round.course.sumPar(i + 1));
				styles[offSet+i][1] = enter;
				cells[offSet+i][3] = Integer.toString(round.getStableford(player, i + 1));
				styles[offSet+i][3] = enter;
				cells[offSet+i][2] = Integer.toString(round.getGrossScore(player, i + 1));
				styles[offSet+i][2] = enter;
				cells[offSet+i][4] = Integer.toString(round.getPutts(player, i + 1));
				styles[offSet+i][4] = enter;
			}
			// In row values are the 18-hole figure minus the 9-hole figure; with par 72 and 36, in
			// par is 36.
			if (i == 17) {
				offSet += 1; // Add one row for in totals
				cells[offSet+i][0] = I18n.translate("th.in");
				styles[offSet+i][0] = enter;
				cells[offSet+i][1] = Integer.toString(round.course.sumPar(i + 1) - round.course.sumPar(9));
				styles[offSet+i][1] = enter;
				cells[offSet+i][3] = Integer.toString(round.getStableford(player, i + 1) - round.getStableford(player, 9));
				styles[offSet+i][3] = enter;
				cells[offSet+i][2] = Integer.toString(round.getGrossScore(player, i + 1) - round.getGrossScore(player, 9));
				styles[offSet+i][2] = enter;
				cells[offSet+i][4] = Integer.toString(round.getPutts(player, i + 1) - round.getPutts(player, 9));
				styles[offSet+i][4] = enter;
			}
		}
		
		MenuModel menu = new MenuModel();
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				138, message);
		
		TableCanvas table = new TableCanvas(app);
		table.setTitle(player.getFirstName()+" "+player.getLastName());
		table.setTable(columns, cells, rows, 5,
				menu.getCommands());
		table.setCells(styles);
		table.setCompact(true);

		app.display.setCurrent(table.getDisplayable());
	}
	
	/**
	 * Same layout and out/in rows as the stroke summary, with Stableford points in the player
	 * cells and par totals in column 1.
	 */
	private void showStablefordSummary(Message message) {
		Log.log("menuAction: ROUND_SUMMARY_STABLEFORD");
		Round round = (Round) ((ArgMap) message).get("Round");

		int total = 0;
		int out = 0;
		for (int i = 0; i < round.course.holeCount; i++) {
			total += round.course.holes[i].par;
			if (i==8) {
				out = total;
			}
		}
		int in = total - out;
		
		int rows = round.course.holeCount + 1 + (round.course.holeCount / 9); // One total row plus an out/in row per nine holes
		int cols = 2 + round.players.length;
		String[][] cells = new String[rows][cols];
		String[] columns = new String[cols];
		GraphicsStyle[][] styles = new GraphicsStyle[rows][cols];
		
		GraphicsStyle enter = new GraphicsStyle();
		enter.fontSize = new Integer(Font.SIZE_SMALL);
		GraphicsStyle under = new GraphicsStyle();
		under.color = new Integer(0xFF0000);
		GraphicsStyle over = new GraphicsStyle();
		over.color = new Integer(0x0000FF);

		columns[0] = I18n.translate("th.hole");
		columns[1] = I18n.translate("th.par");
		for (int i = 0; i < round.players.length; i++) {
			columns[2+i] = " "
					+ new String(round.players[i].getFirstName()
							.substring(0, 1)
							+ round.players[i].getLastName().substring(0,
									1));
		}

		cells[0][0] = I18n.translate("th.tot");
		styles[0][0] = enter;
		cells[0][1] = Integer.toString(total);
		styles[0][1] = enter;
		for (int i = 0; i < round.players.length; i++) {
			cells[0][2+i] = Integer.toString(round.getStableford(round.players[i], round.course.holeCount));
			styles[0][2+i] = enter;
		}
		
		int offSet = 1; // First row holds the totals
		for (int i = 0; i < round.course.holeCount; i++) {
			cells[offSet+i][0] =
				Integer.toString(i + 1);
			styles[offSet+i][0] = enter;
			cells[offSet+i][1] = new Byte(round.course.holes[i].par)
					.toString();
			styles[offSet+i][1] = enter;
			for (int j = 0; j < round.players.length; j++) {
				// Points are shown only for holes with strokes; colour follows the same
				// above-2/below-2 rule as showPlayerDetails.
				cells[offSet+i][2+j] = (round.cells[j][i].strokes != 0) ? Integer.toString(round.getStablefordPoints(round.players[j], i)) : "";
				if (round.getStablefordPoints(round.players[j], i) > 2) {
					styles[offSet+i][2+j] = under;
				} else if (round.getStablefordPoints(round.players[j], i) < 2) {
					styles[offSet+i][2+j] = over;
				}
			}
			if (i==8) {
				offSet += 1; // Add one row for out totals
				cells[offSet+i][0] = I18n.translate("th.out");
				styles[offSet+i][0] = enter;
				cells[offSet+i][1] =
					Integer.toString(out);
				styles[offSet+i][1] = enter;
				for (int j = 0; j < round.players.length; j++) {
					cells[offSet+i][2+j] = Integer.toString(round.getStableford(round.players[j],9));
					styles[offSet+i][2+j] = enter;
				}
			}
			// The in row is the 18-hole Stableford minus the 9-hole Stableford.
			if (i==17) {
				offSet += 1; // Add one row for total in
				cells[offSet+i][0] = I18n.translate("th.in");
				styles[offSet+i][0] = enter;
				cells[offSet+i][1] =
					Integer.toString(in);
				styles[offSet+i][1] = enter;
				for (int j = 0; j < round.players.length; j++) {
					cells[offSet+i][2+j] = Integer.toString(round.getStableford(round.players[j],18)-round.getStableford(round.players[j],9));
					styles[offSet+i][2+j] = enter;
				}
			}
		}

		MenuModel menu = new MenuModel();		
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				138, message);
		
		TableCanvas table = new TableCanvas(app);
		table.setTitle(I18n.translate("m.stableford"));
		table.setTable(columns, cells, rows, cols, menu.getCommands());
		table.setCells(styles);
		table.setCompact(true);
		app.display.setCurrent(table.getDisplayable());
	}
	
	
	/**
	 * The map must carry Round.holeInPlay as a Byte (the value is logged). It redraws the
	 * scorecard with the same message, saves the round, and then publishes the round and its
	 * photos in the background.
	 */
	private void publishNextHole(Message message) {
		ArgMap args = (ArgMap) message;
		byte holeInPlay = (Byte) args.get("Round.holeInPlay");
		Log.log("ROUND_PUBLISH_NEXT hole: " + holeInPlay);

		if (args.get("Round") != null) {
			round = (Round) args.get("Round");
		}

		// The scorecard runs before the save, using the same map and therefore the same round.
		app.dispatchAction(127, message);
		app.app.saveRecord(round);

		// The store request and the picture sender run on separate threads, and this method
		// returns without waiting for either.
		ServerConnectWorker postman = app.app.buildStoreRequest(new String[] { round.getTitle() }, "Round");
		Thread mailSender = new Thread(postman);
		mailSender.start();
		if (round.getPhotoCount()>0) {
			String[] pictures = new String[round.getPhotoCount()];
			for (int i = 0; i < round.getPhotoCount(); i++) {
				pictures[i] = round.getPhoto(i);
			}
			MonitoredPictureSender pictureSender = new MonitoredPictureSender(app.app, pictures);
			Thread sender = new Thread(pictureSender);
			sender.start();
		}
	}

	/**
	 * Menu of summary tables for the round in the message; every table item gets the same map,
	 * whose Round the tables read.
	 */
	public void showRoundStatistics(Message message) {
		Round round = (Round) (((ArgMap) message).get("Round"));
		final ArgMap args = (ArgMap) message;

		MenuModel menu = new MenuModel();

		menu.addItem(null, I18n.translate("m.summary"), new Integer(117),args);
		menu.addItem(null, I18n.translate("m.score"), new Integer(118),args);
		menu.addItem(null, I18n.translate("m.stableford"), new Integer(119), args);
		menu.addItem(null, I18n.translate("m.sidegames"), new Integer(131), args);

		// One detail entry per player, each with its own map holding the Round and that player for
		// 121.
		for (int i = 0; i < round.players.length; i++) {
			ArgMap player = new ArgMap();
			player.set("Round",round);
			player.set("Player",round.players[i]);
			menu.addItem(null, round.players[i].getTitle(),
					new Integer(121), player);
		}

		ArgMap returnArgs = new ArgMap();
		returnArgs.set("Round",round);
		// Back returns to the scorecard with a map holding only the Round.
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),127, returnArgs);

		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("a.statistics"), 3);
		app.display.setCurrent(display.getList());
	}

	/**
	 * Stores the chosen prefix and continues to the course list; the prefix is applied later in
	 * createRound.
	 */
	private void handleROUND_NEW_SET_REF(Message message) {
		roundNo = (String) ((ArgMap) message).get("RoundNo");
		this.app.dispatchAction(109, null);
	}

	/**
	 * The map must carry a Round and a Player.id. The player is added to that round, the round is
	 * saved, and the received-strokes view (136) is shown again with the same map.
	 */
	private void handleROUND_ADD_PLAYER_END(Message message) {
		Log.log("handleROUND_ADD_PLAYER_END");
		ArgMap arg = (ArgMap) message;
		Round round = (Round) arg.get("Round");
		String playerId = (String) arg.get("Player.id");
		round.addPlayer((PlayerRecord) this.app.app.loadRecord(playerId,
				"Player"));
		this.app.app.saveRecord(round);
		this.app.dispatchAction(136, arg);
	}

	/**
	 * Stores the value carried by the chosen configuration item and redisplays the configuration
	 * menu.
	 */
	private void handleROUND_SET_PUBLISH_ON_CHANGE(Message message) {
		Log.log("menuAction: ROUND_SET_PUBLISH_ON_CHANGE");
		ArgMap arg = (ArgMap) message;
		// The configuration menu always sets PublishOnChange before offering 133, so the cast gets
		// a Boolean there.
		publishOnChange = ((Boolean) arg.get("PublishOnChange"))
				.booleanValue();
		this.app.dispatchAction(139, arg);
	}

	/**
	 * The true flag asks InviteForm for mail input; SMS uses false.
	 */
	private void handleROUND_INVITE_AUDIENCE_MAIL_COLLECT(Message message) {
		Log.log("ROUND.handleROUND_INVITE_AUDIENCE_MAIL_COLLECT");
		InviteForm form = new InviteForm(app,true);
		// The form targets 142 and 140, both with the same map, so the address it collects reaches
		// sendInvitations with the Round and NextAction.
		form.setTargets(142, (ArgMap)message, 140, (ArgMap)message);
		this.app.display.setCurrent(form.getForm());
	}
	
	private void handleROUND_INVITE_AUDIENCE_SMS_COLLECT(Message message) {
		Log.log("ROUND.handleROUND_INVITE_AUDIENCE_SMS_COLLECT");
		InviteForm form = new InviteForm(app,false);
		form.setTargets(142, (ArgMap)message, 140, (ArgMap)message);
		this.app.display.setCurrent(form.getForm());
	}
	
	/**
	 * Accepts a MessageItem or an ArgMap. The round comes from SelectString, loaded as a record,
	 * or otherwise from the map's Round, and is written back so the items below find it under
	 * Round.
	 */
	private void showRoundInviteAudience(Message message) {
		ArgMap args;
		if (message instanceof MessageItem) {
			args = (ArgMap) ((MessageItem) message).child;
		} else {
			args = (ArgMap) message;
		}
		MenuModel menu = new MenuModel();
		Round round;
		if (args.get("SelectString") != null) {
			round = (Round) app.app.loadRecord((String) args.get("SelectString"), "Round");
		} else {
			round = (Round) args.get("Round");
		}
		args.set("Round", round);
		menu.addItem(null,
				I18n.translate("m.players"),
				new Integer(124),
				args);
		menu.addItem(null,
				I18n.translate("m.mail"),
				new Integer(141),
				args);
		// The SMS entry is listed only when the phone reports sms support.
		if (PhoneCapabilities.isSupported("sms")) {
			menu.addItem(null,
					I18n.translate("m.sms"),
					new Integer(143),
					args);
		}
		// The map must carry NextAction; its int value becomes the back target, which is 100 from
		// the round list and 127 from the scorecard.
		menu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30),
				((Integer) args.get("NextAction")).intValue(), args);
		SelectList display = new SelectList(app);
		display.show(menu, I18n.translate("a.invite audience"), 3);
		app.display.setCurrent(display.getList());
	}
}
