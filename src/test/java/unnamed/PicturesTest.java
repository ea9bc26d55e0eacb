/*
 * Drives one camera session in the emulator for a registered user at the main menu. One capture is
 * discarded and a second is saved with the current position; that picture is then edited,
 * published, shared by mail and deleted. Each step is checked in the stored record, the server
 * store or the mail outbox, and all steps share the picture's name, so they form a single test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** F1: the camera menu (500-512), opened from Settings. */
public class PicturesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu();
    }

    /**
     * Leaves the caller on the Picture actions list with the saved picture highlighted, so Edit,
     * Publish, Share and Delete are offered to Phone.command.
     */
    static void pictureMenuAtThePicture() throws Exception {
        Phone.waitFor("Picture actions");
        Phone.keys(-2); // down to the picture: its commands show
    }

    @Test
    public void f1_aSnapshotIsStoredWithThePositionEditedPublishedSharedAndDeleted() throws Exception {
        StartTest.openCell(3);
        Phone.waitFor("Settings");
        // Waits for a valid fix before opening the camera, so the saved picture can carry a
        // position.
        Phone.waitUntil(() -> GameHost.isRunning() && GameHost.isFixValid()); // the phone's own GPS, from start-up
        Phone.select("Camera");
        Phone.waitFor("Picture actions");
        Phone.select("New photo");
        Phone.command("Capture");
        Phone.command("Discard");
        Phone.command("Back"); // after a discard Back leaves the camera as before a capture
        Phone.waitFor("Picture actions");
        Phone.select("New photo");
        CameraCanvas camera = Phone.waitFor(CameraCanvas.class);
        assertTrue(camera.livePreview && camera.player != null); // the viewfinder runs
        Phone.command("Capture");
        Phone.command("Save");
        Phone.waitFor("Picture actions");
        // Entry 1 of the list is the picture just saved, and its name is the record key used to
        // load it.
        String name = ((List) Phone.current()).getString(1);
        Picture picture = (Picture) Phone.app().loadRecord(name, "Picture");
        assertEquals((byte) 0xFF, picture.imageBytes[0]);
        assertEquals((byte) 0xD8, picture.imageBytes[1]); // a JPEG
        // The stored text must include this field text exactly as written.
        assertTrue(picture.getDescription().contains("PIL£CONO§N§COLA§59.89"));

        Phone.select(name);
        // Opening the picture shows a new CameraCanvas, so the wait excludes the capture canvas
        // kept in camera.
        Phone.waitUntil(() -> Phone.current() instanceof CameraCanvas && Phone.current() != camera);
        Phone.command("Edit");
        Phone.waitFor(Form.class);
        Phone.type("Title", "Tee 1");
        Phone.type("Description", "Fine view");
        Phone.command("Save");
        pictureMenuAtThePicture();
        picture = (Picture) Phone.app().loadRecord(name, "Picture");
        assertEquals("Tee 1", picture.title);
        assertEquals("Fine view", picture.note);

        Phone.command("Publish");
        // Publishing is checked on the server side, by looking for the title text in this user's
        // Picture folder of the server store.
        GpsTest.fileWith(new File(System.getProperty("stubs.server.store"), "4790000001/Picture"), "PTI£Tee 1£");

        pictureMenuAtThePicture();
        Phone.command("Share");
        Phone.waitFor("Email");
        Phone.type("To:", "friend@example.com");
        // Add keeps the first address so a second can be typed into the same field. Both then
        // appear comma-joined in the To line of the mail written to the outbox.
        Phone.command("Add");
        Phone.type("To:", "pal@example.com");
        Phone.command("Send");
        String mail = GpsTest.fileWith(new File(System.getProperty("stubs.outbox")), "To: friend@example.com, pal@example.com\n");
        assertTrue(mail, mail.contains(name));

        pictureMenuAtThePicture();
        Phone.command("Delete");
        Phone.waitFor("Delete");
        Phone.command("Ok");
        Phone.waitFor("Picture actions");
        // After the delete is confirmed, no picture records remain.
        assertEquals(0, Phone.app().getPictures().length);
    }
}
