/*
 * Feeds positions from the platform location API (JSR-179) to the application through one shared
 * instance. Calling setConnectionUrl starts a background thread. Its run method connects, which
 * registers this object as the API's listener, and then polls every two seconds while connected is
 * true. The API thread delivers readings to locationUpdated, which stores each one as
 * lastLocation, stamped with the local clock. The polling thread marks that fix valid only if it
 * is at most ten seconds old and passes each valid fix to every registered listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * The LocationProvider singleton that gets data from JSR179.
 * Takes care of starting its own thread, and telling its listeners when it finds something!
 * Obtain this via its public static getInstance() method.
 */
public final class GpsLocationProvider2 implements LocationProvider2, Runnable, LocationListener
{
    /** The single instance of this provider. */
    private static LocationProvider2 instance ;

    /** Whether we are connected; the reading loop runs while this is true. */
    private volatile boolean connected ;

    /** whether i've been started. */
    private boolean started = false ;

    /** Vector which contains all our listeners. */
    private Vector listeners = new Vector() ;


    /** The last location reported by the JSR-179 provider. */
    private GpsLocation lastLocation ;


    /** the JSR-179 location provider */
    private LocationProvider provider ;

    protected GpsLocationProvider2()
    {
        new Decimal(0L) ;
    }
    
    private float horizontalAccuracy = 0 ;


    /**
     * The url is only logged. Each call starts another polling thread running run, and started
     * stays true afterwards, which is all hasConnectionUrl reports.
     */
    public void setConnectionUrl( final String url )
    {
        Log.log( "GPSLocationProvider.initialize: connectionUrl: " + url ) ;
        Thread T = new Thread( this ) ;
        T.start() ;
        this.started = true ;
    }
    public boolean hasConnectionUrl( )
    {
        return this.started ;
    }

    public void connect()
    {
        Log.log( "GPSLocationProvider.connect" ) ;
        try
        {
            Criteria criteria = new Criteria() ;
            // Empty Criteria let the platform choose any available provider.
            provider = javax.microedition.location.LocationProvider.getInstance( criteria ) ;
            // Asks for an update every 2 seconds; -1 for timeout and maximum age selects the
            // provider defaults.
            provider.setLocationListener( this, 2, -1, -1 ) ;

            this.connected = true ;
            this.hasFix = false ;
            this.hasBeenConnected = true ;
            this.shouldBeConnected = true ;
        }
        catch( LocationException lEx )
        {
            // A LocationException is only logged, so connected keeps its earlier value; on a first
            // connect it is still false, and run's loop ends at once.
            lEx.printStackTrace() ;
            Log.logError(lEx) ;
        }
        catch( SecurityException e )
        {
            provider = null ;
            connected = false ;
            hasBeenConnected = false ;
            shouldBeConnected = false ;
            Log.logError(e) ;
        }
        catch( NoClassDefFoundError ncfdE )
        {
            // NoClassDefFoundError is thrown when the device lacks the location API classes; the
            // flags are reset the same way as for a refused permission.
            provider = null ;
            connected = false ;
            hasBeenConnected = false ;
            shouldBeConnected = false ;
            Log.logError(ncfdE) ;
        }

        Log.log( "GPSLocationProvider.connect: jsrLocationProvider=" + provider + ", connected=" + connected + ", hasBeenConnected=" + hasBeenConnected + ", shouldBeConnected=" + shouldBeConnected ) ;
    }

    public void startReading()
    {

    }

    public void disconnect()
    {
        if( provider != null )
        {
            // Passing a null listener unregisters this object, so no more readings reach
            // locationUpdated.
            provider.setLocationListener( null, 2, -1, -1 ) ;
            provider = null ;
        }

        // run checks this flag between its two-second sleeps, so the polling thread stops within
        // one cycle.
        connected = false ;
    }

    /**
     * Add a locationListener2 who will be notified when we have fixes.
     */
    public void addListener( LocationListener2 l )
    {
        if( l != null )
        {
            // Duplicates are kept, so a listener added twice is notified twice per fix.
            this.listeners.addElement( l ) ;
        }
    }

    public GpsLocation getLastFix()
    {
        return lastLocation ;
    }

    public GpsLocation getFixWithin( final long millis )
    {
        if (lastLocation != null)
        {
            final long now = System.currentTimeMillis();

            // Age is measured against the local stamp set in locationUpdated, and the comparison
            // is strict. For example, a fix stamped 3000 ms ago is returned for millis 5000 but
            // gives null for millis 3000.
            if (now - lastLocation.timestamp < millis)
            {
                return lastLocation;
            }
        }

        return null;
    }

    public static LocationProvider2 getInstance()
    {
        if( instance == null )
        {
            instance = new GpsLocationProvider2() ;
        }

        return instance ;
    }

    public boolean isConnected()
    {
        // Depends only on whether a provider is held, not on the connected flag; it becomes false
        // after disconnect.
        if( provider != null )
        {
            return true ;
        }

        return false ;
    }

    private boolean hasFix = false ;
    private boolean hasBeenConnected ;
    private boolean shouldBeConnected ;

    public boolean isFixValid()
    {
        return this.hasFix ;
    }

    public int getSatelliteCount()
    {
        return 0 ;
    }

    public int getAccuracy()
    {
        // The cast applies before the division, so an accuracy of 25.7 gives 25 / 2 = 12, and a
        // NaN accuracy casts to 0.
        return (int)horizontalAccuracy / 2 ;
    }

    public void recordFix()
    {
        // Records whatever getLastFix returns at this moment, which is null before the first
        // reading arrives.
        locations.addElement( getLastFix() ) ;
    }

    private Vector locations = new Vector() ;
    public GpsLocation[] getFixHistory()
    {
        GpsLocation[] ret = new GpsLocation[this.locations.size()] ;

        for( int i = 0; i < ret.length; i++ )
        {
            ret[i] = (GpsLocation)this.locations.elementAt( i ) ;
        }

        return ret ;
    }

    public void run()
    {
        try
        {
            connect() ;

            while( connected )
            {
                GpsLocation currentFix = getLastFix() ;

                // check if we've gotten a fix within the past 10 seconds
                long now = System.currentTimeMillis() ;
                if( (currentFix!= null))
                {
                    // A fix exactly 10000 ms old still counts as valid. Listeners are called on
                    // this polling thread, so a slow onLocation delays the next check.
                    if(now - currentFix.timestamp <= 10000 )
                    {
                        hasFix = true ;

                        if( Log.enabled )
                        {
                            Log.log( "GPSLocationProvider.run: found Location: " + currentFix ) ;
                        }

                        for( int i = 0; i < listeners.size(); i++ )
                        {
                            LocationListener2 elem = (LocationListener2)listeners.elementAt( i ) ;
                            elem.onLocation( currentFix ) ;
                        }

                    }
                    else
                    {
                        hasFix = false ;
                        if( Log.enabled)
                        {
                            Log.log("GPSLocationProvider.run: location found, but to old ("+(now - currentFix.timestamp)+")");
                        }
                    }
                }
                else
                {
                    hasFix = false ;
                    if(Log.enabled)
                    {
                        Log.log("GPSLocationProvider.run: location NOT found");
                    }
                }

                try
                {
                    Thread.sleep( 2000 ) ;
                }
                catch( InterruptedException e )
                {
                    // An interrupted sleep is logged and the loop continues; only connected
                    // becoming false ends it.
                    e.printStackTrace() ;
                    Log.logError(e) ;
                }
            }
        }
        catch( Throwable t )
        {
            // Catching Throwable keeps a listener or runtime failure from escaping the thread;
            // polling then stops and the exit is logged.
            Log.logError(t) ;
        }
        Log.log("GPSLocationProvider.run: exit") ;
    }

    public void locationUpdated( LocationProvider source, Location location )
    {
        if( (location == null) || (!location.isValid() ) )
        {
            // Invalid readings are dropped, leaving the previous lastLocation and its timestamp in
            // place.
            return ;
        }

        QualifiedCoordinates coordinates = location.getQualifiedCoordinates() ;

        // latitude
        Decimal latitude = Decimal.parse( Double.toString( coordinates.getLatitude() ), 10 ) ;
        Decimal longitude = Decimal.parse( Double.toString( coordinates.getLongitude() ), 10 ) ;

        // altitude
        Decimal altitude ;
        // JSR-179 reports an unknown altitude, course or speed as NaN; each unknown value is
        // replaced by zero.
        float altitudeFloat = coordinates.getAltitude() ;
        if( !Float.isNaN( altitudeFloat ) )
        {
            altitude = Decimal.parse( Float.toString( altitudeFloat ), 10 ) ;
        }
        else
        {
            altitude = new Decimal(0L) ;
        }

        // direction
        Decimal direction ;
        float directionFloat = location.getCourse() ;
        if( !Float.isNaN( directionFloat ) )
        {
            direction = Decimal.parse( Float.toString( directionFloat ), 10 ) ;
        }
        else
        {
            direction = new Decimal(0L) ;
        }

        // speed
        Decimal speed ;
        // NaN times 3.6 stays NaN, so the check below still catches an unknown speed. For example,
        // 5 m/s becomes 18 km/h.
        float speedFloat = location.getSpeed()*3.6f ; // this is m/s, convert to km/h
        if( !Float.isNaN( speedFloat ) )
        {
            speed = Decimal.parse( Float.toString( speedFloat ), 10 ) ;
        }
        else
        {
            speed = new Decimal(0L) ;
        }

        // Kept for getAccuracy and stored even when NaN.
        horizontalAccuracy = coordinates.getHorizontalAccuracy() ;

        long currentTime = System.currentTimeMillis() ;
        if( Log.enabled )
        {
            Log.log( "GPSLocationProvider.locationUpdated : jsrLocationTime: " + location.getTimestamp() + " currentTime=" + currentTime + " currentTime - jsrLocationTime: " + (currentTime - location.getTimestamp()) ) ;
        }
        // The local receipt time replaces the provider's own timestamp, so the freshness checks in
        // run and getFixWithin measure time since delivery.
        long jsrLocationTime = currentTime ;

        Coordinate coord = new Coordinate( latitude, longitude, altitude ) ;

        lastLocation = new GpsLocation(coord, jsrLocationTime, direction, speed ) ;
    }
    public void providerStateChanged( LocationProvider source, int state )
    {
        // State changes are only logged; hasFix and connected are not changed here.
        Log.log( "GPSLocationProvider.providerStateChanged: new state=" + state ) ;
    }
}
