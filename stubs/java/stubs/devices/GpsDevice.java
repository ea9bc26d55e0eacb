/*
 * Stand-in for a Bluetooth NMEA GPS receiver: on its own BlueCove emulator stack it offers a serial
 * port (SPP) service; each connection gets $GPGGA and $GPRMC for the route once a second, as a real
 * receiver sends them without being asked (what the phone writes, e.g. "$STA", is not read).
 * serve() gives the same stream to the serial-port stand-in.
 */
package stubs.devices;

import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.MicroeditionConnector;

/** Runs on the GPS device's emulator stack (EmulatorTestsHelper.runNewEmulatorStack). */
public final class GpsDevice implements Runnable {
    private static final String URL = "btspp://localhost:" + new UUID(0x1101) + ";name=GPS";

    public void run() {
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector.open(URL);
            final Object stack = BlueCoveImpl.getThreadBluetoothStackID();
            while (true) {
                final StreamConnection c = notifier.acceptAndOpen();
                new Thread(() -> {
                    BlueCoveImpl.setThreadBluetoothStackID(stack);
                    try (OutputStream out = c.openOutputStream()) {
                        serve(out);
                    } catch (IOException | InterruptedException e) {
                        // the phone closed the connection
                    } finally {
                        try {
                            c.close();
                        } catch (IOException e) {
                            // already gone
                        }
                    }
                }, "GPS device connection").start();
            }
        } catch (IOException e) {
            System.err.println("GPS device stopped: " + e);
        }
    }

    /** Writes one fix a second until the stream fails. */
    public static void serve(OutputStream out) throws IOException, InterruptedException {
        Route route = new Route();
        while (true) {
            out.write(Nmea.sentences(route.update(), System.currentTimeMillis()).getBytes("US-ASCII"));
            out.flush();
            Thread.sleep(1000);
        }
    }
}
