/*
 * Tests the GPS classes directly, without the app's screens. A GpsLocationProvider reads a canned
 * NMEA byte stream on its own thread, and the test collects its fixes through a listener or by
 * polling getFixWithin. The other tests build fixes with the fix helper and check Coordinate
 * distances and titles, Decimal arithmetic, LocationTracker's minimum-distance filter, and the
 * text round trips of Track and Picture. Every wait polls against a five-second deadline, so a
 * stalled reader fails an assertion instead of hanging the run.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.Connector;
import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.Test;

/** The rules under G1-G5, T1 and F1: NMEA sentences, fixes, distances, the tracker's thresholds, stored text. */
public class GpsRulesTest {

    /**
     * Goes through the decimal's text so assertions can compare doubles with a tolerance.
     */
    static double d(Decimal value) {
        return Double.parseDouble(value.toString());
    }

    /**
     * Every fix built here has altitude 50, timestamp 1000 and course 90; only latitude, longitude
     * and speed vary.
     */
    static GpsLocation fix(String lat, String lon, String speed) {
        return new GpsLocation(new Coordinate(Decimal.parse(lat, 10), Decimal.parse(lon, 10), Decimal.parse("50", 10)),
                1000L, Decimal.parse("90", 10), Decimal.parse(speed, 10));
    }

    /**
     * The field is always looked up on GpsLocationProvider itself, whatever owner is, so only
     * fields declared in that class can be set; setAccessible gets past private access.
     */
    static void set(Object owner, String name, Object value) throws Exception {
        Field f = GpsLocationProvider.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    @Test
    public void nmeaGivesOneFixPerValidRmcWithLockAndAnUpperCaseChecksum() throws Exception {
        // Line one is a GGA sentence and the rest are RMC sentences; the test expects fixes only
        // from the fourth and sixth lines, and the others are marked inline with the check each
        // one fails.
        String stream = "$GPGGA,134040.590,5943.5409,N,01048.8489,E,1,05,1.9,205.3,M,40.6,M,0.0,0000*74\r\n"
                + "$GPRMC,134047.000,A,5944.0000,S,01048.8492,W,10.0,5.5,311204,,*3C\r\n" // wrong checksum
                + "$GPRMC,134045.000,V,5943.5407,N,01048.8492,E,0.00,10.74,311204,,*23\r\n" // no lock
                + "$GPRMC,134046.000,A,5943.6007,N,01048.8492,E,10.0,5.5,311204,,*33\r\n"
                + "$GPRMC,134047.000,A,5944.0000,S,01048.8492,W,10.0,5.5,311204,,*3b\r\n" // lower case
                + "$GPRMC,134048.000,A,5943.6607,N,01048.8492,E,10.0,5.5,311204,,*3B\r\n";
        // The cast is needed because the tests reach fields and methods of the concrete provider
        // class.
        final GpsLocationProvider gps = (GpsLocationProvider) GpsLocationProvider.createInstance();
        // The listener runs on the reader thread, so a copy-on-write list lets the test thread
        // poll its size while that thread appends.
        final List<GpsLocation> fixes = new CopyOnWriteArrayList<>();
        // Disconnecting after the second fix ends the read loop, so the thread does not outlive
        // the test.
        gps.addListener(l -> {
            fixes.add(l);
            if (fixes.size() == 2)
                gps.disconnect();
        });
        set(gps, "input", new DataInputStream(new ByteArrayInputStream(stream.getBytes("US-ASCII"))));
        set(gps, "connected", true);
        set(gps, "running", true);
        // Setting input, connected and running by reflection skips connect, so no port is opened
        // and the thread's run loop reads the byte stream instead.
        new Thread(gps).start();
        // The loop stops as soon as two fixes arrive, or after five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (fixes.size() < 2 && System.currentTimeMillis() < end)
            Thread.sleep(20);

        assertEquals(2, fixes.size());
        GpsLocation first = fixes.get(0);
        // NMEA gives ddmm.mmmm: 5943.6007 is 59 degrees plus 43.6007 minutes, and 43.6007 / 60 ≈
        // 0.72668, so the latitude is about 59.72668.
        assertEquals(59 + 43.6007 / 60, d(first.position.getSignedLatitude()), 1e-7);
        assertEquals(10 + 48.8492 / 60, d(first.position.getSignedLongitude()), 1e-7);
        // RMC carries no altitude, so the 205.3 must come from the GGA sentence read before it.
        assertEquals(205.3, d(first.position.getAltitude()), 1e-9);
        // 10.0 knots × 1.852 = 18.52 km/h.
        assertEquals(18.52, d(first.speed), 1e-9); // knots to km/h
        assertEquals(5.5, d(first.course), 1e-9);
        assertEquals(59 + 43.6607 / 60, d(fixes.get(1).position.getSignedLatitude()), 1e-7);
        // The count of 5 comes from the GGA field "05".
        assertEquals(5, gps.getSatelliteCount());
        assertTrue(gps.isFixValid());
    }

    @Test
    public void nmeaGgaWithEmptyFieldsBeforeAFixIsSkippedAndReadingGoesOn() throws Exception {
        // With no lock yet, the GGA fields are empty, and reading must carry on to the RMC line
        // after it.
        String stream = "$GPGGA,,,,,,0,,,,,,,,*66\r\n" // no fix yet: empty satellite count
                + "$GPRMC,134046.000,A,5943.6007,N,01048.8492,E,10.0,5.5,311204,,*33\r\n";
        GpsLocationProvider gps = (GpsLocationProvider) GpsLocationProvider.createInstance();
        set(gps, "input", new DataInputStream(new ByteArrayInputStream(stream.getBytes("US-ASCII"))));
        set(gps, "connected", true);
        set(gps, "running", true);
        new Thread(gps).start();
        long end = System.currentTimeMillis() + 5000;
        while (gps.getFixWithin(5000) == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // Disconnecting before the assertion stops the reader thread even when the assertion then
        // fails.
        gps.disconnect();
        assertEquals(59 + 43.6007 / 60, d(gps.getFixWithin(5000).position.getSignedLatitude()), 1e-7);
    }

    @Test
    public void connectingOverAConnectionLeftByAFailedStartKeepsReading() throws Exception {
        String url = "comm:COM1;baudrate=9600";
        GpsLocationProvider gps = (GpsLocationProvider) GpsLocationProvider.createInstance();
        gps.setConnectionUrl(url);
        set(gps, "connection", Connector.open(url)); // opened, but its start string was never written
        gps.connect();
        try {
            long end = System.currentTimeMillis() + 5000;
            while (gps.getFixWithin(5000) == null && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertTrue(gps.isConnected());
            assertTrue(gps.getFixWithin(5000) != null);
        } finally {
            // Disconnecting in finally stops the reader even when an assertion fails.
            gps.disconnect();
        }
    }

    @Test
    public void locationApiFixesUseKilometresAnHourAndZeroForMissingValues() {
        GpsLocationProvider2 gps = (GpsLocationProvider2) GpsLocationProvider2.getInstance();
        // The location carries a speed of 5 m/s, with NaN for course and altitude and 0 for its
        // timestamp; 5 × 3.6 = 18 km/h, and each NaN must become 0.
        gps.locationUpdated(null, new Location(new QualifiedCoordinates(59.9, -10.5, Float.NaN, 10f), 5f, Float.NaN, 0L));
        GpsLocation fix = gps.getLastFix();
        assertEquals(59.9, d(fix.position.getSignedLatitude()), 1e-9);
        assertEquals(-10.5, d(fix.position.getSignedLongitude()), 1e-9);
        assertEquals(18, d(fix.speed), 1e-4);
        assertEquals(0, d(fix.course), 0);
        assertEquals(0, d(fix.position.getAltitude()), 0);
        // The fix's timestamp comes from the clock on arrival, not from the 0 in the Location.
        assertTrue(System.currentTimeMillis() - fix.timestamp < 1000); // stamped on arrival
    }

    @Test
    public void distancesFollowTheEarthsRadiiAtTheLatitude() {
        // At latitude 60, 0.001° of latitude is about 111.4 m, while 0.001° of longitude is about
        // half that (55.8 m), since cos 60° = 0.5.
        Coordinate a = fix("60.000", "10.000", "0").position;
        assertEquals(111.4, d(a.distanceTo(fix("60.001", "10.000", "0").position)), 0.5);
        assertEquals(55.8, d(a.distanceTo(fix("60.000", "10.001", "0").position)), 0.5);
        assertEquals(0, d(a.distanceTo(a)), 1e-6);
    }

    @Test
    public void aCoordinatesTitleGivesLatitudeThenLongitudeWithTheirHemispheres() {
        // A positive latitude gives N and a negative longitude gives W; the two are joined by an
        // underscore.
        assertEquals("N59.9_W10.5", fix("59.9", "-10.5", "0").position.getTitle());
    }

    @Test
    public void decimalArithmeticKeepsItsOperandsAndDigits() {
        Decimal lat = Decimal.parse("59.91234567890123", 10);
        // The result is thrown away; the call only has to leave lat and the shared π unchanged.
        Decimal.toRadians(lat); // neither the argument nor the shared π is scaled down
        assertEquals("59.91234567890123", lat.toString());
        assertEquals("3.1415926535897932", Decimal.toRadians(new Decimal(180L)).toString());
        // 4 to the power 0.5 is 2.
        assertEquals(2, d(Decimal.pow(new Decimal(4L), Decimal.parse("0.5", 10))), 1e-9); // ln 4 = 2 ln 2
        // Parsing must keep at least 17 significant digits of the 20 given.
        assertEquals(12.345678901234567, d(Decimal.parse("12.345678901234567890", 10)), 1e-12);
        // No padding: 12 prints as "12.0", not to five places.
        assertEquals("12.0", new Decimal(12L).toDecimalString(5));
    }

    @Test
    public void trackerKeepsFixesFartherThanTheMinimumFromTheLastKeptFix() {
        // The starting minimum is 30 m; the two later decreases go 30 → 15 and then stay at 15.
        LocationTracker tracker = new LocationTracker(null);
        try {
            tracker.onLocation(fix("60.0000", "10", "1")); // first: kept
            // 0.0002° of latitude × about 111.4 km per degree ≈ 22 m, below 30.
            tracker.onLocation(fix("60.0002", "10", "2")); // 22 m: dropped
            tracker.onLocation(fix("60.0004", "10", "3")); // 45 m from the kept one: kept
            tracker.onLocation(fix("60.0006", "10", "4")); // 22 m: dropped
            assertEquals(2, tracker.track.getLocationCount());
            tracker.decreaseMinDistance();
            assertEquals(15, tracker.getMinDistance());
            tracker.decreaseMinDistance();
            assertEquals(15, tracker.getMinDistance());
            // The same point as before, but now measured from the last kept fix at 60.0004: 22 m >
            // 15.
            tracker.onLocation(fix("60.0006", "10", "4")); // 22 m > 15: kept
            assertEquals(3, tracker.track.getLocationCount());
            // Each increase doubles the minimum: 15 → 30, then 60, and the decrease after that
            // halves it back to 30.
            tracker.increaseMinDistance();
            assertEquals(30, tracker.getMinDistance());
            tracker.increaseMinDistance();
            tracker.decreaseMinDistance(); // 60 halved is held as 3 tens
            tracker.onLocation(fix("60.0006", "10", "4")); // 0 m: dropped, and logged
            // The most recent log entry records the drop along with the minimum then in force.
            assertEquals("Discarded location, distance was less than 30", LogBuffer.joinRecent(1, ""));
            tracker.stop();
            // After stop, a fix about 1.1 km away is still not added.
            tracker.onLocation(fix("60.0100", "10", "5"));
            assertEquals(3, tracker.track.getLocationCount());
        } finally {
            // Stop runs again in finally so the tracker is stopped even when an assertion fails;
            // on the passing path it is called twice.
            tracker.stop();
        }
    }

    @Test
    public void trackTextRoundTripKeepsFixesDistanceAndMaxSpeed() {
        Track track = new Track();
        track.addLocation(fix("60.000", "10", "30"));
        track.addLocation(fix("60.001", "10", "12"));
        track.addLocation(fix("60.001", "10.001", "20"));
        // getDescription writes the track as text, and Track.parse must rebuild an equal track
        // from it.
        Track back = (Track) Track.parse(track.getDescription());
        assertEquals(track.getTitle(), back.getTitle());
        assertTrue(back.getTitle().matches("\\d{6} \\d\\d\\.\\d\\d\\.\\d\\d"));
        assertEquals(3, back.getLocationCount());
        // Only consecutive kept fixes count: 111.4 + 55.8 = 167.2, stored as 167 m.
        assertEquals(167, back.getDistance()); // metres: 111.4 + 55.8
        // The speeds are 30, 12 and 20; the 30 belongs to the first fix and is skipped, so the
        // maximum is 20.
        assertEquals(20, back.getMaxSpeed()); // the first fix's speed is not counted
        assertEquals(60.001, d(back.getLocation(2).position.getSignedLatitude()), 1e-9);
        assertEquals(10.001, d(back.getLocation(2).position.getSignedLongitude()), 1e-9);
    }

    @Test
    public void pictureTextRoundTripKeepsImageTitleNoteAndPosition() {
        // A small byte array, so the round trip can be compared byte for byte.
        byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
        Picture picture = new Picture(0L, null, null, fix("59.895178", "10.77", "0").position, "JPEG", jpeg);
        picture.title = "Tee 1";
        picture.note = "Fine view";
        Picture back = (Picture) Picture.deserialize(picture.getDescription());
        assertEquals(picture.getTitle(), back.getTitle());
        assertEquals("Tee 1", back.title);
        assertEquals("Fine view", back.note);
        assertArrayEquals(jpeg, back.imageBytes);
        // The stored text keeps the latitude exactly as given, with six decimals, between §
        // separators.
        assertTrue(back.getDescription().contains("COLA§59.895178§"));
    }
}
