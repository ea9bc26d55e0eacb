/*
 * Stand-in for the phone's built-in GPS behind JSR-179: the listener gets a Location of the route
 * every interval seconds (-1: every second, 0: none), from a walk that starts when it is set.
 */
package stubs.devices;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/** A LocationProvider whose fixes come from a Route. */
public final class RouteLocationProvider extends LocationProvider {
    /** Metres, 95 % confidence, as a good GPS fix reports. */
    private static final float ACCURACY = 10f;
    private Timer timer;

    public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (listener != null && interval != 0) {
            final Route route = new Route();
            timer = new Timer("JSR-179 location", true);
            timer.schedule(new TimerTask() {
                public void run() {
                    route.update();
                    QualifiedCoordinates where = new QualifiedCoordinates(route.latitude, route.longitude, Nmea.ALTITUDE, ACCURACY);
                    listener.locationUpdated(RouteLocationProvider.this,
                        new Location(where, route.speed, route.course, System.currentTimeMillis()));
                }
            }, 0, interval < 0 ? 1000 : interval * 1000L);
        }
    }
}
