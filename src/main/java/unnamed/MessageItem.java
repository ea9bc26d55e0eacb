package unnamed;

/**
 * A message passed with an action code: either a single text, or a list of strings
 * with an optional child message.
 */
public final class MessageItem extends Message
{
    /** The text of a simple message item. */
    public String text ;
    /** The strings of a compound message item. */
    public String[] items ;
    /** The child message of a compound message item. */
    public Message child ;

    /**
     * Creates a simple message item.
     * @param text The text in the string.
     */
    public MessageItem( final String text )
    {
        // A simple item leaves items and child null.
        this.text = text ;
    }

    /**
     * Construct a compound messageItem.
     * @param items Strings to go into the message line.
     */
    public MessageItem( final String[] items )
    {
        // A compound item leaves text and child null.
        this.items = items ;
    }

    /**
     * Construct a compound messageItem as a tree.
     * @param items Strings to go into the message line.
     * @param child The child message
     */
    public MessageItem( final String[] items, final Message child )
    {
        // The kind of item shows by which fields are non-null.
        this.items = items ;
        this.child = child ;
    }
    
}
