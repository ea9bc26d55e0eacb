/*
 * Exercises the player list, player form, server exchange and golf bag in one emulated phone for a
 * registered user. The tests run in name order, so p2_edit runs before p2_form, and each starts on
 * the screen and data the previous one left. Saved or published players appear as files in the
 * server store. The golf bag lives in the stored Config, which one test edits directly and then
 * restores. The last test reuses the player downloaded earlier and saves a course record before
 * starting a round.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** P1-P5: the player list, new/edit, delete, publish, download; M7: the golf bag. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu();
    }

    /** The server replacement's file of this user's player record. */
    static File serverPlayer(String id) throws Exception {
        // Spaces in the name become plus signs, so Ola Hansen maps to
        // 4790000001/Player/Ola+Hansen.txt under the store root.
        return new File(System.getProperty("stubs.server.store"), "4790000001/Player/" + id.replace(' ', '+') + ".txt");
    }

    /** Highlights a list entry, then fires the command once the list offers it. */
    static void commandOn(String entry, String label) throws Exception {
        // Every entry equal to the text is highlighted, and the last one wins. With no match, the
        // highlight stays where it was and the command fires on that entry.
        List list = (List) Phone.current();
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(entry))
                list.setSelectedIndex(i, true);
        Phone.command(label);
    }

    @Test
    public void p1_p2_newPlayerIsListedStoredAndSent() throws Exception {
        // Cell 2 leads to Player actions, as the next wait shows.
        StartTest.openCell(2);
        Phone.waitFor("Player actions");
        Phone.select("New");
        Phone.waitFor("Player");
        Phone.type("First name", "Ola");
        Phone.type("Last name", "Hansen");
        Phone.type("Hcp (ex 20*4)", "12*4");
        Phone.type("Phone", "4791234567");
        Phone.type("Email", "ola@example.org");
        Phone.command("Save");
        Phone.waitFor("Player actions");
        // The handicap typed as 12*4 is listed as 12.4. Get from net and New stay first, ahead of
        // the players.
        assertEquals(Arrays.asList("Get from net", "New", "Ola Hansen [12.4/#/@] "), Phone.entries());
        PlayerRecord p = (PlayerRecord) Phone.app().loadRecord("Ola Hansen", "Player");
        assertEquals("ola@example.org", p.getEmail());
        // The file is polled for because it may appear only after the list has returned.
        Phone.waitUntil(() -> serverPlayer("Ola Hansen").exists());
    }

    @Test
    public void p2_formRefusesBadInput() throws Exception {
        Phone.select("New");
        Phone.waitFor("Player");
        // Each row gives first name, handicap, email, phone and the expected alert title. The last
        // name is always filled, so only the named field is at fault; for example, 100 fails the
        // handicap and 4791 fails the phone number.
        String[][] cases = { { "", "12*4", "", "", "Missing input" }, { "Ny", "", "", "", "Missing input" },
                { "Ny", "12.4", "", "", "Check handicap" }, { "Ny", "100", "", "", "Check handicap" },
                { "Ny", "12*4", "@example.org", "", "Check email" }, { "Ny", "12*4", "a@", "", "Check email" },
                { "Ny", "12*4", "", "4791", "Check phone number" } };
        for (String[] c : cases) {
            Phone.type("First name", c[0]);
            Phone.type("Last name", "Spiller");
            Phone.type("Hcp (ex 20*4)", c[1]);
            Phone.type("Email", c[2]);
            Phone.type("Phone", c[3]);
            Phone.command("Save");
            Phone.waitFor(c[4]);
            // OK on the alert returns to the same Player form, whose fields the next row
            // overwrites.
            Phone.command("OK");
            Phone.waitFor("Player");
        }
        // Back leaves without saving, so no Ny player is added.
        Phone.command("Back");
        Phone.waitFor("Player actions");
    }

    @Test
    public void p2_editRenamesThePlayer() throws Exception {
        Phone.select("Ola Hansen [12.4/#/@] ");
        Phone.waitFor("Player");
        Phone.type("First name", "Olav");
        Phone.type("Hcp (ex 20*4)", "9");
        Phone.command("Save");
        Phone.waitFor("Player actions");
        assertEquals(Arrays.asList("Get from net", "New", "Olav Hansen [9.0/#/@] "), Phone.entries());
        // Renaming moves the record: the old key no longer loads, and the server gets a file under
        // the new name.
        assertNull(Phone.app().loadRecord("Ola Hansen", "Player"));
        Phone.waitUntil(() -> serverPlayer("Olav Hansen").exists());
    }

    @Test
    public void p3_deleteAsksThenRemoves() throws Exception {
        // Delete and Publish pressed just as the highlight moves up onto a fixed entry do nothing.
        List list = (List) Phone.current();
        for (String label : new String[] { "Delete", "Publish" }) {
            // Index 2 is the player, whose highlight brings the command; index 1 is New. Firing
            // there must leave the list shown, with no dialog.
            list.setSelectedIndex(2, true);
            Phone.waitUntil(() -> Phone.offered(label) != null);
            list.setSelectedIndex(1, true);
            Phone.display().commandAction(Phone.offered(label), list);
            assertEquals(list, Phone.current());
        }
        commandOn("Olav Hansen [9.0/#/@] ", "Delete");
        Phone.waitFor("Delete player");
        Phone.command("Ok");
        Phone.waitFor("Player actions");
        assertEquals(Arrays.asList("Get from net", "New"), Phone.entries());
    }

    @Test
    public void p4_p5_downloadThenPublish() throws Exception {
        Phone.select("Get from net");
        Phone.waitFor("Download players");
        // This entry comes from the server's seed data.
        assertTrue(Phone.entries().contains("Kari Nordmann"));
        commandOn("Kari Nordmann", "Download");
        // The download completes asynchronously, so the wait ends only once Player actions shows a
        // third entry.
        Phone.waitUntil(() -> "Player actions".equals(Phone.current().getTitle()) && Phone.entries().size() == 3);
        assertEquals("Kari Nordmann [18.4/#/@] ", Phone.entries().get(2));
        commandOn("Kari Nordmann [18.4/#/@] ", "Publish");
        Phone.waitUntil(() -> serverPlayer("Kari Nordmann").exists());
        Phone.waitFor("Player actions");
    }

    @Test
    public void p6_m7_golfBagAddsEditsAndDeletesClubsInTheConfig() throws Exception {
        // A bag emptied by its user shows the help, whose Back returns to Settings.
        no.syneria.wegolf.client.Config config = Phone.app().loadConfig();
        // An empty bag saved straight into the config makes Golfbag open the help first.
        config.setGolfBag(new GolfBag());
        Phone.app().saveConfig(config);
        StartTest.openCell(3);
        Phone.waitFor("Settings");
        Phone.select("Golfbag");
        Phone.waitFor("Help");
        Phone.command("Back");
        Phone.waitFor("Settings");
        Phone.select("Golfbag");
        Phone.waitFor("Help");
        // Ok on the help leads to the club form, while Back, tried just above, returned to
        // Settings.
        Phone.command("Ok");
        Phone.waitFor("Golfclub data");
        Phone.type("Club name", "Hybrid");
        Phone.type("Range (Meters)", "170");
        Phone.command("Save");
        Phone.waitFor("Golfbag [Meters]");
        Phone.command("New");
        Phone.waitFor("Golfclub data");
        Phone.type("Club name", "Driver");
        Phone.type("Range (Meters)", "200");
        Phone.command("Save");
        Phone.waitFor("Golfbag [Meters]");
        // The list orders clubs by range, longest first, unlike the stored text, which runs
        // shortest first.
        assertEquals(Arrays.asList("Driver [200] ", "Hybrid [170] "), Phone.entries());
        Phone.select("Hybrid [170] ");
        Phone.waitFor("Golfclub data");
        Phone.type("Club name", "Rescue");
        Phone.type("Range (Meters)", "210");
        Phone.command("Save");
        Phone.waitFor("Golfbag [Meters]");
        // Editing Hybrid into Rescue 210 moves it ahead of Driver.
        assertEquals(Arrays.asList("Rescue [210] ", "Driver [200] "), Phone.entries());
        commandOn("Driver [200] ", "Delete");
        Phone.waitUntil(() -> Phone.entries().size() == 1);
        assertEquals("GBNC'1'GBCN0'GCN\u00a8Rescue\u00a8GCR\u00a8210\u00a8'",
                Phone.app().loadConfig().getGolfBag().getDescription());

        config = Phone.app().loadConfig();
        config.setUnits("y"); // in yards a club saved unchanged keeps its distance
        Phone.app().saveConfig(config);
        Phone.command("Back");
        Phone.waitFor("Settings");
        Phone.select("Golfbag");
        Phone.waitFor("Golfbag [Yards]");
        // The 210 m club is listed as 230 yards (210 / 0.9144 ≈ 229.7). The stored value must stay
        // 210 rather than 230 yards converted back, which is about 210.3.
        Phone.select("Rescue [230] ");
        Phone.waitFor("Golfclub data");
        Phone.command("Save");
        Phone.waitFor("Golfbag [Yards]");
        assertEquals("GBNC'1'GBCN0'GCN\u00a8Rescue\u00a8GCR\u00a8210\u00a8'",
                Phone.app().loadConfig().getGolfBag().getDescription());
        // Metres are restored so later tests see the bag listed as before.
        config = Phone.app().loadConfig();
        config.setUnits("m");
        Phone.app().saveConfig(config);
    }

    @Test
    public void p7_aNewRoundTakesANewPlayerAndCopiesTheGolfBag() throws Exception {
        // The seed course file's first line is skipped. The rest is parsed as a HoleLayout and
        // saved so Fjordside Golf is offered.
        String course = new String(Files.readAllBytes(new File("stubs/data/server/seed/Public/Course/fjordside-golf.txt").toPath()));
        Phone.app().saveRecord(HoleLayout.parse(course.substring(course.indexOf('\n') + 1).trim()));
        StartTest.openCell(1);
        Phone.waitFor("Round actions");
        Phone.select("New");
        Phone.waitFor("Select course");
        Phone.select("Fjordside Golf");
        Phone.waitFor("New round");
        Phone.select("Distances and score");
        Phone.waitFor("Select players");
        Phone.command("New");
        Phone.waitFor("Player");
        Phone.type("First name", "Per");
        Phone.type("Last name", "Berg");
        Phone.command("Save");
        Phone.waitFor("Select players");
        // Kari Nordmann is still here from p4_p5.
        assertEquals(Arrays.asList("Kari Nordmann", "Per Berg"), Phone.entries());
        commandOn("Per Berg", "Next");
        // The round lives in private fields of the navigator's round handler, read by reflection.
        // Its bag is set only after Next, so the test polls for it.
        Object handler = Phone.field(Phone.app().navigator, "roundHandler");
        Phone.waitUntil(() -> ((Round) Phone.field(handler, "round")).golfBag != null);
        Round round = (Round) Phone.field(handler, "round");
        // The round carries a bag with the same text as the config's, and the player picked with
        // Next comes first.
        assertEquals(Phone.app().loadConfig().getGolfBag().getDescription(), round.golfBag.getDescription());
        assertEquals("Per Berg", round.players[0].getTitle());
    }
}
