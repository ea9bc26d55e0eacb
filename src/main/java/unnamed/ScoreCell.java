package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One player's row on the hole score card: name, stroke count and putts.
 */
public final class ScoreCell {

	private final ScorecardHoleBar bar;
	private final String name;
	private int strokes;
	int putts;

	public ScoreCell(ScorecardHoleBar bar, Round round, int hole, int player) {
		this.bar = bar;
		this.name = round.players[player].getDisplayName();
		this.strokes = round.cells[player][hole].strokes;
		this.putts = round.cells[player][hole].putts;
	}

	public final int getStrokes() {
		return strokes;
	}

	public final void setStrokes(int strokes) {
		this.strokes = strokes;
	}

	/**
	 * Draws the row; an empty hole shows blank boxes. Returns the row height.
	 */
	public final int draw(Graphics g, int x, int y, boolean strokesFocused, boolean puttsFocused) {
		g.setColor(0x000000);
		g.drawString(name, x + bar.columnOffsets[0], y, Graphics.TOP | Graphics.LEFT);
		drawBox(g, x + bar.columnOffsets[1], y, strokes > 0 ? Integer.toString(strokes) : "", strokesFocused);
		drawBox(g, x + bar.columnOffsets[2], y, strokes > 0 || putts > 0 ? Integer.toString(putts) : "", puttsFocused);
		return bar.rowHeight;
	}

	private void drawBox(Graphics g, int x, int y, String text, boolean focused) {
		int top = y - bar.padding / 2;
		g.setColor(focused ? 0x9CCBE1 : 0xFFFFFF);
		g.fillRoundRect(x, top, bar.columnWidth, bar.boxHeight, bar.padding, bar.padding);
		g.setColor(0x000000);
		g.drawRoundRect(x, top, bar.columnWidth, bar.boxHeight, bar.padding, bar.padding);
		g.drawString(text, x + bar.columnWidth / 2, top + bar.textBaseline, Graphics.BASELINE | Graphics.HCENTER);
	}

	/**
	 * Static map request for a hole: baseUrl + query is the image URL, centred on the hole's
	 * features with a marker on each; the zoom level is 16 when zoom is null.
	 */
	public static CourseEntry createMap(HoleLayout course, byte hole, Integer zoom) {
		CourseEntry map = new CourseEntry();
		map.zoom = zoom != null ? zoom.intValue() : 16;
		CourseCoordinate[] features = course.listFeatures(hole);
		Decimal latitude = new Decimal(0L);
		Decimal longitude = new Decimal(0L);
		StringBuffer markers = new StringBuffer();
		int n = 0;
		for (int i = 0; i < features.length; i++) {
			Coordinate c = features[i].detail;
			if (c != null) {
				markers.append(n > 0 ? "%7C" : "").append(c.getSignedLatitude()).append(",").append(c.getSignedLongitude());
				latitude = latitude.add(c.getSignedLatitude());
				longitude = longitude.add(c.getSignedLongitude());
				n++;
			}
		}
		map.baseUrl = "http://maps.google.com/staticmap?";
		map.query = (n > 0 ? "center=" + latitude.divide(n) + "," + longitude.divide(n) + "&markers=" + markers + "&" : "")
			+ "format=jpg&zoom=" + map.zoom + "&size=512x512";
		return map;
	}
}
