package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Subscriber record read from a flat "key;value;key;value;" string. getDescription writes the same
 * layout that parse reads.
 */
public final class Subscription
extends TextSource
{
    /**
     * Raw subscriber field values, keyed by their field codes.
     */
    private Hashtable values = new Hashtable();

 	private Subscription(Hashtable values) {
 		this.values = values;
 	}

 	public final String getDescription() {
    	StringBuffer buff = new StringBuffer();

    	// Hashtable enumeration order is not defined, so fields can come out in a different order
    	// than they were parsed.
    	for(Enumeration ks = values.keys(); ks.hasMoreElements(); ) {
    		String k = (String)ks.nextElement();
    		String v = (String)values.get(k);
    		
    		buff.append(k).append(';');
    		buff.append(v).append(';');
    	}
    	
    	return new String(buff);
 	}

    public static TextSource parse(String data) {
		Hashtable values = new Hashtable();

		StringTokenizer st1 = new StringTokenizer(data, ';');
    	String key = st1.nextToken(),
        	   val = st1.nextToken();

    	// Parsing stops when nextToken gives a null key. A key with no value after it stores
    	// nothing.
    	while(key != null) {
    		// The literal text "null" counts as absent. For example, "SPN;null;SS;true;" stores
    		// only SS, so getSpn() returns null.
    		if(val != null && val.equals("null")) val = null;
    		if(val != null) values.put(key, val);

    		key = st1.nextToken();
    		val = st1.nextToken();
    	}

    	return new Subscription(values);
    }

// Friendly interface:

	/**
	 * @return the name of the Subscriber,
	 * or null if no SPN field was present.
	 */
    public final String getTitle() {
        return getSpn();
    }

	/**
	 * @return always the same type marker string for subscribers.
	 */
    public final String getSubtitle() {
        return  "package no.syneria.wegolf.common.Subscriber";
    }

// Domain value interface:

	/**
	 * @return the SPN field value,
	 * or null if no SPN field was present.
	 */
    public final String getSpn() {
        return (String) values.get("SPN");
    }

	/**
	 * @return the SSN field value,
	 * or null if no SSN field value was present.
	 */
    public final String getSsn() {
    	return (String) values.get("SSN");
    }

	/**
	 * @return the SWP field value,
	 * or null if no SWP field value was present.
	 */
    public final String getSwp() {
        return (String) values.get("SWP");
    }

	/**
	 * @return true if the suspended flag (SS) is "true", or the current
	 * time is after the SE date; callers read it as "suspended".
	 */
    public final boolean isActive() {
		boolean isActive = false;

        // First test the explicit subscription status flag
        {
        	String v;
            // Only the exact lowercase text "true" counts. A missing SS reads as false, and the
            // expiry date then decides.
            isActive =  ( (v = (String) values.get("SS")) == null ? false : v.equals("true") );
        }

        // Otherwise compare the current time with the SE date
        if(isActive == false) {
            isActive = false;
            Date expiry = parseExpiryDate();

            if(expiry != null) {
                Calendar now = Calendar.getInstance();
                Calendar ed  = Calendar.getInstance();
                ed.setTime(parseExpiryDate());

                // If current time is AFTER the SE date
                if(now.after(ed)) {
                    isActive = true;
                }
            }
        }

		return isActive;
    }

	/**
	 * @return the raw expiry string value for this subscription (SE),
	 * which is of notation yyyy-mm-dd
	 */
    public final String getExpiry() {
        return (String) values.get("SE");
    }

    private Date parseExpiryDate() {
        String expiry = getExpiry();
        if( expiry == null || expiry.length() == 0 ) return null;

        StringTokenizer st = new StringTokenizer(expiry, "-");
    	Calendar cal       = Calendar.getInstance();

    	String year  = st.nextToken();
    	String month = st.nextToken();
    	String day   = st.nextToken();

        // If the text has fewer than three dash-separated parts, it is treated as having no
        // expiry. Non-numeric parts make parseInt throw NumberFormatException.
        if( year == null || year.length() == 0
                || month == null || month.length() == 0
                || day == null || day.length() == 0 ) {
            return null;
        }
    	
    	cal.set(Calendar.YEAR,         Integer.parseInt(year));
    	cal.set(Calendar.MONTH,        Integer.parseInt(month) - 1); // MONTH is 0-based
    	cal.set(Calendar.DATE,         Integer.parseInt(day));
    	// Seconds and milliseconds keep the current clock's values, because only the hour and
    	// minute are set.
    	cal.set(Calendar.HOUR_OF_DAY,  12);
    	cal.set(Calendar.MINUTE,       0);

    	return cal.getTime();
    }

	/**
	 * @return the subscription type flag for license (SLC), or a default value
	 * (when null) of "Normal.Trial".
	 */
    public final String getLicenseClass() {
    	String slc = (String) values.get("SLC");
    	if(slc == null) slc = "Normal.Trial";

    	return slc;
    }
}
