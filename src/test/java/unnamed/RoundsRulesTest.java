/*
 * Checks the scoring rules of a Round built on the seeded nine-hole course: received strokes and
 * tee choice, stableford points and net score, green-in-regulation and score-type counts, the side
 * game kept by TeeOrder, and the round's text form surviving a parse. Each test builds its own
 * round through round(), which parses the course file, sets the players, then calls initDefaults
 * before resetCells, and records holes through score(). No state is shared between tests, so they
 * can run in any order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The rules rounds rest on: strokes received, stableford, GIR, score types, side game, the text form. */
public class RoundsRulesTest {

    /** Fjordside Golf from the server's seed: 9 holes, par 33, men's yellow 33.1/118, red 32.2/114, women's red 33.4/117. */
    static HoleLayout fjordside() throws Exception {
        // The path is relative, so it resolves against the working directory and the test has to
        // run from the project root. Everything up to the first newline is dropped and the rest is
        // trimmed before parsing.
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/server/seed/Public/Course/fjordside-golf.txt")), "UTF-8");
        return (HoleLayout) HoleLayout.parse(text.substring(text.indexOf('\n') + 1).trim());
    }

    /** A round as createRound builds it. */
    static Round round(PlayerRecord... players) throws Exception {
        Round round = new Round();
        round.course = fjordside();
        round.players = players;
        // receivedStrokes and tees already hold computed values once these two calls return,
        // because the first test reads them straight away.
        round.initDefaults();
        round.resetCells();
        return round;
    }

    /**
     * Player and hole are zero-based indexes. The last value passed to setCell is always 0 here,
     * and the byte casts are safe for the small numbers the tests use.
     */
    static void score(Round round, int player, int hole, int strokes, int putts) {
        round.setCell(round.players[player], (byte) hole, (byte) strokes, (byte) putts, (byte) 0);
    }

    @Test
    public void strokesReceivedAreSlopeOver113TimesHandicapPlusRatingMinusParRounded() throws Exception {
        PlayerRecord ola = new PlayerRecord("Ola", "Nordmann", 'm', "18.0", "", "");
        PlayerRecord kari = new PlayerRecord("Kari", "Nordmann", 'f', "18.4", "", "");
        PlayerRecord scratch = new PlayerRecord("Per", "Hansen", 'm', "0.0", "", "");
        Round round = round(ola, kari, scratch);
        // men's yellow: 118/113*18 + 33.1 - 33 = 18.9; women's red: 117/113*18.4 + 33.4 - 33 = 19.45
        assertEquals(19, round.receivedStrokes[0]);
        assertEquals(0, round.tees[0]);
        assertEquals(19, round.receivedStrokes[1]);
        assertEquals(1, round.tees[1]);
        // men's red: 32.2 - 33 = -0.8 gives -1; men's blue for 5.4: 125/113*5.4 + 34.6 - 33 = 7.57 gives 8
        assertEquals(-1, round.computeReceivedStrokes(scratch, 1));
        assertEquals(8, round.computeReceivedStrokes(new PlayerRecord("Jon", "Berg", 'm', "5.4", "", ""), 3));
    }

    @Test
    public void stablefordSpreadsStrokesReceivedByHoleHandicap() throws Exception {
        PlayerRecord ola = new PlayerRecord("Ola", "Nordmann", 'm', "18.0", "", "");
        PlayerRecord per = new PlayerRecord("Per", "Hansen", 'm', "0.0", "", "");
        Round round = round(ola, per);
        // Overwriting the array after construction changes later scoring, so the stableford calls
        // read receivedStrokes rather than recomputing it from the handicap.
        round.receivedStrokes[1] = -2;
        // 19 strokes on 9 holes: 2 a hole, 3 on handicap 1 (hole 3); -2: -1 on handicaps 8 and 9 (holes 2 and 4)
        score(round, 0, 0, 4, 2);
        score(round, 0, 2, 4, 2);
        score(round, 0, 4, 12, 2);
        score(round, 1, 0, 4, 2);
        score(round, 1, 1, 3, 2);
        // Hole 0 is par 4 with 2 received, so 4 strokes net 2 is two under par and scores 2 + 2 =
        // 4. Hole 2 (par 4, 3 received) nets 1 for 5 points. Hole 4 nets 10 and scores no points.
        assertEquals(4, round.getStablefordPoints(ola, 0));
        assertEquals(5, round.getStablefordPoints(ola, 2));
        assertEquals(0, round.getStablefordPoints(ola, 4));
        // The unscored holes add nothing, so the nine-hole total is 4 + 5 + 0 = 9.
        assertEquals(9, round.getStableford(ola, 9));
        assertEquals(2, round.getStablefordPoints(per, 0));
        // The second player's hole 1 is par 3 and takes an extra stroke, so 3 strokes count as 4,
        // one over par, for 1 point.
        assertEquals(1, round.getStablefordPoints(per, 1));
        // net: 20 strokes less 2 + 3 + 2 received
        assertEquals(13, round.getNetScore(ola, 9));
    }

    @Test
    public void girAndScoreTypesCountAgainstPar() throws Exception {
        PlayerRecord ola = new PlayerRecord("Ola", "Nordmann", 'm', "18.0", "", "");
        Round round = round(ola);
        score(round, 0, 0, 4, 2); // par 4: par, GIR
        score(round, 0, 1, 2, 1); // par 3: birdie, GIR
        score(round, 0, 2, 5, 1); // par 4: bogey
        score(round, 0, 3, 5, 2); // par 3: double
        score(round, 0, 4, 8, 3); // par 4: four over
        score(round, 0, 5, 6, 2); // par 3: triple
        // Only holes 0 and 1 reach the green in par minus two: 4 - 2 = 2 on a par 4 and 2 - 1 = 1
        // on a par 3. The other holes take 4, 3, 5 and 4 strokes before putting.
        assertEquals(2, round.getGir(ola, 9));
        assertEquals(1, round.countHolesAtPar((byte) -1, ola, 9));
        assertEquals(1, round.countHolesAtPar((byte) 0, ola, 9));
        assertEquals(1, round.countHolesAtPar((byte) 1, ola, 9));
        assertEquals(1, round.countHolesAtPar((byte) 2, ola, 9));
        // A value of 3 also takes in the four-over hole, so it counts three-or-more over: the
        // triple plus the 8 on a par 4.
        assertEquals(2, round.countHolesAtPar((byte) 3, ola, 9));
        // Gross is 4+2+5+5+8+6 = 30, and putts are 2+1+1+2+3+2 = 11. The six played pars sum to
        // 21, so the score is 30 - 21 = +9.
        assertEquals(30, round.getGrossScore(ola, 9));
        assertEquals(11, round.getPutts(ola, 9));
        assertEquals(9, round.getPlusMinus(ola, 9));
        assertEquals("4.33", round.formatAverage(ola, 3));
    }

    @Test
    public void sideGameWinnerTakesTheCarry() throws Exception {
        PlayerRecord ola = new PlayerRecord("Ola", "Nordmann", 'm', "18.0", "", "");
        PlayerRecord kari = new PlayerRecord("Kari", "Nordmann", 'f', "18.4", "", "");
        Round round = round(ola, kari);
        score(round, 0, 0, 4, 2);
        score(round, 1, 0, 5, 2); // Ola wins
        score(round, 0, 1, 3, 2);
        score(round, 1, 1, 3, 2); // tie: carry 2
        score(round, 0, 2, 5, 2);
        score(round, 1, 2, 4, 2); // Kari wins with the carry
        TeeOrder game = new TeeOrder(round);
        assertEquals(ola, game.winnerOf(0));
        assertNull(game.winnerOf(1));
        assertEquals(kari, game.winnerOf(2));
        assertEquals("[1, 0, -1]", java.util.Arrays.toString(java.util.Arrays.copyOf(game.grid[0], 3)));
        assertEquals("[-1, -2, 1]", java.util.Arrays.toString(java.util.Arrays.copyOf(game.grid[1], 3)));
        // strokes received count: 9 more for Kari gives her one more a hole, so her 5 ties Ola's 4
        round.receivedStrokes[1] = 28;
        assertNull(new TeeOrder(round).winnerOf(0));
    }

    @Test
    public void roundTextRoundTrip() throws Exception {
        Round round = round(new PlayerRecord("Ola", "Nordmann", 'm', "18.0", "ola@example.org", "4791111111"),
                new PlayerRecord("Kari", "Nordmann", 'f', "18.4", "", ""));
        // A fixed timestamp keeps the title and the text form the same from run to run.
        round.setDate(1262340000000L);
        round.receivedStrokes[1] = 21;
        score(round, 0, 0, 5, 2);
        score(round, 1, 8, 3, 1);
        round.holeNotes[3].hsfkCode = 2;
        round.addPhoto("Photo 1");
        round.setGolfBag((GolfBag) GolfBag.parse("GBNC'1'GBCN0'GCN\u00a8Driver\u00a8GCR\u00a8200\u00a8'"));
        // The shot is stored on hole 0 with number 8, which is read back below through
        // getShots(0)[0].number.
        round.addShot(0, 8, new GpsLocation(new Coordinate(Decimal.parse("59.8975", 10), Decimal.parse("10.77", 10), new Decimal(30)),
                1262340000000L, new Decimal(0), new Decimal(0)));
        String text = round.getDescription();
        Round back = (Round) Round.parse(text);
        // Comparing the whole text form catches any field that parse drops or reads into the wrong
        // place, beyond the fields checked one by one below.
        assertEquals(text, back.getDescription());
        assertEquals(round.getTitle(), back.getTitle());
        assertEquals(5, back.cells[0][0].strokes);
        assertEquals(2, back.cells[0][0].putts);
        assertEquals(3, back.cells[1][8].strokes);
        assertEquals(21, back.receivedStrokes[1]);
        assertEquals(1, back.tees[1]);
        assertEquals(2, back.holeNotes[3].hsfkCode);
        assertEquals("Photo 1", back.getPhoto(0));
        assertEquals(8, back.getShots(0)[0].number);
        assertEquals("ola@example.org", back.players[0].getEmail());
    }
}
