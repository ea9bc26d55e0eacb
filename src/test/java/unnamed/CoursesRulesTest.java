/*
 * Plain unit tests of the course model that need no emulator. course() derives every hole value
 * from the hole index, so the text round trip, the per-tee sums and the feature lists can be
 * checked against exact numbers. Distances from Coordinate.distanceTo are checked against known
 * metre values with a tolerance.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The rules the course jobs rest on: the course text, the sums per tee, the rating numbers, the distances. */
public class CoursesRulesTest {

    static Coordinate at(String lat, String lon) {
        // Both coordinates are parsed as base-10 decimal strings.
        return new Coordinate(Decimal.parse(lat, 10), Decimal.parse(lon, 10), new Decimal(30L));
    }

    /** A new 18-hole course in yards with a different length per tee and a GPS point on hole 1. */
    static HoleLayout course() {
        HoleLayout c = new HoleLayout("Park", "Parkveien 1", "4722000000", 'y', (byte) 18);
        for (int i = 0; i < 18; i++) {
            // Par cycles 3, 4, 5, and each tee is its base plus the hole index. Index 17 therefore
            // has par 5, handicap 18 and lengths 117, 217, 317 and 417.
            c.holes[i].par = (byte) (3 + i % 3);
            c.holes[i].handicap = (byte) (i + 1);
            c.holes[i].yellowYards = 100 + i;
            c.holes[i].redYards = 200 + i;
            c.holes[i].whiteYards = 300 + i;
            c.holes[i].blueYards = 400 + i;
        }
        c.menSlopes[2] = "130";
        c.womenRatings[3] = "72.5";
        // Both points go on hole index 0, and only the first has a description.
        c.addFeature(0, "l.green", "l.front", "l.middle", "pin", at("59.897585", "10.77"));
        c.addFeature(0, "l.water", "l.back", "l.left", null, at("59.8975", "10.7701"));
        return c;
    }

    @Test
    public void courseTextRoundTripKeepsDetailsTeesRatingsAndPoints() {
        HoleLayout c = course();
        HoleLayout back = (HoleLayout) HoleLayout.parse(c.getDescription());
        assertEquals(c.getDescription(), back.getDescription());
        assertEquals('y', back.unitType);
        assertEquals("Parkveien 1", back.region);
        assertEquals("4722000000", back.location);
        Tile h = back.holes[17];
        assertArrayEquals(new int[] { 5, 18, 117, 217, 317, 417 },
                new int[] { h.par, h.handicap, h.yellowYards, h.redYards, h.whiteYards, h.blueYards });
        assertEquals("130", back.menSlopes[2]);
        assertEquals("72.5", back.womenRatings[3]);
        CourseCoordinate[] points = back.listFeatures(0);
        // listFeatures gives the water point, added second, before the green.
        assertEquals("l.water", points[0].name);
        assertEquals("pin", points[1].description);
        // The latitude keeps all six decimals through the text form.
        assertEquals("59.897585", points[1].detail.getSignedLatitude().toString());
    }

    @Test
    public void countryWithoutRegionIsReadBackWithoutOne() {
        Country back = (Country) Country.parse(Country.parse("CTN\u00a7Norway\u00a7").getDescription());
        assertEquals("Norway", back.getTitle());
    }

    @Test
    public void seedCourseTextGivesEachTeeItsLength() throws Exception {
        // The path is relative to the working directory, and the text before C1; is skipped.
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/server/seed/Public/Course/fjordside-golf.txt")), "UTF-8");
        HoleLayout c = (HoleLayout) HoleLayout.parse(text.substring(text.indexOf("C1;")).trim());
        Tile h = c.holes[0];
        // C12 yellow, C13 white, C14 red, C15 blue
        assertArrayEquals(new int[] { 280, 300, 255, 315 }, new int[] { h.yellowYards, h.whiteYards, h.redYards, h.blueYards });
        assertEquals("122", c.menSlopes[2]);
        assertEquals("33.4", c.womenRatings[1]);
        assertEquals(42, c.getDescription().split(";CGCOO").length - 2);
    }

    @Test
    public void sumsPerTeeAddTheirOwnTeesLengths() {
        HoleLayout c = course();
        // Nine holes of 100 + i give 900 plus 0 + 1 + ... + 8 = 36.
        assertEquals(9 * 100 + 36, c.sumYardsYellow(9));
        // Eighteen holes add 0 + ... + 17 = 153 to the base lengths.
        assertEquals(18 * 200 + 153, c.sumYardsRed(18));
        // The back nine is checked as the full sum minus the first nine.
        assertEquals(18 * 300 + 153 - (9 * 300 + 36), c.sumYardsWhite(18) - c.sumYardsWhite(9));
        assertEquals(18 * 400 + 153, c.sumYardsBlue(18));
        // Six cycles of 3 + 4 + 5 make 72.
        assertEquals(72, c.sumPar(18));
    }

    @Test
    public void ratingNumbersAreReadAndWrittenWithTheStarSeparator() {
        assertTrue(VersionStrings.isVersionNumber("72*5"));
        assertTrue(VersionStrings.isVersionNumber("130"));
        // A comma is not accepted as the separator.
        assertFalse(VersionStrings.isVersionNumber("72,5"));
        assertEquals(100, VersionStrings.parseLeadingInt("100*2"));
        assertEquals(99, VersionStrings.parseLeadingInt("99*9"));
        assertEquals("72.5", VersionStrings.normalizeStarred("72*5"));
        assertEquals("72*5", VersionStrings.normalizeDotted("72.5"));
    }

    @Test
    public void favouriteCountryInsideAnotherNameIsAdded() {
        no.syneria.wegolf.client.Config config = new no.syneria.wegolf.client.Config();
        config.addCountry("Nigeria");
        // The shorter name is part of the longer one but is still added, so the check compares
        // whole names.
        config.addCountry("Niger");
        assertArrayEquals(new String[] { "Nigeria", "Niger" }, config.getCountries());
    }

    @Test
    public void holeFeaturesKeepPointsAtTheSameDistanceFromThePin() {
        HoleLayout c = course();
        c.addFeature(0, "l.bunker", "l.back", "l.right", null, at("59.8975", "10.7701"));
        // A point at the same coordinate as an existing one is kept, giving three.
        assertEquals(3, c.getHoleFeatures(0).length);
    }

    @Test
    public void holeFeaturesLeaveOutAGreenWithoutCoordinate() {
        HoleLayout c = course();
        c.addFeature(0, "l.green", "l.back", "l.middle", null, null); // saved without a GPS fix
        // The green without a coordinate is left out, so two of the three points remain.
        assertEquals(2, c.getHoleFeatures(0).length);
    }

    @Test
    public void nearbyRepliesAndDistancesAreRead() {
        assertArrayEquals(new String[] { "12.5", "Fjordside Golf" }, new StringTokenizer("12.5|Fjordside Golf", "|").tokens());
        // tee to green front of Fjordside's first hole: 268 m; Oslo to a point 50 km north
        Coordinate tee = at("59.895178", "10.77");
        // 0.002407 degrees of latitude at about 111.2 km per degree is near 268 m.
        assertEquals(268, tee.distanceTo(at("59.897585", "10.77")).toLong(), 3);
        assertEquals(50000, at("59.9139", "10.7522").distanceTo(at("60.3630", "10.7522")).toLong(), 250);
        // 0.002 degrees of longitude at latitude 59.9 is about 111.3 km times cos 59.9 (about
        // 0.50) per degree, which is near 112 m.
        assertEquals(112, tee.distanceTo(at("59.895178", "10.772")).toLong(), 2);
    }
}
