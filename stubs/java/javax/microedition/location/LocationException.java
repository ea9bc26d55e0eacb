/*
 * Stand-in for JSR-179 (Location API) LocationException.
 */
package javax.microedition.location;

public class LocationException extends Exception {
}
