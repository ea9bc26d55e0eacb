package unnamed;

/**
 * Process the result of an ImageScaler operation.
 */

public interface Callback
{
    /** Called when the image scaler is done.
    @param result The image scaler that has done the work.
    */
    void accept(final ImageScaler result) ;
}
