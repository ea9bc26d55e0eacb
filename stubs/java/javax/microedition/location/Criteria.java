/*
 * Stand-in for JSR-179 (Location API) Criteria: no registry serves the API, so this holds only what
 * the app calls. Every criterion is left open.
 */
package javax.microedition.location;

public class Criteria {
    public Criteria() {
    }
}
