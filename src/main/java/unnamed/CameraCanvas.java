/*
 * Shows a live camera viewfinder on this canvas, takes a snapshot on a command or key, and then
 * shows the captured picture, which the user can pan, save, edit or discard. open must run before
 * the canvas is used: it stores where to go after saving and after going back, creates the
 * commands and starts the capture player. Snapshots run on a separate thread through SnapshotTask.
 * livePreview decides whether keys trigger a capture (true) or pan the still picture (false).
 * Saving, editing or going back releases the player and hands control to the navigator.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import no.syneria.wegolf.client.I18n;

public final class CameraCanvas extends Canvas implements CommandListener {

  private WindowControl  navigator;
  CameraSnapshot         capture;
  Command                saveCommand;
  Command                backCommand;
  Command                captureCommand;
  Command                discardCommand;
  Command                editCommand;
  Command                showCapsCommand;
  Player                 player;
  VideoControl           videoControl;
  Picture                photoRecord;

  /**
   * While true, Back takes the save path instead of leaving without the picture; the discard
   * command sets it back to false.
   */
  boolean backLocked = false;

  /**
   * The return target and data are used after save and edit; the back target and data are used
   * only by a plain Back.
   */
  int returnScreen;
  int backScreen;
  ArgMap returnData;
  ArgMap backData;

  /**
   * Pan steps for the still picture; paint clamps each to -3..3 and multiplies it by a per-step
   * pixel offset.
   */
  int panX;
  int panY;
  /**
   * Title given to the picture on save or edit when it has none.
   */
  String defaultName;

  boolean livePreview   = false;
  /**
   * Passed to the snapshot helper in open as the requested picture size.
   */
  int     captureWidth  = 640;
  int     captureHeight = 480;

  private int canvasWidth;
  private int canvasHeight;
  /**
   * Drawn centred, one entry per line, whenever there is no picture to show.
   */
  private String[] hintLines = new String[] { I18n.translate("i.waiting for camera") };

  public CameraCanvas(WindowControl navigator) {
    panX = 0;
    panY = 0;
    // Canvas size is read once here; paint uses these values for the background and for centring.
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    this.navigator = navigator;
  }

  public final void open(
    int returnScreen, ArgMap returnData,
    int backScreen, ArgMap backData
  ) {
    this.returnScreen = returnScreen;
    this.returnData = returnData;
    this.backScreen = backScreen;
    this.backData = backData;

    // The commands are rebuilt on each open, but only back and capture are added here; the discard
    // branch removes save, discard and edit again.
    backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
    captureCommand = new Command(I18n.translate("a.capture"), Command.OK, 0);
    saveCommand = new Command(I18n.translate("a.save"), Command.OK, 0);
    discardCommand = new Command(I18n.translate("a.discard"), Command.SCREEN, 1);
    editCommand = new Command(I18n.translate("a.edit"), Command.SCREEN, 2);
    showCapsCommand = new Command("Show Caps", Command.SCREEN, 3);

    addCommand(backCommand);
    addCommand(captureCommand);
    livePreview = true;
    setCommandListener(this);

    try {
      // The player is realized before its VideoControl is requested, and the video control is
      // handed to the snapshot helper afterwards; if any step throws, the error is only logged.
      player = Manager.createPlayer("capture://video");
      player.realize();
      videoControl = (VideoControl) player.getControl("VideoControl");
      // Direct video draws the viewfinder onto this canvas; location 0,0 and the canvas size make
      // it fill the screen.
      videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
      videoControl.setDisplayLocation(0, 0);
      int canvasWidth = getWidth();
      int canvasHeight = getHeight();
      videoControl.setDisplaySize(canvasWidth, canvasHeight);
      videoControl.setVisible(true);
      player.start();

      capture = new CameraSnapshot();
      capture.videoControl = videoControl;
      capture.setPictureSize(captureWidth, captureHeight);
    } catch (Exception e) {
      Log.logError(e);
    }
  }

  /**
   * Also sets livePreview to false, so keys pan from then on; the null check lets a second call
   * just reset the fields.
   */
  private void releaseCamera() {
    videoControl = null;
    if (this.player != null)
      this.player.close();
    this.player = null;
    livePreview = false;
  }

  public final void commandAction(Command command, Displayable screen) {
    // Fills in a missing title, stores the picture under "Picture" in returnData (creating the map
    // if needed), saves the record, then goes to returnScreen.
    if (command == saveCommand || (backLocked && command == backCommand)) {
      Log.log("Save Command was pressed");
      releaseCamera();
      if (this.photoRecord.title == null && defaultName != null) {
        this.photoRecord.title = defaultName;
      }

      // Hand the picture back to the calling screen
      if (returnData != null) {
        this.returnData.set("Picture", this.photoRecord);
      }
      else {
        this.returnData = new ArgMap("Picture", this.photoRecord);
      }

      navigator.app.saveRecord(photoRecord);
      navigator.dispatchAction(returnScreen, returnData);
    } else if (command == backCommand) {
      Log.log("Back Command was pressed");
      releaseCamera();
      navigator.dispatchAction(backScreen, backData);
    } else if (command == captureCommand) {
      Log.log("Capture Command was pressed");
      // The snapshot is taken on its own thread so this handler returns at once; live preview ends
      // immediately, switching keys to panning.
      Thread t = new Thread(new SnapshotTask(this));
      t.start();
      livePreview = false;
    } else if (command == discardCommand) {
      Log.log("Discard Command was pressed");
      // The player is still open here, so making the video control visible again resumes the
      // viewfinder.
      photoRecord = null;
      backLocked = false;
      this.removeCommand(saveCommand);
      this.removeCommand(discardCommand);
      this.removeCommand(editCommand);
      this.addCommand(captureCommand);
      videoControl.setVisible(true);
      livePreview = true;
    } else if (command == editCommand) {
      Log.log("Edit Command was pressed");
      releaseCamera();

      // Both exits of the edit form get the return target, so leaving the editor by either exit
      // ends where a save would.
      final PictureEditForm pictureForm = new PictureEditForm(
        navigator, true, returnScreen, returnData, returnScreen, returnData
      );

      if (this.photoRecord.title == null && defaultName != null) {
        this.photoRecord.title = defaultName;
      }

      pictureForm.setPicture(this.photoRecord);

      navigator.display.setCurrent(pictureForm.form);
    } else if (command == showCapsCommand) {
      // Sends the capture encoding text to action 6, with 700 as both follow-up actions.
      ArgMap arguments = new ArgMap();
      arguments.set("nextOK", new Integer(700));
      arguments.set("nextBack", new Integer(700));
      arguments.set("text", capture.getEncoding());
      navigator.dispatchAction(6, arguments);
    }
  }

  /**
   * Returns the larger of the two values.
   */
  private static int clampLow(int low, int val) {
    return (low > val) ? low : val;
  }

  /**
   * Returns the smaller of the two values.
   */
  private  static int clampHigh(int high, int val) {
    return (high < val) ? high : val;
  }

  /**
   * Key codes the device rejects become -1, which matches no game action in the callers.
   */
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
    int action = toGameAction(keyCode);
    // With a still picture, each arrow moves the picture one step toward the opposite side (Up
    // raises panY, which moves the image down), and Fire recentres it.
    if (!livePreview) {
      switch (action) {
        case UP:
          panY++;
          repaint();
          break;
        case LEFT:
          panX++;
          repaint();
          break;
        case RIGHT:
          panX--;
          repaint();
          break;
        case DOWN:
          panY--;
          repaint();
          break;
        case FIRE:
          panX = 0;
          panY = 0;
          repaint();
          break;
      }
      // Returning here keeps the capture keys below limited to live preview.
      return;
    }

    // Device-specific key codes that also trigger a capture
    if (action == FIRE
      || keyCode == -26
      || keyCode == -24
    ) {
      Thread t = new Thread(new SnapshotTask(this));
      t.start();
      livePreview = false;
    }
  }

  public final void paint(Graphics g) {
    Image photoImage;
    if (photoRecord != null) {
      // The stored bytes are decoded and scaled to fit the canvas on every paint.
      Image image = Image.createImage(photoRecord.imageBytes, 0, photoRecord.imageBytes.length);
      photoImage = ImageScaler.fitWithin(image, this.getWidth(), this.getHeight());

      g.setColor(0, 0, 0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      int imageMaxPanX = 0;
      int imageMaxPanY = 0;
      if (canvasWidth < photoImage.getWidth()) {
        // One pan step is a third of half the overflow; for a 300-pixel-wide image on a 240-pixel
        // canvas that is (300-240)/2/3 = 10, so panX = 3 shifts it 30 pixels, exactly the half
        // overflow.
        imageMaxPanX = (photoImage.getWidth() - canvasWidth) / 2 / 3;
      }
      if (canvasHeight < photoImage.getHeight()) {
        imageMaxPanY = (photoImage.getHeight() - canvasHeight) / 2 / 3;
      }
      // The clamped values are written back to the fields, so presses beyond three steps have no
      // lasting effect.
      panX = (panX < 0) ? CameraCanvas.clampLow( -3, panX) : CameraCanvas.clampHigh( 3, panX);
      panY = (panY < 0) ? CameraCanvas.clampLow( -3, panY) : CameraCanvas.clampHigh( 3, panY);

      g.drawImage(photoImage, (canvasWidth - photoImage.getWidth()) / 2 + imageMaxPanX * panX,
                              (canvasHeight - photoImage.getHeight()) / 2 + imageMaxPanY * panY,
                              Graphics.TOP | Graphics.LEFT);

    } else {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.setColor(255, 255, 255);
      Font font = Font.getDefaultFont();
      int lineHeight = font.getHeight();
      // The hint text starts one line height below the top and is centred on the canvas width.
      int lineTop = 0 + lineHeight;
      int textCenterX = canvasWidth / 2;
      int xPos = textCenterX;
      int yPos = lineTop;

      if (hintLines != null) {
        for (int l = 0; l < hintLines.length; l++) {
          g.drawString(hintLines[l], xPos, yPos, Graphics.TOP
            | Graphics.HCENTER);
          yPos += lineHeight;
        }
      }
    }
  }
}
