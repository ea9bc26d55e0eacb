package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class is used to centrally cache and fetch toned images in different colors
 * and shades. It uses a linear, tone specific gradient to make a toned gradient
 * <code>Image</code> object. These images are cached, as creating them is time consuming.
 */
public final class ToneImages {
   
    /**
     * This is the cached images, indexed with their class tag, size, tone and
     * inversion (see getCached to see how this is done).
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Creates a toned gradient image with the dimensions given by width and height.
     * The colour changes from the top (and mirrored bottom) edge towards the vertical
     * centre.
     * 
     * @param topRed the red color at the top and bottom edges
     * @param bottomRed the red color at the vertical centre
     * @param topGreen the green color at the top and bottom edges
     * @param bottomGreen the green color at the vertical centre
     * @param topBlue the blue color at the top and bottom edges
     * @param bottomBlue the blue color at the vertical centre
     * @param inverted swaps the edge and centre colors
     * @return an Image tailored for which tone is used
     */
    private static Image createVerticalGradient(int width, int height,
            int topRed, int bottomRed,
            int topGreen, int bottomGreen,
            int topBlue, int bottomBlue, boolean inverted) {
        
        // The color changes over height / 2 rows, so height must be at least 2. For example,
        // height 20 with red 150 to 225 moves red by 75 over 10 rows.
        Decimal redStep = new Decimal(bottomRed - topRed).divide(height / 2);
        Decimal greenStep = new Decimal(bottomGreen - topGreen).divide(height / 2);
        Decimal blueStep = new Decimal(bottomBlue - topBlue).divide(height / 2);
        
        Image fin = Image.createImage(width, height);
        Graphics g = fin.getGraphics();
        // Row height - y mirrors row y. Running y to height / 2 inclusive covers every row: height
        // 5 paints 0/5, 1/4 and 2/3.
        for (int y = 0; y <= height / 2; y++) {
            int red, green, blue;
            // Inverted starts at the centre color on the edges and steps back toward the edge
            // color at the centre.
            if (inverted) {
                red = (int)(bottomRed - redStep.multiply(y).toLong());
                green = (int)(bottomGreen - greenStep.multiply(y).toLong());
                blue = (int)(bottomBlue - blueStep.multiply(y).toLong());
            } else {
                red = (int)(topRed + redStep.multiply(y).toLong());
                green = (int)(topGreen + greenStep.multiply(y).toLong());
                blue = (int)(topBlue + blueStep.multiply(y).toLong());
            }
            
            g.setColor(red, green, blue);
            g.drawLine(0, y, width, y);
            g.drawLine(0, height - y, width, height - y);
        }
        
        return fin;
    }
    
    /**
     * Creates a toned gradient image with the dimensions given by width and height.
     * 
     * @param topRed the red color at the left of the image
     * @param bottomRed the red color at the right of the image
     * @param topGreen the green color at the left of the image
     * @param bottomGreen the green color at the right of the image
     * @param topBlue the blue color at the left of the image
     * @param bottomBlue the blue color at the right of the image
     * @param inverted swaps the left and right colors
     * @return an Image tailored for which tone is used
     */
    private static Image createHorizontalGradient(int width, int height,
            int topRed, int bottomRed,
            int topGreen, int bottomGreen,
            int topBlue, int bottomBlue, boolean inverted) {
        
        // Spreads the change over width columns. For example, width 100 with red 150 to 225 gives
        // 0.75 per column.
        Decimal redStep = new Decimal(bottomRed - topRed).divide(width);
        Decimal greenStep = new Decimal(bottomGreen - topGreen).divide(width);
        Decimal blueStep = new Decimal(bottomBlue - topBlue).divide(width);
        
        Image fin = Image.createImage(width, height);
        Graphics g = fin.getGraphics();
        
        for (int x = 0; x <= width; x++) {
            int red, green, blue;
            if (inverted) {
                red = (int)(bottomRed - redStep.multiply(x).toLong());
                green = (int)(bottomGreen - greenStep.multiply(x).toLong());
                blue = (int)(bottomBlue - blueStep.multiply(x).toLong());
            } else {
                red = (int)(topRed + redStep.multiply(x).toLong());
                green = (int)(topGreen + greenStep.multiply(x).toLong());
                blue = (int)(topBlue + blueStep.multiply(x).toLong());
            }
            
            g.setColor(red, green, blue);
            g.drawLine(x, 0, x, height);
        }
        
        return fin;
    }
    
    /**
     * Creates a banded image: the upper half fades from the bottom color towards a
     * value derived from the top color, and the lower half is filled with the top color.
     */
    private static Image createBandedGradient(int width, int height, int topRed, int bottomRed,
            int topGreen, int bottomGreen, int topBlue, int bottomBlue) {
        // topRed / 8 is integer division: 150 gives 150 + 18 = 168, bounded by bottomRed through
        // Tally.min.
        int topRedTo = Tally.min(topRed + topRed / 8, bottomRed);
        int topGreenTo = Tally.min(topGreen + topGreen / 8, bottomGreen);
        int topBlueTo = Tally.min(topBlue + topBlue / 8, bottomBlue);
        
        Decimal redStep = new Decimal(bottomRed - topRedTo).divide(height / 2);
        Decimal greenStep = new Decimal(bottomGreen - topGreenTo).divide(height / 2);
        Decimal blueStep = new Decimal(bottomBlue - topBlueTo).divide(height / 2);
        
        Image fin = Image.createImage(width, height);
        Graphics g = fin.getGraphics();
        
        // The upper half starts at the bottom color on row 0 and moves toward the derived values
        // at row height / 2.
        for (int y = 0; y <= height / 2; y++) {
            int red = (int)(bottomRed - redStep.multiply(y).toLong());
            int green = (int)(bottomGreen - greenStep.multiply(y).toLong());
            int blue = (int)(bottomBlue - blueStep.multiply(y).toLong());
            
            g.setColor(red, green, blue);
            g.drawLine(0, y, width, y);
        }
        
        // The lower half is flat. height % 2 adds the extra row for odd heights: height 21 fills
        // 11 rows from row 10.
        g.setColor(topRed, topGreen, topBlue);
        g.fillRect(0, height / 2, width, (height / 2) + (height % 2));
        
        return fin;
    }
    
    /**
     * Returns the cached image if one is found, else null.
     */
     private static Image getCached(String classType, int width, int height, int tone, boolean inverted) {
        // The tag must match putCached exactly, e.g. "Toned-240x30-0-false".
        String curTag = classType + "-" + width + "x" + height + "-" + tone + "-" + inverted;
        return (Image)cache.get(curTag);
    }
     
    /**
     * Caches the image; this method is the single method responsible for
     * populating the cache object.
     */
    private static void putCached(String classType, int width, int height, int tone, boolean inverted, Image i) {
        // The cache has no eviction, so every distinct size, tone and inversion stays in memory.
        String curTag = classType + "-" + width + "x" + height + "-" + tone + "-" + inverted;
        cache.put(curTag, i);
    }
    
    /**
     * Returns an image which has the specified color and dimensions. If the image is
     * not found in cache, it wil be created and cached.
     * @param c the tone
     * @return the created image
     */
    public static Image getToned(int width, int height, int c, boolean inverted) {
        String classTag = "Toned";
        Image res = getCached(classTag, width, height, c, inverted);
        if (res != null) {
            return res;
        }
        
        // Tone 3 and any unlisted value fall to the grey default.
        switch (c) {
        case 0: // blue
            res = createVerticalGradient(width, height, 150, 225, 150, 255, 255, 255, inverted);
            break;
        case 1: // green
            res = createVerticalGradient(width, height, 100, 225, 255, 255, 100, 255, inverted);
            break;
        case 2: // red
            res = createVerticalGradient(width, height, 255, 255, 100, 225, 100, 255, inverted);
            break;
        case 4: // yellow
            res = createVerticalGradient(width, height, 255, 255, 255, 255, 100, 200, inverted);
            break;
        case 5: // light blue
            res = createVerticalGradient(width, height, 200, 250, 223, 250, 255, 255, inverted);
            break;
        default: // grey
            res = createVerticalGradient(width, height, 150, 240, 150, 240, 150, 240, inverted);
            break;
        }
        
        putCached(classTag, width, height, c, inverted, res);
       
        return res;
    }

    /**
     * Always cached with inverted true. Its own class tag keeps it apart from getToned entries of
     * the same size and tone.
     */
    public static Image getAppleToned(int width, int height, int c) {
        String classTag = "AppleToned";
        Image res = ToneImages.getCached(classTag, width, height, c, true);
        if (res != null) {
            return res;
        } else {
            Log.log("TonedRectangle.createTonedRectangle: image not found in cache, creating...");
        }
        
        // Tone 6 exists only here. getToned draws 6 as grey.
        switch (c) {        	
        case 0: // blue
            res = createBandedGradient(width, height, 150, 225, 150, 255, 255, 255);
            break;
        case 1: // green
            res = createBandedGradient(width, height, 100, 225, 255, 255, 100, 255);
            break;
        case 2: // red
            res = createBandedGradient(width, height, 255, 255, 100, 225, 100, 255);
            break;
        case 4: // yellow
            res = createBandedGradient(width, height, 255, 255, 255, 255, 100, 200);
            break;
        case 5: // light blue
            res = createBandedGradient(width, height, 200, 250, 223, 250, 255, 255);
            break;
        case 6: // dark grey
        	res = createBandedGradient(width, height, 0,200,0,200,0,200);
            break;
        default:
            res = createBandedGradient(width, height, 150, 240, 150, 240, 150, 240);
            break;
        }
        
        ToneImages.putCached(classTag, width, height, c, true, res);
       
        return res;
    }
    
    /**
     * Returns a horizontal gradient image which has the specified color and
     * dimensions. The image is created on every call and not cached.
     * @param c the tone
     * @return the created image
     */
    public static Image getTonedNoCache(int width, int height, int c, boolean inverted) {
        Image res;
        switch (c) {
        case 0: // blue
            res = createHorizontalGradient(width, height, 150, 225, 150, 255, 255, 255, inverted);
            break;
        case 1: // green
            res = createHorizontalGradient(width, height, 100, 225, 255, 255, 100, 255, inverted);
            break;
        case 2: // red
            res = createHorizontalGradient(width, height, 255, 255, 100, 225, 100, 255, inverted);
            break;
        case 4: // yellow
            res = createHorizontalGradient(width, height, 255, 255, 255, 255, 100, 200, inverted);
            break;
        case 5: // light blue
            res = createHorizontalGradient(width, height, 200, 250, 223, 250, 255, 255, inverted);
            break;
        default: // grey
            res = createHorizontalGradient(width, height, 150, 240, 150, 240, 150, 240, inverted);
            break;
        }
        
    
        return res;
    }
    
}
