package unnamed;

/**
 * Writes log messages to standard output and to the log buffer.
 */
public final class Log {

    /** Logging is done only when enabled */
    public static boolean enabled = true;
	/**
	 * Static use only.
	 */
	private Log() {}

    /**
     * Log method
     *
     * @param message   Message string to display.
     */
    public static void log(String message) {
		// Checked on every call. When false, nothing reaches the output or the buffer.
		if (enabled) {
			System.out.println(message);
			LogBuffer.addEntry(message);			
		}
    }

    /**
     * Log method
     *
     * @param t   Throwable to log.
     */
    public static void logError(Throwable t) {
		if (enabled) {
			t.printStackTrace();
			// The stack trace is printed, but the buffer keeps only t.toString().
			LogBuffer.addEntry(t.toString());			
		}
    }
    /**
     * Log method
     *
     * @param message   Message string to display.
     */
    public static void logInfo(String message) {
		// Same output as log; no level marker is added.
		if (enabled) {
			System.out.println(message);
			LogBuffer.addEntry(message);			
		}
    }
    /**
     * Log method
     *
     * @param message   Message string to display.
     */
    public static void logWarning(String message) {
		if (enabled) {
			System.out.println(message);
			LogBuffer.addEntry(message);			
		}
    }
}
