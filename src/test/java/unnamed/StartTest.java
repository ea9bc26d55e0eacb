/*
 * Covers start, the main menu, the icon grid, help, about, resume and exit of an app started once
 * for the class, and provides openCell and resize to other test classes. openCell dispatches
 * action 0, waits for the menu canvas, presses right index times and then fire. Tests rely on name
 * order; s9 runs last because it ends the app.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** S1-S6: start, main menu, help, about, resume and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static final int RIGHT = -4, FIRE = -5;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMenu();
    }

    /** Opens the main menu cell at this position (0 Courses ... 6 Exit). */
    static void openCell(int index) throws Exception {
        // Going back to the menu through action 0 first lets callers use openCell from whatever
        // screen an earlier step left open.
        Phone.app().navigator.dispatchAction(0, null);
        Phone.waitFor(DesktopCanvas2.class);
        for (int i = 0; i < index; i++)
            Phone.keys(RIGHT);
        Phone.keys(FIRE);
    }

    @Test
    public void s1_splashShowsItsMessagesAndTheMenuFollows() throws Exception {
        assertEquals(Arrays.asList("Loading...", "v 1.0.0", "4790000001", "Welcome!"),
                Arrays.asList(Phone.app().getEntries()));
        assertTrue(Phone.app().isReady());
    }

    @Test
    public void s2_menuCellsLeadToTheirScreens() throws Exception {
        openCell(1);
        // Cell 1 is expected to record pending action 100 and cell 2 action 301, which checks the
        // menu routing by code rather than by title.
        Phone.waitUntil(() -> Phone.app().getPending() != null && Phone.app().getPending().actionCode == 100);
        Phone.waitFor("Round actions");
        openCell(2);
        Phone.waitUntil(() -> Phone.app().getPending() != null && Phone.app().getPending().actionCode == 301);
    }

    /** Resizes the icon grid of code 237 on the event thread, as a screen rotation does. */
    static void resize(DesktopCanvas grid, int width, int height) throws Exception {
        java.util.concurrent.atomic.AtomicBoolean laidOut = new java.util.concurrent.atomic.AtomicBoolean();
        // sizeChanged runs through display.callSerially, and the flag set after it lets the caller
        // wait until the new layout is done.
        Phone.app().navigator.display.callSerially(() -> {
            grid.sizeChanged(width, height);
            laidOut.set(true);
        });
        Phone.waitUntil(laidOut::get);
    }

    @Test
    public void s2_iconGridCursorIsOnAnItemAfterAResize() throws Exception {
        Phone.app().navigator.dispatchAction(237, null);
        DesktopCanvas grid = Phone.waitFor(DesktopCanvas.class);
        // Two right presses reach the third column; after the width shrinks to 128 only two
        // columns remain, yet fire must still hit an item and open Course actions.
        Phone.keys(RIGHT, RIGHT); // the third column
        resize(grid, 128, 160); // two columns
        Phone.keys(FIRE);
        Phone.waitFor("Course actions");
    }

    @Test
    public void s2_iconGridRowsStayBetweenTheLabelAndTheFooter() throws Exception {
        Phone.app().navigator.dispatchAction(237, null);
        DesktopCanvas grid = Phone.waitFor(DesktopCanvas.class);
        resize(grid, 176, 120);
        // At a height of 120, the first row must start below both header lines, and the last row
        // plus half a cell must end above the footer.
        Highlight first = grid.cells[0][0], last = grid.cells[grid.cells.length - 1][0];
        assertTrue(first.y >= 2 * grid.header.height); // the header's second line is the item's label
        assertTrue(last.y + grid.items[0].height + grid.baseCellSize / 2 <= grid.height - grid.footer.height);
    }

    @Test
    public void s4_helpShowsTheWelcomeText() throws Exception {
        openCell(4);
        RichTextScreen help = Phone.waitFor(RichTextScreen.class);
        assertEquals("Help", help.getTitle());
        assertTrue(((String) Phone.field(help, "text")).startsWith("<h2> Welcome </h2>"));
    }

    @Test
    public void s5_aboutShowsVendorVersionAndLicensee() throws Exception {
        openCell(5);
        RichTextScreen about = Phone.waitFor(RichTextScreen.class);
        String text = (String) Phone.field(about, "text");
        assertTrue(text, text.contains("Golf Developers") && text.contains("1.0.0") && text.contains("4790000001"));
    }

    @Test
    public void s6_resumeReplaysThePendingAction() throws Exception {
        openCell(1);
        Phone.waitFor("Round actions");
        // After another screen is shown and the app is paused and restarted, the screen of pending
        // action 100 should replace elsewhere.
        Phone.app().navigator.display.setCurrent(new Form("elsewhere"));
        Phone.waitFor("elsewhere");
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitUntil(() -> !"elsewhere".equals(Phone.current().getTitle()));
        assertEquals(100, Phone.app().getPending().actionCode);
    }

    @Test
    public void s9_exitAsksThenLeaves() throws Exception {
        openCell(6);
        Phone.waitFor("Exit");
        // Cancel must return to the menu canvas and Ok must then destroy the app, which is why
        // this test is named to run last.
        Phone.command("Cancel");
        Phone.waitFor(DesktopCanvas2.class);
        openCell(6);
        Phone.waitFor("Exit");
        Phone.command("Ok");
        Phone.waitUntil(() -> Phone.destroyed);
    }
}
