package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * This GPS location provider works with devices that output NMEA sentences via
 * a stream connection. The GpsLocationProvider multiplexes information from
 * multiple NMEA sentences into a GpsLocation object and returns that object to
 * the client. The GpsLocationProvider maintains as much information about the
 * current GPS as possible.
 */
public class GpsLocationProvider implements LocationProvider2, Runnable {

	private static LocationProvider2 instance;

	private boolean urlSet = false;

	protected Vector listeners = new Vector();

	protected volatile boolean connected = false;

	private boolean fixValid = false;

	private int satelliteCount;

	// dilution of precision from the last GPGGA sentence
	private Decimal hdop = new Decimal(0);

	private GpsLocation lastFix;

	protected String connectionUrl;

	private StreamConnection connection;

	private DataInputStream input;

	private DataOutputStream output;

	private Vector fixHistory = new Vector();

	private volatile boolean running = false;

	static {
		// sample NMEA sentences, not used
		String[] gpstestdata={"$GPRMC,134044.988,A,5943.5407,N,01048.8492,E,0.00,10.74,311204,,*3C"
,"$GPGGA,134040.590,5943.5409,N,01048.8489,E,1,05,1.9,205.3,M,40.6,M,0.0,0000*74"
,"$GPRMC,134046.988,A,5943.5408,N,01048.8493,E,0.00,10.74,311204,,*30"
,"$GPRMC,A134033.988,BA,C5943.5416,DN,E01048.8488,FE,G0.00,H10.74,I311204,J,K*37"
,"$GPRMC,A135406.00,BA,C5955.66430,DN,E01046.93425,FE,G1.784,H97.89,I111204,J,K,LA*58"};
	}

	protected GpsLocationProvider() {
	} 

	public final void setConnectionUrl(String s) {
	    Log.log("GPSLocationProvider.initialize: connectionUrl: " + s);
	    connectionUrl = s;
		// urlSet is only ever set here, so hasConnectionUrl stays true after a later null URL.
		if (s != null) {
			urlSet = true;
		}
	} 

	public boolean hasConnectionUrl() {
		return urlSet;
	} 

	/**
	 * Opens the connection, sends the start sequence and starts the reading
	 * thread.
	 */
	public void connect() {

		if (connectionUrl == null) {
			Log.log("GPSLocationProvider.connect: FAILED no connection Url");
			return;
		}
		Log.log("GPSLocationProvider.connect: " + connectionUrl);

		try {
			// Disconnect first
			if (connection != null) {
				disconnect();
			}
			// Set after disconnect, which clears it, so the new reading thread keeps running.
			running = true;

			// Connect and write GPS settings
			connection = (StreamConnection) javax.microedition.io.Connector
					.open(connectionUrl);
			input = connection.openDataInputStream();
			output = connection.openDataOutputStream();
			String startSequence = "$STA\r\n";
			output.write(startSequence.getBytes());
			// connected becomes true only after both streams open and the start string is written.
			// An IOException leaves it false and starts no reading thread.
			connected = true;
			new Thread(this).start();
		} catch (IOException e) {
			connected = false;
		}
	}

	public final void startReading() {
		running = true;
		new Thread(this).start();
	} 

	public void disconnect() {
		Log.log("GPSLocationProvider.disconnect:");
		// running false ends the outer loop of run(), and connected false ends its inner read
		// loop.
		running = false;
		connected = false;
		try {

			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
			if (connection != null) {
				connection.close();
			}
			input = null;
			connection = null;

		} catch (IOException e) {
		}
	}

	public final void addListener(LocationListener2 l) {
		if (l != null) {
			listeners.addElement(l);
		}
	}

	public GpsLocation getLastFix() {
		// With no fix yet, this waits two seconds once and then returns whatever is stored, which
		// can still be null.
		if (lastFix == null) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException en) {
			}
		}
		return lastFix;
	}

	/**
	 * Convenient method for getting a somewhat recent GpsLocation. Will return
	 * null if the last fix is older than the time given.
	 *
	 * @param milliseconds maximum age of the fix
	 * @return the last fix, or null
	 */
	public final GpsLocation getFixWithin(long milliseconds) {
		if(lastFix != null) {
			long now = System.currentTimeMillis();
			// Only a fix strictly younger than the limit is returned; a limit of 0 or less always
			// gives null.
			if(now - lastFix.timestamp < milliseconds) {
				return lastFix;
			}
		}

		return null;
	}

	public static LocationProvider2 createInstance() {
		// Each call replaces the static instance with a new provider.
		instance = new GpsLocationProvider();
		return instance;
	} 

	public final boolean isConnected() {
		return connected;
	} 

	/**
	 * Returns true if the last GPRMC sentence reported a valid fix.
	 */
	public boolean isFixValid() {
		return fixValid;
	} 

	public int getSatelliteCount() {
		return satelliteCount;
	} 

	public int getAccuracy() {
		// This returns four times the stored value, rounded up: a GPGGA value of 1.9 gives 7.6, then
		// 8.
		Decimal tmp = new Decimal(4).multiplyDecimal(this.hdop);
		Decimal roundedUp = Decimal.ceil(tmp);
		return (int) roundedUp.toLong();
	} 

	/**
	 * Does some checks to see that a string sort of looks like a NMEA sentence.
	 * First of all, the sentance should not be null. The sentance appears to
	 * have a checksum if the parsed checksum equals the computed checksum.
	 * 
	 * param sentance NMEA sentance that may or may not have a checksum.
	 * 
	 * return true if the parsed checksum equals the calculated checksum.
	 * Returns false if the sentance is null or the checksums aren't equal.
	 */
	private static boolean isValidNmea(String sentance) {
		if (sentance != null) {
			// The checksum is the XOR of the chars between the leading '$' and '*'; substring(1)
			// drops the '$'.
			StringTokenizer commaTokenizer = new StringTokenizer(sentance
					+ "*", '*');

			// Get the part before *
			String checkedPart = commaTokenizer.nextToken();
			// Get the checksum
			String checksumString = commaTokenizer.nextToken();

			if (checkedPart == null || checksumString == null) {
				return false;
			} else {
				// Compute the checksum
				byte[] textBytes = checkedPart.substring(1).getBytes();
				byte sum = textBytes[0];
				for (int i = 1; i < textBytes.length; i++) {
					sum = (byte) (sum ^ textBytes[i]);
				}

				// ASCII bytes XOR to a value under 128, so toHexString sees a positive int. A
				// single digit is padded, e.g. 0xC becomes "0C". The compare with the received
				// digits is case-sensitive.
				String checkSum = Integer.toHexString(sum).toUpperCase();
				// NMEA checksums always have two hex digits
				if (checkSum.length() < 2) {
					checkSum = "0" + checkSum;
				}

				checkSum = checkSum.toUpperCase();

				return checkSum.equals(checksumString);
			}

		} else {
			return false;
		}
	}

	/**
	 * Triggers recording of GpsLocation
	 */
	public final void recordFix() {
		// This goes through getLastFix, so it may block two seconds and may record null.
		fixHistory.addElement(getLastFix());
	}

	public final GpsLocation[] getFixHistory() {
		GpsLocation[] data = new GpsLocation[fixHistory.size()];
		for(int i = 0; i < data.length; i++) {
			data[i] = (GpsLocation) fixHistory.elementAt(i);
		}
		return data;
	}

	/**
	 * Gather information from all NMEA sentences and save object to multiplex
	 * and notify listeners when a new fix is available
	 */
	public void run() {

		try {
			while (running) {
				while (connected) {
					try {
						GpggaSentence gpgga;
						GprmcSentence gprmc;
						GpsLocation loc;

						// altitude used until a GPGGA sentence gives one
						String altitude = "0.0";
						loc = null;
						String currentSentence;
						do {
							currentSentence = readSentence(this);
							if (isValidNmea(currentSentence)) {
								if (currentSentence.startsWith("$GPRMC")) {
									gprmc = parseGprmc(currentSentence);

									if (gprmc != null) {
										// fixValid follows every GPRMC status, so a sentence
										// without lock clears it even though no location is built.
										fixValid = gprmc.satelliteLock;
										if (fixValid) {
											// Construct
											// GpsLocation
											Coordinate coords = new Coordinate(
													gprmc.north,
													gprmc.latitude,
													gprmc.east,
													gprmc.longitude, altitude);
											// Speed in knots times 1.852 gives km/h: 10 knots
											// becomes 18.52.
											loc = new GpsLocation(
													coords,
													System.currentTimeMillis(),
													Decimal
															.parse(
																	gprmc.courseDegrees,
																	10),
													Decimal
															.parse(
																	gprmc.speedKnots,
																	10)
															.multiplyDecimal(
																	Decimal
																			.parse(
																					"1.852",
																					10)),
													hdop);
										}
									} else {
										// A break leaves loc null, so lastFix is cleared and
										// listeners receive null.
										break;
									}
								}
								if (currentSentence.startsWith("$GPGGA")) {
									gpgga = parseGpgga(currentSentence);

									if (gpgga != null) {
										satelliteCount = gpgga.satellitesInUse;

										hdop = Decimal
												.parse(gpgga.hdop, 10);

										if (gpgga.altitude != null) {
											altitude = gpgga.altitude;
										}
									} else {
										break;
									}
								}
							}
						} while (loc == null);

						this.lastFix = loc;
						// Notify listeners
						for (int p = 0; p < this.listeners.size(); p++) {
							LocationListener2 listener = (LocationListener2) this.listeners
									.elementAt(p);
							listener.onLocation(loc);
						}
					} catch (IOException e) {
						e.printStackTrace();
						// This is also reached at end of stream, since readByte throws
						// EOFException. The outer loop then waits two seconds and reconnects.
						connected = false;
					} catch (NullPointerException e) {
						e.printStackTrace();
						// reading from a closed stream
					} catch (StringIndexOutOfBoundsException e) {
						// malformed sentence, ignored
					} catch (NumberFormatException e) {
						// empty fix quality or satellite count in a GPGGA sentence, ignored
					}
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException en) {
				}

				// Try to reconnect after loosing connection
				if (!connected && running) {
					Log.log("GPSLocationProvider.run: trying to reconnect");

					// Both streams are reopened here. connected follows the result, and a failure is
					// retried after the next two-second wait.
					boolean reconnected = false;
					{
						try {
							try {
								if (input != null) {
									input.close();
								}
								if (output != null) {
									output.close();
								}
								if (connection != null) {
									connection.close();
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							input = null;
							output = null;
							connection = null;

							connection = (StreamConnection) javax.microedition.io.Connector
									.open(connectionUrl);

							input = connection.openDataInputStream();
							output = connection.openDataOutputStream();

							reconnected = true;
							connected = reconnected;

						} catch (IOException e1) {
							reconnected = false;
							connected = reconnected;
						}

					}
				}
			}
		} catch (Exception e) {
			// Any other exception ends the thread here, and finally disconnects.
			e.printStackTrace();
		} finally {
			// Make sure to properly disconnect when done or when an
			// exception occurs
			disconnect();
		}
	}

	/**
	 * Reads an NMEA sentence from the input stream, up to and without the
	 * terminating \r\n.
	 * 
	 * @return String containing a NMEA sentence
	 * @throws IOException
	 */
	private String readSentence(GpsLocationProvider gps)
			throws IOException {
		boolean doneReading = false, readReturn = false;
		StringBuffer result = new StringBuffer();
		char reading;
		while(!doneReading) {

			// A '\r' is never stored; once one is seen, the next '\n' ends the sentence. A '\n'
			// with no '\r' before it is kept in the text.
			reading = (char) gps.input.readByte();
			if(readReturn && reading == '\n') {
				doneReading = true;
				readReturn = false;
			} else if(reading == '\r') {
				readReturn = true;
			} else {
				result.append(reading);
			}
		}
		return result.toString();
	}

	/**
	 * Parses GPRMC into a GprmcSentence. Returns null if the header is not
	 * $GPRMC. Empty speed and course become "0.0".
	 * 
	 * @param rmc GPRMC sentence
	 * @return GprmcSentence, or null on failure
	 */
	private GprmcSentence parseGprmc(String rmc) {

		GprmcSentence result = new GprmcSentence();
		// Fields follow NMEA order: time, status, latitude, N/S, longitude, E/W, speed, course,
		// date. Status "A" marks a valid fix.
		StringTokenizer comma = new StringTokenizer(rmc + ",", ',');
		String value = comma.nextToken();

		// if header is good
		if (value != null && value.equals("$GPRMC")) {
			result.timeUtc = comma.nextToken();

			value = comma.nextToken();
			if (value != null) {
				result.satelliteLock = value.toUpperCase().equals("A");
			}

			result.latitude = comma.nextToken();

			value = comma.nextToken();
			if (value != null) {
				result.north = value.toUpperCase().equals("N");
			}

			result.longitude = comma.nextToken();
			value = comma.nextToken();
			if (value != null) {
				result.east = value.toUpperCase().equals("E");
			}

			result.speedKnots = comma.nextToken();
			// Speed null pattern
			if (result.speedKnots == null || result.speedKnots.length() == 0) {
				result.speedKnots = "0.0";
			}

			result.courseDegrees = comma.nextToken();
			// Course null pattern
			if (result.courseDegrees == null
					|| result.courseDegrees.length() == 0) {
				result.courseDegrees = "0.0";
			}

			result.date = comma.nextToken();

		} else {
			result = null;
		}
		return result;

	}

	/**
	 * Parses a GPGGA sentence into a GpggaSentence. Returns null if the
	 * header is not $GPGGA.
	 * @param gga GPGGA sentence
	 * @return GpggaSentence, or null on failure
	 */
	private GpggaSentence parseGpgga(String gga) {
		// The return object
		GpggaSentence result = new GpggaSentence();

		StringTokenizer comma = new StringTokenizer(gga
				+ ",", ',');
		String value = comma.nextToken();

		if (value != null && value.equals("$GPGGA")) {
			result.timeUtc = comma.nextToken();

			result.latitude = comma.nextToken();
			value = comma.nextToken();
			if (value != null) {
				result.latitudeNorth = value.toUpperCase().equals("N");
			}

			result.longitude = comma.nextToken();
			value = comma.nextToken();
			if (value != null) {
				result.longitudeEast = value.toUpperCase().equals("E");
			}

			result.fixQuality = comma.nextToken();
			// An empty or non-numeric fix quality or satellite count makes parseInt throw
			// NumberFormatException out of this method.
			if (Integer.parseInt(result.fixQuality) > 0) {
				result.lockOn = true;
			}

			result.satellitesInUse = Integer.parseInt(comma.nextToken());
			result.hdop = comma.nextToken();
			result.altitude = comma.nextToken();
			result.altitudeUnit = comma.nextToken();

		} else {
			result = null;
		}
		return result;
	}
}
