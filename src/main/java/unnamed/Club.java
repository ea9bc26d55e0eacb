/*
 * Represents one golf club as a name and a carry distance and encodes it as text. getTitle returns
 * the name, and getDescription writes the GCN and GCR key/value pairs, each followed by a U+00A8
 * separator.
 */
package unnamed;

public final class Club extends TextSource {
    public String name;
    public int distance;

    public Club(GolfBag parent, String name, int distance) {
        this.name = name;
        this.distance = distance;
    }

    public final String getTitle() {
        return name;
    }

    public final String getSubtitle() {
        return "no.syneria.wegolf.common.GolfBag.Club";
    }

    public final String getDescription() {
        // Encode club with no TAB delimiters
        StringBuffer buffer = new StringBuffer();

        buffer.append("GCN").append("\u00a8").append(name).append("\u00a8").append("GCR").append("\u00a8").append(
                distance).append("\u00a8");

        return buffer.toString();
    }
}
