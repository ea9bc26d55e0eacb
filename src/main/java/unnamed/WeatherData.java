/*
 * Holds one forecast period built from a Hashtable of string values under the keys F, T, TY, WS,
 * WD, TE and P. serialize writes the same keys back as name{value{ pairs. getWindCompass maps the
 * wind direction in degrees to a 16-point compass name.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;

public final class WeatherData {

    private float	temperature;
    private float	windSpeed;
    private float	windDirection;
    private float	precipitation;
    /**
     * from and to are millisecond times, turned into Date objects on demand.
     */
    private long	from;
    private long	to;
    private int		weatherType;


    public WeatherData( ForecastData data, Hashtable dataTable ) {
	   // Every key must be present with parseable text. A missing key yields null and the parse
	   // throws.
	   from			= Long.parseLong( (String)(dataTable.get( "F" )) );
	   to			= Long.parseLong( (String)(dataTable.get( "T" )) );
	   weatherType	= Integer.parseInt( (String)(dataTable.get( "TY" )) );
	   windSpeed	= Float.parseFloat( (String)(dataTable.get( "WS" )) );
	   windDirection= Float.parseFloat( (String)(dataTable.get( "WD" )) );
       temperature	= Float.parseFloat( (String)(dataTable.get( "TE" )) );
       precipitation= Float.parseFloat( (String)(dataTable.get( "P" )) );
    }

    public String toString() {
	   StringBuffer buffer = new StringBuffer();
	   buffer.append( "from:" );
	   buffer.append( new Date( this.from ).toString() );
	   buffer.append( " to:" );
	   buffer.append( new Date( this.to ).toString() );
	   buffer.append( " wType:" );
	   buffer.append( this.weatherType );
	   buffer.append( " temp:" );
	   buffer.append( this.temperature );
	   buffer.append( " windDirection:" );
	   buffer.append( this.windDirection );
	   buffer.append( " windSpeed:" );
	   buffer.append( this.windSpeed );
	   buffer.append( " precipitation_mm:" );
	   buffer.append( this.precipitation );
	   
	   return buffer.toString();
    }

    public float getWindSpeed() {
    	return windSpeed;
    }

    
    public String getWindCompass() {
    	// "N" appears at both ends, so directions that round up near 360 still land on north.
    	String[] compasses = new String[]{
    		 "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE","S","SSW","SW","WSW","W","WNW","NW","NNW","N"
    	};
    	
    	// Each sector is 22.5 degrees. For example, 100 degrees gives 4.44 and so index 4 ("E"),
    	// and 350 gives 15.56 and so index 16 ("N"). Directions from 0 to 360 stay within the
    	// table.
    	float f = 360f / (float)(compasses.length-1);
    	float w = windDirection / f;
    	
    	int i = (int )w;
    	float i2 = w - (float)i;
    	int idx = i + (i2 >= 0.5 ? 1 : 0);

    	return compasses[ idx ];
    }
    
    public float getTemperature() {
    	return temperature;
    }

    public float getPrecipitation() {
    	return precipitation;
    }

    public Date getFromDate() {
    	return new Date( this.from );
    }

    public Date getToDate() {
    	return new Date( this.to );
    }


	private static StringBuffer modelField(StringBuffer seed,String name,String val){
		// Appending "WS" with "3.5" adds "WS{3.5{", using the same keys the constructor reads.
		return seed.append(name).append("{").append(val).append("{");
	}

    public String serialize() {
    	StringBuffer buf = new StringBuffer();
    	modelField(buf,"F",Long.toString(this.from));
     	modelField(buf,"T",Long.toString(this.to));
     	// The int type is widened to long, which gives the same digits the constructor parses back
     	// with Integer.parseInt.
     	modelField(buf,"TY",Long.toString(this.weatherType));
     	modelField(buf,"WS",Float.toString(this.windSpeed));
     	modelField(buf,"WD",Float.toString(this.windDirection));
     	modelField(buf,"TE",Float.toString(this.temperature));
     	modelField(buf,"P",Float.toString(this.precipitation));
    	return buf.toString();
    }
	
}
