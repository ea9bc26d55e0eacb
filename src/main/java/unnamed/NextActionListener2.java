/*
 * Forwards a result to the window according to its NextAction Integer; a missing entry throws on
 * intValue.
 */
package unnamed;

final class NextActionListener2
implements ResultListener2
{

	private final WindowControl window;

	NextActionListener2(
	    WindowControl window)
	{
		this.window = window;
	}

	public final void onResult(
	    ArgMap result)
	{
		final int next = ( (Integer) result.get("NextAction")).intValue();
		window.dispatchAction(next, result);
	}
}
