/*
 * Unit tests that write a value out or read one in and check what comes back. They cover a
 * StringStore through serialize and parse, an I18nStrings table decoded from text, and a Config
 * through getDescription and fromString. They also check the trial gate that
 * Entitlements.applyConfig derives from a Config.
 */
package no.syneria.wegolf.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import unnamed.I18nStrings;
import unnamed.StringStore;

/** The rules the start rests on: the message text form, translations, the config and the trial. */
public class StartRulesTest {

    @Test
    public void stringStoreSurvivesItsTextFormAndReadsArrays() {
        StringStore sent = new StringStore("DirectoryListReq");
        // A list value is its count followed by the entries, all split by §; getArray returns just
        // the two names.
        sent.put("DirList", "2§Fjordside Golf§Kustbanan Golf");
        // A null value reads back as an empty string.
        sent.put("Subscriber", null);
        StringStore read = StringStore.parse(sent.serialize());
        // The message type given to the constructor is read back under the M2T key.
        assertEquals("DirectoryListReq", read.get("M2T"));
        assertEquals("", read.get("Subscriber"));
        assertArrayEquals(new String[] { "Fjordside Golf", "Kustbanan Golf" }, read.getArray("DirList"));
    }

    @Test
    public void translationsFallBackToTheKeyAndFillArguments() {
        // Keys and texts alternate between | separators, and a key may itself hold {n}
        // placeholders.
        I18nStrings strings = (I18nStrings) I18nStrings.decodeFromString("m.rounds|Rounds|i.step {0} of {1}|Step {0} of {1}|");
        assertEquals("Rounds", strings.translate("m.rounds"));
        // An unknown key translates to itself.
        assertEquals("m.players", strings.translate("m.players"));
        assertEquals("Step 2 of 4", strings.translateWithArgs("i.step {0} of {1}", new Object[] { "2", "4" }));
    }

    @Test
    public void configKeepsItsFieldsThroughItsTextFormAndDatesToday() {
        Config config = new Config();
        config.setPlayerName("4790000001");
        config.setStatus("Normal.Trial");
        // The trial test below reads clientId as the trial's expiry date.
        config.setClientId("2030-1-31");
        config.setUnits("y");
        config.setDateToToday();
        config.incrementRoundPoints();
        Config read = (Config) Config.fromString(config.getDescription());
        assertEquals("4790000001", read.getPlayerName());
        assertEquals("Normal.Trial", read.getStatus());
        assertEquals("2030-1-31", read.getClientId());
        assertEquals(1, read.getRoundPoints());
        // Units "y" reads back as not metric.
        assertTrue(!read.isMetric());
        Calendar now = Calendar.getInstance();
        assertEquals(String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), read.getDate());
    }

    @Test
    public void theTrialTurnsGatedFeaturesOffAtExpiryOrSixtyRoundPoints() {
        Config trial = new Config();
        trial.setStatus("Normal.Trial");
        trial.setClientId("2999-1-1");
        Entitlements.applyConfig(trial);
        // An unexpired trial with no round points leaves feature 400 unchanged.
        assertEquals(400, Entitlements.filterFeature(400));
        for (int i = 0; i < 60; i++)
            trial.incrementRoundPoints();
        Entitlements.applyConfig(trial);
        // After sixty round points, gated features such as 114 and 501 come back as 811, while 100
        // still passes.
        assertEquals(811, Entitlements.filterFeature(114));
        assertEquals(811, Entitlements.filterFeature(501));
        assertEquals(100, Entitlements.filterFeature(100));

        Config expired = new Config();
        expired.setStatus("Normal.Trial");
        expired.setClientId("2000-1-1");
        Entitlements.applyConfig(expired);
        assertEquals(811, Entitlements.filterFeature(212));

        // A recurring status lifts the gate even though the expiry has passed.
        expired.setStatus("Normal.Recurring");
        Entitlements.applyConfig(expired);
        assertEquals(212, Entitlements.filterFeature(212));
    }
}
