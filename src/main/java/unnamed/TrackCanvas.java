/*
 * Draws a recorded GPS track as a polyline with a status bar, an info bar and a menu bar, and can
 * adjust a live tracker's minimum distance. initTrack, or initTrackWithGranularity, which calls
 * it, must run before painting or running, because it sets the track, adds the commands and
 * converts the locations already present. run loops every two seconds until finished, converting
 * new track locations into plane points and repainting; OK and Stop end the loop. Points are
 * offsets from the first location scaled by stepSize, drawn around the canvas centre, divided by
 * zoomLevel and shifted by panX and panY.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.I18n;

public final class TrackCanvas extends Canvas implements Runnable, CommandListener {

  private WindowControl navigator;

  /**
   * Volatile because run reads it on its own thread while commandAction sets it on the UI thread.
   */
  private volatile boolean finished = false;

  /**
   * Passed as the dispatch target and argument when OK is chosen.
   */
  private Message trackRecord;
  private int recordId;
  private Track summary;
  private GameHost gpsReader;

  /**
   * Divides every point coordinate; it starts at 1 and only ever doubles or halves, so it stays a
   * power of two of at least 1.
   */
  private int zoomLevel;
  /**
   * While true, paint recomputes the pan so the newest point sits at the canvas centre.
   */
  private boolean followTrack;
  private int panX;
  private int panY;

  private Command okCommand;
  private Command saveCommand;

  private Command    coarserCommand;
  private Command    finerCommand;
  private Command    stopCommand;
  private LocationTracker granularityControl;

  private int canvasWidth;
  private int canvasHeight;

  /**
   * Multiplier applied to the altitude shown in the status bar.
   */
  private Decimal    scaleFactor = Decimal.parse("1.094", 10);
  private Decimal    timeStep = Decimal.parse("0.016666667", 10);
  /**
   * Points per degree is the canvas width divided by timeStep times a multiplier; initTrack
   * recomputes it with multiplier 10 once the width is known.
   */
  private Decimal    stepSize = new Decimal(canvasWidth).divideDecimal(timeStep).multiply(20L);
  /**
   * Diameter of the dot marking the newest point.
   */
  private int        dotSize;
  /**
   * -1 means not measured yet; the measure methods compute and keep the height on first use.
   */
  private int        statusBarHeight;
  private int        infoBarHeight;
  private int        menuBarHeight;
  /**
   * One Point2 per converted location, in the same order as the track's locations, starting with
   * the first location at (0,0).
   */
  private Vector     trackPoints;

  public TrackCanvas(WindowControl navigator) {
    // Vars
    this.recordId        = 0;
    this.summary         = null;
    this.statusBarHeight = -1;
    this.infoBarHeight   = -1;
    this.menuBarHeight   = -1;
    this.trackPoints     = new Vector();
    this.followTrack     = true;
    this.zoomLevel       = 1;
    this.panX            = 0;
    this.panY            = 0;
    this.dotSize         = 5;
    this.canvasWidth     = getWidth();
    this.canvasHeight    = getHeight();
    this.navigator       = navigator;
    // Scales the dot with the screen, for example 240 / 30 = 8 pixels.
    this.dotSize         = canvasWidth / 30;
  }

  public final void initTrack(Track track) {
    this.summary    = track;

    // Commands
    okCommand       = new Command(I18n.translate("a.ok"), Command.OK, 0);
    saveCommand     = new Command(I18n.translate("a.save"), Command.SCREEN, 1);
    addCommand(okCommand);
    addCommand(saveCommand);

    setCommandListener(this);

    gpsReader  = GameHost.getInstance();

    timeStep   = Decimal.parse("0.016666667", 10);
    // With a 240-pixel width this is 240 / 0.016666667 * 10, about 144000 per degree, so a
    // 0.001-degree difference becomes 144 units.
    stepSize   = new Decimal(canvasWidth).divideDecimal(timeStep).multiply(10L);

    // Converts the locations already recorded so the first paint shows the whole track.
    updateTrack();
  }

  public final void initTrackWithGranularity(
    LocationTracker trackerControl, Track track
  ) {
    // Must be given a non-null tracker, since the coarser, finer and stop commands call it
    // directly.
    initTrack(track);

    this.granularityControl = trackerControl;

    coarserCommand = new Command(I18n.translate("a.coarser"), Command.SCREEN, 2);
    finerCommand   = new Command(I18n.translate("a.finer"),   Command.SCREEN, 3);
    stopCommand    = new Command(I18n.translate("a.stop"),    Command.SCREEN, 3);

    addCommand(coarserCommand);
    addCommand(finerCommand);
    addCommand(stopCommand);
  }

  public final void commandAction(Command command, Displayable screen) {
    if (command == okCommand) {
      // Setting finished ends the run loop before leaving the screen.
      finished = true;
      navigator.dispatchAction(recordId, trackRecord);
    } else if (command == saveCommand) {
      navigator.app.saveRecord(summary);
    } else if (command == coarserCommand) {
      this.granularityControl.increaseMinDistance();
    } else if (command == finerCommand) {
      this.granularityControl.decreaseMinDistance();
    } else if (command == stopCommand) {
      // Stop also ends the run loop, stops the tracker and then saves the track.
      finished = true;
      granularityControl.stop();
      navigator.app.saveRecord(summary);
    }
  }

  private int toGameAction(int keyCode) {
    int action;
    try {
      action = getGameAction(keyCode);
    } catch (IllegalArgumentException e) {
      action = -1;
    }
    return action;
  }

  public final void keyPressed(int keyCode) {
    Log.log("keyPressed: " + keyCode);

    // Raw key codes are checked first and game actions after, so one key can act in both switches.
    switch (keyCode) {
      case 42: // *
        // Zooming out stops at 1, for example 4, then 2, then 1.
        if (zoomLevel != 1) {
          zoomLevel = zoomLevel / 2;
        }
        repaint();
        break;
      case 35: // #
        zoomLevel = zoomLevel * 2;
        repaint();
        break;
      case 49: // 1
        followTrack = !followTrack;
        repaint();
        break;
    }

    // Arrows pan by 30 pixels and Fire returns to the origin; all of them switch follow mode off
    // so paint keeps the manual pan.
    switch (toGameAction(keyCode)) {
      case LEFT:
        panX += 30;
        followTrack = false;
        repaint();
        break;
      case RIGHT:
        panX -= 30;
        followTrack = false;
        repaint();
        break;
      case UP:
        panY += 30;
        followTrack = false;
        repaint();
        break;
      case DOWN:
        panY -= 30;
        followTrack = false;
        repaint();
        break;
      case FIRE:
        panX = 0;
        panY = 0;
        followTrack = false;
        repaint();
        break;
    }
  }

  /**
   * Height is the font height plus half the leading (height minus baseline, halved), for example
   * 16 + (16 - 13) / 2 = 17.
   */
  private int measureStatusBar() {
    if (statusBarHeight == -1) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
      statusBarHeight = font.getHeight();
      statusBarHeight += ((font.getHeight() - font.getBaselinePosition()) / 2);
    }
    return statusBarHeight;
  }

  /**
   * Uses the same plain small font as the status bar and returns the value stored in
   * statusBarHeight.
   */
  private int measureInfoBar() {
    if (infoBarHeight == -1) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
      statusBarHeight = font.getHeight();
      statusBarHeight += ((font.getHeight() - font.getBaselinePosition()) / 2);
    }
    return statusBarHeight;
  }

  /**
   * Same formula as the status bar, but with the bold font used for the menu label.
   */
  private int measureMenuBar() {
    if (menuBarHeight == -1) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
        Font.SIZE_SMALL);
      menuBarHeight = font.getHeight();
      menuBarHeight += ((font.getHeight() - font.getBaselinePosition()) / 2);
    }
    return menuBarHeight;
  }

  private void drawStatusBar(Graphics g) {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
      Font.SIZE_SMALL);

    g.setFont(font);

    int lineHeight = font.getHeight();
    int halfLeading = (font.getHeight() - font.getBaselinePosition()) / 2;
    font.charWidth('m');

    int h = 0 + lineHeight + halfLeading;
    int textCenterX = canvasWidth / 2;

    StringBuffer sb = new StringBuffer();

    // Exactly one of the three GPS states (disconnected, running without a valid fix, or fixed)
    // decides both the text and the bar colour below.
    if (!GameHost.isRunning()) {
      sb.append(I18n.translate("i.gps is disconnected"));
    }
    if (GameHost.isRunning() && !GameHost.isFixValid()) {
      sb.append(I18n.translate("i.no lock on satelites"));
    }
    if (GameHost.isRunning() && GameHost.isFixValid()) {
      sb.append("[").append(I18n.translate("i3.satelites")).append(" ");
      sb.append(GameHost.getSatelliteCount()).append("]");
      sb.append(" ");

      sb.append("[").append(I18n.translate("i3.accuracy"));
      sb.append(" ").append(GameHost.getAccuracy()).append("]");
      sb.append(" ");

      sb.append("[").append(I18n.translate("i3.altitude"));
      sb.append(" ");
      // The altitude is scaled by scaleFactor and cut to a whole number by toLong.
      sb.append(
        GameHost.getLastFix().position
          .getAltitude()
          .multiplyDecimal(this.scaleFactor)
          .toLong()
      );
      sb.append("]");
      sb.append(" ");

      // Only a view opened through initTrackWithGranularity shows the tracker's minimum distance.
      if (this.granularityControl != null) {
        sb.append("[").append(I18n.translate("i3.granularity"));
        sb.append(" ").append(this.granularityControl.getMinDistance());
        sb.append("]");
      }
    }
    // Light green with a fix, light yellow without one, light red when the GPS is disconnected.
    if (GameHost.isRunning() && GameHost.isFixValid()) {
      g.setColor(153, 255, 153);
    }
    if (GameHost.isRunning() && !GameHost.isFixValid()) {
      g.setColor(255, 255, 153);
    }
    if (!GameHost.isRunning()) {
      g.setColor(255, 102, 102);
    }

    g.fillRect(0, 0, canvasWidth, h);
    g.setColor(255, 255, 255);
    g.drawLine(0, h, canvasWidth, h);
    g.setColor(0, 0, 0);
    g.drawString(new String(sb), textCenterX, 0 + halfLeading, Graphics.TOP
      | Graphics.HCENTER);
  }

  private void drawInfoBar(Graphics g) {
    // The info bar sits directly above the menu bar at the bottom of the canvas.
    int startY = canvasHeight - measureInfoBar() - measureMenuBar();

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
      Font.SIZE_SMALL);

    g.setFont(font);
    int lineHeight = font.getHeight();
    int halfLeading = (font.getHeight() - font.getBaselinePosition()) / 2;
    int h = startY + lineHeight + 1;
    int textCenterX = canvasWidth / 2;

    StringBuffer sb = new StringBuffer();
    sb.append("[").append(I18n.translate("i.distance"));
    sb.append(" ").append(summary.getDistance()).append("]");
    sb.append(" ").append("[").append(I18n.translate("i.max speed"));
    sb.append(" ").append(summary.getMaxSpeed()).append("]");

    //Draw bg
    g.setColor(200, 200, 200);
    g.fillRect(0, startY, canvasWidth, measureInfoBar());
    g.setColor(255, 255, 255);
    g.drawLine(0, startY, canvasWidth, startY);
    g.setColor(0, 0, 0);

    //draw text
    g.drawString(new String(sb), textCenterX, startY + halfLeading,
      Graphics.TOP | Graphics.HCENTER);
  }

  private void drawMenuBar(Graphics g) {
    int startY = canvasHeight - measureMenuBar();

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
      Font.SIZE_SMALL);
    g.setFont(font);
    int menuCharWidth = font.charWidth('r');
    int lineHeight = font.getHeight();
    int halfLeading = (font.getHeight() - font.getBaselinePosition()) / 2;
    int h = startY + lineHeight + 1;
    String menustr = I18n.translate("a.menu");
    int menuStrWidth = menuCharWidth;
    // The label is right-aligned one 'r' width in from the right edge.
    int mXpos = canvasWidth - menuStrWidth;
    int mYpos = startY + halfLeading;

    //Draw bg
    g.setColor(0, 0, 0);
    g.fillRect(0, startY, canvasWidth, measureMenuBar());
    g.setColor(255, 255, 255);
    g.drawLine(0, startY, canvasWidth, startY);

    //draw text
    g.setColor(255, 255, 255);
    g.drawString(menustr, mXpos, mYpos, Graphics.TOP | Graphics.RIGHT);
  }

  /**
   * Drawing order matters: background, toned image between the status and info bars, track, then
   * the bars, which cover any track drawn beneath them.
   */
  public final void paint(Graphics g) {
    g.setColor(225, 225, 225);
    g.fillRect(0, 0, canvasWidth, canvasHeight);
    g.setColor(0, 0, 0);

    g.drawImage(
      ToneImages.getToned(
        canvasWidth, canvasHeight - measureInfoBar() - measureStatusBar(), 0, false
      ), 0, measureStatusBar(), Graphics.LEFT | Graphics.TOP
    );

    g.setColor(0, 0, 0);

    Vector trackPolyLine = trackPoints;
    if ((trackPolyLine != null) && (trackPolyLine.size() > 1)) {
      if (followTrack) {
        Point2 lastPoint = (Point2) trackPolyLine
          .elementAt(trackPolyLine.size() - 1);
        // Screen x is x / zoom + width / 2 + panX, so panX = -x / zoom puts the point at width /
        // 2; for a point (300, -120) at zoom 2, panX = -150 and panY = -60.
        panX = -1 * (lastPoint.x / zoomLevel);
        panY = lastPoint.y / zoomLevel;
      }
      // Each segment joins consecutive points; y is subtracted because screen y grows downward
      // while latitude grows north.
      for (int k = 1; k < trackPolyLine.size(); k++) {
        Point2 origin = (Point2) trackPolyLine.elementAt(k - 1);
        Point2 comparePoint = (Point2) trackPolyLine.elementAt(k);
        // The newest segment is drawn in red and ends in a dot, after which the colour goes back
        // to black.
        if (k == trackPolyLine.size() - 1) {
          g.setColor(255, 0, 0);
          g.drawLine(
            origin.x / zoomLevel + (canvasWidth / 2 + panX),
            (canvasHeight / 2) + panY - (origin.y / zoomLevel),
            comparePoint.x / zoomLevel + (canvasWidth / 2 + panX),
            (canvasHeight / 2) + panY - (comparePoint.y / zoomLevel)
          );
          g.fillArc(
            comparePoint.x / zoomLevel - 2 + (canvasWidth / 2 + panX),
            (canvasHeight / 2) + panY - ((comparePoint.y / zoomLevel) + 2),
            dotSize, dotSize, 0, 360
          );
          g.setColor(0, 0, 0);
        } else {
          g.drawLine(
            origin.x / zoomLevel + (canvasWidth / 2 + panX),
            (canvasHeight / 2) + panY - (origin.y / zoomLevel),
            comparePoint.x / zoomLevel + (canvasWidth / 2 + panX),
            (canvasHeight / 2) + panY - (comparePoint.y / zoomLevel)
          );
        }
      }
    }

    drawStatusBar(g);
    drawInfoBar(g);
    drawMenuBar(g);
  }

  private void updateTrack () {
    // Appends points only for locations not yet converted, so each call costs work proportional to
    // the new locations.
    int trackPointsCount = summary.getLocationCount();
    Log.log("locations: " + trackPointsCount + ", trackPolyLine.size()" +
      trackPoints.size());
    if (
      trackPointsCount > 0
      && trackPoints.size() < trackPointsCount
    ) {
      while (trackPoints.size() < trackPointsCount) {
        if (trackPoints.size() == 0) {
          Point2 startPoint = new Point2(this, 0, 0);
          trackPoints.addElement(startPoint);
        } else {
          // Offsets are measured from the first location, which became the (0,0) point.
          GpsLocation firstPointLongLat = summary.getLocation(0);
          GpsLocation loc2 = summary.getLocation(trackPoints.size());

          Decimal latLeg =
            loc2.position.getSignedLatitude()
            .subtract(firstPointLongLat.position.getSignedLatitude());

          Decimal longLeg =
            loc2.position.getSignedLongitude()
            .subtract(firstPointLongLat.position.getSignedLongitude());

          // Longitude differences are scaled by the cosine of the new point's latitude, because
          // east-west distance per degree shrinks away from the equator.
          longLeg = longLeg.multiplyDecimal(
            Decimal.cos(loc2.position.getLatitudeRadians())
          );

          // Degrees times stepSize, truncated to int; with stepSize near 144000, a 0.001-degree
          // latitude difference gives y = 144.
          Point2 point = new Point2(this,
            (int) longLeg.multiplyDecimal(stepSize).toLong(),
            (int) latLeg.multiplyDecimal(stepSize).toLong()
          );

          trackPoints.addElement(point);
        }
      }
    }
  }

  /**
   * Repeats the update and repaint every two seconds until finished is set; an interrupted sleep
   * is only printed and the loop goes on.
   */
  public final void run() {
    Log.log("TrackContinousView.run");
    while (!finished) {
      updateTrack();
      repaint();
      try {
        Thread.sleep(2000);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }
  }
}
