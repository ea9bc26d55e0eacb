package unnamed;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Allows the midlet to receive messages from the SMS service.
 */
public final class SmsReceiver implements Runnable {

    // Flag to indicate whether this Runnable is running
    private boolean running;

    // Listener to be notified
    private Callback listener;

	final private SmsServer service;

    /**
     * Constructor. No SMS server connection is implicitly opened by the constructor.
     * The connection is started by calling the run() method.
     */
    public SmsReceiver(SmsServer smsServer, String port, Callback callback) {
		this.service = smsServer;
        // Set the running flag to false
        running = false;

        // Register the listener
        listener = callback;
    }

    /**
     * Opens an SMS server connection and passes each received message to the listener.
     */
    public final void run() {

        MessageConnection smsconn;
        TextMessage msg;

        try {
            // Report progress
        	SmsServer.setProgress(service, 0);

            // Open an SMS server connection
        	SmsServer.openServerConnection();
            SmsServer.setProgress(service, 1);

            // Enter the message receiving loop
            while (true) {

                // Wait for a message to arrive
                smsconn = SmsServer.openServerConnection();
                msg = (TextMessage) smsconn.receive();

                Log.log("ReceiveSMSRunnable.run: Received message from: "
                        + msg.getAddress());
                Log.log("ReceiveSMSRunnable.run: Received message cont: "
                        + msg.getPayloadText());

                String tempPhone = msg.getAddress();

                // Strip the sms:// prefix from the address
                tempPhone = tempPhone.substring("sms://".length());
            	
                // Drop everything up to and including a '+'
                int strippingStart = 0;
                if (tempPhone.indexOf("+") != -1)
                	strippingStart = tempPhone.indexOf("+") + 1;
            	tempPhone = tempPhone.substring(strippingStart);
            	
            	// Cut off a port suffix
            	int strippingEnd = tempPhone.length();
            	if (tempPhone.indexOf(":") != -1)
            		strippingEnd = tempPhone.indexOf(":");

            	tempPhone = tempPhone.substring(0, strippingEnd);
            	
                SmsServer.setProgress(service, 2);
                
                listener.accept(new ImageScaler(tempPhone, msg.getPayloadText()));
            }
        } catch (IOException ioe) {
            Log.logInfo("ReceiveSMSRunnable.run:" + ioe.getMessage());
            SmsServer.setProgress(service, 3);
        } catch (SecurityException se) {
            Log.logInfo("ReceiveSMSRunnable.run: Access denied by user");
            SmsServer.setProgress(service, 4);
        } catch (Exception e) {
            Log.logWarning(e.getMessage());
            SmsServer.setProgress(service, 3);
        }
    }
}
