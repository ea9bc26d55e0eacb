/*
 * Stand-in for JSR-135 (Mobile Media API) Manager, ahead of microemu's on the class path:
 * microemu's createPlayer("capture://video") returns null; this one gives the phone's camera
 * (stubs.devices.CameraPlayer). It plays no other media.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
    private Manager() {
    }

    /** The camera plays nothing over a protocol such as http: no content types. */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://video")) {
            throw new MediaException("no player for " + locator);
        }
        return new stubs.devices.CameraPlayer();
    }
}
