package unnamed;

/** This interface provides location updates */
public interface LocationProvider2 {
	public void addListener(LocationListener2 l);

	public void connect();

	public void disconnect();

	public int getAccuracy();

	public GpsLocation getLastFix();

	/**
	 * Returns the last fix only if it is younger than the given number of milliseconds, otherwise
	 * null.
	 */
	public GpsLocation getFixWithin(long milliseconds);

	/**
	 * Tell the LocationProvider to record a GpsLocation.
	 */
	public void recordFix();

	/**
	 * Returns every GpsLocation recorded by recordFix. A good usage would be
	 * as a basis for rendering a map
	 *
	 * @return an array of the recorded locations
	 */
	public GpsLocation[] getFixHistory();

	public int getSatelliteCount();

	public void setConnectionUrl(String connectionUrl);

	public boolean isConnected();

	public boolean hasConnectionUrl();

	public boolean isFixValid();

	/**
	 * Starts the reading thread without opening a connection; connect() opens the stream first.
	 */
	public void startReading();
}
