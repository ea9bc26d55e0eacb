/*
 * Stand-in for the position a GPS receiver measures: a walk along the route file (system property
 * stubs.gps.route, default stubs/data/route.txt; one "lat lon" in decimal degrees a line), one line
 * a second from the moment the walk begins, staying on the last line at the end.
 */
package stubs.devices;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** One walk along the route; every GPS stand-in starts its own when the app connects. */
public final class Route {
    private static double[][] points;

    private final long start = System.currentTimeMillis();
    public double latitude;
    public double longitude;
    /** Metres a second. */
    public float speed;
    /** Degrees clockwise from true north. */
    public float course;

    public Route() {
        update();
    }

    private static synchronized double[][] points() {
        if (points == null) {
            String file = System.getProperty("stubs.gps.route", "stubs/data/route.txt");
            List<double[]> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length >= 2 && !f[0].startsWith("#")) {
                        list.add(new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1])});
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("GPS route " + file + ": " + e, e);
            }
            if (list.isEmpty()) {
                throw new IllegalStateException("GPS route " + file + " has no points");
            }
            points = list.toArray(new double[0][]);
        }
        return points;
    }

    /** Moves to the line for the seconds since the walk began; speed and course come from the last step. */
    public Route update() {
        double[][] p = points();
        long second = (System.currentTimeMillis() - start) / 1000;
        int i = (int) Math.min(second, p.length - 1);
        latitude = p[i][0];
        longitude = p[i][1];
        speed = 0;
        if (i > 0 && second < p.length) {
            double[] a = p[i - 1];
            double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(latitude);
            double dLat = lat2 - lat1, dLon = Math.toRadians(longitude - a[1]);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            speed = (float) (2 * 6371008.8 * Math.asin(Math.sqrt(h)));
            if (speed > 0) {
                double y = Math.sin(dLon) * Math.cos(lat2);
                double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
                course = (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
            }
        }
        return this;
    }
}
