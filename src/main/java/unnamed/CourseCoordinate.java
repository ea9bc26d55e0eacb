package unnamed;

public final class CourseCoordinate extends TextSource {

    public int index;
    public String key;
    public String x;
    public String y;
    public String z;
    public Coordinate detail;

    public CourseCoordinate(HoleLayout holeLayout, int index, String key,
                            String x, String y, String z, Coordinate detail) {
        this.index = index;
        this.key = key;
        this.x = x;
        this.y = y;
        this.z = z;
        this.detail = detail;
    }

    /**
     * Each key and value is followed by HoleLayout.separator, so the text ends with a separator.
     * The z and detail pairs appear only when non-null.
     */
    public final String getDescription() {
        StringBuffer sbuffer = new StringBuffer();
        char s = HoleLayout.separator;
        sbuffer.append(HoleLayout.holeNumberKey).append(s).append(Integer.toString(
                index)).append(s);
        sbuffer.append(HoleLayout.pinIndexKey).append(s).append(key).append(s);
        sbuffer.append(HoleLayout.pinWidthKey).append(s).append(x).append(s);
        sbuffer.append(HoleLayout.lieRadiusKey).append(s).append(y).append(s);

        if (z != null) {
            sbuffer.append(HoleLayout.designKey).append(s).append(z).append(s);
        }
        if (detail != null) {
            sbuffer.append(HoleLayout.clubKey).append(s).
                    append(detail.getDescription()).append(s);
        }
        return new String(sbuffer);
    }

    public final String getTitle() {
        // No separator is used: index 3, key "A", y "12" give "3A12". A null key or y appends
        // "null".
        return (new StringBuffer()).append(index).append(key).append(y).toString();
    }

    public final String toString() {
        return getDescription();
    }

    public final String getSubtitle() {
        // Fixed class-name text, the same for every instance.
        return "no.syneria.wegolf.common.CourseGPS.CourseCoordinate";
    }
}
