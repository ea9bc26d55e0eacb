package unnamed;

import java.util.Hashtable;

/**
* Represents a country.
*/
public final class Country extends TextSource
{
    /** The name of the country */
    private String name ;

    /** The region of the country, if any */
    private String region ;

    /** State */
    private String state ;

    /** Tag: id of country. */
    private String id ;

    /** Extra information */
    private String extra ;

    /** Creates an empty country. */
    public  Country()
    {
    }

    /** Internal constructor used when parsing. */
    private Country(String name, String region, String state,
    String id, String extra)
    {
        this.name = name ;
        this.region = region ;
        this.state = state ;
        this.id = id ;
        this.extra = extra ;
    }

    /**
    * This method allows the user to get the title
    * for this country: the name, followed by the region if there is one.
    * @return The title of this country.
    */
    public String getTitle()
    {
        if( region == null )
        {
            return name ;
        }
        else
        {
            // For example, name "Norway" with region "North" gives "Norway/North".
            return name + "/" + region ;
        }
    }

    /**
    * The type name of this entity.
    */
    public String getSubtitle() 
    {
        return "no.syneria.wegolf.common.Country" ;
    }

    /**
    * Convert this country to a string - for saving or uploading.
    */
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer();
        
        // The country attributes; a missing one is left out, so parse leaves it null
        if (name != null) buffer.append("CTN").append((char) 167).append(name).append((char) 167);
        if (region != null) buffer.append("CTR").append((char) 167).append(region).append((char) 167);
        if (state != null) buffer.append("CTS").append((char) 167).append(state).append((char) 167);
        if (id != null) buffer.append("CTI").append((char) 167).append(id).append((char) 167);
        if (extra != null) buffer.append("CTE").append((char) 167).append(extra).append((char) 167);
    
        return new String(buffer) ;
    }

    /**
    * Parse a country string, return an entity with the data.
    * @param data the data that was formatted by getDescription
    * @return the country represented by that data.
    */
    public static TextSource parse (final String data)
    {
        if (data == null)
        {
            return null;
        }

        Hashtable done = new Hashtable ();
        StringTokenizer tokens = new StringTokenizer (data, (char) 167);

       
        // Tokens are read in pairs of key and value, and the loop stops when the key is null.
        for (String key = tokens.nextToken (), val = tokens.nextToken ();
                    key != null;
                    key = tokens.nextToken (), val = tokens.nextToken ())
        {
            // A later duplicate key overwrites an earlier one.
            done.put (key, val);
        }

        // Keys missing from the data leave their field null.
        return new Country (
        (String) done.get ("CTN"),
        (String) done.get ("CTR"),
        (String) done.get ("CTS"),
        (String) done.get ("CTI"),
        (String) done.get ("CTE")
        );

    }
}
