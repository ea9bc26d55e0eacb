/*
 * Stand-in for JSR-179 (Location API) QualifiedCoordinates: a position in decimal degrees, metres.
 */
package javax.microedition.location;

public class QualifiedCoordinates {
    private final double latitude;
    private final double longitude;
    private final float altitude;
    private final float horizontalAccuracy;

    /**
     * Takes any latitude or longitude; JSR-179 throws IllegalArgumentException for out-of-range
     * values.
     */
    public QualifiedCoordinates(double latitude, double longitude, float altitude, float horizontalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
