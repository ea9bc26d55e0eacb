package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * GameCanvas implementation that scrolls between two {@link PaintablePanel}s.
 */
public final class ScrollCanvas extends GameCanvas {

	private int scrollOffset;
	PaintablePanel foreground;
	private PaintablePanel background;
	private TimerTask refreshTask;
	private int direction;
	private int width;

	private long totalPaintTime = 0;
	private long frameCount = 0;

	/**
	 * Create a scroll canvas for the given panels and direction.
	 */
	public ScrollCanvas(Display display, PaintablePanel bg, PaintablePanel fg, int dir) {
		// false: key events are still delivered normally.
		super(false);

		background = bg;
		foreground = fg;
		width = getWidth();
		int height = getHeight();
		direction = dir;
		scrollOffset = 0;

		Timer timer = new Timer();
		refreshTask = new CountdownTask(this, timer, display);
		// First frame after 50 ms, then one every 60 ms.
		timer.scheduleAtFixedRate(refreshTask, 50, 60);
	}

	/**
	 * Returns the new offset so the caller can compare it with getScrollWidth.
	 */
	static int addScrollOffset(ScrollCanvas canvas, int delta) {
		canvas.scrollOffset += delta;
		return canvas.scrollOffset;
	}

	static int getScrollWidth(ScrollCanvas canvas) {
		return canvas.width;
	}

	static void paintFrame(ScrollCanvas canvas) {
		long startTime = System.currentTimeMillis();
		Graphics g = canvas.getGraphics();

		// At offset 0 only the background shows, and at offset equal to the width only the
		// foreground. For example, with width 240 and offset 60, the background starts at x -60
		// and the foreground at x 180.
		if (canvas.direction == LEFT) {
			// background moves out to the left, foreground follows from the right
			g.translate(-canvas.scrollOffset, 0);
			canvas.background.paintPanel(g);
			g.translate(canvas.width, 0);
			canvas.foreground.paintPanel(g);
			// The net x shift is zero, so the next frame starts from the origin again.
			g.translate(-canvas.width + canvas.scrollOffset, 0);
		} else {
			// background moves out to the right, foreground follows from the left
			g.translate(canvas.scrollOffset, 0);
			canvas.background.paintPanel(g);
			g.translate(-canvas.width, 0);
			canvas.foreground.paintPanel(g);
			g.translate(canvas.width - canvas.scrollOffset, 1);
		}

		canvas.flushGraphics();

		long endTime = System.currentTimeMillis();
		// Accumulated on every frame and never reset in this class.
		canvas.totalPaintTime += endTime - startTime;
		canvas.frameCount++;
	}

}
