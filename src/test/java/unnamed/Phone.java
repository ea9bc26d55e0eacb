package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.ui.CommandUI;

import no.syneria.wegolf.client.AppController;

/**
 * Test helper: runs the MIDlet in MicroEmulator (headless, in this JVM, one start per test class)
 * with the stand-ins, and drives it the way a user does.
 */
public final class Phone {
    private static final long WAIT_MILLIS = 20000;

    /**
     * Starts the program with wegolf.jad plus the given "Key: value" lines.
     */
    public static void start(String... extraJadLines) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("stubs.outbox", Files.createTempDirectory("outbox").toString());
        System.setProperty("stubs.server.store", Files.createTempDirectory("store").toString());
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("stubs.server.port", Integer.toString(free.getLocalPort()));
        }
        File jad = File.createTempFile("test", ".jad");
        try (FileWriter w = new FileWriter(jad)) {
            w.write(new String(Files.readAllBytes(Paths.get("wegolf.jad"))).replace(":18080/",
                    ":" + System.getProperty("stubs.server.port") + "/"));
            for (String line : extraJadLines)
                w.write(line + "\n");
        }
        System.setProperty("stubs.jad", jad.getPath());
        new Thread(() -> {
            try {
                stubs.Launcher.main(new String[] { "--headless", "--rms", "memory" });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        waitUntil(() -> MIDletBridge.getMIDletAccess() != null && current() != null);
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest"))
                        platformRequests.add((String) args[0]);
                    if (method.getName().equals("notifyDestroyed"))
                        destroyed = true;
                    return method.invoke(emulator, args);
                }));
    }

    /** Whether the program has left (notifyDestroyed). */
    public static volatile boolean destroyed;

    /** The URLs the program asked the platform to open, oldest first. */
    public static final java.util.List<String> platformRequests = new CopyOnWriteArrayList<>();

    /** A private field of the program's object, as the screens keep what they show there. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Starts a registered user who has accepted the licence terms, at the main menu. */
    public static void startAtMenu(String... extraJadLines) throws Exception {
        String[] lines = new String[extraJadLines.length + 1];
        lines[0] = "Wegolf-User-Name: 4790000001";
        System.arraycopy(extraJadLines, 0, lines, 1, extraJadLines.length);
        start(lines);
        waitFor(RichTextScreen.class);
        command("Accept license");
        waitFor(DesktopCanvas2.class);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static AppController app() throws Exception {
        Field f = MIDletBridge.getCurrentMIDlet().getClass().getDeclaredField("controller");
        f.setAccessible(true);
        return (AppController) f.get(MIDletBridge.getCurrentMIDlet());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitUntil(Condition c) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds())
                    return;
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out, showing " + describe(current()), last);
    }

    /** Waits until a screen with this title is shown. */
    public static Displayable waitFor(String title) throws Exception {
        waitUntil(() -> current() != null && current().isShown() && title.equals(current().getTitle()));
        return current();
    }

    public static <T> T waitFor(Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(current()) && current().isShown());
        return type.cast(current());
    }

    /** Fires the command with this label once the shown screen offers it (lists add some as the highlight moves). */
    public static void command(String label) throws Exception {
        waitUntil(() -> offered(label) != null);
        display().commandAction(offered(label), current());
    }

    /** The shown screen's command with this label, or null. */
    public static Command offered(String label) {
        for (Object o : display().getCurrentUI().getCommandsUI())
            if (((CommandUI) o).getCommand().getLabel().equals(label))
                return ((CommandUI) o).getCommand();
        return null;
    }

    /** Selects the List entry with this text and fires the select command. */
    public static void select(String text) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry " + text + " in " + describe(list));
    }

    /** The entries of the shown List. */
    public static java.util.List<String> entries() {
        List list = (List) current();
        java.util.List<String> entries = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++)
            entries.add(list.getString(i));
        return entries;
    }

    /** Sets the text of the form's TextField with this label. */
    public static void type(String label, String text) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && label.equals(item.getLabel())) {
                ((TextField) item).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label + " in " + describe(form));
    }

    public static void keys(int... codes) throws Exception {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
        }
    }

    /** Saves what the phone's screen shows as a PNG (to look at a Canvas while writing a test). */
    public static void screenshot(String file) throws Exception {
        org.microemu.device.j2se.J2SEMutableImage image = (org.microemu.device.j2se.J2SEMutableImage)
                org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        javax.imageio.ImageIO.write((java.awt.image.BufferedImage) image.getImage(), "png", new File(file));
    }

    public static String describe(Displayable d) {
        if (d == null)
            return "nothing";
        StringBuilder sb = new StringBuilder(d.getClass().getSimpleName()).append(" '").append(d.getTitle()).append("'");
        if (d instanceof List)
            for (int i = 0; i < ((List) d).size(); i++)
                sb.append(" [").append(((List) d).getString(i)).append("]");
        return sb.toString();
    }
}
