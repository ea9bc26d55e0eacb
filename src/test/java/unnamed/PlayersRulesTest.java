/*
 * Checks, without the emulator, the text forms behind players and the golf bag and the handicap
 * helpers of the player form. Records are written with getDescription and read back with parse,
 * and the bag also travels inside a Config.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import no.syneria.wegolf.client.Config;

/** The rules the player and golf bag jobs rest on: the record texts and the handicap checks. */
public class PlayersRulesTest {

    @Test
    public void playerRecordTextRoundTrip() {
        // A player record survives its own text form, and its title joins first and last name with
        // a space, e.g. Ann Lee.
        PlayerRecord p = (PlayerRecord) PlayerRecord.parse(
                new PlayerRecord("Ann", "Lee", 'f', "12.4", "ann@example.org", "4791234567").getDescription());
        assertEquals("Ann Lee", p.getTitle());
        assertEquals('f', p.getGender());
        assertEquals("12.4", p.getHandicapText());
        assertEquals("ann@example.org", p.getEmail());
        assertEquals("4791234567", p.getPhone());
        // A handicap without tenths, and no contact details.
        p = (PlayerRecord) PlayerRecord.parse(new PlayerRecord("Bo", "Ek", 'm', "9", null, null).getDescription());
        // A whole handicap gains a tenth, so 9 becomes 9.0, and null contact details stay absent.
        assertEquals("9.0", p.getHandicapText());
        assertNull(p.getEmail());
        assertFalse(p.hasPhone());
    }

    @Test
    public void golfBagTextRoundTripSortsByRangeAndKeepsOneClubAName() {
        GolfBag bag = new GolfBag();
        bag.addItem("Driver", 200);
        bag.addItem("7 Iron", 130);
        bag.addItem("driver", 210);
        bag.addItem("PW", 100);
        // Four adds leave three clubs because driver replaces Driver; names match regardless of
        // case. The text gives the count 3, then the clubs numbered from 0 by range ascending: PW
        // 100, 7 Iron 130, driver 210.
        GolfBag parsed = (GolfBag) GolfBag.parse(bag.getDescription());
        assertEquals("GBNC'3'GBCN0'GCN\u00a8PW\u00a8GCR\u00a8100\u00a8'GBCN1'GCN\u00a87 Iron\u00a8GCR\u00a8130\u00a8'"
                + "GBCN2'GCN\u00a8driver\u00a8GCR\u00a8210\u00a8'", parsed.getDescription());
        // The bag is kept in the Config.
        Config config = new Config();
        config.setGolfBag(parsed);
        // The bag stored in a Config comes back with the same text after fromString.
        GolfBag kept = ((Config) Config.fromString(config.getDescription())).getGolfBag();
        assertEquals(parsed.getDescription(), kept.getDescription());
    }

    @Test
    public void handicapChecksOfThePlayerForm() {
        // The separator is static and stays * for the rest of the JVM. The checks below depend on
        // it: digits with * or with no separator pass, a dot or a letter fails, and the two
        // normalize methods swap . and *.
        VersionStrings.separator = "*";
        assertTrue(VersionStrings.isVersionNumber("12*4"));
        assertTrue(VersionStrings.isVersionNumber("7"));
        assertFalse(VersionStrings.isVersionNumber("12.4"));
        assertFalse(VersionStrings.isVersionNumber("x*4"));
        assertEquals(99, VersionStrings.parseLeadingInt("99*9"));
        assertEquals("36*0", VersionStrings.normalizeDotted("36.0"));
        assertEquals("12.4", VersionStrings.normalizeStarred("12*4"));
        assertEquals("7", VersionStrings.normalizeStarred("7"));
    }
}
