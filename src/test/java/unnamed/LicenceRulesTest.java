/*
 * Checks the licence data outside the emulator. It covers how Subscription.parse reads its
 * semicolon-separated text, which Config fields survive getDescription and fromString, and what
 * Entitlements answers after applyConfig.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.Entitlements;

/** The rules the licence jobs rest on: the subscriber record, the stored sign-up fields, the editions. */
public class LicenceRulesTest {

    @Test
    public void subscriberRecordGivesItsFieldsAndIsSuspendedOnlyWhenFlaggedOrPastItsEnd() {
        // The text alternates key and value. A value written as the word null, as for SWP here,
        // reads back as null.
        Subscription trial = (Subscription) Subscription.parse("SPN;4790000001;SLC;Normal.Trial;SE;2999-01-31;SWP;null;");
        assertEquals("4790000001", trial.getSpn());
        assertEquals("Normal.Trial", trial.getLicenseClass());
        assertEquals("2999-01-31", trial.getExpiry());
        assertNull(trial.getSsn());
        assertNull(trial.getSwp());
        // A future SE date gives isActive false. The next two lines show it turns true once the SE
        // date has passed or SS is true, and that unpadded dates such as 2000-1-1 parse.
        assertFalse(trial.isActive());
        assertTrue(((Subscription) Subscription.parse("SPN;1;SE;2000-1-1;")).isActive());
        assertTrue(((Subscription) Subscription.parse("SPN;1;SS;true;SE;2999-1-1;")).isActive());
        // With no SLC pair, the licence class falls back to Normal.Trial.
        assertEquals("Normal.Trial", ((Subscription) Subscription.parse("SPN;1;")).getLicenseClass());
    }

    @Test
    public void configKeepsTheSignUpAndSettingsFieldsThroughItsTextForm() {
        Config config = new Config();
        config.setUserEmail("kari@example.com");
        config.setSurname("KEY-1");
        config.setScoreCard("2222");
        config.setScoreClass("1797509528881");
        config.setLocale("nb");
        config.setVisualEffects(true);
        // An empty client id comes back as null. Fields never set keep their defaults: no built-in
        // GPS and the status Unknown.
        config.setClientId("");
        Config read = (Config) Config.fromString(config.getDescription());
        assertEquals("kari@example.com", read.getUserEmail());
        assertEquals("KEY-1", read.getSurname());
        assertEquals("2222", read.getScoreCard());
        assertEquals("1797509528881", read.getScoreClass());
        assertEquals("nb", read.getLocale());
        assertTrue(read.hasVisualEffects());
        assertFalse(read.isBuiltInGps());
        assertNull(read.getClientId());
        assertEquals("Unknown", read.getStatus());
    }

    @Test
    public void unknownEditionIsATrialAndSponsoredKeepsEveryFeaturePastItsEnd() {
        Config unknown = new Config();
        unknown.setClientId("2000-1-1");
        // filterFeature and canUseExtended take no config and answer from the last one applied, so
        // each config must be applied before it is queried.
        Entitlements.applyConfig(unknown);
        // With the status left at Unknown and a client id date already past, request 400 comes
        // back as 811 and extended use is refused.
        assertEquals(811, Entitlements.filterFeature(400));
        assertFalse(Entitlements.canUseExtended());

        Config sponsored = new Config();
        sponsored.setStatus("Sponsored");
        sponsored.setClientId("2000-1-1");
        // The sponsored config is also past its date and gets 60 round points, yet request 501
        // passes through unchanged and extended use stays allowed.
        for (int i = 0; i < 60; i++)
            sponsored.incrementRoundPoints();
        Entitlements.applyConfig(sponsored);
        assertEquals(501, Entitlements.filterFeature(501));
        assertTrue(Entitlements.canUseExtended());
    }
}
