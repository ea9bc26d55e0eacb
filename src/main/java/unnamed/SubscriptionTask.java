/*
 * Runs a subscription handshake in three stages: it looks up the SMS central number and short
 * code, stores them with a time-based shared code in the config, sends a keyword SMS, then
 * requests the subscriber identity and retries once. Each stage records a message, a step number
 * and a time, which callers poll through getEntries, getStep and getInterval. isReady turns true
 * when run ends, isRunning reports success, and getStatus holds the failure reason.
 */
package unnamed;

import java.util.Vector;

import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;
import no.syneria.wegolf.client.Task;

public final class SubscriptionTask extends Task {

	private WindowControl midlet;

	private boolean done = false;

	private Vector messages = new Vector();

	private long lastUpdate;

	private boolean success = false;

	/**
	 * 1 for lookup, 2 for sending, 3 for identity, 4 when finished.
	 */
	private int step;

	private String phoneNumber;

	private NetResult result;

	/**
	 * Stays null on success; it is set only on failure paths.
	 */
	private Integer status = null;

	public static final Integer STATUS_DENIED_SENDING = new Integer(1);

	public static final Integer STATUS_DENIED_LOOKUP = new Integer(2);

	public static final Integer STATUS_NOT_SUBSCRIBED = new Integer(3);

	private static Integer STATUS_SEND_FAILED = new Integer(4);

	public static final Integer STATUS_LOOKUP_FAILED = new Integer(5);

	public static final Integer STATUS_IDENTITY_FAILED = new Integer(6);

	public SubscriptionTask(WindowControl midlet, String pphoneNumber) {
		this.midlet = midlet;
		this.phoneNumber = pphoneNumber;
	}

	public final long getInterval() {
		return lastUpdate;
	}

	public final String[] getEntries() {
		String[] outMessages = new String[messages.size()];
		for (int i = 0; i < outMessages.length; i++) {
			outMessages[i] = (String) messages.elementAt(i);
		}
		return outMessages;
	}

	public final boolean isReady() {
		return done;
	}

	public final boolean isRunning() {
		return success;
	}

	public final NetResult getResult() {
		return result;
	}

	/**
	 * The step is set before the message is appended.
	 */
	private void logStep(String message, int pstep) {
		step = pstep;
		log(message);
	}

	private void log(String inMessage) {
		messages.addElement(inMessage);
		// getInterval returns this time of the latest message.
		lastUpdate = System.currentTimeMillis();
	}

	public final int getStep() {
		return step;
	}

	public final Integer getStatus() {
		return status;
	}

	// Always waits two seconds, whatever duration is passed.
	private static void sleep(long duration) {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ie) {
		}
	}

	public final void run() {
		try {
			logStep(I18n.translate("i.looking up sms number"), 1);
			sleep(2000);

            ServerConnectWorker lookupRequest = midlet.app.buildSalesChannelRequest();
			lookupRequest.run();
			// Error code 1 makes the catch block choose a lookup status.
			if (!lookupRequest.isRunning()) {
				throw new ScreenException(this, 1, lookupRequest.isCancelable(), lookupRequest
						.isTimedOut());
			}

			// The lookup map sits in the first result slot; ShortCode falls back to a default when
			// absent.
			StringStore map = (StringStore) lookupRequest.getResult().results[0];

			String smsCentral = map.get("SMSCentral");
			String shortCode = (map.get("ShortCode") != null) ? map
					.get("ShortCode") : "WEGOLF";

			Log.log("GET_SMSCENTRAL_PHONE_NO_END: smsCentral = " + smsCentral);
			Config config = midlet.app.loadConfig();
			config.setScoreCard(smsCentral);
			midlet.app.saveConfig(config);

			String channelImei = midlet.midlet.getAppProperty("Wegolf-Channel");
			// The current time in milliseconds serves as the shared code; it is saved to the
			// config, sent in the keyword and passed to the identity request.
			String sharedCode = Long.toString(System.currentTimeMillis());

			config.setScoreClass(sharedCode);
			midlet.app.saveConfig(config);

			// With the default short code, no channel property and shared code 1000, this gives
			// the default code, then " licenseWCode channel:unknown sharedCode:1000".
			String synchroKeyword = shortCode
					+ " licenseWCode "
					+ ((channelImei != null) ? "channel:" + channelImei
							: "channel:unknown") + " " + "sharedCode:"
					+ sharedCode;
			Log.log("keyword: " + synchroKeyword);

			ImageScaler[] smsArray = new ImageScaler[1];
			smsArray[0] = new ImageScaler(smsCentral, synchroKeyword);
			logStep(I18n.translate("i.sending to") + " " + smsCentral, 2);

			sleep(2000);

            ServerConnectTask sendTask = new ServerConnectTask(smsArray);
			sendTask.run();

			if (!sendTask.isRunning()) {
				throw new ScreenException(this, 2, sendTask.isCancelable());
			}

			logStep(I18n.translate("i.retrieving identity"), 3);
			sleep(2000);

            ServerConnectWorker identityRequest = midlet.app.buildSmsRequest(
					sharedCode, phoneNumber);
			identityRequest.run();

			if (!identityRequest.isRunning()) {
				throw new ScreenException(this, 3, identityRequest.isCancelable());
			}

			// The identity map is read from the second result slot.
			StringStore smsMap = (StringStore) identityRequest.getResult().results[1];
			Subscription sub = (Subscription) Subscription.parse(smsMap
					.get("Subscriber"));

			// A null SPN triggers one retry with the same shared code and phone number; a second
			// null gives STATUS_NOT_SUBSCRIBED.
			if (sub.getSpn() == null) {
				logStep(I18n.translate("i.retrying"), 3);
				sleep(2000);
				identityRequest = midlet.app.buildSmsRequest(sharedCode,
						phoneNumber);
				identityRequest.run();
				if (!identityRequest.isRunning()) {
					throw new ScreenException(this, 3, identityRequest.isCancelable());
				}

				smsMap = (StringStore) identityRequest.getResult().results[1];
				sub = (Subscription) Subscription.parse(smsMap.get("Subscriber"));
			}

			if (sub.getSpn() == null) {
				status = STATUS_NOT_SUBSCRIBED;
				// This failure throws nothing, so status is set here directly.
				success = false;
			} else {
				logStep(I18n.translate("a.done"), 4);
				sleep(2000);
				// The result comes from whichever identity request ran last.
				result = identityRequest.getResult();
				success = true;
			}

		} catch (ScreenException se) {
			// Codes 1 and 3 share statuses: fatal means denied by the user, silent means the
			// identity request failed, and anything else means the lookup failed.
			if (se.errorCode == 1 || se.errorCode == 3) {
				if (se.fatal) {
					status = STATUS_DENIED_LOOKUP;
					log(I18n.translate("i.denied by user"));
				}
				else if (se.silent) {
					status = STATUS_IDENTITY_FAILED;
					log(I18n.translate("i.connection failed"));
				} else {
					status = STATUS_LOOKUP_FAILED;
					log(I18n.translate("i.connection failed"));
				}
			} else if (se.errorCode == 2) {
				// Code 2 is the SMS send: fatal means denied by the user, otherwise the send
				// failed.
				if (se.fatal) {
					status = STATUS_DENIED_SENDING;
					log(I18n.translate("i.denied by user"));
				} else {
					status = STATUS_SEND_FAILED;
					log(I18n.translate("i.connection failed"));
				}
			}
		}
		// Set after success and after a caught ScreenException; any other exception leaves run
		// before this line, so done stays false.
		done = true;
	}
}
