package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Hole contains hole layout coordinates
public final class HoleLayout extends Course {

    // zone position specifications
    public static String lateralZones[] = new String[]{"l.middle", "l.left", "l.right"};
    public static String depthZones[] = new String[]{"l.front", "l.center", "l.back"};

    /**
     * Holds the features of every hole in one list. The order of entries with the same hole index
     * is the listIndex order used by listFeatures, removeFeature and swapFeatures.
     */
    private Vector features = new Vector();

    // key names used for persistence
    public static String holeNumberKey = "CCHN";
    public static String nameKey = "CCPI";
    public static String positionKey = "CCPW";
    public static String sideKey = "CCLR";
    public static String descriptionKey = "CCDE";
    public static String coordinateKey = "CCCO";

    /**
     * Splits key/value pairs inside one feature's text. It differs from the ';' that splits the
     * course-level table, so a whole feature can be read back as a single value of that table.
     */
    public static char separator = '{'; // used during encoding

    public HoleLayout() {
    }

    private HoleLayout(Course sourceCourse) {
        // Construct this hole layout by copying contents
        // of the given course.
        super(sourceCourse);
    }

    public HoleLayout(String name, String region, String location, char unitType, byte holeCount) {
        // Create a new hole layout
        super(name, region, location, unitType, holeCount);
    }

    /**
     * Reads alternating key and value tokens until the tokenizer yields a null key. A missing key
     * simply leaves that field absent from the table.
     */
    private TextSource parseFeature(String source) {
        if (source == null) return null;

        // read the feature's fields
        StringTokenizer tokenizer = new StringTokenizer(source, separator);
        Hashtable fieldTable = new Hashtable();

        String key = tokenizer.nextToken();
        String value = tokenizer.nextToken();

        while (key != null) {
            fieldTable.put(key, value);
            key = tokenizer.nextToken();
            value = tokenizer.nextToken();
        }

        // The hole number field must be present and numeric for the parse to succeed. With no coordinate
        // field, the feature gets a null coordinate.
        return new CourseCoordinate(this, Integer.parseInt((String) fieldTable.get(holeNumberKey)), (String) fieldTable.get(nameKey),
                (String) fieldTable.get(positionKey), (String) fieldTable.get(sideKey), (String) fieldTable.get(descriptionKey),
                fieldTable.get(coordinateKey) != null ? (Coordinate) Coordinate.parse((String) fieldTable.get(coordinateKey)) : null);
    }

    // Get all features for a given hole
    //
    public final CourseCoordinate[] getHoleFeatures(int holeIndex) {
        // Green pins come first, in the order back, center, front. Then come the other features
        // that have coordinates, ordered by SortedStringList2 over their distance strings.
        CourseCoordinate[] holeFeatures = listFeatures(holeIndex);

        // Order features by distance from pin
        Vector sortedFeatures = new Vector();

        // First locate green center
        CourseCoordinate[] pins = new CourseCoordinate[3];

        // Slot 0 is back, 1 is center and 2 is front. A later green with the same position
        // replaces an earlier one, and greens with any other position or without a coordinate are
        // left out of the sorted result.
        for (int f = 0; f < holeFeatures.length; f++) {

            if (holeFeatures[f].name.equals("l.green") && holeFeatures[f].detail != null) {
                if (holeFeatures[f].position.equals("l.back")) {
                    pins[0] = holeFeatures[f];
                } else if (holeFeatures[f].position.equals("l.center")) {
                    pins[1] = holeFeatures[f];
                } else if (holeFeatures[f].position.equals("l.front")) {
                    pins[2] = holeFeatures[f];
                }
            }
        }

        // If the center pin is missing, but front and back exist,
        // we simply compute the center
        //
        if (pins[1] == null && pins[0] != null && pins[2] != null) {
            // Compute center from front/back
            Coordinate computedCenter = new Coordinate(pins[2].detail.getSignedLatitude().add(pins[0].detail.getSignedLatitude()).divide(2L),
                    pins[2].detail.getSignedLongitude().add(pins[0].detail.getSignedLongitude()).divide(2L),
                    pins[2].detail.getAltitude().add(pins[0].detail.getAltitude()).divide(2L));

            // This is the midpoint of front and back; for example, latitudes 10 and 12 give 11. It
            // takes the front pin's hole index and name, and it is never added to the stored
            // features.
            pins[1] = new CourseCoordinate(this, pins[2].index, pins[2].name, "l.center", "l.middle", null, computedCenter);
        }

        // Pick the first available pin, starting with the front
        CourseCoordinate pin = null;

        // Scans slot 2 down to slot 0, so front wins, then center, then back.
        for (int p = pins.length - 1; p >= 0; p--)
            if (pins[p] != null) {
                pin = pins[p];
                break;
            }

        // Without any green pin that has a coordinate, the features come back in their stored list
        // order, unsorted.
        if (pin == null)
            // If no pin was found, there's nothing to sort by
            return holeFeatures;

        Hashtable map = new Hashtable();

        // First we create a hashtable which maps from distance to the
        // features at that distance in the holefeatures array
        for (int i = 0; i < holeFeatures.length; i++) {
            CourseCoordinate feature = holeFeatures[i];

            // Skip greens and features without a coordinate
            if (!feature.name.equals("l.green") && feature.detail != null) {
                String distance = pin.detail.distanceTo(feature.detail).toString();
                if (map.get(distance) == null) map.put(distance, new Vector());
                ((Vector) map.get(distance)).addElement(feature);
            }
        }

        // Now we put the distance keys in a sorted string list
        String[] distances = new String[map.size()];
        int j = 0;

        for (Enumeration e = map.keys(); e.hasMoreElements();) {
            distances[j] = (String) e.nextElement();
            j++;
        }

        SortedStringList2 sortedList = new SortedStringList2(distances);

        // Finally we add them in order to the sortedFeatures vector
        for (int i = 0; i < pins.length; i++) {
            // Pins go first, including a computed center.
            if (pins[i] != null) sortedFeatures.addElement(pins[i]);
        }

        distances = sortedList.toArray();

        for (int i = 0; i < distances.length; i++) {
            Vector sameDistance = (Vector) map.get(distances[i]);
            for (int k = 0; k < sameDistance.size(); k++) sortedFeatures.addElement(sameDistance.elementAt(k));
        }

        // Now we convert back to array and return
        holeFeatures = new CourseCoordinate[sortedFeatures.size()];

        for (int i = 0; i < holeFeatures.length; i++) holeFeatures[i] = (CourseCoordinate) sortedFeatures.elementAt(i);

        return holeFeatures;
    }

    /**
     * Inserts at position 0, so the newest feature of a hole is listIndex 0 in listFeatures.
     */
    public final void addFeature(int holeIndex, String name, String position, String side,
            String description, Coordinate detail) {
        // Add a feature to the hole layout
        CourseCoordinate coordinate = new CourseCoordinate(this, holeIndex, name, position, side,
                description, detail);

        features.insertElementAt(coordinate, 0);
    }

    /**
     * listIndex counts only this hole's features, in stored order. An index that matches none
     * leaves the list unchanged.
     */
    public final void removeFeature(int holeIndex, int listIndex) {
        // Remove a feature from the hole layout

        // We must iterate over the whole list, counting elements
        // with the right hole number, and seeking out element
        // number listIndex

        Vector newFeatures = new Vector();

        // First we add all elements to the new vector
        int i = 0;

        for (int j = 0; j < features.size(); j++) {
            CourseCoordinate coord = (CourseCoordinate) features.elementAt(j);

            if (coord.index != holeIndex)
                // Elements of other holes are always kept
                newFeatures.addElement(coord);
            else {
                if (i != listIndex)
                    // This is not the element to remove
                    newFeatures.addElement(coord);

                i++;
            }
        }

        // Now we need to re-assign features to the new vector
        features = newFeatures;
    }

    /**
     * Both listIndex and listIndex + offset must be valid positions among this hole's features;
     * for example, offset -1 moves the feature up by one.
     */
    public final void swapFeatures(int holeIndex, int listIndex, int offset) {
        // Reposition a feature by swapping it with its neighbor

        // First we have to get the right features in the vector
        int featureA = 0;
        int featureB = 0;

        int i = 0;

        for (int c = 0; c < features.size(); c++) {
            CourseCoordinate coord = (CourseCoordinate) features.elementAt(c);

            if (coord.index != holeIndex)
                // We're not interested in manipulating this element, so we continue
                continue;
            else {
                if (i == listIndex) {
                    // this is the coordinate we're interested in moving backwards / forward
                    featureA = c;
                }
                if (i == listIndex + offset) {
                    // This is the coordinate we're interested in moving to
                    // (i.e. its neighbor!)
                    featureB = c;
                }

                i++;
            }
        }

        CourseCoordinate swap = (CourseCoordinate) features.elementAt(featureB);
        features.setElementAt(features.elementAt(featureA), featureB);
        features.setElementAt(swap, featureA);
    }

    /**
     * Keeps the stored order and returns an empty array when the hole has no features.
     */
    public final CourseCoordinate[] listFeatures(int holeIndex) {
        Vector holeFeatures = new Vector();

        for (int i = 0; i < features.size(); i++) {
            CourseCoordinate feature = (CourseCoordinate) features.elementAt(i);

            if (feature.index == holeIndex) holeFeatures.addElement(feature);
        }

        if (holeFeatures.size() == 0) return new CourseCoordinate[0];

        CourseCoordinate[] featureArray = new CourseCoordinate[holeFeatures.size()];

        for (int i = 0; i < featureArray.length; i++) featureArray[i] = (CourseCoordinate) holeFeatures.elementAt(i);

        return featureArray;
    }

    /**
     * Writes CGCOOCNT and then CGCOO0 to CGCOO(n-1), which parse reads back in the same order.
     * Values must not contain ';', which is why features use '{' internally.
     */
    public final String getDescription() {
        StringBuffer buffer = new StringBuffer(super.getDescription());

        if (features.size() > 0) {
            buffer.append("CGCOOCNT").append(';').append(Integer.toString(features.size())).append(';');

            for (int f = 0; f < features.size(); f++) {
                buffer.append("CGCOO" + f).append(';').append(((CourseCoordinate) features.elementAt(f)).getDescription()).append(';');
            }
        }

        if (startPoint != null) buffer.append(startPointKey).append(';').append(
                startPoint.getDescription()).append(';');

        if (greenCenter != null) buffer.append(greenCenterKey).append(';').append(
                greenCenter.getDescription()).append(';');

        return new String(buffer);
    }

    /**
     * Course.parse reads the base fields from the same text. The whole text is then tokenized
     * again here into one ';' key/value table.
     */
    public static TextSource parse(String source) {
        Course sourceCourse = (Course) Course.parse(source);
        HoleLayout course = new HoleLayout(sourceCourse);

        Hashtable fieldTable = new Hashtable();

        // read the field table one entry at a time
        StringTokenizer tokenizer = new StringTokenizer(source, ';');

        String key = tokenizer.nextToken();
        String value = tokenizer.nextToken();

        while (key != null) {
            fieldTable.put(key, value);
            key = tokenizer.nextToken();
            value = tokenizer.nextToken();
        }

        // read the features and add them to our internal list
        String countString = (String) fieldTable.get("CGCOOCNT");

        if (countString != null) {
            int count = Integer.parseInt(countString);

            for (int i = 0; i < count; i++) {
                CourseCoordinate coordinate = (CourseCoordinate) course.parseFeature((String) fieldTable.get("CGCOO" + i));

                // Uses addElement rather than addFeature, because addFeature inserts at the front
                // and would reverse the saved order.
                course.features.addElement(coordinate);
            }
        } else { // Old style: only one green coordinate per hole

            // Without CGCOOCNT, each hole may have one CGHCOO<i> entry. It becomes a front green
            // centered in the middle.
            for (int i = 0; i < sourceCourse.holeCount; i++) {
                String coordinateString = (String) fieldTable.get("CGHCOO" + i);

                if (coordinateString != null) {
                    course.addFeature(i, "l.green", "l.front", "l.middle", null, (Coordinate) Coordinate.parse(coordinateString));
                }
            }
        }

        // If present, read the start point
        if (null != fieldTable.get(startPointKey)) {
            Coordinate startPoint = (Coordinate) (Coordinate.parse((String) fieldTable.get(startPointKey)));
            course.startPoint = startPoint;
        }

        // If present, read the green center
        if (null != fieldTable.get(greenCenterKey)) {
            Coordinate greenCenter = (Coordinate) (Coordinate.parse((String) fieldTable.get(greenCenterKey)));
            course.greenCenter = greenCenter;
        }

        return course;
    }

    public static String[] featureTypes = {"l.green", "l.bunker", "l.fw bunker", "l.dogleg", "l.water", "l.stream",
                                           "l.tree", "l.other"};
    /**
     * startPoint and greenCenter are only set by parse and only written by getDescription when
     * non-null.
     */
    private Coordinate startPoint = null;
    private static String startPointKey = "CCCH";
    private Coordinate greenCenter = null;
    private static String greenCenterKey = "CCGC";

    /**
     * Returns the parsed value, which is null if none was stored; it is not derived from the green
     * features.
     */
    public final Coordinate getGreenCenter() {
        return greenCenter;
    }
}
