package unnamed;

/**
 * Receives each incoming SMS.
 */

public interface Callback
{
    /** Called when an SMS has arrived.
    @param result The sender's number and the text of the SMS.
    */
    void accept(final ImageScaler result) ;
}
