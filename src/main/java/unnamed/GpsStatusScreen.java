package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.I18n;

/**
 * This window shows detailed GPS status information ...
 */
public final class GpsStatusScreen extends Canvas implements Runnable,
	CommandListener {

    private WindowControl listener;

    private int canvasWidth;

    private int canvasHeight;

    private String[] statusLines = { "" };

    private long refreshDelayMs = 1000; // refresh every sec

    /**
     * run() keeps refreshing while this is false, and setting it true ends the
     * loop after the current sleep.
     */
    private volatile boolean stopped = false;

    Command doneCommand;

    Command weatherCommand;

    Command speedCommand;

    Command disconnectCommand;

    Command mailCommand;

    Command smsCommand;

    Command showPositionCommand;

    Command mapCommand;

    int doneCode;

    private Decimal conversionFactor = Decimal.parse("1.094", 10); // metres to yards

    private boolean metric = true;

    GameHost locationSource;

    /**
     * The canvas size is cached for paint(), and sizeChanged keeps it current.
     */
    public GpsStatusScreen(WindowControl listener) {
	this.listener = listener;
	setTitle(I18n.translate("i.gps status"));

	canvasWidth = getWidth();
	canvasHeight = getHeight();
    }

    protected final void sizeChanged(int w, int h) {
	canvasWidth = w;
	canvasHeight = h;
    }

    /**
         * This method is called when the user selects a command. It delivers the
         * corresponding action code to the window listener.
         */
    public final void commandAction(Command cmd, Displayable d) {

	// Any command stops the refresh loop started by run(), since stopped is its exit
	// condition.
	this.stopped = true;
	if (cmd == doneCommand) {
	    // deliver Done Action to Window Listener ....
	    Log.log("Done Command was pressed");
	    listener.dispatchAction(doneCode, null);
	} else if (cmd == speedCommand) {

	    listener.dispatchAction(412, null);
	} else if (cmd == mailCommand) {

	    listener.dispatchAction(406, null);
	} else if (cmd == smsCommand) {

	    listener.dispatchAction(419, null);
	} else if (cmd == weatherCommand) {

	    listener.dispatchAction(415, null);
	} else if (cmd == disconnectCommand) {

	    listener.dispatchAction(410, null);
	} else if (cmd == showPositionCommand) {
	    GpsLocation l = GameHost.getInstance().getLastFix();
	    ArgMap params = new ArgMap("Location", l);

	    listener.dispatchAction(423, params);
	} else if (cmd == mapCommand) {
	    listener.dispatchAction(421, new ArgMap("Location", GameHost.getInstance().getLastFix()));
	}

    }

    private boolean commandsAdded = false;

    /**
     * The fix-dependent commands are removed only if run() added them; the flag is cleared either
     * way.
     */
    private void removeStatusCommands() {
	if (commandsAdded) {
	    this.removeCommand(this.weatherCommand);
	    this.removeCommand(this.mailCommand);
	    this.removeCommand(this.smsCommand);
	    this.removeCommand(this.showPositionCommand);
	    this.removeCommand(this.mapCommand);
	}
	commandsAdded = false;
    }

    private int fontLineHeight = -1;

    // get the line height of the small font
    private int getLineHeight() {
	// -1 marks the height as not yet computed, so the small plain font is measured only on the
	// first call. The width of '.' is added as spacing, e.g. height 13 plus dot 2 gives 15.
	if (fontLineHeight == -1) {
	    Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
		    Font.SIZE_SMALL);
	    fontLineHeight = menuFont.getHeight();
	    fontLineHeight += menuFont.charWidth('.');
	}
	return fontLineHeight;
    }

    public final void paint(Graphics g) {

	/* Paint background */
	Image backgroundTone = ToneImages.getAppleToned(canvasWidth,
		canvasHeight, 0);
	g.drawImage(backgroundTone, 0, 0, Graphics.LEFT | Graphics.TOP);

	int xcenter = canvasWidth / 2;

	/* Gps unit status */
	int yoffset = 0;
	Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
		Font.SIZE_SMALL);
	g.setFont(f);

	int h = f.getHeight();
	int mWidth = f.charWidth('m');
	int dotWidth = f.charWidth('.');

	/* Gps unit status */
	StringBuffer status = new StringBuffer();
	if (!GameHost.isRunning()) {
	    status.append(I18n.translate("i.gps is disconnected"));
	}
	if (GameHost.isRunning() && !GameHost.isFixValid()) {
	    status.append(I18n.translate("i.no lock on satelites"));
	}
	// A satellite count of 0 is shown as "-". In non-metric mode the altitude is multiplied by
	// 1.094, so 205 becomes 224.
	if (GameHost.isRunning() && GameHost.isFixValid()) {
	    status
		    .append("[")
		    .append(I18n.translate("i3.satelites"))
		    .append(" ")
		    .append(
			    GameHost.getSatelliteCount() != 0 ? GameHost
				    .getSatelliteCount()
				    + ""
				    : "-")
		    .append("]")
		    .append(" ")
		    .append("[")
		    .append(I18n.translate("i3.accuracy"))
		    .append(" ")
		    .append(GameHost.getAccuracy())
		    .append("]")
		    .append(" ")
		    .append("[")
		    .append(I18n.translate("i3.altitude"))
		    .append(" ")
		    .append(
			    metric ? GameHost.getLastFix().position.getAltitude()
				    .toLong()
				    : GameHost.getLastFix().position
					    .getAltitude().multiplyDecimal(
						    conversionFactor).toLong())
		    .append("]").append(" ").append("[").append(
			    I18n.translate("i3.unit")).append(" ").append(
			    metric ? "m" : "y").append("]");
	}
	// status band: connected with a fix
	if (GameHost.isRunning() && GameHost.isFixValid()) {
	    // The band is the bold font height plus the dot width tall, and the text is drawn dotWidth
	    // below the top. For example, 14 + 3 gives a 17 pixel band with text from y 3 to 17.
	    // Exactly one of the three bands is drawn, chosen by connection and fix state.
	    backgroundTone = ToneImages.getAppleToned(canvasWidth, yoffset + h
		    + dotWidth, 1);
	    g.drawImage(backgroundTone, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	// status band: connected without a fix
	if (GameHost.isRunning() && !GameHost.isFixValid()) {
	    backgroundTone = ToneImages.getAppleToned(canvasWidth, yoffset + h
		    + dotWidth, 4);
	    g.drawImage(backgroundTone, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	// status band: GPS disconnected
	if (!GameHost.isRunning()) {
	    backgroundTone = ToneImages.getAppleToned(canvasWidth, yoffset + h
		    + dotWidth, 2);
	    g.drawImage(backgroundTone, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	g.setColor(0, 0, 0);
	g.drawString(new String(status), xcenter, yoffset + dotWidth,
		Graphics.TOP | Graphics.HCENTER);

	int dy = getLineHeight();

	/* Paint status lines */
	g.setColor(0, 0, 0);
	g.setFont(Font.getDefaultFont());

	h = Font.getDefaultFont().getHeight();
	mWidth = Font.getDefaultFont().charWidth('m');

	xcenter = canvasWidth / 2;
	// The lines are centred vertically in the space left after dy. For example, height 200, dy 17
	// and 4 lines of 16 give (200 - 17 - 64) / 2 = 59.
	// Read once: run() may publish a shorter array while this paints.
	String[] lines = statusLines;
	int ytopLine = (canvasHeight - dy - lines.length * h) / 2;

	for (int i = 0; i < lines.length; i++) {
	    g.drawString(lines[i], xcenter, ytopLine, Graphics.TOP
		    | Graphics.HCENTER);
	    ytopLine += h;
	}
    }

    public final void run() {
	// The stop flag is cleared so a fresh call keeps running until a command or interrupt sets it.
	stopped = false;
	while (!stopped) {
	    // Code for repainting screen when
	    // we're connected
	    if (GameHost.isRunning()) {
		GpsLocation loc = GameHost.getLastFix();

		if (GameHost.isFixValid() && loc != null) {

		    // Weather, mail, SMS and show position need a fix, so they are added on the first
		    // valid fix and removed again when it is lost.
		    if(!commandsAdded) {
			this.addCommand(weatherCommand);
			this.addCommand(mailCommand);
			this.addCommand(smsCommand);
			this.addCommand(showPositionCommand);
			this.addCommand(mapCommand);
			commandsAdded = true;
		    }

		    int j = 0;
		    // Filled first, then published, so a paint never sees an empty line.
		    String[] lines = new String[4];

		    lines[j++] = I18n.translate("i.speed") + ": "
			    + loc.speed.toLong();

		    lines[j++] = I18n.translate("i.gps course") + ": "
			    + loc.course.toLong();
		    // GPS position information
		    lines[j++] = loc.position.formatLatitude();
		    lines[j++] = loc.position.formatLongitude();
		    statusLines = lines;
		} else {
		    removeStatusCommands();	// these commands need a fix
		    // Waiting for location data screen
		    statusLines = new String[] { I18n.translate("i.waiting for location data")
			    + "..." };
		}
	    } else {
		removeStatusCommands();	// these commands need a fix
		
		// GPS is disconnected
		statusLines = new String[] { I18n.translate("i.gps is disconnected") + "...." };
	    }
	    repaint();
	    try {
		Thread.currentThread().sleep(refreshDelayMs); // refresh every second
	    } catch (java.lang.InterruptedException e) {

		// An interrupt stops the loop the same way a command does.
		stopped = true;
	    }

	}
    }
}
