package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.Task;

/**
 * Connects to the back end and attempts to download specified map image file.
 * Log messages and the time of the last update are collected while the
 * connection is being established.
 */
public final class ImageDownloader extends Task {
    /**
     * This is the flag isReady reports. It is set only after the retry loop in run ends, whatever
     * the outcome.
     */
    private boolean finished = false;
    private boolean succeeded = false;
    private CourseEntry source;
    private NetResult result;
    private long lastUpdate;
    private Vector log = new Vector();

    /**
     * Creates a download task.
     *
     * @param source     map image URL and zoom
     */
    public ImageDownloader(CourseEntry source) {
        this.source = source;
    }

    /**
     * Returns the time of the last log entry.
     *
     * @return time in milliseconds
     */
    public final long getInterval() {
        // This is the timestamp of the last log entry in milliseconds, not a duration.
        return lastUpdate;
    }

    /**
     * Returns log entries that were collected.
     *
     * @return log
     */
    public final String[] getEntries() {
        // convert vector to array
        String[] array = new String[log.size()];
        for (int i=0; i<array.length; i++)
            array[i] = (String) log.elementAt(i);
        return array;
    }

    /**
     * Adds a log entry and records the time of the update.
     */
    private void addLog(String text) {
        log.addElement(text);
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Checks if the task has finished.
     *
     * @return true if the download has completed
     */
    public final boolean isReady() {
        return finished;
    }

    /**
     * Checks if the task produced a result.
     *
     * @return true if the connection was successfully established
     */
    public final boolean isRunning() {
        // connection was established
        return succeeded;
    }

    /**
     * Returns result.
     *
     * @return result
     */
    public final NetResult getResult() {
        return result;
    }

    /**
     * Downloads data.
     */
    public final void run() {
        // open connection
        HttpConnection connection = null;
        // An attempt repeats while it ends in an Exception or Error other than SecurityException,
        // up to three attempts. A user refusal or a non-200 response ends the loop.
        boolean repeat;
        int attempts = 0;
        do {
            repeat = false;
            InputStream stream = null;
            try {
                // The log is reset on each attempt, so getEntries reflects only the latest
                // attempt.
                log = new Vector();
                addLog(I18n.translate("i.connecting to server..."));

                // configure connection
                String url = source.baseUrl + source.query;
                Log.log("MonitoredDownloadMap.run: connecting to: "+url);

                // The URL is source.name followed directly by source.location, with no separator
                // added.
                connection = (HttpConnection)
                    Connector.open(url, Connector.READ_WRITE);
                connection.setRequestProperty("Referer",
                    "http://maps.example/portal/location/");
                connection.setRequestProperty("User-Agent",
                    System.getProperty("microedition.platform"));

                // send request and wait for response
                int responseCode = connection.getResponseCode();
                addLog(I18n.translate("i.request sent..."));
                // A non-200 response neither retries nor sets succeeded, so the task ends ready
                // but without a result.
                if (responseCode==HttpConnection.HTTP_OK) {
                    // open input stream
                    stream = connection.openInputStream();

                    // decode the image
                    Image image = Image.createImage(stream);

                    // add log entry
                    addLog(I18n.translate("i.response received..."));
                    // The result is a one-element array holding the decoded Image.
                    Object[] params = new Object[1];
                    params[0] = image;
                    this.result = new NetResult(params);
                    succeeded = true;
                }
            } catch (SecurityException e) {
                // A permission refusal is not retried; asking again would just prompt the user
                // again.
                succeeded = false;
                e.printStackTrace();
                addLog(I18n.translate("i.connection failed")+"...");
                addLog(I18n.translate("i.denied by user")+"...");
            } catch (Exception e) { succeeded = false;
                e.printStackTrace();
                addLog(I18n.translate("i.connection failed"));
                if (e.getMessage()!=null) addLog(e.getMessage());
                repeat = true;
            } catch (Error e) { succeeded = false;
                e.printStackTrace();
                addLog(I18n.translate("i.connection failed"));
                if (e.getMessage()!=null) addLog(e.getMessage());
                repeat = true;
            } finally { try {
                // The stream and the connection are closed after every attempt, including retried
                // ones; close failures are ignored so they cannot interrupt the loop.
                if (stream!=null) stream.close();
                if (connection!=null) connection.close();
            } catch(IOException e) { }
            }
        }  while (repeat && ++attempts < 3);
        
        // Setting this after the loop makes isReady true only once run has fully finished.
        finished = true;
    }
}
