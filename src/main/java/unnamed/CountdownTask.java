/*
 * Timer task that slides a ScrollCanvas across in fifteen steps and then hands the display to the
 * canvas's foreground displayable. The sixteenth run cancels the timer instead of scrolling.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

final class CountdownTask
extends TimerTask
{

	private final ScrollCanvas owner;
	private final Timer timer;
	private final Display display;
	private int initialCount;
	private int ticksLeft;

	CountdownTask(
	    ScrollCanvas owner,
	    Timer timer,
	    Display display)
	{
		this.owner = owner;
		this.timer = timer;
		this.display = display;
		this.initialCount = 15;
		this.ticksLeft = initialCount;
	}

	public final void run()
	{
		if (ticksLeft == 0) {
			timer.cancel();
			display.setCurrent(owner.foreground.getDisplayable());
			return;
		}
		// Integer division, so any remainder of the width is never scrolled.
		ScrollCanvas.addScrollOffset(owner, ScrollCanvas.getScrollWidth(owner) / initialCount);
		ScrollCanvas.paintFrame(owner);
		--ticksLeft;
	}
}
