package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import no.syneria.wegolf.client.I18n;

/**
 * Fetches static map images from Google Maps over HTTP and keeps a log of
 * the request progress.
 */
public final class MapFetcher {
    /**
     * This is static, so each constructor call replaces the key for every instance.
     */
    private static String apiKey = null;
    
    /**
     * Holds the time of last status update/request.
     */
    private long lastUpdate = 0L;
    
    /**
     * Reflects only the most recent fetchMap or download call.
     */
    private boolean succeeded = false;
    
    private Vector log = new Vector();
    
    /**
     * Creates a fetcher. The key is stored statically and shared by all
     * instances.
     * 
     * @param key your google maps api key.
     */
    public MapFetcher(String key) {
        super();
        apiKey = key;
    }
    
    /**
     * Returns the time of the last log update.
     * 
     * @return last log update time.
     */
    public final long getLastUpdate() {
        return lastUpdate;
    }
    
    /**
     * Returns the log messages collected so far.
     * 
     * @return the log messages.
     */
    public final String[] getLog() {
        // Returns a copy, so callers cannot change the collected log.
        String[] fin = new String[log.size()];
        for (int o = 0; o < fin.length; o++) {
            fin[o] = (String)log.elementAt(o);
        }
        return fin;
    }
    
    /**
     * Each message moves lastUpdate, so a poller can compare times to detect new entries.
     */
    private void addLog(String s) {
        log.addElement(s);
        lastUpdate = System.currentTimeMillis();
    }
    
    /**
     * Checks if the request was successful.
     * 
     * @return succeeded
     */
    public final boolean isSucceeded() {
        return succeeded;
    }
    
    /**
     * Fetches a map as <code>Image</code> from Google Maps, using the apikey
     * given to the constructor.
     * 
     * @param width	width of image.
     * @param height height of image.
     * @param lat latitude to centre map on.
     * @param lon longitude to centre map on.
     * @param zoom zoom level.
     * @param format the image format used when fetching the map.
     */
    public final Image fetchMap(int width, int height, 
            double lat, double lon, int zoom, String format) {
        Image im = null;
        byte[] imageBytes = null;
        try {
            // Values are concatenated as they are, without encoding, so format and the key must
            // already be URL-safe. For example, width 240 and height 320 give "size=240x320".
            String url = "http://maps.google.com/staticmap?" +
                    "center=" + lat + "," + lon +
                    "&format=" + format +
                    "&zoom=" + zoom + "&size=" + width + "x" + height + "&key="
                    + apiKey;
            
            // download returns null on failure. The resulting exception is caught below, and the
            // method then returns null.
            im = Image.createImage(imageBytes = download(url), 0, imageBytes.length);
        } catch (Exception ex) {
            // Overrides the true that download may have set, for example when the bytes cannot be
            // decoded as an image.
            succeeded = false;
            ex.printStackTrace();
            addLog(ex.toString());
        }
        
        return im;
    }
    
    /**
     * Downloads a file into a byte array.
     * 
     * @param url to download.
     * @return a byte array with the file contents
     */
    private byte[] download(String url) {
        HttpConnection c = null;
        InputStream is = null;
        byte[] res = null;
        try {
            addLog(I18n.translate("i.connecting to server..."));
            c = (HttpConnection)Connector.open(url);
            c.setRequestMethod(HttpConnection.GET); 

            is = c.openInputStream();
            // getLength returns -1 when the server sends no length, which sends the read to the
            // byte-by-byte branch below.
            int len = (int)c.getLength();
            addLog(I18n.translate("i.request sent...")); 
            
            if (len > 0) {
                res = new byte[len];
                // a single read may return fewer bytes than requested
                int offset = 0;
                int count;
                // If the stream ends before len bytes, the rest of res stays zero-filled.
                while (offset < len && (count = is.read(res, offset, len - offset)) != -1) {
                    offset += count;
                }
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int chr;
                while ((chr = is.read()) != -1) {
                    baos.write(chr);
                }

                res = baos.toByteArray();
                baos.close();
            }
            addLog(I18n.translate("i.response received...")); 
            succeeded = true;
            
        } catch (SecurityException sex) {
            succeeded = false;
            sex.printStackTrace();
            addLog(I18n.translate("i.connection failed") + "...");
            addLog(I18n.translate("i.denied by user") + "...");
        }  
        catch (Exception ex) {
            succeeded = false;
            addLog(I18n.translate("i.connection failed") + "...");
            ex.printStackTrace();
        } finally {
            // Runs on every path. Close failures are only printed, and res is still returned.
            try {
                if (is != null)
                    is.close();
                if (c != null)
                    c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return res;
    }
}
