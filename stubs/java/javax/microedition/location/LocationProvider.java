/*
 * Stand-in for JSR-179 (Location API) LocationProvider: getInstance gives the phone's built-in GPS,
 * which reports the route of stubs.devices.Route (stubs.devices.RouteLocationProvider).
 */
package javax.microedition.location;

public abstract class LocationProvider {
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new stubs.devices.RouteLocationProvider();
    }

    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);
}
