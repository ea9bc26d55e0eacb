package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import no.syneria.wegolf.client.I18n;

/**
 * Description: This screen shows form for editing point of interest in golf course map
 */
public final class PointOfInterestForm
  implements Runnable, CommandListener, ItemStateListener
{

  /**
   * Position taken by the capture command
   */
  private GpsLocation savedPoint;
  /**
   * Point being edited. When null, save adds a new feature to the course instead of updating this
   * object.
   */
  private CourseCoordinate pointData;
  /**
   * Display control that displays the screen
   */
  Form form;
  private ChoiceGroup poiChoice;
  private TextField otherPoiField;
  private ChoiceGroup whereChoice;
  private ChoiceGroup sideChoice;
  private TextField descriptionField;
  private StringItem latitudeItem;
  private StringItem longitudeItem;
  private Command backCommand;
  private Command saveCommand;
  private Command captureCommand;
  private Command gpsCommand;
  /**
   * Navigator callback interface to access display controls
   */
  private WindowControl navigator;
  /**
   * Latest position read from the GPS, null without a lock
   */
  private GpsLocation gpsPoint = null;
  /**
   * Course layout object holding hole markers
   */
  private HoleLayout course;
  /**
   * Hole the point belongs to
   */
  private int currentHole;
  /**
   * Constructor that initializes point of interest editing screen
   * @param navigator Navigator callback interface to access display controls
   * @param course Course layout object holding hole markers
   * @param currentHole Hole the point belongs to
   */
  public PointOfInterestForm(final WindowControl navigator,
                             final HoleLayout course,
                             final int currentHole)
  {
    String[] featureNames;
    String[] lateralNames;
    String[] depthNames;
    
    this.navigator = navigator;
    this.course = course;
    this.currentHole = currentHole;
    // Display names are built in the same order as the HoleLayout arrays, so a selected index maps
    // straight back to the untranslated key on save.
    featureNames = new String[HoleLayout.featureTypes.length];
    for (int i = 0; i < featureNames.length; i++)
    {
      featureNames[i] = I18n.translate(HoleLayout.featureTypes[i]);
    } 
    lateralNames = new String[HoleLayout.lateralZones.length];
    for (int i = 0; i < lateralNames.length; i++)
    {
      lateralNames[i] = I18n.translate(HoleLayout.lateralZones[i]);
    }
    depthNames = new String[HoleLayout.depthZones.length];
    for (int i = 0; i < depthNames.length; i++)
    {
      depthNames[i] = I18n.translate(HoleLayout.depthZones[i]);
    }
    poiChoice = new ChoiceGroup(I18n.translate("l.point of interest"), 
      Choice.POPUP, featureNames, null);
    // Free-text field for a custom point type. It is not appended here; it is inserted at index 3,
    // right after poiChoice, only while the last feature type is selected.
    otherPoiField = new TextField(I18n.translate("l.poi other"), null, 15, 
      TextField.ANY);
    whereChoice = new ChoiceGroup(I18n.translate("l.poi where"), 
      Choice.POPUP, depthNames, null);
    sideChoice = new ChoiceGroup(I18n.translate("l.side of fway"), 
      Choice.POPUP, lateralNames, null);
    descriptionField = new TextField(I18n.translate("l.description"), null, 100, 
      TextField.ANY);
    latitudeItem = new StringItem(I18n.translate("l.latitude"), null);
    longitudeItem = new StringItem(I18n.translate("l.longitude"), null);
    // gpsCommand and captureCommand replace each other on the form; only gpsCommand is added at
    // start.
    gpsCommand = new Command(I18n.translate("a.enable gps"), Command.SCREEN, 0);
    captureCommand = new Command(I18n.translate("a.capture coordinate"),
      Command.SCREEN, 0);
    saveCommand = new Command(I18n.translate("a.save"), Command.SCREEN, 2);
    backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);
    form = new Form(I18n.translate("t.point of interest"));
    // Append order matters: latitude, longitude and poiChoice take indexes 0 to 2, so the
    // other-type field fits in at index 3 just after the feature choice.
    form.append(latitudeItem);
    form.append(longitudeItem);
    form.append(poiChoice);
    form.append(whereChoice);
    form.append(sideChoice);
    form.append(descriptionField);
    form.addCommand(gpsCommand);
    form.addCommand(saveCommand);
    form.addCommand(backCommand);
    form.setCommandListener(this);
    form.setItemStateListener(this);
  } 
  /**
   * Get index of choice in choice group's case-sensitive choice array
   * @param key The name of choice in choice group
   * @param choices The choices array of choice group
   * @return index of selected choice group value or last item if
   * choice was not found in array of choices
   */
  private static int indexOfChoice(final String key, final String[] choices)
  {
    for (int i = 0; i < choices.length; i++)
    {
      if (choices[i].equals(key))
      {
        return i;
      } 
    } 
    // An unknown key falls back to the last choice, which this form treats as the free-text entry.
    // For example, a missing key in a 5-entry array gives 4. An empty array gives -1.
    return choices.length - 1;
  } 
  /**
   * Load point data into form to begin editing
   * @param pointData The course coordinate to edit
   */
  public final void loadPointData(final CourseCoordinate pointData)
  {
    this.pointData = pointData;
    // Without a detail position, both coordinate labels are cleared.
    latitudeItem.setText(pointData.detail != null ? pointData.detail.
                         formatLatitude() : null);
    longitudeItem.setText(pointData.detail != null ? pointData.detail.
                          formatLongitude() : null);
    poiChoice.setSelectedIndex(indexOfChoice(pointData.name, HoleLayout.
                                             featureTypes), true);
    // A key that is not a known feature type, or is the last one, is shown in the free-text field.
    if (indexOfChoice(pointData.name, HoleLayout.featureTypes) ==
         HoleLayout.featureTypes.length - 1)
    {
      otherPoiField.setString(pointData.name);
      form.insert(3, otherPoiField);
    } 
    whereChoice.setSelectedIndex(indexOfChoice(pointData.position, HoleLayout.
                                               depthZones), true);
    sideChoice.setSelectedIndex(indexOfChoice(pointData.side, HoleLayout.
                                              lateralZones), true);
    descriptionField.setString(pointData.description);
  } 
  /**
   * Handles the back, gps, capture and save commands
   * @param action Command that was chosen
   * @param nextActionData Displayable the command came from
   */
  public final void commandAction(final Command action, 
                                  final Displayable nextActionData)
  {
    ArgMap argMap;
    if (action == backCommand)
    {
      // Leaving the form ends its GPS polling loop.
      pollingStopped = true;
      argMap = new ArgMap("Course", course);
      argMap.set("Course.currHole", new Byte((byte)currentHole));
      // Action 256 takes the course and current hole. The hole is narrowed to a byte, so values
      // above 127 wrap.
      navigator.dispatchAction(256, argMap);
    } 
    if (action == gpsCommand)
    {
      // Each use starts a new polling thread, which replaces any earlier one. Clearing pollingStopped
      // keeps its loop running until capture, back or save sets it again.
      pollingStopped = false;
      (poller = new Thread(this)).start();
      form.removeCommand(gpsCommand);
      form.addCommand(captureCommand);
    } 
    if (action == captureCommand)
    {
      // Without a lock, capture keeps the previously saved point.
      if (gpsPoint != null)
      {
        savedPoint = gpsPoint;
      } 
      // The polling loop ends after its current sleep, within about 3 seconds.
      pollingStopped = true;
      form.removeCommand(captureCommand);
      form.addCommand(gpsCommand);
    } 
    if (action == saveCommand)
    {
      pollingStopped = true;
      if (pointData != null)
      {
        if (savedPoint != null)
        {
          // Only a captured position replaces the stored location; otherwise the existing detail
          // is kept.
          pointData.detail = savedPoint.position;
        } 
        // The last feature type stands for "other", so the free text becomes the key, or an empty
        // string when there is none.
        pointData.name = poiChoice.getSelectedIndex() != 
          HoleLayout.featureTypes.length - 1 ? HoleLayout.featureTypes[poiChoice
          .getSelectedIndex()] : 
          (otherPoiField.getString() != null ? otherPoiField.getString() : "");
        pointData.position = HoleLayout.depthZones[whereChoice.getSelectedIndex()];
        pointData.side = HoleLayout.lateralZones[sideChoice.getSelectedIndex()];
        pointData.description = descriptionField.getString();
      }
      else
      {
        String label = poiChoice.getSelectedIndex() != HoleLayout.featureTypes.
                       length - 1 ? 
                       HoleLayout.featureTypes[poiChoice.getSelectedIndex()] : 
                       (otherPoiField.getString() != null ? otherPoiField.getString() : "");
        // New features take the latest polled GPS position, which is null without a lock.
        GpsLocation polled = gpsPoint;
        course.addFeature(currentHole, label, 
          HoleLayout.depthZones[whereChoice.getSelectedIndex()], 
          HoleLayout.lateralZones[sideChoice.getSelectedIndex()], 
          descriptionField.getString(), (polled != null ? polled.position : 
          null));
      }
      // Marks the course as locally edited. The check stops the suffix being appended again on
      // repeated saves.
      if (!course.name.endsWith(" (private)"))
      {
        course.name = new StringBuffer().append(course.name)
                      .append(" (private)").toString();
      } 
      navigator.app.saveRecord(course);
      argMap = new ArgMap("Course", course);
      argMap.set("Course.currHole", new Byte((byte)currentHole));
      navigator.dispatchAction(256, argMap);
    } 
  } 
  /**
   * Stops the GPS polling loop when set
   */
  private volatile boolean pollingStopped = false;
  /**
   * The polling thread last started; an earlier one ends its loop
   */
  private volatile Thread poller;
  /**
   * Polls the GPS every three seconds and shows the current position
   */
  public final void run()
  {
    // The return value is not used; the loop below relies only on static GameHost calls.
    GameHost.getInstance();
    
    while (!pollingStopped && poller == Thread.currentThread())
    {
      if (!GameHost.isRunning())
      {
        GameHost.connect();
      } 
      if (GameHost.isRunning() && GameHost.isFixValid())
      {
//            GPS is running and has a lock
        gpsPoint = GameHost.getLastFix();
        latitudeItem.setText(gpsPoint.position.formatLatitude());
        longitudeItem.setText(gpsPoint.position.formatLongitude());
      }
      else
      {
        // Without a lock, the position and labels are both cleared, so capture never takes a stale
        // value.
        gpsPoint = null;
        latitudeItem.setText(null);
        longitudeItem.setText(null);
      } 
      try
      {
        Thread.sleep(3000);
      }
      catch (InterruptedException ex)
      {
        // Interruption does not end the loop; only the pollingStopped flag or a newer poller does.
        ex.printStackTrace();
      } 
    } 
  } 
  /**
   * Shows the text field for another point type when the last choice is
   * selected, and hides it otherwise
   * @param item Item that has changed state
   */
  public final void itemStateChanged(final Item item)
  {
    ChoiceGroup choices;
    
    if (item.equals(poiChoice))
    {
      choices = (ChoiceGroup)item;
      if (choices.getSelectedIndex() == choices.size() - 1)
      {
        form.insert(3, otherPoiField);
      }
      else
      {
        // Index 3 is removed only when it holds the text field, so switching between two regular
        // types leaves whereChoice in place.
        if (form.get(3).equals(otherPoiField))
        {
          // Cleared so the field starts empty the next time it is shown.
          otherPoiField.setString("");
          form.delete(3);
        } 
      } 
    } 
  } 
}
