/*
 * Stand-in for the radio side of the phone: starts the BlueCove emulator (in-process server, one
 * stack for the phone and one for the GPS device with its SPP service) before the MIDlet runs.
 */
package stubs.devices;

import javax.bluetooth.BluetoothStateException;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/** Called once by the launcher, in the JVM and thread that then starts MicroEmulator. */
public final class Devices {
    private Devices() {
    }

    public static void start() throws BluetoothStateException {
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        // threads without a stack of their own (the MIDlet's) use the phone's
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        EmulatorTestsHelper.runNewEmulatorStack(new GpsDevice());
    }
}
