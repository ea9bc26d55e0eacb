/*
 * Drives the app through its screens end to end for rounds, using the Phone helper to select
 * entries, fire commands, type and press keys, and to wait for screens. Tests run in name order
 * and share state: the app is started once in start(), the round titles are kept in first and
 * second, records persist, and each test often starts on the screen the previous one left. t01
 * creates a round by downloading a course and a player, t02 saves a second round directly, and
 * later tests cover scores, GPS strokes, statistics, configuration, timer, keypad zoom, photos,
 * publishing, invitations and deletion. Results are checked through stored records, screen cells,
 * and files under the server-store and outbox directories named by system properties. A test run
 * alone may fail because it relies on the ones before it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** R1-R12: rounds from the main menu's Rounds cell, with the GPS, camera, server and SMS stand-ins. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundsTest {
    /**
     * Passed to Phone.keys alongside character keys to confirm the current entry.
     */
    static final int FIRE = -5;
    /**
     * Round titles set by t01 and t02 and used by every later test to find, open or check a round.
     */
    static String first, second;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu();
    }

    /** Fires a command once the screen shows it (lists put some up only when an entry is selected). */
    static String[][] cells() throws Exception {
        // Reads the current screen's cells field as rows of cell texts. The cast fails if the
        // current screen has no such String[][].
        return (String[][]) Phone.field(Phone.current(), "cells");
    }

    static Round stored(String title) throws Exception {
        // Loads the record afresh on each call, so waitUntil loops that poll stored() see changes
        // the app saves in the background.
        return (Round) Phone.app().loadRecord(title, "Round");
    }

    /** Opens a stored round's scorecard from the round list. */
    static TableCanvas openRound(String title) throws Exception {
        StartTest.openCell(1);
        Phone.waitFor("Round actions");
        Phone.select(title);
        return Phone.waitFor(TableCanvas.class);
    }

    static File serverFile(String topic, String key) {
        // The file appears only after a publish has reached the server. The key used by the tests
        // is the round's date as a decimal string.
        return new File(System.getProperty("stubs.server.store"), "4790000001/" + topic + "/" + key + ".txt");
    }

    @Test
    public void t01_r2_newRoundOnADownloadedCourseWithPlayersChosenAndCreated() throws Exception {
        StartTest.openCell(1);
        Phone.waitFor("Round actions");
        Phone.select("New");
        Phone.waitFor("Select course");
        Phone.select("Get from net");
        Phone.waitFor("Download courses");
        Phone.select("World");
        // The region list fills after the download request, so the test polls until its first
        // entry is shown.
        Phone.waitUntil(() -> Phone.current() instanceof List && ((List) Phone.current()).getString(0).equals("Norway"));
        Phone.select("Norway");
        Phone.waitUntil(() -> ((List) Phone.current()).getString(0).equals("Fjordside Golf"));
        Phone.select("Fjordside Golf");
        Phone.command("Download");
        // the course list (201) the download ends in comes back to the course selection (109)
        Phone.waitFor("Select course");
        Phone.select("Fjordside Golf");
        Phone.waitFor("New round");
        Phone.select("Distances and score");
        Phone.waitFor("Select players");
        Phone.command("New");
        Phone.waitFor("Player");
        Phone.type("First name", "Ola");
        Phone.type("Last name", "Nordmann");
        // Typed in the field's "*" form; the screen shows it back as 18.0.
        Phone.type("Hcp (ex 20*4)", "18*0");
        Phone.type("Email", "ola@example.org");
        Phone.type("Phone", "4791234567");
        Phone.command("Save");
        // the player list (301) comes back to the player selection (103)
        Phone.waitUntil(() -> "Select players".equals(Phone.current().getTitle()) && ((List) Phone.current()).size() == 1);
        Phone.command("Get from net");
        Phone.waitUntil(() -> Phone.current() instanceof List && ((List) Phone.current()).getString(0).equals("Kari Nordmann"));
        Phone.select("Kari Nordmann");
        Phone.command("Download");
        Phone.waitUntil(() -> "Select players".equals(Phone.current().getTitle()) && ((List) Phone.current()).size() == 2);
        ((List) Phone.current()).setSelectedFlags(new boolean[] { true, true });
        Phone.command("Next");
        Phone.waitFor("Received strokes");
        // men's yellow 118/113 * 18.0 + 33.1 - 33 and women's red 117/113 * 18.4 + 33.4 - 33
        assertArrayEquals(new String[] { "Kari N", "18.4", "19" }, cells()[0]);
        assertArrayEquals(new String[] { "Ola N", "18.0", "19" }, cells()[1]);
        Phone.command("Next");
        // Waits for the scorecard and for the saved round together, because saving may finish
        // after the screen changes.
        Phone.waitUntil(() -> Phone.current() instanceof TableCanvas && Phone.app().getRounds().length == 1);
        first = Phone.app().getRounds()[0];
        Round round = stored(first);
        assertTrue(first, first.endsWith(" Fjordside Golf"));
        assertEquals("Ola", round.players[1].getFirstName());
        assertArrayEquals(new int[] { 1, 0 }, round.tees);
        assertArrayEquals(new int[] { 19, 19 }, round.receivedStrokes);
        // Creating this round moves the config's round points to 1.
        assertEquals(1, Phone.app().loadConfig().getRoundPoints());
    }

    @Test
    public void t02_r1_listShowsStoredRoundsNewestFirst() throws Exception {
        Round later = new Round();
        later.course = stored(first).course;
        later.players = new PlayerRecord[] { (PlayerRecord) Phone.app().loadRecord("Ola Nordmann", "Player") };
        later.initDefaults();
        later.resetCells();
        // One hour later than the first round, so this round gets a different title and sorts
        // above it in the list.
        later.setDate(stored(first).date + 3600000L);
        Phone.app().saveRecord(later);
        second = later.getTitle();
        StartTest.openCell(1);
        List list = (List) Phone.waitFor("Round actions");
        assertEquals(Arrays.asList("New", second, first), Arrays.asList(list.getString(0), list.getString(1), list.getString(2)));
        assertEquals(3, list.size());
        // a round's commands come up once a round is highlighted
        list.setSelectedIndex(2, true);
        Phone.command("Delete");
        Phone.waitFor("Delete round");
        Phone.command("Cancel");
        Phone.waitFor("Round actions");
        Phone.select(first);
        Phone.waitFor(TableCanvas.class);
        // The scorecard's first row holds hole number, par, hole handicap and one empty score per
        // player.
        assertArrayEquals(new String[] { "1", "4", "3", "", "" }, cells()[0]);
        assertEquals(first, stored(first).getTitle());
    }

    @Test
    public void t03_r3_holeScoresEnteredWithKeysAreStored() throws Exception {
        // Editing needs a GPS fix so that hole 1, which has GPS features, opens on the distances
        // view.
        Phone.waitUntil(() -> GameHost.isInitialized() && GameHost.isFixValid());
        Phone.command("Edit");
        // hole 1 has GPS features and no score yet: the distances come first
        Phone.waitFor(HoleView.class);
        Phone.command("Score");
        HoleEditScreen2 hole = Phone.waitFor(HoleEditScreen2.class);
        // One '#' switches the keypad mode to 1, and the mode returns to 0 only after two more
        // presses. Score entry below starts from mode 0.
        Phone.keys('#');
        Phone.waitUntil(() -> Phone.field(hole, "mode").equals(1));
        Phone.keys('#', '#');
        Phone.waitUntil(() -> Phone.field(hole, "mode").equals(0));
        // Kari 5 strokes 2 putts, Ola 1 then 0 (10) strokes, corrected to 4, 2 putts; FIRE after the last putts is OK
        Phone.keys('5', '2', '1', '0', -3, '4', '2', FIRE);
        Phone.waitUntil(() -> Phone.current() instanceof TableCanvas && cells()[0][3].equals("5"));
        // Both scores now appear on the scorecard, after the par and handicap columns.
        assertArrayEquals(new String[] { "1", "4", "3", "5", "4" }, cells()[0]);
        // The last putts are saved after the screen changes, so the test waits for them before
        // reading the record.
        Phone.waitUntil(() -> stored(first).cells[1][0].putts == 2);
        Round round = stored(first);
        assertEquals(5, round.cells[0][0].strokes);
        assertEquals(2, round.cells[0][0].putts);
        assertEquals(4, round.cells[1][0].strokes);
        assertEquals(2, round.cells[1][0].putts);
        // publish-on-change sent the round after the hole
        Phone.waitUntil(() -> new String(Files.readAllBytes(serverFile("Round", Long.toString(round.date)).toPath())).contains("|RR10|0:4:2:0:|"));
    }

    @Test
    public void t04_r5_gpsDistancesAndRecordedStrokesWithMetresBetweenThem() throws Exception {
        Phone.command("Edit");
        HoleView view = Phone.waitFor(HoleView.class);
        // Row 0 of the hole view is the green, and column 3 holds its distance once a fix arrives.
        String[][] entries = (String[][]) Phone.field(view, "entryTexts");
        assertEquals("Green", entries[0][0]);
        Phone.waitUntil(() -> entries[0][3] != null && Integer.parseInt(entries[0][3]) > 0);
        // Records two strokes on the second hole (index 1), first with the top club in the list
        // and then with the bottom one. Each pass waits until the shot is stored.
        for (int stroke = 1; stroke <= 2; stroke++) {
            Phone.command("Record stroke");
            List clubs = (List) Phone.waitFor("Select club");
            Phone.select(clubs.getString(stroke == 1 ? 0 : clubs.size() - 1));
            int strokes = stroke;
            Phone.waitUntil(() -> Phone.current() instanceof HoleView && stored(first).getShots(1).length == strokes);
            // walk on before the next stroke
            Coordinate at = stored(first).getShots(1)[stroke - 1].location.position;
            // Waits until the fix is more than 5 metres from the last stroke, so the distance
            // between the two strokes is nonzero.
            Phone.waitUntil(() -> GameHost.getLastFix().position.distanceTo(at).toLong() > 5);
        }
        Phone.command("Score");
        Phone.waitFor(HoleEditScreen2.class);
        Phone.command("Back");
        Phone.waitUntil(() -> Phone.current() instanceof TableCanvas);
        Phone.command("Statistics");
        Phone.waitFor("Statistics");
        Phone.select("Stroke distances");
        Phone.waitFor("Select hole");
        Phone.select("Hole 2(Ok)");
        Phone.waitFor("Hole 2");
        assertEquals("Driver", cells()[1][1]);
        // The first stroke's distance is measured to the second stroke, so it is over 5. The last
        // stroke has no stroke after it and shows 0.
        assertTrue(cells()[1][2], Integer.parseInt(cells()[1][2]) > 5);
        assertEquals("PW", cells()[2][1]);
        assertEquals("0", cells()[2][2]);
    }

    /** Opens an entry of the statistics menu and returns the shown table, then goes back. */
    static String[][] statistic(String entry) throws Exception {
        // Must be called from the Statistics menu. It returns the table shown before Back is
        // fired, so the next call finds the menu again.
        Phone.waitFor("Statistics");
        Phone.select(entry);
        Phone.waitUntil(() -> Phone.current() instanceof TableCanvas);
        String[][] cells = cells();
        Phone.command("Back");
        return cells;
    }

    @Test
    public void t05_r6_statisticsComputedFromTheEnteredScores() throws Exception {
        // Backs out of the hole-2 distance table and then the hole selection to reach the
        // Statistics menu.
        Phone.command("Back");
        Phone.waitFor("Select hole");
        Phone.command("Back");
        // hole 1, par 4, handicap 3: Kari 5 strokes 2 putts, Ola 4 and 2; 19 strokes received give 2 here
        String[][] summary = statistic("Summary");
        assertArrayEquals(new String[] { "Score", "5", "4" }, summary[0]);
        // Net subtracts the 2 strokes received on this hole: 5 - 2 = 3 and 4 - 2 = 2. On par 4
        // that gives 3 and 4 stableford points.
        assertArrayEquals(new String[] { "ScoreNet", "3", "2" }, summary[3]);
        assertArrayEquals(new String[] { "Stableford", "3", "4" }, summary[6]);
        assertArrayEquals(new String[] { "Putts", "2", "2" }, summary[9]);
        // GIR compares strokes before putting with par minus two: 5 - 2 = 3 misses and 4 - 2 = 2
        // makes it.
        assertArrayEquals(new String[] { "GIR", "0", "1" }, summary[12]);
        assertArrayEquals(new String[] { "Par", "0", "1" }, summary[14]);
        assertArrayEquals(new String[] { "Boogie", "1", "0" }, summary[15]);
        assertArrayEquals(new String[] { "1", "4", "5", "4" }, statistic("Score")[1]);
        assertArrayEquals(new String[] { "1", "4", "3", "4" }, statistic("Stableford")[1]);
        assertArrayEquals(new String[] { "1", "4", "5", "3", "2" }, statistic("Kari Nordmann")[1]);
        assertArrayEquals(new String[] { "1", "3", "-1", "1" }, statistic("Sidegames")[0]);
    }

    @Test
    public void t06_r4_receivedStrokesEditedOnTheOpenedRound() throws Exception {
        // The second round holds only the men's player, so the form has his name label and a text
        // field at index 2 holding his received strokes.
        openRound(second);
        Phone.command("Round configuration");
        Phone.waitFor("Round configuration");
        Phone.select("Received strokes");
        Phone.waitFor("Received strokes");
        Phone.command("Edit");
        Form form = (Form) Phone.waitFor("Player strokes");
        assertEquals(3, form.size());
        assertEquals("Ola Nordmann", form.get(0).getLabel());
        assertEquals("19", ((TextField) form.get(2)).getString());
        ((TextField) form.get(2)).setString("12");
        Phone.command("Next");
        Phone.waitFor("Received strokes");
        assertArrayEquals(new String[] { "Ola N", "18.0", "12" }, cells()[0]);
        Phone.command("Next");
        // The first Next only shows the edited table; the second saves the round.
        Phone.waitUntil(() -> stored(second).receivedStrokes[0] == 12);
    }

    @Test
    public void t06_r4_receivedStrokesLeftEmptyCountAsNone() throws Exception {
        // The scorecard is told apart from other TableCanvas screens by having no title.
        Phone.waitUntil(() -> Phone.current() instanceof TableCanvas && Phone.current().getTitle() == null);
        Phone.command("Round configuration");
        Phone.waitFor("Round configuration");
        Phone.select("Received strokes");
        Phone.waitFor("Received strokes");
        Phone.command("Edit");
        ((TextField) ((Form) Phone.waitFor("Player strokes")).get(2)).setString("");
        Phone.command("Next");
        Phone.waitFor("Received strokes");
        // An emptied field is shown and stored as 0.
        assertArrayEquals(new String[] { "Ola N", "18.0", "0" }, cells()[0]);
        Phone.command("Next");
        Phone.waitUntil(() -> stored(second).receivedStrokes[0] == 0);
    }

    @Test
    public void t07_r7_configurationTogglesPublishOnChangeAndAddsAPlayer() throws Exception {
        Phone.waitUntil(() -> Phone.current() instanceof TableCanvas && Phone.current().getTitle() == null);
        Phone.command("Round configuration");
        Phone.waitFor("Round configuration");
        // The entry shows the action it will take, so selecting "Publish off" clears the static
        // flag and changes the label to "Publish on".
        Phone.select("Publish off");
        Phone.waitUntil(() -> ((List) Phone.current()).getString(0).equals("Publish on"));
        assertTrue(!RoundActionHandler.publishOnChange);
        Phone.select("Publish on");
        Phone.waitUntil(() -> ((List) Phone.current()).getString(0).equals("Publish off"));
        assertTrue(RoundActionHandler.publishOnChange);
        Phone.select("Add player");
        Phone.waitFor("Select players");
        Phone.select("Kari Nordmann");
        Phone.waitFor("Received strokes");
        // The added player is priced like a new round's: tee 1, 19 received strokes, and nine
        // score cells, one per hole.
        assertArrayEquals(new String[] { "Kari N", "18.4", "19" }, cells()[1]);
        Round round = stored(second);
        assertEquals("Kari", round.players[1].getFirstName());
        assertEquals(1, round.tees[1]);
        assertEquals(9, round.cells[1].length);
    }

    @Test
    public void t08_r10_timerShowsTheTimeSinceTheRoundBeganAndUnlocks() throws Exception {
        openRound(first);
        Phone.command("Edit");
        Phone.waitFor(HoleView.class);
        Phone.command("Score");
        Phone.waitFor(HoleEditScreen2.class);
        Phone.command("Timer");
        LockCanvas timer = Phone.waitFor(LockCanvas.class);
        // Expected text is the whole minutes since the round's date, shown as hours and minutes
        // with two digits each.
        long minutes = (System.currentTimeMillis() - stored(first).date) / 60000;
        String elapsed = String.format("%02d:%02d", minutes / 60, minutes % 60);
        Phone.waitUntil(() -> elapsed.equals(Phone.field(timer, "elapsedText")));
        // A single '*' does not unlock. The timer is still current after 1.5 seconds, and only
        // Unlock followed by '*' returns to score entry.
        Phone.keys('*');
        Thread.sleep(1500);
        assertTrue(Phone.current() == timer);
        Phone.command("Unlock");
        Phone.keys('*');
        Phone.waitFor(HoleEditScreen2.class);
    }

    static void longPress(int x, int y) throws Exception {
        // Holds the press for 700 ms before release, which the screens treat as a long press.
        Phone.display().pointerPressed(x, y);
        Thread.sleep(700);
        Phone.display().pointerReleased(x, y);
    }

    @Test
    public void t08_r3_zoomedKeypadKeepsTheCardBelowTheGpsStrip() throws Exception {
        HoleEditScreen2 hole = Phone.waitFor(HoleEditScreen2.class);
        KeyboardLayout button = (KeyboardLayout) Phone.field(hole, "touchPad");
        int height = HoleEditScreen2.heightOf(hole);
        // Long-presses the centre of the touch-pad button, from its bounds origin and half its
        // size, to zoom the keypad to full screen.
        longPress(button.bounds.first + button.size.first / 2, button.bounds.second + button.size.second / 2);
        // full screen: the keypad is laid out for the taller screen
        Phone.waitUntil(() -> hole.zoomed && HoleEditScreen2.heightOf(hole) > height);
        // the card alone on a blank image: its first drawn row is its top
        Image card = Image.createImage(hole.getWidth(), hole.getHeight());
        ((ScorecardHoleBar) Phone.field(hole, "scorecardBar")).drawScorecard(card.getGraphics());
        int[] row = new int[card.getWidth()];
        int top = -1;
        // Scans rows from the top until one has a pixel that is not white. That row index is the
        // card's top edge.
        do {
            card.getRGB(row, 0, row.length, 0, ++top, row.length, 1);
        } while (Arrays.stream(row).allMatch(c -> c == -1));
        // The card must start at least one text line down, which leaves room for the GPS strip
        // above it.
        assertTrue("card top " + top, top >= HoleEditScreen2.textLineHeight());
        KeypadLayout pad = hole.numberPad;
        // A long press on the middle of the right keypad key zooms back out.
        longPress(pad.rightKeyBox.first + pad.keyBox.first / 2, pad.rightKeyBox.second + pad.keyBox.second / 2);
        Phone.waitUntil(() -> !hole.zoomed);
    }

    @Test
    public void t09_r11_r8_photoOnAHoleIsRecordedAndPublishedWithTheHole() throws Exception {
        Phone.command("Camera");
        Phone.waitFor(CameraCanvas.class);
        Phone.command("Capture");
        Phone.command("Save");
        Phone.waitFor(HoleEditScreen2.class);
        Phone.waitUntil(() -> stored(first).getPhotoCount() == 1);
        Round round = stored(first);
        // A saved photo becomes a Picture record titled with the round title and the hole.
        assertEquals(first + " - Hole 2", ((Picture) Phone.app().loadRecord(round.getPhoto(0), "Picture")).title);
        // Kari 4 and 2 putts; '*' gives Ola par + 5 with 2 putts
        Phone.keys('4', '2', '*', FIRE);
        Phone.waitUntil(() -> Phone.current() instanceof TableCanvas);
        Phone.waitUntil(() -> new File(System.getProperty("stubs.server.store"), "4790000001/Picture").list().length == 1);
        Phone.waitUntil(() -> new String(Files.readAllBytes(serverFile("Round", Long.toString(round.date)).toPath())).contains("|RR01|1:4:2:0:|"));
        // Par 3 plus 5 gives the 8 strokes the '*' key entered.
        assertEquals(8, stored(first).cells[1][1].strokes);
    }

    @Test
    public void t10_r8_publishFromTheListSendsTheRound() throws Exception {
        StartTest.openCell(1);
        ((List) Phone.waitFor("Round actions")).setSelectedIndex(1, true);
        Phone.command("Publish");
        Phone.waitUntil(() -> serverFile("Round", Long.toString(stored(second).date)).exists());
        Phone.waitFor("Round actions");
        assertTrue(new String(Files.readAllBytes(serverFile("Round", Long.toString(stored(second).date)).toPath())).contains("|RPN|2|"));
    }

    static String outbox(String folder, String text) throws Exception {
        File[] files = new File(System.getProperty("stubs.outbox"), folder).listFiles();
        // A missing folder makes listFiles return null, which is treated as empty. Subfolders are
        // skipped, so the root folder "" does not search "sms".
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory())
                continue;
            String content = new String(Files.readAllBytes(f.toPath()));
            if (content.contains(text))
                return content;
        }
        return null;
    }

    @Test
    public void t11_r9_invitationsSendMailAndSmsWithTheRoundLink() throws Exception {
        openRound(first);
        Phone.command("Invite audience");
        Phone.waitFor("Invite audience");
        Phone.select("Players");
        List players = (List) Phone.waitFor("Select players");
        // Picks the men's player's entry wherever the list puts it.
        players.setSelectedIndex(players.getString(0).startsWith("Ola") ? 0 : 1, true);
        Phone.command("Next");
        String date = Long.toString(stored(first).date);
        Phone.waitUntil(() -> outbox("", "To: ola@example.org") != null);
        assertTrue(outbox("", "To: ola@example.org").contains(date));
        Phone.waitUntil(() -> outbox("sms", "To: 4791234567") != null);
        // The SMS carries the round's date as its roundkey.
        assertTrue(outbox("sms", "To: 4791234567").contains("&roundkey=" + date + "&access=wap"));
        Phone.waitUntil(() -> Phone.current() instanceof TableCanvas);
        Phone.command("Invite audience");
        Phone.waitFor("Invite audience");
        Phone.select("Sms");
        Phone.waitFor("Phone");
        Phone.type("To:", "4799999999");
        Phone.command("Send");
        Phone.waitUntil(() -> outbox("sms", "To: 4799999999") != null);
        assertTrue(outbox("sms", "To: 4799999999").contains("&roundkey=" + date + "&access=wap"));
    }

    @Test
    public void t11_r9_sendChecksTheTypedAddressAfterAnAddedOne() throws Exception {
        openRound(first);
        Phone.command("Invite audience");
        Phone.waitFor("Invite audience");
        Phone.select("Mail");
        Phone.waitFor("Email");
        Phone.type("To:", "kari@example.org");
        Phone.command("Add");
        // The second address has a space and no "@", so Send stops at "Check email" after the
        // first address has been added. OK returns to the form.
        Phone.type("To:", "per example.org");
        Phone.command("Send");
        Phone.waitFor("Check email");
        Phone.command("OK");
        Phone.waitFor("Email");
        Phone.command("Back");
        Phone.waitFor("Invite audience");
    }

    @Test
    public void t12_r12_deleteRemovesTheRound() throws Exception {
        StartTest.openCell(1);
        ((List) Phone.waitFor("Round actions")).setSelectedIndex(1, true);
        Phone.command("Delete");
        Phone.waitFor("Delete round");
        Phone.command("Ok");
        Phone.waitUntil(() -> "Round actions".equals(Phone.current().getTitle()) && ((List) Phone.current()).size() == 2);
        assertEquals(Arrays.asList(first), Arrays.asList(Phone.app().getRounds()));
    }
}
