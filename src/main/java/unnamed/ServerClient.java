package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import no.syneria.wegolf.client.I18n;

/**
 * Sends StringStore records to the server over HTTP POST and parses the ones it returns.
 * Progress text for the UI is collected in messages, and lastUpdateTime marks each change.
 */
public final class ServerClient {
    private String serverUrl = null;
    private long lastUpdateTime = 0;
    private Vector messages;
    private boolean success = false;
    private String userAgent;
    private boolean denied = false;

    public ServerClient(final String serverUrl, final String version) {
        this.serverUrl = serverUrl;
        userAgent = System.getProperty("microedition.platform");
        if (userAgent == null) {
            userAgent = "Unknown User Agent";
        }
        // The platform property gives "Unknown User Agent" when absent, so the header is never
        // just " v.<version>".
        userAgent += " v." + version;
    }

    /**
     * Tries up to 3 times, stopping after the first attempt that throws nothing. A
     * SecurityException (the user refused the connection) does not set error, so it is never
     * retried. The result holds the entries parsed by the last attempt, and is empty if nothing
     * arrived.
     */
    public final StringStore[] sendAndReceive(StringStore[] entries) {
        final Vector res = new Vector();
        int attempts = 0;
        boolean error = false;
        while (true) {
            HttpConnection con = null;
            DataOutputStream out = null;
            DataInputStream is = null;
            // The first attempt adds the connection parameters after the path. After any failure,
            // error stays true, so later attempts use the plain URL.
            final String url = serverUrl + "wegolf/users" + (error ? "" : ";deviceside=false;ConnectionType=mds-public");
            try {
                // Reset for every attempt, so getMessages shows only the last attempt's progress.
                messages = new Vector();
                res.removeAllElements();
                Log.log("Connecting to: " + url);
                addMessage(I18n.translate("i.connecting to server..."));
                // Open connection for reading and writing
                attempts++;
                con = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                con.setRequestMethod(HttpConnection.POST);
                con.setRequestProperty("Content-Type", "text/plain");
                con.setRequestProperty("User-Agent", userAgent);
                // Open an outputstream to write out data
                out = con.openDataOutputStream();
                for (int i = 0; i < entries.length; i++) {
                    writeMessage(out, entries[i].serialize());
                    Log.log("Sent message to server: \n" + (entries[i].serialize()) + '\n');
                }
                out.flush();
                // Trigger sending of the request. The underlying
                // connection might however have been active
                // already.
                int status = con.getResponseCode();
                Log.log("ResponseCode: " + status);
                if (status == HttpConnection.HTTP_OK) {
                    addMessage(I18n.translate("i.request sent..."));
                } else {
                    throw new IOException("ResponseCode: " + status);
                }
                con.getLength();

                con.getType();
                // Open an input stream for downloading data

                is = con.openDataInputStream();

                int avCount = is.available();
                Log.log("Server.send: is.available()=" + avCount);

                boolean allSegmentsRead = false;
                // readMessage returns null at the end of the stream, which ends the response; a read
                // error fails the attempt.
                while (!allSegmentsRead) {
                    String serializedMsg = readMessage(is);
                    Log.log("Server.send: received:\n" + serializedMsg + '\n');
                    if (serializedMsg == null) {
                        allSegmentsRead = true;
                    }
                    else {
                        StringStore entry = StringStore.parse(serializedMsg);
                        res.addElement(entry);
                    }
                }


                addMessage(I18n.translate("i.response received..."));

                success = true;
                error = false;
            } catch (final SecurityException e) {
                denied = true;
                success = false;
                e.printStackTrace();
                addMessage(I18n.translate("i.connection failed") + "...");
                addMessage(I18n.translate("i.denied by user") + "...");
            } catch (final Exception e) {
                success = false;
                error = true;
                e.printStackTrace();
                addMessage(I18n.translate("i.connection failed"));
                if (e.getMessage() != null) {
                    addMessage(e.getMessage());
                }
            } catch (final Error e) {
                success = false;
                error = true;
                e.printStackTrace();
                addMessage(I18n.translate("i.connection failed"));
                if (e.getMessage() != null) {
                    addMessage(e.getMessage());
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (final IOException ignore) {
                }
            }
            // Stops on success, on denial, or after the third failed attempt.
            if (!error || attempts >= 3) {
                break;
            }
        }

        StringStore[] ret = new StringStore[res.size()];
        for (int i = 0; i < res.size(); i++) {
            ret[i] = (StringStore) res.elementAt(i);
        }
        return ret;
    }

    /**
     * Reads one logical message: either a single UTF string, or a "Segments:n" header followed by
     * n UTF strings that are joined. Returns null when the stream ends at the first string, and
     * throws on a read failure or when the stream ends within the segments.
     */
    private static String readMessage(DataInputStream is) throws IOException {
        String serializedMsg = null;
        try {
            serializedMsg = is.readUTF();
            if (serializedMsg.startsWith("Segments:")) {
                int segments = Integer.parseInt(serializedMsg.substring("Segments:".length()));
                Log.log("Server.readMessage. Segmented message, segments: " + segments);
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < segments; i++) {
                    String segment = is.readUTF();
                    buf.append(segment);
                }
                serializedMsg = new String(buf);
            }

        } catch (EOFException ioe) {
            Log.log("Server.readMessage: End of File encountered ");
            if (serializedMsg != null) {
                throw ioe;
            }
        } catch (IOException ioe) {
            Log.log("Server.readMessage: Connection closed prematurely");
            throw ioe;
        }
        return serializedMsg;
    }

    /**
     * writeUTF cannot write strings whose encoded form exceeds 65535 bytes, so strings longer than
     * 30000 chars are sent as a "Segments:n" header plus chunks. For 65000 chars, segments = 2 + 1
     * = 3, sent as 30000, 30000 and 5000 chars.
     */
    private static void writeMessage(DataOutputStream os, String str) throws IOException {
        int segmentSize = 30000;
        if (str.length() > segmentSize) {
            int segments = (str.length() / segmentSize) + ((str.length() % segmentSize > 0) ? 1 : 0);
            os.writeUTF("Segments:" + segments);
            for (int i = 0; i < segments; i++) {
                String message = str.substring(i * segmentSize,
                        (i + 1 < segments) ? (i + 1) * segmentSize : str.length());
                os.writeUTF(message);
            }
        } else {
            os.writeUTF(str);
        }
    }

    public final long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * messages is created by sendAndReceive, so call this only after at least one send.
     */
    public final String[] getMessages() {
        String[] res = new String[messages.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = (String) messages.elementAt(i);
        }
        return res;
    }

    /**
     * Updating the timestamp lets a polling UI tell that new progress text is available.
     */
    private void addMessage(final String message) {
        messages.addElement(message);
        lastUpdateTime = System.currentTimeMillis();
    }

    public final boolean isSuccess() {
        return success;
    }

    public final boolean isDenied() {
        return denied;
    }
}
