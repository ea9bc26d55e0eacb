/*
 * Sends text messages through the wireless messaging API to each ImageScaler's number, on an
 * application port when appId is given. Each step appends a status line and refreshes the
 * timestamp. The send returns a status code: 2 when all messages went out, 3 on an IO failure and
 * 4 when the user denied access. A single static instance and a lazily opened server connection on
 * the shared port are used by the listener and closer threads that this class starts.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import no.syneria.wegolf.client.I18n;

/**
 * Sends SMS requests and keeps a growing list of status lines, timestamped by the last
 * append.
 */
public final class SmsServer {
    private String[] statusLines;
    private int status;
    private int progress;
    private long lastSentTime;
    public static String port = "5000";
    static SmsServer instance;
    /**
     * Opened once by openServerConnection and then handed back on every later call.
     */
    static MessageConnection serverConnection;

	public SmsServer(String[] statusLines) {
	    this.statusLines = statusLines;
    }
	
    /**
     * Created lazily with no status lines, so the first addStatusLine starts a one-element array.
     */
    public static SmsServer getInstance() {
		if( instance == null ) {
			instance = new SmsServer( null );
		}
	    return instance;
    }

	public final long getTimestamp() {
	    return lastSentTime;
    }

	public final String[] getStatusLines() {
	    return statusLines;
    }

	/**
	 * Grows the array by one and copies the old lines on each call. The time of this append is
	 * what getTimestamp reports, whether or not a send succeeded.
	 */
	private void addStatusLine(String s) {
		if( statusLines == null || statusLines.length == 0) {
			statusLines = new String[1];
		} else {
			String[] as = new String[statusLines.length + 1];
			for(int i = 0; i < statusLines.length; i++) {
				as[i] = statusLines[i];
			}
	
			statusLines = as;
		}
		statusLines[statusLines.length - 1] = s;
		lastSentTime = System.currentTimeMillis();
	}

	public final int getProgress() {
	    return progress;
    }

	public final int sendSms(ImageScaler message, String appId) {
	    ImageScaler messages[] = new ImageScaler[1];
	    messages[0] = message;
	    return sendSmsInternal(messages, appId);
    }

	public final int sendSms(ImageScaler messages[]) {
	    return sendSmsInternal(messages, null);
    }

	private int sendSmsInternal(ImageScaler messages[], String appId) {
	    try {
		    status = 0;
		    addStatusLine((new StringBuffer()).append(I18n.translate("i.connecting")).append("...").toString());
		    // If a message throws, the loop stops, so later messages are not sent and the status
		    // shows the failure.
		    for(int i = 0; i < messages.length; i++) {
                Log.log( "SMSServer.sendSMS: Sending sms to: " + messages[ i ].number );
			    MessageConnection messageconnection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(messages[i].number).append(appId != null ? (new StringBuffer()).append(":").append(appId).toString() : "").toString(), 2);
			    try {
				    TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
				    textmessage.setPayloadText(messages[i].text);
				    messageconnection.send(textmessage);
			    } finally {
				    messageconnection.close();
			    }
			    Log.log( "SMSServer.sendSMS: SUCCESS" );
		    }
	
		    addStatusLine(I18n.translate("i.request sent..."));
		    status = 2;
        } catch(SecurityException securityexception) {
		    Log.logError(securityexception);
		    addStatusLine((new StringBuffer()).append(I18n.translate("i.connection failed")).append("...").toString());
		    addStatusLine((new StringBuffer()).append(I18n.translate("i.denied by user")).append("...").toString());
		    status = 4;
	    } catch(IOException ioexception) {
		    Log.logError(ioexception);
		    addStatusLine("i.sending sms failed...");
		    status = 3;
	    }
	    return status;
    }

	public final void startListening(Callback callback) {
	    Thread thread = new Thread(new SmsReceiver(this, port, callback), "IncommingSMS");
	    thread.start();
	}

	public final void startServer() {
	    Thread thread = new Thread(new ConnectionCloser(this));
	    thread.start();
	}

	/**
	 * Static setter that stores the progress on the given instance and returns the same value.
	 */
	static int setProgress(SmsServer smsserver, int i) {
	    smsserver.progress = i;
	    return i;
    }

	static MessageConnection openServerConnection() throws IOException {
	    String s = (new StringBuffer()).append("sms://:").append(port).toString();
	    // Only the first call opens the connection, and later calls reuse it.
	    if( serverConnection == null ) {
	    	Log.logInfo("SMSServer.getMessageConnection: Starting server on: " + s);
			serverConnection = (MessageConnection) Connector.open( s, Connector.READ_WRITE );
	    } else {
			Log.log( "SMSServer.getMessageConnection: messageConnection is NOT null" );
	    }
	    return serverConnection;
    }
}
