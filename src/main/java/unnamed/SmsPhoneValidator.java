package unnamed;

import no.syneria.wegolf.client.Task;

/**
 * Validates a phone number by sending it an SMS on the SMS port and waiting for that SMS to arrive.
 * Running (with the received ImageScaler as result) when it came back, cancelable when sending was
 * denied, neither when it did not arrive in time.
 */
final class SmsPhoneValidator extends Task implements Callback {
    private static final long WAIT_MILLIS = 60000;
    private final String phoneNo;
    private final String code = Long.toString(System.currentTimeMillis());
    private ImageScaler received;
    private int sendStatus;
    private boolean done = false;

    SmsPhoneValidator(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public final void run() {
        SmsServer server = SmsServer.getInstance();
        server.startListening(this);
        sendStatus = server.sendSms(new ImageScaler(phoneNo, code), SmsServer.port);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (sendStatus == 2 && received == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        done = true;
    }

    public final void accept(ImageScaler result) {
        if (code.equals(result.text))
            received = result;
    }

    public final long getInterval() {
        return SmsServer.getInstance().getTimestamp();
    }

    public final String[] getEntries() {
        return SmsServer.getInstance().getStatusLines();
    }

    public final boolean isReady() {
        return done;
    }

    public final boolean isRunning() {
        return received != null;
    }

    public final boolean isCancelable() {
        return sendStatus == 4;
    }

    public final NetResult getResult() {
        return new NetResult(new Object[] { received });
    }
}
