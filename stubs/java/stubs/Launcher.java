/*
 * Launcher (not part of the phone app): starts the stand-ins in stubs/ (the sync server replacement
 * and the device stand-ins) and then MicroEmulator with the MIDlet, in one JVM.
 * Usage: stubs.Launcher [window|headless] [more MicroEmulator options]
 */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Launcher {

    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(Arrays.asList(args));
        boolean headless = options.remove("--headless") | options.remove("headless");
        options.remove("window");
        if (headless)
            System.setProperty("java.awt.headless", "true");
        String port = setDefault("stubs.server.port", "18080");
        // Map image hosts are answered by the server replacement; the app's own host is reached directly.
        setDefault("http.proxyHost", "127.0.0.1");
        setDefault("http.proxyPort", port);
        setDefault("http.nonProxyHosts", "127.0.0.1|localhost");
        setDefault("bluecove.stack", "emulator");
        setDefault("microedition.commports", "COM1");
        setDefault("supports.video.capture", "true");
        setDefault("video.snapshot.encodings", "encoding=jpeg&width=640&height=480 encoding=jpeg&width=320&height=240");

        stubs.server.SyncServer.start();
        stubs.devices.Devices.start();

        if (!options.contains("--rms"))
            options.addAll(0, Arrays.asList("--rms", "file"));
        options.addAll(Arrays.asList("--appclassloader", "system", "no.syneria.wegolf.client.Main",
                "--propertiesjad", System.getProperty("stubs.jad", "wegolf.jad")));
        String[] emulatorArgs = options.toArray(new String[0]);
        if (headless)
            org.microemu.app.Headless.main(emulatorArgs);
        else
            org.microemu.app.Main.main(emulatorArgs);
    }

    private static String setDefault(String key, String value) {
        if (System.getProperty(key) == null)
            System.setProperty(key, value);
        return System.getProperty(key);
    }
}
