/*
 * Simulates a GPS provider. connect and disconnect only toggle the connected flag, and fixes are
 * always reported valid with three satellites and accuracy 6. run loops forever, and each second
 * gives every registered listener a newly made fix.
 */
package unnamed;

import java.util.Random;

public final class SimulatedLocationProvider extends GpsLocationProvider {

    /**
     * A fixed seed gives the same sequence of coordinate digits on every run.
     */
    private Random random = new Random(900L);

    protected SimulatedLocationProvider() {
    }

    public final void connect() {

        Log.log("GPSLocationProviderTest.connect: " + this.connectionUrl);

        this.connected = true;

    }

    public final void disconnect() {

        Log.log("GPSLocationProvider.disconnect:");

        this.connected = false;

    }

    public final GpsLocation getLastFix() {
        // Each call builds a new fix stamped with the current time; its coordinate text is a fixed
        // prefix followed by the next random int.
        return new GpsLocation(new Coordinate(true, "5955." + random.nextInt(), true, "01048." + random.nextInt(), "0.0"),
                System.currentTimeMillis(),
                new Decimal(0L),
                new Decimal(0L),
                new Decimal(2L));
    }

    public final boolean hasConnectionUrl() {
        return true;
    }

    public final boolean isFixValid() {
        return true;
    }

    public final int getSatelliteCount() {
        return 3;
    }

    public final int getAccuracy() {
        return 6;
    }

    public final void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (int ix = 0; ix < this.listeners.size(); ix++) {
                final LocationListener2 listener = (LocationListener2) this.listeners.elementAt(ix);
                listener.onLocation(getLastFix());
            }

        }
    }
}
