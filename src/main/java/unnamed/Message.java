package unnamed;

/**
 * The base of the messages passed with action codes (ArgMap, MessageItem).
 */
public abstract class Message {
}
