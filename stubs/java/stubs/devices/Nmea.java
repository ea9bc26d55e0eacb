/*
 * Stand-in for the NMEA 0183 output of a GPS receiver: a $GPGGA and a $GPRMC sentence for the
 * current point of a Route.
 */
package stubs.devices;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Builds the sentences one fix sends, each ending in CR LF. */
public final class Nmea {
    /** Metres above sea level: the route has no heights. */
    static final float ALTITUDE = 50.0f;

    private Nmea() {
    }

    /** GGA then RMC for the route's current point at the given time. */
    public static String sentences(Route r, long millis) {
        String lat = angle(r.latitude, 2) + (r.latitude < 0 ? ",S" : ",N");
        String lon = angle(r.longitude, 3) + (r.longitude < 0 ? ",W" : ",E");
        String time = utc("HHmmss.SSS", millis);
        return sentence("GPGGA," + time + "," + lat + "," + lon + ",1,08,0.9," + ALTITUDE + ",M,40.0,M,,")
            + sentence(String.format(Locale.ROOT, "GPRMC,%s,A,%s,%s,%.2f,%.2f,%s,,", time, lat, lon,
                r.speed / 0.514444, r.course, utc("ddMMyy", millis)));
    }

    /** "$body*HH\r\n", HH the upper-case hex XOR of the body's characters. */
    static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    /** Degrees and decimal minutes, e.g. 59.92, 2 digits -> "5955.2000". */
    private static String angle(double degrees, int digits) {
        long tenThousandths = Math.round(Math.abs(degrees) * 600000);
        return String.format(Locale.ROOT, "%0" + digits + "d%07.4f", tenThousandths / 600000, (tenThousandths % 600000) / 10000.0);
    }

    private static String utc(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
