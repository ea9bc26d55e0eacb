package unnamed;

import java.util.Hashtable;

/**
 * A player with name, gender, handicap index and optional contact details.
 */
public final class PlayerRecord extends TextSource {
    private String firstName;
    private String lastName;
    private char gender;
    /**
     * The handicap is held in tenths, e.g. 5.4 is stored as 54.
     */
    int handicapIndex;
    private String email;
    private String phone;

    /**
     * Creates an entry.
     *
     * @param firstName    player's first name
     * @param lastName     player's last name
     * @param gender       'M' or 'W'
     * @param handicap     current index as text, e.g. "5.4"
     */
    private PlayerRecord(String firstName, String lastName, char gender, String handicap) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        
        // parse whole and fraction parts
        StringTokenizer tokens = new StringTokenizer(handicap +".", '.');
        String whole = tokens.nextToken();
        String fraction = tokens.nextToken();
        // A missing fraction token counts as zero tenths.
        if (fraction==null) fraction = "0";
        handicapIndex =
            Integer.parseInt(whole)*10+
            Integer.parseInt(fraction);
    }
    
    /**
     * Creates an entry.
     * 
     * @param firstName  player's first name
     * @param lastName   player's last name
     * @param gender     'M' or 'W'
     * @param handicap   current index as text, e.g. "5.4"
     * @param email      player's email
     * @param phone      player's phone number
     */
    public PlayerRecord(String firstName, String lastName, char gender, String handicap, String email, String phone) {
        // This public constructor parses the handicap text; the int-based constructors are private
        // and used by parse.
        this(firstName, lastName, gender, handicap);
        this.email = email;
        this.phone = phone;
    }

    /**
     * Creates an entry.
     *
     * @param firstName    player's first name
     * @param lastName     player's last name
     * @param gender       'M' or 'W'
     * @param handicap     current index multiplied by ten, e.g. "5.4" is 54
     */
    private PlayerRecord(String firstName, String lastName, char gender, 
                        int handicap) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        handicapIndex = handicap;
    }
    
    /**
     * Creates an entry.
     * 
     * @param firstName  player's first name
     * @param lastName   player's last name
     * @param gender     'M' or 'W'
     * @param handicap   current index multiplied by ten, e.g. "5.4" is 54
     * @param email      player's email, possibly null
     * @param phone      player's phone number, possibly null
     */
    private PlayerRecord(String firstName, String lastName, char gender, 
                        int handicap, String email, String phone) {
        this(firstName, lastName, gender, handicap);
        this.email = email;
        this.phone = phone;
    }
    
    /**
     * Returns first name of this player.
     */
    public final String getFirstName() {
        return firstName;
    }
    
    /**
     * Returns last name of this player.
     */
    public final String getLastName() {
        return lastName;
    }
    
    /**
     * Returns display name of this player.
     */
    public final String getDisplayName() {
        String displayName = firstName;
        // The display name is the first name plus the last initial, e.g. "Ann Lee" gives "Ann L";
        // without a last name it is the first name alone.
        if (lastName!= null && lastName.length() > 0 )
            displayName += " "+lastName.charAt(0);
        return displayName;
    }
    
    /**
     * Returns M or W
     */
    public final char getGender() {
        return gender;
    }
    
    /**
     * Returns human readable representation of the handicap index.
     */
    public final String getHandicapText() {
        // The handicap text is built from tenths, e.g. 54 gives "5.4" and 120 gives "12.0".
        return
            Integer.toString(handicapIndex/10) +"."+
            Integer.toString(handicapIndex%10);
    }

    /**
     * Produces a persistent description of this player to be stored as a pair in
     * a persistent container.
     *
     * @return description of all fields
     */
    public final String getDescription() {
        // The format is alternating key and value separated by ';', e.g.
        // "PF;Ann;PL;Lee;PS;W;PH;54;". Values are written unescaped, and parse splits on every
        // ';'.
        StringBuffer s = new StringBuffer();
        s.append("PF").append(';').append(firstName).append(';')
            .append("PL").append(';').append(lastName).append(';')
            .append("PS").append(';').append(gender).append(';')
            .append("PH").append(';').append(Integer.toString(handicapIndex)).append(';');
        // A null email or phone is omitted entirely, and parse then returns null for it.
        if (email != null)
            s.append("PE").append(';').append(email).append(';');
        if (phone != null)
            s.append("PP").append(';').append(phone).append(';');
        return new String(s);
    }

    /**
     * Recreates an entry from a persistent description.
     *
     * @param string   string with description
     */
    public static TextSource parse(String string) {
        // Tokens are read as key/value pairs until a key is null, and a repeated key keeps its
        // last value. Missing "PS" or "PH" makes the construction below throw.
        Hashtable table = new Hashtable();
        StringTokenizer tokens =
            new StringTokenizer(string, ';');
        String key = tokens.nextToken();
        String value = tokens.nextToken();
        while (key != null) {
            table.put(key, value);
            key = tokens.nextToken();
            value = tokens.nextToken();
        }
        return new PlayerRecord(
            (String) table.get("PF"), (String) table.get("PL"),
            ((String) table.get("PS")).charAt(0), 
            Integer.parseInt((String) table.get("PH")),
            (String) table.get("PE"),
            (String) table.get("PP") );
    }
    
    public final String getTitle() {
        return firstName +" "+lastName;
    }
    
    public final String getSubtitle() {
        return "no.syneria.wegolf.client.Player";
    }

    /**
     * Returns email.
     * 
     * @return value
     */
    public final String getEmail() {
        return email;
    }
    
    /**
     * Test if email exists.
     * 
     * @return true if field has value
     */
    public final boolean hasEmail() {
        // An empty string counts as no email, though getDescription still writes it.
        return (email!=null && email.length()>0);
    }

    /**
     * Returns phone number.
     * 
     * @return value
     */
    public final String getPhone() {
        return phone;
    }
    
    /**
     * Tests if number exists.
     * 
     * @return true if field has value
     */
    public final boolean hasPhone() {
        return (phone!=null && phone.length()>0);
    }
}
