package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.List;

import no.syneria.wegolf.client.Config;
import org.junit.BeforeClass;
import org.junit.Test;

/** T1: tracks (600-603), opened from the GPS menu. */
public class TracksTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu();
    }

    static int points(TrackCanvas canvas) throws Exception {
        return ((Vector) Phone.field(canvas, "trackPoints")).size();
    }

    @Test
    public void t1_aNewTrackRecordsTheGpsFixesIsStoredOnStopShownAndPublished() throws Exception {
        GpsTest.openGpsMenu(); // a new track connects the phone's own GPS again
        Phone.select("Tracks");
        Phone.waitFor("Tracks actions");
        assertEquals("No tracks", ((List) Phone.current()).getString(1));
        Phone.keys(-2);
        Phone.command("Publish"); // the placeholder row publishes nothing

        Config config = Phone.app().loadConfig();
        config.setBuiltInGps(false); // no GPS set up: the connection fails back to the list
        Phone.app().saveConfig(config);
        Phone.select("> New");
        Phone.waitFor(MonitoredActivityView.class);
        Phone.waitFor("Tracks actions");
        config.setBuiltInGps(true);
        Phone.app().saveConfig(config);

        Phone.select("> New");
        TrackCanvas canvas = Phone.waitFor(TrackCanvas.class);
        Phone.command("Finer"); // a fix is kept 15 m from the last kept one
        Track track = (Track) Phone.field(canvas, "summary");
        Phone.waitUntil(() -> track.getLocationCount() >= 3 && points(canvas) >= 3);
        Phone.command("Stop");
        Track stored = (Track) Phone.app().loadRecord(track.getTitle(), "Track");
        assertEquals(track.getLocationCount(), stored.getLocationCount());
        assertTrue(stored.getDistance() >= 30); // metres walked
        Phone.command("Ok");

        GpsTest.openGpsMenu();
        Phone.select("Tracks");
        Phone.waitFor("Tracks actions");
        Phone.keys(-2); // down to the track
        Phone.command("Publish");
        File published = new File(System.getProperty("stubs.server.store"), "4790000001/Track");
        GpsTest.fileWith(published, "TLC¨" + stored.getLocationCount() + "¨");
        assertEquals(1, published.list().length);

        Phone.waitFor("Tracks actions");
        Phone.select(track.getTitle());
        TrackCanvas view = Phone.waitFor(TrackCanvas.class);
        assertEquals(stored.getLocationCount(), points(view));
    }
}
