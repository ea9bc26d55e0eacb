/*
 * Reacts to the Bluetooth search flow. A search command starts an RFCOMM device discovery and
 * shows its screen, and a back command dispatches action 400. On completion, action 403 is
 * dispatched with the connection URL of the first found service under "GPSUrl".
 */
package unnamed;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import no.syneria.wegolf.client.I18n;

public final class CommandHandler
implements CommandListener
{
	private WindowControl app;
	private Display display;

    public CommandHandler(WindowControl window) {
        this.app = window;
        this.display = window.display;
    }
    
	/**
	 * This field must be assigned before a search command arrives, because commandAction calls it
	 * without a null check.
	 */
	BluetoothDiscovery discoveryScreen = null;
    public final void commandAction(Command c, Displayable d) {
    	// Bluetooth discovery
        if(c.getLabel().equals(I18n.translate("a.search"))) {
            UUID[] uuidSet = { new UUID(0x3L) }; // RFCOMM

            // Start discovery
            discoveryScreen.startDiscovery(DiscoveryAgent.GIAC, uuidSet);
            display.setCurrent(discoveryScreen.getScreen());
            return;
        } else if(c.equals(BluetoothDiscovery.selectedCommand)) {
		} else if(c.equals(BluetoothDiscovery.backCommand)) {
			app.dispatchAction(400, null);
		} else if(c.equals(BluetoothDiscovery.completedCommand)) {
			ServiceRecord rec  = BluetoothDiscovery.getFirstService();
			String btConnection = rec.getConnectionURL(0, false);

			// Pass the first found service's connection URL on
			ArgMap arg = new ArgMap();
			arg.set("GPSUrl", btConnection);
			app.dispatchAction(403, arg);
		}

		return;
	}
}
