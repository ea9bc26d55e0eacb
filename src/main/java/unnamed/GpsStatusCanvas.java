package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import no.syneria.wegolf.client.I18n;

/**
 * Description: Canvas for displaying current gps status information
 */
public final class GpsStatusCanvas
extends Canvas
implements Runnable, CommandListener
{
  //~ Instance/static variables ..................................................................................

  private int exitCode;
  /**
   * Cached canvas size, kept current by sizeChanged.
   */
  private int canvasWidth;
  private int canvasHeight;

  //    the animation:
  private long refreshDelay = 1000L;

  //    commands
  private Command backCommand;
  /**
   * Empty, so no command ever matches the hole loop in commandAction unless this array is filled.
   */
  private Command[] holeCommands = new Command[0];

  private int mode = 0;

  private GameHost gps;
  private WindowControl navigator;
  /**
   * Applied to altitude only when useMetric is false, with the unit shown as "y".
   */
  private Decimal yardsConverter = Decimal.parse("1.094", 10);
  private boolean useMetric = true;

  /**
   * -1 means not yet measured; paint computes the value once.
   */
  private int lineSpacing = -1;

  private int shownValue;
  private volatile boolean finished = false;

  //~ Constructors ...............................................................................................

  /**
   * Constructor to create canvas for detailed viewing of gps status
   * @param navigator Navigator callback interface to access display controls
   */
  public GpsStatusCanvas(final WindowControl navigator)
  {
    super();
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    this.navigator = navigator;
  } 
  /**
   * Start this canvas: set the mode, add the back command and start the update thread.
   * @param modeValue What number to show: 0 speed, 1 distance to last point, 2 seconds, 3 zero
   * @param side not used
   * @param holeNumber not used
   */
  public final void start(final int modeValue, final int side, final int holeNumber)
  {
    mode = modeValue;
    // Passed to handleMenuCommand when back is chosen.
    exitCode = 400;
    gps = GameHost.getInstance();
    backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
    this.addCommand(backCommand);
    this.setCommandListener(this);
    // Must run before the update thread repaints, because drawNumber indexes the digit images.
    DigitImages.load();
    // Each start call launches its own update thread.
    new Thread(this).start();
  } 
  /**
   * React to canvas resizing by storing its updated dimensions. 
   * @param newWidth The new width in pixels of this Canvas.
   * @param newHeight The new height in pixels of this Canvas.
   */
  protected final void sizeChanged(final int newWidth, final int newHeight)
  {
    canvasWidth = newWidth;
    canvasHeight = newHeight;
    repaint();
  } 
  /**
   * Carry out requested action, like navigating to a different screen.
   * @param action Action event that initiated this call
   * @param nextActionData Data needed to process the above action
   */
  public final void commandAction(final Command action, 
                                  final Displayable nextActionData)
  {
    ArgMap roundData;
    Round linkedData;
    if (action == backCommand)
    {
      Log.log("Ok Command was pressed");
      // Stops the run loop after its current sleep, up to refreshDelay milliseconds later.
      finished = true;
      navigator.handleMenuCommand(exitCode);
    } 
    else
    {
      for (int i = 0; i < holeCommands.length; i++)
      {
        if (action == holeCommands[i])
        {
          roundData = (ArgMap)null;
          linkedData = (Round)roundData.
                       get("Round");
          byte holeInPlay = ((Byte)roundData.
                             get("Round.holeInPlay")).byteValue
                            ();
          linkedData.addShot(holeInPlay, i, GameHost.getLastFix());
          return;
        }
      } 
    } 
  } 
  /**
   * Draws the number centred on the canvas
   * @param g Graphics context for drawing result onto
   * @param timerValue Number to print
   */
  private void drawNumber(final Graphics g, final int timerValue)
  {
    // The value must be non-negative, because each character is parsed as a single digit.
    String temp = Integer.toString(timerValue);
    int colonX = 0;
    int colonY;
    int imageWidth = 0;
    int imageHeight;
    int digitsStartX = 0;
    int digitsStartY = 0;

    //  total width of the digits
    for (int i = 0, len = temp.length(); i < len; i++)
    {
      int digit = Integer.parseInt(temp.substring(i, i + 1));
      imageWidth += DigitImages.digitImages[digit].getWidth();
    } 
    // Centres the digits horizontally. For example, a 240-pixel canvas with 60 pixels of digits
    // starts at x = 90. Height is taken from digit 0 for all digits.
    colonX = (canvasWidth - imageWidth) / 2;
    imageHeight = DigitImages.digitImages[0].getHeight();
    colonY = (canvasHeight - imageHeight) / 2;

    //    draw the regular counter
    digitsStartX = colonX;
    digitsStartY = colonY;
    for (int i = 0, len = temp.length(); i < len; i++)
    {
      int digit = Integer.parseInt(temp.substring(i, i + 1));
      g.drawImage(DigitImages.digitImages[digit], 
                  digitsStartX, digitsStartY, Graphics.TOP | Graphics.LEFT);
      digitsStartX += DigitImages.digitImages[digit].getWidth();
    } 
  } 
  /**
   * Paints the gps status strip and the current number
   * @param g Graphics context to paint on
   */
  public final void paint(final Graphics g)
  {
    int centerX;
    //    canvas background:
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

    centerX = canvasWidth / 2;

    StringBuffer statusText;
    Font currFont;
    int yCoord1;
    int lineHeight;
    int manualFlush;
    yCoord1 = 0;
    currFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    g.setFont(currFont);
    lineHeight = currFont.getHeight();
    int charWidth = currFont.charWidth('m');
    // The width of '.' is used as padding below the status text so descenders stay on the coloured
    // strip.
    manualFlush = currFont.charWidth('.');

    statusText = new StringBuffer();
    // Exactly one of the three GPS states applies: disconnected, locking or locked.
    if (!GameHost.isRunning())
    {
      statusText.append(I18n.translate("i.gps is disconnected"));
    } 
    if (GameHost.isRunning() && !GameHost.isFixValid())
    {
      statusText.append(I18n.translate("i.no lock on satelites"));
    } 
    if (GameHost.isRunning() && GameHost.isFixValid())
    {
      // Altitude is read only under a lock, where a current position is expected to exist.
      statusText.append("[").append(I18n.translate("i3.satelites")).append(" ")
      .append(GameHost.getSatelliteCount()).append("]").append(" ").append("[")
      .append(I18n.translate("i3.accuracy")).append(" ")
      .append(GameHost.getAccuracy()).
      append("]").append(" ").append("[").append(I18n.translate("i3.altitude"))
      .append(" ").
      append(useMetric ? GameHost.getLastFix().position.getAltitude().
             toLong() : GameHost.getLastFix().position.getAltitude().
             multiplyDecimal(yardsConverter).toLong()).append("]").append(" ")
      .append("[").
      append(I18n.translate("i3.unit")).append(" ").append(useMetric ? "m" : "y")
      .append("]");
    } 
    if (GameHost.isRunning() && GameHost.isFixValid())
    {
      g.setColor(0x99, 0xff, 0x99);
    }  // green background with a lock
    if (GameHost.isRunning() && !GameHost.isFixValid())
    {
      g.setColor(0xff, 0xff, 0x99);
    }  // yellow background if locking
    if (!GameHost.isRunning())
    {
      g.setColor(0xff, 0x66, 0x66);
    }    // red background on disconnect

    //                status strip background
    g.fillRect(0, yCoord1, 
      this.canvasWidth, yCoord1 + lineHeight + manualFlush);
    // The text baseline sits lineHeight below the top of the strip.
    g.setColor(0, 0, 0);
    g.drawString(new String(statusText), centerX,
                 yCoord1 + lineHeight, Graphics.HCENTER | Graphics.BASELINE);

    if (lineSpacing == -1)
    {
      currFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.
        SIZE_SMALL);
      lineSpacing = currFont.getHeight();
      lineSpacing += currFont.charWidth('.'); // space for the string's descenders
    } 

    this.drawNumber(g, this.shownValue);
  } 
  /**
   * Updates the shown number and repaints until the back command is chosen
   * or the thread is interrupted.
   */
  public final void run()
  {
    GpsLocation fix;
    GpsLocation[] fixHistory;
    Decimal dist;
    Decimal currentHeading;
    // Runs once per refreshDelay, 1000 ms by default.
    while (!finished)
    {
      if (mode == 2)
      {
        // Mode 2 counts one per pass, so roughly one per second.
        shownValue++;
      } 
      if (mode == 1)
      {
        fixHistory = GameHost.getFixHistory();
        fix = GameHost.getLastFix();
        // Distance to the last stored point, or 0 when there are no points or no current position.
        if (fixHistory.length > 0 && fix != null)
        {
          dist = fix.position.distanceTo(fixHistory[fixHistory.length - 1].
                                           position);
        }
        else
        {
          dist = new Decimal(0L);
        } 
        // Truncated to a whole number for display.
        shownValue = (int)dist.toLong();
      } 
      if (mode == 3)
      {
        // Mode 3 always shows 0.
        fix = GameHost.getLastFix();
        currentHeading = new Decimal(0L);
        shownValue = (int)currentHeading.toLong();
      } 
      if (mode == 0)
      {
        Decimal speed = new Decimal(0L);
        GpsLocation current;
        // Speed is shown as 0 without a current position.
        if ((current = GameHost.getLastFix()) != null)
        {
          speed = current.speed;
        } 
        shownValue = (int)speed.toLong();
      } 
      this.repaint();
      try
      {
        Thread.currentThread().sleep(refreshDelay);
      }
      catch (InterruptedException bah)
      {
        // An interrupt ends the loop, just as the back command does.
        finished = true;
      } 
    } 
    return;
  } 
}
