package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that turns pointer gestures into actions: a drag gives one game action (in the drag's
 * direction) per step of pixels, a tap calls onTap and a long press calls onLongPress.
 */
public abstract class GestureCanvas extends Canvas {
    private static final long LONG_PRESS_MILLIS = 600;
    private int horizontalStep = 16;
    private int verticalStep = 16;
    private int lastX, lastY;
    private long pressTime;
    private boolean moved;
    private boolean tapHandled;

    public final void setHorizontalStep(int step) {
        horizontalStep = Math.max(1, step);
    }

    public final void setVerticalStep(int step) {
        verticalStep = Math.max(1, step);
    }

    public final void setLineHeight(int height) {
        setVerticalStep(height);
    }

    /**
     * The current press is handled: its release gives no tap.
     */
    protected final void markDoubleTap() {
        tapHandled = true;
    }

    protected void performAction(int gameAction) {
    }

    protected void onTap() {
    }

    protected void onLongPress(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
        lastX = x;
        lastY = y;
        pressTime = System.currentTimeMillis();
        moved = false;
        tapHandled = false;
    }

    protected void pointerDragged(int x, int y) {
        while (Math.abs(x - lastX) >= horizontalStep) {
            int action = x > lastX ? RIGHT : LEFT;
            lastX += x > lastX ? horizontalStep : -horizontalStep;
            moved = true;
            performAction(action);
        }
        while (Math.abs(y - lastY) >= verticalStep) {
            int action = y > lastY ? DOWN : UP;
            lastY += y > lastY ? verticalStep : -verticalStep;
            moved = true;
            performAction(action);
        }
    }

    protected void pointerReleased(int x, int y) {
        if (moved || tapHandled)
            return;
        if (System.currentTimeMillis() - pressTime >= LONG_PRESS_MILLIS)
            onLongPress(x, y);
        else
            onTap();
    }
}
