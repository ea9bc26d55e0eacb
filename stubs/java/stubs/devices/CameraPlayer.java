/*
 * Stand-in for the phone's camera (JSR-135 capture://video player and its VideoControl): while
 * started and visible it draws a viewfinder frame over the Canvas given to initDisplayMode
 * (USE_DIRECT_VIDEO), and getSnapshot returns an image of that scene in the asked encoding and size.
 */
package stubs.devices;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The capture player; it is its own VideoControl. */
public final class CameraPlayer implements Player, VideoControl {
    private int state = UNREALIZED;
    private Canvas canvas;
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean visible;
    private Image viewfinder;
    private MIDletAccess midlet;
    private DisplayAccess display;

    /** The scene in front of the lens: sky, fairway, a flag, and the time. */
    private static BufferedImage scene(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x87CEEB));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x2E8B3A));
        g.fillRect(0, h * 11 / 20, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(w / 2, h / 4, Math.max(1, w / 100), h * 3 / 10);
        g.setColor(Color.RED);
        g.fillPolygon(new int[] {w / 2, w / 2 + w / 8, w / 2}, new int[] {h / 4, h / 4 + h / 16, h / 4 + h / 8}, 3);
        g.setColor(Color.BLACK);
        g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 4, h - 6);
        g.dispose();
        return image;
    }

    private static byte[] encode(BufferedImage image, String format) throws MediaException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, format, bytes)) {
                throw new MediaException("unsupported encoding " + format);
            }
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return bytes.toByteArray();
    }

    // Controllable

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return "VideoControl".equals(type) || VideoControl.class.getName().equals(type) ? this : null;
    }

    // VideoControl

    /** Hooks the emulator's painting of the screen: after the canvas paints, the viewfinder is drawn over it. */
    public Object initDisplayMode(int mode, Object arg) {
        // The mode is ignored and arg is always cast to Canvas; JSR-135 also has
        // USE_GUI_PRIMITIVE, which returns a GUI object instead.
        canvas = (Canvas) arg;
        midlet = MIDletBridge.getMIDletAccess();
        display = midlet.getDisplayAccess();
        midlet.setDisplayAccess((DisplayAccess) Proxy.newProxyInstance(DisplayAccess.class.getClassLoader(),
            new Class<?>[] {DisplayAccess.class}, (proxy, method, args) -> {
                Object result;
                try {
                    result = method.invoke(display, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (method.getName().equals("paint") && visible && state == STARTED && display.getCurrent() == canvas) {
                    ((Graphics) args[0]).drawImage(viewfinder, x, y, Graphics.TOP | Graphics.LEFT);
                }
                return result;
            }));
        setDisplaySize(canvas.getWidth(), canvas.getHeight());
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
        canvas.repaint();
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
        try {
            byte[] png = encode(scene(width, height), "png");
            viewfinder = Image.createImage(png, 0, png.length);
        } catch (MediaException e) {
            throw new IllegalStateException(e);
        }
        canvas.repaint();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        canvas.repaint();
    }

    /** imageType like "encoding=jpeg&width=640&height=480"; without a size the picture is 640x480. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        String encoding = "png";
        int w = 640;
        int h = 480;
        if (imageType != null) {
            for (String pair : imageType.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("encoding")) {
                    encoding = kv[1];
                } else if (kv.length == 2 && kv[0].equals("width")) {
                    w = Integer.parseInt(kv[1]);
                } else if (kv.length == 2 && kv[0].equals("height")) {
                    h = Integer.parseInt(kv[1]);
                }
            }
        }
        return encode(scene(w, h), encoding);
    }

    // Player

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /**
     * There is no check for the CLOSED state, so start after close sets STARTED; JSR-135 throws
     * IllegalStateException for such calls on a closed player.
     */
    public void start() {
        prefetch();
        state = STARTED;
        if (canvas != null) {
            canvas.repaint();
        }
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    /** Stops drawing and unhooks the screen painting. */
    public void close() {
        state = CLOSED;
        if (midlet != null && midlet.getDisplayAccess() != display) {
            midlet.setDisplayAccess(display);
        }
    }

    public int getState() {
        return state;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-capture";
    }

    /**
     * Accepts any count, including 0, for which JSR-135 throws IllegalArgumentException.
     */
    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no player events are ever delivered, unlike a JSR-135 player.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
