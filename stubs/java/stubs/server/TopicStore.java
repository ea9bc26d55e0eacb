/*
 * Stand-in for the app's sync server (not the real one): the records it keeps, their listings and
 * the course searches (country, name, near a position).
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the sync server's record store (not the real one): subscriber, topic and record key
 * to record text, kept in memory and as one file per record under the store folder.
 */
final class TopicStore {

    /** subscriber -> topic -> record key -> record text */
    private final Map<String, Map<String, Map<String, String>>> records = new TreeMap<>();
    private final File storeDir;

    TopicStore(File seedDir, File storeDir) {
        this.storeDir = storeDir;
        load(seedDir);
        // English is served from the app's own default strings, not from a copy in the seed.
        try (java.io.InputStream in = TopicStore.class.getResourceAsStream("/i18n/strings_default.txt")) {
            remember("Public", "I18NStrings", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        load(storeDir);
    }

    /** Reads root/subscriber/topic/*.txt; leading '#' lines are comments, the key comes from the text. */
    private void load(File root) {
        File[] subscribers = root.listFiles(File::isDirectory);
        if (subscribers == null) {
            return;
        }
        for (File sub : subscribers) {
            File[] topics = sub.listFiles(File::isDirectory);
            for (File topic : topics == null ? new File[0] : topics) {
                File[] files = topic.listFiles((d, n) -> n.endsWith(".txt"));
                for (File f : files == null ? new File[0] : files) {
                    String text = read(f);
                    remember(URLDecoder.decode(sub.getName(), StandardCharsets.UTF_8), topic.getName(), text);
                }
            }
        }
    }

    private static String read(File f) {
        try {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            while (text.startsWith("#")) {
                int nl = text.indexOf('\n');
                text = nl < 0 ? "" : text.substring(nl + 1);
            }
            return text.endsWith("\r\n") ? text.substring(0, text.length() - 2)
                    : text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String remember(String subscriber, String topic, String text) {
        text = String.valueOf(text);
        String key = keyOf(topic, text);
        if (key == null) {
            key = Integer.toHexString(text.hashCode());
        }
        records.computeIfAbsent(subscriber, s -> new TreeMap<>()).computeIfAbsent(topic, t -> new TreeMap<>()).put(key, text);
        return key;
    }

    /** The record's own name, as the app lists and asks for it (its getTitle, or a stable field). */
    static String keyOf(String topic, String text) {
        switch (topic) {
            case "Course":
                return field(text, ";", "C1");
            case "Player":
                return field(text, ";", "PF") + " " + field(text, ";", "PL");
            case "I18NStrings":
                String language = field(text, "|", "id.language");
                return language != null ? language : "default";
            case "Round":
                return field(text, "|", "RTS");
            case "Picture":
                return field(text, "\u00a3", "PIC");
            case "Track":
                return field(text, "\u00a8", "TID");
            default:
                return Integer.toHexString(text.hashCode());
        }
    }

    /** Value of key in a key-sep-value-sep text, or null. */
    static String field(String text, String sep, String key) {
        String[] t = text.split(java.util.regex.Pattern.quote(sep), -1);
        for (int i = 0; i + 1 < t.length; i += 2) {
            if (t[i].equals(key)) {
                return t[i + 1];
            }
        }
        return null;
    }

    /** Stores a record (TopicStoreReq) in memory and in its file; returns its key. */
    synchronized String put(String subscriber, String topic, String text) throws IOException {
        String key = remember(subscriber, topic, text);
        text = records(subscriber, topic).get(key);
        File dir = new File(new File(storeDir, enc(subscriber)), topic);
        dir.mkdirs();
        Files.write(new File(dir, enc(key) + ".txt").toPath(),
                ("# Stand-in sync server record (not the real server), stored by TopicStoreReq.\n" + text + "\n")
                        .getBytes(StandardCharsets.UTF_8));
        return key;
    }

    private static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    /** {owner, text} of a record, or null; a Player not kept for the subscriber is looked up among the public ones. */
    synchronized String[] get(String subscriber, String topic, String key) {
        String text = records(subscriber, topic).get(key);
        if (text != null) {
            return new String[] {subscriber, text};
        }
        if (topic.equals("Player") && (text = records("Public", topic).get(key)) != null) {
            return new String[] {"Public", text};
        }
        return null;
    }

    private Map<String, String> records(String subscriber, String topic) {
        return records.getOrDefault(subscriber, Map.of()).getOrDefault(topic, Map.of());
    }

    /**
     * DirList values for a DirectoryListReq: one "n§a§b" list, or for NearPosition one "km|name" per
     * course in range. Searches cover the public courses and the subscriber's own (named " (private)").
     */
    synchronized List<String> directory(String subscriber, String topic, String search) {
        List<String> out = new ArrayList<>();
        if (search == null || search.isEmpty() || !"Course".equals(topic)) {
            TreeSet<String> names = new TreeSet<>(records(subscriber, topic).keySet());
            if ("Player".equals(topic)) {
                names.addAll(records("Public", topic).keySet());
            }
            out.add(list(names));
            return out;
        }
        Map<String, String> courses = new TreeMap<>(records("Public", "Course"));
        if (!"Public".equals(subscriber)) {
            for (Map.Entry<String, String> e : records(subscriber, "Course").entrySet()) {
                courses.put(e.getKey() + " (private)", e.getValue());
            }
        }
        TreeSet<String> names = new TreeSet<>();
        if (search.startsWith("Country:")) {
            String country = search.substring("Country:".length());
            for (Map.Entry<String, String> e : courses.entrySet()) {
                String c = country(e.getValue());
                if (country.equals("World") && c != null) {
                    names.add(c);
                } else if (country.equalsIgnoreCase(c)) {
                    names.add(e.getKey());
                }
            }
        } else if (search.startsWith("NameSearch:")) {
            String part = search.substring("NameSearch:".length()).toLowerCase(Locale.ROOT);
            for (String name : courses.keySet()) {
                if (name.toLowerCase(Locale.ROOT).contains(part)) {
                    names.add(name);
                }
            }
        } else if (search.startsWith("NearPosition:")) {
            String[] p = search.substring("NearPosition:".length()).split(",");
            double lat = Double.parseDouble(p[0].trim());
            double lon = Double.parseDouble(p[1].trim());
            double km = p.length > 2 ? Double.parseDouble(p[2].trim()) : 100;
            TreeMap<Double, List<String>> near = new TreeMap<>();
            for (Map.Entry<String, String> e : courses.entrySet()) {
                double[] at = position(e.getValue());
                if (at != null) {
                    double d = Weather.distanceKm(lat, lon, at[0], at[1]);
                    if (d <= km) {
                        near.computeIfAbsent(d, x -> new ArrayList<>())
                                .add(String.format(Locale.ROOT, "%.1f", d) + "|" + e.getKey());
                    }
                }
            }
            near.values().forEach(out::addAll);
            return out;
        }
        out.add(list(names));
        return out;
    }

    private static String list(java.util.Collection<String> names) {
        StringBuilder b = new StringBuilder().append(names.size());
        for (String n : names) {
            b.append('\u00a7').append(n);
        }
        return b.toString();
    }

    /** The course's country: the name (CTN) of its country record (CCR). */
    static String country(String course) {
        String ccr = field(course, ";", "CCR");
        return ccr == null ? null : field(ccr, "\u00a7", "CTN");
    }

    /** Mean latitude/longitude of the course's GPS features (CGCOOn, old CGHCOOn), else its CCCH point. */
    static double[] position(String course) {
        String[] t = course.split(";", -1);
        double lat = 0;
        double lon = 0;
        int n = 0;
        String start = null;
        for (int i = 0; i + 1 < t.length; i += 2) {
            String c = null;
            if (t[i].startsWith("CGCOO") && !t[i].equals("CGCOOCNT")) {
                c = field(t[i + 1], "{", "CCCO");
            } else if (t[i].startsWith("CGHCOO")) {
                c = t[i + 1];
            } else if (t[i].equals("CCCH")) {
                start = t[i + 1];
            }
            double[] p = c == null ? null : coordinate(c);
            if (p != null) {
                lat += p[0];
                lon += p[1];
                n++;
            }
        }
        if (n > 0) {
            return new double[] {lat / n, lon / n};
        }
        return start == null ? null : coordinate(start);
    }

    /** The app's Coordinate text (CONO§N§COLA§lat§COEA§E§COLO§lon§COAL§alt§) as signed degrees. */
    private static double[] coordinate(String c) {
        String lat = field(c, "\u00a7", "COLA");
        String lon = field(c, "\u00a7", "COLO");
        if (lat == null || lon == null) {
            return null;
        }
        double la = Double.parseDouble(lat) * ("S".equals(field(c, "\u00a7", "CONO")) ? -1 : 1);
        double lo = Double.parseDouble(lon) * ("W".equals(field(c, "\u00a7", "COEA")) ? -1 : 1);
        return new double[] {la, lo};
    }
}
