/*
 * Stand-in for the app's sync server (not the real one): WeatherReq answers from a small places file,
 * since no forecast service can be reached.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the forecast service (not the real one): the nearest place of weather-places.txt,
 * written in the app's ForecastData format.
 */
final class Weather {

    /** Temperature shift for the 6-hour periods starting at 0, 6, 12 and 18 o'clock. */
    private static final float[] DAY_SHIFT = {-3f, -1f, 3f, 1f};
    private final List<String[]> places = new ArrayList<>();

    Weather(File file) {
        try {
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] t = line.split(";");
                    if (!line.startsWith("#") && t.length == 10) {
                        places.add(t);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** ForecastData text (C[..[R[..[P[..[U[..[IN[n[I0[item[..) for the place nearest to lat/lon, or null without places. */
    String forecast(double lat, double lon) {
        String[] best = null;
        double bestKm = Double.MAX_VALUE;
        for (String[] p : places) {
            double km = distanceKm(lat, lon, Double.parseDouble(p[3]), Double.parseDouble(p[4]));
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        if (best == null) {
            return null;
        }
        int periods = 4;
        StringBuilder b = new StringBuilder();
        b.append("C[").append(best[0]).append("[R[").append(best[1]).append("[P[").append(best[2])
                .append("[U[1[IN[").append(periods).append('[');
        ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS);
        ZonedDateTime from = now.withHour(now.getHour() / 6 * 6);
        for (int i = 0; i < periods; i++) {
            ZonedDateTime to = from.plusHours(6);
            float temperature = Float.parseFloat(best[5]) + DAY_SHIFT[from.getHour() / 6];
            b.append('I').append(i).append('[')
                    .append("F{").append(from.toInstant().toEpochMilli())
                    .append("{T{").append(to.toInstant().toEpochMilli())
                    .append("{TY{").append(best[9])
                    .append("{WS{").append(Float.parseFloat(best[6]))
                    .append("{WD{").append(Float.parseFloat(best[7]))
                    .append("{TE{").append(temperature)
                    .append("{P{").append(Float.parseFloat(best[8]))
                    .append("{[");
            from = to;
        }
        return b.toString();
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
