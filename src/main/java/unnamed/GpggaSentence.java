package unnamed;

/**
 * Holds the values of one GGA fix as text. The hemisphere flags are stored apart from the unsigned
 * latitude and longitude.
 */
public final class GpggaSentence {

	
	public String altitude;     // Altitude
	public boolean longitudeEast;     // Longitude East
	public String longitude;     // Longitude
	public String timeUtc;      // Time of fix
	public String altitudeUnit; // Unit of altitude
	public String hdop;         // Horizonatl dillution of position
	public boolean latitudeNorth;     // Latitude north
	public String latitude;     //Latitude
	public boolean lockOn;  	// Was fix taken
	public int satellitesInUse;  // Satilites in use
	public String fixQuality;   // fix Quality
	
	/**
	 * Prints the hemisphere letter before each coordinate. hdop and fixQuality are left out.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("GPGGA").append("\n");
		sb.append("TimeUTC         :").append(timeUtc).append("\n");
		sb.append("Lock on Satelite:").append(lockOn).append("\n");
		sb.append("Latitude        :").append(latitudeNorth?"N":"S").append(latitude).append("\n"); 
		sb.append("Longitude       :").append(longitudeEast?"E":"W").append(longitude).append("\n");
		sb.append("Satelites in use:").append(satellitesInUse).append("\n");
		sb.append("Altitude        :").append(altitude).append(altitudeUnit).append("\n");
		return sb.toString();
	}
}
