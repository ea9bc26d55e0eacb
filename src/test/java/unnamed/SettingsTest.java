/*
 * Drives the Settings menu, main-menu cell 3, through its entries and checks what each entry
 * stores, shows, opens or sends. The stub side is steered through the system properties
 * stubs.latest.version, stubs.server.port and stubs.outbox. Methods run in name order, and the
 * language test is named x3 so that it runs last, because it switches the strings to Norwegian
 * before switching back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import no.syneria.wegolf.client.Config;
import no.syneria.wegolf.client.I18n;

/** M1-M6: the Settings menu, configuration, upgrade, news, sharing the app and the language. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu();
    }

    static void open(String entry) throws Exception {
        StartTest.openCell(3);
        Phone.waitFor("Settings");
        Phone.select(entry);
    }

    static String text(Form form) {
        return ((javax.microedition.lcdui.StringItem) form.get(0)).getText();
    }

    @Test
    public void m1_settingsShowTheEntriesOfThisPhone() throws Exception {
        StartTest.openCell(3);
        List list = (List) Phone.waitFor("Settings");
        // Copies every row so the whole ordered list is compared in one assertion.
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = list.getString(i);
        assertEquals(Arrays.asList("Shop", "Gps", "Camera", "Share app", "Golfbag", "Language", "Sw upgrade",
                "Configuration", "Account status", "News"), Arrays.asList(entries));
    }

    @Test
    public void m2_configurationStoresVerboseAndUnits() throws Exception {
        open("Configuration");
        Form form = (Form) Phone.waitFor("Configuration");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        // Index 0 of the first group and index 1 of the second are expected to store visual
        // effects on and units "y"; the config is read only after Save has returned to Settings.
        Phone.command("Save");
        Phone.waitFor("Settings");
        Config c = Phone.app().loadConfig();
        assertTrue(c.hasVisualEffects());
        assertEquals("y", c.getUnits());
    }

    @Test
    public void m4_upgradeComparesTheServersVersion() throws Exception {
        // The stub server reports the version set in stubs.latest.version; 1.0.0 equals the
        // installed version, so no upgrade is offered.
        System.setProperty("stubs.latest.version", "1.0.0");
        open("Sw upgrade");
        assertTrue(text((Form) Phone.waitFor("Sw upgrade")).startsWith("You have the latest version installed"));
        System.setProperty("stubs.latest.version", "1.1.0");
        open("Sw upgrade");
        assertTrue(text((Form) Phone.waitFor("Sw upgrade")).startsWith("New version is available"));
        // Ok on the offer opens the JAD link for this phone number, with the installed version as
        // a query parameter.
        Phone.command("Ok");
        Phone.waitUntil(() -> Phone.platformRequests
                .contains("http://ota.example/portal/ota/tdw/4790000001/4790000001.jad?version=1.0.0"));
    }

    @Test
    public void m4_upgradeComparesTheVersionPartsAsNumbers() throws Exception {
        // Sets the app's private version field to 1.9.0 by reflection. As strings, 1.9.0 sorts
        // after 1.10.0, so an offer here shows that the parts are compared as numbers.
        java.lang.reflect.Field installed = Phone.app().getClass().getDeclaredField("version");
        installed.setAccessible(true);
        installed.set(Phone.app(), "1.9.0");
        try {
            System.setProperty("stubs.latest.version", "1.10.0");
            open("Sw upgrade");
            assertTrue(text((Form) Phone.waitFor("Sw upgrade")).startsWith("New version is available"));
        } finally {
            installed.set(Phone.app(), "1.0.0");
            System.setProperty("stubs.latest.version", "1.1.0");
        }
    }

    @Test
    public void m5_newsOpensTheNewsPage() throws Exception {
        open("News");
        String port = System.getProperty("stubs.server.port");
        Phone.waitUntil(() -> Phone.platformRequests.contains("http://127.0.0.1:" + port + "/news?phoneNo=4790000001"));
    }

    @Test
    public void m6_shareSendsTheInvitationSmsWithTheJadLink() throws Exception {
        open("Share app");
        Phone.waitFor("Share wegolf");
        // The number 091234567 with country code 47 is expected to become +4791234567 with the
        // leading zero dropped; the web password shown is its last four digits, 4567.
        Phone.type("Country code", "47");
        Phone.type("Phone", "091234567");
        Phone.command("Next");
        File sms = new File(System.getProperty("stubs.outbox"), "sms");
        // sms.list() is null until the sms directory exists, so that is checked before the count.
        Phone.waitUntil(() -> sms.list() != null && sms.list().length == 1);
        String text = new String(Files.readAllBytes(sms.listFiles()[0].toPath()));
        String port = System.getProperty("stubs.server.port");
        assertTrue(text, text.startsWith("To: +4791234567\nShare invitation message http://127.0.0.1:" + port
                + "/share/4790000001/4791234567.jad Your web password is 4567"));
    }

    /** M3, last: it switches the strings to the server's language, and back to English. */
    @Test
    public void x3_languageFromTheServerIsStoredAndUsed() throws Exception {
        open("Language");
        Phone.waitFor("Select language");
        assertEquals(Arrays.asList("English", "Norsk"), Phone.entries());
        Phone.select("Norsk");
        // The switch is detected by polling the translation of a.back, which reads Tilbake once
        // the Norwegian strings are in use.
        Phone.waitUntil(() -> "Tilbake".equals(I18n.translate("a.back")));
        assertEquals("Norsk", Phone.app().getStoredLanguage());

        Phone.waitFor(Alert.class); // "Språket er endret til Norsk", then Settings again
        Phone.waitFor("Innstillinger");
        // No Settings entry may still look like an untranslated key, that is, lowercase letters or
        // digits followed by a dot.
        assertTrue(Phone.entries().toString(), Phone.entries().stream().noneMatch(e -> e.matches("[a-z0-9]+\\..*")));
        Phone.select("Språk");
        Phone.waitFor("Velg språk");
        Phone.select("English");
        Phone.waitUntil(() -> "Back".equals(I18n.translate("a.back")));
        assertEquals("English", Phone.app().getStoredLanguage());
    }
}
