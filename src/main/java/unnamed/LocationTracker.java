/*
 * Records GPS fixes into a Track, thinning them by distance, and saves the track every minute.
 * onLocation stores the first fix and after that only fixes more than minDistance meters from the
 * last stored fix. The timer scheduled in the constructor calls run to hand the track to the app,
 * and stop ignores further fixes and cancels that timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import no.syneria.wegolf.client.AppController;

public final class LocationTracker
extends TimerTask
implements LocationListener2
{

	private AppController app;
	public Track track;
	private Timer timer;
	private Decimal minDistance = new Decimal(30L);
	private boolean stopped = false;
	private GpsLocation lastFix = null;

	public LocationTracker(
	    AppController app)
	{
		this.app = app;
		track = new Track();
		GameHost.getInstance();
		timer = new Timer();
		timer.scheduleAtFixedRate(this, 60000L, 60000L);
	}

	public final void increaseMinDistance()
	{
		minDistance = minDistance.multiply(2L);
	}

	public final void decreaseMinDistance()
	{
		// Halving stops once the value is below 20, so from 30 it goes to 15 and then stays there.
		if (minDistance.lessThanLong(20L)) {
			return;
		}
		minDistance = minDistance.divide(2L);
	}

	public final long getMinDistance()
	{
		return minDistance.toLong();
	}

	public final void stop()
	{
		this.stopped = true;
		this.timer.cancel();
	}

	public final void onLocation(
	    GpsLocation fix)
	{
		if (stopped) {
			return;
		}
		if (this.lastFix == null) {
			this.track.addLocation(fix);
			this.lastFix = fix;
		} else {
			// Measured from the last stored fix rather than the last received one, so slow drift
			// builds up until it passes the threshold.
			Decimal distance = fix.position.distanceTo(this.lastFix.position);
			if (distance.greaterThan(this.minDistance)) {
				this.track.addLocation(fix);
				this.lastFix = fix;
			} else {
				Log
				    .log("Discarded location, distance was less than "
				         + this.minDistance.toDigitString());
			}
		}
	}

	public final void run()
	{
		this.app.saveRecord(this.track);
	}
}
