/*
 * Shows a golf hole's features with live GPS distances to each one, on a canvas that can switch
 * between a scrolling list and a small dot map. start2 (or setRound, which calls it) loads the
 * hole, adds the menu commands and starts a background thread. That thread polls GameHost for a
 * fix, turns feature and last-shot distances into metres or yards, and repaints every half second.
 * paint draws a coloured GPS status bar at the top, then either the list (drawEntries/drawEntry)
 * or the map (computePoints/drawPoints), then a bottom bar with either the last shot or the hole's
 * number, par and handicap. Commands, keys and gestures leave the view by setting leaving, which
 * stops the thread, and then passing an ArgMap to WindowControl.dispatchAction.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;

public final class HoleView extends GestureCanvas implements PaintablePanel, Runnable, CommandListener {
	private WindowControl game;
	private int scoreAction;
	private Message scoreNext;
	private int cancelAction;
	private Message cancelNext;
	private HoleLayout course;
	private Round round; // may be null
	private int holeIndex;
	
	/**
	 * Four labels, one per entryTexts column; setHole sizes entryTexts from this array's length,
	 * so it must keep the same length as the four columns written there.
	 */
	private String[] statLabels = {
			I18n.translate("h.point of interest"),
			I18n.translate("h.poi where"),
			I18n.translate("h.side of fway"),
			I18n.translate("h.side of fway"),
	};
	/**
	 * Checked by run() at the top of every loop; once true, the polling thread returns and the
	 * view stops refreshing.
	 */
	private boolean leaving = false;
	
	private GameHost gps;
	
	private Command scoreCommand;
	private Command backCommand;
	private Command cancelCommand;
	private Command nextCommand;
	private Command prevCommand;
	private Command showMetersCommand;
	private Command showYardsCommand;
	private Command helpCommand;
	private Command goToHoleCommand;
	/**
	 * Multiplier from metres to yards for feature distances, last-shot distance and altitude.
	 */
	private Decimal metersToYards = Decimal.parse("1.094", 10);
	private boolean useMeters;
	private Command recordStrokeCommand;
	private Tally lastShot = null;
	private long lastDistance;
	
	private int width;
	private int height;
	
	
	
    private int scrollOffset = 0;
	
	
	private Image scrollUpImage = null;
	private Image scrollDownImage = null;
	
	
	/**
	 * 0 shows the feature list, any other value shows the dot map; KEY_NUM1 toggles it.
	 */
	private int showOverlay = 0;

	/**
	 * Diameter in pixels of each map dot; the constructor sets it to width / 30, so a 240-pixel
	 * screen gives 8.
	 */
	private int dotSize = 5;
	
	
	
	
	private Integer pendingIndex = null;
	private ArgMap nextParams = null;
	private ArgMap backParams = null;
	
	private int plainLineHeight = -1;
	private int boldLineHeight = -1;
	private int boldLineHeightAlt = -1;
	
	/**
	 * Divisor applied to map coordinates in drawPoints; it stays a power of two because KEY_POUND
	 * doubles it and KEY_STAR halves it down to 1.
	 */
	private int zoom = 1;
	private int pendingX = 0;
	private int pendingY = 0;

	
	/**
	 * Divides the screen width when scaleFactor is built in the constructor.
	 */
	private Decimal scaleRatio = Decimal.parse("0.016666667", 10);
	/**
	 * Turns a latitude or longitude difference in degrees into map units; computePoints multiplies
	 * by it.
	 */
	private Decimal scaleFactor = null;
	
	/**
	 * Map position of the current GPS fix, relative to the same origin and mean shift as points.
	 */
	private ScreenPoint currentPoint = null;
	private ScreenPoint[] points = null;
	private int pointScale = 1;

	public HoleView(WindowControl game) {
		this.game = game;
		
		this.width = getWidth();
		this.height = getHeight();
		DigitImages.load();
		// scaleFactor is width / scaleRatio * 20; for a 240-pixel screen that is about 14,400 * 20
		// = 288,000, so 0.001 degrees maps to about 288 units before zoom.
		scaleFactor = new Decimal(width).divideDecimal(scaleRatio).multiply(20);
		
		dotSize = width / 30;

		// Passes four times the default font height to setLineHeight.
		this.setLineHeight(Font.getDefaultFont().getHeight() << 2);
	}
	
	public Displayable getDisplayable() {
		return this;
	}
	
	/**
	 * Needs game.app's config and a course with features for holeIndex. It loads the hole through
	 * setHole before it starts the thread, because run() reads holeEntries and entryTexts from its
	 * first pass.
	 */
	public void start2(HoleLayout course, int holeIndex, int scoreAction, Message scoreNext,
			int cancelAction, Message cancelNext) {  
		this.course = course;
		this.holeIndex = holeIndex;
		this.scoreAction = scoreAction;
		this.scoreNext = scoreNext;
		this.cancelAction = cancelAction;
		this.cancelNext = cancelNext;
		
		try {
			// On an IOException the stack trace is printed and the arrow images stay null.
			scrollUpImage = Image.createImage("/images/scrollUp.png");
			scrollDownImage = Image.createImage("/images/scrollDown.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		Config config = game.app.loadConfig();
		String units = config.getUnits();
		// With no saved unit the course's unitType becomes the unit string, and only "m" selects
		// metres.
		if (units == null) {
			units = "" + course.unitType;
		}
		useMeters = units.equals("m");
		
		showMetersCommand = new Command(I18n.translate("a.show meters"), Command.SCREEN, 1);
		showYardsCommand = new Command(I18n.translate("a.show yards"), Command.SCREEN, 1);
		
		helpCommand = new Command(I18n.translate("a.help"), Command.HELP, 20);
		
		// The cancel and go-to-hole commands are added only when no round is set. setRound assigns
		// round before it calls start2, so a round view skips them.
		if (this.round == null) {
			goToHoleCommand = new Command(I18n.translate("m.go to hole"), Command.SCREEN, 2);
			cancelCommand = new Command(I18n.translate("a.cancel"), Command.SCREEN, 20);
			addCommand(cancelCommand);
			addCommand(goToHoleCommand);
		}
		
		// The command shown is always the one that switches to the other unit.
		if (this.useMeters) {		

			addCommand(showYardsCommand);
		} else {
			addCommand(showMetersCommand);
		}
		
		
		setCommandListener(this);
		
		this.setHole(holeIndex);
		
		// The GameHost singleton must be set before the thread starts, because run() calls
		// gps.getFixWithin straight away.
		gps = GameHost.getInstance();
		
		new Thread(this).start();
		
	}

	/**
	 * Adds the Next command. goNext reads the action code from map's "NextAction" entry, which
	 * must hold an Integer.
	 */
	public void setNextParams(ArgMap map) {
		this.nextParams = map;
		nextCommand = new Command(I18n.translate("a.next"), Command.OK, 0);
		addCommand(nextCommand);
	}
	
	/**
	 * Adds the Back command. goBack reads the action code from map's "NextAction" entry, which
	 * must hold an Integer.
	 */
	public void setBackParams(ArgMap map) {
		this.backParams = map;
		prevCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
		addCommand(prevCommand);
	}
	
	/**
	 * Set before start2 so that start2 sees a non-null round. The last shot recorded on this hole
	 * drives the bottom bar and the last-shot distance.
	 */
	public void setRound(Round round, int holeIndex, int scoreAction, Message scoreNext, int cancelAction, Message cancelNext) {
		this.round = round;
		Tally[] shots = round.getShots(holeIndex);
		if (shots.length > 0) {
			this.lastShot = shots[shots.length - 1];
		}
		
		if (round.golfBag != null) {
			// The record-stroke command is only created here. run() adds it to the screen once a
			// fix arrives and the bag holds clubs.
			recordStrokeCommand = new Command(I18n.translate("a.record stroke"), Command.OK, 0);
		}

		scoreCommand = new Command(I18n.translate("a.score"), Command.SCREEN, 1);
		addCommand(scoreCommand);
		backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
		addCommand(backCommand);
		
		// The round's course must be a HoleLayout. start2 gets 105 as both the score action and
		// the cancel action.
		this.start2((HoleLayout) round.course, holeIndex, 
				105, scoreNext, 105, cancelNext);
	}

	/**
	 * Only width and height follow the new size; scaleFactor and dotSize keep the values computed
	 * in the constructor.
	 */
	protected void sizeChanged(int w, int h) {
		this.width = w;
		this.height = h;
		
		repaint();
	}
	
	public void commandAction(Command cmd, Displayable sourceDisplayable) {
		// NB! set leaving = true before game.dispatchAction()
		
		if (cmd == scoreCommand) {
			// scoreNext must be an ArgMap at runtime. The source canvas and the "right" direction
			// travel with it to the next screen.
			leaving = true;
			
			((ArgMap) scoreNext).set("SourceCanvas", this);
			((ArgMap) scoreNext).set("DIR", "right");
					
			
			game.dispatchAction(scoreAction, scoreNext);
			
			return;
		}
		if (cmd == backCommand || cmd == cancelCommand) {
			leaving = true;
			
			((ArgMap) cancelNext).set("SourceCanvas", this);
			((ArgMap) cancelNext).set("DIR", "right");
					
			
			game.dispatchAction(cancelAction, cancelNext);
			
			return;
			
		}
		if (cmd == prevCommand) {
			this.goBack();
			return;
		}
		if (cmd == nextCommand) {
			this.goNext();
			return;
		}
		if (cmd == showMetersCommand) {
			// The unit choice is saved to config, so start2 picks it up next time. Distances
			// already shown stay in the old unit until run() computes them again on its next fix.
			Config theConfig = game.app.loadConfig();
			theConfig.setUnits("m");
			game.app.saveConfig(theConfig);
			String units = theConfig.getUnits();
			if (units == null) {
				units = "" + course.unitType;
			}
			useMeters = units.equals("m");
			useMeters = true;
			this.removeCommand(showMetersCommand);
			this.addCommand(showYardsCommand);
			
		}
		if (cmd == showYardsCommand) {
			Config theConfig = game.app.loadConfig();
			theConfig.setUnits("y");
			game.app.saveConfig(theConfig);
			String units = theConfig.getUnits();
			if (units == null) {
				units = "" + course.unitType;
			}
			useMeters = units.equals("m");
			
			
			this.removeCommand(showYardsCommand);
			this.addCommand(showMetersCommand);
		}
		if (cmd == helpCommand) {
			// This branch runs only for helpCommand, which start2 creates but never adds to the
			// screen.
			leaving = true;


			// The help screen returns to action 160 with this map, which carries the round and the
			// hole index as a Byte.
			ArgMap resumeParams = new ArgMap();
			resumeParams.set("Round", this.round);
			resumeParams.set("Round.holeInPlay", new Byte((byte) holeIndex));
	        
		    ArgMap nextParams = new ArgMap();
		    nextParams.set("nextOK", new Integer(160));
		    nextParams.set("nextOKEvent", resumeParams);
		    nextParams.set("text", I18n.translate("h.round.distance"));
    		game.dispatchAction(6, nextParams);
			
			return;
	
		}
		if (cmd == this.recordStrokeCommand) {
			leaving = true;

			// The club menu is shown directly on the display, not through dispatchAction.
			Club[] clubsArray = (round.golfBag != null) ? round.golfBag.toArray() :
				new Club[0];
			
		    MenuModel clubMenu = new MenuModel();
		    
		    
			boolean isMetric = game.app.loadConfig().isMetric();
			// Clubs are listed from the last index down to the first. Each item sends action 161
			// with its club index and the latest GPS fix.
			for (int i = clubsArray.length - 1; i >= 0; i--) {
			    // Add submenu
				int yardage = isMetric ? 
						clubsArray[i].distance :
					(int) (clubsArray[i].distance / 0.9144f);
			    String label = new StringBuffer(
			    		clubsArray[i].name).append(" [").append(yardage)
			    			.append("] ").toString();
			    
			    ArgMap resumeParams = new ArgMap("Round", this.round);
				
				resumeParams.set("Round.holeInPlay", new Byte((byte) holeIndex));
				
				resumeParams.set("ClubId", new java.lang.Integer(i));
				resumeParams.set("Location", GameHost.getLastFix());
				
			    clubMenu.addItem(null, label, new Integer(161), resumeParams);
			}
			
		    ArgMap resumeParams = new ArgMap("Round", round);
		    resumeParams.set("Round.holeInPlay", new Byte((byte) holeIndex));
			// ClubId -1 marks the Stop command, which also goes to action 161.
			resumeParams.set("ClubId", new java.lang.Integer(-1));
			resumeParams.set("Location", GameHost.getLastFix());
			
		    clubMenu.addCommandTarget(new Command(I18n.translate("a.stop"), Command.SCREEN, 0), 
			    		160+1, // correlate
			    		resumeParams);
		    
		    // Back from the club menu goes to action 160 with the score parameters.
		    clubMenu.addCommandTarget(new Command(I18n.translate("a.back"), Command.BACK, 30), 
		    		160, // correlate
		    		scoreNext); 
			    
		    ArgMap myParams = new ArgMap();
		    myParams.set("nextOK", new Integer(160));
		    myParams.set("nextOKEvent", scoreNext);
		    myParams.set("text", I18n.translate("h.record stroke"));

		    
			SelectList bag = new SelectList(game);
			bag.show(clubMenu, I18n.translate("l.select club"), List.IMPLICIT);
			game.display.setCurrent(bag.getList());
			
			
			return;
	
		}
		// Opens action 259 with the course and this hole preselected.
		if (cmd == goToHoleCommand) {
			leaving = true;
			
			ArgMap nextParms = new ArgMap("Course", course);
			nextParms.set("SelectIndex", new Integer(holeIndex));
			nextParms.set("Course.currHole", new Byte((byte) holeIndex));
			game.dispatchAction(259, nextParms);
			
			
		}
	}

	/**
	 * Does nothing when setBackParams was never called.
	 */
	private void goBack() {
		if (backParams != null) {
			backParams.set("SourceCanvas", this);
			backParams.set("DIR", "right");			
			leaving = true;
			
			Integer action = (Integer) backParams.get("NextAction");
			game.dispatchAction(action.intValue(), backParams);
		}
	}

	/**
	 * Does nothing when setNextParams was never called. It slides in the "left" direction,
	 * opposite to goBack.
	 */
	private void goNext() {
		if (nextParams != null) {
			nextParams.set("SourceCanvas", this);
			nextParams.set("DIR", "left");
			
			leaving = true;
			
			Integer action = (Integer) nextParams.get("NextAction");
			game.dispatchAction(action.intValue(), nextParams);
		}
	}

	/**
	 * getGameAction throws IllegalArgumentException for a key code that is not valid. Mapping that
	 * to -1 matches no case in the switches that use this value.
	 */
	private int toGameAction(int keyCode) {
		try {
			return this.getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {
			return -1;
		}
	}
	
	public void keyPressed(int keyCode) {
		Log.log("keyPressed: "+keyCode);
		
		int rowCount = getVisibleRowCount();
		
		// The first switch handles the raw number keys for zoom and overlay. The second then maps
		// the same key to a game action, so one key press can hit both.
		switch (keyCode) {
		case KEY_STAR: 
			if (zoom != 1) {
				zoom = zoom / 2;
			}
			repaint();
			break;
		case KEY_NUM1:
			if (showOverlay == 0) {
				showOverlay = 1;
				repaint();
			} else {
				showOverlay = 0;
				repaint();
			}
			break;
		case KEY_POUND:
			zoom = zoom << 1;
			repaint();
			break;
		}

		switch (toGameAction(keyCode)) {
		// Up stops at offset 0 and then falls through to the repaint.
		case UP:
			scrollOffset = (scrollOffset == 0) ? 0 : (scrollOffset - 1);
			// falls through to repaint
		case FIRE:
			repaint();
			break;
		case Canvas.LEFT:
			goBack();
			return;
		case Canvas.RIGHT:
			goNext();
			return;
		case DOWN:
			// Down scrolls only when there are more entries than visible rows. The offset stops at
			// length - rowCount, so 8 entries with 5 rows allows offsets 0 to 3.
			if (holeEntries.length > rowCount) {
				scrollOffset = (scrollOffset == holeEntries.length - rowCount) ? scrollOffset : (scrollOffset + 1);
			}
			repaint();
			return;
		default: // do nothing
		}
	}

	
	
	
	
	/**
	 * Draws one list row: the distance digits, a small cross whose bars show the feature's side
	 * and position, and then its name. It returns the fixed row height whatever it drew.
	 */
	private int drawEntry(Graphics graphics, int startY, int entryIndex,
			boolean showDistance) {	
		Font oldFont = Font.getDefaultFont();
		Font boldFont = oldFont;
		graphics.setFont(boldFont); 
		// Left margin that centres a block made of three digit widths, a quarter-digit gap, one
		// digit width for the cross and the width of "Bunker+".
		int graphicsWidth = (width - ( 
				(3 * DigitImages.digitImages[0].getWidth()) + 
				( DigitImages.digitImages[0].getWidth() / 4) + 
				(DigitImages.digitImages[0].getWidth()) + 
				boldFont.stringWidth("Bunker+")
			)) / 2;
		// The row's content starts one fifth of a digit height below startY; with 40-pixel digits
		// that is 8 pixels.
		int lineHeight = DigitImages.digitImages[0].getHeight() / 5;
		startY += lineHeight;
		
		
		
		// Column 0 holds the digits, column 1 the cross, which is arrowH wide, and column 2 the
		// feature name.
		int[] rangeColumns = new int[3];
		rangeColumns[0] = graphicsWidth;
		rangeColumns[1] = rangeColumns[0] + 
				(3 * DigitImages.digitImages[0].getWidth()) + (DigitImages.digitImages[0].getWidth() / 4);
		rangeColumns[2] = rangeColumns[1] + DigitImages.digitImages[0].getWidth();
		
		int distance = 0;
		
		// Before run() has a fix this entry is null and the row shows 0.
		if (entryTexts[entryIndex][3] != null) {
			distance = Integer.parseInt(entryTexts[entryIndex][3]);
		}
		
		int currY = startY;
		
		int currX = rangeColumns[0] + (3 * DigitImages.digitImages[0].getWidth()) / 2;
		
		String distanceStr = Integer.toString(distance);
		int digitCount = distanceStr.length();

		int distWidth = 0;
		
	    // The first pass sums the widths of each digit image so that the second pass can centre
	    // the number in the three-digit column.
	    for(int i=0; i<digitCount; i++) {
	    	int currInt = Integer.parseInt(distanceStr.substring(i, i + 1));
	    	distWidth+= (DigitImages.digitImages[currInt]).getWidth();	    	
	    }
	    
	    // digits are centred on currX
	    int startX = currX - (distWidth / 2);
	    
	    for(int i=0; i<digitCount; i++) {
	    	int currInt = Integer.parseInt(distanceStr.substring(i, i + 1));
	    	graphics.drawImage(DigitImages.digitImages[currInt],startX,currY, Graphics.TOP | Graphics.LEFT);
	    	startX += (DigitImages.digitImages[currInt]).getWidth();
	    } 
	    
	    int arrowW = DigitImages.digitImages[0].getWidth();
	    int arrowH = DigitImages.digitImages[0].getHeight() / 2;
	    
	    startY += arrowH / 2;
	    
		graphics.setColor(0x0 );
	    
		// With 40-pixel digits arrowH is 20, so the offsets are 0, 9 and 17 pixels.
		int[] xOffsets = {0, (arrowH / 2) - 1, (arrowH - 3)}; 
		
		int index = 1;
		
		// The vertical bar sits left for "l.left", right for "l.right" and in the middle for any
		// other side.
		if (holeEntries[entryIndex].side.equals("l.left")) {
			index = 0;
		}
		if (holeEntries[entryIndex].side.equals("l.right")) {
			index = 2;
		}

		graphics.fillRect((rangeColumns[1] + xOffsets[index]), startY, 3, arrowH);
		

		int[] yOffsets = {0, (arrowH / 2) - 1, (arrowH - 3)}; 
		
		index = 1;
		
		// The horizontal bar sits at the top for "l.back", at the bottom for "l.front" and in the
		// middle otherwise.
		if (holeEntries[entryIndex].position.equals("l.back")) {
			index = 0;
		}
		if (holeEntries[entryIndex].position.equals("l.front")) {
			index = 2;
		}

		graphics.fillRect(rangeColumns[1], startY + yOffsets[index], arrowH, 3);

	    graphics.drawString(new String(new StringBuffer(entryTexts[entryIndex][0])), rangeColumns[2], startY + arrowH, Graphics.BASELINE | Graphics.LEFT);

		return getRowHeight();
	}

 

	
	/**
	 * Cached lazily, with -1 meaning not yet measured. The height of the small plain font plus the
	 * width of '.' as padding.
	 */
	private int getPlainLineHeight() {
		if (plainLineHeight == -1) {
			Font oh = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			plainLineHeight = oh.getHeight();
			plainLineHeight += oh.charWidth('.');
		}
		return plainLineHeight;
	}
	
	private int getBoldLineHeight() {
		if (boldLineHeight == -1) {
			Font oh = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			boldLineHeight = oh.getHeight();
			boldLineHeight += oh.charWidth('.');
		}
		return boldLineHeight;
	}
	
	/**
	 * Same bold small font metrics as getBoldLineHeight, cached in a field of its own.
	 */
	private int getBoldLineHeightAlt() {
		if (boldLineHeightAlt == -1) {
			Font oh = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			boldLineHeightAlt = oh.getHeight();
			boldLineHeightAlt += oh.charWidth('.');
		}
		return boldLineHeightAlt;
	}
	
	private int getBottomBarHeight() {
		if (round != null) {
			return getBoldLineHeight();
		} else {
			return getBoldLineHeightAlt();
		}
	}
	
	/**
	 * Rows that fit between the top status bar and the bottom bar. For example, (320 - 18 - 18) /
	 * 50 gives 5 rows.
	 */
	private int getVisibleRowCount() {
		return (height - getPlainLineHeight() - getBottomBarHeight()) / getRowHeight();
	}
	
	/**
	 * A digit image's height plus a quarter of it, so 40-pixel digits give 50-pixel rows.
	 */
	private static int getRowHeight() {
		return DigitImages.digitImages[0].getHeight() + (DigitImages.digitImages[0].getHeight() / 4);
	}
	
	private void drawEntries(int startY, Graphics g) {
		if (holeEntries == null) {
			return;
		}
		
		int maxRowCount = this.getVisibleRowCount();
		
		// When every entry fits, the whole block is centred in the free space with a 2-pixel gap
		// between rows.
		if (holeEntries.length < maxRowCount) {
			int freeSpace = height - getBottomBarHeight() - getPlainLineHeight();
			
			freeSpace -= (this.getRowHeight() * holeEntries.length);
			int yOffset = startY + (freeSpace / 2);
			
			for (int i = 0; i < holeEntries.length; i++) {
				yOffset += (drawEntry(g, yOffset, i, true) + 2);
				
				// draw horizontal line into gap
				if (i < (holeEntries.length - 1)) {
					g.setColor(0xC8C8C8 );
					g.drawLine(0, yOffset, width, yOffset);
					g.setColor(0 );
				}
			}
		} else {
			// Otherwise only maxRowCount rows are drawn, from scrollOffset on, and the up and down
			// images show whether more rows lie above or below.
			int freeSpace = height - getBottomBarHeight() - getPlainLineHeight();
			
			freeSpace -= (this.getRowHeight() * maxRowCount);
			int yOffset = startY + (freeSpace / 2);
			for (int i = 0; i < maxRowCount; i++) {
				yOffset += drawEntry(g, yOffset, scrollOffset + i, true);
				
				// draw horizontal line into gap
				if (i < (maxRowCount - 1)) {
					g.setColor(0xC8C8C8 );
					g.drawLine(0, yOffset + 2, width, yOffset + 2);
					g.setColor(0 );
				}
			}
			
			if (scrollOffset > 0) {
				g.drawImage(scrollUpImage, width - scrollUpImage.getWidth(), this.getPlainLineHeight() + 1, Graphics.TOP | Graphics.LEFT);
			}
			if (scrollOffset < (holeEntries.length - maxRowCount)) {					
				g.drawImage(scrollDownImage, width - scrollUpImage.getWidth(), 
						height - scrollDownImage.getHeight() - getBottomBarHeight(), Graphics.TOP | Graphics.LEFT);
					
			}
		}
	}
	
	public void paintPanel(Graphics g) {
		this.paint(g);	

	}
	
	/**
	 * Map x grows to the right and y grows upwards around the screen centre. With zoom 2, width
	 * 240 and height 320, the point (100, 50) is drawn at x 50 - 2 + 120 = 168 and y 160 - (25 +
	 * 2) = 133.
	 */
	private void drawPoints(Graphics g) {
		g.setColor(0x0 );
		
		for (int i = 0; i < points.length; i++) {
			if (points[i] == null) continue;
			g.fillArc( ((points[i].x / zoom)  - 2) + (this.width / 2)
					,(height / 2) - (((points[i].y / zoom)) + 2), 
					dotSize, dotSize, 0, 360);
		}
		
		if (currentPoint != null) {
			g.setColor(0xFF0000);
			g.fillArc( ((currentPoint.x / zoom)  - 2) + (this.width / 2)
					,(height / 2) - (((currentPoint.y / zoom)) + 2), 
					dotSize, dotSize, 0, 360);
		}
	}
	
	/**
	 * The first feature with a coordinate is the origin and the others with one are placed
	 * relative to it; a feature without a coordinate gets no point. All points are then shifted
	 * by their mean so the hole sits centred. The current position gets the same shift, so it
	 * stays in place relative to the features.
	 */
	private void computePoints() {
		// A feature whose detail is null leaves a null slot, and both drawPoints and the mean
		// loops skip it.
		points = new ScreenPoint[holeEntries.length];
		Coordinate origin = null;
		int count = 0;
		
		for (int i = 0; i < points.length; i++) {
			int newX = 0;
			int newY = 0;
			
			if (holeEntries[i].detail == null) {
				continue;
			} else if (origin == null) {
				origin = holeEntries[i].detail;
				points[i] = new ScreenPoint(this, 0, 0);
			} else {
				Decimal distanceY = holeEntries[i].detail.getSignedLatitude().subtract(origin.getSignedLatitude());
				// The longitude difference is scaled by the cosine of the latitude, so east-west
				// degrees shrink towards the poles like north-south distances.
				Decimal distanceX = holeEntries[i].detail.getSignedLongitude().subtract(origin.getSignedLongitude()).multiplyDecimal(
						Decimal.cos(Decimal.toRadians(holeEntries[i].detail.getSignedLatitude())));
				
				newX = (int) distanceX.multiplyDecimal(scaleFactor).toLong();
				newY = (int) distanceY.multiplyDecimal(scaleFactor).toLong();
				
				points[i] = new ScreenPoint(this, newX, newY);
			}
			count++;
		}
		
		// With no feature coordinates there is no origin, so the fix is not placed and points
		// stays all null.
		if (count == 0) {
			return;
		}
		
		// When there is no fix, currentPoint keeps whatever value it had from an earlier call.
		if (this.fix != null) {
			Decimal distanceY = fix.position.getSignedLatitude().subtract(origin.getSignedLatitude());
			Decimal distanceX = fix.position.getSignedLongitude().subtract(origin.getSignedLongitude()).multiplyDecimal(
					Decimal.cos(Decimal.toRadians(fix.position.getSignedLatitude())));
			
			int newX = (int) distanceX.multiplyDecimal(scaleFactor).toLong();
			int newY = (int) distanceY.multiplyDecimal(scaleFactor).toLong();
			
			currentPoint = new ScreenPoint(this, newX, newY);
			
		}
		
		
		// centre all points around their mean
		int meanX = 0;
		int meanY = 0;
		
		for (int i = 0; i < points.length; i++) {
			if (points[i] == null) continue;
			meanX += points[i].x;
			meanY += points[i].y;			
		}
		
		// Integer division, so the mean is truncated. Two points at x 0 and 5 give meanX 2.
		meanX /= count;
		meanY /= count;
		
		for (int i = 0; i < points.length; i++) {
			if (points[i] == null) continue;
			points[i].x -= meanX;
			points[i].y -= meanY;			
		}
		
		if (this.fix != null) {
			currentPoint.x -= meanX;
			currentPoint.y -= meanY;			
		}
	}
	
	
	public void paint(Graphics g) {		 

		// clear the graphics
		Graphics graphics = g;
		graphics.setColor(0xFFFFFF );
		graphics.fillRect(0, 0, width, height);
		
		graphics.setColor(0 );
		
		
		{
			Graphics g2 = g;
			int centerX = width / 2;

			Font f2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 
					Font.SIZE_SMALL);
			g2.setFont(f2);
			
			int charHeight = f2.getHeight();
			int charWidth = f2.charWidth('m');
			int charPadding = f2.charWidth('.');
		
			
			StringBuffer statusLine = new StringBuffer();
			// The three checks are exclusive: GPS not running, running without a valid fix, or a
			// valid fix with satellite, accuracy, altitude and unit details.
			if (!GameHost.isRunning()) {
				statusLine.append(I18n.translate("i.gps is disconnected"));
			} 
			if (GameHost.isRunning() && !GameHost.isFixValid()) { 
				statusLine.append(I18n.translate("i.no lock on satelites"));
			} 			
			if (GameHost.isRunning() && GameHost.isFixValid()) {
				statusLine.append("[").append(I18n.translate("i3.satelites"))
					.append(" ").append((GameHost.getSatelliteCount() == 0) ? "-" : (GameHost.getSatelliteCount() + "")).append("]");
				statusLine.append(" ").append("[").append(I18n.translate("i3.accuracy")).append(" ").append(GameHost.getAccuracy()).append("]");
				statusLine.append(" ").append("[").append(I18n.translate("i3.altitude")).append(" ")
					.append(this.useMeters ? GameHost.getLastFix().position.getAltitude().toLong() :
						GameHost.getLastFix().position.getAltitude().multiplyDecimal(metersToYards).toLong()).append("]").
						append(" ").append("[").append(I18n.translate("i3.unit")).
					append(" ").append(this.useMeters ? "m" : "y").append("]");
			}
		
			if (GameHost.isRunning() && GameHost.isFixValid()) { // good					
				// Tone 1 marks a valid fix, tone 4 a running receiver without a fix, and tone 2 a
				// receiver that is not running.
				g2.drawImage(ToneImages.getAppleToned(width, charHeight + charPadding, 1),
						0, 0, Graphics.TOP | Graphics.LEFT);
			}
			if (GameHost.isRunning() && !GameHost.isFixValid()) { // caution
				g2.drawImage(ToneImages.getAppleToned(width, charHeight + charPadding, 4),
						0, 0, Graphics.TOP | Graphics.LEFT);
			}			
			if (!GameHost.isRunning()) { // alert
				g2.drawImage(ToneImages.getAppleToned(width, charHeight + charPadding, 2),
						0, 0, Graphics.TOP | Graphics.LEFT);
			}
			g2.setColor(0);
			
			g2.drawString(new String(statusLine), centerX, charPadding, 
					Graphics.TOP | Graphics.HCENTER);
		}
		
		int statusBarHeight = this.getPlainLineHeight();

		// Content area: a centred message when the hole has no features, the list when showOverlay
		// is 0, or the map, which is recomputed on every paint.
		if (holeEntries == null || holeEntries.length <= 0) {
				Graphics g2 = graphics;
				Font font = g2.getFont();
				g2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				g2.drawString(I18n.translate("i.no coordinates"), (width >> 1), (height >> 1), Graphics.BOTTOM | Graphics.HCENTER);
				g2.setFont(font);
				
		} else if (showOverlay == 0) {
				drawEntries(statusBarHeight, g);
		} else {
			this.computePoints();
			
			this.drawPoints(graphics);
		}

		// draw bottom bar
		if (this.lastShot != null) {
			
			Graphics g2 = graphics;
			int centerX = this.width / 2;
			
			int startY = this.height - this.getBoldLineHeight();
			
			
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			g2.setFont(font);
			
			int charHeight = font.getHeight();
			int charPadding = font.charWidth('.');
			int charWidth = font.charWidth('m');

			
			
			StringBuffer statusLine = new StringBuffer();
			if (lastShot != null && GameHost.isRunning() && GameHost.isFixValid()) {
				String shotLabel;
				if (this.round.golfBag != null) {
					// lastShot.number is an index into the golf bag, or into Round.CLUB_NAMES when
					// the round has no bag.
					shotLabel = this.round.golfBag.itemAt(this.lastShot.number).name;
				}
				else {
					shotLabel = Round.CLUB_NAMES[this.lastShot.number];
				}
				
				// A shot whose club label is "End" shows the translated "done" text instead of a
				// distance.
				if ("End".equals(shotLabel)) {
					statusLine.append(I18n.translate("a.done"));
				} else {
					statusLine.append(shotLabel).append(" : ")
						.append(Long.toString(this.lastDistance));
				}
			} else {
				statusLine.append("");
				
			}
						
			g2.drawImage(ToneImages.getAppleToned(width, this.getBoldLineHeightAlt(), 3),
					0, startY, Graphics.TOP | Graphics.LEFT);
			g2.setColor(0);
			
			
			g2.drawString(new String(statusLine), centerX, startY + this.getBoldLineHeight() - charPadding, 
					Graphics.BASELINE | Graphics.HCENTER);
			
			charHeight = this.getBoldLineHeight();
		} else {
			Graphics g2 = graphics;
			int centerX = this.width / 2;
			
			int startY = this.height - this.getBoldLineHeightAlt();
			
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			g2.setFont(font);
			
			int charPadding = font.charWidth('.');
			
			
			StringBuffer statusLine = new StringBuffer();
			
			// holeIndex is zero-based, so it is shown plus one.
			statusLine.append(I18n.translate("th.hole").substring(0, 1)).append(" ").append(holeIndex + 1)
				.append("  ");
			statusLine.append(I18n.translate("th.par").substring(0, 1)).append(" ").append(course.holes[holeIndex].par)
				.append("  ");
			statusLine.append(I18n.translate("t3.handicap").substring(0, 1)).append(" ").append(course.holes[holeIndex].handicap)
				.append("  ");

			g2.drawImage(ToneImages.getAppleToned(width, this.getBoldLineHeightAlt(), 3),
					0, startY, Graphics.TOP | Graphics.LEFT);
			g2.setColor(0);
			
			
			g2.drawString(new String(statusLine), centerX, startY + this.getBoldLineHeightAlt() - charPadding, 
					Graphics.BASELINE | Graphics.HCENTER);
		}
		
	}


	/**
	 * Loads the features of the given hole and rebuilds the text table: name, position and side
	 * are translated, and the distance column is cleared until run() fills it. The list scrolls
	 * back to the top.
	 */
	private void setHole(int holeIndex) {
		this.holeIndex = holeIndex;
		
		holeEntries = course.getHoleFeatures(holeIndex);
		this.entryTexts = new String[holeEntries.length][this.statLabels.length];
		
		
		for (int i = 0; i < holeEntries.length; i++) {
			entryTexts[i][0] = I18n.translate(holeEntries[i].name);
			entryTexts[i][1] = I18n.translate(holeEntries[i].position);
			entryTexts[i][2] = I18n.translate(holeEntries[i].side);
			
			entryTexts[i][3] = null;
		}
		
		scrollOffset = 0;
	}
	
	/**
	 * Handles game actions passed in by the canvas. Left goes to goNext and right goes to goBack,
	 * the reverse of keyPressed; up, down and fire behave the same.
	 */
	protected void performAction(int actionCode) {
		int rowCount = getVisibleRowCount();
		
		switch (actionCode) {
			case UP:
				scrollOffset = (scrollOffset == 0) ? 0 : (scrollOffset - 1);
				// falls through to repaint
			case FIRE:
				repaint();
				break;
			case Canvas.LEFT:
				goNext();
				return;
			case Canvas.RIGHT:
				goBack();
				return;
			case DOWN:
				if (holeEntries.length > rowCount) {
					scrollOffset = (scrollOffset == holeEntries.length - rowCount) ? scrollOffset : (scrollOffset + 1);
				}
				repaint();
				return;
			default:
		}
	}
	
	
	/**
	 * Latest fix from run(), or null after a poll without one; computePoints places currentPoint
	 * from it.
	 */
	private GpsLocation fix = null;
	private boolean recordAdded = false;
	
	/**
	 * Set by setHole and read by run(), paint and the scroll handlers.
	 */
	private CourseCoordinate[] holeEntries;
	/**
	 * One row per feature, with columns for name, position, side and the distance string that
	 * run() writes.
	 */
	private String[][] entryTexts;
	
	/**
	 * Each pass waits up to 3 seconds for a fix, updates distances and commands, repaints, then
	 * sleeps 500 ms.
	 */
	public void run() {
		while (true) {
			if (leaving) {
				return;
			}
			
			this.fix = this.gps.getFixWithin(3000L);
			if (fix != null) {
				// recordAdded keeps adding and removing the command paired, so it is added once
				// per fix period. It needs a round with a golf bag that has clubs, because
				// recordStrokeCommand is only created when round.golfBag is set.
				if (!recordAdded && round != null && round.golfBag != null && round.golfBag.getCount() > 0) {
					addCommand(recordStrokeCommand);
					
					recordAdded = true;
				}
				
				for (int i = 0; i < holeEntries.length; i++) {
					if (holeEntries[i].detail != null) {
						Decimal distanceDecimal = 
							holeEntries[i].detail.distanceTo(fix.position);
						if (!this.useMeters) {
							distanceDecimal = distanceDecimal.multiplyDecimal(this.metersToYards);
						}
						
						long distance = distanceDecimal.toLong();
						// Distances are capped at 999 so they fit the three-digit column; 1200
						// shows as 999. In yards, 100 m becomes 109.4 before it is turned into a
						// whole number.
						if (distance > 999) {
							distance = 999;
						}
						
						entryTexts[i][3] = Long.toString(distance);
					}
				}
				
				// The distance from the last recorded shot to the current position, shown in the
				// bottom bar.
				if (lastShot != null) {
					Decimal distanceDecimal = 
						lastShot.location.position.distanceTo(fix.position);
					if (!this.useMeters) {
						distanceDecimal = distanceDecimal.multiplyDecimal(this.metersToYards);
					}
					
					long distance = distanceDecimal.toLong();
					if (distance > 999) {
						distance = 999;
					}
					lastDistance = distance;
					
				}
				
				
			} else {
				// remove game controls
				if (recordAdded) {
					// Without a fix the record-stroke command is taken away and added back on the
					// next fix.
					removeCommand(this.recordStrokeCommand);
				}
				recordAdded = false;
			}
			
			repaint();
			
			try {
				// An interruption only prints a stack trace, and the loop goes on until leaving is
				// set.
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
}
