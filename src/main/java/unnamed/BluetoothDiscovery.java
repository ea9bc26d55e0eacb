/*
 * Runs a Bluetooth device inquiry, lists the results on a screen, and starts a service search on
 * the device the user picks. createResultList must be called before startDiscovery, commandAction
 * or getScreen, because each of them uses resultList without a null check. Found devices, their
 * names and found services are kept in static vectors that other classes can read, for example
 * through getFirstService, so every instance shares them. The constructor stores the caller's
 * listener and itself in static fields, so those fields hold whichever instance was built most
 * recently.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;

import no.syneria.wegolf.client.I18n;

public final class BluetoothDiscovery implements CommandListener {

    /**
     * These are public static commands for other classes to use; within this class only
     * backCommand is sent, to tell listener about a back action.
     */
    public static Command completedCommand = new Command("COMPLETED", Command.SCREEN, 1);
    public static Command selectedCommand = new Command("SELECTED", Command.SCREEN, 1);

    private BluetoothDeviceList resultList = null;
    public static Command backCommand = new Command(I18n.translate("a.back"), Command.BACK, 30);

    private LocalDevice local = null;
    private DiscoveryAgent agent = null;
    private int discoveryMode;
    private UUID[] serviceUUIDs = null;
    public static CommandListener listener = null;

    public static Vector devices = new Vector();
    public static Vector deviceNames = new Vector();  // need to keep track of device names separately
    public static Vector services = new Vector();
    /**
     * It is -1 until a device is selected, and then holds the chosen row, which is also used as
     * the index into devices.
     */
    private static int selectedIndex = -1;
    public static BluetoothDiscovery instance = null;

    public BluetoothDiscovery(CommandListener cl) {
        super();
        listener = cl;
        instance = this;
    }

    public final void createResultList() {
        resultList = new BluetoothDeviceList();
    }

    public static void log(String s) {
        Log.log(s);
    }

    public final Screen getScreen() {
        return resultList;
    }

    /**
     * Returns null while services is empty, for example before any service search or right after a
     * new selection clears it.
     */
    public static ServiceRecord getFirstService() {
        if (services.size() > 0) {
            return (ServiceRecord) services.elementAt(0);
        } else {
            return null;
        }
    }

    /**
     * Clears earlier devices, names and rows but not services. Services are cleared only when a device
     * is selected.
     */
    public final void startDiscovery(int deviceClass, UUID[] uuids) {
        try {
            discoveryMode = deviceClass;
            serviceUUIDs = uuids;

            devices.removeAllElements();
            deviceNames.removeAllElements();
            resultList.deleteAll();

            // If BT radio isn't on, we'll get an exception here and abort.
            local = LocalDevice.getLocalDevice();
            // This call makes the local device discoverable as well. Like getLocalDevice and
            // startInquiry, it can throw BluetoothStateException, which is handled in the catch
            // below.
            local.setDiscoverable(DiscoveryAgent.GIAC);
            agent = local.getDiscoveryAgent();
            agent.startInquiry(deviceClass, new DiscoveryHandler(this));
            // The wait row is added only after startInquiry returns without error, and
            // commandAction refuses to select a row that shows this text.
            resultList.append("[" + I18n.translate("m.please wait") + "...]", null);
        } catch (BluetoothStateException e) {
            e.printStackTrace();
            resultList.append("[" + I18n.translate("m.bluetooth unavailable") + "]", null);
            // The unavailable row is then the only entry, so removing the select command leaves
            // nothing to choose.
            resultList.removeCommand(resultList.selectCommand);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are told apart by their translated labels, so a command whose label matches
        // none of the three does nothing. Search reruns discovery with the device class and UUIDs
        // kept from the previous startDiscovery call.
        if (displayable == resultList && command.getLabel().equals(I18n.translate("a.search"))) {
            startDiscovery(discoveryMode, serviceUUIDs);
        } else if (displayable == resultList && command.getLabel().equals(I18n.translate("a.back"))) {
            // Return to last screen, inform of manual command.
            listener.commandAction(backCommand, resultList);
        } else if (displayable == resultList && command.getLabel().equals(I18n.translate("a.select")) &&
                !resultList.getString(resultList.getSelectedIndex()).equals("[" + I18n.translate("m.please wait") + "...]") &&
                resultList.getSelectedIndex() < devices.size()) {
            // Assumes list positions line up with the order of the devices vector; a row past its
            // end is the "no device found" placeholder.
            selectedIndex = resultList.getSelectedIndex();
            RemoteDevice remoteDevice = (RemoteDevice) devices.elementAt(selectedIndex);
            // Servicesøk.
            services.removeAllElements();
            try {
                // Uses the agent stored by the last startDiscovery call. A null attribute set asks
                // only for the default service attributes.
                agent.searchServices(null, serviceUUIDs, remoteDevice, new DiscoveryHandler(this));
                // follow the service search in a background thread
                new Thread(new CommandRunnable(this, 3)).start();
            } catch (BluetoothStateException e) {
                // If the search cannot start, the error is only printed, no background thread is
                // started and services stays empty.
                e.printStackTrace();
            }
        }
    }
}
