/*
 * Walks a new user through sign-up in one emulated phone started once for the class. The tests run
 * in name order because each starts on the screen and stored config the one before left. The
 * server link is swapped for an unreachable one and restored, the user registers and accepts the
 * terms, and a config given 60 extra round points gets the expired-demo message from Settings. The
 * shop and account-status entries are then checked against the server's answers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import no.syneria.wegolf.client.Config;

/** L1-L5 for a new user: registration, licence terms, the trial in force, shop and account status. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenceTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Reads the text of the form item at index. That item must be a StringItem or the cast fails.
     */
    static String text(Form form, int index) {
        return ((StringItem) form.get(index)).getText();
    }

    @Test
    public void l1a_unreachableServerAsksToCheckTheNetwork() throws Exception {
        Phone.waitFor("Installation");
        ServerClient server = Phone.app().serverLink;
        // Loopback port 1 makes the request fail. The real link kept in server is put back once
        // the dialog shows, so later tests reach the server again.
        Phone.app().serverLink = new ServerClient("http://127.0.0.1:1/", "1.0.0");
        Phone.type("Email", "kari@example.com");
        Phone.command("Ok");
        Form dialog = (Form) Phone.waitFor("Restart needed");
        Phone.app().serverLink = server;
        assertTrue(text(dialog, 0).startsWith("Check network settings"));
    }

    @Test
    public void l1b_newUserSignsUpBySmsAndGetsTheTerms() throws Exception {
        // Dispatching action 0 leaves the restart dialog for the Installation screen, as the next
        // wait shows.
        Phone.app().navigator.dispatchAction(0, null);
        Phone.waitFor("Installation");
        Phone.type("Email", "kari@example.com");
        Phone.command("Ok");
        Phone.waitFor(RichTextScreen.class);
        // The config read back holds 4790000001 as player name and the licence class as status.
        // Its client id holds the trial end date, today plus 14 days.
        Config c = Phone.app().loadConfig();
        assertEquals("4790000001", c.getPlayerName());
        assertEquals("kari@example.com", c.getUserEmail());
        assertEquals("Normal.Trial", c.getStatus());
        assertEquals(java.time.LocalDate.now().plusDays(14).toString(), c.getClientId());
    }

    @Test
    public void l2_acceptingTheTermsDatesTodayAndLeadsToTheMenu() throws Exception {
        Phone.command("Accept license");
        Phone.waitFor(DesktopCanvas2.class);
        Config c = Phone.app().loadConfig();
        // Accepting stores today's date in the ISO form that LocalDate.toString gives.
        assertEquals(java.time.LocalDate.now().toString(), c.getDate());
        assertEquals("4790000001", c.getPlayerName());
    }

    @Test
    public void l3_expiredTrialShowsDemoExpiredAndAsksTheServer() throws Exception {
        Config c = Phone.app().loadConfig();
        // Sixty round points are saved into the stored config before Gps is selected.
        for (int i = 0; i < 60; i++)
            c.incrementRoundPoints();
        Phone.app().saveConfig(c);
        StartTest.openCell(3);
        Phone.waitFor("Settings");
        Phone.select("Gps");
        Form expired = (Form) Phone.waitFor("Subscription");
        assertTrue(text(expired, 0).startsWith("Demo has expired: http://127.0.0.1:"));
        Phone.command("Next");
        // The next screen has the same Subscription title, so waitFor(title) would match the old
        // form at once. The wait therefore also requires a different screen.
        Phone.waitUntil(() -> Phone.current() != expired && "Subscription".equals(Phone.current().getTitle()));
        assertEquals("Open subscription", text((Form) Phone.current(), 0));
    }

    @Test
    public void l4_shopOpensThePaymentPage() throws Exception {
        StartTest.openCell(3);
        Phone.waitFor("Settings");
        Phone.select("Shop");
        // The URL is caught among the platformRequest calls that Phone records. It carries the
        // stub server's port and the subscriber number as phoneNo, and the wait fails after 20
        // seconds if it never appears.
        Phone.waitUntil(() -> Phone.platformRequests.contains("http://127.0.0.1:" + System.getProperty("stubs.server.port") + "/shop?phoneNo=4790000001"));
    }

    @Test
    public void l5_accountStatusShowsTheServersSubscriber() throws Exception {
        StartTest.openCell(3);
        Phone.waitFor("Settings");
        Phone.select("Account status");
        TableCanvas table = Phone.waitFor(TableCanvas.class);
        // The table keeps its rows in a private cells field read by reflection. Row 2 holds False
        // and row 3 the trial end date set at sign-up.
        String[][] rows = (String[][]) Phone.field(table, "cells");
        assertEquals("False", rows[2][1]);
        assertEquals(java.time.LocalDate.now().plusDays(14).toString(), rows[3][1]);
    }
}
