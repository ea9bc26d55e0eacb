/*
 * Stand-in for JSR-120 (Wireless Messaging API) Message: no registry serves the API.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
