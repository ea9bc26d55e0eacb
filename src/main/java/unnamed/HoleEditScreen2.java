/*
 * Runs the score-entry screen for one hole: a mode cycled by '#' picks which panel is painted over
 * a toned background, with a GPS status strip across the top. Keys and gestures go to the
 * ScorecardHoleBar in mode 0, while long presses either open a full-screen number keypad or feed
 * that keypad's keys to the bar. A thread started by the constructor rebuilds the GPS text about
 * once a second, measuring to a green coordinate, until a command sets leaving. Every command
 * except help first copies the edited scores into the round through saveScores, then passes an
 * ArgMap to WindowControl.dispatchAction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.PhoneCapabilities;

public final class HoleEditScreen2 extends GestureCanvas implements PaintablePanel, Runnable, CommandListener {
    private Canvas canvas;
    /**
     * Package-visible so ScorecardHoleBar can fire it on FIRE at totals and onLongPress can reuse
     * it for the keypad's OK key.
     */
    Command okCommand;
    private Command timerCommand;
    private Command distanceCommand;
    private Command backCommand;
    private Command helpCommand;
    private Command cameraCommand;

    private WindowControl controller;
    /**
     * Zero-based hole index, shown to the user as holeIndex + 1; the run() thread reads it and
     * round as well.
     */
    int holeIndex;
    Round round;

    /**
     * Cached size, refreshed by sizeChanged; the layouts and the scorecard centring are computed
     * from these.
     */
    private int width;
    private int height;
    private ScorecardHoleBar scorecardBar = null;
    private ScorecardHoleView teeShotEditor = null;
    /**
     * Set by ScorecardHoleBar on any score edit and never cleared here; OK and back read it to
     * choose which action to dispatch.
     */
    boolean scoresChanged = false;

    /** Number keypad layout, used for score entry in "zoomed" mode. */
    KeypadLayout numberPad;

    /** Button that opens the number keypad, shown in normal mode. */
    private KeyboardLayout touchPad;

    private int mode = 0; // current view; '#' cycles through 0..2

    // Both are shared with the thread in run(): it swaps in each status once it is complete, and
    // the commands set leaving to stop it.
    private volatile StringBuffer gpsStatus = new StringBuffer();
    private volatile boolean leaving = false;
    /**
     * Filled by run() from the course's feature list for this hole.
     */
    private CourseCoordinate[] courseCoordinates;
    /**
     * Multiplier applied to distances on courses whose unit character is 'y'.
     */
    private static final Decimal yardsPerMeter = Decimal.parse("1.094", 10);
    private static final Integer closeToken = new Integer(-1);
    private static final Integer okToken = new Integer(-2);

    /**
     * True while the full-screen keypad is shown; ScorecardHoleBar reads it to fit the card above
     * the keypad.
     */
    boolean zoomed = false;

    public HoleEditScreen2(WindowControl controller, Round round, int holeIndex) {
	this.controller = controller;
	this.round = round;
	this.holeIndex = holeIndex;

	canvas = this;

	okCommand = new Command(I18n.translate("a.ok"), Command.OK, 0);
	backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
	Command publishAndNext = new Command(I18n.translate("a.publish&next"), Command.SCREEN, 2);
	distanceCommand = new Command(I18n.translate("a.distance"), Command.SCREEN, 3);
	cameraCommand = new Command(I18n.translate("a.camera"), Command.SCREEN, 4);
	Command audienceCommand = new Command(I18n.translate("a.invite audience"), Command.SCREEN, 5);
	timerCommand = new Command(I18n.translate("a.timer"), Command.SCREEN, 6);
	Command closeCommand = new Command(I18n.translate("a.done"), Command.SCREEN, 7);
	Command publishAndClose = new Command(I18n.translate("a.publish&done"), Command.SCREEN, 8);
	helpCommand = new Command(I18n.translate("a.help"), Command.HELP, 20);

	canvas.addCommand(okCommand);
	canvas.addCommand(backCommand);
	// Checked only at construction, so the distance command is not added if GameHost becomes ready
	// afterwards.
	if (GameHost.isInitialized() && GameHost.getInstance().isReady()) {
	    canvas.addCommand(distanceCommand);
	}
	if (PhoneCapabilities.isSupported("camera")) {
	    canvas.addCommand(cameraCommand);
	}
	canvas.addCommand(timerCommand);
	canvas.addCommand(helpCommand);

	this.width = getWidth();
	this.height = getHeight();
	scorecardBar = new ScorecardHoleBar(this, round, holeIndex);
	teeShotEditor = new ScorecardHoleView(this, round, holeIndex);
	// Gesture steps of a quarter of the width and an eighth of the height, e.g. 60 and 40 pixels
	// on a 240x320 screen; sizeChanged recomputes them.
	setHorizontalStep(width / 4);
	setVerticalStep(height / 8);
	numberPad = new KeypadLayout(this, this.width, this.height);
	// The keypad-opening button exists only on touch screens; while touchPad is null, paint skips
	// it and onLongPress never zooms.
	if (hasPointerEvents()) {
	    touchPad = new KeyboardLayout(this, this.width, this.height);
	}
	canvas.setCommandListener(this);
	// Started last so run() finds round, holeIndex and the layouts already set; the thread ends
	// itself once leaving is true or GPS is unavailable.
	new Thread(this).start();

    }

    /**
     * Both layouts are sized from the screen dimensions, so they are rebuilt here; on a non-touch
     * screen touchPad stays null.
     */
    protected final void sizeChanged(int width, int height) {
	super.sizeChanged(width, height);
	this.width = width;
	this.height = height;
	setHorizontalStep(this.width / 4);
	setVerticalStep(this.height / 8);
	this.numberPad = new KeypadLayout(this, this.width, this.height);
	if (hasPointerEvents()) {
	    touchPad = new KeyboardLayout(this, this.width, this.height);
	}
	repaint();
    }


    public final Displayable getDisplayable() {
	return canvas;
    }


    /**
     * Each branch tests a different command, so at most one acts per call. Only distance and
     * OK/back set leaving, which ends the GPS thread; timer, help and camera leave it running.
     */
    public final void commandAction(Command c, Displayable s) {
	Log.log("RoundHoleBriefEdit.commandAction was called");

	if (c == this.distanceCommand) {
	    this.saveScores();
	    ArgMap a = new ArgMap();
	    a.set("Round", round);
	    a.set("Round.holeInPlay", new Byte((byte) holeIndex));
	    a.set("SourceCanvas", this);
	    // Ends the GPS loop at its next condition check, at most about one sleep later.
	    leaving = true;
	    controller.dispatchAction(160, a);
	}

	// OK and back behave the same: they hand over the next hole's index, so from index 3 this
	// passes 4 with DIR right, and choose 126 over 137 only when
	// RoundActionHandler.publishOnChange is on and a score was edited.
	if (c == okCommand || c == backCommand) {
	    this.saveScores();
	    ArgMap a = new ArgMap("Round", round);
	    a.set("Round.holeInPlay", new Byte((byte) (holeIndex + 1)));
	    a.set("SourceCanvas", this);
	    a.set("DIR", "right");
	    if (RoundActionHandler.publishOnChange && scoresChanged) {
		controller.dispatchAction(126, a);
	    } else {
		controller.dispatchAction(137, a);
	    }
	    leaving = true;
	}

	if (c == timerCommand) {
	    this.saveScores();
	    ArgMap a = new ArgMap();
	    a.set("Round.holeInPlay", new Byte((byte) holeIndex));
	    a.set("Round", round);
	    controller.dispatchAction(129, a);
	}
	if (c == helpCommand) {
	    ArgMap a = new ArgMap();
	    a.set("Round.holeInPlay", new Byte((byte) holeIndex));
	    ArgMap textGroup = new ArgMap();
	    // Help saves nothing; it stores 105 and an ArgMap holding this hole under nextOK and
	    // nextOKEvent for the text screen.
	    textGroup.set("nextOK", new Integer(105));
	    textGroup.set("nextOKEvent", a);
	    textGroup.set("text", I18n.translate("h.round.holescore"));

	    controller.dispatchAction(6, textGroup);
	}
	if (c == cameraCommand) {
	    this.saveScores();
	    ArgMap a = new ArgMap();
	    a.set("Round.holeInPlay", new Byte((byte) holeIndex));
	    ArgMap params = new ArgMap();
	    // Both outcomes carry the same hole ArgMap; only the action differs, 132 under the OK keys
	    // and 105 under the cancel keys.
	    params.set("nextScreenOK", new Integer(132));
	    params.set("nextEventOK", a);
	    params.set("nextScreenCancel", new Integer(105));
	    params.set("nextEventCancel", a);
	    // For a round titled R at hole index 2, this gives R, then ' - ', the translated hole
	    // label, a space and 3.
	    params.set("Picture.Title", round.getTitle() + " - " + I18n.translate("l.hole") + " " + (holeIndex + 1));
	    controller.dispatchAction(501, params);
	}

    }

    /**
     * Needs one cell per entry of round.players, which is how ScorecardHoleBar builds them. Always
     * returns null.
     */
    private String saveScores() {
	for (int i = 0; i < scorecardBar.cells.length; i++) {
	    // Cell i belongs to player i; strokes and putts are cast to bytes, and the last argument
	    // is always 0.
	    round.setCell(round.players[i], (byte) holeIndex, (byte) scorecardBar.cells[i].getStrokes(), (byte) scorecardBar.cells[i].putts, (byte) 0);
	}
	// The tee-shot editor's selection is saved too, whatever mode is showing.
	round.holeNotes[holeIndex].hsfkCode = teeShotEditor.fairwayHit.selected;
	return null;
    }

    private void cycleMode() {
	// Steps 0 to 1 to 2, then back to 0.
	mode = mode < 2 ? mode + 1 : 0;

    }

    /**
     * getGameAction throws IllegalArgumentException for a code that is not a valid key; -1 matches
     * none of the Canvas game-action constants, so the callers' switches ignore it.
     */
    private int safeGameAction(int keyCode) {
	try {
	    return canvas.getGameAction(keyCode);
	} catch (IllegalArgumentException e) {
	    return -1;
	}
    }

    public final void keyPressed(int keyCode) {
	int rmKey = KeyRemapper.remap(keyCode);
	// '#' is caught here before any panel sees it, so it cycles the mode whichever panel is
	// showing.
	if (rmKey == Canvas.KEY_POUND) {
	    cycleMode();
	    repaint();
	} else { // just pass it down
	    // Other keys reach a panel only in modes 0 and 3; in modes 1 and 2 they are dropped.
	    switch (mode) {
	    case 0:
		scorecardBar.handleKey(rmKey);
		break;
	    case 3:
		teeShotEditor.handleKey(rmKey);
		break;
	    default:
	    }
	}
	repaint();
    }

    public final void paint(Graphics g) {
	// A clip exactly one strip tall is treated as a strip-only refresh. drawGpsStatus paints the
	// font height plus the width of '.', the same value as textLineHeight, and the rest of the
	// screen is left as it is.
	if (g.getClipHeight() == textLineHeight()) {
	    drawGpsStatus(g);
	    return;
	}

	// Full repaint order: background, then the mode's panel, then the keypad or its button, then
	// the strip last so it sits on top.
	g.drawImage(ToneImages.getToned(width, height, 0, false), 0, 0, Graphics.TOP | Graphics.LEFT);
	g.setColor(0, 0, 0);
	switch (mode) {
	case 0:
	    scorecardBar.drawScorecard(g);
	    break;
	case 1:
	    (new HoleInfoPanel(this)).paint(g);
	    break;
	case 2:
	    (new ScoreTablePainter(this)).paintScores(g);
	    break;
	case 3:
	    teeShotEditor.paintHole(g);
	    break;
	default:
	}

	if (zoomed) {
	    // full number keypad with ok and close buttons
	    KeypadLayout pad = this.numberPad;
	    g.setColor(255, 255, 255);
	    int rowY = pad.innerBox.second;
	    int cellX = pad.innerBox.first;
	    ScreenPoint labelOffset = new ScreenPoint(null, 0, 0);
	    // The label anchor is the cell centre: half the cell width across, and half the cell
	    // height plus half the font's baseline down, so BASELINE drawing centres the digits
	    // vertically.
	    labelOffset.x = pad.cellBox.first / 2;
	    labelOffset.y = pad.cellBox.second / 2 + pad.largeFont.getBaselinePosition() / 2;
	    g.drawImage(pad.keyHighlight, pad.leftKeyBox.first, pad.leftKeyBox.second, Graphics.TOP | Graphics.LEFT);
	    g.drawRoundRect(pad.leftKeyBox.first, pad.leftKeyBox.second, pad.keyBox.first, pad.keyBox.second, 3, 3);
	    g.drawImage(pad.keyHighlight, pad.rightKeyBox.first, pad.rightKeyBox.second, Graphics.TOP | Graphics.LEFT);
	    g.drawRoundRect(pad.rightKeyBox.first, pad.rightKeyBox.second, pad.keyBox.first, pad.keyBox.second, 3, 3);
	    g.setFont(pad.smallFont);
	    // The OK and close captions sit with their baseline two thirds of the way down their key,
	    // e.g. 20 px into a 30 px key.
	    g.drawString(I18n.translate("a.ok"), pad.leftKeyBox.first + pad.keyBox.first / 2,
		    pad.leftKeyBox.second + pad.keyBox.second - pad.keyBox.second / 3, Graphics.BASELINE | Graphics.HCENTER);
	    g.drawString("x", pad.rightKeyBox.first + pad.keyBox.first / 2,
		    pad.rightKeyBox.second + pad.keyBox.second - pad.keyBox.second / 3, Graphics.BASELINE | Graphics.HCENTER);
	    g.setFont(pad.largeFont);
	    // Each row's body image is drawn before its labels, and cellX returns to the left edge
	    // after the row; the column count comes from labels[0], so every row needs that many
	    // labels.
	    for (int row = 0; row < pad.labels.length; row++) {
		g.drawImage(pad.bodyImage, cellX, rowY, Graphics.TOP | Graphics.LEFT);
		for (int col = 0; col < pad.labels[0].length; col++) {
		    g.drawString(pad.labels[row][col], cellX + labelOffset.x, rowY + labelOffset.y, Graphics.BASELINE | Graphics.HCENTER);
		    cellX += pad.cellBox.first;
		}
		rowY += pad.cellBox.second;
		cellX = pad.innerBox.first;
	    }
	    int lineTop = pad.innerBox.second;
	    int lineX = pad.innerBox.first + pad.cellBox.first;
	    g.setColor(255, 255, 255);
	    // Separators go between columns only: n columns give n-1 full-height lines, e.g. 3 columns
	    // give lines at one and two cell widths from the left edge.
	    for (int col = 0; col < pad.labels[0].length - 1; col++) {
		g.drawLine(lineX, lineTop, lineX, lineTop + pad.buttonBox.second);
		lineX += pad.cellBox.first;
	    }
	    g.drawRoundRect(pad.innerBox.first, pad.innerBox.second, pad.buttonBox.first, pad.buttonBox.second, 5, 5);
	    g.setColor(0, 0, 0);
	} else if (this.touchPad != null) {
	    // small button that opens the keypad
	    KeyboardLayout button = this.touchPad;
	    // The same bounds and size give the hit area that onLongPress tests.
	    g.drawImage(button.background, button.bounds.first, button.bounds.second, Graphics.TOP | Graphics.LEFT);
	    g.drawRoundRect(button.bounds.first, button.bounds.second, button.size.first, button.size.second, 3, 3);
	    g.setColor(255, 255, 255);
	    g.setFont(button.font);
	    g.drawString("0-9", button.bounds.first + button.size.first / 2, button.bounds.second + button.textBaseline, Graphics.BASELINE | Graphics.HCENTER);
	}

	// draw gps stuff, if available
	if (PhoneCapabilities.isSupported("gps") && GameHost.getInstance().isReady() && GameHost.getInstance().isRunning()) {
	    drawGpsStatus(g);
	}
    }

    /**
     * Height of the GPS strip: the small bold system-font height plus the width of '.', which
     * matches what drawGpsStatus returns.
     */
    public static int textLineHeight() {
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		return f.getHeight() + f.stringWidth(".");
    }

    /**
     * Paints the strip from y 0 and returns its height. Exactly one background tone is chosen from
     * the GameHost state: valid fix, running without a fix, or not running.
     */
    private int drawGpsStatus(Graphics g) {
	int y = 0;
	int gpsNavX = width / 2;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	g.setFont(font);
	final int h = font.getHeight();
	y += h;

	// The width of '.' serves both as the text's top margin and as extra strip height below the
	// text line.
	int p = font.stringWidth(".");
	final int m = font.charWidth('m');
	y += p;

	GameHost.getInstance();
	if (GameHost.isRunning() && GameHost.isFixValid()) {
	    g.drawImage(ToneImages.getAppleToned(width, y, 1), 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	if (GameHost.isRunning() && !GameHost.isFixValid()) {
	    g.drawImage(ToneImages.getAppleToned(width, y, 4), 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	if (!GameHost.isRunning()) {
	    g.drawImage(ToneImages.getAppleToned(width, y, 2), 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	g.setColor(0, 0, 0);
	g.drawString(new String(gpsStatus), gpsNavX, p, Graphics.TOP | Graphics.HCENTER);
	return y;
    }

    public final void paintPanel(Graphics g) {
	paint(g);
    }

    /**
     * The target is a green entry whose position is front, with later matches overwriting earlier
     * ones; failing that, it is the first green entry. For example, [green/back, green/front] ends
     * on green/front, and [green/front, green/back] stays on green/front.
     */
    public final void run() {

	CourseCoordinate ccPos = null;
	// round.course must be a HoleLayout, or the cast throws and the thread ends before its loop.
	this.courseCoordinates = ((HoleLayout) round.course).listFeatures(holeIndex);
	for (int i = 0; i < courseCoordinates.length; i++) {
	    if ("l.green".equals(courseCoordinates[i].name) && "l.front".equals(courseCoordinates[i].position)) {
		ccPos = courseCoordinates[i];
	    }
	    if (ccPos == null && "l.green".equals(courseCoordinates[i].name)) {
		ccPos = courseCoordinates[i];
	    }
	}
	GameHost.getInstance();
	// Checked once per second; the loop ends when leaving is set, GameHost stops being ready or
	// GPS is unsupported, and it never restarts for this screen.
	while (PhoneCapabilities.isSupported("gps") && GameHost.getInstance().isReady() && !leaving) {
	    StringBuffer status = new StringBuffer();

	    // Exactly one of the three GameHost-state branches below appends text.
	    if (!GameHost.isRunning()) {
		status.append(I18n.translate("i.gps is disconnected"));

	    }
	    if (GameHost.isRunning() && !GameHost.isFixValid()) {
		status.append(I18n.translate("i.no lock on satelites"));
	    }
	    if (GameHost.isRunning() && GameHost.isFixValid()) {
		// Distance runs from the last fix to the target's detail; with no target, or a target
		// without detail, the no-coordinates text is used instead.
		if (ccPos != null && ccPos.detail != null) {
		    Decimal distance = GameHost.getLastFix().position.distanceTo(ccPos.detail);
		    // For a course whose unit is 'y', the distance is scaled by 1.094, so 100 becomes
		    // 109.4 before toLong converts it.
		    if (round.course.unitType == 'y') {
			distance = distance.multiplyDecimal(yardsPerMeter);
		    }
		    // Line format: translated name, '/', translated position, a space, the whole-number
		    // distance and the unit character.
		    status.append(I18n.translate(ccPos.name)).append("/").append(I18n.translate(ccPos.position)).append(" ").append(distance.toLong()).append(round.course.unitType);
		} else {
		    status.append(I18n.translate("i.no coordinates"));
		}
	    }
	    gpsStatus = status;
	    // Repaints only while the receiver runs; a disconnected status is shown at the next
	    // repaint from elsewhere.
	    if (GameHost.isRunning()) {
		repaint();
	    }
	    try {
		// An interruption is ignored, and the loop simply checks its condition again.
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    }
	}

    }

    /**
     * In mode 0, horizontal gestures pass to the cursor unchanged and the screen repaints; in mode
     * 3 the editor's focus moves.
     */
    protected final void performAction(int action) {
	Log.log("RoundHoleGraphicalEdit.onMove: " + action);
	if (mode == 0) {
	    switch (action) {
	    case Canvas.RIGHT:
	    case Canvas.LEFT:
		scorecardBar.moveCursor(action);
		break;
	    // An upward gesture moves the cursor down one row, and a downward one moves it up.
	    case Canvas.UP:
		scorecardBar.moveCursor(Canvas.DOWN);
		break;
	    case Canvas.DOWN:
		scorecardBar.moveCursor(Canvas.UP);
		break;
	    }
	    repaint();
	}
	if (mode == 3) {
	    teeShotEditor.moveFocus(action);
	}
    }

    /**
     * Long presses are the touch input: while zoomed they hit the keypad; otherwise they open it
     * only from strictly inside the 0-9 button, with its edges excluded.
     */
    protected final void onLongPress(int x, int y) {
	if (zoomed) {
	    // A null result is ignored; the tokens are matched with equals, so any Integer -1 or -2
	    // counts, and any other value goes to scorecardBar.handleKey as a key code.
	    Integer code = KeypadLayout.hitTest(this.numberPad, x, y);
	    if (code != null) {
		markDoubleTap();
		if (code.equals(HoleEditScreen2.closeToken)) {
		    zoomed = false;
		    setFullScreenMode(false);
		} else if (code.equals(HoleEditScreen2.okToken)) {
		    // Same as the OK command: saves, moves to the next hole and stops the GPS thread.
		    this.commandAction(this.okCommand, this);
		} else {
		    scorecardBar.handleKey(code.intValue());
		    this.repaint();
		}
	    }
	} else if (this.touchPad != null) {
	    KeyboardLayout button = this.touchPad;
	    if (x > button.bounds.first && x < button.bounds.first + button.size.first
		    && y > button.bounds.second && y < button.bounds.second + button.size.second) {
		// Zoom and full-screen mode are switched on together here and switched off together by the
		// close key.
		zoomed = true;
		setFullScreenMode(true);
	    }
	}
    }

    /**
     * These static accessors let ScorecardHoleBar reach this screen's private size and helpers
     * through its owner reference.
     */
    static int widthOf(HoleEditScreen2 screen) {
	return screen.width;
    }

    static int heightOf(HoleEditScreen2 screen) {
	return screen.height;
    }

    static void cycleModeOf(HoleEditScreen2 screen) {
	screen.cycleMode();
    }

    static int gameActionOf(HoleEditScreen2 screen, int keyCode) {
	return screen.safeGameAction(keyCode);
    }

    /**
     * Returns the smaller of a and b, e.g. 7 for 7 and 8.
     */
    static int minOf(HoleEditScreen2 screen, int a, int b) {
	if (a > b) {
	    return b;
	}
	return a;
    }

    // clamps value to at least 0
    static int maxOf(HoleEditScreen2 screen, int low, int value) {
	if (0 > value) {
	    return 0;
	}
	return value;
    }

    /**
     * Shared token instances for the keypad's OK and close keys; being negative, they differ from
     * every Canvas KEY_NUM code.
     */
    static Integer getOkToken() {
	return okToken;
    }

    static Integer getCloseToken() {
	return closeToken;
    }
}
