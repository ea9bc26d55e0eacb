/*
 * Callback receiving a row number together with its source PaintablePanel.
 */
package unnamed;

public interface ResultListener
{

    public abstract void onResult(int row, PaintablePanel source);
}
