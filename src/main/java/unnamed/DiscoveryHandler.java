/*
 * Receives the JSR-82 inquiry and service-search callbacks and appends each result to
 * BluetoothDiscovery's static vectors. When an inquiry ends it tells the current screen, which
 * must be a BluetoothDeviceList, to refresh. When a service search ends it starts a
 * CommandRunnable on a new thread.
 */
package unnamed;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Collects the devices and services found by BluetoothDiscovery's inquiry and service search.
 */
final class DiscoveryHandler implements DiscoveryListener {

    private final BluetoothDiscovery bluetoothDiscovery;

    public DiscoveryHandler(BluetoothDiscovery bluetoothdiscovery)
    {
        super();
        bluetoothDiscovery = bluetoothdiscovery;
    }

    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
    {
        BluetoothDiscovery.devices.addElement(remoteDevice);
        try {
            // With false the stack may return a cached name without asking the device; if the
            // lookup throws, the device is kept but no name is added.
            BluetoothDiscovery.deviceNames.addElement(remoteDevice.getFriendlyName(false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void inquiryCompleted(int discType)
    {
        ((BluetoothDeviceList) bluetoothDiscovery.getScreen()).refreshDevices();
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] serviceRecords)
    {
        for (int i = 0; i < serviceRecords.length; i++) {
            BluetoothDiscovery.services.addElement(serviceRecords[i]);
        }
    }

    public final void serviceSearchCompleted(int transID, int respCode)
    {
        new Thread(new CommandRunnable(bluetoothDiscovery, 1)).start();
    }
}
