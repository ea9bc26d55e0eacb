/*
 * Stand-in for the phone's serial ports (the "comm:" scheme, found by microemu's Connector as
 * com.sun.cdc.io.j2me.comm.Protocol): every port has an NMEA GPS receiver on it.
 */
package com.sun.cdc.io.j2me.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

import com.sun.cdc.io.ConnectionBaseInterface;

import stubs.devices.GpsDevice;

/** Opens "comm:PORT[;baudrate=N]" as a stream to a GPS receiver (GpsDevice.serve). */
public class Protocol implements ConnectionBaseInterface, StreamConnection {
    private final PipedInputStream fromGps = new PipedInputStream(4096);
    /** What the phone writes to the receiver (e.g. "$STA") is not read. */
    private final OutputStream toGps = OutputStream.nullOutputStream();

    public Connection openPrim(String name, int mode, boolean timeouts) {
        try {
            PipedOutputStream gpsOut = new PipedOutputStream(fromGps);
            new Thread(() -> {
                try (gpsOut) {
                    GpsDevice.serve(gpsOut);
                } catch (IOException | InterruptedException e) {
                    // the phone closed the port
                }
            }, "GPS on " + name).start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public InputStream openInputStream() {
        return fromGps;
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(fromGps);
    }

    public OutputStream openOutputStream() {
        return toGps;
    }

    public DataOutputStream openDataOutputStream() {
        return new DataOutputStream(toGps);
    }

    public void close() throws IOException {
        fromGps.close();
        toGps.close();
    }
}
