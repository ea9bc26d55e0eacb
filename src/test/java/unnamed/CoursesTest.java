package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** C1-C14: course list, scorecard, new/edit/hole/rating, delete, publish, downloads, weather, position, map, GPS points, distances. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoursesTest {

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class, so all tests share this app, its stored records and the
        // server store.
        Phone.startAtMenu();
    }

    static java.util.List<String> commands() {
        // Reads the labels of the commands the emulator currently shows, through its CommandUI
        // objects.
        java.util.List<String> out = new ArrayList<>();
        for (Object o : Phone.display().getCurrentUI().getCommandsUI())
            out.add(((CommandUI) o).getCommand().getLabel());
        return out;
    }

    /** Highlights (or, in a multiple-choice list, checks) these list entries. */
    static void highlight(String... names) throws Exception {
        // In a multiple-choice List the true flag checks the entry. A name not in the list gives
        // index -1, which List rejects with an exception.
        for (String n : names)
            ((List) Phone.current()).setSelectedIndex(Phone.entries().indexOf(n), true);
    }

    /** Fires a command and waits for a new screen with this title. */
    static void commandTo(String label, String title) throws Exception {
        // Taken before the command so the wait does not end on the screen already shown, even when
        // the new screen has the same title.
        Displayable before = Phone.current();
        Phone.command(label);
        // isShown is required too, so the test acts only once the screen is really on the display.
        Phone.waitUntil(() -> Phone.current() != before && Phone.current().isShown() && title.equals(Phone.current().getTitle()));
    }

    static void choose(String label, int index) throws Exception {
        Form form = (Form) Phone.current();
        // Every ChoiceGroup with this label is set; when none matches, nothing changes and no
        // error is raised.
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof ChoiceGroup && label.equals(form.get(i).getLabel()))
                ((ChoiceGroup) form.get(i)).setSelectedIndex(index, true);
    }

    static String[][] cells() throws Exception {
        // Reads the screen's private cells table by reflection, one String array per table row.
        return (String[][]) Phone.field(Phone.current(), "cells");
    }

    static HoleLayout stored(String name) throws Exception {
        // Returns null once the record is gone, which the delete tests rely on.
        return (HoleLayout) Phone.app().loadRecord(name, "Course");
    }

    static void courses() throws Exception {
        // Cell 0 of the start menu opens the course list.
        StartTest.openCell(0);
        Phone.waitFor("Course actions");
    }

    static void download() throws Exception {
        courses();
        Phone.select("Get from net");
        Phone.waitFor("Download courses");
    }

    static void scorecard(String name) throws Exception {
        courses();
        Phone.select(name);
        Phone.waitFor("Scorecard");
    }

    /** The error shown, after which its OK returns to the form. */
    static String error() throws Exception {
        // An Alert must appear, and its text is read before OK dismisses it.
        Phone.waitUntil(() -> Phone.current() instanceof Alert);
        String text = ((Alert) Phone.current()).getString();
        Phone.command("OK");
        Phone.waitUntil(() -> Phone.current() instanceof Form);
        return text;
    }

    @Test
    public void c01_c9_countryDownloadStoresTheChosenCoursesWithTheirGpsPoints() throws Exception {
        download();
        Phone.select("World");
        // The country list loads in the background, so the test waits for its exact entries rather
        // than a title.
        Phone.waitUntil(() -> Phone.current() instanceof List && Phone.entries().equals(Arrays.asList("Norway", "Sweden")));
        Phone.select("Norway");
        Phone.waitUntil(() -> Phone.current() instanceof List && Phone.entries().contains("Fjordside Golf"));
        assertEquals(Arrays.asList("Fjordside Golf", "Vestkyst Golfklubb"), Phone.entries());
        highlight("Fjordside Golf", "Vestkyst Golfklubb");
        Phone.command("Download");
        // The four entries are the two fixed ones plus the two downloaded courses.
        Phone.waitUntil(() -> "Course actions".equals(Phone.current().getTitle()) && Phone.entries().size() == 4);
        // Hole 1 of the first course arrives with five GPS points, and the second course has nine
        // holes.
        assertEquals(5, stored("Fjordside Golf").listFeatures(0).length);
        assertEquals(9, stored("Vestkyst Golfklubb").holeCount);
    }

    @Test
    public void c02_c1_listShowsTheStoredCoursesAndTheirCommands() throws Exception {
        courses();
        assertEquals(Arrays.asList("Get from net", "New", "Fjordside Golf", "Vestkyst Golfklubb"), Phone.entries());
        highlight("Fjordside Golf");
        // Commands appear only after the highlight has been handled, so each one is waited for.
        for (String c : new String[] { "New round", "Show position", "Publish", "Delete", "Help", "Back" })
            Phone.waitUntil(() -> commands().contains(c));
    }

    @Test
    public void c03_c2_scorecardShowsParHandicapTeesAndTotal() throws Exception {
        scorecard("Fjordside Golf");
        assertArrayEquals(new String[] { "Hole", "Par", "Handicap", "Yel", "Red", "Whi", "Blu" },
                (String[]) Phone.field(Phone.current(), "headers"));
        // Row 0 is hole 1: number, par, handicap, then the yellow, red, white and blue lengths.
        assertArrayEquals(new String[] { "1", "4", "3", "280", "255", "300", "315" }, cells()[0]);
        // On this nine-hole course row 9 is the total: par and each tee are summed, and handicap
        // is left blank.
        assertArrayEquals(new String[] { "Tot", "33", "", "1971", "1746", "2151", "2286" }, cells()[9]);

        courses();
        Phone.select("New");
        Phone.waitFor("Course");
        Phone.type("Name", "Seks");
        choose("Holes", 2); // 6 holes
        Phone.command("Next");
        Phone.waitFor("Scorecard");
        Phone.keys(-2, -2, -2, -2, -2, -2, -5); // the Tot row opens nothing
        // From the total row these keys reach and open the sixth hole, which is the last one.
        Phone.keys(-1, -5);
        Phone.waitFor("Hole no 6");
    }

    @Test
    public void c03_c2_scorecardBackgroundStaysFullBlueDownToItsFlatBand() throws Exception {
        scorecard("Fjordside Golf");
        File png = File.createTempFile("scorecard", ".png");
        // A one-element array lets the lambda hand the pixel value out.
        int[] band = new int[1];
        // Retries with fresh screenshots until a row of the flat band colour shows at the right
        // edge and the row above it is not black.
        Phone.waitUntil(() -> {
            Phone.screenshot(png.getPath());
            java.awt.image.BufferedImage shot = javax.imageio.ImageIO.read(png);
            for (int y = 1; y < shot.getHeight(); y++)
                if ((shot.getRGB(shot.getWidth() - 2, y) & 0xffffff) == 0x9696ff) // the flat lower half
                    return (band[0] = shot.getRGB(shot.getWidth() - 2, y - 1)) != 0;
            return false;
        });
        assertEquals(255, band[0] & 0xff); // the gradient's last row, above the band
    }

    @Test
    public void c04_c3_newCourseIsStoredPrivateWithItsUnit() throws Exception {
        courses();
        Phone.select("New");
        Phone.waitFor("Course");
        Phone.type("Name", "Parkbanen");
        Phone.type("Address", "Parkveien 1");
        Phone.type("Phone", "4722000000");
        // Index 1 of the unit choice is stored as unit 'y'.
        choose("Unit of measure", 1);
        Phone.command("Next");
        Phone.waitFor("Scorecard");
        // A course made on the phone is stored under its name with the suffix (private).
        HoleLayout c = stored("Parkbanen (private)");
        assertEquals('y', c.unitType);
        assertEquals(18, c.holeCount);
        assertEquals("Parkveien 1", c.region);
        assertEquals("4722000000", c.location);
        // The 21 rows are holes 1-9, Out, holes 10-18, In and Tot.
        assertEquals(21, cells().length);
    }

    @Test
    public void c05_c5_c2_holeEditIsStoredAndSummedOutInTotal() throws Exception {
        // Continues on the scorecard of the course that c04 left shown.
        Phone.command("Edit");
        Phone.waitFor("Hole no 1");
        // Index 2 sets par 5, as asserted below.
        choose("Par", 2);
        Phone.type("Length Yellow", "400");
        Phone.type("Length Red", "350");
        Phone.type("Length White", "420");
        Phone.type("Length Blue", "450");
        Phone.command("Save");
        Phone.waitFor("Scorecard");
        // This key run passes the Out row and reaches and opens hole 10.
        Phone.keys(-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5);
        Phone.waitFor("Hole no 10");
        Phone.type("Length Yellow", "300");
        Phone.type("Length Red", "250");
        Phone.type("Length White", "320");
        Phone.type("Length Blue", "350");
        Phone.command("Save");
        Phone.waitFor("Scorecard");
        Tile hole = stored("Parkbanen (private)").holes[0];
        assertEquals(5, hole.par);
        assertArrayEquals(new int[] { 400, 350, 420, 450 },
                new int[] { hole.yellowYards, hole.redYards, hole.whiteYards, hole.blueYards });
        // Out par is 37: hole 1's par 5 plus 32 from the eight unedited holes. In holds only hole
        // 10's lengths.
        assertArrayEquals(new String[] { "Out", "37", "", "400", "350", "420", "450" }, cells()[9]);
        assertArrayEquals(new String[] { "In", "36", "", "300", "250", "320", "350" }, cells()[19]);
        // Tot adds Out and In: 37 + 36 for par and 400 + 300 for yellow.
        assertArrayEquals(new String[] { "Tot", "73", "", "700", "600", "740", "800" }, cells()[20]);
    }

    @Test
    public void c06_c4_detailsEditIsStored() throws Exception {
        Phone.command("Details");
        Phone.waitFor("Course");
        Form form = (Form) Phone.current();
        // The form reopens with the name and the unit choice stored in c04.
        assertEquals("Parkbanen", ((javax.microedition.lcdui.TextField) form.get(0)).getString());
        assertEquals(1, ((ChoiceGroup) form.get(1)).getSelectedIndex());
        Phone.type("Address", "Parkveien 2");
        Phone.command("Save");
        Phone.waitFor("Scorecard");
        assertEquals("Parkveien 2", stored("Parkbanen (private)").region);
    }

    @Test
    public void c07_c6_ratingIsCheckedAndStored() throws Exception {
        Phone.command("Course rating");
        Phone.waitFor("Course rating");
        // An unrated tee shows just the separator.
        assertEquals("/", cells()[0][1]);
        Phone.command("Edit");
        Phone.waitFor("Yellow - Usga rating");
        // A slope of 300 is refused first; the rating is typed in the star form that
        // VersionStrings reads.
        Phone.type("Slope, men", "300");
        Phone.type("Cr (ex 72*5)", "72*5");
        Phone.command("Next");
        assertEquals("Value should not be greater than 299", error());
        Phone.type("Slope, men", "130");
        Phone.type("Cr (ex 72*5)", "100");
        Phone.command("Next");
        // Once the slope passes, a rating of 100 is refused.
        assertEquals("Value should not be greater than 99", error());
        Phone.type("Cr (ex 72*5)", "72*5");
        commandTo("Next", "Course rating");
        // The table shows the rating written back with a dot, followed by the slope.
        assertEquals("72.5/130", cells()[0][1]);
        Course c = stored("Parkbanen (private)");
        assertEquals("130", c.menSlopes[0]);
        assertEquals("72.5", c.menRatings[0]);
    }

    /**
     * The handler runs on server threads while the test reads, so the list is copy-on-write; it
     * holds each request body in arrival order.
     */
    static final java.util.List<byte[]> posted = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * The messages the last send returned.
     */
    static StringStore[] received;

    static byte[] utf(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeUTF gives a two-byte length followed by the text, the framing the replies in these
        // tests use.
        new DataOutputStream(bytes).writeUTF(text);
        return bytes.toByteArray();
    }

    /** Sends the message to a server of its own whose n-th answer (or last) answers the n-th post. */
    static ServerClient send(StringStore message, HttpHandler... answers) throws Exception {
        posted.clear();
        // Port 0 lets the system pick a free port, and each send gets a new server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            posted.add(ex.getRequestBody().readAllBytes());
            // The n-th post gets the n-th answer and later posts reuse the last one; with two
            // answers, the third post gets answers[1].
            answers[Math.min(posted.size(), answers.length) - 1].handle(ex);
            ex.close();
        });
        server.start();
        try {
            ServerClient client = new ServerClient("http://127.0.0.1:" + server.getAddress().getPort() + "/", "1.0.0");
            received = client.sendAndReceive(new StringStore[] { message });
            return client;
        } finally {
            // The server stops even when sendAndReceive throws, so the next send starts clean.
            server.stop(0);
        }
    }

    /** Sends keys together, as typed before the screen that the first one opens is shown. */
    static void keysAtOnce(int... codes) throws Exception {
        synchronized (Phone.field(Phone.app().navigator.display, "eventDispatcher")) {
            Phone.keys(codes);
        }
    }

    @Test
    public void c08_c8_aLongMessageIsSentWhole() throws Exception {
        StringStore message = new StringStore("TopicStoreReq");
        // The value is sized so that the serialized message is exactly 60000 characters, which the
        // client sends as two segments.
        message.put("Course", "x".repeat(60000 - "M2T^TopicStoreReq^Course^^".length()));
        send(message, ex -> ex.sendResponseHeaders(200, -1));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(posted.get(0)));
        // The body starts with a Segments header string, followed by the segments as UTF strings
        // that join back into the serialized message.
        assertEquals("Segments:2", in.readUTF());
        assertTrue(message.serialize().equals(in.readUTF() + in.readUTF()));
    }

    @Test
    public void c08_c8_aReplyCutOffIsAFailure() throws Exception {
        assertFalse(send(new StringStore("TopicStoreReq"), ex -> {
            // Headers and part of a reply go out before the exchange fails, so the client sees a
            // cut-off reply and must report failure.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(utf("M2T^TopicStoreResp^"));
            ex.getResponseBody().flush();
            throw new IOException("the connection drops");
        }).isSuccess());
    }

    @Test
    public void c08_c8_aSecondAttemptThatSucceedsIsTheLast() throws Exception {
        byte[] reply = utf("M2T^TopicStoreResp^");
        // A 500 on the first post makes the client try again; the success ends the attempts, so
        // exactly two posts are made.
        assertTrue(send(new StringStore("TopicStoreReq"), ex -> ex.sendResponseHeaders(500, -1), ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
        }).isSuccess());
        assertEquals(2, posted.size());
        assertEquals(1, received.length);
    }

    /**
     * Name order runs both ratingTable tests right after ratingIsCheckedAndStored, starting on its
     * Course rating table and before any c08 test.
     */
    @Test
    public void c07_c6_ratingTableEditModeTypesIntoTheCellShown() throws Exception {
        TableCanvas table = (TableCanvas) Phone.waitFor("Course rating");
        Phone.keys(-2, -2, -2, -4); // Blue, men
        keysAtOnce(-5, Canvas.KEY_NUM5); // FIRE turns edit mode on and opens the tee
        Phone.waitFor("Blue - Usga rating");
        // The digit sent with the opening key already shows in the blue men's cell, at row 3,
        // column 1.
        assertEquals("/5", ((String[][]) Phone.field(table, "cells"))[3][1]);
        commandTo("Back", "Course rating");
    }

    @Test
    public void c07_c6_ratingTableEditModeArrowOnAnEmptiedCell() throws Exception {
        TableCanvas table = (TableCanvas) Phone.waitFor("Course rating");
        Phone.keys(-4, -4); // Yellow, women
        keysAtOnce(-5, Canvas.KEY_STAR, -1);
        Phone.waitFor("Yellow - Usga rating");
        // After the star and the following key, the yellow women's cell is empty.
        assertEquals("", ((String[][]) Phone.field(table, "cells"))[0][2]);
        commandTo("Back", "Course rating");
    }

    @Test
    public void c08_c8_publishStoresTheCourseOnTheServer() throws Exception {
        courses();
        highlight("Parkbanen (private)");
        Phone.command("Publish");
        // The server writes published courses under the user's folder in the directory named by
        // stubs.server.store.
        File f = new File(System.getProperty("stubs.server.store"), "4790000001/Course/Parkbanen.txt");
        Phone.waitUntil(() -> f.exists());
        // The stored course text starts its first record with C1; and the course name.
        assertTrue(new String(Files.readAllBytes(f.toPath())).contains("C1;Parkbanen;"));
        Phone.waitFor("Course actions");
    }

    @Test
    public void c09_c7_deleteRemovesTheCourse() throws Exception {
        courses();
        highlight("Parkbanen (private)");
        Phone.command("Delete");
        Phone.waitFor("Delete course");
        Phone.command("Ok");
        // The list refreshes asynchronously, so the test waits until the deleted name is gone.
        Phone.waitUntil(() -> "Course actions".equals(Phone.current().getTitle()) && !Phone.entries().contains("Parkbanen (private)"));
        assertNull(stored("Parkbanen (private)"));
    }

    @Test
    public void c09b_c3_c7_aNameWithAColonIsStoredListedAndDeleted() throws Exception {
        courses();
        Phone.select("New");
        Phone.waitFor("Course");
        // A colon in the name must not break storing, listing or deleting the record.
        Phone.type("Name", "Golf: Parken");
        Phone.command("Next");
        Phone.waitFor("Scorecard");
        assertEquals("Golf: Parken (private)", stored("Golf: Parken (private)").name);
        courses();
        highlight("Golf: Parken (private)");
        Phone.command("Delete");
        Phone.waitFor("Delete course");
        Phone.command("Ok");
        Phone.waitUntil(() -> "Course actions".equals(Phone.current().getTitle()) && !Phone.entries().contains("Golf: Parken (private)"));
        assertNull(stored("Golf: Parken (private)"));
        // Deleting that record leaves the other course's five points on hole 1 untouched.
        assertEquals(5, stored("Fjordside Golf").listFeatures(0).length);
    }

    @Test
    public void c10_c9_nameSearchStoresPublicAndPrivateCourses() throws Exception {
        download();
        Phone.select("Name search");
        Phone.waitFor(Form.class);
        Phone.type("Name", "ba");
        Phone.command("Search");
        // A two-letter name is refused with an error; the three-letter one runs the search.
        error();
        Phone.type("Name", "ban");
        Phone.command("Search");
        Form form = (Form) Phone.current();
        // Results appear as the second form item once the search reply arrives.
        Phone.waitUntil(() -> form.size() > 1 && ((ChoiceGroup) form.get(1)).size() == 2);
        ChoiceGroup found = (ChoiceGroup) form.get(1);
        assertEquals("Kustbanan Golf", found.getString(0));
        assertEquals("Parkbanen (private)", found.getString(1));
        // Setting flags in code does not notify the form's listener, so notifyStateChanged is
        // called the way a user's change would call it.
        found.setSelectedFlags(new boolean[] { true, true });
        found.notifyStateChanged();
        Phone.command("Download");
        Phone.waitUntil(() -> "Course actions".equals(Phone.current().getTitle()) && Phone.entries().contains("Parkbanen (private)"));
        assertTrue(Phone.entries().contains("Kustbanan Golf"));
        Course c = stored("Parkbanen (private)");
        assertEquals('y', c.unitType);
        assertEquals(450, c.holes[0].blueYards);
        // The course deleted locally in c09 comes back from the server with its c05 hole edits and
        // its c07 rating.
        assertEquals("72.5", c.menRatings[0]);
    }

    @Test
    public void c11_c9_favouriteCountriesAreSavedAndListed() throws Exception {
        download();
        Phone.command("Favourites");
        Phone.waitFor("Select countries");
        assertEquals(Arrays.asList("Norway", "Sweden"), Phone.entries());
        // The first country is already checked as a favourite.
        assertTrue(((List) Phone.current()).isSelected(0));
        highlight("Sweden");
        Phone.command("Save");
        Phone.waitUntil(() -> "Download courses".equals(Phone.current().getTitle()) && Phone.entries().contains("Sweden"));
        // The saved config lists both countries.
        assertEquals(Arrays.asList("Norway", "Sweden"), Arrays.asList(Phone.app().loadConfig().getCountries()));
    }

    @Test
    public void c12_c9_nearbyListsCoursesInRangeWithTheirDistance() throws Exception {
        // With the local copy removed, the nearby list offers this course for download.
        Phone.app().deleteRecord("Fjordside Golf", "Course");
        download();
        // Reopens the download screen until it offers the Nearby courses entry.
        Phone.waitUntil(() -> {
            if (Phone.entries().contains("Nearby courses"))
                return true;
            download();
            return false;
        });
        Phone.select("Nearby courses");
        Phone.waitFor("Download courses [km]");
        // Only courses in range are listed, each with its distance in brackets.
        assertEquals(Arrays.asList("Fjordside Golf [0]"), Phone.entries());
        highlight("Fjordside Golf [0]");
        Phone.command("Download");
        Phone.waitUntil(() -> "Course actions".equals(Phone.current().getTitle()) && Phone.entries().contains("Fjordside Golf"));
        assertEquals(5, stored("Fjordside Golf").listFeatures(0).length);
    }

    @Test
    public void c12b_c9_nearbyListsTheNearestCourseFirst() throws Exception {
        for (String[] c : new String[][] { { "Fem", "59.94" }, { "Tjue", "60.08" } }) { // about 5 and 20 km north
            HoleLayout course = new HoleLayout(c[0], "", "", 'm', (byte) 9);
            course.addFeature(0, "l.green", "l.front", "l.middle", null, CoursesRulesTest.at(c[1], "10.77"));
            // Each course is saved locally and then published, so the server can offer it as
            // nearby.
            Phone.app().saveRecord(course);
            courses();
            highlight(c[0]);
            Phone.command("Publish");
            File f = new File(System.getProperty("stubs.server.store"), "4790000001/Course/" + c[0] + ".txt");
            Phone.waitUntil(() -> f.exists());
        }
        download();
        Phone.select("Nearby courses");
        Phone.waitFor("Download courses [km]");
        // The seeded course comes first, then the two new ones in order of distance.
        assertEquals(3, Phone.entries().size());
        assertTrue(Phone.entries().get(1).startsWith("Fem (private) ["));
        assertTrue(Phone.entries().get(2).startsWith("Tjue (private) ["));
    }

    @Test
    public void c13_c10_weatherShowsTheForecastTable() throws Exception {
        scorecard("Fjordside Golf");
        // The weather screen is titled with the place of the course.
        commandTo("Weather", "norway/oslo");
        assertEquals(4, cells().length);
        // Every row has the same three values in columns 3 to 5.
        for (String[] row : cells())
            assertEquals(Arrays.asList("0.4", "SSW", "3.5"), Arrays.asList(row).subList(3, 6));
    }

    @Test
    public void c14_c11_showPositionOpensThePositionUrl() throws Exception {
        courses();
        highlight("Fjordside Golf");
        Phone.command("Show position");
        // The position request carries the latitude and longitude of the course's point.
        Phone.waitUntil(() -> !Phone.platformRequests.isEmpty());
        assertEquals("http://location.example/portal/location/view_wap/index.jsp?lat=59.897585&lng=10.77",
                Phone.platformRequests.get(0));
    }

    @Test
    public void c14b_c10_c11_weatherAndPositionPassOverAPointWithoutCoordinate() throws Exception {
        HoleLayout vestkyst = stored("Vestkyst Golfklubb");
        // A point without a GPS fix must be skipped by both the weather and the position commands.
        vestkyst.addFeature(0, "l.bunker", "l.front", "l.left", null, null); // saved without a GPS fix
        Phone.app().saveRecord(vestkyst);
        scorecard("Vestkyst Golfklubb");
        commandTo("Weather", "norway/bergen");
        courses();
        highlight("Vestkyst Golfklubb");
        Phone.command("Show position");
        Phone.waitUntil(() -> Phone.platformRequests.size() > 1);
        // The position comes from a point that has coordinates.
        assertEquals("http://location.example/portal/location/view_wap/index.jsp?lat=60.352782&lng=5.26",
                Phone.platformRequests.get(1));
    }

    @Test
    public void c15_c12_anUnreachableMapServerLeadsBackToTheCourseList() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding and closing a socket yields a port where nothing listens, so the map fetch
        // through that proxy fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        try {
            scorecard("Fjordside Golf");
            Phone.command("Coordinates on map");
            // A failed map load returns to the course list.
            Phone.waitFor("Course actions");
        } finally {
            // The proxy port is restored for the later tests.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void c15_c12_holeMapPansZoomsAndReachesEveryHole() throws Exception {
        scorecard("Fjordside Golf");
        Phone.command("Coordinates on map");
        CourseMapScreen map = Phone.waitFor(CourseMapScreen.class);
        assertEquals("Hole 1", map.getTitle());
        // scale is set once the map has been laid out.
        assertTrue(((ScreenPoint) Phone.field(map, "scale")).x > 0);
        Phone.keys(-3, -1);
        // These keys move the cursor one step on each axis, to (1, 1).
        Phone.waitUntil(() -> ((ScreenPoint) Phone.field(map, "cursor")).x == 1 && ((ScreenPoint) Phone.field(map, "cursor")).y == 1);
        Phone.command("Zoom in");
        Phone.waitUntil(() -> Phone.current() != map && Phone.current() instanceof CourseMapScreen);
        // Zoom in opens a new screen whose map query has zoom 17, one above createMap's default of
        // 16.
        assertTrue(((CourseEntry) Phone.field(Phone.current(), "mapView")).query.contains("zoom=17"));
        // Each hole command opens that hole, and the nine-hole course offers no command for hole
        // 10.
        for (int h = 2; h <= 9; h++)
            commandTo("Hole " + h, "Hole " + h);
        assertFalse(commands().contains("Hole 10"));
    }

    /** The threads running a point form's GPS polling loop. */
    static long pollers() {
        // Counts live threads whose stack holds a PointOfInterestForm.run frame.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(PointOfInterestForm.class.getName()) && f.getMethodName().equals("run"))).count();
    }

    /** Opens a new point of interest on hole 1 and enables its GPS. */
    static void newPointWithGps() throws Exception {
        scorecard("Fjordside Golf");
        Phone.command("Gps coordinates");
        Phone.waitFor("Select hole");
        Phone.select("Hole 1 [5]");
        Phone.waitFor("Points of interest");
        Phone.select("New");
        Phone.waitFor("Point of interest");
        Phone.command("Enable gps");
    }

    @Test
    public void c16_c13_enablingGpsAgainRightAfterCaptureLeavesOnePoller() throws Exception {
        newPointWithGps();
        // Waits for the first form item to show a fix before capturing.
        Phone.waitUntil(() -> ((StringItem) ((Form) Phone.current()).get(0)).getText() != null);
        Phone.command("Capture coordinate");
        Phone.command("Enable gps");
        Thread.sleep(3500); // the first poller's sleep ends
        // Re-enabling straight after a capture must not leave a second polling thread.
        assertEquals(1, pollers());
        commandTo("Back", "Points of interest");
    }

    @Test
    public void c16_c13_leavingThePointFormStopsItsGpsPolling() throws Exception {
        newPointWithGps();
        commandTo("Back", "Points of interest");
        // The poller must end once the form is left.
        Phone.waitUntil(() -> pollers() == 0);
    }

    @Test
    public void c16_c13_pointsOfInterestAreAddedEditedMovedAndDeleted() throws Exception {
        newPointWithGps();
        Phone.waitUntil(() -> ((StringItem) ((Form) Phone.current()).get(0)).getText() != null);
        Phone.command("Capture coordinate");
        // Index 4 is the water type, which is then listed first below New.
        choose("Point of interest", 4);
        Phone.type("Description", "pond");
        commandTo("Save", "Points of interest");
        java.util.List<String> points = Arrays.asList("New", "Water [Front/Middle]", "Green [Front/Middle]", "Green [Center/Middle]",
                "Green [Back/Middle]", "Bunker [Front/Left]", "Fw bunker [Center/Right]");
        assertEquals(points, Phone.entries());
        // Editing a downloaded course saves it as a private copy.
        CourseCoordinate water = stored("Fjordside Golf (private)").listFeatures(0)[0];
        assertEquals("pond", water.description);
        assertTrue(water.detail != null);
        Phone.select("Water [Front/Middle]");
        Phone.waitFor("Point of interest");
        choose("Side of fway", 1);
        commandTo("Save", "Points of interest");
        assertEquals("Water [Front/Left]", Phone.entries().get(1));
        highlight("Fw bunker [Center/Right]");
        // Moving the last point down leaves it last and the others in place.
        commandTo("Move down", "Points of interest");
        assertEquals("Fw bunker [Center/Right]", Phone.entries().get(6));
        assertEquals("Water [Front/Left]", Phone.entries().get(1));
        highlight("Water [Front/Left]");
        commandTo("Move down", "Points of interest");
        assertEquals("Water [Front/Left]", Phone.entries().get(2));
        highlight("Water [Front/Left]");
        commandTo("Move up", "Points of interest");
        highlight("Water [Front/Left]");
        commandTo("Delete", "Points of interest");
        // After the delete the list holds the five original points again.
        assertEquals(points.subList(2, 7), Phone.entries().subList(1, 6));
        assertEquals(5, stored("Fjordside Golf (private)").listFeatures(0).length);
    }

    /** Metres between two points (haversine). */
    static double metres(Coordinate a, Coordinate b) {
        double la1 = Math.toRadians(Double.parseDouble(a.getSignedLatitude().toString()));
        double la2 = Math.toRadians(Double.parseDouble(b.getSignedLatitude().toString()));
        double dlo = Math.toRadians(Double.parseDouble(b.getSignedLongitude().toString())
                - Double.parseDouble(a.getSignedLongitude().toString()));
        // h is the squared sine of half the latitude difference plus cos lat1 times cos lat2 times
        // the squared sine of half the longitude difference. The distance is 2R asin(sqrt h), with
        // R = 6371000 m.
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Waits for the hole view's distances, then checks each against the GPS fix, in the given unit. */
    static void checkDistances(double unitsPerMetre) throws Exception {
        HoleView view = Phone.waitFor(HoleView.class);
        Phone.waitUntil(() -> {
            GpsLocation fix = (GpsLocation) Phone.field(view, "fix");
            CourseCoordinate[] features = (CourseCoordinate[]) Phone.field(view, "holeEntries");
            String[][] texts = (String[][]) Phone.field(view, "entryTexts");
            // Each distance must be within 12 units of the haversine value; a null text means it
            // is not yet computed, so the wait goes on.
            for (int i = 0; i < features.length; i++)
                if (texts[i][3] == null || Math.abs(metres(features[i].detail, fix.position) * unitsPerMetre
                        - Integer.parseInt(texts[i][3])) > 12)
                    return false;
            return true;
        });
    }

    @Test
    public void c17_c14_holeDistancesInMetresAndYards() throws Exception {
        courses();
        highlight("Fjordside Golf");
        Phone.command("New round");
        Phone.waitFor("New round");
        Phone.select("Distances only");
        checkDistances(1);
        assertEquals("Green", ((String[][]) Phone.field(Phone.current(), "entryTexts"))[0][0]);
        Phone.command("Show yards");
        Phone.waitUntil(() -> Phone.offered("Show meters") != null);
        // 1.094 yards per metre.
        checkDistances(1.094);
        HoleView first = (HoleView) Phone.current();
        Phone.command("Go to hole");
        Phone.waitFor("Select hole");
        // leaving is already set when the hole list opens.
        assertTrue((Boolean) Phone.field(first, "leaving")); // its GPS polling ends
        Phone.select("Hole 2");
        // holeIndex is zero-based, so 1 means hole 2.
        Phone.waitUntil(() -> Phone.current() instanceof HoleView && ((Integer) Phone.field(Phone.current(), "holeIndex")) == 1);
        checkDistances(1.094);
        // Hole 2 has four points.
        assertEquals(4, ((CourseCoordinate[]) Phone.field(Phone.current(), "holeEntries")).length);

        courses();
        highlight("Seks (private)"); // no GPS points
        Phone.command("New round");
        Phone.waitFor("New round");
        Phone.select("Distances only");
        HoleView view = Phone.waitFor(HoleView.class);
        Phone.keys(Canvas.KEY_NUM1); // the plot says "No coordinates" like the list
        Phone.waitUntil(() -> Phone.field(view, "fix") != null && (Integer) Phone.field(view, "showOverlay") == 1);
        // Painting into an offscreen image runs the plot code with the overlay on; the test passes
        // if no exception is thrown.
        view.paint(Image.createImage(view.getWidth(), view.getHeight()).getGraphics());
    }

    @Test
    public void c18_c14_pointPlotLeavesOutAPointWithoutCoordinate() throws Exception {
        HoleLayout seks = stored("Seks (private)");
        seks.addFeature(0, "l.bunker", "l.front", "l.left", null, null); // saved without a GPS fix
        Phone.app().saveRecord(seks);
        courses();
        highlight("Seks (private)");
        Phone.command("New round");
        Phone.waitFor("New round");
        Phone.select("Distances only");
        HoleView view = Phone.waitFor(HoleView.class);
        Phone.keys(Canvas.KEY_NUM1);
        Phone.waitUntil(() -> Phone.field(view, "fix") != null && (Integer) Phone.field(view, "showOverlay") == 1);
        // The plot must draw while leaving out the point that has no coordinate.
        view.paint(Image.createImage(view.getWidth(), view.getHeight()).getGraphics());
    }
}
