/*
 * Records a sequence of GpsLocation entries in a Hashtable of string properties that also serves
 * as its stored form: TID holds a creation timestamp, TLC the location count, TL0, TL1 and onward
 * each location's text, TDI the running distance and TSM the maximum speed. addLocation appends a
 * point and updates count, distance and speed. getDescription flattens the table into ¨-separated
 * key and value tokens, and parse reads them back through the private constructor, which restores
 * the counters and recomputes the distance when TDI is missing.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Track extends TextSource {
    
    private Hashtable properties = null;
    private int locationCount;
    private Decimal distance = new Decimal(0L);
    private Decimal maxSpeed = new Decimal(0L);
    
    public Track() {
        distance = new Decimal(0L);
        properties = new Hashtable();
        
        Calendar now = Calendar.getInstance();
        StringBuffer s;
        (s = new StringBuffer()).append(new StringBuffer().append((now.get(Calendar.YEAR) - 2000 < 10) ? "0" : "").append(now.get(Calendar.YEAR) - 2000).toString()).append(new StringBuffer().append((now.get(Calendar.MONTH) + 1 < 10) ? "0" : "").append(now.get(Calendar.MONTH) + 1).toString()).append(new StringBuffer().append((now.get(Calendar.DAY_OF_MONTH) < 10) ? "0" : "").append(now.get(Calendar.DAY_OF_MONTH)).toString()).append(" ").append(new StringBuffer().append((now.get(Calendar.HOUR_OF_DAY) < 10) ? "0" : "").append(now.get(Calendar.HOUR_OF_DAY)).toString()).append(".").append(new StringBuffer().append((now.get(Calendar.MINUTE) < 10) ? "0" : "").append(now.get(Calendar.MINUTE)).toString()).append(".").append(new StringBuffer().append((now.get(Calendar.SECOND) < 10) ? "0" : "").append(now.get(Calendar.SECOND)).toString());
        properties.put("TID", s.toString());
    }
    
    private Track(Hashtable properties) {
        distance = new Decimal(0L);
        this.properties = properties;
        
        // TLC must be present and numeric, or parseInt throws NumberFormatException.
        locationCount = Integer.parseInt((String) properties.get("TLC"));
        if (properties.get("TSM") != null)
            maxSpeed = Decimal.parse((String) properties.get("TSM"), 10);

        String distanceStr;
        if ((distanceStr = (String) properties.get("TDI")) != null) {
            distance = Decimal.parse(distanceStr, 10);
        } else { // No stored distance: recompute it from the stored locations
            // The scratch Track replays each stored location through addLocation to sum the legs;
            // its own TID is discarded and only the total is written back as TDI.
            Track      temp     = new Track();
            for (int x = 0; x < locationCount; x++) {
                temp.addLocation(getLocation(x));
            }
            distance = new Decimal(temp.getDistance());
        	properties.put("TDI", distance.toString());
        }
    }
    
    
    public final String getTitle() {
        return (String) properties.get("TID");
    }
    
    
    public final int getLocationCount() {
        return locationCount;
    }
    
    
    public final long getDistance() {
        return distance.toLong();
    }
    
    
    public final void addLocation(GpsLocation loc) {
    	// The new point is stored under the current count, e.g. the third one under TL2, before
    	// the count is raised.
    	properties.put("TL" + locationCount, loc.getDescription());
    	// The first location adds no distance and sets neither TDI nor TSM. Its speed is never
    	// compared, so the maximum speed covers only the second and later points.
    	if (locationCount > 0) {
    		// The previous point is parsed again from its stored text, so each leg is measured
    		// between the stored forms of the two locations.
    		GpsLocation previousLocation = (GpsLocation) GpsLocation.parse((String) properties.get("TL" + (locationCount - 1)));
            distance = distance.add(previousLocation.position.distanceTo(loc.position));
        	properties.put("TDI", distance.toString());
            maxSpeed = maxSpeed.lessThan(loc.speed) ? loc.speed : maxSpeed;
        	properties.put("TSM", maxSpeed.toString());
    	}
    	locationCount++; 
    	properties.put("TLC", Integer.toString(locationCount));    	
    }


    public final long getMaxSpeed() {
    	return maxSpeed.toLong();
    }

    public final GpsLocation getLocation(final int n) {
    	// Each call parses the stored text again.
    	if (n < locationCount) {
	        return (GpsLocation) GpsLocation.parse((String) properties.get("TL" + n));
    	}
    	throw new IndexOutOfBoundsException("Index was " + n + " locationCount was " + locationCount);
    }
    
    public final String getDescription() {
        StringBuffer text = new StringBuffer();
        // Pairs come out in Hashtable enumeration order, which parse does not rely on; each key
        // and each value is followed by a ¨ separator.
        for (Enumeration e = properties.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            text.append(key).append('\u00A8').append((String) properties.get(key)).append('\u00A8');
        }
        return text.toString();
    }
    
    
    public final String getSubtitle() {
        return "no.syneria.wegolf.client.gps.tracks.Track";
    }


    /**
     * Parse text representation into object instance.
     * @param s String Text of TextSource record
     * @return TextSource
     */
    public static TextSource parse(final String s) {
        String key;
        String value;
        
        Hashtable h = new Hashtable();
        StringTokenizer tk = new StringTokenizer(s, '\u00A8');

        // Tokens are read in pairs until a null key ends the loop; input holding no pairs, or no
        // TLC, fails in the constructor.
        key = tk.nextToken();
        value = tk.nextToken();
        
        while (key != null) {
            h.put(key, value);
            key = tk.nextToken();
            value = tk.nextToken();
        }
        return new Track(h);
        
    }
}
