/*
 * Runnable that forwards one command to BluetoothDiscovery's shared static listener, passing the
 * discovery's screen as the displayable. The action code fixed at construction picks which static
 * command is sent.
 */
package unnamed;

final class CommandRunnable implements Runnable {

    private final BluetoothDiscovery bluetoothDiscovery;
    private int action;

    public CommandRunnable(BluetoothDiscovery bluetoothdiscovery, int i)
    {
        super();
        bluetoothDiscovery = bluetoothdiscovery;
        action = i;
    } 

    public final void run()
    {
        // Codes 1 and 2 both send completedCommand, 3 sends selectedCommand, and any other code
        // sends nothing.
        switch(action)
        {   
        default:
            break;

        case 1:
            BluetoothDiscovery.listener.commandAction(BluetoothDiscovery.completedCommand, bluetoothDiscovery.getScreen());
            break;

        case 2:
            BluetoothDiscovery.listener.commandAction(BluetoothDiscovery.completedCommand, bluetoothDiscovery.getScreen());
            break;

        case 3:
            BluetoothDiscovery.listener.commandAction(BluetoothDiscovery.selectedCommand, bluetoothDiscovery.getScreen());
            break;
        }
    }
}
