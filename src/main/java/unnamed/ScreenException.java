/*
 * Checked exception carrying an error code and fatal and silent flags; silent stays false unless
 * the four-argument constructor sets it.
 */
package unnamed;

final class ScreenException
extends Exception
{

	public int errorCode = -1;
	public boolean fatal;
	public boolean silent = false;

	public ScreenException(
	    SubscriptionTask owner,
	    int errorCode,
	    boolean fatal)
	{
		this.errorCode = errorCode;
		this.fatal = fatal;
	}

	public ScreenException(
	    SubscriptionTask owner,
	    int errorCode,
	    boolean fatal,
	    boolean silent)
	{
		this(owner, errorCode, fatal);
		this.silent = silent;
	}
}
