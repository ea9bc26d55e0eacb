/*
 * Stand-in for the SMS network (JSR-120 side): a text to this phone's own number (stubs.phone.number,
 * default 4790000001) on a port reaches the sms://:port connection, a text to the SMS centre
 * (stubs.smsc.number, default 2222) is POSTed to the server replacement's /smsc, any other text
 * is written to ${stubs.outbox:-outbox}/sms/, one file per message.
 */
package stubs.devices;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.wireless.messaging.TextMessage;

/** Routes the texts the phone sends and queues those it receives, per port. */
public final class SmsNetwork {
    private static final Map<String, LinkedList<TextMessage>> inboxes = new HashMap<>();
    private static int outboxCount;

    private SmsNetwork() {
    }

    /** A text message; its address is the recipient's until sent, the sender's once received. */
    public static final class Text implements TextMessage {
        private final String address;
        private String text;

        public Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    private static String digits(String number) {
        return number.startsWith("+") ? number.substring(1) : number;
    }

    public static String ownNumber() {
        return digits(System.getProperty("stubs.phone.number", "4790000001"));
    }

    /** Delivers a text to "number" or "number:port". */
    public static void send(String number, String port, String text) throws IOException {
        if (digits(number).equals(ownNumber()) && port != null) {
            LinkedList<TextMessage> inbox = inbox(port);
            synchronized (inbox) {
                inbox.add(new Text("sms://+" + ownNumber() + ":" + port, text));
                inbox.notifyAll();
            }
        } else if (digits(number).equals(digits(System.getProperty("stubs.smsc.number", "2222")))) {
            URL url = new URL("http://127.0.0.1:" + System.getProperty("stubs.server.port", "18080") + "/smsc");
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("from=" + ownNumber() + "&text=" + URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.US_ASCII));
            }
            int status = c.getResponseCode();
            c.disconnect();
            if (status != 200) {
                throw new IOException("SMS centre answered " + status);
            }
        } else {
            Path dir = Paths.get(System.getProperty("stubs.outbox", "outbox"), "sms");
            Files.createDirectories(dir);
            String name;
            synchronized (SmsNetwork.class) {
                name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-" + (++outboxCount) + "-" + digits(number) + ".txt";
            }
            Files.write(dir.resolve(name), ("To: " + number + (port != null ? ":" + port : "") + "\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static LinkedList<TextMessage> inbox(String port) {
        synchronized (inboxes) {
            return inboxes.computeIfAbsent(port, p -> new LinkedList<>());
        }
    }

    /** Waits for the next text to this phone on the port; closed() ends the wait with an IOException. */
    public static TextMessage receive(String port, java.util.function.BooleanSupplier closed) throws IOException {
        LinkedList<TextMessage> inbox = inbox(port);
        synchronized (inbox) {
            while (inbox.isEmpty()) {
                if (closed.getAsBoolean()) {
                    throw new InterruptedIOException("sms://:" + port + " closed");
                }
                try {
                    inbox.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException(e.toString());
                }
            }
            return inbox.removeFirst();
        }
    }

    /** Wakes the receivers on the port so a closed connection stops waiting. */
    public static void wake(String port) {
        LinkedList<TextMessage> inbox = inbox(port);
        synchronized (inbox) {
            inbox.notifyAll();
        }
    }
}
