/*
 * Checks two effects of the Wegolf-Tournament entry passed to Phone.startAtMenu, with one course
 * and one player saved: a new round asks for its round number before the course, and the
 * Leaderboard entry opens the tournament page. Methods run in name order, so r02 stores its round
 * before r13 runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** R2 with Wegolf-Tournament set (round numbers 144/145) and R13 the leaderboard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundsTournamentTest {

    @BeforeClass
    public static void start() throws Exception {
        // Both records are saved once the menu is up, so r02 can pick the course Fjordside Golf
        // and the player at index 0.
        Phone.startAtMenu("Wegolf-Tournament: http://127.0.0.1/lb");
        Phone.app().saveRecord(RoundsRulesTest.fjordside());
        Phone.app().saveRecord(new PlayerRecord("Ola", "Nordmann", 'm', "18.0", "", ""));
    }

    @Test
    public void r02_newRoundAsksForTheRoundNumberFirst() throws Exception {
        StartTest.openCell(1);
        Phone.waitFor("Round actions");
        Phone.select("New");
        Phone.waitFor("Select round");
        Phone.select("Round no 3");
        Phone.waitFor("Select course");
        Phone.select("Fjordside Golf");
        Phone.waitFor("New round");
        Phone.select("Distances and score");
        List players = (List) Phone.waitFor("Select players");
        players.setSelectedIndex(0, true);
        Phone.command("Next");
        Phone.waitFor("Received strokes");
        Phone.command("Next");
        // Polls until exactly one round is stored; its title then ends with R3, from Round no 3,
        // and the chosen course name.
        Phone.waitUntil(() -> Phone.app().getRounds().length == 1);
        String title = Phone.app().getRounds()[0];
        assertTrue(title, title.endsWith(" R3 - Fjordside Golf"));
    }

    @Test
    public void r13_leaderboardOpensTheTournamentPage() throws Exception {
        StartTest.openCell(3);
        // Leaderboard may be the first or the second row of the list, so both rows are read
        // instead of waiting for a fixed position.
        Phone.waitUntil(() -> Phone.current() instanceof List
                && Arrays.asList(((List) Phone.current()).getString(0), ((List) Phone.current()).getString(1)).contains("Leaderboard"));
        Phone.select("Leaderboard");
        Phone.waitUntil(() -> Phone.platformRequests.contains("http://wap.scoreboard.example/tournament/4790000001"));
        // Exactly one platform request is expected, so no earlier test in this class may have
        // opened a page.
        assertEquals(1, Phone.platformRequests.size());
    }
}
