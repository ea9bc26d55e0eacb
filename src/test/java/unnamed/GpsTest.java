/*
 * Drives the running app through the Phone helper: the tests open the GPS menu, switch between a
 * Bluetooth GPS, the phone's location API and a serial-port GPS, and check the status screen and
 * the screens reached from it. The app is started once for the class, and NAME_ASCENDING ordering
 * makes most tests a chain, each beginning on the screen the previous one left, usually the status
 * screen. Renaming a test can therefore reorder the chain and break it. The helpers wait with
 * Phone.waitUntil rather than sleeping for fixed times.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** G1-G8: the GPS menu (400), its three kinds of GPS, the status screen and what it leads to. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the app once, at its menu, for every test in the class.
        Phone.startAtMenu();
    }

    /** The status screen's lines (speed, course, latitude, longitude) once it shows a fix. */
    static String[] statusLines() throws Exception {
        // The screen has four status lines only once it shows a fix, so this also waits for the
        // first fix.
        Phone.waitUntil(() -> Phone.current() instanceof GpsStatusScreen
                && ((String[]) Phone.field(Phone.current(), "statusLines")).length == 4);
        return (String[]) Phone.field(Phone.current(), "statusLines");
    }

    /** Settings → Gps shows the status of the GPS chosen at start-up (the phone's own); disconnect it. */
    static void openGpsMenu() throws Exception {
        // Cell 3 of the start menu leads to Settings; Disconnect then leaves the Gps actions menu,
        // which the tests that follow start from.
        StartTest.openCell(3);
        Phone.waitFor("Settings");
        Phone.select("Gps");
        statusLines();
        Phone.command("Disconnect");
        Phone.waitFor("Gps actions");
    }

    /** The text of a file in dir that contains text, once one does (the stand-ins write one file a message). */
    static String fileWith(File dir, String text) throws Exception {
        // A one-element array lets the lambda hand the matching file's text back out.
        String[] found = new String[1];
        Phone.waitUntil(() -> {
            for (File f : dir.listFiles())
                if (f.isFile() && (found[0] = new String(Files.readAllBytes(f.toPath()), "UTF-8")).contains(text))
                    return true;
            return false;
        });
        return found[0];
    }

    @Test
    public void g1_discoveryFindsTheGpsAndPickingItConnectsSavesTheUrlAndShowsMovingFixes() throws Exception {
        openGpsMenu();
        Phone.select("Discover gps");
        // Waits until discovery fills the first row.
        Phone.waitUntil(() -> ((List) Phone.current()).getString(0).startsWith("EmuDevice"));
        // After a new search, exactly one row must remain: the device it found.
        Phone.command("Search"); // a new search lists only what it finds
        Phone.waitUntil(() -> Phone.entries().size() == 1 && Phone.entries().get(0).startsWith("EmuDevice"));
        Phone.command("Select");
        // The latitude is noted so the test can wait for a later fix that has moved.
        String latitude = statusLines()[2];
        // Selecting the device saves a Bluetooth serial-port (btspp) URL in the config.
        assertTrue(Phone.app().loadConfig().getGpsUrl().startsWith("btspp://"));
        Phone.waitUntil(() -> !statusLines()[2].equals(latitude));
    }

    /** A discovery screen with its list, the way the GPS menu's Discover gps builds it. */
    static BluetoothDeviceList discoveryList(BluetoothDiscovery discovery) {
        // The static devices vector is shared by every discovery, so it is emptied to drop devices
        // found by earlier tests.
        discovery.createResultList();
        BluetoothDiscovery.devices.removeAllElements();
        return (BluetoothDeviceList) discovery.getScreen();
    }

    @Test
    public void g1a_aDeviceWhoseNameCannotBeReadKeepsItsRowInStepWithTheDevices() throws Exception {
        BluetoothDeviceList list = discoveryList(new BluetoothDiscovery((c, d) -> { }));
        // This device fails when its name is read; refreshDevices must still give it a row, or the
        // next name would shift onto row 0.
        BluetoothDiscovery.devices.addElement(new RemoteDevice("00000000000A") {
            public String getFriendlyName(boolean alwaysAsk) throws IOException {
                throw new IOException("out of reach");
            }
        });
        BluetoothDiscovery.devices.addElement(new RemoteDevice("00000000000B") {
            public String getFriendlyName(boolean alwaysAsk) {
                return "GPS";
            }
        });
        list.refreshDevices();
        assertEquals(2, list.size());
        assertEquals("GPS", list.getString(1));
    }

    @Test
    public void g1b_selectingNoDeviceFoundKeepsTheList() throws Exception {
        // The listener fails the test if it is ever called, so selecting the placeholder row must
        // report no choice.
        BluetoothDiscovery discovery = new BluetoothDiscovery((c, d) -> fail(c.getLabel()));
        BluetoothDeviceList list = discoveryList(discovery);
        list.refreshDevices();
        discovery.commandAction(list.selectCommand, list);
        assertEquals("[No device found]", list.getString(0));
    }

    @Test
    public void g2_reconnectUsesTheSavedUrlFromTheMenuAndAtStartUp() throws Exception {
        // Starts from the status screen that g1 left behind.
        Phone.command("Disconnect");
        Phone.waitFor("Gps actions");
        Phone.select("Reconnect gps");
        statusLines();
        Phone.command("Disconnect");
        Phone.waitFor("Gps actions");
        assertTrue(!GameHost.isRunning());
        // Menu command 1 runs the start-up path, which must reconnect using the URL saved by g1.
        Phone.app().navigator.handleMenuCommand(1); // start-up: creates the handlers, AppController.startGps
        Phone.waitUntil(() -> GameHost.isRunning() && GameHost.isFixValid() && GameHost.getLastFix() != null);
    }

    @Test
    public void g3_thePhonesLocationApiGivesFixes() throws Exception {
        // Action 400 opens the GPS menu, which first shows the current GPS's status.
        Phone.app().navigator.dispatchAction(400, null);
        statusLines();
        Phone.command("Disconnect");
        Phone.waitFor("Gps actions");
        Phone.select("Gps-jsr179");
        statusLines();
        // Choosing the location API sets the built-in flag and clears the saved URL.
        assertTrue(Phone.app().loadConfig().isBuiltInGps());
        assertEquals(null, Phone.app().loadConfig().getGpsUrl());
    }

    @Test
    public void g4_theSerialPortGpsConnects() throws Exception {
        Phone.command("Disconnect");
        Phone.waitFor("Gps actions");
        Phone.select("Serial ports");
        Phone.waitFor("Select com port");
        Phone.select("COM1");
        statusLines();
        // The serial-port choice saves a comm URL at 9600 baud.
        assertEquals("comm:COM1;baudrate=9600", Phone.app().loadConfig().getGpsUrl());
    }

    @Test
    public void g5_statusShowsSpeedCourseAndPositionAndOpensTheSpeedView() throws Exception {
        // Waits past the first status, which shows speed 0, until a moving fix arrives.
        Phone.waitUntil(() -> !statusLines()[0].equals("Speed: 0"));
        String[] lines = statusLines();
        // 5 m/s × 3.6 = 18 km/h; 17 is also accepted, to allow for rounding down.
        assertTrue(lines[0], lines[0].matches("Speed: 1[78]")); // 5 m a second
        assertTrue(lines[1], lines[1].matches("Gps course: \\d+"));
        // 59.89 degrees is 59°53' and 10.77 degrees is 10°46', since 0.89 × 60 ≈ 53 and 0.77 × 60
        // ≈ 46.
        assertTrue(lines[2], lines[2].startsWith("N 59°53'"));
        assertTrue(lines[3], lines[3].startsWith("E 10°46'"));
        Phone.command("Continous speed");
        GpsStatusCanvas speed = Phone.waitFor(GpsStatusCanvas.class);
        // The speed canvas's shown value must reach at least 17.
        Phone.waitUntil(() -> ((Integer) Phone.field(speed, "shownValue")) >= 17);
        Phone.command("Back");
        statusLines();
    }

    @Test
    public void g6_weatherHereShowsTheForecast() throws Exception {
        Phone.command("Weather");
        TableCanvas table = Phone.waitFor(TableCanvas.class);
        assertEquals("norway/oslo", table.getTitle());
        assertEquals(4, Phone.field(table, "rowCount"));
        assertEquals("0.4", ((String[][]) Phone.field(table, "cells"))[0][3]);
        Phone.command("Back");
        statusLines();
    }

    @Test
    public void g7_positionGoesByMailAndSmsAndShowPositionOpensIt() throws Exception {
        Phone.command("Mail current position");
        Phone.waitFor("Email");
        Phone.type("To:", "friend@example.com");
        Phone.command("Send");
        // The outbox directory comes from a system property; mail is written there as one file per
        // message.
        String mail = fileWith(new File(System.getProperty("stubs.outbox")), "To: friend@example.com");
        assertTrue(mail, mail.contains("http://maps.example/portal/showLocation.do?lat=59.89") && mail.contains("&lng=10.77"));

        statusLines();
        Phone.command("Sms position");
        Phone.waitFor("Phone");
        Phone.type("To:", "4791234567");
        Phone.command("Send");
        // SMS messages go to the sms subdirectory of the outbox.
        String sms = fileWith(new File(System.getProperty("stubs.outbox"), "sms"), "To: 4791234567");
        assertTrue(sms, sms.contains("My location: http://maps.example/portal/location/view_wap/index.jsp?lat=59.89"));

        statusLines();
        Phone.command("Show position");
        // Show position makes a platform request, which Phone records instead of opening it.
        Phone.waitUntil(() -> !Phone.platformRequests.isEmpty());
        assertTrue(Phone.platformRequests.get(0).matches(
                "http://maps\\.example/portal/location/view_wap/index\\.jsp\\?lat=59\\.89\\d*&lng=10\\.77"));
    }

    @Test
    public void g8_theMapShowsThePositionImageAndZooms() throws Exception {
        statusLines();
        Phone.command("Coordinates on map");
        MapCanvas map = Phone.waitFor(MapCanvas.class);
        Image image = (Image) Phone.field(map, "mapImage");
        // With no size given, the map image is 200 × 200.
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        // Each Zoom in replaces the canvas, so the test waits for a different MapCanvas instance,
        // not for a changed field.
        Phone.command("Zoom in");
        Phone.waitUntil(() -> Phone.current() instanceof MapCanvas && Phone.current() != map);
        MapCanvas closer = (MapCanvas) Phone.current();
        assertEquals(15, Phone.field(closer, "zoomLevel"));
        Phone.command("Zoom in");
        Phone.waitUntil(() -> Phone.current() instanceof MapCanvas && Phone.current() != closer);
        // Each zoom adds 2 to the level: 15, then 17.
        assertEquals(17, Phone.field(Phone.current(), "zoomLevel"));
        Phone.command("Back");
        statusLines();
    }

    @Test
    public void g8a_aMapOfAnotherSizeKeepsItsSizeWhenZoomed() throws Exception {
        // Action 421 takes the location and the map size from the ArgMap.
        ArgMap args = new ArgMap("Location", GameHost.getLastFix());
        args.set("Width", new Integer(240));
        args.set("Height", new Integer(160));
        Phone.app().navigator.dispatchAction(421, args);
        MapCanvas map = Phone.waitFor(MapCanvas.class);
        Phone.command("Zoom in");
        Phone.waitUntil(() -> Phone.current() instanceof MapCanvas && Phone.current() != map);
        Image image = (Image) Phone.field(Phone.current(), "mapImage");
        // The zoomed map must keep the 240 × 160 size it was opened with, not fall back to 200 ×
        // 200.
        assertEquals(240, image.getWidth());
        assertEquals(160, image.getHeight());
        Phone.command("Back");
        statusLines();
    }
}
