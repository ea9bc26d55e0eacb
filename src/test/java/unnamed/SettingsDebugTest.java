/*
 * Starts the app with both Wegolf-Debug and Wegolf-Tournament entries. It checks that the Settings
 * list then begins with Send debug log and Leaderboard, and that sending the debug log writes one
 * text mail to the outbox directory. m1 leaves the Settings list open, and m8, which runs after it
 * in name order, selects from that list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** M1 and M8 with Wegolf-Debug and Wegolf-Tournament set: their entries, and the debug log mailed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsDebugTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu("Wegolf-Debug: true", "Wegolf-Tournament: http://127.0.0.1:1/board");
    }

    @Test
    public void m1_debugAndTournamentAddTheirEntries() throws Exception {
        StartTest.openCell(3);
        List list = (List) Phone.waitFor("Settings");
        assertEquals("Send debug log", list.getString(0));
        assertEquals("Leaderboard", list.getString(1));
    }

    @Test
    public void m8_debugLogIsSentAsMail() throws Exception {
        // Emptying the buffer first means the logged line is the oldest one the mail should
        // contain.
        LogBuffer.clearEntries(); // as Clear buffer does
        Log.log("oldest line");
        Phone.select("Send debug log");
        File outbox = new File(System.getProperty("stubs.outbox"));
        // Only .txt files count, and the test waits for exactly one of them in the directory named
        // by stubs.outbox.
        Phone.waitUntil(() -> outbox.listFiles((d, n) -> n.endsWith(".txt")).length == 1);
        String mail = new String(Files.readAllBytes(outbox.listFiles((d, n) -> n.endsWith(".txt"))[0].toPath()));
        assertTrue(mail, mail.contains("Subject: Debug info") && mail.contains("User: 4790000001")
                && mail.contains("(event): -197") && mail.contains("oldest line"));
    }
}
