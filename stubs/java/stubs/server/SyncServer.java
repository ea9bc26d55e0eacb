/*
 * Stand-in for the app's sync server (not the real one): the app's POST <Wegolf-Synch-Url>wegolf/users
 * wire format, the SMS centre's HTTP inlet and plain map images, on 127.0.0.1 only.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's sync server (not the real one); settings are system properties, see start().
 */
public final class SyncServer {

    private static HttpServer server;
    private static TopicStore store;
    private static SignUp signUp;
    private static Weather weather;
    private static File outbox;
    private static final AtomicInteger mailCount = new AtomicInteger();

    private SyncServer() {
    }

    /**
     * Starts the server once (later calls do nothing) and returns when it listens. Properties:
     * stubs.server.port (18080), stubs.data (stubs/data; this server uses its server/ folder),
     * stubs.server.store (stubs.data/server/store), stubs.outbox (outbox), stubs.smsc.number (2222),
     * stubs.smsc.shortcode (GOLF), stubs.latest.version (1.1.0).
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        File data = new File(System.getProperty("stubs.data", "stubs/data"), "server");
        File storeDir = new File(System.getProperty("stubs.server.store", new File(data, "store").getPath()));
        outbox = new File(System.getProperty("stubs.outbox", "outbox"));
        store = new TopicStore(new File(data, "seed"), storeDir);
        signUp = new SignUp(new File(storeDir, "smsc.txt"));
        weather = new Weather(new File(data, "weather-places.txt"));
        int port = Integer.getInteger("stubs.server.port", 18080);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.createContext("/", SyncServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubs.server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so its dispatcher thread is one too and never keeps the JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        log("listening on 127.0.0.1:" + port + ", data " + data + ", store " + storeDir + ", outbox " + outbox);
    }

    /** Starts the server and waits. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("POST") && path.startsWith("/wegolf/users")) {
                send(ex, 200, "text/plain", users(body));
            } else if (method.equals("POST") && path.equals("/smsc")) {
                send(ex, 200, "text/plain", smsc(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET")) {
                send(ex, 200, "image/png", mapImage(ex.getRequestURI().getRawQuery()));
            } else {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** Reads the app's messages (writeUTF each, "Segments:n" for long ones) and writes the answers the same way. */
    private static byte[] users(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        while (true) {
            String text;
            try {
                text = in.readUTF();
            } catch (EOFException end) {
                break;
            }
            if (text.startsWith("Segments:")) {
                int n = Integer.parseInt(text.substring("Segments:".length()));
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < n; i++) {
                    b.append(in.readUTF());
                }
                text = b.toString();
            }
            Map<String, String> m = parse(text);
            List<Map<String, String>> replies = answer(m);
            log(m.get("M2T") + " " + summary(m) + " -> " + replies.size() + " message(s)");
            for (Map<String, String> r : replies) {
                writeMessage(out, serialize(r));
            }
        }
        out.flush();
        return buf.toByteArray();
    }

    private static List<Map<String, String>> answer(Map<String, String> m) throws IOException {
        String type = String.valueOf(m.get("M2T"));
        String subscriber = m.get("Subscriber");
        if (subscriber == null || subscriber.isEmpty()) {
            subscriber = "Anonymous";
        }
        String topic = m.get("Topic");
        List<Map<String, String>> replies = new ArrayList<>();
        switch (type) {
            case "DirectoryListReq":
                for (String entry : store.directory(subscriber, topic, m.get("DirListSearchString"))) {
                    replies.add(reply("DirectoryListResp", "Topic", topic, "DirList", entry));
                }
                break;
            case "TopicGetReq":
                if ("Subscriber".equals(topic)) {
                    replies.add(reply("TopicGetResp", "Topic", topic, "Subscriber", signUp.subscriber(m.get("TopicId"))));
                } else {
                    String[] found = store.get(subscriber, topic, m.get("TopicId"));
                    if (found != null) {
                        replies.add(reply("TopicGetResp", "Subscriber", found[0], "Topic", topic, "TopicId",
                                m.get("TopicId"), topic, found[1]));
                    }
                }
                break;
            case "TopicStoreReq":
                replies.add(reply("TopicStoreResp", "Topic", topic, "TopicId", store.put(subscriber, topic, m.get(topic))));
                break;
            case "SendMail":
                replies.add(reply("SendMailResp", "File", mail(subscriber, m.get("Mail"))));
                break;
            case "WeatherReq":
                String forecast = weather.forecast(Double.parseDouble(m.get("lat")), Double.parseDouble(m.get("lng")));
                replies.add(forecast != null ? reply("WeatherResp", "Forecast", forecast) : reply("WeatherResp"));
                break;
            case "SMSCentral":
                replies.add(reply("SMSCentralResp", "SMSCentral", System.getProperty("stubs.smsc.number", "2222"),
                        "ShortCode", System.getProperty("stubs.smsc.shortcode", "GOLF")));
                break;
            case "LatestSwVersion":
                replies.add(reply("LatestSwVersionResp", "Version", System.getProperty("stubs.latest.version", "1.1.0")));
                break;
            case "CreateSubscription":
                // Licence codes are a licence server's business: this stand-in refuses every one (no Subscriber field).
                replies.add(reply("CreateSubscriptionResp", "Error", "licence refused"));
                break;
            default:
                replies.add(reply("ErrorResp", "Error", "unknown request " + type));
        }
        return replies;
    }

    private static String summary(Map<String, String> m) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[] {"Subscriber", "Topic", "TopicId", "DirListSearchString", "lat", "lng"}) {
            if (m.get(k) != null) {
                b.append(k).append('=').append(m.get(k)).append(' ');
            }
        }
        return b.toString().trim();
    }

    /** SMS centre inlet: form fields from and text, as the phone's SMS stand-in posts them. */
    private static String smsc(String form) {
        String from = null;
        String text = null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.equals("from")) {
                from = value;
            } else if (key.equals("text")) {
                text = value;
            }
        }
        String result = signUp.sms(from, text);
        log("SMS from " + from + ": " + text + " -> " + result);
        return result + "\n";
    }

    /** Writes one mail (MT;to;MF;from;MS;subject;MB;body;MBH;false;) to its own file in the outbox. */
    private static String mail(String subscriber, String mail) throws IOException {
        String text = String.valueOf(mail);
        int mf = text.indexOf(";MF;");
        int ms = text.indexOf(";MS;", mf + 1);
        int mb = text.indexOf(";MB;", ms + 1);
        int mbh = text.lastIndexOf(";MBH;");
        String content;
        if (text.startsWith("MT;") && mf > 0 && ms > mf && mb > ms && mbh >= mb) {
            content = "Subscriber: " + subscriber + "\nTo: " + text.substring(3, mf) + "\nFrom: " + text.substring(mf + 4, ms)
                    + "\nSubject: " + text.substring(ms + 4, mb) + "\n\n" + text.substring(mb + 4, mbh) + "\n";
        } else {
            content = "Subscriber: " + subscriber + "\n\n" + text + "\n";
        }
        outbox.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-" + mailCount.incrementAndGet() + ".txt";
        File file = new File(outbox, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** A plain PNG of the size asked by a static-map query (size=WxH), 256x256 without one. */
    private static byte[] mapImage(String query) throws IOException {
        int w = 256;
        int h = 256;
        Matcher size = Pattern.compile("(?:^|&)size=(\\d+)x(\\d+)").matcher(query == null ? "" : query);
        if (size.find()) {
            w = Math.max(1, Math.min(1024, Integer.parseInt(size.group(1))));
            h = Math.max(1, Math.min(1024, Integer.parseInt(size.group(2))));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xC8E6B4));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x5A8C46));
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        log("map image " + w + "x" + h);
        return out.toByteArray();
    }

    private static Map<String, String> reply(String type, String... keyValues) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("M2T", type);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return m;
    }

    /** The app's StringStore text: key^value^ pairs. */
    static Map<String, String> parse(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        String[] t = text.split("\\^", -1);
        for (int i = 0; i + 1 < t.length; i += 2) {
            m.put(t[i], t[i + 1]);
        }
        return m;
    }

    static String serialize(Map<String, String> m) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            b.append(e.getKey()).append('^').append(e.getValue()).append('^');
        }
        return b.toString();
    }

    /** Like the app's ServerClient.writeMessage: over 30000 chars goes as "Segments:n" and n chunks. */
    static void writeMessage(DataOutputStream out, String text) throws IOException {
        int size = 30000;
        if (text.length() <= size) {
            out.writeUTF(text);
            return;
        }
        int n = (text.length() + size - 1) / size;
        out.writeUTF("Segments:" + n);
        for (int i = 0; i < n; i++) {
            out.writeUTF(text.substring(i * size, Math.min(text.length(), (i + 1) * size)));
        }
    }

    static void log(String line) {
        System.out.println("[sync server stand-in] " + line);
    }
}
