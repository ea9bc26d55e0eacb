/*
 * Stand-in for JSR-179 (Location API) LocationProvider.
 */
package javax.microedition.location;

public abstract class LocationProvider {
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        throw new LocationException("no location provider");
    }

    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);
}
