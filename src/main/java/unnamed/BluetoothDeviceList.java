package unnamed;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import no.syneria.wegolf.client.I18n;

/**
 * Implicit list of discovered devices. Its commands are handled by BluetoothDiscovery.instance.
 */
final class BluetoothDeviceList extends List {

  public Command selectCommand =
    new Command(I18n.translate("a.select"), Command.SCREEN, 1);

  public BluetoothDeviceList() {
    super(I18n.translate("t.bluetooth devices"), List.IMPLICIT);
    addCommand(selectCommand);
    addCommand(new Command(I18n.translate("a.search"), Command.SCREEN, 2));
    addCommand(BluetoothDiscovery.backCommand);
    setSelectCommand(selectCommand);
    setCommandListener(BluetoothDiscovery.instance);
  }

  public final void refreshDevices() {
    // A sole entry is removed first, which clears the placeholder. With more entries, the old
    // items stay and new ones are appended.
    if (size() == 1) { delete(0); }
    if (BluetoothDiscovery.devices.size() > 0) {
      for (int i = 0; i < BluetoothDiscovery.devices.size(); i++) {
        RemoteDevice device =
          (RemoteDevice) BluetoothDiscovery.devices.elementAt(i);
        try {
          // Passing false uses the cached name without asking the device. A device without a
          // name is listed by its address, so the rows stay in step with the devices vector.
          append(device.getFriendlyName(false), null);
        } catch (Exception ioe) {
          ioe.printStackTrace();
          append(device.getBluetoothAddress(), null);
        }
      }
    } else {
      append(
        "[" + I18n.translate("m.no device found") + "]", null
      );
    }
  }
}
