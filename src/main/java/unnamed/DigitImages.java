package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Description: Access to images of the digits 0 to 9 and a colon used by counters.
 */
public final class DigitImages
{
  //~ Instance/static variables ..................................................................................

  /**
   * Digit images, index is the digit
   */
  public static Image[] digitImages;

  /**
   * Colon image
   */
  public static Image colonImage;

  /**
   * Only the slots are allocated here; every image stays null until load is called.
   */
  static
  {
    // approximate offsets of the digits, not used
    int[] digitOffsets = { 10, 18, 28, 36, 45, 54, 63, 73, 81, 91 };
    digitImages = new Image[10];
    colonImage = null;
  }

  //~ Methods ....................................................................................................

  /**
   * Load the images from jar file
   */
  public static void load()
  {
    String currImageFile;
    // Slot 0 doubles as the loaded flag. Once digit 0 has loaded, later calls never retry any
    // image that failed.
    if (digitImages[0] != null)
    {
//            prevent multiple loading
      return;
    } 
    currImageFile = null;
    try
    {
      for (int i = 0; i < digitImages.length; i++)
      {
        // Paths run from /images/m/0.png to 9.png, so the array index equals the digit.
        currImageFile = new StringBuffer().append("/images/m/").append(i).append(".png").toString();
        digitImages[i] = Image.createImage(currImageFile);
      } 
      currImageFile = "/images/m/colon.png";
      colonImage = Image.createImage(currImageFile);
    }
    catch (IOException e)
    {
      // currImageFile is set before each createImage, so it names the file that failed.
      Log.log(new StringBuffer().append("Image_0_to_nine.initialize: could not find an image file: ")
              .append(currImageFile).toString());
      e.printStackTrace();
    } 
  } 
}
