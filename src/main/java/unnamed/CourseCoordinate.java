package unnamed;

public final class CourseCoordinate extends TextSource {

    public int index;
    public String name;
    public String position;
    public String side;
    public String description;
    public Coordinate detail;

    public CourseCoordinate(HoleLayout holeLayout, int index, String name,
                            String position, String side, String description, Coordinate detail) {
        this.index = index;
        this.name = name;
        this.position = position;
        this.side = side;
        this.description = description;
        this.detail = detail;
    }

    /**
     * Each key and value is followed by HoleLayout.separator, so the text ends with a separator.
     * The description and detail pairs appear only when non-null.
     */
    public final String getDescription() {
        StringBuffer sbuffer = new StringBuffer();
        char s = HoleLayout.separator;
        sbuffer.append(HoleLayout.holeNumberKey).append(s).append(Integer.toString(
                index)).append(s);
        sbuffer.append(HoleLayout.nameKey).append(s).append(name).append(s);
        sbuffer.append(HoleLayout.positionKey).append(s).append(position).append(s);
        sbuffer.append(HoleLayout.sideKey).append(s).append(side).append(s);

        if (description != null) {
            sbuffer.append(HoleLayout.descriptionKey).append(s).append(description).append(s);
        }
        if (detail != null) {
            sbuffer.append(HoleLayout.coordinateKey).append(s).
                    append(detail.getDescription()).append(s);
        }
        return new String(sbuffer);
    }

    public final String getTitle() {
        // No separator is used: index 3, name "A", side "12" give "3A12". A null name or side appends
        // "null".
        return (new StringBuffer()).append(index).append(name).append(side).toString();
    }

    public final String toString() {
        return getDescription();
    }

    public final String getSubtitle() {
        // Fixed class-name text, the same for every instance.
        return "no.syneria.wegolf.common.CourseGPS.CourseCoordinate";
    }
}
