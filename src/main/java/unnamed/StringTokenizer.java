package unnamed;

import java.util.Vector;

/**
 * A simple string tokenizer splitting a string on a single delimiter character.
 */
public final class StringTokenizer {
    /**
     * The string being tokenized, with a trailing delimiter appended if missing.
     */
    private String text;
    
    /**
     * For each nextToken call, holds the position in text where to begin
     * parsing.
     */
    private int position = 0;
    
    private int delimiterIndex = 0;
    
    private char delimiter;

    /**
     * Creates a new StringTokenizer which tokenizes the string using
     * the given delimiter character.
     * 
     * @param text the string to tokenize
     * @param delimiter the delimiter we are splitting the String on
     */
    public StringTokenizer(String text, char delimiter) {
        // Wraps the char in a one-character String for the main constructor.
        this(text, new StringBuffer().append("").append(delimiter).toString());
    }
    

    /**
     * Creates a new StringTokenizer which tokenizes the string using
     * the first character of the given delimiter String.
     * 
     * @param text the string to tokenize
     * @param delimiter the delimiter we are splitting the String on
     */
    public StringTokenizer(String text, String delimiter) {
        // Appends a delimiter so the last token is returned: "a,b" becomes "a,b,", giving "a" and
        // "b". Empty text yields no tokens.
        this.text = text + ((text.length() == 0 || text.endsWith(delimiter)) ? "" : delimiter);
        // Only the first character splits, even when the delimiter String is longer.
        this.delimiter = delimiter.charAt(0);
    }
    

    /**
     * Returns the next token as a string (this may be the empty string /
     * null.)
     * 
     * @return the next token, or null when there are no more tokens
     */
    public final String nextToken() {

    	// Once indexOf has returned -1, every later call returns null.
    	if ((text == null) || (delimiterIndex == -1)) {
            return null;
        }
        
        delimiterIndex = text.indexOf(delimiter, position);
        if (delimiterIndex == -1) {
            return null;
        }
        
        // Adjacent delimiters give an empty token: "a,,b" yields "a", "", "b".
        String fin = text.substring(position, delimiterIndex);
        position = delimiterIndex + 1;
        return fin;
    }
    

    /**
     * Loops through the Tokenizer contents and returns the remaining tokens as a String
     * array.
     * 
     * @return a String array with the tokens
     */
    public final String[] tokens() {
        // Collects only the tokens left after any earlier nextToken calls.
        Vector tokens = new Vector();
        String token = nextToken();
        while (token != null) {
            tokens.addElement(token);
            token = nextToken();
        }
        if (tokens.size() == 0) {
            return new String[0];
        }
        
        String[] result = new String[tokens.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String)tokens.elementAt(i);
        }
        
        return result;
    }
}
